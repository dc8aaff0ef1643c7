/*
 * Keeps a list that mixes Lesson entries with String entries, a cursor into it, and the Lesson at
 * that cursor, which the media getters read. The constructor stores the String count in
 * headerCount and the total size in pageCount. loadItem, the move and peek methods, and jumpTo all
 * bound positions by pageCount and treat a String entry as having no Lesson. navigateTo records
 * the mode and resume index, picks a source string from the current Lesson and the preferences,
 * and stores it on that Lesson, where getPlaySource reads it back.
 */
package com.obdera.chinaacc.phone.course.player.controller;

import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.course.model.Lesson;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放器数据控制器
 */
public class PlaybackController {

	/**
	 * Position in items; current is the Lesson loaded from it, or null when it points at a String
	 * entry or out of range.
	 */
	private int index;
	/**
	 * Mixes Lesson and String entries; the controller holds the caller's list itself, not a copy.
	 */
	private List items;
	private Lesson current;

    /**
     * Mode passed to the last navigateTo call; 0 until then.
     */
    private int mode;

    /**
     * Total entry count, String entries included, used as the upper bound for every position
     * check.
     */
    public int pageCount = 0;
    /**
     * Number of String entries in items; for example [String, Lesson, Lesson, String, Lesson]
     * gives headerCount 2 and pageCount 5.
     */
    public int headerCount = 0;
    /**
     * -1 until setResumeIndex or navigateTo stores a position.
     */
    private int resumeIndex = -1;

	public PlaybackController(int currentIndex, ArrayList items) {
		index = currentIndex;
        this.items = items;

        // setItems on the next line only reads a list while items is already non-null, so items
        // must be assigned first; a null list leaves pageCount, and with it every position check,
        // at 0.
        headerCount = setItemsCountingStrings(this.items);

        // 记录总数
        pageCount = setItems(this.items);

        // Null if currentIndex is out of range or names a String entry.
        current = loadItem(index);
	}

    public List getItems() {
        return items;
    }

    /**
     * 获取当前项
     *
     * @return
     */
    public Lesson getCurrent() {
        return current;
    }

    /**
     * 获取当前指针
     *
     * @return
     */
    public int getIndex() {
        return index;
    }

    /**
     * Returns an empty string rather than null when no Lesson is current, as the four getters
     * below also do.
     */
    public String getCwareId() {
        return current != null ? current.getCwareId() : "";
    }

	public String getVideoId() {
		return current != null ? StringUtil.format(current.getVideoId()) : "";
	}

    public String getVideoUrl() {
        return current != null ? current.getVideoUrl() : "";
    }

    public String getLocalPath() {
        return current != null ? current.getLocalPath() : "";
    }

    public String getRemoteUrl() {
        return current != null ? current.getRemoteUrl() : "";
    }

    public int getProgress() { return current.getProgress(); }

    public int getStatus() { return current.getState(); }

    public int getMediaType() { return current.getMediaType(); }

    /**
     * The mode the last navigateTo ran in (1: remote url).
     */
    public int getPlayMode() {
        return mode;
    }

	/**
	 * Returns the source string that navigateTo last stored on the current Lesson.
	 */
	public String getPlaySource() {
		return current.getVideoId2();
	}

    /**
     * Returns null for a null list, a position below 0 or at or past pageCount, or a String entry;
     * otherwise casts the entry to Lesson.
     */
    public Lesson loadItem(int position) {
        Lesson item = null;

        if (items != null & position > -1) {
            if (position < pageCount) {
                Object obj = items.get(position);
                if (!(obj instanceof String)) {
                    item = (Lesson) obj;
                }
            }
        }

        return item;
    }

    public int getResumeIndex() {
        return resumeIndex;
    }

    public void setResumeIndex(int index) {
        resumeIndex = index;
    }

    /**
     * Ignored when no Lesson is current; navigateTo passes 0, 1 or the resume index, depending on
     * the source chosen.
     */
    public void setPlayTime(int playTime) {
        if (current != null) {
            current.setPlayTime(playTime);
        }
    }

    /**
     * 回退到上一项
     *
     * @return 是否回退成功
     */
    public boolean moveToPrevious() {
        // Steps back one and skips at most one String entry; returns true whenever index was above
        // 0, with current set to whatever loadItem gives for the new position.
        if (items != null & index > 0) {
            index--;

            // 跳过 String 项
            if (items.get(index) instanceof String) {
                index--;
            }

            current = loadItem(index);

            return true;
        }

        return false;
    }

