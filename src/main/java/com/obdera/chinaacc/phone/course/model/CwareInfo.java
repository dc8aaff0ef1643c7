/*
 * Models one class entry for a subject list as a flat bean whose fields are set and read through
 * plain accessors, with no validation, derived values or defaults beyond Java's. The aliases near
 * the end each forward to a primary accessor, so an alias and its primary always share one field.
 * Some aliases pair a name with a field of a different name, as the class comment notes for
 * duration and cover. Many similar-looking fields are separate, so filling one never fills
 * another. The class is Serializable with no declared serialVersionUID, so its stream id is
 * computed from its members, and adding or removing a member changes that id.
 */
package com.obdera.chinaacc.phone.course.model;

import java.io.Serializable;

/**
 * A class (courseware) of a subject as the class list shows it; duration is its study progress and cover
 * whether the list shows its year (homeShowYear).
 */
public class CwareInfo implements Serializable {
    /**
     * cwId, cwareId, cid, classId and cwareClassId are five separate identifiers. Nothing here
     * maps one to another, so a caller must set each one it later reads.
     */
    private String cwId;
    private String cwareId;
    private String cwareName;
    /**
     * cwareTitle, mobileTitle, title, subtitle and displayName are independent; an empty display
     * name does not fall back to any title.
     */
    private String cwareTitle;
    private String cwareUrl;
    /**
     * cwareImg, imagePath, imageUrl, thumbnail and teacherImgUrl are each stored as given, and
     * none is built from another.
     */
    private String cwareImg;
    private String cwareType;
    /**
     * cwareClassName is set separately from this id, so changing a class needs both setters.
     */
    private String cwareClassId;
    private String cwareClassName;
    /**
     * Plain text of the year, returned unchanged by getCwYear.
     */
    private String yearName;
    /**
     * Also read and written by getCover/setCover, so both names change this one string.
     */
    private String homeShowYear;
    /**
     * boardId and boardId2 are two independent strings, and neither defaults to the other.
     */
    private String boardId;
    private String boardId2;
    private String courseName;
    private String courseOpenExplain;
    /**
     * Also reached through getOpenState; openFlag and mobileCourseOpen are distinct strings with
     * their own setters.
     */
    private String courseOpenState;
    private String mobileCourseOpen;
    private String mobileTitle;
    /**
     * An int rather than a boolean, 0 until set; getIsMobileClass returns the same value.
     */
    private int mobileClass;
    /**
     * Kept as text like the other times here, and this class never parses it.
     */
    private String openTime;
    private String openFlag;
    /**
     * Also read and written as endDate; it is kept as text, so any date comparison must parse it
     * first.
     */
    private String dateEnd;
    /**
     * teacherName and teacherImgUrl are set separately, so a name without an image leaves the URL
     * null.
     */
    private String teacherName;
    private String teacherImgUrl;
    /**
     * A double shared with the duration alias, e.g. setDuration(0.5) then getProgress() returns
     * 0.5.
     */
    private double progress;
    /**
     * queNum, datNum, finishCount and playCount are plain ints that start at 0, and no other
     * field's setter updates them.
     */
    private int queNum;
    private int datNum;
    /**
     * specialFlag and downloadable are ints, not booleans, so callers compare them against the
     * codes the data uses; both read 0 until set.
     */
    private int specialFlag;
    private int classOrder;
    private int downloadable;
    /**
     * An int, so it cannot hold a size beyond Integer.MAX_VALUE.
     */
    private int fileSize;
    private int finishCount;
    private int playCount;
    /**
     * The fields from title to remark are stored only through their own accessors or the aliases
     * below, with no link to the cware-prefixed fields above.
     */
    private String title;
    private String subtitle;
    private String displayName;
    private String typeName;
    private String author;
    private String description;
    private String imagePath;
    private String imageUrl;
    private String thumbnail;
    private String url;
    private String tag;
    private String language;
    private String note;
    private String prompt;
    private String remark;
    /**
     * An int order value, 0 until set, separate from classOrder and from the string eduOrder.
     */
    private int sequence;
    private String cid;
    private String classId;
    private String eduOrder;
    /**
     * A plain string that nothing here parses or compares.
     */
    private String updateTime;

    public String getCwId() {
        return cwId;
    }

    public void setCwId(String cwId) {
        this.cwId = cwId;
    }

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

    public String getCwareTitle() {
        return cwareTitle;
    }

    public void setCwareTitle(String cwareTitle) {
        this.cwareTitle = cwareTitle;
    }

    public String getCwareUrl() {
        return cwareUrl;
    }

    public void setCwareUrl(String cwareUrl) {
        this.cwareUrl = cwareUrl;
    }

    public String getCwareImg() {
        return cwareImg;
    }

    public void setCwareImg(String cwareImg) {
        this.cwareImg = cwareImg;
    }

    public String getCwareType() {
        return cwareType;
    }

    public void setCwareType(String cwareType) {
        this.cwareType = cwareType;
    }

    public String getCwareClassId() {
        return cwareClassId;
    }

    public void setCwareClassId(String cwareClassId) {
        this.cwareClassId = cwareClassId;
    }

    public String getCwareClassName() {
        return cwareClassName;
    }

