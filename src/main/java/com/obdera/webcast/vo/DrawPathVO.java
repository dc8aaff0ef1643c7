/*
 * One drawn stroke: point data plus brush type, thickness, line size and colour.
 */
package com.obdera.webcast.vo;

public class DrawPathVO {
	
	/**
	 * 路径数据
	 */
	public float[] path;
	/**
	 * 路径画笔类型
	 */
	public String paintType;
	/**
	 * 路径画笔粗细
	 */
	public float fontSize;
	public int lineSize;
	/**
	 * 路径画笔颜色
	 */
	public int color;
	
}
