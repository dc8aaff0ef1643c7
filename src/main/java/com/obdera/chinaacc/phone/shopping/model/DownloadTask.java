package com.obdera.chinaacc.phone.shopping.model;

import java.io.Serializable;

/**
 * Progress and total are independent ints; nothing keeps progress within total.
 */
public class DownloadTask implements Serializable {

    private String title;
    private boolean downloaded;

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public int getTotal() {
        return total;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    private String url;
    private int progress;
    private int total;
}
