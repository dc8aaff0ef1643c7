/*
 * Keeps one process-wide stack of live activities, so code anywhere can find the top one or close
 * several at once. Activities are pushed as they register and removed as they are finished.
 * currentActivity reads the top, and the bulk finishers keep taking the top and finishing it until
 * the stack is empty or an activity of a given class is on top. The stack is static and is only
 * created on the first push, so a push has to happen before finishActivity uses it.
 */
package com.obdera.frame.activity;

import android.app.Activity;

import com.obdera.frame.log.LogUtil;

import java.util.Stack;

/**
 * activity - Activity（单例）管理器
 * <p/>
 * 功能： 管理已加入Activity，可方便地关闭所有Activity
 * <p/>
 */
public class ActivityManager2 {

    protected final String tag = "ActivityManager";
    /**
     * Static, so every caller works on the same stack; it stays null until the first pushActivity.
     */
    private static Stack<Activity> activityStack;
    private static ActivityManager2 instance;

    /**
     * Activity管理器
     */
    private ActivityManager2() {

    }

    /**
     * 单一实例
     */
    public static ActivityManager2 getInstance() {
        if (instance == null) {
            instance = new ActivityManager2();
        }

        return instance;
    }

    /**
     * 添加指定Activity到堆栈
     */
    public void pushActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }
        activityStack.add(activity);
        LogUtil.info(tag, "添加Activity:%s", activity.getClass().getName());
    }

    /**
     * 销毁指定Activity
     */
    public void finishActivity(Activity activity) {
        if (activity != null) {
            LogUtil.info(tag, "销毁Activity:%s", activity.getClass().getName());
            activity.finish();
            // Stack.remove drops only the first equal entry, so an activity pushed twice leaves
            // one copy behind after being finished once.
            activityStack.remove(activity);
        }
    }

    // Other names callers use for pushActivity and finishActivity
    public void addActivity(Activity activity) {
        pushActivity(activity);
    }

    public void register(Activity activity) {
        pushActivity(activity);
    }

    public void removeActivity(Activity activity) {
        finishActivity(activity);
    }

    /**
     * 取消以tag标记的请求
     */
    public void cancelRequests(Object tag) {
        BaseApplication.getInstance().cancelRequests(tag);
    }

    /**
     * 获取栈顶Activity，没有时返回null
     */
    public Activity currentActivity() {
        if (activityStack == null || activityStack.empty()) {
            return null;
        }
        return activityStack.lastElement();
    }

    /**
     * 从栈顶依次销毁Activity，直到遇到指定类的Activity
     */
    public void finishActivitiesUntil(Class clazz) {
        // The top is read again after each finish, because finishActivity removes it. The match is
        // by exact class, so a subclass of clazz does not stop the loop. If no activity of clazz
        // is on the stack, every activity is finished.
        for (Activity activity = currentActivity(); activity != null; activity = currentActivity()) {
            if (activity.getClass().equals(clazz)) {
                break;
            }
            finishActivity(activity);
        }
    }

    /**
     * 销毁所有Activity
     */
    public void finishAllActivities() {
        // Ends only when the stack is empty, since each pass removes the current top.
        for (Activity activity = currentActivity(); activity != null; activity = currentActivity()) {
            finishActivity(activity);
        }
    }

}
