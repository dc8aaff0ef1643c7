/*
 * Lays a full-window overlay over an activity's decor view, dimming everything except a
 * highlighted rectangle or circle around one target view. show measures the target once, builds
 * the MaskLayout, inflates each component view, adds the overlay and calls onShown. MaskLayout
 * draws the dimming, places the component views around the highlight and handles touches. dismiss
 * removes the overlay and calls onDismiss. setCheckLocationInWindow must come before show, and the
 * target should already be laid out, because its position and size are read only there.
 */
package com.obdera.chinaacc.phone.app.widget.guideview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * An overlay on the whole activity that dims the screen, leaves the target view lit and shows
 * the components beside it. Built by GuideBuilder.
 */
public class Guide {
	private final GuideBuilder config;
	private boolean checkLocationInWindow;
	private ViewGroup parent;
	private MaskLayout mask;

	Guide(GuideBuilder config) {
		this.config = config;
	}

	/**
	 * True measures the target within its window, false on the screen.
	 */
	public void setCheckLocationInWindow(boolean checkLocationInWindow) {
		this.checkLocationInWindow = checkLocationInWindow;
	}

	public void show(Activity activity) {
		// Kept because dismiss removes the overlay from this same view.
		parent = (ViewGroup) activity.getWindow().getDecorView();
		// The highlight is fixed here, so if the target moves later the highlight stays where it
		// was.
		mask = new MaskLayout(activity, targetRect());
		LayoutInflater inflater = LayoutInflater.from(activity);
		for (GuideComponent component : config.components) {
			View view = component.createView(inflater);
			// The tag lets onLayout find the component that describes each child's placement.
			view.setTag(component);
			mask.addView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT));
		}
		parent.addView(mask, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		if (config.listener != null) {
			config.listener.onShown();
		}
	}

	public void dismiss() {
		// mask is null before show and after dismiss, so a repeated dismiss does nothing and
		// onDismiss is not called again.
		if (mask == null) {
			return;
		}
		parent.removeView(mask);
		mask = null;
		if (config.listener != null) {
			config.listener.onDismiss();
		}
	}

	/**
	 * The target's bounds in the overlay's coordinates, widened by the paddings.
	 */
	private RectF targetRect() {
		int[] target = new int[2];
		int[] origin = new int[2];
		if (checkLocationInWindow) {
			config.targetView.getLocationInWindow(target);
			parent.getLocationInWindow(origin);
		} else {
			config.targetView.getLocationOnScreen(target);
			parent.getLocationOnScreen(origin);
		}
		// Both points are in the same frame, so the difference is the target's offset inside the
		// overlay; e.g. a target at (100, 300) with the decor at (0, 0), width 200 and paddings of
		// 10 gives the rect 90, 290 to 310.
		float left = target[0] - origin[0];
		float top = target[1] - origin[1];
		return new RectF(left - config.paddingLeft, top - config.paddingTop,
				left + config.targetView.getWidth() + config.paddingRight,
				top + config.targetView.getHeight() + config.paddingBottom);
	}

	private class MaskLayout extends FrameLayout {
		private final RectF target;
		private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

		MaskLayout(Context context, RectF target) {
			super(context);
			this.target = target;
			// FrameLayout skips onDraw by default; without this there would be no dimming.
			setWillNotDraw(false);
			clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// The offscreen layer makes CLEAR erase only the dimming, not the activity drawn
			// beneath, before restoreToCount composites it back.
			int layer = canvas.saveLayer(0, 0, getWidth(), getHeight(), null);
			canvas.drawColor(Color.argb(config.alpha, 0, 0, 0));
			if (!config.overlayTarget) {
				if (config.graphStyle == GuideBuilder.STYLE_CIRCLE) {
					// The radius is half the larger side, e.g. 200 x 80 gives 100, so the circle
					// covers the whole rect width.
					canvas.drawCircle(target.centerX(), target.centerY(),
							Math.max(target.width(), target.height()) / 2, clearPaint);
				} else {
					canvas.drawRect(target, clearPaint);
				}
			}
			canvas.restoreToCount(layer);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			float density = getResources().getDisplayMetrics().density;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				GuideComponent component = (GuideComponent) child.getTag();
				int w = child.getMeasuredWidth();
				int h = child.getMeasuredHeight();
				float x;
				float y;
				// Any value that is not a known anchor falls to default and centers the child on
				// the target.
				switch (component.getGravity()) {
				case GuideComponent.ANCHOR_LEFT:
					x = target.left - w;
					y = fit(component, target.top, target.bottom, h);
					break;
				case GuideComponent.ANCHOR_RIGHT:
					x = target.right;
					y = fit(component, target.top, target.bottom, h);
					break;
				case GuideComponent.ANCHOR_TOP:
					x = fit(component, target.left, target.right, w);
					y = target.top - h;
					break;
				case GuideComponent.ANCHOR_BOTTOM:
					x = fit(component, target.left, target.right, w);
					y = target.bottom;
					break;
				default:
					x = target.centerX() - w / 2f;
					y = target.centerY() - h / 2f;
					break;
				}
				// Offsets are in dp and scaled here, e.g. 10 at density 2.0 moves the child by 20
				// px.
				x += component.getOffsetX() * density;
				y += component.getOffsetY() * density;
				child.layout((int) x, (int) y, (int) x + w, (int) y + h);
			}
		}

		/**
		 * Where a view of the given size starts along a target side running from start to end.
		 */
		private float fit(GuideComponent component, float start, float end, int size) {
			// FIT_CENTER and any unknown value center the child, e.g. start 100, end 300 and size
			// 80 give (400 - 80) / 2 = 160, so it spans 160 to 240.
			switch (component.getPadding()) {
			case GuideComponent.FIT_START:
				return start;
			case GuideComponent.FIT_END:
				return end - size;
			default:
				return (start + end - size) / 2;
			}
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// A touch that the overlay lets through never comes back here, so it dismisses at once.
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if (config.autoDismiss) {
					dismiss();
				}
				// Returning false leaves the down unconsumed, so the views beneath the overlay can
				// take the gesture instead.
				return !config.outsideTouchable;
			}
			return true;
		}
	}
}
