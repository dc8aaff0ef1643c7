/*
 * Plain holder for a bought subject, kept in general-purpose string fields plus an int sequence.
 * Three extra setters fill those fields under other names, and none of them has a matching getter.
 */
package com.obdera.chinaacc.phone.course.model;

import java.io.Serializable;

/**
 * A subject the user bought: title is its subject id, subtitle its name, keyword its board id,
 * remark the course id (major), path its display order.
 */
public class Video implements Serializable {
    private String title;
    private String subtitle;
    private String keyword;
    private String remark;
    private String thumbnail;
    private String path;
    private String fileUrl;
    private int sequence;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * Stores the value in title, not in remark, so a value set here reads back through getTitle.
     * remark is set only by setRemark.
     */
    public void setCourseID(String value) {
        setTitle(value);
    }

    /**
     * setBoardID fills keyword, and setSubjectName fills subtitle; read them back with getKeyword
     * and getSubtitle.
     */
    public void setBoardID(String value) {
        setKeyword(value);
    }

    public void setSubjectName(String value) {
        setSubtitle(value);
    }

}
