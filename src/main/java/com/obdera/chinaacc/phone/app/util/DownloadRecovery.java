/*
 * Rebuilds download records in the database from video files already on storage. It runs only when
 * a uid is stored. For each storage root it scans two base directories: the app's own Android/data
 * files directory and the directory named by the "downloadpath" config property. Inside each base,
 * every visible course folder, then every visible video folder, holding a videofile.mp4 gets one
 * DownloadDao insert under the current uid. Any exception stops the scan and is only printed.
 */
package com.obdera.chinaacc.phone.app.util;

import android.content.Context;

import com.obdera.chinaacc.phone.course.dao.DownloadDao;
import com.obdera.frame.account.AppPreferences;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.FileSpaceUtil;
import com.obdera.frame.util.StringUtil;

import java.io.File;

/**
 * 检查下载目录，从文件恢复本地下载记录
 * 
 * 
 */
public class DownloadRecovery {

	public static void recoverDownloads(Context context) {
		try {
			String uid = AppPreferences.getUid();
			// With no logged-in uid there is no owner to attach records to, so nothing is scanned.
			if (StringUtil.isEmpty(uid))
				return;

			String[] paths = FileSpaceUtil.getStoragePaths();
			if (paths != null && paths.length > 0) {
				recoverFromAppDirs(context, paths, uid);
				recoverFromDownloadDir(paths, uid);
			} else {
				// When the first query returns no storage paths, it is called once more, and the
				// scan runs only if that second call returns paths.
				paths = FileSpaceUtil.getStoragePaths();
				if (paths != null && paths.length > 0) {
					recoverFromAppDirs(context, paths, uid);
					recoverFromDownloadDir(paths, uid);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private static void recoverFromDownloadDir(String[] paths, String uid) {
		String downloadPath = ConfigManager.getInstance().getProperties()
				.getProperty("downloadpath");
		for (String path : paths) {
			File file = new File(path + File.separator + downloadPath);
			recoverDirectory(file, uid);
		}
	}


	private static void recoverFromAppDirs(Context context, String[] paths,
			String uid) {
		for (String path : paths) {
			// Builds each root's app-specific path from the package name, for example
			// root/Android/data/<package>/files/.
			File file = new File(path + File.separator + "Android/data/"
					+ context.getPackageName() + "/files/");
			recoverDirectory(file, uid);
		}
	}


	// 目录结构：课件ID/视频ID/videofile.mp4
	private static void recoverDirectory(File rootDir, String uid) {
		if (rootDir.exists()) {
			File[] files = rootDir.listFiles();
			if (files == null || files.length == 0)
				return;

			for (File courseDir : files) {
				String courseID = courseDir.getName();
				// Plain files and hidden entries are skipped at both levels, so only visible
				// directories count as course or video IDs.
				if (!courseDir.isDirectory() || courseDir.isHidden())
					continue;

				File[] videoDirs = courseDir.listFiles();
				for (File child : videoDirs) {
					if (!child.isDirectory() || child.isHidden())
						continue;

					String videoID = child.getName();

					File fileInfo = new File(child, "videofile.dat");
					File fileMP4 = new File(child, "videofile.mp4");
					// Only the presence of videofile.mp4 triggers a record, and its length is
					// passed as both the size values, so the download is recorded at its full file
					// size.
					if (fileMP4.exists()) {
						DownloadDao.insertDownloadWithLongSize(courseID,
								videoID, 0, uid, 1,
								child.getAbsolutePath(), fileMP4.length(),
								fileMP4.length());
						LogUtil.info("DownloadRecovery",
								"从文件恢复下载记录" + "cwareid=" + courseID + ","
										+ "videoid=" + videoID);
					}
				}
			}
		}
	}

}
