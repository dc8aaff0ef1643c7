package com.obdera.classroom.faq.image;

import android.widget.ImageView;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * The PhotoView library's attacher; its OnViewTapListener is the tap callback of the zoom views.
 */
public class PhotoAttacher extends PhotoViewAttacher {

	public PhotoAttacher(ImageView imageView) {
		// Attaches on construction and adds nothing to the library's behaviour.
		super(imageView);
	}
}
