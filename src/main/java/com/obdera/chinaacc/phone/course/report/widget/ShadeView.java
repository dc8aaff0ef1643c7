/*
 * Shows study progress as a rounded bar whose background is a horizontal LinearGradient, with left
 * and right percent labels and a styled description. setValues calls setDesc and then setRate.
 * setRate caps the fraction at 1, rebuilds the drawable through createShape and rewrites both
 * labels. loadData fetches a percent report through Volley, passes study-time percent, beat
 * percent and prompt to setValues, and sends the handler message 2 on success or error. A new load
 * or cancelRequest cancels any pending request.
 */
package com.obdera.chinaacc.phone.course.report.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.course.report.data.PercentReport;
import com.obdera.chinaacc.phone.course.report.parse.ReportParser;
import com.obdera.chinaacc.phone.shopping.request.ShoppingApi;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.util.DeviceInfo;

/**
 * 阴影视图<br>
 * 在普通控件中加一层TextView,通过LinearGradient着色器的渐变效果。<br>
 * 通过方法调用控制阴影百分比，同时使用ShapeDrawable对颜色、形状、样式进行处理。
 *
 */
public class ShadeView extends LinearLayout {

	private TextView rightText;
	private TextView leftText;
	private TextView descText;
	private TextView shapeView;
	private Context context;
	private StringRequest request;

	public ShadeView(Context context) {
		super(context);
		this.context = context;
		setOrientation(VERTICAL);
		initViews();
	}

