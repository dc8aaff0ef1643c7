/*
 * Holds a list of GsonInteractItem; unlike GsonMajorAreaResult and GsonZanCaiResult, it does not
 * extend GsonBean, so it has no code or msg.
 */
package com.obdera.acc.classroom.sdk.gson;

import java.util.List;

/**
 * 赞踩的结果集
 * 
 */
public class GsonInteractResult  {
	public List<GsonInteractItem> praiseList; 
}
