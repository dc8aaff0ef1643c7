package com.obdera.classroom.faq.image;

import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Pinch/double-tap zoom on a plain ImageView: the PhotoView library's attacher.
 */
public class ImageZoomAttacher extends PhotoViewAttacher {

	public ImageZoomAttacher(ImageView imageView) {
		// Attaches on construction and adds nothing to the library's behaviour.
		super(imageView);
	}
}
