/*
 * Integer codes for the four question types: single choice, multiple choice, yes/no, and
 * subjective.
 */
package com.obdera.webcast.domain;

public class QuestionType {
	public static final Integer QUESTION_TYPE_SELECT_ONE = 1;// 单选
	public static final Integer QUESTION_TYPE_SELECT_MUTI = 2;// 多选
	public static final Integer QUESTION_TYPE_YES_NO = 3; // 是非
	public static final Integer QUESTION_TYPE_SUBJECT = 4; // 主观题
}
