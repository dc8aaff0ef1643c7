package com.pritaren.websocketclient.websocket.enums;

/**
 * 教室中的角色，getRole()为消息中role字段的值
 */
public enum UserRole {
	ROLE_TEACHER("teacher"), ROLE_STUDENT("student");

	private final String role;

	UserRole(String role) {
		this.role = role;
	}

	public String getRole() {
		return role;
	}
}
