package com.obdera.webcast.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * 同一类型的线路信息
 */
public class NetLineInfoVO {
	private String type;
	private List<NetLineItemVO> items = new ArrayList<NetLineItemVO>();

	public NetLineInfoVO(String type) {
		this.type = type;
	}

	public String getType() {
		return type;
	}

	public List<NetLineItemVO> getItems() {
		return items;
	}
}
