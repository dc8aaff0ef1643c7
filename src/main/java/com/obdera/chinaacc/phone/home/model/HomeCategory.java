/*
 * Serializable category with an id, title, icon, summary and a list of CourseBrief. The
 * countdown-named accessors below read and write these same five fields, so both sets of names
 * always show the same values.
 */
package com.obdera.chinaacc.phone.home.model;

import java.io.Serializable;
import java.util.List;

public class HomeCategory implements Serializable {

    /**
     * The given list is stored as is, without a copy, so later changes to it show through
     * getCourses and getInfoList.
     */
    public void setCourses(List<CourseBrief> courses) {
        this.courses = courses;
    }

    private String id;
    private String title;
    private String icon;
    private String summary;
    /**
     * Null until setCourses or setInfoList is called, and the last of the two calls wins.
     */
    private List<CourseBrief> courses;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public List<CourseBrief> getCourses() {
        return courses;
    }


    // The names the countdown block uses for the same fields: distanceTime is id, examStatus
    // title, examName icon, countDownMsg summary and infoList courses (TopInfoStore's columns).
    public String getDistanceTime() { return id; }
    public void setDistanceTime(String distanceTime) { this.id = distanceTime; }
    public String getExamStatus() { return title; }
    public void setExamStatus(String examStatus) { this.title = examStatus; }
    public String getExamName() { return icon; }
    public void setExamName(String examName) { this.icon = examName; }
    public String getCountDownMsg() { return summary; }
    public void setCountDownMsg(String countDownMsg) { this.summary = countDownMsg; }
    public List<CourseBrief> getInfoList() { return courses; }
    public void setInfoList(List<CourseBrief> infoList) { this.courses = infoList; }
}
