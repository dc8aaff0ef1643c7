package com.obdera.chinaacc.phone.faq.entity;

import java.io.Serializable;

/**
 * A picture on the device the user may pick: its file and, where the gallery has one, its thumbnail.
 */
public class ImageItem implements Serializable {

	/**
	 * Set only through setPath; BitmapUtil fills it from the MediaStore DATA column.
	 */
	private String path;
	/**
	 * Thumbnail URI; FaqImageLoader shows it when non-empty, else the file at path.
	 */
	private String url;
	public boolean selected;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

}
