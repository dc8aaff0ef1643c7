/*
 * Holds one shake result in public fields. Which of the fields matter depends on shakeCode.
 */
package com.obdera.chinaacc.phone.app.model;

import java.io.Serializable;

/**
 * 摇一摇的结果：shakeCode 1题目 2论坛币 3同城的人 4老师寄语 5学习卡 其他什么都没有
 */
public class PrizeInfo implements Serializable {

	public int code;
	/**
	 * Defaults to 6, which lies outside 1 to 5 and so reads as no prize until a result sets it.
	 */
	public int shakeCode = 6;
	public boolean enable;
	public boolean hasImage;
	public String msg;
	public String value;
	public String createTime;
	public String userName;
	public String iconUrl;
	public String userId;
	public String longitude;
	public String latitude;
	public String fullName;
	public String sex;
	public String location;
	public String author;
	public String teacherWord;
	public String country;
	public String date;
	public String id;
	public String title;
}
