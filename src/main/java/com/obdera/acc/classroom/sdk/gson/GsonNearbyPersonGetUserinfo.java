/*
 * Response that wraps one GsonUserInfo alongside the inherited code and msg.
 */
package com.obdera.acc.classroom.sdk.gson;

/**
 * 服务器请求回来的用户信息
 * 
 */
public class GsonNearbyPersonGetUserinfo extends GsonBean {
	public GsonUserInfo userInfo;
}
