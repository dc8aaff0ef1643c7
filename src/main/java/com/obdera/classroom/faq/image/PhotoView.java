/*
 * Extends the library's zoomable view with an overload that accepts the app's own tap interface.
 */
package com.obdera.classroom.faq.image;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.obdera.classroom.faq.image.listener.OnViewTapListener;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The PhotoView library's zoomable ImageView; its tap callback also takes the one-method
 * OnViewTapListener.
 */
public class PhotoView extends uk.co.senab.photoview.PhotoView {

	public PhotoView(Context context) {
		super(context);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnViewTapListener(final OnViewTapListener listener) {
		// The argument's static type is the library's listener, so this calls the inherited
		// setter, not itself. Null is passed through; otherwise each tap is forwarded with the
		// same view and coordinates.
		setOnViewTapListener(listener == null ? null : new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				listener.onViewTap(view, x, y);
			}
		});
	}
}
