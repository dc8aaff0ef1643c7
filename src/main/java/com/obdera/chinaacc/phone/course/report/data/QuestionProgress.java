/*
 * Holds the overall question-completion and beat percentages with a prompt, set directly by
 * ReportParser.parseQuestionProgress. failed marks a null, code-0 or malformed response.
 */
package com.obdera.chinaacc.phone.course.report.data;

import java.io.Serializable;

/**
 * 做题总进度
 */

public  class QuestionProgress implements Serializable {
    public float doQuestionPercent;
    public float beatPercent;
    public String prompt = "";
    private boolean failed = false;

    public float getDoQuestionPercent() {
        return doQuestionPercent;
    }

    public void setFailed(boolean failed) {
        this.failed = failed;
    }
}
