package com.obdera.chinaacc.phone.app.model;

/** A device the account is signed in on (GET_EQUIPMENT's mlist). */
public class LoginDevice {
	/**
	 * Every field keeps the String it arrives as, flags included. Only deviceName and beSelf can
	 * be read back.
	 */
	private String id;
	private String appName;
	private String deviceName;
	private String mid;
	/** "1" for the device this app runs on. */
	private String beSelf;
	private String delFlag;

	public void setId(String id) {
		this.id = id;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getBeSelf() {
		return beSelf;
	}

	public void setBeSelf(String beSelf) {
		this.beSelf = beSelf;
	}

	public void setDelFlag(String delFlag) {
		this.delFlag = delFlag;
	}
}
