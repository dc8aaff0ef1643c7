/*
 * Receives the TimeWheelView along with its value before and after the change.
 */
package com.obdera.chinaacc.phone.personal.clock.pages;

/**
 * 滚轮当前项改变的监听
 */
public interface OnWheelChangedListener {
    void onWheelChanged(TimeWheelView wheel, int oldValue, int newValue);
}
