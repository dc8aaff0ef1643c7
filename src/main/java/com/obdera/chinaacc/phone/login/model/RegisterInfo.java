/*
 * Serializable holder for registration details; each setter stores its value as given, with no
 * validation.
 */
package com.obdera.chinaacc.phone.login.model;

import java.io.Serializable;

public class RegisterInfo implements Serializable {
	private String name;
	private String phone;
	private String email;
	private String address;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	/**
	 * The password is stored as given and serialized along with the other fields.
	 */
	private String password;

	/**
	 * Writes the same field as setName, so the two setters overwrite each other.
	 */
	public void setUserName(String userName) {
		setName(userName);
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
