/*
 * Groups one class of the download list with the lesson selections made in it, for a list screen
 * that checks whole folders. The alias methods forward to the primary getters and setters. So
 * folder id and course id, folder name and subject name, and the three selection accessors each
 * read and write the same fields.
 */
package com.obdera.chinaacc.phone.course.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A class in the download list with the lessons chosen in it.
 */
public class CourseFolder implements Serializable {
    private String courseId;
    private String subjectName;
    private String cwareId;
    private String cwareTitle;
    private String imageUrl;
    /**
     * Whole-folder check mark, false for a new folder; getChecked and setSelected read and write
     * this same flag.
     */
    private boolean checked;
    private ArrayList<CwareSelection> items;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public String getCwareId() {
        return cwareId;
    }

    public void setCwareId(String cwareId) {
        this.cwareId = cwareId;
    }

    public String getCwareTitle() {
        return cwareTitle;
    }

    public void setCwareTitle(String cwareTitle) {
        this.cwareTitle = cwareTitle;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    /**
     * Returned by reference and null until setItems or setVideoList runs, so callers iterating it
     * must check for null.
     */
    public ArrayList<CwareSelection> getItems() {
        return items;
    }

    public void setItems(ArrayList<CwareSelection> items) {
        this.items = items;
    }

    public String getFolderId() {
        return getCourseId();
    }

    public String getFolderName() {
        return getSubjectName();
    }

    public boolean getChecked() {
        return isChecked();
    }

    public void setSelected(boolean value) {
        setChecked(value);
    }

    public ArrayList<CwareSelection> getSelections() {
        return getItems();
    }

    public ArrayList<CwareSelection> getCwareSelections() {
        return getItems();
    }

    public void setVideoList(ArrayList<CwareSelection> value) {
        setItems(value);
    }

}
