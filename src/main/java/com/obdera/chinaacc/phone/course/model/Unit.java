package com.obdera.chinaacc.phone.course.model;

import java.io.Serializable;
import java.util.List;

/**
 * A chapter of a class: unitId is its class (cware) id, name holds the chapter id, courseId the chapter name, summary its order and
 * videoName the outer chapter id (the catalogue parser's mapping).
 */
public class Unit implements Serializable {
    private String unitId;
    private String name;
    private String courseId;
    private String summary;
    private String videoName;
    private List<Lesson> lessons;

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public List<Lesson> getLessons() {
        return lessons;
    }

    public void setLessons(List<Lesson> lessons) {
        this.lessons = lessons;
    }

    /**
     * getPartId returns name and getPartName returns courseId, following the mapping in the class
     * comment. There is no setPartId, so the part id is set through setName.
     */
    public String getPartId() {
        return getName();
    }

    public String getPartName() {
        return getCourseId();
    }

    public void setPartName(String value) {
        setCourseId(value);
    }

    /**
     * getVideos and setVideos share the lessons list with getLessons and setLessons. The list is
     * kept as given, not copied.
     */
    public List<Lesson> getVideos() {
        return getLessons();
    }

    public void setVideos(List<Lesson> value) {
        setLessons(value);
    }

}
