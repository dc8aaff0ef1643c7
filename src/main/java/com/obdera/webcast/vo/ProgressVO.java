package com.obdera.webcast.vo;

/**
 * 答题结果中一个选项的统计
 */
public class ProgressVO {
	private String optionName;
	private int optionValue;
	private String optionPecent;

	public String getOptionName() {
		return optionName;
	}

	public void setOptionName(String optionName) {
		this.optionName = optionName;
	}

	public int getOptionValue() {
		return optionValue;
	}

	public void setOptionValue(int optionValue) {
		this.optionValue = optionValue;
	}

	public String getOptionPecent() {
		return optionPecent;
	}

	public void setOptionPecent(String optionPecent) {
		this.optionPecent = optionPecent;
	}
}
