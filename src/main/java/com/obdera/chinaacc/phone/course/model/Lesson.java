/*
 * Holds one lesson as the catalogue and download code see it, built on the classroom package's
 * CwareInfo. Its own fields keep catalogue values and playback state. Most alias methods at the
 * end forward either to those fields or to inherited accessors, so the same value can be reached
 * by several names. Path, url, state, index and play type live in the superclass, and the
 * download-path and local-path aliases all share one inherited path. Values are stored as given,
 * with no checks.
 */
package com.obdera.chinaacc.phone.course.model;

import com.obdera.download.down.DownloadIndex;
import java.io.Serializable;

/**
 * A lesson (video) of a class. The catalogue parser keeps some values under other names: author is the
 * modification time, hint the point name, subtitle the video order, updateTime the demo type ("1" = free),
 * notes the title, shortName the video type ("3" = handout only), fileName2 the chapter id, sequence the length.
 */
public class Lesson extends com.obdera.classroom.cwarepackage.CwareInfo implements Serializable {
    /**
     * audioUrl, videoHdUrl and the zip addresses are separate strings; the HD address is also what
     * getCwareType returns.
     */
    private String audioUrl;
    private String audioZipUrl;
    private String videoHdUrl;
    private String videoZipUrl;
    private String videoHdZipUrl;
    private String author;
    private String hint;
    private String subtitle;
    private String updateTime;
    private String notes;
    private String nodeId;
    private String shortName;
    private String fileName2;
    /**
     * An int, so no fractional part survives; reads 0 until set.
     */
    private int sequence;
    private String title;
    /**
     * lessonId is an int, unlike the string ids nodeId, videoId2 and cwareIdAlt, and none is
     * derived from another.
     */
    private int lessonId;
    /**
     * cwareKey and cwareIdAlt are strings independent of the inherited cwid.
     */
    private String cwareKey;
    private String cwareIdAlt;
    /**
     * downloadType and videoState are raw int codes, 0 until set; downloadStatus is a separate
     * string.
     */
    private int downloadType;
    private String downloadStatus;
    private int videoState;
    /**
     * filePath and playPath are this class's own fields, apart from the inherited path used by
     * getLocalPath and getDownloadPath, so setting one does not move the other.
     */
    private String filePath;
    private String playPath;
    private String remoteUrl;
    /**
     * An int progress read by both getProgress and getDownloadProgress.
     */
    private int progress;
    /**
     * An int of its own, 0 until set, not tied to sequence or progress.
     */
    private int playTime;
    private String videoId2;
    /**
     * A boolean of its own; the string demo flag returned by getFreeFlag is a different field, so
     * the two can disagree.
     */
    private boolean free;
    private boolean selected;
    private boolean current;
    /**
     * specialSubject, schoolId and videoFileName are plain values with no effect on other fields.
     */
    private boolean specialSubject;
    private String schoolId;
    private String siteCode;
    private String videoFileName;

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getAudioZipUrl() {
        return audioZipUrl;
    }

    public void setAudioZipUrl(String audioZipUrl) {
        this.audioZipUrl = audioZipUrl;
    }

    public String getVideoHdUrl() {
        return videoHdUrl;
    }

    public void setVideoHdUrl(String videoHdUrl) {
        this.videoHdUrl = videoHdUrl;
    }

    /** The download's HD address (DownloadUrls reads it as the cware type). */
    public String getCwareType() {
        return getVideoHdUrl();
    }

    public String getVideoZipUrl() {
        return videoZipUrl;
    }

    public void setVideoZipUrl(String videoZipUrl) {
        this.videoZipUrl = videoZipUrl;
    }

    public String getVideoHdZipUrl() {
        return videoHdZipUrl;
    }

