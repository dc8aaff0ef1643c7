/*
 * Front end for queueing, pausing and deleting downloads. The constructor writes itself, the
 * listener, the service class and the thread limit into DownloadManager's static fields, and seeds
 * indexList from tasks already queued. Adding a task queues it and starts DownloadService, whose
 * worker takes tasks from that queue. Pausing reaches the running download through a local
 * broadcast heard by DownloadService's PauseReceiver.
 */
package com.obdera.download.down;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 类的主要功能说明<br/>
 * <p>
 * 下载控制的主要类
 */
public class DownloadController {
	protected Context context;
	protected List<DownloadIndex> indexList;// 下载列表，包含了（PPT/视频/资料）的下载任务及进度
	private LocalBroadcastManager broadcastManager;
	private DownloadListener2 listener;

	public DownloadController(Context context, int maxConcurrent,
			Class<?> clazz, DownloadListener2 listener) {
		this.context = context;
		broadcastManager = LocalBroadcastManager.getInstance(context);
		this.listener = listener;
		DownloadManager.setController(this);
		DownloadManager.setMaxConcurrent(maxConcurrent);
		DownloadManager.collectIndexes(getIndexList());
		DownloadManager.setListener(listener);
		DownloadManager.setServiceClass(clazz);
	}

	public List<DownloadIndex> getIndexList() {
		ensureIndexList();
		return this.indexList;
	}

	protected void ensureIndexList() {
		if (this.indexList == null) {
			this.indexList = new ArrayList<DownloadIndex>();
		}
	}

	public void addIndex(DownloadIndex index) {
		ensureIndexList();
		this.indexList.add(index);
	}

	public void removeIndex(DownloadIndex index) {
		if (this.indexList != null) {
			try {
				// List.remove uses DownloadIndex.equals, so it removes the first index with equal
				// keys, which need not be the same object.
				this.indexList.remove(index);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void addTask(DownloadTask task) {
		enqueueAndStart(task);
		task.setState(3);
	}

	public void pauseTask(DownloadTask task) {
		LogUtil.info("DownloadControler", "启动暂停方法");
		// 如果是正在下载的,发消息,停止下载
		DownloadTask currentTask = DownloadManager.getCurrentTask();

		// Only the task the service is downloading now is signalled; a waiting task just leaves
		// the queue below.
		if (currentTask != null
				&& currentTask.getIndex().equals(task.getIndex())) {
			Intent intent = new Intent();
			// cmd 4 equals DownloadService.CMD_PAUSE, which makes PauseReceiver pause the
			// FileDownloader with this index.
			intent.putExtra("cmd", 4);
			intent.putExtra("downloadIndex", task.getIndex());
			intent.setAction("com.obdera.frame.downloadUpdate");
			broadcastManager.sendBroadcast(intent);
			if (listener != null) {
				listener.onDownloadProgress(task.getIndex(),
						task.getDownloadedSize());
			}
		}

		DownloadManager.removeIndex(task.getIndex());
		removeIndex(task.getIndex());
		task.setState(4);
	}


	/**
	 * 方法描述：删除下载的文件
	 *
	 *
	 * @param task
	 *            下载对象
	 */
	public void deleteTask(DownloadTask task) {
		String path = task.getPath();
		LogUtil.info("DownloadControler", "删除下载文件时path="+ path);
		if (StringUtil.isNotEmpty(path)) {
			FileUtil.delete(path);
		}
		task.setState(0);
	}

	protected void enqueueAndStart(DownloadTask task) {
		DownloadManager.addTask(task);
		addIndex(task.getIndex());
		// Starting an already running service creates no second instance, so onCreate's worker
		// starts only if the service is not running; a running worker picks the task up on a later
		// pass.
		Intent intent = new Intent(this.context, DownloadService.class);
		this.context.startService(intent);
	}
}
