/*
 * Holds one topic under a major, plus a selection flag. Alias accessors point several names at the
 * same few fields, so a change made through any one name shows under all the others. Nothing is
 * derived and nothing is checked.
 */
package com.obdera.chinaacc.phone.course.model;

import java.io.Serializable;

/**
 * A subject of a major: topicId is the subject id, topicName its name, courseName its title on the phone.
 */
public class Topic implements Serializable {
    private String topicId;
    private String topicName;
    private String courseId;
    private String courseName;
    private String boardId;
    private int sequence;
    private boolean checked;
    /**
     * Unlike Subject, whose major code is a String, this is an int, so comparing the two needs a
     * conversion.
     */
    private int majorId;

    public String getTopicId() {
        return topicId;
    }

    public void setTopicId(String topicId) {
        this.topicId = topicId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getMajorId() {
        return majorId;
    }

    public void setMajorId(int majorId) {
        this.majorId = majorId;
    }

    /**
     * getTopicID, getSubjectId and getId all return topicId, and setSubjectId writes it.
     */
    public String getTopicID() {
        return getTopicId();
    }

    public String getSubjectId() {
        return getTopicId();
    }

    public void setSubjectId(String value) {
        setTopicId(value);
    }

    public String getId() {
        return getTopicId();
    }

    /**
     * getSubjectName and getName return topicName, and setSubjectName writes it.
     */
    public String getSubjectName() {
        return getTopicName();
    }

    public void setSubjectName(String value) {
        setTopicName(value);
    }

    public String getName() {
        return getTopicName();
    }

    /**
     * getTitle and getMobileTitle both return courseName, and setMobileTitle writes it, whereas
     * getCode returns courseId, a different field.
     */
    public String getTitle() {
        return getCourseName();
    }

    public String getMobileTitle() {
        return getCourseName();
    }

    public void setMobileTitle(String value) {
        setCourseName(value);
    }

    public String getCode() {
        return getCourseId();
    }

    public String getBoardID() {
        return getBoardId();
    }

    /**
     * Writes sequence; getChecked is the same flag as isChecked, under a get-style name.
     */
    public void setOrder(int value) {
        setSequence(value);
    }

    public boolean getChecked() {
        return isChecked();
    }

}
