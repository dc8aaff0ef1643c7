/*
 * Static helpers over a local History table that records watch progress for each video (_id),
 * cware (CwareID), user (Uid) and subject (subjectid). Each row holds the time it was watched and
 * the last play position in milliseconds, plus two sync flags: synstatus and GongJianSynStatus.
 * During playback, isRecorded decides between addRecord and updatePlayPosition, and either write
 * leaves the row unsynced (synstatus 0). For upload, listRecentUnsynced14Days or
 * listRecentUnsynced7Days keeps the newest row per cware, toJson turns those into a payload, and
 * markSynced marks the sent rows. The isGongJian rows go through listUnsyncedGongJian and then
 * markGongJianSynced, while saveItem upserts rows that are already synced.
 */
package com.obdera.chinaacc.phone.course.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.model.CourseInfo;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.TimeUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 历史观看
 * 
 */
public class HistoryDao {
	/**
	 * 检查该视频是否已有观看记录
	 */
	public static boolean isRecorded(String videoID, String cwareID, String uid,String subjectid) {
		boolean result = false;
		// Normalizes the id to the form the queries match on, so "007" becomes "7". A non-numeric
		// id throws NumberFormatException to the caller, because this runs outside the try.
		String videoIDStr = Integer.valueOf(videoID).toString();
		String[] args = { videoIDStr, cwareID, uid,subjectid };
		// Same values reordered to fit the update below, where subjectid is the first placeholder.
		String[] fillArgs = { subjectid,videoIDStr, cwareID, uid};
		// 没有subjectid的旧记录先补上subjectid
		DbHelper.getInstance().execSQL("update History set subjectid = ? where _id = ? and CwareID = ? and Uid = ? and subjectid is null",(Object[]) fillArgs);
		// The backfill must run before the select: the select requires subjectid to match, so a
		// row whose subjectid is null would otherwise never count as recorded.
		Cursor cursor = null;
		String sql = "select _id from History where _id = ? and CwareID = ? and Uid = ? and subjectid=?";
		try {
			cursor = DbHelper.getInstance().query(sql, args);
			if (cursor.getCount() > 0) {
				result = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(cursor!=null&&!cursor.isClosed()){
				cursor.close();
			}
		}
		return result;
	}
	
	public static void addRecord(String videoID,String uid,String cwareID, String subjectid,String isGongJian){
		try {
			// A new row starts at position "1" with synstatus "0", so the upload queries see it as
			// unsynced.
			Object[] args = { videoID,uid,cwareID,DateUtil.formatDateTime(new Date()),"1",subjectid, "0",isGongJian};
			String sql="insert into History(_id,Uid,CwareID,HistoryTime,LastPlayPosition,subjectid,synstatus,isGongJian) values(?,?,?,?,?,?,?,?)";
			DbHelper.getInstance().execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 更新视频最后播放位置
	 */
	public static void updatePlayPosition(String videoID, String cwareID,
			int position, String uid,String subjectid) {
		// A position of exactly 1 is ignored, so the time, position and sync flag stay as they
		// are.
		if(position == 1){
			return;
		}
		try {
			Object[] args = { DateUtil.formatDateTime(new Date()), position,
					Integer.valueOf(videoID).toString(), cwareID, uid,subjectid};
			// Clearing synstatus puts the row back into the unsynced lists that feed the upload.
			String sql = "update History set HistoryTime = ?,LastPlayPosition = ? ,synstatus=0 where _id = ? and CwareID = ? and Uid = ? and subjectid=?";
			DbHelper.getInstance().execSQL(sql, args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 查找最新的记录
	 */
	public static Video findLatestRecord(String uid) {
		Cursor cursor = null;
		Video info = null;
		// Chains History to CWARE by CwareID, then cware_detail by CwID, then course_user_course
		// by cid. History rows with no match in those tables are dropped, and sorting newest first
		// makes the first row the latest watch. Returns null when nothing matches or the query
		// fails.
		String sql = "select b.cid,c.boardid,d.subjectname from History as a,CWARE as b," +
				"cware_detail as c, course_user_course as d where a.Uid = ? " +
				"and a.CwareID=b._id and c.CwID=b.CwID  and b.cid=d.courseid order by HistoryTime desc";
		String[] condition = { uid };
		try {
			cursor = DbHelper.getInstance().query(sql, condition);
			if (cursor.getCount() > 0 && cursor.moveToFirst()) {
				info = new Video();
				String courseid = cursor.getString(0);
				String boardid = cursor.getString(1);
				String subjectname = cursor.getString(2);
				info.setCourseID(courseid);
				info.setBoardID(boardid);
				info.setSubjectName(subjectname);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return info;

	}

	/**
	 * 获取某个视频的最后播放位置
	 */
	public static int getLastPlayPosition(String videoID, String cwareID, String uid) {
		int result = 0;
		String videoIDStr = Integer.valueOf(videoID).toString();
		String[] args = { videoIDStr, cwareID, uid };
		// Unlike isRecorded, there is no subjectid filter, so the first matching row from any
		// subject is used. Returns 0 when no row exists or an error is caught.
		String sql = "select LastPlayPosition from History where _id = ? and CwareID = ? and Uid = ?";
		Cursor cursor = null;
		try {
			cursor = DbHelper.getInstance().query(sql, args);
			if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
				result = cursor.getInt(cursor
						.getColumnIndex("LastPlayPosition"));
			} else {
				result = 0;
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	
	
	public static ArrayList<CourseInfo> listItemsBySubject(String subjectID,
			String uid) {
		ArrayList<CourseInfo> list = null;
		try {
			Cursor cursor = null;
			list = new ArrayList<CourseInfo>();
			// History joins CWARE only where the row's subjectid equals the cware's cid, and joins
			// the video list on the same video _id. Rows are sorted newest first. Returns an empty
			// list when nothing matches and null if any step throws.
			String sql = "select distinct a._id,a.cwareid,a.historytime,a.lastplayposition,b.cwarename,c.videoname,c.length,b.CwareUrl,b.CwID from History as a inner join CWARE as b on a.cwareid = b._id and a.subjectid = b.cid inner join cware_innerlistvideo as c on b._id = c.innercwareid and a._id =c._id where a.subjectid = ? and a.Uid = ? order by a.historytime desc";
			String[] args = { subjectID, uid };
			cursor = DbHelper.getInstance().query(sql, args);
			while (cursor.moveToNext()) {
				CourseInfo item = new CourseInfo();
				item.setVideoID(cursor.getString(0));
				item.setCwareID(cursor.getString(1));
				item.setHistoryTime(cursor.getString(2));
				// The position is stored in milliseconds and copied unchanged, only widened to
				// double.
				item.setLastPlayPosition((double) cursor.getInt(3));
				item.setCwareName(cursor.getString(4));
				item.setVideoName(cursor.getString(5));
				item.setLength(cursor.getInt(6));
				item.setCwareUrl(cursor.getString(7));
				item.setCwID(cursor.getString(8));
				item.setSubjectID(subjectID);
				list.add(item);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
			list = null;
		}
		return list;
	}
	
	/**
	 * 修改观看记录的subjectid
	 */
	public static void moveSubject(String subjectID, String oldSubjectID) {
		// Moves every row of the current user from the old subject to the new one. Exceptions are
		// not caught here.
		String sql = "update history set subjectid = ? where subjectid = ? and uid = ? ";
		String[] args = { subjectID, oldSubjectID, UserSession.getUid() };
		DbHelper.getInstance().execSQL(sql, (Object[]) args);
	}
	
	/**
	 * 获取未同步的共建记录
	 */
	public static List<Map<String, String>> listUnsyncedGongJian() {
		Cursor cursor = null;
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		try {
			// Only isGongJian rows of the current user whose GongJianSynStatus is not 1 are
			// returned.
			String sql = "select _id,CwareID,HistoryTime,LastPlayPosition from history where GongJianSynStatus <> 1 and isGongJian = 1 and Uid = ?";
			String[] args = { UserSession.getUid() };
			cursor = DbHelper.getInstance().query(sql, args);
			while (cursor.moveToNext()) {
				Map<String, String> map = new LinkedHashMap<String, String>();
				map.put("videoID", cursor.getString(0));
				map.put("cwareID", cursor.getString(1));
				map.put("studyDate", cursor.getString(2));
				// Converts milliseconds to whole seconds, rounding half up: 90500 gives 90.5,
				// which becomes "91".
				map.put("lastPlayPosition", ""
						+ (int) Math.round(cursor.getLong(3) / 1000.0));
				list.add(map);
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
	
	/**
	 * 标记共建记录已同步
	 */
	public static void markGongJianSynced() {
		// Marks every isGongJian row of the user, whether it was listed or not. The overload below
		// limits this to the rows that were sent.
		String sql = "update history set GongJianSynStatus = 1 where isGongJian = 1 and Uid = ?";
		Object[] args = {UserSession.getUid() };
		DbHelper.getInstance().execSQL(sql, args);
	}

	/**
	 * 标记上传了的共建记录为已同步
	 */
	public static void markGongJianSynced(List<Map<String, String>> sent) {
		// Only the rows that were sent, as listUnsyncedGongJian read them; a row added or changed
		// after that stays unsynced for the next upload.
		String sql = "update history set GongJianSynStatus = 1 where isGongJian = 1 and Uid = ? and _id = ? and CwareID = ? and HistoryTime = ?";
		for (Map<String, String> video : sent) {
			// The map keys are those written by listUnsyncedGongJian. studyDate carries the
			// HistoryTime text exactly as it was read, so the equality test matches the stored
			// value.
			Object[] args = {UserSession.getUid(), video.get("videoID"), video.get("cwareID"), video.get("studyDate") };
			DbHelper.getInstance().execSQL(sql, args);
		}
	}
	
	public static void saveItem(CourseInfo info) {
		if (info != null) {
			// Upsert on the row key: update first, then insert only when no row changed.
			String where = "_id = ? and CwareID = ? and Uid = ?";
			String[] args = { info.getVideoID(), info.getCwareID(), info.getUid() };
			int affectedRows = 0;
			ContentValues values = new ContentValues();
			values.put("_id", info.getVideoID());
			values.put("CwareID", info.getCwareID());
			values.put("Uid", info.getUid());
			values.put("HistoryTime", info.getUpdateTime());
			String subjectID = info.getSubjectID();
			// Leaving subjectid out when it is empty keeps the existing value on update.
			if (StringUtil.isNotEmpty(subjectID)) {
				values.put("subjectid", subjectID);
			}
			String lastPlayPosition = info.getNextBeginTime();
			// A value containing ':' is turned into seconds by TimeUtil. Any other value is taken
			// as whole seconds, for example "90" becomes 90000 ms.
			if (lastPlayPosition != null && !"".equals(lastPlayPosition)
					&& lastPlayPosition.contains(":")) {
				int seconds = TimeUtil.toSeconds(lastPlayPosition);
				int millis = seconds * 1000;
				values.put("LastPlayPosition", Integer.valueOf(millis));
			}else{
				try {
					// A null or non-numeric value throws NumberFormatException here, and the
					// position is stored as 0.
					int millis = Integer.valueOf(lastPlayPosition) * 1000;
					values.put("LastPlayPosition", Integer.valueOf(millis));
				} catch (NumberFormatException e) {
					values.put("LastPlayPosition",Integer.valueOf(0));
					e.printStackTrace();
				}
			}
			// Saved rows are marked synced, so the unsynced lists never pick them up for upload.
			values.put("synstatus", Integer.valueOf(1));
			affectedRows = DbHelper.getInstance().update("history", values, where, args);
			if (affectedRows < 1) {
				DbHelper.getInstance().insert("history", null, values);
			}
		}
	}
	
	/**
	 * 标记保存的最近14天为已同步
	 */
	public static void markAllSynced() {
		// julianday(datetime('now','localtime'))-julianday(date) 差几天
		ContentValues values = new ContentValues();
		values.put("synstatus", Integer.valueOf(1));
		String[] args = { UserSession.getUid() };
		// The julianday difference is the number of days between local now and HistoryTime, so
		// only rows under 14 days old are marked.
		DbHelper.getInstance().update("history", values, "Uid = ? and julianday(datetime('now','localtime'))-julianday(HistoryTime) <14", args);
	}

	/**
	 * 标记上传了的记录为已同步
	 */
	public static void markSynced(List<CourseInfo> sent) {
		// Each cware's sent row and its older rows, which the sent row stands for; a row added or
		// changed after the list was read has a later HistoryTime and stays unsynced.
		String sql = "update history set synstatus = 1 where Uid = ? and CwareID = ? and (HistoryTime < ? or _id = ? and HistoryTime = ?)";
		for (CourseInfo info : sent) {
			// The update time fills both placeholders. For a sent row of cware A with video 5 at
			// time T, all of A's rows before T are marked, plus video 5 at T. A row of another
			// video at exactly T stays unsynced.
			Object[] args = { info.getUid(), info.getCwareID(), info.getUpdateTime(), info.getVideoID(), info.getUpdateTime() };
			DbHelper.getInstance().execSQL(sql, args);
		}
	}
	
	/**
	 * 观看记录转换为json
	 */
	public static String toJson(List<CourseInfo> cwareHisList) {
		String jsonStr = "";
		// A null list gives an empty string, while an empty list gives an object whose history
		// array is empty.
		if (cwareHisList == null) {
			return jsonStr;
		}
		JSONObject object = new JSONObject();
		JSONArray historyArray = new JSONArray();
		try {
			int len = cwareHisList.size();
			for (int i = 0; i < len; i++) {
				JSONObject obj = new JSONObject();
				obj.put("uid", cwareHisList.get(i).getUid());
				obj.put("cwareid", cwareHisList.get(i).getCwareID());
				obj.put("videoid", cwareHisList.get(i).getVideoID());
				// The key is spelled this way in the payload, and its value is the position in
				// seconds as text.
				obj.put("nextBegineTime", cwareHisList.get(i).getNextBeginTime());
				obj.put("updateTime", cwareHisList.get(i).getUpdateTime());
				obj.put("cwareUrl", cwareHisList.get(i).getCwareUrl());
				historyArray.put(i, obj);
			}
			object.put("history", historyArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Written even if a put failed, so a JSONException can leave a partial object.
		jsonStr = object.toString();
		return jsonStr;
	}

	/**
	 * 返回最近14天的未同步的历史记录
	 */
	public static List<CourseInfo> listRecentUnsynced14Days(String uid) {
		List<CourseInfo> list = null;
		// An empty uid returns null rather than a list.
		if (StringUtil.isEmpty(uid)) {
			return list;
		}
		// Sorting by CwareID and then by HistoryTime descending puts the newest row of each cware
		// first in its group.
		String sql = "select a._id,a.CwareID,a.Uid,a.HistoryTime,a.LastPlayPosition,b.cwareurl from history as a inner join cware as b on a.cwareid = b._id where a.synstatus <>1 and  a.Uid = ? and julianday(datetime('now','localtime'))-julianday(a.HistoryTime) <14 order by a.CwareID,a.HistoryTime desc";
		String[] args = { uid };
		Cursor cursor = DbHelper.getInstance().query(sql, args);
		list = new ArrayList<CourseInfo>();
		String currentCwareID = "";
		while (cursor.moveToNext()) {
			// Only the first row of each CwareID group is kept. For rows (A,t3), (A,t1), (B,t2),
			// the result is A at t3 and B at t2.
			if (!currentCwareID.equals(cursor.getString(1))) {
				currentCwareID = cursor.getString(1);
				CourseInfo item = new CourseInfo();
				item.setVideoID(cursor.getString(0));
				item.setCwareID(currentCwareID);
				item.setUid(cursor.getString(2));
				item.setUpdateTime(cursor.getString(3));
				// Milliseconds are divided into whole seconds with truncation, so 90500 becomes
				// "90".
				item.setNextBeginTime(cursor.getInt(4) / 1000 + "");
				item.setCwareUrl(cursor.getString(5));
				list.add(item);
			}
		}
		cursor.close();
		return list;
	}
	
	/**
	 * 从数据库中取出最近7天还未同步的记录 后去每门课程的一个最新时间以及秒数
	 */
	public static ArrayList<CourseInfo> listRecentUnsynced7Days(String uid,
			String subjectID) {
		ArrayList<CourseInfo> list = null;
		// Only subjectID is checked, and an empty one returns null. The uid is passed through
		// unchecked.
		if (StringUtil.isEmpty(subjectID)) {
			return list;
		}
		// Same grouping as the 14-day list, but limited to one subject and rows under 7 days old.
		String sql = "select a._id,a.CwareID,a.Uid,a.HistoryTime,a.LastPlayPosition,b.cwareurl from history as a inner join cware as b on a.cwareid = b._id where a.synstatus <>1 and  a.Uid = ? and a.subjectid = ? and julianday(datetime('now','localtime'))-julianday(a.HistoryTime) <7 order by a.CwareID,a.HistoryTime desc";
		String[] args = { uid, subjectID };
		Cursor cursor = DbHelper.getInstance().query(sql, args);
		list = new ArrayList<CourseInfo>();
		String currentCwareID = "";
		while (cursor.moveToNext()) {
			if (!currentCwareID.equals(cursor.getString(1))) {
				currentCwareID = cursor.getString(1);
				CourseInfo item = new CourseInfo();
				item.setVideoID(cursor.getString(0));
				item.setCwareID(currentCwareID);
				item.setUid(cursor.getString(2));
				item.setUpdateTime(cursor.getString(3));
				item.setNextBeginTime(cursor.getInt(4) / 1000 + "");
				item.setCwareUrl(cursor.getString(5));
				list.add(item);
			}
		}
		cursor.close();
		return list;
	}
	
}
