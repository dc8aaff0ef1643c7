/*
 * One entry of GsonMajorAreaResult's list: an id, a name and a majorSeqence value, as public
 * fields with no logic.
 */
package com.obdera.acc.classroom.sdk.gson;

/**
 * 选择专业实体
 * 
 */
public class GsonMajorAreaItem  {
	public int courseEduID;
	public String courseEduName;
	public int majorSeqence;
}
