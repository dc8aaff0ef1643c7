package com.obdera.webcast.vo;

/**
 * Holds one text item placed on the drawing, with its position, size and colour.
 */
public class DrawTextVO {
	
	/**
	 * 文本内容
	 */
	public String text;
	/**
	 * 文本宽度
	 */
	public float textWidth;
	/**
	 * 文本横坐标
	 */
	public float posX;
	/**
	 * 文本纵坐标
	 */
	public float posY;
	/**
	 * 文本字号
	 */
	public float fontSize;
	/**
	 * 文本颜色
	 */
	public int color;

}
