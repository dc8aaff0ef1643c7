/*
 * Serializable snapshot of one exam attempt: paper id, counts, times, submit time and a map of
 * per-question answers. Apart from plain getters and setters it has three read-only getters that
 * return other fields under new names, so callers must pick the getter whose backing field they
 * actually want.
 */
package com.obdera.chinaacc.phone.exam.newexam.data.entities;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;

public class ExamRecord implements Serializable
{
    private Date submitTime;
    private int totalCount;
    private int paperId;
    private int answeredCount;
    private int timeUsed;
    private int remainingTime;

    /**
     * Keyed by String with QuestionAnswer values; null until setAnswerMap runs, and getAnswerMap
     * hands back this same map object, so callers that change it change the record.
     */
    private HashMap<String, QuestionAnswer> answerMap;

    public int getTimeUsed()
    {
        return timeUsed;
    }

    public void setTimeUsed(int timeUsed)
    {
        this.timeUsed = timeUsed;
    }

    public int getRemainingTime()
    {
        return remainingTime;
    }

    public void setRemainingTime(int remainingTime)
    {
        this.remainingTime = remainingTime;
    }

    public Date getSubmitTime()
    {
        return submitTime;
    }

    public void setSubmitTime(Date submitTime)
    {
        this.submitTime = submitTime;
    }

    public int getTotalCount()
    {
        return totalCount;
    }

    public void setTotalCount(int totalCount)
    {
        this.totalCount = totalCount;
    }

    public int getPaperId()
    {
        return paperId;
    }

    public void setPaperId(int paperId)
    {
        this.paperId = paperId;
    }

    public HashMap<String, QuestionAnswer> getAnswerMap()
    {
        return answerMap;
    }

    public void setAnswerMap(HashMap<String, QuestionAnswer> answerMap)
    {
        this.answerMap = answerMap;
    }

    public int getAnsweredCount()
    {
        return answeredCount;
    }

    public void setAnsweredCount(int answeredCount)
    {
        this.answeredCount = answeredCount;
    }

    /** The snapshot keeps the question count in paperId. */
    public int getQuestionTotalNum()
    {
        // Reads paperId, not totalCount, so setTotalCount has no effect on this value.
        return paperId;
    }

    public int getAnswerNum()
    {
        // Same value as getAnsweredCount.
        return answeredCount;
    }

    /** The snapshot keeps the time spent in remainingTime. */
    public int getTotalTime()
    {
        // Reads remainingTime, not timeUsed, so setTimeUsed has no effect on this value.
        return remainingTime;
    }

}
