/*
 * Adapts BaseFileDownloader to a Handler. Progress goes out as what 5 messages carrying a
 * "percent" map, and completion goes out as what 11 with an empty map.
 */
package com.obdera.classroom.cwarepackage.download;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.obdera.download.task.BaseFileDownloader;

import java.util.HashMap;
import java.util.Map;

/**
 * 类描述：下载任务，通过Handler回传下载进度和完成状态
 * 
 */
public class DownloadTask extends BaseFileDownloader {
	private Handler handler;
	private Map<String, Object> progressParams = null;

	public DownloadTask(String resolvedUrl, String savePath, String fileName,
			int threadCount, Handler handler, Context context) {
		this.context = context;
		this.handler = handler;
		this.resolvedUrl = resolvedUrl;
		this.savePath = savePath;
		this.fileName = fileName;
		this.threadCount = threadCount;
	}

	@Override
	public void onPrepared() {
		// A 5 is posted only when none is already queued, so a slow handler sees at most one
		// pending progress update instead of a backlog.
		if (!handler.hasMessages(5)) {
			progressParams = new HashMap<String, Object>();
			progressParams.put("percent", percent);
			postProgress(progressParams, 5);
		}
	}

	@Override
	public void onProgressUpdate() throws Exception {
		if (!paused) {
			// Percent 100 is left to the completion message.
			if (!handler.hasMessages(5) && percent < 100) {
				progressParams = new HashMap<String, Object>();
				progressParams.put("percent", percent);
				postProgress(progressParams, 5);
			}
		} else {
			// A paused task is stopped by clearing the inherited running flag on its next
			// callback.
			running = false;
		}
		// Completion is judged from the downloaded byte count rather than the percent; the task
		// then stops and pauses itself.
		if (downloaded >= getFileSize()) {
			progressParams = new HashMap<String, Object>();
			postProgress(progressParams, 11);
			running = false;
			setPaused(true);
		}
	}

	private void postProgress(Map<String, Object> params, int code) {
		if (params != null) {
			Message msg = new Message();
			msg.what = code;
			msg.obj = params;
			handler.sendMessage(msg);
		}
	}

}
