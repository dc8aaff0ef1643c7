/*
 * Serializable holder for a user's profile details. Every field starts null until its setter runs,
 * and only the user name and id can be read back.
 */
package com.obdera.chinaacc.phone.app.model;

import java.io.Serializable;

public class UserProfile implements Serializable {
	private String userName;
	private String userId;
	private String avatarUrl;
	private String schoolName;
	private String phone;
	private String email;

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setEmail(String email) {
		this.email = email;
	}
}
