/*
 * Plain holder for one update check result, filled by UpdateParser; every field is a string,
 * including version code and ignore days, so callers convert them.
 */
package com.obdera.frame.update;

public class UpdateInfo {
	private String downloadPath;
	private String update;
	private String versionName;
	/**
	 * Keeps "0" only for objects not filled by UpdateParser, which sets an empty string when
	 * vercode is absent.
	 */
	private String versionCode = "0";
	private String ignoreDay;
	private String info;

	public String getIgnoreDay() {
		return ignoreDay;
	}

	public void setIgnoreDay(String ignoreDay) {
		this.ignoreDay = ignoreDay;
	}

	public void setDownloadPath(String downloadPath) {
		this.downloadPath = downloadPath;
	}

	public String getDownloadPath() {
		return downloadPath;
	}

	public void setUpdate(String update) {
		this.update = update;
	}

	public String getUpdate() {
		return update;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionCode(String versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionCode() {
		return versionCode;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

}
