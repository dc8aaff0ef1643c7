/*
 * Serializable stroke message whose fields have getters only, with no setters or constructor in
 * this class.
 */
package com.obdera.webcast.domain;

import java.io.Serializable;

/**
 * @描述：老师画笔的消息类
 */
public class DrawInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private int page_id;
	private Integer type; // 画笔类型
	private int color; // 画笔颜色
	private int linewidth; // 画笔宽度
	/**
	 * Coordinates alternate, so {10,20,30,40} is the point (10,20) followed by (30,40).
	 */
	private float[] pathPoints; // x,y 交替

	public int getPage_id() {
		return page_id;
	}

	public Integer getType() {
		return type;
	}

	public int getColor() {
		return color;
	}

	public int getLinewidth() {
		return linewidth;
	}

	public float[] getPathPoints() {
		return pathPoints;
	}
}
