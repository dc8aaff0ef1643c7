/*
 * Pairs a count of answered questions with the total question count; the setters accept any int,
 * so callers must keep doneCount between zero and totalCount.
 */
package com.obdera.chinaacc.phone.exam.entity;

/**
 * 题目进度
 */
public class QuestionProgress {
    private int doneCount;
    // 所有题目数
    private int totalCount;

    public int getDoneCount() {
        return doneCount;
    }

    public void setDoneCount(int doneCount) {
        this.doneCount = doneCount;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

}