    /**
     * Finds the position moveToPrevious would reach, without changing index or current.
     */
    public Lesson peekPrevious() {
        Lesson item = null;

        if (items != null & index > 0) {

            int i = index - 1;

            // 跳过 String 项
            if (items.get(i) instanceof String) {
                i--;
            }

            item = loadItem(i);
        }

        return item;
    }


    /**
     * Same look-ahead as moveToNext without moving: with index 2 and a String at 3, returns the
     * Lesson at 4, or null if 4 is not below pageCount.
     */
    public Lesson peekNext() {
        Lesson item = null;

        if (items != null & index + 1 < pageCount) {

            int i = index + 1;

            // 跳过 String 项
            if (items.get(i) instanceof String) {
                i++;
            }

            item = loadItem(i);
        }

        return item;
    }


    /**
     * 前进到下一项
     *
     * @return 是否前进成功
     */
    public boolean moveToNext() {
        // Steps forward one and skips at most one String entry; returns true whenever a next
        // position existed before stepping.
        if (items != null & index + 1 < pageCount) {
            index++;

            // 跳过 String 项
            if (items.get(index) instanceof String) {
                index++;
            }

            current = loadItem(index);

            return true;
        }

        return false;
    }


    /**
     * Positions count String entries, so the last position may hold a String entry.
     */
    public boolean isLast() {
        return index == pageCount - 1;
    }

    public boolean isFirst() {
        return index == 1;
    }

    /**
     * 跳转到指定项
     *
     * @param index 跳转的位置
     */
    public boolean jumpTo(int index) {
        // 校验位置是否合法
        if (index > -1 && index < pageCount) {
            // No String entry is skipped here, so jumping onto one leaves current null.
            this.index = index;
            current = loadItem(this.index);

            return true;
        }

        return false;
    }

    /**
     * Takes list and returns its size only while items is already non-null; otherwise leaves items
     * untouched and returns 0.
     */
    public int setItems(List list) {
        int size;
        if (items != null) {
            items = list;
            size = items.size();
        } else {
            size = 0;
        }

        return size;
    }

    /**
     * Takes a non-null list and counts its String entries; a null list returns 0 and keeps the old
     * items. An exception during the loop is logged, and the count reached so far is returned.
     */
    public int setItemsCountingStrings(List list) {
        int count = 0;

        if (list != null) {
            items = list;
            try {
                for (Object o : items) {
                    if (o instanceof String) count++;
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.error("media", e.toString());
            }
        }

        return count;
    }

    /**
     * Mode 0 with index -1 picks the source from the media-check setting; any other index resumes
     * locally and is passed to setPlayTime. Mode 1 always plays the remote url, mode 3 always
     * picks the source, and other modes set a null source.
     */
    public void navigateTo(int index, int mode) {
        // The mode and the index are both recorded before the source is chosen, so getPlayMode and
        // getResumeIndex reflect this call even when the source ends up null.
        this.mode = mode;

        // 记录传入的位置
        setResumeIndex(index);

        String source = null;

        if (this.mode == 0) {
            // index 为 -1 时按设置选择来源，否则从 index 处续播
            if (index == -1) {

                // For example, mode 0 with index -1 and media check 0 goes through pickSource; any
                // nonzero media check uses the remote url with play time 1.
                if(AppPreferences.getInstance().getMediaCheck() == 0) {
                    source = pickSource();
                } else {
                    source = pickRemoteUrl();
                }

            } else {
                setPlayTime(index);
                source = getLocalPath();
            }
        } else if (this.mode == 1){
            source = pickRemoteUrl();
        } else if (this.mode == 3){
            source = pickSource();
        }

        // Writes the chosen source, possibly null, onto the current Lesson.
        current.setVideoId2(source);
    }

    /**
     * Returns the remote url and sets play time 1 on the current Lesson.
     */
    private String pickRemoteUrl() {
        String path = getRemoteUrl();
        setPlayTime(1);
        return path;
    }

    /**
     * Uses the video url when the play-video-type setting is "1", falling back to the local path
     * when that url is empty; any other setting uses the local path. Play time is then set to 0.
     */
    private String pickSource() {
        String videoUrl = "";
        if("1".equals(AppPreferences.getInstance().getPlayVideoType())) {
            videoUrl = getVideoUrl();
            if(StringUtil.isEmpty(videoUrl)) {
                videoUrl = getLocalPath();
            }
        }else{
            videoUrl = getLocalPath();
        }
        setPlayTime(0);
        return videoUrl;
    }
}
