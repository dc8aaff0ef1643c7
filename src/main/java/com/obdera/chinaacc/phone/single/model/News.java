/*
 * Serializable news item holder passed between screens; the getters and setters only store and
 * return values, with no checks.
 */
package com.obdera.chinaacc.phone.single.model;

import java.io.Serializable;

/**
 * 资讯：标题、内容、地址及来源（资讯详情页以extra "NEWS"传入，分享时也用它携带标题、内容和地址）
 */
public class News implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized objects readable across compatible edits, instead
	 * of a value Java would compute from the class shape.
	 */
	private static final long serialVersionUID = 1L;

	private String title;
	private String content;
	private String url;
	private String source;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
