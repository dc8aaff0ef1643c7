package com.pritaren.websocketclient.websocket.domain;

import java.io.Serializable;

/**
 * 教室长连接上的一条消息（JSON）：cmd为命令，content为命令的内容（多为JSON文本）
 */
public class GroupMsg implements Serializable {
	private static final long serialVersionUID = 1L;
	private String cmd;
	private String content;
	private String role;
	private String username;
	private String nickname;
	private String md5;
	private int cnum;
	private Long time;
	private int client;

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public int getCnum() {
		return cnum;
	}

	public Long getTime() {
		return time;
	}

	public void setTime(Long time) {
		this.time = time;
	}

	public int getClient() {
		return client;
	}

	public void setClient(int client) {
		this.client = client;
	}
}
