/*
 * Response that carries the inherited code and msg plus an ordered list of content items.
 */
package com.obdera.acc.classroom.sdk.gson;

import java.util.List;

/**
 * 详情的实体
 * 
 */
public class GsonInfoDetail  extends GsonBean {

	public List<GsonInfoDetailItem> contentList;
}
