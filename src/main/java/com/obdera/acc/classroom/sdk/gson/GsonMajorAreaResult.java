/*
 * Response that carries the inherited code and msg plus the list of GsonMajorAreaItem entries.
 */
package com.obdera.acc.classroom.sdk.gson;

import java.util.List;

/**
 * 选择专业的结果
 * 
 */
public class GsonMajorAreaResult extends GsonBean {
	public List<GsonMajorAreaItem> selectMajor;
}