    public void setVideoHdZipUrl(String videoHdZipUrl) {
        this.videoHdZipUrl = videoHdZipUrl;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getHint() {
        return hint;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(String updateTime) {
        this.updateTime = updateTime;
    }

    public String getNotes() {
        return notes;
    }

    public void setNotes(String notes) {
        this.notes = notes;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }

    public String getFileName2() {
        return fileName2;
    }

    public void setFileName2(String fileName2) {
        this.fileName2 = fileName2;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getLessonId() {
        return lessonId;
    }

    public void setLessonId(int lessonId) {
        this.lessonId = lessonId;
    }

    public String getCwareKey() {
        return cwareKey;
    }

    public void setCwareKey(String cwareKey) {
        this.cwareKey = cwareKey;
    }

    public String getCwareIdAlt() {
        return cwareIdAlt;
    }

    public void setCwareIdAlt(String cwareIdAlt) {
        this.cwareIdAlt = cwareIdAlt;
    }

    public int getDownloadType() {
        return downloadType;
    }

    public void setDownloadType(int downloadType) {
        this.downloadType = downloadType;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public int getVideoState() {
        return videoState;
    }

    public void setVideoState(int videoState) {
        this.videoState = videoState;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getPlayPath() {
        return playPath;
    }

    public void setPlayPath(String playPath) {
        this.playPath = playPath;
    }

    public String getRemoteUrl() {
        return remoteUrl;
    }

    public void setRemoteUrl(String remoteUrl) {
        this.remoteUrl = remoteUrl;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }

    public String getVideoId2() {
        return videoId2;
    }

    public void setVideoId2(String videoId2) {
        this.videoId2 = videoId2;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean isCurrent() {
        return current;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public boolean isSpecialSubject() {
        return specialSubject;
    }

    public void setSpecialSubject(boolean specialSubject) {
        this.specialSubject = specialSubject;
    }

    public String getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(String schoolId) {
        this.schoolId = schoolId;
    }

    public void setSiteCode(String siteCode) {
        this.siteCode = siteCode;
    }

    public String getVideoFileName() {
        return videoFileName;
    }

    public void setVideoFileName(String videoFileName) {
        this.videoFileName = videoFileName;
    }

    /**
     * Forwards to the inherited getCwid, whose spelling differs only in case.
     */
    public String getCwId() {
        return getCwid();
    }

    /**
     * The name is the inherited video name, e.g. setName("Lesson 1") then getVideoName() returns
     * "Lesson 1".
     */
    public String getName() {
        return getVideoName();
    }

    public void setName(String value) {
        setVideoName(value);
    }

    /**
     * The cwareUrl pair forwards to the inherited pathUrl, not to any url field here.
     */
    public String getCwareUrl() {
        return getPathUrl();
    }

    public void setCwareUrl(String value) {
        setPathUrl(value);
    }

    public void setDownloadIndex(DownloadIndex value) {
        setIndex(value);
    }

    public String getDownloadPath() {
        return getPath();
    }

    /** The folder the player plays the lesson from: its download folder, which the download code keeps as the task's path. */
    public String getLocalPath() {
        return getPath();
    }

    /**
     * setLocalPath and setDownloadPath both call setPath, so the later call wins; e.g.
     * setDownloadPath("/a") then setLocalPath("/b") leaves both getters returning "/b".
     */
    public void setLocalPath(String value) {
        setPath(value);
    }

    public void setDownloadPath(String value) {
        setPath(value);
    }

    public String getDownloadUrl() {
        return getUrl();
    }

    public void setDownloadUrl(String value) {
        setUrl(value);
    }

    /**
     * getDownloadState and getStatus both return the inherited state, so there is no separate
     * status value.
     */
    public int getDownloadState() {
        return getState();
    }

    public void setDownloadState(int value) {
        setState(value);
    }

    public int getStatus() {
        return getState();
    }

    /**
     * Forwards to the inherited setDownloadedSize; this class keeps no download size field of its
     * own.
     */
    public void setDownloadSize(int value) {
        setDownloadedSize(value);
    }

    public int getDownloadProgress() {
        return getProgress();
    }

    /**
     * getFinished and setFinished2 reach the inherited finished flag under other names.
     */
    public boolean getFinished() {
        return isFinished();
    }

    public void setFinished2(boolean value) {
        setFinished(value);
    }

    /**
     * Returns the same boolean as isFree.
     */
    public boolean getFree() {
        return isFree();
    }

    /** Whether the lesson has a play history (VideoCacheDao marks it); not My downloads' check for deleting (free). */
    public void setSelected(boolean value) {
        selected = value;
    }

    /**
     * getFreeFlag and getAuditionFlag return the same updateTime string, so a free lesson gives
     * "1" from both.
     */
    public String getFreeFlag() {
        return getUpdateTime();
    }

    public String getAuditionFlag() {
        return getUpdateTime();
    }

    /**
     * Returns shortName unchanged, with no mapping to a code list.
     */
    public String getVideoType() {
        return getShortName();
    }

    /**
     * The media type pair forwards to the inherited play type, so setMediaType(2) makes
     * getPlayType() return 2.
     */
    public int getMediaType() {
        return getPlayType();
    }

    public void setMediaType(int value) {
        setPlayType(value);
    }

    /**
     * Returns fileName2 unchanged; no chapter lookup happens here.
     */
    public String getPartId() {
        return getFileName2();
    }

    /**
     * The three zip aliases swap word order (zipAudio against audioZip) and forward to this
     * class's own fields, so both spellings reach one value.
     */
    public String getZipAudioUrl() {
        return getAudioZipUrl();
    }

    public void setZipAudioUrl(String value) {
        setAudioZipUrl(value);
    }

    public String getZipVideoUrl() {
        return getVideoZipUrl();
    }

    public void setZipVideoUrl(String value) {
        setVideoZipUrl(value);
    }

    public String getZipVideoHdUrl() {
        return getVideoHdZipUrl();
    }

    public void setZipVideoHdUrl(String value) {
        setVideoHdZipUrl(value);
    }

}
