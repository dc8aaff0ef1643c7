package com.obdera.classroom.faq.image.listener;

import android.view.View;

/**
 * A tap on a zoom view: the view and where, in pixels.
 */
public interface OnViewTapListener {
	/**
	 * PhotoView.setOnViewTapListener forwards each tap to this unchanged.
	 */
	void onViewTap(View view, float x, float y);
}
