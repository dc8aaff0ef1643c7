package com.obdera.webcast.vo;

/**
 * 长连接服务器地址
 */
public class ServerAddr {
	private String addr;
	private Integer port;
	private long priority;

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public Integer getPort() {
		return port;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public void setPriority(long priority) {
		this.priority = priority;
	}
}
