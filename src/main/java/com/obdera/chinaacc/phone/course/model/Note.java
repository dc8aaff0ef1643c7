/*
 * Plain holder for one note: which class and video it belongs to, whose it is, the handout node it
 * is pinned to, and its title and text; nothing is checked or derived.
 */
package com.obdera.chinaacc.phone.course.model;

import java.io.Serializable;

/**
 * A note on a lesson at a node of its handout.
 */
public class Note implements Serializable {
    private String cwareId;
    private String videoId;
    private String userId;
    private String nodeId;
    private String title;
    private String content;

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

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Note() {
    }

    /**
     * Parameters come in a different order from the fields, with userId last, so callers must pass
     * the owner's id as the sixth argument, not the third.
     */
    public Note(String cwareId, String videoId, String nodeId, String title, String content, String userId) {
        this.cwareId = cwareId;
        this.videoId = videoId;
        this.userId = userId;
        this.nodeId = nodeId;
        this.title = title;
        this.content = content;
    }
}