	public ShadeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		setOrientation(VERTICAL);
		initViews();
	}

	@TargetApi(11)
	public ShadeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		setOrientation(VERTICAL);
		initViews();
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		// Inflates before the edit-mode check, so the layout editor shows the XML while the child
		// references stay null.
		inflate(getContext(), R.layout.view_shade, this);
		if (this.isInEditMode())
			return;
		// 左右两侧的百分比文本
		leftText = (TextView) findViewById(R.id.left);
		rightText = (TextView) findViewById(R.id.right);
		if (this.isInEditMode())
			return;
		leftText.setTextColor(Color.parseColor(""));
		rightText.setTextColor(Color.parseColor(""));
		descText = (TextView) findViewById(R.id.desc);
		// 阴影区域
		shapeView = (TextView) findViewById(R.id.shape);
		// Starts from a 0 percent gradient, with both split points at 0.
		shapeView.setBackgroundDrawable(createShape(0f));
	}

	/**
	 * 设置阴影视图
	 * 
	 * @param studyPercent
	 *            着色器填充比例
	 * @param aheadPercent
	 *            文本说明中的百分比
	 * @param desc
	 *            文本说明
	 */
	public void setValues(float studyPercent, float aheadPercent, String desc) {
		setDesc(aheadPercent, desc);
		setRate(studyPercent);
	}

	/**
	 * 设置文本说明
	 * 
	 * @param aheadPercent
	 *            文本说明中的百分比
	 * @param desc
	 *            描述文本
	 */
	public void setDesc(float aheadPercent, String desc) {
		// Scaled and truncated, so 0.456 gives 45; desc must not be null since its length is read.
		int progress = (int) (aheadPercent * 100);
		String text0 = "" + progress + "";
		String text1 = "" + progress + "" + desc;
		int text1Length = text1.length();
		int descLength = desc.length();
		SpannableStringBuilder ss = new SpannableStringBuilder(text1);
		ss.setSpan(new TextAppearanceSpan(getContext(), android.R.style.TextAppearance_Large),
				4, text0.length() - 7, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		// The last descLength characters, the desc text itself, get the medium text appearance and
		// their own colour.
		ss.setSpan(new TextAppearanceSpan(getContext(), android.R.style.TextAppearance_Medium),
				text1Length - descLength, text1Length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(Color.parseColor("")), text1Length - descLength,
				text1Length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		ss.setSpan(new ForegroundColorSpan(ThemeColor.themeColor), 4, text0.length() - 7,
				Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
		descText.setText(ss);
	}

	/**
	 * 设置着色器百分比
	 * 
	 * @param studyPercent
	 *            着色器目标百分比
	 */
	public void setRate(float studyPercent) {
		// 如果大于1，则重置值
		float percent = studyPercent >= 1 ? 1f : studyPercent;
		// percent is at most 1 here; only values of 1 or more are capped, so values below 0 pass
		// through.
		ShapeDrawable shape = createShape(percent);
		shapeView.setBackgroundDrawable(shape);
		// 修改左右文本的显示
		int level = (int) (percent * 100);
		// Truncated: 0.456 shows 45% and 55%, and 1.3 shows 100% and 0%.
		leftText.setText(level + "%");
		rightText.setText((100 - level) + "%");
	}

	/**
	 * Sets the background of the inner shape view, not of this layout. Its ShapeDrawable parameter
	 * makes it an overload apart from View.setBackground(Drawable).
	 */
	public void setBackground(ShapeDrawable shape) {
		shapeView.setBackgroundDrawable(shape);
	}

	/**
	 * 创建着色器对象
	 * 
	 * @param percent
	 *            着色器目标百分比
	 * @return 圆角矩形的渐变背景
	 */
	public ShapeDrawable createShape(final float percent) {
		ShapeDrawable shape = new ShapeDrawable();
		// 固定整体视图的边距
		int space = 7;
		// 7 raw pixels on every side, not scaled by density.
		shape.setPadding(space, space, space, space);
		// 渐变着色器
		shape.setShaderFactory(new ShapeDrawable.ShaderFactory() {
			@Override
			public Shader resize(int width, int height) {
				float color0, color2, color3;
				// 4个渐变点
				if (0 < percent && percent <= 0.1) {
					color2 = percent;
					color0 = color2 + 0.05f;
				} else if (0.1 < percent && percent <= 0.2) {
					color2 = percent;
					color0 = color2 + 0.1f;
				} else if (0.2 < percent && percent <= 0.3) {
					color2 = percent;
					color0 = color2 + 0.2f;
				} else if (0.3 < percent && percent <= 0.8) {
					color2 = percent - 0.1f;
					color0 = percent + 0.2f;
				} else if (0.8 < percent) {
					color2 = percent;
					color0 = color2 + 0.1f;
				} else {
					color0 = 0;
					color2 = 0;
				}
				color3 = 1.0f;
				int[] colors = {};
				//使用增加的渐变点
				float[] positions = { 0f, color2, color0, color3 };
				return new LinearGradient(0, height / 2, width, height / 2, colors, positions,
						Shader.TileMode.MIRROR);
			}
		});
		// Eight radii, an x and y pair for each corner, all 15 px; null inset and inner radii make
		// a solid rounded rectangle.
		float[] outerR = new float[] { 15, 15, 15, 15, 15, 15, 15, 15 };
		// 圆角矩形
		shape.setShape(new RoundRectShape(outerR, null, null));
		return shape;
	}

	/**
	 * 加载数据，包含网络请求
	 * 
	 * @param cuid
	 *            用户id
	 * @param courseId
	 *            课程id
	 * @param handler
	 *            Handler对象，回调请求结束后的通知
	 */
	public void loadData(String cuid, String courseId, final Handler handler) {
		if (TextUtils.isEmpty(cuid) || TextUtils.isEmpty(courseId))
			return;
		if (request != null) {
			request.cancel();
			request = null;
		}
		String url = ShoppingApi.getCourseProgressUrl(cuid, courseId, DeviceInfo.getDeviceInfo(context));
		Log.v("report", url);
		if (request != null) {
			request.cancel();
		}

		request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String json) {
				Log.v("report", json);
				PercentReport report = ReportParser.parsePercentReport(json);
				if (report != null) {
					float studyTimePercent = report.getStudyTimePercent();
					float beatPercent = report.getBeatPercent();
					String prompt = report.getPrompt();
					// Beat percent becomes the number in the description and study-time percent
					// the gradient fill; a null parse leaves the view as it was.
					setValues(studyTimePercent, beatPercent, prompt);
				}
				if (handler != null) {
					// Message 2 is sent on success and on error alike.
					handler.sendEmptyMessage(2);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				if (handler != null) {
					handler.sendEmptyMessage(2);
				}
			};
		});
		BaseApplication.getInstance().addRequest(request);
	}

	public void cancelRequest() {
		// Cancelled Volley requests deliver no callback, so this stops a pending load from
		// updating the view.
		if (request != null) {
			request.cancel();
			request = null;
		}
	}
}
