package com.obdera.frame.util;

import com.obdera.frame.crypto.AesUtil;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

public class FileUtil {

	/**
	 * 创建目录（含上级目录），目录已存在或创建成功时返回true
	 */
	public static boolean createDir(String path) {
		if (StringUtil.isEmpty(path)) {
			return false;
		}
		File dir = new File(path);
		return dir.isDirectory() || dir.mkdirs();
	}

	public static boolean createDirectory(String path) {
		return createDir(path);
	}

	public static boolean createDirs(String path) {
		return createDir(path);
	}

	public static boolean createFolder(String path) {
		return createDir(path);
	}

	public static boolean ensureDir(String path) {
		return createDir(path);
	}

	public static boolean preparePath(String path) {
		return createDir(path);
	}

	public static boolean exists(String path) {
		return StringUtil.isNotEmpty(path) && new File(path).exists();
	}

	/**
	 * 删除文件或整个目录
	 */
	public static boolean delete(String path) {
		return StringUtil.isNotEmpty(path) && delete(new File(path));
	}

	private static boolean delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		return file.delete();
	}

	public static boolean deleteDir(String path) {
		return delete(path);
	}

	public static boolean deleteFile(String path) {
		return delete(path);
	}

	public static boolean deleteFolder(String path) {
		return delete(path);
	}

	public static boolean copyFile(File src, File dest) {
		try {
			InputStream in = new FileInputStream(src);
			try {
				OutputStream out = new FileOutputStream(dest);
				try {
					StreamUtil.copy(in, out);
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean renameFile(String from, String to) {
		return new File(from).renameTo(new File(to));
	}

	/**
	 * 按扩展名（如".zip"，不区分大小写）过滤文件
	 */
	public static FileFilter extensionFilter(final String suffix) {
		return new FileFilter() {
			@Override
			public boolean accept(File file) {
				return file.isFile() && file.getName().toLowerCase().endsWith(suffix.toLowerCase());
			}
		};
	}

	public static FileFilter getSuffixFilter(String suffix) {
		return extensionFilter(suffix);
	}

	/**
	 * 写文本文件；key不为空时先用AesUtil按key加密
	 */
	public static boolean writeFile(String path, String content, String key) {
		try {
			if (StringUtil.isNotEmpty(key)) {
				content = AesUtil.encrypt(key, content);
			}
			File file = new File(path);
			createDir(file.getParent());
			Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
			try {
				writer.write(content);
			} finally {
				writer.close();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * 写讲义记录：讲义地址和章节id
	 */
	public static boolean writePaperFile(String path, String paperUrl, String chapterId) {
		return writeFile(path, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<paper><url><![CDATA[" + paperUrl
				+ "]]></url><chapterid>" + chapterId + "</chapterid></paper>\n", null);
	}
}
