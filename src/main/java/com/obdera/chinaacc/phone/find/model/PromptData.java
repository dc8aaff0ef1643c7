package com.obdera.chinaacc.phone.find.model;

/**
 * 提示数据
 */
public class PromptData {

	/** 提示类型 */
	public int type = 0;
	/** 图标 */
	public String label;
	/** 第一行标题 */
	public CharSequence title;
	/** 第二行消息、或者内容 */
	public CharSequence message;
	/** 标记 */
	public String note;
	/** 等级 */
	public int level = 0;

}
