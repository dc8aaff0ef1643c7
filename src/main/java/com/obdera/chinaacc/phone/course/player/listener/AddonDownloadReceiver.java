/*
 * Reacts to broadcasts about a plugin download and install according to the int "cmd" extra. Each
 * handled command clears the download flag in AppPreferences or shows a toast, or both, and
 * install or download success also turns off the system-media-player setting. Toasts use the
 * Context given to the constructor, not the one passed to onReceive.
 */
package com.obdera.chinaacc.phone.course.player.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.classroom.cwarepackage.download.DownloadHelper;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;

/**
 * 变速功能的缺失补充下载
 */
public class AddonDownloadReceiver extends BroadcastReceiver {
	private Context context;

	public AddonDownloadReceiver(Context ctx) {
		context = ctx;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing extra defaults to -1, so such an intent takes the download-error branch.
		int cmd = intent.getIntExtra("cmd", -1);
		switch (cmd) {
		case 11:// 安装开始
			ToastUtil.show(this.context, "正在安装变速插件");
			break;
		case 12:// 安装错误
			try {
				AppPreferences.getInstance().setDown(false);
				// Deletes libarm.so from the available download path; any exception here is
				// printed, and the failure toast still shows.
				String path = DownloadHelper.getAvailableDownloadPath(this.context) + File.separator + "libarm.so";
				FileUtil.deleteFile(path);
			} catch (Exception e) {
				e.printStackTrace();
			}
			ToastUtil.show(this.context, "安装变速插件失败，请重试！");
			break;
		case 13:// 安装完成
			AppPreferences.getInstance().setDown(false);
            AppPreferences.getInstance().setUseSysMediaPlayer(false);
			ToastUtil.show(this.context, "已安装变速插件");
			break;
		case -1:// 下载错误
			AppPreferences.getInstance().setDown(false);
			ToastUtil.show(this.context, "下载失败");
			break;
		case 8:// 下载完成
			AppPreferences.getInstance().setDown(false);
            AppPreferences.getInstance().setUseSysMediaPlayer(false);
            onPluginReady();
			break;
		default:
			break;
		}
	}

    private void onPluginReady() {

    }
}
