/*
 * Single-field holder for one piece of content text inside GsonInfoDetail's list.
 */
package com.obdera.acc.classroom.sdk.gson;

/**
 * 详情中的每一个内容
 * 
 */
public class GsonInfoDetailItem {

	public String content;
}
