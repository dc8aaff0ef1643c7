/*
 * Response that carries the inherited code and msg plus a single praise string.
 */
package com.obdera.acc.classroom.sdk.gson;

/**
 * 赞踩
 * 
 */
public class GsonZanCaiResult extends GsonBean {
	public String praise;
}
