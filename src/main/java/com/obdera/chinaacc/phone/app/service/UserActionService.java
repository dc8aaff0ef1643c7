/*
 * Keeps a student's local study history in two tables: handout playback rows in user_study_action
 * and video playback segments in user_study_action_new. Handout plays are written through
 * saveOrUpdateStudyAction, which adds a new duration to the stored one; video segments go in
 * through insertStudyRecord. The two build methods read up to 100 rows of a user, group them by
 * courseware (and by video for segments) and return an upload JSON string, or "" when there is
 * nothing to send. The two delete methods pick rows by the same order and limit that those
 * builders use.
 */
package com.obdera.chinaacc.phone.app.service;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.chinaacc.phone.course.model.StudyRecord;
import com.obdera.classroom.cdelplayer.paper.PaperPlayRecord;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学生主动操作接口
 */
public class UserActionService {

	/**
	 * 建学习行为表：讲义记录 user_study_action，视频记录 user_study_action_new（应用数据库打开时）
	 */
	public static void createTables(SQLiteDatabase db) {
		// The video table has an autoincrement _id and a studyTime that defaults to the insert
		// time. The handout table has no key or unique constraint, so saveOrUpdateStudyAction
		// finds its rows by user_id and jyID.
		db.execSQL("create table if not exists user_study_action_new(_id integer primary key autoincrement, "
				+ "uid TEXT, cwareID TEXT, videoID TEXT, sp TEXT, p1 TEXT, p2 TEXT, rangeEnd TEXT, timeStart TEXT, timeEnd TEXT, "
				+ "date TEXT, state TEXT, studyTime TEXT DEFAULT CURRENT_TIMESTAMP)");
		db.execSQL("create table if not exists user_study_action(cwareID TEXT, studyTime TEXT, "
				+ "videoPlayposition TEXT, duration TEXT, videoID TEXT, jyID TEXT, user_id TEXT)");
	}

