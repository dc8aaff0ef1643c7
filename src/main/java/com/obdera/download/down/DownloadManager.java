/*
 * Holds the download system's shared state in static fields: the task queue, the current task, the
 * controller, the listener, the service class and the thread count. DownloadController fills these
 * before starting DownloadService. The service reads them in onCreate and drains the queue from a
 * worker thread, while controller calls keep adding and removing tasks.
 */
package com.obdera.download.down;

import java.util.ArrayList;
import java.util.List;

/**
 * 类的主要功能说明<br/>
 * <p>
 * 文件下载管理器
 */
public class DownloadManager {
    private static Class<?> serviceClass;
    private static DownloadController controller;
    private static ArrayList<DownloadTask> taskQueue;// 下载管理器的任务队列

    private static DownloadTask currentTask;// 下载管理中正在下载的任务
    private static int maxConcurrent;// 实际是指同时下载的线程数
    private static DownloadListener2 listener;

    public static DownloadController getController() {
        return controller;
    }

    public static void setController(DownloadController controller) {
        DownloadManager.controller = controller;
    }

    public static Class<?> getServiceClass() {
        return DownloadManager.serviceClass;
    }

    public static void setServiceClass(Class<?> serviceClass) {
        DownloadManager.serviceClass = serviceClass;
    }

    public static int getMaxConcurrent() {

        //默认最大同时下载线程数是4
        if (maxConcurrent < 1 || maxConcurrent > 8) {
            maxConcurrent = 4;
        }
        return maxConcurrent;
    }

    public static void setMaxConcurrent(int maxConcurrent) {
        DownloadManager.maxConcurrent = maxConcurrent;
    }

    public static DownloadListener2 getListener() {
        return DownloadManager.listener;
    }

    public static void setListener(DownloadListener2 listener) {
        DownloadManager.listener = listener;
    }

    public static DownloadTask getCurrentTask() {
        return currentTask;
    }

    public static void setCurrentTask(DownloadTask currentTask) {
        DownloadManager.currentTask = currentTask;
    }

    public static ArrayList<DownloadTask> getTaskQueue() {
        // Created on first use, so callers of this getter never see null.
        if (taskQueue == null) {
            taskQueue = new ArrayList<>();
        }
        return taskQueue;
    }

    public static void addTask(DownloadTask task) {
        getTaskQueue();
        if (taskQueue != null) {
            taskQueue.add(task);
        }
    }

    public static void removeTask(DownloadTask task) {
        if (taskQueue != null)
            taskQueue.remove(task);
    }

    /**
     * 方法描述：所有的index分类别组合在一起
     *
     * @param downloadIndices 存放Index的集合
     */
    public static void collectIndexes(List<DownloadIndex> downloadIndices) {
        if (getTaskQueue() != null) {
            for (DownloadTask task : getTaskQueue()) {
                // Appends without a duplicate check, so an index already in the target list is
                // added again.
                downloadIndices.add(task.getIndex());
            }
        }
    }

    /**
     * 方法描述： 删除队列中的任务
     *
     * @param index 删除Index
     */
    public static void removeIndex(DownloadIndex index) {
        for (DownloadTask task : getTaskQueue()) {
            if (task.getIndex().equals(index)) {
                // Only the first equal task goes; breaking right after the remove keeps the
                // for-each iterator from running on a modified list.
                getTaskQueue().remove(task);
                break;
            }
        }
    }

    public static void clearTaskQueue() {
        // currentTask is left as it is, so the running task stays current after the queue is
        // emptied.
        getTaskQueue().clear();
    }
}
