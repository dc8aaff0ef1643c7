package com.obdera.frame.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 把http地址下载到本地文件（同步）
 */
public class FileDownloader {

	public static boolean isValidUrl(String url) {
		return url != null && (url.startsWith("http://") || url.startsWith("https://"));
	}

	/**
	 * 下载成功返回true；失败时删掉不完整的文件
	 */
	public static boolean download(String url, String path) {
		if (!isValidUrl(url) || StringUtil.isEmpty(path)) {
			return false;
		}
		File file = new File(path);
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			FileUtil.createDir(file.getParent());
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				StreamUtil.copy(in, out);
			} finally {
				out.close();
				in.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	public static boolean downloadFile(String url, String path) {
		return download(url, path);
	}
}
