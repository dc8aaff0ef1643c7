/*
 * Serializable holder for one top-level category's name, code and type; IndicatorPanel uses the
 * name as the page and list title.
 */
package com.obdera.chinaacc.phone.faq.indicator;

import java.io.Serializable;

/**
 * 
 * 滑动页面的一级分类项
 * 
 * 
 */
public class CategoryItem implements Serializable {
	/** 名字 */
	private String name;
	/** 代码 */
	private String code;
	/** 类型 */
	private String type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
