/*
 * Holds the values ConfigParser reads from one config.xml in a courseware package: identifiers,
 * names, a path URL, a video URL and an integer play type. ConfigParser fills each field through
 * its setter except courseId and cwareType, which have no setter and so stay null.
 */
package com.obdera.classroom.cwarepackage.config;

/**
 * 课件包配置信息（用以读取课件包中的config.xml信息）
 */
public class CwareConfig {
	private String courseId;
	private String pathUrl;
	private String cwareName;
	private String videoName;
	/**
	 * Read from the lower-case cwid tag, kept apart from cwareId, which comes from CwareID.
	 */
	private String cwid;
	private String cwareId;
	private String videoId;
	/**
	 * Stays 0 when config.xml has no PlayType tag.
	 */
	private int playType;
	private String videoUrl;
	private String cwareType;

	public String getCourseId() {
		return courseId;
	}

	public String getCwareType() {
		return cwareType;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public void setVideoUrl(String videoUrl) {
		this.videoUrl = videoUrl;
	}

	public String getPathUrl() {
		return pathUrl;
	}

	public void setPathUrl(String pathUrl) {
		this.pathUrl = pathUrl;
	}

	public String getCwareName() {
		return cwareName;
	}

	public void setCwareName(String cwareName) {
		this.cwareName = cwareName;
	}

	public String getVideoName() {
		return videoName;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getCwid() {
		return cwid;
	}

	public void setCwid(String cwid) {
		this.cwid = cwid;
	}

	public String getCwareId() {
		return cwareId;
	}

	public void setCwareId(String cwareId) {
		this.cwareId = cwareId;
	}

	public String getVideoId() {
		return videoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}

	public int getPlayType() {
		return playType;
	}

	public void setPlayType(int playType) {
		this.playType = playType;
	}

}
