/*
 * Serializable, so an instance can go into an Intent or Bundle as a whole. Its fields are
 * unchecked and null until set, and VideoPlayer reads only the id, in its load-failure log.
 */
package com.obdera.chinaacc.phone.scan.player.model;

import java.io.Serializable;

/**
 * 扫码/学习资源播放的视频（Intent 的 "video" extra）
 */
public class VideoInfo implements Serializable {
	private String id;
	private String title;
	private String url;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
