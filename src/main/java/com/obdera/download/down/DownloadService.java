/*
 * Downloads the tasks in DownloadManager's queue and reports their state. onCreate registers a
 * local receiver for pause commands and a system connectivity receiver. It then starts a worker
 * thread that takes the head of the queue, makes it the current task and calls startDownload. The
 * worker then removes the task and its FileDownloader, waits a second, and stops the service once
 * the queue is empty. Each FileDownloader posts progress, error and finish messages to
 * DownloadHandler, which updates the notification, the listener and the controller's index list
 * and rebroadcasts each event under the downloadUpdate action.
 */
package com.obdera.download.down;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;

import com.obdera.download.R;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.FileSpaceUtil;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 类的主要功能说明<br/>
 * <p>
 * 当有多个下载任务时，不管正在进行还是在排队中时候，都需要把当前下载任务的最新状态及时反馈给外层页面（如显示下载进度），因此这里需要用到
 * LocalBroadcastManager广播接收方法
 */

public class DownloadService extends Service {
    /**
     * Created in onCreate, so it runs on the main thread's Looper; msg.obj is a map, built by
     * FileDownloader.sendMessage, holding downloadIndex plus the values for its code.
     */
    private class DownloadHandler extends Handler {
        @SuppressWarnings("unchecked")
        @Override
        public void handleMessage(Message msg) {
            Intent intent = new Intent();
            Map<String, Object> params = (Map<String, Object>) msg.obj;
            DownloadIndex downloadIndex = (DownloadIndex) params
                    .get("downloadIndex");
            // Codes are shared with FileDownloader: 5 is progress, DOWNLOAD_ERROR (-1) is failure,
            // DOWNLOAD_FINISHED (8) is completion.
            switch (msg.what) {
                case 5:
                    int downloadSize = (Integer) params.get("downloadSize");
                    int size = (Integer) params.get("size");
                    int percent = (Integer) params.get("percent");
                    // fileName is the field set by startDownload for the current task, not a value
                    // from the message.
                    notification.updateProgress(percent, fileName);

                    // A size above the total is broadcast as finished without calling the
                    // listener, cancelling the notification or touching the index list; equal
                    // sizes take the progress path.
                    if (downloadSize > size) {
                        // 本地文件大小大于原本文件大小时
                        LogUtil.info("DownloadService", "下载中发现下载文件大小>=文件大小");
                        intent.setAction("com.obdera.frame.downloadUpdate");
                        intent.putExtra("cmd", DOWNLOAD_FINISHED);
                        intent.putExtra("downloadIndex", downloadIndex);
                        broadcastManager.sendBroadcast(intent);
                    } else {
                        // Stores the size on the current task, where DownloadController.pauseTask
                        // later reads it.
                        DownloadManager.getCurrentTask().setDownloadedSize(downloadSize);
                        if (listener != null) {
                            // updateCounter starts at 4, so the first progress message reaches the
                            // listener (4 becomes 5), then every fifth one after the reset to 0.
                            updateCounter++;
                            if (updateCounter > 4) {
                                listener.onDownloadProgress(downloadIndex,
                                        downloadSize);
                                updateCounter = 0;
                            }
                        }
                        intent.setAction("com.obdera.frame.downloadUpdate");
                        intent.putExtra("cmd", 5);
                        intent.putExtra("downloadIndex", downloadIndex);
                        intent.putExtra("downloadSize", downloadSize);
                        intent.putExtra("size", size);
                        intent.putExtra("percent", percent);
                        broadcastManager.sendBroadcast(intent);
                    }


                    break;
                case DownloadService.DOWNLOAD_ERROR:// 下载出错
                    int errorType = (Integer) params.get("errorType");// 11校验错误, 12下载停滞
                    handleError(downloadIndex, errorType);
                    break;
                case DOWNLOAD_FINISHED:
                    if (listener != null) {
                        listener.onDownloadFinished(downloadIndex);
                    }
                    // Drops the finished index from the controller's list; the task itself leaves
                    // the queue in the worker loop.
                    controller = DownloadManager.getController();
                    controller.getIndexList().remove(downloadIndex);
                    notification.cancel();
                    intent.setAction("com.obdera.frame.downloadUpdate");
                    intent.putExtra("cmd", DOWNLOAD_FINISHED);
                    intent.putExtra("downloadIndex", downloadIndex);
                    broadcastManager.sendBroadcast(intent);
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * 根据cmd的不同，来响应外部的操作，如暂停
     */
    final class PauseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Registered on the downloadUpdate action, so it also receives this service's own
            // progress, error, finish and stop broadcasts; only cmd 4 is acted on.
            int cmd = intent.getIntExtra("cmd", -1);
            switch (cmd) {
                case CMD_PAUSE:// 暂停
                    DownloadIndex downloadIndex = (DownloadIndex) intent
                            .getSerializableExtra("downloadIndex");
                    if (downloaders != null) {
                        for (FileDownloader downloader : downloaders) {
                            if (downloader.getIndex().equals(downloadIndex)) {

                                // Return ends the search at the first downloader with this index.
                                downloader.setPaused(true);

                                return;
                            }
                        }
                    }
                    break;
            }

        }
    }

