package com.obdera.frame.util;

import android.content.Context;
import android.os.Environment;
import android.text.format.Formatter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 存储卡与空间检查（空间以MB计）
 */
public class FileSpaceUtil {

	private static final long MB = 1024 * 1024;

	/**
	 * 外部存储（SD卡）是否已挂载可读写
	 */
	public static boolean isSdCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static boolean isSDCardAvailable() {
		return isSdCardAvailable();
	}

	public static boolean isSdCardMounted() {
		return isSdCardAvailable();
	}

	public static boolean hasSdCard() {
		return isSdCardAvailable();
	}

	public static boolean hasSdcard() {
		return isSdCardAvailable();
	}

	public static boolean hasExternalStorage() {
		return isSdCardAvailable();
	}

	public static boolean isExternalStorageAvailable() {
		return isSdCardAvailable();
	}

	public static boolean isExternalStorageReady() {
		return isSdCardAvailable();
	}

	public static boolean isStorageReady() {
		return isSdCardAvailable();
	}

	/**
	 * SD卡已挂载且还有可用空间
	 */
	public static boolean hasSpace() {
		return isSdCardAvailable() && hasAvailableSpace(Environment.getExternalStorageDirectory().getPath());
	}

	/**
	 * path所在分区的可用空间（MB）；path不存在时按最近的已存在的上级目录算，path为空时为0
	 */
	public static long getAvailableSpace(String path) {
		File dir = existing(path);
		return dir == null ? 0 : dir.getUsableSpace() / MB;
	}

	public static boolean hasEnoughSpace(String path, int mb) {
		return getAvailableSpace(path) >= mb;
	}

	public static boolean hasAvailableSpace(String path) {
		return getAvailableSpace(path) > 0;
	}

	public static String getAvailableSize(Context context, String path) {
		File dir = existing(path);
		return Formatter.formatFileSize(context, dir == null ? 0 : dir.getUsableSpace());
	}

	public static String getTotalSize(Context context, String path) {
		File dir = existing(path);
		return Formatter.formatFileSize(context, dir == null ? 0 : dir.getTotalSpace());
	}

	private static File existing(String path) {
		if (StringUtil.isEmpty(path)) {
			return null;
		}
		File dir = new File(path);
		while (dir != null && !dir.exists()) {
			dir = dir.getParentFile();
		}
		return dir;
	}

	/**
	 * 已挂载的存储根目录：先是主外部存储，再是/storage下其他可读的卷
	 */
	public static String[] getStoragePaths() {
		List<String> paths = new ArrayList<String>();
		if (isSdCardAvailable()) {
			paths.add(Environment.getExternalStorageDirectory().getPath());
		}
		File[] volumes = new File("/storage").listFiles();
		if (volumes != null) {
			for (File volume : volumes) {
				String name = volume.getName();
				if (volume.isDirectory() && volume.canRead() && !"emulated".equals(name) && !"self".equals(name)
						&& !paths.contains(volume.getPath())) {
					paths.add(volume.getPath());
				}
			}
		}
		return paths.toArray(new String[paths.size()]);
	}

	public static String[] getAvailablePaths() {
		return getStoragePaths();
	}

	public static String[] searchStoragePaths() {
		return getStoragePaths();
	}

	/**
	 * 内置存储（主外部存储），未挂载时为null
	 */
	public static String getInternalPath() {
		return isSdCardAvailable() ? Environment.getExternalStorageDirectory().getPath() : null;
	}

	/**
	 * 外置SD卡（主外部存储以外的第一个卷），没有时为null
	 */
	public static String getExternalPath() {
		String internal = getInternalPath();
		for (String path : getStoragePaths()) {
			if (!path.equals(internal)) {
				return path;
			}
		}
		return null;
	}

	/**
	 * 还有可用空间的第一个存储根目录，没有时为null
	 */
	public static String getFallbackStoragePath() {
		for (String path : getStoragePaths()) {
			if (hasAvailableSpace(path)) {
				return path;
			}
		}
		return null;
	}

	/**
	 * 能否在path处建文件（试建后删除）
	 */
	public static boolean canWrite(String path) {
		File file = new File(path);
		try {
			boolean created = file.createNewFile();
			if (created) {
				file.delete();
			}
			return created || file.canWrite();
		} catch (Exception e) {
			return false;
		}
	}
}
