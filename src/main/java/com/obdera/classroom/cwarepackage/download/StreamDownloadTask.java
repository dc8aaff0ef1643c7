/*
 * Downloads one URL over a single connection and writes the body, encrypted by AesUtil with the
 * given key, to videofile.dat in the directory passed as savePath. The progress callbacks are
 * empty, so no progress is reported. prepareDownload does the whole transfer and returns the
 * encryption result, or false when the connection fails.
 */
package com.obdera.classroom.cwarepackage.download;

import com.obdera.download.task.BaseFileDownloader;
import com.obdera.frame.crypto.AesUtil;

import java.io.File;
import java.io.InputStream;

/**
 * 类描述：以文件流形式下载, 直接加密保存到文件
 * 
 */
public class StreamDownloadTask extends BaseFileDownloader {
	private String encryptKey;

	public StreamDownloadTask(String resolvedUrl, String savePath,
			String encryptKey) {
		this.resolvedUrl = resolvedUrl;
		// The target directory is kept in fileName and joined with videofile.dat in
		// prepareDownload.
		this.fileName = savePath;
		this.encryptKey = encryptKey;
	}

	@Override
	public void onPrepared() {

	}

	@Override
	public void onProgressUpdate() throws Exception {

	}

	// 单线程
	public boolean prepareDownload() throws Exception {
		boolean result = false;
		if (!connectToServer(resolvedUrl)) {
			return result;
		}
		File file = new File(fileName, "videofile.dat");
		InputStream inputStream = connection.getInputStream();
		if (inputStream != null) {
			result = AesUtil
					.encryptStreamToFile(inputStream, file, encryptKey);
			inputStream.close();
		}
		return result;
	}
}
