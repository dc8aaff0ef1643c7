/*
 * Serializable holder for a brief course entry with seven strings and an int sort order. A second
 * set of accessors reads and writes the same fields under other names, so a value set through one
 * name shows through its alias. For example, setUrl("x") followed by getName() returns "x".
 */
package com.obdera.chinaacc.phone.home.model;

import java.io.Serializable;

public class CourseBrief implements Serializable {

    private String id;
    private String name;
    private String teacher;
    private String startTime;
    private String cover;
    private String className;
    private String status;
    /**
     * The int defaults to 0 until set, through setSortOrder or its alias setRow.
     */
    private int sortOrder;

    public String getId() {
        return this.id;
    }

    public void setId(String id){
        this.id =id;
    }

    public void setSortOrder(int sortOrder){
        this.sortOrder = sortOrder;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getCover() {
        return cover;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public int getSortOrder() {return sortOrder;}

    // The names the news parser and list use for the same fields: url is name, title cover,
    // imageUrl teacher, type startTime, upTime status and row sortOrder (TopInfoStore's columns).
    public String getUrl() { return name; }
    public void setUrl(String url) { this.name = url; }
    public String getTitle() { return cover; }
    public void setTitle(String title) { this.cover = title; }
    public String getImageUrl() { return teacher; }
    public void setImageUrl(String imageUrl) { this.teacher = imageUrl; }
    public String getType() { return startTime; }
    public void setType(String type) { this.startTime = type; }
    /**
     * upTime and row have setters only; their values are read back through getStatus and
     * getSortOrder.
     */
    public void setUpTime(String upTime) { this.status = upTime; }
    public void setRow(int row) { this.sortOrder = row; }
}
