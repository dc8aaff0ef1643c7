/*
 * Holds question-accuracy and proficiency results that ReportParser.parseAccuracyReport fills
 * field by field. The floats stay 0 and the strings stay null until parsing succeeds, and failed
 * marks a failed parse.
 */
package com.obdera.chinaacc.phone.course.report.data;

import java.io.Serializable;

/**
 * 做题正确率
 */
public class AccuracyReport implements Serializable {
	/** 做题正确率*/
	public float accuracy;
	/** 整体平均做题正确率*/
	public float avgAccuracy;
	/** 正确率提示语*/
	public String accuracyPrompt;
	/** 情况说明*/
	public String situation;
	/** 掌握熟练程度*/
	public float proficiency;
	/** 熟练程度提示语*/
	public String proficiencyPrompt;

	private boolean failed = false;

	public float getAccuracy() {
		return accuracy;
	}

	public float getAvgAccuracy() {
		return avgAccuracy;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}
}
