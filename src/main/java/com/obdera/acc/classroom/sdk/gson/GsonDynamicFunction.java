/*
 * Response that carries the inherited code and msg plus a list of GsonDynamicFunctionMap entries.
 */
package com.obdera.acc.classroom.sdk.gson;

import java.util.List;

/**
 * 动态功能的实体
 * 
 */
public class GsonDynamicFunction extends GsonBean {

	public List<GsonDynamicFunctionMap> dynamicFunctionMap;
}
