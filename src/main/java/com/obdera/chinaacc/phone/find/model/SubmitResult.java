package com.obdera.chinaacc.phone.find.model;

/**
 * 提交答题结果
 */
public class SubmitResult {

	/** 结果标识 */
	public int code;

	/** 幸运金币 */
	public int gold;

	/** 返回结果 */
	public String msg;

	/** 是否回答正确 */
	public int isRight;

}
