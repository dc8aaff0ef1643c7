/*
 * Serializable holder for one user's login data: user name, session id, school id, uid and
 * password, set and read through plain getters and setters. loginOffline compares a typed name and
 * password against these fields.
 */
package com.obdera.chinaacc.phone.login.model;

import java.io.Serializable;

/**
 * 登录结果数据
 */
public class LoginResult implements Serializable {
	public String getUserName(){
		return userName;
	}
	public String getSessionId(  ){
		return sessionId;
	}
	
	public void setUserName(String userName) {
		this.userName = userName;
	}
	public void setSessionId(String sessionId) {
		this.sessionId=sessionId;
	}
	public void setSchoolId(String schoolId) {
		this.schoolId = schoolId;
	}
	private String userName;
	private String sessionId;
	public String getSchoolId() {
		return schoolId;
	}
	/**
	 * Stays null until setSchoolId runs.
	 */
	private String schoolId = null;
	private String uid;
	private String password;

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
