package com.obdera.chinaacc.phone.faq.view2;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;

import uk.co.senab.photoview.PhotoView;

/**
 * A zoomable picture that grows out of the thumbnail it was opened from (transformIn) and shrinks
 * back into it (transformOut); the listener hears STATE_IN or STATE_OUT when the move ends.
 */
public class SmoothPhoto extends PhotoView {
	public static final int STATE_IN = 1;
	public static final int STATE_OUT = 2;

	private int originalLeft;
	private int originalTop;
	private int originalWidth;
	private int originalHeight;
	private boolean transformInPending;
	private OnTransformListener transformListener;

	public interface OnTransformListener {
		void onTransformComplete(int state);
	}

	public SmoothPhoto(Context context) {
		super(context);
	}

	/** The thumbnail's place on screen: left, top, width and height. */
	public void setOriginalInfo(int left, int top, int width, int height) {
		originalLeft = left;
		originalTop = top;
		originalWidth = width;
		originalHeight = height;
	}

	public void setOntransformListener(OnTransformListener listener) {
		this.transformListener = listener;
	}

	/**
	 * Deferred to onLayout, since the view may still have no size here.
	 */
	public void transformIn() {
		transformInPending = true;
		requestLayout();
	}

	/**
	 * Cancels a transformIn whose layout has not happened yet.
	 */
	public void skipTransform() {
		transformInPending = false;
	}

	public void transformOut() {
		animateTo(false);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The flag is cleared first, so later layouts do not restart the move.
		if (transformInPending && getWidth() > 0 && getHeight() > 0) {
			transformInPending = false;
			animateTo(true);
		}
	}

	private void animateTo(final boolean in) {
		// With no size to scale from, nothing moves but the listener is still told.
		if (getWidth() == 0 || getHeight() == 0 || originalWidth == 0 || originalHeight == 0) {
			// nothing to move: the end is still reported after the caller's own code has run
			post(new Runnable() {
				@Override
				public void run() {
					notifyComplete(in);
				}
			});
			return;
		}
		int[] own = new int[2];
		getLocationOnScreen(own);
		// Example: a thumbnail 200 wide in a view 1000 wide gives scaleX 0.2.
		float scaleX = (float) originalWidth / getWidth();
		float scaleY = (float) originalHeight / getHeight();
		// Scaling pivots on the view's centre by default, so the offset is between centres, e.g.
		// 150 minus 540 gives -390.
		float dx = originalLeft + originalWidth / 2f - (own[0] + getWidth() / 2f);
		float dy = originalTop + originalHeight / 2f - (own[1] + getHeight() / 2f);
		// Going in starts at the thumbnail and animates to identity; going out starts from
		// wherever the view is.
		if (in) {
			setScaleX(scaleX);
			setScaleY(scaleY);
			setTranslationX(dx);
			setTranslationY(dy);
		}
		animate().scaleX(in ? 1f : scaleX).scaleY(in ? 1f : scaleY)
				.translationX(in ? 0 : dx).translationY(in ? 0 : dy)
				.setDuration(300).setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						notifyComplete(in);
					}
				}).start();
	}

	private void notifyComplete(boolean in) {
		if (transformListener != null) {
			transformListener.onTransformComplete(in ? STATE_IN : STATE_OUT);
		}
	}
}
