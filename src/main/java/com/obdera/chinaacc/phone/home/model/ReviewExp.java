package com.obdera.chinaacc.phone.home.model;

import java.io.Serializable;

/**
 * Review experience entry; the parser fills id, source, title, createTime, the page (filepath) as
 * the category and the row as the count.
 */
public class ReviewExp implements Serializable {

    private String id;
    private String source;
    private String category;
    /**
     * Defaults to 0 when unset.
     */
    private int count;
    private String title;
    private String createTime;

    public ReviewExp() {

    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getCount() {
        return count;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    /** The page of the review: its filepath, kept as the category (HOME_ReviewExp_TAB's filepath). */
    public String getUrl() {
        return category;
    }
}
