/*
 * Holds one downloaded class as flat string fields with plain getters and setters, and adds
 * read-only alias getters that hand the same fields out under other names. Nothing is parsed or
 * checked; every value stays a string exactly as it was set.
 */
package com.obdera.chinaacc.phone.course.model;

import java.io.Serializable;

/**
 * A downloaded class as the download manager lists it.
 */
public class PlayInfo implements Serializable {
    private String cwareId;
    private String cwareName;
    private String cwClassName;
    private String cwYear;
    private String teacherName;
    private String cwareImg;
    private String mobileOpen;
    private String cwId;
    private String cwareUrl;
    private String cwareTitle;

    public String getCwareId() {
        return cwareId;
    }

    public void setCwareId(String cwareId) {
        this.cwareId = cwareId;
    }

    public String getCwareName() {
        return cwareName;
    }

    public void setCwareName(String cwareName) {
        this.cwareName = cwareName;
    }

    public String getCwClassName() {
        return cwClassName;
    }

    public void setCwClassName(String cwClassName) {
        this.cwClassName = cwClassName;
    }

    public String getCwYear() {
        return cwYear;
    }

    public void setCwYear(String cwYear) {
        this.cwYear = cwYear;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getCwareImg() {
        return cwareImg;
    }

    public void setCwareImg(String cwareImg) {
        this.cwareImg = cwareImg;
    }

    public String getMobileOpen() {
        return mobileOpen;
    }

    public void setMobileOpen(String mobileOpen) {
        this.mobileOpen = mobileOpen;
    }

    public String getCwId() {
        return cwId;
    }

    public void setCwId(String cwId) {
        this.cwId = cwId;
    }

    public String getCwareUrl() {
        return cwareUrl;
    }

    public void setCwareUrl(String cwareUrl) {
        this.cwareUrl = cwareUrl;
    }

    public String getCwareTitle() {
        return cwareTitle;
    }

    public void setCwareTitle(String cwareTitle) {
        this.cwareTitle = cwareTitle;
    }

    /**
     * Aliases from here down only read stored fields: getSaveDir gives cwareId, getLocalPath
     * cwareUrl, getDownloadUrl cwId, getPath cwareTitle, getLevel cwClassName, getRemark cwareImg
     * and getDownloadState mobileOpen. None has a setter of its own, so to change what an alias
     * returns, set the field behind it.
     */
    public String getSaveDir() {
        return getCwareId();
    }

    public String getLocalPath() {
        return getCwareUrl();
    }

    public String getDownloadUrl() {
        return getCwId();
    }

    public String getPath() {
        return getCwareTitle();
    }

    public String getLevel() {
        return getCwClassName();
    }

    public String getRemark() {
        return getCwareImg();
    }

    public String getDownloadState() {
        return getMobileOpen();
    }

}
