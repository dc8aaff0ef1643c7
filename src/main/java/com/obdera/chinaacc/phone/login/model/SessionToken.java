package com.obdera.chinaacc.phone.login.model;

import java.io.Serializable;

public class SessionToken implements Serializable {
	public String getToken() {
		return token;
	}

	private String token;
}
