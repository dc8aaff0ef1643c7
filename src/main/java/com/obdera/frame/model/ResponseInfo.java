package com.obdera.frame.model;

/**
 * One entry of a list reply: its type text and its remark (for a recommended app, the title and
 * the icon url).
 */
public class ResponseInfo {

    private String type;
    private String remark;

    /**
     * No setters, so a changed entry needs a new instance.
     */
    public ResponseInfo(String type, String remark) {
        this.type = type;
        this.remark = remark;
    }

    public String getType() {
        return type;
    }

    public String getRemark() {
        return remark;
    }
}
