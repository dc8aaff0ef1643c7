/*
 * One list entry: two user ids, a username, an icon url, an action type and a java.util.Date
 * update time.
 */
package com.obdera.acc.classroom.sdk.gson;

import java.util.Date;

/**
 * 赞踩列表的实体
 * 
 */
public class GsonInteractItem  {
	public String username;
	public int actiontype;
	public long userID;
	public long praiseUserID;
	public String iconurl;
	public Date updatetime;
}