    private DownloadNotification notification;
    private Context context;
    /**
     * Replaced in onCreate by DownloadManager.getMaxConcurrent, which clamps it to 1..8.
     */
    private int maxConcurrent = 4;
    private List<FileDownloader> downloaders;// 文件下载器组
    private DownloadHandler handler;
    private DownloadListener2 listener;
    private PauseReceiver pauseReceiver;
    // 在下载期间，发送更新事件通知的间隔
    private int updateCounter = 4;
    private DownloadController controller;
    private String fileName;
    /**
     * Every connectivity change rechecks the network and the listener's shouldPause; if either
     * rules downloading out, all downloaders pause and the queue is cleared.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean shouldPause = false;
            if (listener != null) {
                shouldPause = listener.shouldPause();
            }
            if (!NetworkUtil.isAvailable(context) || shouldPause) {
                stopAllDownloads();
            }
        }
    };
    /**
     * The task the worker loop is on; handleError re-queues this object after a stall.
     */
    private DownloadTask currentTask;
    private LocalBroadcastManager broadcastManager;// v4包的广播管理器
    protected static final int DOWNLOAD_ERROR = -1;
    static final int DOWNLOAD_FINISHED = 8;

    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        pauseReceiver = new PauseReceiver();
        handler = new DownloadHandler();
        downloaders = new ArrayList<FileDownloader>();
        // The listener and thread count are read once here, so later DownloadManager changes do
        // not reach a running service.
        listener = DownloadManager.getListener();
        maxConcurrent = DownloadManager.getMaxConcurrent();
        int iconId = R.drawable.ic_launcher;

        notification = DownloadNotification.getInstance(context,
                DownloadManager.getServiceClass(), "下载", iconId);
        broadcastManager = LocalBroadcastManager.getInstance(context);
        // Receivers are registered before the worker starts, so pause commands and network changes
        // are heard from the first download on.
        registerReceivers();


