/*
 * Writes one course-ware's lessons and their parts into the local video cache inside a single
 * database transaction, encrypting each lesson's media URLs with AesUtil using the device id. The
 * caller passes a map with "videos" and "videoParts" plus the cwid. run posts message 8 to the
 * given handler after the transaction ends. For bought users, existing rows for the cwid are first
 * marked deleted in the same transaction.
 */
package com.obdera.chinaacc.phone.course.request;

import android.content.Context;
import android.os.Handler;

import com.obdera.chinaacc.phone.course.dao.VideoCacheDao;
import com.obdera.chinaacc.phone.course.model.Lesson;
import com.obdera.chinaacc.phone.course.model.Unit;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.frame.crypto.AesUtil;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.util.DeviceIdUtil;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 类说明 :视频数据存储到本地数据库，这里主要是对关键的字段进行加密
 */
public class VideoDataSaveTask implements Runnable {

	private Context context;
	private List<Lesson> videos;
	private ArrayList<Unit> videoParts;
	private String cwid;
	private Handler handler;

	public VideoDataSaveTask(Context context, Handler handler, HashMap map, String cwid) {
		this.context = context;
		this.handler = handler;
		// Unchecked casts: the map must hold a List of Lesson under "videos" and an ArrayList of
		// Unit under "videoParts". A null "videos" entry makes the loop in run throw.
		videos = (List<Lesson>) map.get("videos");
		videoParts = (ArrayList<Unit>) map.get("videoParts");
		this.cwid = cwid;
	}

	@Override
	public void run() {
		// 开启数据库事务处理
		DbHelper.getInstance().beginTransaction();
		// 删除旧的数据
		if (UserSession.isBought()) {
			// Only bought users mark old rows for this cwid deleted, within the same transaction
			// as the new inserts.
			VideoCacheDao.markVideoDeleted(cwid);
		}
		// 获取设备id
		String deviceId = DeviceIdUtil.getDeviceId(context);
		// 将网络请求到的数据存入数据库
		for (Lesson lesson : videos) {
			// Each URL defaults to empty, so an absent source URL or a failed encryption is stored
			// as an empty string instead of stopping the lesson.
			String audioUrl = "";
			String videoUrl = "";
			String videoHdUrl = "";
			String zipAudioUrl = "";
			String zipVideoUrl = "";
			String zipVideoHdUrl = "";
			if (StringUtil.isNotEmpty(lesson.getAudioUrl())) {
				try {
					audioUrl = AesUtil.encrypt(deviceId, lesson.getAudioUrl());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (StringUtil.isNotEmpty(lesson.getVideoUrl())) {
				try {
					videoUrl = AesUtil.encrypt(deviceId, lesson.getVideoUrl());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (StringUtil.isNotEmpty(lesson.getVideoHdUrl())) {
				try {
					videoHdUrl = AesUtil.encrypt(deviceId, lesson.getVideoHdUrl());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (StringUtil.isNotEmpty(lesson.getAudioZipUrl())) {
				try {
					zipAudioUrl = AesUtil.encrypt(deviceId, lesson.getAudioZipUrl());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (StringUtil.isNotEmpty(lesson.getVideoZipUrl())) {
				try {
					zipVideoUrl = AesUtil.encrypt(deviceId, lesson.getVideoZipUrl());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (StringUtil.isNotEmpty(lesson.getVideoHdZipUrl())) {
				try {
					zipVideoHdUrl = AesUtil.encrypt(deviceId, lesson.getVideoHdZipUrl());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			// The lesson id passes through StringUtil.normalize, and the encrypted URLs are stored
			// in place of the plain ones.
			VideoCacheDao.saveVideo(cwid, StringUtil.normalize(lesson.getVideoId()), lesson.getVideoName(), lesson.getSequence(), audioUrl,
					videoUrl, videoHdUrl, 0, 0, lesson.getFileName2(), lesson.getUpdateTime(), zipAudioUrl, zipVideoUrl, zipVideoHdUrl,
					lesson.getSubtitle(), lesson.getShortName(), lesson.getAuthor());
		}
		// 将视频分开内容存入数据库中
		VideoCacheDao.savePartList(videoParts, cwid);
		// 事务标记为成功
		DbHelper.getInstance().setTransactionSuccessful();
		// 结束事务
		DbHelper.getInstance().endTransaction();
		// 保存成功
		handler.sendEmptyMessage(8);
	}
}
