/*
 * Plain data holder for one element of GsonDynamicFunction's list, with public text, number, icon
 * and url fields and no logic.
 */
package com.obdera.acc.classroom.sdk.gson;

/**
 * 动态功能实体
 * 
 */
public class GsonDynamicFunctionMap {

	public String discribie;
	public String functionName;
	public int functionType;
	public int appsign;
	public String icon;
	public String url;
	public String onlineTime;
}
