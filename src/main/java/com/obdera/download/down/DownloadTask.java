/*
 * Serializable record of one download: source URL, local path and file name, size counters, thread
 * count, a numeric state, a paused flag and two free-text fields. DownloadController and
 * DownloadService change the same instance. Because equals is not overridden, queue removals match
 * this exact object.
 */
package com.obdera.download.down;

import java.io.Serializable;

/**
 * 类的主要功能说明<br/>
 * <p>
 * 一个下载对象，即下载队列中的任务
 */
public class DownloadTask implements Serializable {

    private String url;
    private String fileName;// 本地文件名
    private String path;
    /**
     * Set by DownloadService from each progress message for the current task, and read by
     * DownloadController.pauseTask.
     */
    private int downloadedSize;
    private DownloadIndex index;
    private int totalSize;
    /**
     * FileDownloader's thread count comes from DownloadService's maxConcurrent, not from this
     * field.
     */
    private int threadCount;
    /**
     * 0 on construction and after deleteTask; DownloadController writes 3 after adding and 4 after
     * pausing.
     */
    private int state;
    private boolean paused = false;
    private String remark = "";
    private String comment = "";

    public DownloadTask() {
        this.state = 0;
    }

    public boolean isPaused() {
        return paused;
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    public String getRemark() {
        return this.remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getComment() {
        return this.comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public int getThreadCount() {
        return threadCount;
    }

    public void setThreadCount(int threadCount) {
        this.threadCount = threadCount;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }


    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getTotalSize() {
        return this.totalSize;
    }

    public void setTotalSize(int totalSize) {
        this.totalSize = totalSize;
    }


    public int getDownloadedSize() {
        return downloadedSize;
    }

    public void setDownloadedSize(int downloadedSize) {
        this.downloadedSize = downloadedSize;
    }

    public DownloadIndex getIndex() {
        return index;
    }

    public void setIndex(DownloadIndex index) {
        this.index = index;
    }

}
