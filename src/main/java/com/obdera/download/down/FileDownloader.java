/*
 * Runs one transfer for DownloadService on top of BaseFileDownloader, using the base's downloaded,
 * percent, paused, running, targetFile and task fields. Its onPrepared and onProgressUpdate hooks
 * post messages to the service's handler with what codes 5, DOWNLOAD_ERROR or DOWNLOAD_FINISHED.
 * Each message carries a fresh map with this download's index. onProgressUpdate also detects
 * stalls and runs file verification once the file size is reached.
 */
package com.obdera.download.down;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obdera.download.task.BaseFileDownloader;

import java.util.HashMap;
import java.util.Map;

/**
 * 文件下载器
 * 负责从指定URL下载文件到本地
 */
public class FileDownloader extends BaseFileDownloader {
    /**
     * Counts progress checks without growth; reset to 0 whenever downloaded passes
     * lastDownloadSize.
     */
    private int stallCount = 0;// 下载量未变化的次数
    private int lastDownloadSize = 0;
    private DownloadListener2 listener;
    private Handler handler;
    private DownloadIndex index;
    /**
     * Replaced by a new map before each send, since the handler still holds the previous one as
     * msg.obj.
     */
    private Map<String, Object> params = null;

    public FileDownloader(Context context, Handler handler, String downloadUrl,
                          String path, int maxConcurrent, String fileName, DownloadIndex index,
                          DownloadListener2 listener, DownloadTask task) {
        super();
        this.context = context;
        this.index = index;
        this.handler = handler;
        this.task = task;
        // 下载地址
        this.resolvedUrl = downloadUrl;//文件url
        // 保存到本地的地址
        this.savePath = path;
        // 默认的文件名
        fileName = fileName.contains(".zip") ? "videofile.zip" : "videofile";
        this.fileName = fileName;
        // 同一时间内的最多下载线程数
        this.threadCount = maxConcurrent;
        this.listener = listener;
    }

    public DownloadIndex getIndex() {
        return this.index;
    }

    @Override
    public void onPrepared() {
        if (listener != null) {
            listener.onDownloadStart(index, getFileSize());
        }

        // Skipped while a code-5 message still waits in the handler, so progress messages do not
        // pile up.
        if (!handler.hasMessages(5)) {
            params = new HashMap<String, Object>();
            params.put("downloadSize", downloaded);
            params.put("size", getFileSize());
            params.put("percent", percent);
            sendMessage(params, 5);
        }
    }

    @Override
    public void onProgressUpdate() throws Exception {
        // 记录上次下载量
        if (downloaded > lastDownloadSize) {
            stallCount = 0;
            lastDownloadSize = downloaded;
        }
        // 判断是否主动暂停
        if (!paused) {
            // The stall counter only advances when the handler has no waiting progress message and
            // percent is below 100.
            if (!handler.hasMessages(5) && percent < 100) {
                stallCount++;
                params = new HashMap<String, Object>();
                // 当文件下载量连续600次都无变化时,停止下载
                if (lastDownloadSize == downloaded && stallCount > 600) {
                    params.put("errorType", DownloadService.STALL_ERROR);
                    sendMessage(params, DownloadService.DOWNLOAD_ERROR);
                    running = false;
                    setPaused(true);
                } else {
                    params.put("downloadSize", downloaded);
                    params.put("size", getFileSize());
                    params.put("percent", percent);
                    sendMessage(params, 5);
                }


            }
        } else {
			/* 设置为非下载状态 */
            running = false;
        }
        // 下载完成，校验文件正确性
        if (downloaded >= getFileSize()) {
            params = new HashMap<String, Object>();
            params.put("downloadSize", downloaded);
            params.put("size", getFileSize());
            //校验成功false,//失败true
            boolean verifyFailed = false;
            if (listener != null) {
                // verifyFile returns true on failure; with no listener, the file counts as
                // verified.
                verifyFailed = listener.verifyFile(targetFile, index);
            }
            if (verifyFailed) {
                params.put("errorType", DownloadService.MD5_NOT_MATCH);
                sendMessage(params, DownloadService.DOWNLOAD_ERROR);
            } else {
                sendMessage(params, DownloadService.DOWNLOAD_FINISHED);
            }
            // Both outcomes clear running and set paused, as the stall path does.
            running = false;
            setPaused(true);

        }
    }

    private void sendMessage(Map<String, Object> params, int what) {
        if (params != null) {
            Message msg = new Message();
            msg.what = what;
            // Each message sent here carries downloadIndex, which DownloadHandler reads before
            // switching on the code.
            params.put("downloadIndex", index);
            msg.obj = params;
            handler.sendMessage(msg);
        }
    }

}
