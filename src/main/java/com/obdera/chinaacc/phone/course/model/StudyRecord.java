/*
 * Maps one play span between an in-memory record and a database row: the Cursor constructor reads
 * eleven named columns into fields, and toContentValues writes the same eleven fields back under
 * the same names. Those eleven fields are the only ones that survive a save and reload. The
 * remaining fields, together with key and rowId, live only in memory. The short getters such as
 * getSp and getP1 expose fields under their column names, and every value is kept as a string with
 * no parsing.
 */
package com.obdera.chinaacc.phone.course.model;

import android.content.ContentValues;
import android.database.Cursor;
import java.io.Serializable;

/**
 * A span of lesson play (a study action) kept in user_study_action_new until it is uploaded;
 * the tracking code keeps its generic record fields (id, name, type ...) in the same class.
 */
public class StudyRecord implements Serializable {
    private String uid;
    private String cwareId;
    private String videoId;
    private String speed;
    private String startTime;
    private String endTime;
    private String lastPosition;
    /**
     * startTime and endTime map to the columns p1 and p2, while startTimestamp and endTimestamp
     * map to timeStart and timeEnd. These are two separate pairs, so filling one pair leaves the
     * other null.
     */
    private String startTimestamp;
    private String endTimestamp;
    private String date;
    private String state;
    private String videoLength;
    /**
     * id through level are never read by the Cursor constructor or written by toContentValues. A
     * record loaded from the table has them null until a setter fills them.
     */
    private String id;
    private String name;
    private String type;
    private String status;
    private String time;
    private String url;
    private String content;
    private String remark;
    private String code;
    private String level;
    private String key;
    private String rowId;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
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

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getLastPosition() {
        return lastPosition;
    }

    public void setLastPosition(String lastPosition) {
        this.lastPosition = lastPosition;
    }

    public String getStartTimestamp() {
        return startTimestamp;
    }

    public void setStartTimestamp(String startTimestamp) {
        this.startTimestamp = startTimestamp;
    }

    public String getEndTimestamp() {
        return endTimestamp;
    }

    public void setEndTimestamp(String endTimestamp) {
        this.endTimestamp = endTimestamp;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(String videoLength) {
        this.videoLength = videoLength;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getRowId() {
        return rowId;
    }

    public void setRowId(String rowId) {
        this.rowId = rowId;
    }

    /**
     * Each of these getters returns an existing field under its database column name, for example
     * getSp returns speed, stored as "sp". They have no setters.
     */
    public String getSp() {
        return getSpeed();
    }

    public String getP1() {
        return getStartTime();
    }

    public String getP2() {
        return getEndTime();
    }

    public String getRangeEnd() {
        return getLastPosition();
    }

    public String getTimeStart() {
        return getStartTimestamp();
    }

    public String getTimeEnd() {
        return getEndTimestamp();
    }

    public StudyRecord() {
    }

    /**
     * The cursor must already sit on a row that has all eleven columns, spelled exactly as here,
     * including "cwareID" and "videoID" with capitals. Each value is copied as a string, and the
     * column-to-field pairs must stay in step with toContentValues.
     */
    public StudyRecord(Cursor cursor) {
        uid = cursor.getString(cursor.getColumnIndex("uid"));
        cwareId = cursor.getString(cursor.getColumnIndex("cwareID"));
        videoId = cursor.getString(cursor.getColumnIndex("videoID"));
        speed = cursor.getString(cursor.getColumnIndex("sp"));
        startTime = cursor.getString(cursor.getColumnIndex("p1"));
        endTime = cursor.getString(cursor.getColumnIndex("p2"));
        lastPosition = cursor.getString(cursor.getColumnIndex("rangeEnd"));
        startTimestamp = cursor.getString(cursor.getColumnIndex("timeStart"));
        endTimestamp = cursor.getString(cursor.getColumnIndex("timeEnd"));
        date = cursor.getString(cursor.getColumnIndex("date"));
        state = cursor.getString(cursor.getColumnIndex("state"));
    }

    /**
     * Builds a row from the same eleven columns the Cursor constructor reads, so a record can be
     * saved and read back unchanged. A null field is stored as a null column value.
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("uid", uid);
        values.put("cwareID", cwareId);
        values.put("videoID", videoId);
        values.put("sp", speed);
        values.put("p1", startTime);
        values.put("p2", endTime);
        values.put("rangeEnd", lastPosition);
        values.put("timeStart", startTimestamp);
        values.put("timeEnd", endTimestamp);
        values.put("date", date);
        values.put("state", state);
        return values;
    }

    /** Keeps the row's upload key (unguid) and row id. */
    public void buildKey(String key, String rowId) {
        // Neither value is written by toContentValues, so they have to be set again, through this
        // method, after a record is rebuilt from a cursor.
        this.key = key;
        this.rowId = rowId;
    }
}
