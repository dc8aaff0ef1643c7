/*
 * Describes one courseware video as a download task: the course, courseware and video identifiers
 * and names, a path URL and video URL, a local path, an integer play type, a finished flag, and
 * the teacher, site code and user it is tied to. Its courseware fields match those CwareConfig
 * reads from a package's config.xml, so values can be copied across field by field.
 */
package com.obdera.classroom.cwarepackage;

import com.obdera.download.down.DownloadTask;

import java.io.Serializable;

public class CwareInfo extends DownloadTask implements Serializable {
    private String courseId;

    private String pathUrl;

    private String cwareName;

    private String videoName;

    /**
     * cwid and cwareId are separate identifiers, read from the cwid and CwareID tags of config.xml
     * respectively.
     */
    private String cwid;

    private String cwareId;

    private String videoId;

    private String localPath;

    /**
     * Starts at 0 until set; CwareConfig parses its value from the PlayType tag as an integer.
     */
    private int playType = 0;

    /**
     * Starts false and changes only through setFinished.
     */
    private boolean finished = false;

    private String videoUrl;

    private String cwareType;

    private String teacher;
    private String siteCode;
    private String userId;

    public String getCourseId() {
        return courseId;
    }

    public void setCourseId(String courseId) {
        this.courseId = courseId;
    }

    public String getPathUrl() {
        return pathUrl;
    }

    public void setPathUrl(String pathUrl) {
        this.pathUrl = pathUrl;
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

    public String getCwid() {
        return cwid;
    }

    public void setCwid(String cwid) {
        this.cwid = cwid;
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

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public boolean isFinished() {
        return this.finished;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getCwareType() {
        return cwareType;
    }

    public void setCwareType(String cwareType) {
        this.cwareType = cwareType;
    }

    public String getTeacher() {
        return teacher;
    }

    public void setTeacher(String teacher) {
        this.teacher = teacher;
    }


    public String getSiteCode() {
        return siteCode;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
