/*
 * Draws a ring chart of weighted items, with a label bubble beside each slice that has weight.
 * setUpView copies the list and calls computeAngles. That method sums the weights into total and
 * derives degreesPerUnit. It writes each item's start position into item.score and stores each
 * slice's midpoint in sliceCenters. invalidate then leads to onDraw, which draws both circles and
 * all arcs, then for each slice calls computePopPosition followed by drawPopLabel. That order
 * matters: the bubble rectangle is built from popX, popY, popBitmap and popHeight, which the first
 * call leaves in fields.
 */
package com.obdera.chinaacc.phone.course.report.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.course.report.data.WeightedItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 饼图
 */
public class PieChartView extends View {
	private Paint circlePaint, arcPaint, textPaint;
	private float innerRadius = 100;// 内径
	private float outerRadius = 120;// 外径
	/**
	 * Midpoint of each slice in weight units, counted clockwise from the top; times degreesPerUnit
	 * it gives the angle where the bubble goes.
	 */
	private float[] sliceCenters;// 每个扇形的实际度数的中间值，值类型为y轴(百分比)
	private List<WeightedItem> data;// 显示数据集合
	private int textOffsetY = 0;// Y轴偏移量
	private RectF arcBounds;
	/**
	 * Reset to 0 in setUpView, because computeAngles only adds to it.
	 */
	private float total;
	/**
	 * Equal to 360/total; for example, weights 2, 2, 2 give 60 degrees per unit.
	 */
	private float degreesPerUnit;// 每份饼图百分比的读数
	private float centerX, centerY;
	private Rect textBounds;
	private float textSize = 22;
	private float midRadius;// 绘制扇形的半径
	private Context context;
	private Bitmap popBitmap, leftBitmap, rightBitmap;
	private int popWidth, popHeight;
	/**
	 * Anchor point on the outer circle for the current bubble, written by computePopPosition and
	 * read by drawPopLabel.
	 */
	private int popX, popY;
	private int textPadding = 20;
	private final static int BITMAP_BOTTOM_OFFSET_DP = 3;
	private final static int BITMAP_RIGHT_OFFSET_DP = 3;

	public PieChartView(Context context) {
		this(context, null);
	}

