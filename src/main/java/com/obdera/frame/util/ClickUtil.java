/*
 * Flags clicks that arrive too soon after the previous one. Both checks share one static
 * timestamp, so calling either one resets the other's baseline.
 */
package com.obdera.frame.util;

/**
 * 判断用户是否是快速点击的类
 * @Title: ClickUtil
 */
public class ClickUtil {


    /**
     * Starts at zero, so the first call returns false.
     */
    public static long lastClickTime;

    /**
     * 
     * 判断是否快速点击事件,时间间隔：800ms
     */
    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        //800ms内算快速点击，过滤掉
        long timeD = time - lastClickTime;
        // The timestamp updates even for a rejected click, so steady taps 500ms apart all count as
        // fast.
        if (timeD < 800) {
            lastClickTime = time;
            return true;
        }
        lastClickTime = time;
        return false;
    }
    /**
     * 是否快速点击
     * @param time 点击间隔断时间，单位ms
     * @return true：是，false：否
     */
    public static boolean isFastClickWithin(int time){
        long curTime = System.currentTimeMillis();
        long timeD = curTime - lastClickTime;
        if(timeD < time){
            lastClickTime = curTime;
            return true;
        }
        lastClickTime = curTime;
        return false;
    }
}
