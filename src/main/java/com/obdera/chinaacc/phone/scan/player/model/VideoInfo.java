package com.obdera.chinaacc.phone.scan.player.model;

import java.io.Serializable;

/**
 * 扫码播放的一个视频：播放器从"video"附加数据读出标题、id和地址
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
