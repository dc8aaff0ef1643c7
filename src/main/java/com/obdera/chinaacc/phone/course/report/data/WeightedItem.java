/*
 * Holds a named, tagged weight and a score, both 0 by default. The no-argument constructor leaves
 * name and tag null.
 */
package com.obdera.chinaacc.phone.course.report.data;

import java.io.Serializable;

/**
 * 权重
 */
public class WeightedItem implements Serializable {
	public String name;
	public String tag;
	public float weight = 0;
	public float score = 0;
	private float threshold = 3.6f;

	public WeightedItem() {
	}

	public WeightedItem(String name, String tag, float weight) {
		this.name = name;
		this.tag = tag;
		this.weight = weight;
	}
}