	public PieChartView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PieChartView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initPaints();
	}

	/**
	 * Radii and text size come from dimension resources; in the layout editor it returns first, so
	 * paints, rectangles and bitmaps stay null.
	 */
	private void initPaints() {
		if (this.isInEditMode())
			return;
		innerRadius = context.getResources().getDimensionPixelSize(
				R.dimen.inner_cicle_radius);
		outerRadius = context.getResources().getDimensionPixelSize(
				R.dimen.outer_cicle_radius);
		textSize = context.getResources().getDimensionPixelSize(
				R.dimen.piechart_text_size);
		float width = outerRadius - innerRadius;
		// 画内圆外圆
		circlePaint = new Paint();
		circlePaint.setColor(Color.parseColor(""));
		circlePaint.setAntiAlias(true);
		circlePaint.setStyle(Paint.Style.STROKE);
		circlePaint.setStrokeWidth(1);
		// 画扇形
		arcPaint = new Paint();
		arcPaint.setAntiAlias(true);
		arcPaint.setStyle(Paint.Style.STROKE);
		// The stroke is as thick as the ring, and arcs are drawn on midRadius, so each arc fills
		// the band between the two circles.
		arcPaint.setStrokeWidth(width);
		// 画文本
		textPaint = new Paint();
		textPaint.setColor(Color.BLACK);
		textPaint.setAntiAlias(true);
		textPaint.setStyle(Paint.Style.STROKE);
		textPaint.setTextSize(textSize);

		arcBounds = new RectF();
		textBounds = new Rect();

		leftBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.studyreport_poptextbg_left);
		rightBitmap = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.studyreport_poptextbg_right);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (data == null || data.size() == 0)
			return;
		int width = getMeasuredWidth();
		int height = getMeasuredHeight();
		centerX = width / 2;
		centerY = height / 2;
		// Halfway between the radii; for example, 100 and 120 give 110, and a 20 px stroke there
		// covers 100 to 120.
		midRadius = innerRadius + (outerRadius - innerRadius) / 2;
		// 扇形所在圆的外接矩形
		arcBounds.set(centerX - midRadius, centerY - midRadius, centerX
				+ midRadius, centerY + midRadius);
		// 绘制内外圆
		canvas.drawCircle(centerX, centerY, innerRadius, circlePaint);
		canvas.drawCircle(centerX, centerY, outerRadius, circlePaint);
		int size = data.size();
		// 绘制扇形
		for (int i = 0; i < size; i++) {
			WeightedItem item = data.get(i);
			// The slice colour is parsed from the item's name. Start and sweep are weight units
			// times degreesPerUnit, so a score of -1 at 90 degrees per unit starts at -90, the
			// top.
			arcPaint.setColor(Color.parseColor(item.name));
			canvas.drawArc(arcBounds, item.score * degreesPerUnit, item.weight
					* degreesPerUnit, false, arcPaint);
		}
		// 绘制泡泡，保证不会被扇形覆盖
		for (int i = 0; i < size; i++) {
			WeightedItem item = data.get(i);
			// 获取具体文本
			if (item.weight == 0) {
				continue;
			}
			String tag = item.tag;
			// 获取文本的边界值
			textPaint.getTextBounds(tag, 0, tag.length(), textBounds);
			// computePopPosition sets popWidth to the bitmap width, so the text width must be
			// written after it. textBounds is read here before drawPopLabel reuses it as the
			// bubble rectangle.
			computePopPosition(centerX, centerY, sliceCenters[i]);
			popWidth = textBounds.width();
			popHeight = popBitmap.getHeight();
			drawPopLabel(canvas, sliceCenters[i] * degreesPerUnit, tag);
		}
		super.onDraw(canvas);
	}

	/**
	 * Stretches the bitmap into location according to its nine-patch chunk.
	 */
	private void drawNinePatch(Canvas canvas, Bitmap png, Rect location) {
		new NinePatch(png, png.getNinePatchChunk(), null).draw(canvas, location);
	}

	/**
	 * 设置用于绘制的内容数据
	 * 
	 * @param data
	 *            数据集合
	 */
	public void setUpView(List<WeightedItem> data) {
		// Null or empty input is ignored and the previous chart stays.
		if (data == null || data.size() == 0)
			return;
		if (this.data != null) {
			this.data.clear();
		}
		this.total = 0;
		// Copies the list but not the items, so computeAngles writes score onto the caller's
		// WeightedItem objects.
		this.data = new ArrayList<WeightedItem>(data);
		computeAngles();
		invalidate();
	}

	/**
	 * 计算每个扇形的起始角度、总跨度，保存所有扇形的y轴中间点
	 */
	private void computeAngles() {
		List<WeightedItem> data = this.data;
		int sliceCount = data.size();
		sliceCenters = new float[sliceCount];
		for (int i = 0; i < sliceCount; i++) {
			WeightedItem item = data.get(i); // 扇形占多少份，步长
			sliceCenters[i] = item.weight;
			total += item.weight;// 总步长
		}
		degreesPerUnit = 360f / total;
		// The first slice starts at -90 degrees expressed in weight units, since drawArc counts
		// from the 3 o'clock direction. For example, weights 1, 2, 1 give 90 per unit, scores -1,
		// 0 and 2, and arcs starting at -90, 0 and 180.
		float currentValue = -90 / degreesPerUnit;
		for (int i = 0; i < sliceCount; i++) {
			WeightedItem item = data.get(i);
			// 某个扇形开始的Y轴位置
			item.score = currentValue;
			// 下一个扇形开始的Y轴位置
			currentValue += item.weight;
		}
		sliceCenters = computeSliceCenters(sliceCenters);
	}

	/**
	 * 计算泡泡插入点的位置
	 * 
	 * @param centerX
	 *            x坐标基点,横轴中间
	 * @param centerY
	 *            y坐标基点,纵轴中间
	 * @param value
	 *            扇形中间点的值，乘以每份的度数即为角度
	 */
	private void computePopPosition(float centerX, float centerY, float value) {
		// Angles here run clockwise from the top: x uses sin and y uses minus cos. If no branch
		// matches, as with a negative angle, popX and popY keep the previous bubble's values.
		float degrees = degreesPerUnit * value;
		selectPopBitmap(degrees);

		// 特殊处理：共三个扇形时的中间位置判断
		if (sliceCenters.length == 3
				&& sliceCenters[2] - 2 * (value - sliceCenters[0]) == sliceCenters[0]) {
			// Weights 2, 2, 2 give centers 1, 3, 5. For value 3 the test gives 5 - 2*2 = 1, so the
			// middle slice's bubble goes straight below the center.
			popX = (int) (centerX);
			popY = (int) (outerRadius + centerY);
			return;
		}
		// 泡泡在右上方
		if (0 < degrees && degrees < 90) {
			popX = (int) (centerX + outerRadius
					* Math.sin(Math.toRadians(degrees)));
			popY = (int) (centerY - outerRadius
					* Math.cos(Math.toRadians(degrees)));
			return;
		}
		// 泡泡在正右方
		if (degrees == 90) {
			popX = (int) (centerX + outerRadius);
			popY = (int) (centerY);
			return;
		}

		// 泡泡在右下方
		if (degrees > 90 && degrees < 180) {
			// Folds the angle into 0 to 90 measured from the bottom, so sin gives the rightward
			// offset and cos the downward one.
			degrees = 180 - degrees;
			popX = (int) (centerX + outerRadius
					* Math.sin(degrees * Math.PI / 180));
			popY = (int) (centerY + outerRadius
					* Math.cos(degrees * Math.PI / 180));
			return;
		}
		// 泡泡在正下方，角度略作偏移
		if (degrees == 180) {
			// Exactly 180 is turned into 0.1 degrees past the bottom, which puts x a fraction of a
			// pixel left of center.
			degrees = (float) (degrees + 0.1);
			degrees = degrees - 180;
			popX = (int) (centerX - outerRadius
					* Math.sin(degrees * Math.PI / 180));
			popY = (int) (centerY + outerRadius
					* Math.cos(degrees * Math.PI / 180));
			return;
		}
		// 泡泡在左下方
		if (degrees > 180 && degrees < 270) {
			degrees = degrees - 180;
			popX = (int) (centerX - outerRadius
					* Math.sin(degrees * Math.PI / 180));
			popY = (int) (centerY + outerRadius
					* Math.cos(degrees * Math.PI / 180));
			return;
		}
		// 泡泡在正左方
		if (degrees == 270) {
			popX = (int) (centerX - outerRadius);
			popY = (int) (centerY);
			return;
		}
		// 泡泡在左上方
		if (degrees > 270 && degrees < 360) {
			degrees = 360 - degrees;
			popX = (int) (centerX - outerRadius
					* Math.sin(degrees * Math.PI / 180));
			popY = (int) (centerY - outerRadius
					* Math.cos(degrees * Math.PI / 180));
			return;
		}
		// 角度为360时放在正左方
		if (degrees == 360) {
			popX = (int) (centerX - outerRadius);
			popY = (int) (centerY);
			return;
		}
	}

	/**
	 * 计算每个扇形的y轴中间值
	 * 
	 * @param sliceCenters
	 *            原始的段达值
	 * 
	 * @return 扇形的y轴中间值
	 */
	private float[] computeSliceCenters(float[] sliceCenters) {
		if (sliceCenters.length == 1) {
			return sliceCenters;
		}
		// 泡泡的y坐标
		float[] centers = new float[sliceCenters.length];
		int sum = 0;
		for (int i = 0; i < sliceCenters.length; i++) {
			float width;
			// Slice i's center is the sum of earlier weights plus half its own. The first slice
			// uses half its weight, raised to 1 when the weight is 1 or less; for example, weights
			// 1, 2, 1 give 1, 2, 3.5.
			if (i == 0) {
				// 第一份不超过1时取1，否则取一半
				width = sliceCenters[0] <= 1 ? 1 : (sliceCenters[0] / 2);
			} else {
				// 保存从0开始到当前扇形的总跨度
				float totalRange = 0;
				for (int j = 0; j < i; j++) {
					totalRange += sliceCenters[j];
				}
				width = totalRange + sliceCenters[i] / 2;
			}
			centers[i] = width;
			sum += sliceCenters[i];
		}
		return centers;
	}

	private static int dpToPx(Context context, float dp) {
		// Adding 0.5 before truncating rounds to the nearest pixel; for example, 3 dp at density
		// 1.5 gives 5.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * 选择泡泡图片
	 * 
	 * @param degrees
	 *            扇形角度，小于180度选择right图片，否则选择left图片
	 */
	private void selectPopBitmap(float degrees) {
		// popHeight set here is the bubble height that drawPopLabel uses; onDraw overwrites
		// popWidth with the text width.
		if (degrees < 180) {
			popBitmap = rightBitmap;
		} else {
			popBitmap = leftBitmap;
		}
		popWidth = popBitmap.getWidth();
		popHeight = popBitmap.getHeight();
	}

	/**
	 * 绘制百分比泡泡图
	 * 
	 * @param canvas
	 *            画布
	 * @param degrees
	 *            扇形角度
	 * @param text
	 *            泡泡内信息
	 */
	private void drawPopLabel(Canvas canvas, float degrees, String text) {
		int offsetRight = dpToPx(this.context, BITMAP_RIGHT_OFFSET_DP);// 泡泡X轴偏移量
		int offsetBottom = dpToPx(this.context, BITMAP_BOTTOM_OFFSET_DP);// 泡泡Y轴偏移量
		int left, top, right, bottom;
		// 泡泡在视图的右半侧
		if (degrees < 180) {
			left = popX - offsetRight;
			top = popY - popHeight + offsetBottom;
			right = popX + popWidth + textPadding * 2 - offsetRight;
			bottom = popY + textOffsetY * 2 + offsetBottom;
			// 泡泡在视图的左半侧
		} else {
			left = popX - popWidth - textPadding * 2 + offsetRight;
			top = popY - popHeight - textOffsetY * 2 + offsetBottom;
			right = popX + offsetRight;
			bottom = popY + offsetBottom;
		}
		textBounds.set(left, top, right, bottom);
		drawNinePatch(canvas, popBitmap, textBounds);
		// The text starts textPadding inside the left edge, with its baseline popHeight/1.7 below
		// the top.
		canvas.drawText(text, left + textPadding, top + textOffsetY + popHeight
				/ 1.7f, textPaint);
	}
}
