/*
 * Holds one resume point for a user's study of a class: which lesson was last played, the position
 * to restart at, and display data for the history list. Values pass in through setters and out
 * through getters with no checks or conversion. The capitalised-ID methods and setHistoryTime
 * forward to the camel-case accessors, so either spelling reaches the same field.
 */
package com.obdera.chinaacc.phone.course.model;

import java.io.Serializable;

/**
 * A study history record: the last lesson a user played in a class and where.
 */
public class CourseInfo implements Serializable {
    private String uid;
    private String cwareId;
    private String videoId;
    /**
     * Kept apart from cwareId, and setting one never fills the other; setCwID writes here, while
     * reads go through getCwId.
     */
    private String cwId;
    private String subjectId;
    private String cwareName;
    private String videoName;
    private String cwareUrl;
    /**
     * Free-form string that nothing here parses against lastPlayPosition, so the two can disagree
     * if only one is updated.
     */
    private String nextBeginTime;
    /**
     * A double that reads back as 0.0 when it was never set.
     */
    private double lastPlayPosition;
    /**
     * Also written by setHistoryTime; both setters overwrite this one field, so the later call
     * wins.
     */
    private String updateTime;
    /**
     * length is an int and progress a double; they are independent, and nothing here derives one
     * from the other.
     */
    private int length;
    private double progress;
    private String coverUrl;
    private String level;
    private String grade;
    private String memo;
    private String teacherId;
    private String courseId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCwareId() {
        return cwareId;
    }

    public void setCwareId(String cwareId) {
        this.cwareId = cwareId;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getCwId() {
        return cwId;
    }

    public void setCwId(String cwId) {
        this.cwId = cwId;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(String subjectId) {
        this.subjectId = subjectId;
    }

    public String getCwareName() {
        return cwareName;
    }

    public void setCwareName(String cwareName) {
        this.cwareName = cwareName;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getCwareUrl() {
        return cwareUrl;
    }

    public void setCwareUrl(String cwareUrl) {
        this.cwareUrl = cwareUrl;
    }

    public String getNextBeginTime() {
        return nextBeginTime;
    }

    public void setNextBeginTime(String nextBeginTime) {
        this.nextBeginTime = nextBeginTime;
    }

    public double getLastPlayPosition() {
        return lastPlayPosition;
    }

    public void setLastPlayPosition(double lastPlayPosition) {
        this.lastPlayPosition = lastPlayPosition;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public int getLength() {
        return length;
    }

    public void setLength(int length) {
        this.length = length;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getGrade() {
        return grade;
    }

    public void setGrade(String grade) {
        this.grade = grade;
    }

    public String getMemo() {
        return memo;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public String getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(String teacherId) {
        this.teacherId = teacherId;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /**
     * The upper-case ID accessors forward to the camel-case ones, e.g. setCwareID("12") then
     * getCwareId() returns "12".
     */
    public String getCwareID() {
        return getCwareId();
    }

    public void setCwareID(String value) {
        setCwareId(value);
    }

    public String getVideoID() {
        return getVideoId();
    }

    public void setVideoID(String value) {
        setVideoId(value);
    }

    /**
     * cwId has an upper-case alias only for its setter, so reads use getCwId.
     */
    public void setCwID(String value) {
        setCwId(value);
    }

    public String getSubjectID() {
        return getSubjectId();
    }

    public void setSubjectID(String value) {
        setSubjectId(value);
    }

    public void setHistoryTime(String value) {
        setUpdateTime(value);
    }

}
