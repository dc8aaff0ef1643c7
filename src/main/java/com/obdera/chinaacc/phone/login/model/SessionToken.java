/*
 * Serializable wrapper for a session token string; the no-argument constructor leaves the token
 * null.
 */
package com.obdera.chinaacc.phone.login.model;

import java.io.Serializable;

public class SessionToken implements Serializable {
	public SessionToken() {
	}

	public SessionToken(String token) {
		this.token = token;
	}

	public String getToken() {
		return token;
	}

	private String token;
}
