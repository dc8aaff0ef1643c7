package com.obdera.chinaacc.phone.faq.entity;

import java.io.Serializable;
import java.util.List;

/**
 * An album (bucket) of pictures on the device.
 */
public class LocalImage implements Serializable {

	public String bucketName;
	/**
	 * BitmapUtil raises it once per picture added, so it equals imageList's size there.
	 */
	public int count;
	public List<ImageItem> imageList;
	public boolean selected;

}
