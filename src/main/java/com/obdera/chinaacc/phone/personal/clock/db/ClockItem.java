/*
 * Serializable holder for one alarm row, with every column kept as a string. The open flag holds
 * "1" or "0" as written and read by the list adapter, and time doubles as the lookup key in
 * ClockDao.
 */
package com.obdera.chinaacc.phone.personal.clock.db;

import java.io.Serializable;

/**
 * 功能: 闹钟实体
 */
public class ClockItem implements Serializable {

    private String visible;
    private String open;
    private String time;
    private String name;
    private String repeat;
    private String tag;

    public String getVisible() {
        return visible;
    }

    public void setVisible(String visible) {
        this.visible = visible;
    }

    public String getOpen() {
        return open;
    }

    public void setOpen(String open) {
        this.open = open;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    /**
     * Alias that returns the same value as getRepeat.
     */
    public String getRepeatType() {
        return getRepeat();
    }

    /**
     * Alias that returns the same value as getOpen, the "1"/"0" switch flag.
     */
    public String getStatus() {
        return getOpen();
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

}
