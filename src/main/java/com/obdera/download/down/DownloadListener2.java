/*
 * Callbacks through which the download service and FileDownloader report start, progress and
 * finish, ask for file verification, and ask whether to pause everything.
 */
package com.obdera.download.down;

import java.io.File;

/**
 * 类的主要功能说明<br/>
 * <p>
 * 下载监听器事件
 */
public interface DownloadListener2 {

	void onDownloadFinished(DownloadIndex downloadIndex);

	void onDownloadStart(DownloadIndex downloadIndex, int fileSize);

	void onDownloadProgress(DownloadIndex downloadIndex,
			int downloadSize);

	// 下载完成后校验文件，校验失败时返回true
	boolean verifyFile(File file, DownloadIndex index);

	// 返回true时暂停所有下载
	boolean shouldPause();
}
