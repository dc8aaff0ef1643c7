/*
 * Serializable holder for one lecture's details, all kept as Strings, with plain getters and
 * setters and no checks. Times and status are stored as given and never parsed, and every field is
 * a String, so Java serialization of an instance needs nothing more.
 */
package com.obdera.chinaacc.phone.shopping.model;

import java.io.Serializable;

/** 课程讲座信息 */

public class CourseInfo implements Serializable {

    /**
     * These fields are protected, so subclasses can access them directly without the accessors.
     */
    protected String courseId, courseName, imageUrl, teacher, startTime, endTime;
    /**
     * remark starts as "" while every other field starts as null.
     */
    protected String remark = "", status, description;

    /** 设置课程id */
    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    /** 设置课程名称 */
    public void setCourseName(String courseName) {
        this.courseName = courseName;
    }

    /** 设置课程图片地址 */
    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    /** 获取课程的老师名称 */
    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }

    /** 获取课程的开始时间 */
    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    /** 获取课程的结束时间 */
    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    /** 获取课程的状态 */
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** 获取课程的描述 */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