	/**
	 * 从当前网校的数据库生成JSON
	 */
	public static String buildKcjyStudyJson(String userId, String campusId) {
		// An empty user id, no rows or any exception all give "".
		if (StringUtil.isEmpty(userId)) {
			return "";
		}
		JSONObject json = new JSONObject();
		// 有序队列 得到cwareid都相同的放一起 然后再先放最新解法
		String query = "select "
				+ "cwareID,"
				+ "studyTime,"
				+ "videoPlayposition,"
				+ "duration,"
				+ "videoID,"
				+ "jyID,"
				+ "user_id "
				+ "from user_study_action where user_id = ? order by cwareID, studyTime DESC limit 0,100";
		String[] args = { userId };
		String lastCwareId = "";
		// deviceID is "1", then the campus id, then nine zeros, cut to 10 characters. Campus "37"
		// gives "1370000000", no campus gives "1000000000", and a campus id longer than 9
		// characters is cut off.
		String deviceId = StringUtil.isNotEmpty(campusId) ? "1" + campusId + "000000000" : "1"
				+ "000000000";
		deviceId = deviceId.substring(0, 10);
		try {
			Cursor cursor = DbHelper.getDatabase().query(query, args);
			// Rows arrive sorted by cwareID with the newest studyTime first. The first row of each
			// run sets the group's last* fields, and later rows with the same cwareID only add
			// entries to studyKcjyTime. Rows with an empty cwareID are skipped. The 100-row limit
			// applies before grouping, so the last group may hold only part of its rows.
			if (cursor.getCount() > 0) {
				JSONArray kcjyStr = new JSONArray();
				JSONObject kcjyJSON = null;
				JSONArray studyKcjyTime = null;
				while (cursor.moveToNext()) {
					String cwareId = cursor.getString(0);
					if (StringUtil.isNotEmpty(cwareId)) {
						if (!cwareId.equals(lastCwareId)) {
							if (kcjyJSON != null) {
								kcjyStr.put(kcjyJSON);
							}
							kcjyJSON = new JSONObject();
							studyKcjyTime = new JSONArray();
							JSONObject studyKcjy = new JSONObject();
							// 开始新的一批
							kcjyJSON.put("deviceID", deviceId);
							kcjyJSON.put("cwareID", cwareId);
							kcjyJSON.put("lastVideoID", cursor.getString(4));
							kcjyJSON.put("laststudyTime", cursor.getString(1));
							kcjyJSON.put("lastPlayPosition",
									cursor.getString(2));
							kcjyJSON.put("studyKcjyTime", studyKcjyTime);
							// 开始往studyKcjyTime 中放值
							studyKcjyTime.put(studyKcjy);
							studyKcjy.put("jyID", cursor.getString(5));
							studyKcjy.put("videoID", cursor.getString(4));
							studyKcjy.put("studyTime", cursor.getString(1));
							studyKcjy.put("videoPlayposition",
									cursor.getString(2));
							studyKcjy.put("thisStudyTime", studyMinutes(cursor.getString(3)));
							lastCwareId = cursor.getString(0);
						} else {
							if (studyKcjyTime != null) {
								JSONObject studyKcjy = new JSONObject();
								studyKcjyTime.put(studyKcjy);
								studyKcjy.put("jyID", cursor.getString(5));
								studyKcjy.put("videoID", cursor.getString(4));
								studyKcjy.put("studyTime", cursor.getString(1));
								studyKcjy.put("videoPlayposition",
										cursor.getString(2));
								studyKcjy.put("thisStudyTime", studyMinutes(cursor.getString(3)));
							}
						}
					}
				}
				// The last open group is added only here, after the loop.
				if (kcjyJSON != null) {
					kcjyStr.put(kcjyJSON);
				}
				json.put("kcjyStr", kcjyStr);
				cursor.close();
				return json.toString();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 秒数转换为分钟数，无法解析时按0处理
	 */
	private static String studyMinutes(String duration) {
		// Returns whole minutes plus one: 125 seconds gives 2+1=3, "0" gives 1, and null or
		// non-numeric text also gives 1.
		int seconds = 0;
		try {
			seconds = Integer.parseInt(duration);
		} catch (NumberFormatException e) {
			LogUtil.error("UserActionService", "NumberFormatException");
		}
		return "" + (seconds / 60 + 1);
	}

	/**
	 * 从本地视频播放记录中获取json
	 */
	public static String buildVideoStudyJson(String userId, String campusId) {
		if (StringUtil.isEmpty(userId)) {
			return "";
		}
		JSONObject videoJSON = new JSONObject();
		JSONArray timebase = null;
		// 有序队列 得到cwareid都相同的放一起 然后再先放最新解法
		String query = "select *  from user_study_action_new where uid = ? order by cwareID, studyTime DESC limit 0,100";
		String[] args = { userId };
		String lastCwareId = "";
		String lastVideoId = "";
		String deviceId = StringUtil.isNotEmpty(campusId) ? "1" + campusId + "000000000" : "1"
				+ "000000000";
		deviceId = deviceId.substring(0, 10);
		try {
			Cursor cursor = DbHelper.getDatabase().query(query, args);
			if (cursor.getCount() > 0) {
				JSONArray videoStr = new JSONArray();
				JSONObject curVideoJSON = null;
				while (cursor.moveToNext()) {
					StudyRecord record = new StudyRecord(cursor);
					String cwareId = record.getCwareId();
					String videoId = record.getVideoId();
					if (StringUtil.isNotEmpty(cwareId)) {
						if (!cwareId.equals(lastCwareId)
								|| !videoId.equals(lastVideoId)) {
							if (curVideoJSON != null) {
								videoStr.put(curVideoJSON);
							}
							curVideoJSON = new JSONObject();
							timebase = new JSONArray();
							JSONObject timeJSON = new JSONObject();

							curVideoJSON.put("videoID", record.getVideoId());
							curVideoJSON.put("cwareID", record.getCwareId());
							curVideoJSON.put("deviceID", deviceId);
							curVideoJSON.put("timebase", timebase);
							// rangeStart is always "0", and rangeEnd comes from the newest row of
							// the run.
							curVideoJSON.put("rangeStart", "0");
							curVideoJSON.put("rangeEnd", record.getRangeEnd());

							// 开始往timebase 中放值
							timebase.put(timeJSON);
							timeJSON.put("p1", record.getP1());
							timeJSON.put("p2", record.getP2());
							timeJSON.put("sp", record.getSp());
							timeJSON.put("timeStart", record.getTimeStart());
							timeJSON.put("timeEnd", record.getTimeEnd());
							lastCwareId = record.getCwareId();
							lastVideoId = record.getVideoId();
						} else {
							if (timebase != null) {
								JSONObject timeJSON = new JSONObject();
								timebase.put(timeJSON);
								timeJSON.put("p1", record.getP1());
								timeJSON.put("p2", record.getP2());
								timeJSON.put("sp", record.getSp());
								timeJSON.put("timeStart", record.getTimeStart());
								timeJSON.put("timeEnd", record.getTimeEnd());
							}
						}
					}
				}
				if (curVideoJSON != null) {
					videoStr.put(curVideoJSON);
				}
				videoJSON.put("videoStr", videoStr);
				cursor.close();
				return videoJSON.toString();
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * 增加 播放记录
	 */
	public static void saveStudyAction(PaperPlayRecord record) {
		if (record == null) {
			return;
		}
		try {
			String querySql = "insert into user_study_action (cwareID,studyTime,videoPlayposition,duration,videoID,jyID,user_id) values (?,?,?,?,?,?,?)";
			Object[] args = { record.cwareId, record.studyTime, record.videoPlayPosition, record.duration + "",
					record.videoId, record.jyId, record.userId };
			DbHelper.getDatabase().exec(querySql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 查询 播放记录
	 */
	public static PaperPlayRecord findStudyAction(PaperPlayRecord record) {
		if (record == null) {
			return null;
		}
		Cursor cursor = null;
		PaperPlayRecord playRecord = null;
		try {
			// 首先从本地查找
			String[] args = { record.userId, record.jyId };
			String querySql = "select duration from user_study_action where user_id = ? and jyID = ?";
			cursor = DbHelper.getDatabase().query(querySql, args);
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					playRecord = new PaperPlayRecord();
					playRecord.cwareId = record.cwareId;
					playRecord.duration = cursor.getString(0);
					playRecord.jyId = record.jyId;
					playRecord.studyTime = record.studyTime;
					playRecord.userId = record.userId;
					playRecord.videoId = record.videoId;
					playRecord.videoPlayPosition = record.videoPlayPosition;
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return playRecord;
	}

	/**
	 * 更新 数据
	 */
	public static void updateStudyAction(PaperPlayRecord playRecord,
			PaperPlayRecord record) {

		// 更新
		String whereClause = "user_id = ? and jyID = ?";
		String[] whereArgs = { record.userId, record.jyId };
		ContentValues values = new ContentValues();
		values.put("cwareID", record.cwareId);
		// Durations add up: a stored "120" plus a new "30" writes "150". If either value does not
		// parse as an int, "0" is written.
		int duration = 0;
		try {
			int record_duration = Integer.parseInt(record.duration);
			int play_duration = Integer.parseInt(playRecord.duration);
			duration = record_duration + play_duration;
		} catch (Exception e) {
			LogUtil.error("UserActionService", "NumberFormatException");
		}
		values.put("duration", duration + "");
		values.put("jyID", record.jyId);
		values.put("studyTime", record.studyTime);
		values.put("user_id", record.userId);
		values.put("videoID", record.videoId);
		values.put("videoPlayposition", record.videoPlayPosition);
		// 如果更新的行数不大于0 则须要增加记录
		if (DbHelper.getDatabase()
				.update("user_study_action", values, whereClause, whereArgs) <= 0) {
			// 须要增加
			saveStudyAction(record);
		}
	}

	/**
	 * Looks the record up first, so playing the same handout again adds to the stored duration
	 * instead of adding a row.
	 */
	public static void saveOrUpdateStudyAction(PaperPlayRecord record) {
		if (record == null) {
			return;
		}
		// 更新 还是添加
		// 本地查找是否含有
		PaperPlayRecord playRecord = findStudyAction(record);
		if (playRecord != null) {
			// 更新
			updateStudyAction(playRecord, record);
		} else {
			// 添加
			saveStudyAction(record);
		}
	}

	/**
	 * 删除本地最近100条记录
	 */
	public static void deleteStudyActions(String userId) {
		if (StringUtil.isNotEmpty(userId)) {
			try {
				// The subquery picks the top 100 studyTimes of this user, in the same order as the
				// upload query. Rows that share a studyTime with a selected row are deleted too.
				String sql = "delete from user_study_action where user_id = ? and studyTime in (select studyTime from user_study_action where user_id = ? order by cwareID, studyTime DESC limit 100)";
				Object[] args = { userId, userId };
				DbHelper.getDatabase().exec(sql, args);
			} catch (Exception e) {
				e.printStackTrace();

			}
		}
	}

	/**
	 * 播放记录统计 播放了一个视频 添加判定
	 */
	public static void insertStudyRecord(StudyRecord record) {
		if (record == null) {
			return;
		}
		try {
			// Column values come from StudyRecord.toContentValues. An insert failure is only
			// logged.
			DbHelper.getDatabase().insert("user_study_action_new", null, record.toContentValues());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 删除播放记录
	 */
	public static void deleteStudyRecords(String uid) {
		if (StringUtil.isNotEmpty(uid)) {
			try {
				// This uses the same pattern as deleteStudyActions. The subquery ranks rows of
				// this uid only.
				String sql = "delete from user_study_action_new where uid = ? and studyTime in (select studyTime from user_study_action_new where uid = ? order by cwareID, studyTime DESC limit 100)";
				Object[] args = { uid, uid };
				DbHelper.getDatabase().exec(sql, args);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
