/*
 * Serializable page-turn message with getters only. Going by the class comment, page 3 of a url
 * "dir" would be "dir/3.jpg".
 */
package com.obdera.webcast.domain;

import java.io.Serializable;

/**
 * @描述：翻页消息类，url为讲义图片的目录（第N页为url/N.jpg）
 */
public class LectureInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private String name;
	private int page_num;
	private int page_count;

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}

	public int getPage_num() {
		return page_num;
	}

	public int getPage_count() {
		return page_count;
	}
}
