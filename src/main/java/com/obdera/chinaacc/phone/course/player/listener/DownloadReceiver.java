/*
 * Applies download broadcasts to the Lesson entries of a shared list and skips its other entries.
 * For every cmd except 0, it first finds the Lesson matching the serialized DownloadIndex extra
 * and returns quietly when there is none. It then updates that Lesson's size, state or path, or
 * shows a toast for the error type.
 */
package com.obdera.chinaacc.phone.course.player.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obdera.chinaacc.phone.course.dao.VideoCacheDao;
import com.obdera.chinaacc.phone.course.model.Lesson;
import com.obdera.download.down.DownloadIndex;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;

/**
 * 广播的接收器
 */
public class DownloadReceiver extends BroadcastReceiver {

	/**
	 * Held by reference, so state changes made here are visible to whoever passed the list in.
	 */
	private ArrayList downloadItems;
	private String cwareId;

	public DownloadReceiver(ArrayList items, String cwareId) {
		this.downloadItems = items;
		this.cwareId = cwareId;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// A missing cmd defaults to -1 and is handled as a download failure.
		int cmd = intent.getIntExtra("cmd", -1);
		DownloadIndex index = (DownloadIndex) intent
				.getSerializableExtra("downloadIndex");
		Lesson item = null;

		// Cancel-all (0) skips the lookup, so item stays null for it.
		if (cmd != 0) {
			// 非取消全部则查找到对应的item
			if (index == null || downloadItems == null
					|| downloadItems.isEmpty()) {
				return;
			}
			item = findItem(index);
			if (item == null) {
				return;
			}
		}

		switch (cmd) {
		case 8:// 下载完成
			// Marks the Lesson complete: downloaded size equals total size, state becomes 1, and
			// the path comes from VideoCacheDao for this courseware and video.
			item.setDownloadedSize(item.getTotalSize());
			item.setState(1);
			item.setPath(
					VideoCacheDao.getDownloadPath(cwareId, item.getVideoId()));
			break;
		case 0:// 取消全部
			if (!NetworkUtil.isConnected(context)) {
				ToastUtil.show(context, "网络异常，取消全部下载");
			}
			if (item != null) {
				if (item.getState() > 1) {
					item.setState(4);
				}
			}
			break;
		case -1:// 下载失败
			int errorType = (Integer) intent.getSerializableExtra("errorType");
			switch (errorType) {
			case 14:// 下载地址或存储路径为空
				ToastUtil.show(context, "下载地址或存储路径为空");
				break;
			case 12:// 下载超时
				ToastUtil.show(context, "下载超时");
				break;
			case 13:
				ToastUtil.show(context, "下载失败");
				break;
			case 15:// 保存路径空间不足
				ToastUtil.show(context, "默认下载路径所在SD卡空间不足");
				item.setState(4);
				break;
			case 11:// 下载完成后处理异常
				ToastUtil.show(context, "下载完成处理异常，请尝试在【下载设置】中开启备用下载通道");
				break;
			}
			// Every failure ends in state 4, including an error type that shows no toast.
			item.setState(4);
			break;
		}
	}

	/**
	 * Matches by cware id and video id through DownloadIndex.equals; only Lesson entries are
	 * compared.
	 */
	private Lesson findItem(DownloadIndex index) {
		// Returns the first matching Lesson in list order, or null when none matches.
		int length = downloadItems.size();
		int findIndex = -1;
		for (int i = 0; i < length; i++) {
			Object obj = downloadItems.get(i);
			if (obj != null && obj instanceof Lesson) {
				Lesson lesson = (Lesson) obj;
				DownloadIndex lessonIndex = new DownloadIndex(lesson.getCwareId(),
						lesson.getVideoId());
				if (lessonIndex.equals(index)) {
					findIndex = i;
					break;
				}
			}
		}
		if (findIndex != -1) {
			Object obj = downloadItems.get(findIndex);
			if (obj != null && obj instanceof Lesson) {
				return (Lesson) obj;
			}
		}
		return null;
	}
}
