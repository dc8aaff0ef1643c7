/*
 * Draws an icon with a small badge over its top-right corner; the badge can show text. The
 * constructor reads XML attributes, then decodes both images only to learn their pixel sizes,
 * which become the default sizes. It then builds an ImageView and a TextView badge inside this
 * frame. The icon is inset by half the badge size on each side, which leaves room for the badge to
 * overlap the corner. setPointVisible and setPointNum change the badge after construction.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

public class RedPointImageView extends FrameLayout {
    // 图标资源的宽高
    public int bitmapWidth;
    public int bitmapHeight;
    public int pointBitmapWidth;// 点的资源宽高
    public int pointBitmapHeight;
    public int pointWidth;// 最终显示宽高
    public int pointHeight;
    int measuredWidth;
    int measuredHeight;
    Bitmap bitmap;
    int iconWidth;
    int iconHeight;
    Bitmap pointBitmap;
    ImageView imageView;// 主要显示的图标
    TextView pointView;// 小红点
    // 数字上的文字
    String pointText;
    Context context;
    public int pointMarginRight;
    public int pointMarginTop;
    public boolean pointVisible;

    public RedPointImageView(Context context) {
        this(context, null);
    }

    public RedPointImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RedPointImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        // When the view is built from code, attrs is null and every read below returns its
        // default.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RedPointImageView);
        // If the attribute is missing, a default drawable is used for the badge, and likewise for
        // the icon below.
        int pointResId = typedArray.getResourceId(R.styleable.RedPointImageView_pointBitmap,
                R.drawable.me_btn_xx_remind);
        pointText = typedArray.getString(R.styleable.RedPointImageView_pointText);
        int iconResId = typedArray.getResourceId(R.styleable.RedPointImageView_showBitmap,
                R.drawable.me_btn_xx);
        // 读取资源
        loadBitmaps(iconResId, pointResId);
        // getDimension returns pixels; with no iconWidth set and a 96 px decoded icon, iconWidth
        // is 96.
        iconWidth = (int) typedArray.getDimension(R.styleable.RedPointImageView_iconWidth, bitmapWidth);
        iconHeight = (int) typedArray.getDimension(R.styleable.RedPointImageView_iconHeight, bitmapHeight);
        pointWidth = (int) typedArray.getDimension(R.styleable.RedPointImageView_pointWidth,
                pointBitmapWidth);
        pointHeight = (int) typedArray.getDimension(R.styleable.RedPointImageView_pointHeight,
                pointBitmapHeight);
        // getDimension already converts the attribute value to pixels for the current density.
        pointMarginRight = (int) typedArray.getDimension(R.styleable.RedPointImageView_pointMarginRight, 0);
        pointMarginTop = (int) typedArray.getDimension(R.styleable.RedPointImageView_pointMarginTop, 0);
        // The badge is shown unless the attribute turns it off.
        pointVisible = typedArray.getBoolean(R.styleable.RedPointImageView_pointVisible, true);
        // Recycled after the last read; addPointViews then uses only the fields set above.
        typedArray.recycle();
        addPointViews(iconResId, pointResId);
    }

    /**
     * 读取资源
     */
    public void loadBitmaps(int iconID, int pointID) {
        // One Options object is reused, and inPreferredConfig is switched between the two decodes,
        // so the icon decodes as ARGB_8888 and the badge as RGB_565.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // 加载图片资源
        options.inPreferredConfig = Config.ARGB_8888;
        bitmap = BitmapFactory.decodeResource(context.getResources(), iconID, options);
        // 读取点的资源
        options.inPreferredConfig = Config.RGB_565;
        pointBitmap = BitmapFactory.decodeResource(context.getResources(), pointID, options);
        // The sizes come from the decoded bitmaps; the views below load the drawables again by
        // resource id.
        bitmapWidth = bitmap.getWidth();
        bitmapHeight = bitmap.getHeight();
        pointBitmapWidth = pointBitmap.getWidth();
        pointBitmapHeight = pointBitmap.getHeight();
    }

    public void addPointViews(int iconID, int pointID) {
        imageView = new ImageView(context);
        // Each icon margin is half the badge size: with a 20 x 20 badge, the icon is inset 10 px
        // on every side, so the badge at the top-right corner overlaps it by half.
        LayoutParams layoutParams = new LayoutParams(iconWidth, iconHeight);
        layoutParams.topMargin = pointHeight / 2;
        layoutParams.rightMargin = pointWidth / 2;
        layoutParams.bottomMargin = pointHeight / 2;
        layoutParams.leftMargin = pointWidth / 2;
        imageView.setLayoutParams(layoutParams);
        imageView.setImageResource(iconID);
        addView(imageView);
        pointView = new TextView(context);
        LayoutParams pointParams = new LayoutParams(pointWidth, pointHeight);
        // The badge is pinned to the frame's top-right corner and moved inward by the margin
        // attributes, which default to 0.
        pointParams.gravity = Gravity.RIGHT | Gravity.TOP;
        pointParams.rightMargin = pointMarginRight;
        pointParams.topMargin = pointMarginTop;
        // Text styling is applied only when pointText was given; otherwise the badge is just its
        // background.
        if (pointText != null) {
            pointView.setText(pointText);
            pointView.setGravity(Gravity.CENTER);
            pointView.setTextSize(10);
            pointView.setTextColor(Color.WHITE);
        }
        // The badge drawable is stretched to pointWidth by pointHeight.
        pointView.setBackgroundResource(pointID);
        addView(pointView, pointParams);
        // GONE rather than INVISIBLE, so a hidden badge takes no space.
        if (pointVisible) {
            pointView.setVisibility(View.VISIBLE);
        } else {
            pointView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The frame measures as usual, and the resulting size is then stored in the fields.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measuredWidth = getMeasuredWidth();
        measuredHeight = getMeasuredHeight();
    }

    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px
     */
    public static int dpToPx(Context context, float dpValue) {
        // Adds 0.5 before truncating, so the result rounds to the nearest pixel: 15 dp at density
        // 1.5 gives 22.5 + 0.5 = 23.
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * @param visible
     * @Title: setPointVisible
     * @Description: 是否render点
     */
    public void setPointVisible(boolean visible) {
        // Same GONE/VISIBLE rule as the constructor applies for the pointVisible attribute.
        if (visible) {
            pointView.setVisibility(View.VISIBLE);
        } else {
            pointView.setVisibility(View.GONE);
        }
    }

    /**
     * @param pointNum
     * @Title: setPointNum
     * @Description: 点的内容
     */
    public void setPointNum(String pointNum) {
        // Null is ignored and keeps the current text; an empty string is needed to clear it.
        if (pointNum != null) {
            pointView.setText(pointNum);
        }
    }
}
