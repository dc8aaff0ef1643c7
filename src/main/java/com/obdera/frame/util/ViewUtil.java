package com.obdera.frame.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;

/**
 * 屏幕参数与视图工具，应用启动时init
 */
public class ViewUtil {

	/** 设计稿尺寸，scaleWidth/scaleHeight按它缩放 */
	private static final float DESIGN_WIDTH = 720f, DESIGN_HEIGHT = 1280f;

	private static Context context;
	public static int screenWidth;
	public static int screenHeight;
	public static float density;
	public static int densityDpi;
	public static float scaledDensity;
	public static float scale;

	public static void init(Context ctx) {
		context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		density = dm.density;
		densityDpi = dm.densityDpi;
		scaledDensity = dm.scaledDensity;
		scale = screenWidth / DESIGN_WIDTH;
	}

	public static Context getContext() {
		return context;
	}

	public static int dip2px(int dp) {
		return (int) (dp * density + 0.5f);
	}

	public static int dipToPx(int dp) {
		return dip2px(dp);
	}

	public static int dpToPx(int dp) {
		return dip2px(dp);
	}

	public static int scaleWidth(int size) {
		return (int) (size * scale);
	}

	public static int scaleHeight(int size) {
		return (int) (size * screenHeight / DESIGN_HEIGHT);
	}

	public static String getString(int id) {
		return context.getString(id);
	}

	public static Drawable getDrawable(int id) {
		return context.getResources().getDrawable(id);
	}

	/**
	 * Activity布局的根视图
	 */
	public static View getRootLayout(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	/**
	 * 扩大view的点击区域（各边像素数），由父视图的TouchDelegate实现
	 */
	public static void expandTouchArea(final View view, final int left, final int top, final int right,
			final int bottom) {
		final View parent = (View) view.getParent();
		if (parent == null) {
			return;
		}
		parent.post(new Runnable() {
			@Override
			public void run() {
				Rect rect = new Rect();
				view.getHitRect(rect);
				rect.left -= left;
				rect.top -= top;
				rect.right += right;
				rect.bottom += bottom;
				parent.setTouchDelegate(new TouchDelegate(rect, view));
			}
		});
	}

	public static void setTouchPadding(View view, int left, int top, int right, int bottom) {
		expandTouchArea(view, left, top, right, bottom);
	}

	public static void setTouchArea(View view, int left, int top, int right, int bottom) {
		expandTouchArea(view, left, top, right, bottom);
	}

	public static void expandClickArea(View view, int left, int top, int right, int bottom) {
		expandTouchArea(view, left, top, right, bottom);
	}

	public static void enlargeTouchArea(View view, int left, int top, int right, int bottom) {
		expandTouchArea(view, left, top, right, bottom);
	}

	public static void setPadding(View view, int left, int top, int right, int bottom) {
		expandTouchArea(view, left, top, right, bottom);
	}

	public static void setMargins(View view, int left, int top, int right, int bottom) {
		if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
			((ViewGroup.MarginLayoutParams) view.getLayoutParams()).setMargins(left, top, right, bottom);
			view.requestLayout();
		}
	}

	public static boolean isToastEnabled() {
		return true;
	}

	public static boolean isSdCardMounted() {
		return FileSpaceUtil.isSdCardAvailable();
	}

	/**
	 * SD卡可用空间不足300MB
	 */
	public static boolean isSdCardLow() {
		return !FileSpaceUtil.hasEnoughSpace(Environment.getExternalStorageDirectory().getPath(), 300);
	}

	public static boolean isLowSpace() {
		return isSdCardLow();
	}
}
