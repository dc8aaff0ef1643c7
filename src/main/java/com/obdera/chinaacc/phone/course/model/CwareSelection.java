/*
 * Extends the classroom package's CwareInfo, not this package's class of that name, and adds the
 * download-list state of one chosen lesson. Its own fields hold selection, progress and several
 * media addresses. The download aliases forward to inherited methods, so index, downloaded size
 * and path live in the superclass. The two key getters read through the inherited index and return
 * null when it is absent.
 */
package com.obdera.chinaacc.phone.course.model;

import com.obdera.download.down.DownloadIndex;
import java.io.Serializable;

/**
 * A lesson chosen for download in the download list.
 */
public class CwareSelection extends com.obdera.classroom.cwarepackage.CwareInfo implements Serializable {
    private String name;
    /**
     * status, percent, isDownload and type are raw ints starting at 0; downloadStatus is a
     * separate string, so the two can disagree.
     */
    private int status;
    /**
     * The setter stores any int, with nothing limiting it to 0..100 here.
     */
    private int percent;
    private int size;
    private int isDownload;
    private int type;
    private boolean selected;
    private String packageId;
    private String downloadStatus;
    /**
     * audioUrl, videoHdUrl and the three zip addresses are independent strings, and none is
     * derived from another.
     */
    private String audioUrl;
    private String videoHdUrl;
    private String zipAudioUrl;
    private String zipVideoUrl;
    private String zipVideoHdUrl;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getIsDownload() {
        return isDownload;
    }

    public void setIsDownload(int isDownload) {
        this.isDownload = isDownload;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public String getDownloadStatus() {
        return downloadStatus;
    }

    public void setDownloadStatus(String downloadStatus) {
        this.downloadStatus = downloadStatus;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public void setAudioUrl(String audioUrl) {
        this.audioUrl = audioUrl;
    }

    public String getVideoHdUrl() {
        return videoHdUrl;
    }

    public void setVideoHdUrl(String videoHdUrl) {
        this.videoHdUrl = videoHdUrl;
    }

    public String getZipAudioUrl() {
        return zipAudioUrl;
    }

    public void setZipAudioUrl(String zipAudioUrl) {
        this.zipAudioUrl = zipAudioUrl;
    }

    public String getZipVideoUrl() {
        return zipVideoUrl;
    }

    public void setZipVideoUrl(String zipVideoUrl) {
        this.zipVideoUrl = zipVideoUrl;
    }

    public String getZipVideoHdUrl() {
        return zipVideoHdUrl;
    }

    public void setZipVideoHdUrl(String zipVideoHdUrl) {
        this.zipVideoHdUrl = zipVideoHdUrl;
    }

    /**
     * Returns the same flag as isSelected, under a getter-style name.
     */
    public boolean getSelected() {
        return isSelected();
    }

    /**
     * Forwards to the inherited setIndex, so getFirstKey and getSecondKey then read from this
     * index.
     */
    public void setDownloadIndex(DownloadIndex value) {
        setIndex(value);
    }

    public void setDownloadSize(int value) {
        setDownloadedSize(value);
    }

    public String getDownloadPath() {
        return getPath();
    }

    /**
     * Returns null instead of throwing when no index is set; e.g. before setDownloadIndex
     * getFirstKey() is null, and after it the result is the index's first key.
     */
    public String getFirstKey() {
        return getIndex() == null ? null : getIndex().getFirstKey();
    }

    public String getSecondKey() {
        return getIndex() == null ? null : getIndex().getSecondKey();
    }
}