        new Thread(new Runnable() {
            @Override
            public void run() {
                List<DownloadTask> list = DownloadManager.getTaskQueue();
                // The queue is re-read each pass, so tasks added by addTask while the loop runs,
                // or re-queued after a stall, are processed too.
                while (list.size() > 0) {
                    currentTask = list.get(0);
                    DownloadManager.setCurrentTask(currentTask);
                    startDownload();
                    // DownloadTask does not override equals, so this removes exactly this object.
                    DownloadManager.removeTask(currentTask);
                    if (downloaders != null) {
                        try {
                            for (FileDownloader downloader : downloaders) {
                                // Breaking right after the remove keeps the for-each from
                                // continuing over the modified list.
                                if (downloader.getIndex().equals(currentTask.getIndex())) {
                                    downloaders.remove(downloader);
                                    break;
                                }
                            }
                            Thread.sleep(1000);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    list = DownloadManager.getTaskQueue();
                }

                // Reached when the queue is seen empty, including after stopAllDownloads clears
                // it; onDestroy then releases the receivers and the notification.
                stopSelf();

            }
        }).start();

    }

    @Override
    public void onDestroy() {
        // Does nothing if the queue is already empty, as it is when the worker loop ended
        // normally.
        stopAllDownloads();
        broadcastManager.unregisterReceiver(pauseReceiver);
        // Each receiver is unregistered through the manager it was registered with: the local
        // manager for pauseReceiver, the service context for networkReceiver.
        unregisterReceiver(networkReceiver);
        pauseReceiver = null;
        networkReceiver = null;

        notification.cancel();
        super.onDestroy();
    }

    private void registerReceivers() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obdera.frame.downloadUpdate");
        broadcastManager.registerReceiver(pauseReceiver, filter);
        // 网络变更
        IntentFilter networkFilter = new IntentFilter();
        networkFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(networkReceiver, networkFilter);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 方法描述：开始下载
     *
     */
    private void startDownload() {


        DownloadTask task = DownloadManager.getCurrentTask();
        if (task != null) {
            DownloadIndex index = task.getIndex();
            String downloadUrl = task.getUrl();
            String path = task.getPath();
            FileUtil.preparePath(path);
            LogUtil.info("DownloadService", "开始下载文件时path=" + path);
            // A missing path or URL ends the task with error type 14 before anything is
            // downloaded.
            if (StringUtil.isEmpty(path) || StringUtil.isEmpty(downloadUrl)) {
                LogUtil.info("DownloadService", "下载出错并发送消息，path=" + path + ";downloadUrl="
                        + downloadUrl);
                handleError(index, 14);
                return;
            }
            fileName = task.getFileName();
            if (fileName == null || "".equals(fileName)) {
                // Falls back to the last URL segment without its query string.
                fileName = getFileNameFromUrl(downloadUrl);
            }
            boolean shouldPause = false;
            if (listener != null) {
                shouldPause = listener.shouldPause();
            }
            // Same test as the network receiver; failing it pauses every downloader and empties
            // the queue, which also ends the worker loop.
            if (!NetworkUtil.isAvailable(context) || shouldPause) {
                LogUtil.info("DownloadService", "判断网络不满足条件取消和暂停所有下载");
                stopAllDownloads();
                return;
            }
            // 检查存储空间
            if (!FileSpaceUtil.hasEnoughSpace(path, 300)) {
                // Too little space for this path, by FileSpaceUtil's test with 300, ends the task
                // with error type 15.
                LogUtil.info("DownloadService", "下载出错并发送消息，path=" + path + ";downloadUrl="
                        + downloadUrl);
                handleError(index, 15);
                return;
            }

            // 由DownloadService启动下载
            FileDownloader fileDownloader = new FileDownloader(context,
                    handler, downloadUrl, path, maxConcurrent, fileName, index, listener,
                    task);
            // Added before starting so PauseReceiver, handleError and the worker loop can find it
            // by index.
            downloaders.add(fileDownloader);
            try {
                fileDownloader.startDownload();
            } catch (Exception e) {
                LogUtil.error("DownloadService",
                        "fileDownloader.download()执行出现异常：" + e.toString());
                e.printStackTrace();
                if (fileDownloader != null) {
                    fileDownloader.releaseDao();
                }
                // Any exception while starting is reported as error type 13, after releaseDao has
                // been called on the downloader.
                handleError(index, 13);

            }
        }
    }

    /**
     * 方法描述：停止所有的下载任务
     *
     *
     */
    private void stopAllDownloads() {

        // With an empty queue nothing happens, so no cmd 0 broadcast is sent.
        List<DownloadTask> list = DownloadManager.getTaskQueue();
        if (list != null && list.size() > 0) {
            if (DownloadManager.getCurrentTask() != null) {
                if (downloaders != null) {
                    for (FileDownloader downloader : downloaders) {
                        // Every downloader is paused, not only the current one.
                        downloader.setPaused(true);
                    }
                }
            }
            DownloadManager.clearTaskQueue();
            controller = DownloadManager.getController();
            // Emptying the queue also ends the worker loop after its current pass.
            controller.getIndexList().clear();

            Intent intent = new Intent();
            intent.setAction("com.obdera.frame.downloadUpdate");
            // cmd 0 is the broadcast sent when every download has been stopped.
            intent.putExtra("cmd", 0);
            broadcastManager.sendBroadcast(intent);
        }
    }

    // 计算得到的文件MD5值和数据库中的MD5值不同时,回来的错误消息
    static final int MD5_NOT_MATCH = 11;
    // 下载停顿
    public static final int STALL_ERROR = 12;
    private static final int CMD_PAUSE = 4;

    /**
     * 方法描述：下载服务错误处理
     *
     * @param index     文件下载Index
     * @param errorType 错误类型
     */
    private void handleError(DownloadIndex index, int errorType) {
        if (downloaders != null) {
            for (FileDownloader downloader : downloaders) {
                // Pauses every downloader with this index, unlike PauseReceiver, which stops at
                // the first.
                if (downloader.getIndex().equals(index)) {
                    downloader.setPaused(true);
                }
            }
        }
        controller = DownloadManager.getController();
        controller.getIndexList().remove(index);

        // The notification is cancelled for any error, even a stall that is retried.
        notification.cancel();
        // 把任务加入任务队列，把index加入controller
        if (errorType == STALL_ERROR) {
            // Only a stall re-queues. It adds currentTask, the task the worker loop is on, rather
            // than one looked up by index, and returns its index to the controller.
            DownloadManager.addTask(currentTask);
            controller.addIndex(index);
        }
        Intent intent = new Intent();
        intent.setAction("com.obdera.frame.downloadUpdate");
        // Every error, including a re-queued stall, is broadcast as cmd -1 with its type and
        // index.
        intent.putExtra("cmd", DOWNLOAD_ERROR);
        intent.putExtra("errorType", errorType);
        intent.putExtra("downloadIndex", index);
        broadcastManager.sendBroadcast(intent);
    }

    /**
     * 从URL中截取文件名
     *
     * @param url 文件的链接
     * @return 文件名 如：dsfsdf_sdfsdf_eirlkjlsfj.zip
     */
    private String getFileNameFromUrl(String url) {
        // Example: a/b/c.zip?v=2 becomes c.zip?v=2, then c.zip; with no slash, lastIndexOf gives
        // -1, so the whole string is kept.
        String name = url.substring(url.lastIndexOf("/") + 1);
        if (name.contains("?")) {
            name = name.substring(0, name.indexOf("?"));
        }
        return name;
    }

}
