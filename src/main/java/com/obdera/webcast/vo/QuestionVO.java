/*
 * Serializable quiz question holding its options, answers, course, teacher and student names, and
 * a numeric question type.
 */
package com.obdera.webcast.vo;

import java.io.Serializable;

/**
 * 题目对象类
 */
public class QuestionVO implements Serializable{
	
	/**
	 * 答案选项数组
	 */
	public String[] option;
	/**
	 * 问题标题
	 */
	public String label;
	/**
	 * 直播id
	 */
	public String courseCode;
	/**
	 * 直播名称
	 */
	public String courseName;
	/**
	 * 问题id
	 */
	public String questionId;
	/**
	 * 老师名称
	 */
	public String teacherName;
	/**
	 * 学生名称
	 */
	public String studentName;
	/**
	 * 问题内容
	 */
	public String questionContent;
    /**
     * 答案数组
     */
	public String[] answer;
	/**
	 * 问题类型
	 */
	public int questionType;
	
	/**
	 * Values for questionType: single choice, multiple choice, true/false and subjective. Nothing
	 * here checks that questionType holds one of them.
	 */
	public static final int TYPE_RADIO = 1;
	public static final int TYPE_CHECK = 2;
	public static final int TYPE_BOOL  = 3;
	public static final int TYPE_SUBJECTIVE = 4;
	/**
	 * 多选答案选项
	 */
	public static final String [] OPTIONLIST = {"是/否","对/错","正确/错误","好/不好","真的/假的","行/不行","能/不能","有/没有"};
	/**
	 * 选项字母 对应  A B C D 
	 */
	public static final String [] OPTIONTITLE = {"A","B","C","D","E","F","G","H","I","J","K","M","N","O","P","Q"};
}
