package com.obdera.webcast.vo;

/**
 * 一条播放线路：名称、地址与cdn类型
 */
public class NetLineItemVO {
	private String name;
	private String ip;
	private Integer type;

	public NetLineItemVO(String name, String ip, Integer type) {
		this.name = name;
		this.ip = ip;
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public String getIp() {
		return ip;
	}

	public Integer getType() {
		return type;
	}
}
