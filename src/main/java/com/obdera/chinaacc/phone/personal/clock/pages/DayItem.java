/*
 * Holds a day's name and whether it is chosen. getDayName and isChecked read the same two fields
 * as getName and isSelected, so both naming schemes always agree.
 */
package com.obdera.chinaacc.phone.personal.clock.pages;

/**
 * 重复设置中的一天: 名称(如"每周一")和是否选中
 */
public class DayItem {
    private String name;
    private boolean selected;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getDayName() {
        return getName();
    }

    public boolean isChecked() {
        return isSelected();
    }
}
