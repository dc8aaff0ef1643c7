package com.obdera.chinaacc.phone.faq.entity;

import java.io.Serializable;

/**
 * A picture on the device the user may pick.
 */
public class ImageItem implements Serializable {

	private String path;
	public boolean selected;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

}
