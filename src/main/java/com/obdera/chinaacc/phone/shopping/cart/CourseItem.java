/*
 * Mutable course entry held in the carts, with plain getters and setters around an id, a price, a
 * title, a subject and display strings. Identity is the course id alone, so the sets and list
 * removals in the cart code treat two entries with the same id as one, whatever their other fields
 * hold.
 */
package com.obdera.chinaacc.phone.shopping.cart;

/**
 * 课程实体
 * 
 */
public class CourseItem {

    protected String courseId;
    protected double price;
    protected String title;
    protected int subjectId;

    /**
     * The string fields from here down start as empty rather than null, but their setters can
     * still store null.
     */
    protected String courseDesc = "";
    private String subjectName = "";
    private String subCourseName = "";

    private String extraInfo = "";

    private String remark = "";
    private int state;
    private String freeFlag = "";
    private String categoryName = "";

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setFreeFlag(String freeFlag) {
        this.freeFlag = freeFlag;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public String getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(String extraInfo) {
        this.extraInfo = extraInfo;
    }

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public void setSubCourseName(String subCourseName) {
        this.subCourseName = subCourseName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(int subjectId) {
        this.subjectId = subjectId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setCourseDesc(String description) {
        this.courseDesc = description;
    }

    @Override
    public int hashCode() {
        // Hashes by course id to match equals; with no id it falls back to identity hashing.
        if (courseId != null)
            return courseId.hashCode();

        return super.hashCode();
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof CourseItem) {
            CourseItem obj = (CourseItem) o;
            // Only the id counts, and an entry with a null id is unequal under equals to
            // everything, itself included. A subclass such as CourseEntry compares equal to a
            // plain CourseItem with the same id.
            return (courseId == null) ? false : courseId.equals(obj.courseId);
        }
        return false;
    }

    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    /**
     * courseName and sequence have setters only and are not written by CourseJson.toJson, so they
     * do not survive a store round trip.
     */
    protected String courseName;
    protected int sequence;

    public String getSubjectName() {
        return subjectName;
    }

    public String getSubCourseName() {
        return subCourseName;
    }

}
