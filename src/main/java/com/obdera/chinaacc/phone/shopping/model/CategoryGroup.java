/*
 * Holder for a titled group of lecture entries (CourseInfo) with a subtitle. The list is kept by
 * reference as passed and stays null until setItems is called.
 */
package com.obdera.chinaacc.phone.shopping.model;

import java.util.List;

/** 讲座课程分组 */

public class CategoryGroup {

    public CategoryGroup() {
    }

    /** 课程分组的名称 */
    private String title;
    /** 课程分组下的讲座集合 */
    private List<CourseInfo> items;
    private String subtitle;

    /** 获取课程分组的名称 */
    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** 课程分组下的讲座集合 */
    public List<CourseInfo> getItems() {
        return items;
    }

    public void setItems(List<CourseInfo> items) {
        this.items = items;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }
}
