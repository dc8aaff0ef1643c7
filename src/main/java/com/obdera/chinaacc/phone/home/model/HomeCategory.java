package com.obdera.chinaacc.phone.home.model;

import java.io.Serializable;
import java.util.List;

/**
 * Category on the home page with its list of course briefs.
 */
public class HomeCategory implements Serializable {

    public void setCourses(List<CourseBrief> courses) {
        this.courses = courses;
    }

    private String id;
    private String title;
    private String icon;
    private String summary;
    /**
     * Unlike HomeSection, this list starts null until setCourses is called.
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

}
