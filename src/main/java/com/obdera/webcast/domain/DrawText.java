package com.obdera.webcast.domain;

import java.io.Serializable;

/**
 * @描述：绘制的消息类
 */
public class DrawText implements Serializable{
	private static final long serialVersionUID = -2234990820585370603L;
	private String doc_id;
	private String message;
	private Integer color; // 画笔颜色
	private float fontwidth; // 画笔宽度
	private float loc_x;
	private float loc_y;
	private Integer page_id;
	private Integer fontsize; // 字体大小

	/**
	 * @return the page_id
	 */
	public Integer getPage_id() {
		return page_id;
	}

	/**
	 * @param page_id
	 *            the page_id to set
	 */
	public void setPage_id(Integer page_id) {
		this.page_id = page_id;
	}

	/**
	 * @return the doc_id
	 */
	public String getDoc_id() {
		return doc_id;
	}

	/**
	 * @param doc_id
	 *            the doc_id to set
	 */
	public void setDoc_id(String doc_id) {
		this.doc_id = doc_id;
	}

	/**
	 * @return the fontsize
	 */
	public Integer getFontsize() {
		return fontsize;
	}

	/**
	 * @param fontsize
	 *            the fontsize to set
	 */
	public void setFontsize(Integer fontsize) {
		this.fontsize = fontsize;
	}

	/**
	 * @return the color
	 */
	public Integer getColor() {
		return color;
	}

	/**
	 * @return the fontwidth
	 */
	public float getFontwidth() {
		return fontwidth;
	}

	/**
	 * @param fontwidth
	 *            the fontwidth to set
	 */
	public void setFontwidth(Integer fontwidth) {
		// Takes an Integer but stores a float, so fractional widths cannot be set through here; a
		// null argument throws on unboxing.
		this.fontwidth = fontwidth;
	}

	/**
	 * @param color
	 *            the color to set
	 */
	public void setColor(Integer color) {
		this.color = color;
	}

	/**
	 * @return the loc_x
	 */
	public float getLoc_x() {
		return loc_x;
	}

	/**
	 * @param loc_x
	 *            the loc_x to set
	 */
	public void setLoc_x(Integer loc_x) {
		// Integer is unboxed and widened to float; a null argument throws NullPointerException.
		this.loc_x = loc_x;
	}

	/**
	 * @return the loc_y
	 */
	public float getLoc_y() {
		return loc_y;
	}

	/**
	 * @param loc_y
	 *            the loc_y to set
	 */
	public void setLoc_y(Integer loc_y) {
		// Same as setLoc_x: null throws, and only whole-number positions can be set.
		this.loc_y = loc_y;
	}

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @param message
	 *            the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

}
