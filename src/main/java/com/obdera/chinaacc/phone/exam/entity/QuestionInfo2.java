/*
 * Serializable value holder for a question's title together with the course, chapter and point
 * names it is filed under, plus a remark. Every field starts null, and the accessors store and
 * return values exactly as given, with no checks or conversion, so empty or null names pass
 * straight through.
 */
package com.obdera.chinaacc.phone.exam.entity;

import java.io.Serializable;

/**
 * 题目信息
 */
public class QuestionInfo2 implements Serializable {

    private String title;

    private String courseName;
    private String chapterName;
    private String pointName;
    private String remark;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getChapterName() {
        return chapterName;
    }

    public void setChapterName(String chapterName) {
        this.chapterName = chapterName;
    }

    public String getPointName() {
        return pointName;
    }

    public void setPointName(String pointName) {
        this.pointName = pointName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

}
