/*
 * Holds a user's login statistics as strings and renders three of them (rank, consecutive days and
 * yearly count) as a greeting message.
 */
package com.obdera.chinaacc.phone.app.model;

import java.io.Serializable;

public class LoginStatistic implements Serializable {
	private String consecutiveDays = "";
	private String rank = "";
	private String yearlyLoginCount = "";
	private String lastLoginTime = "";
	private String deviceName = "";
	private String ipAddress = "";

	public void setConsecutiveDays(String consecutiveDays) {
		this.consecutiveDays = consecutiveDays;
	}

	public void setYearlyLoginCount(String yearlyLoginCount) {
		this.yearlyLoginCount = yearlyLoginCount;
	}

	public void setRank(String rank) {
		this.rank = rank;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	@Override
	public String toString() {
		// With rank "5", consecutiveDays "3" and yearlyLoginCount "40" this gives two lines,
		// ending 第5位学员 and 第3天，本年度累计登录40次. Fields never set print as empty text.
		return "今天您是登录网校的第" + this.rank + "位学员\n" + "今天是您连续登录的第"
				+ this.consecutiveDays + "天，本年度累计登录"+this.yearlyLoginCount+"次";
	}
}