    public void setCwareClassName(String cwareClassName) {
        this.cwareClassName = cwareClassName;
    }

    public String getYearName() {
        return yearName;
    }

    public void setYearName(String yearName) {
        this.yearName = yearName;
    }

    public String getHomeShowYear() {
        return homeShowYear;
    }

    public void setHomeShowYear(String homeShowYear) {
        this.homeShowYear = homeShowYear;
    }

    public String getBoardId() {
        return boardId;
    }

    public void setBoardId(String boardId) {
        this.boardId = boardId;
    }

    public String getBoardId2() {
        return boardId2;
    }

    public void setBoardId2(String boardId2) {
        this.boardId2 = boardId2;
    }

    public String getCourseName() {
        return courseName;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public String getCourseOpenExplain() {
        return courseOpenExplain;
    }

    public void setCourseOpenExplain(String courseOpenExplain) {
        this.courseOpenExplain = courseOpenExplain;
    }

    public String getCourseOpenState() {
        return courseOpenState;
    }

    public void setCourseOpenState(String courseOpenState) {
        this.courseOpenState = courseOpenState;
    }

    public String getMobileCourseOpen() {
        return mobileCourseOpen;
    }

    public void setMobileCourseOpen(String mobileCourseOpen) {
        this.mobileCourseOpen = mobileCourseOpen;
    }

    public String getMobileTitle() {
        return mobileTitle;
    }

    public void setMobileTitle(String mobileTitle) {
        this.mobileTitle = mobileTitle;
    }

    public int getMobileClass() {
        return mobileClass;
    }

    public void setMobileClass(int mobileClass) {
        this.mobileClass = mobileClass;
    }

    public String getOpenTime() {
        return openTime;
    }

    public void setOpenTime(String openTime) {
        this.openTime = openTime;
    }

    public String getOpenFlag() {
        return openFlag;
    }

    public void setOpenFlag(String openFlag) {
        this.openFlag = openFlag;
    }

    public String getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(String dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getTeacherImgUrl() {
        return teacherImgUrl;
    }

    public void setTeacherImgUrl(String teacherImgUrl) {
        this.teacherImgUrl = teacherImgUrl;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }

    public int getQueNum() {
        return queNum;
    }

    public void setQueNum(int queNum) {
        this.queNum = queNum;
    }

    public int getDatNum() {
        return datNum;
    }

    public void setDatNum(int datNum) {
        this.datNum = datNum;
    }

    public int getSpecialFlag() {
        return specialFlag;
    }

    public void setSpecialFlag(int specialFlag) {
        this.specialFlag = specialFlag;
    }

    public int getClassOrder() {
        return classOrder;
    }

    public void setClassOrder(int classOrder) {
        this.classOrder = classOrder;
    }

    public int getDownloadable() {
        return downloadable;
    }

    public void setDownloadable(int downloadable) {
        this.downloadable = downloadable;
    }

    public int getFileSize() {
        return fileSize;
    }

    public void setFileSize(int fileSize) {
        this.fileSize = fileSize;
    }

    public int getFinishCount() {
        return finishCount;
    }

    public void setFinishCount(int finishCount) {
        this.finishCount = finishCount;
    }

    public int getPlayCount() {
        return playCount;
    }

    public void setPlayCount(int playCount) {
        this.playCount = playCount;
    }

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

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getPrompt() {
        return prompt;
    }

    public void setPrompt(String prompt) {
        this.prompt = prompt;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getEduOrder() {
        return eduOrder;
    }

    public void setEduOrder(String eduOrder) {
        this.eduOrder = eduOrder;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    /**
     * getCwClassName and getCwYear are read-only aliases for cwareClassName and yearName, with no
     * matching setters under these names.
     */
    public String getCwClassName() {
        return getCwareClassName();
    }

    public String getCwYear() {
        return getYearName();
    }

    public String getEndDate() {
        return getDateEnd();
    }

    public void setEndDate(String value) {
        setDateEnd(value);
    }

    /**
     * Returns mobileClass unchanged, still as an int.
     */
    public int getIsMobileClass() {
        return getMobileClass();
    }

    /**
     * The mobileOpen pair forwards to mobileCourseOpen, so a value given to setMobileOpen("1") is
     * then seen by getMobileCourseOpen.
     */
    public String getMobileOpen() {
        return getMobileCourseOpen();
    }

    public void setMobileOpen(String value) {
        setMobileCourseOpen(value);
    }

    /**
     * Read-only; there is no setOpenState, so writes go through setCourseOpenState.
     */
    public String getOpenState() {
        return getCourseOpenState();
    }

    /**
     * Differs from getSubtitle only by its capital T and returns the same field.
     */
    public String getSubTitle() {
        return getSubtitle();
    }

    /**
     * A write-only alias for remark, which is read back through getRemark.
     */
    public void setRemarkText(String value) {
        setRemark(value);
    }

    public double getDuration() {
        return getProgress();
    }

    public String getCover() {
        return getHomeShowYear();
    }

    public void setCover(String value) {
        setHomeShowYear(value);
    }

    /**
     * Pairs with getDuration, and both go to progress, so a caller using only the duration names
     * never reaches a separate time value.
     */
    public void setDuration(double value) {
        setProgress(value);
    }

}
