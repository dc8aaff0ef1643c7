/*
 * Response that carries the inherited code and msg plus two question counts and an average
 * accuracy.
 */
package com.obdera.acc.classroom.sdk.gson;

public class GsonQuestionPort extends GsonBean {

	public int userQuesCount;
	public int weekDoquestionCount;
	public float avgDoQuestionAccuracy;
}
