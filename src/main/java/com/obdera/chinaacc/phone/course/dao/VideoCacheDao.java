/*
 * Reads and writes the local SQLite tables behind cached course videos. cware_innerlistvideo holds
 * one row per video, keyed by video id and courseware id, and video_part holds the parts of a
 * courseware; download, History and cware_user_favorite are joined in for download state, playback
 * and favorites. Writers upsert by trying an update first and inserting only when no row matched.
 * Most readers build Lesson objects, decrypting stored URLs with the caller's key, and the list
 * builders interleave part name Strings with Lessons in one untyped list. A per-row deleted
 * counter, added on demand by ensureDeletedColumn, hides a video from queryNonDeletedVideos once
 * it reaches 3, and saveVideo resets it to 0.
 */
package com.obdera.chinaacc.phone.course.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.course.model.CourseInfo;
import com.obdera.chinaacc.phone.course.model.Lesson;
import com.obdera.chinaacc.phone.course.model.Unit;
import com.obdera.frame.crypto.AesUtil;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 功能： 视频缓存数据库接口
 */
public class VideoCacheDao {

	/**
	 * 将某课件下所有视频的删除计数加一
	 * 
	 * @param cwareid 所属课程ID
	 */
	public static void markVideoDeleted(String cwareid) {
		// The column is checked first because on databases created without a deleted column the
		// update below would otherwise throw.
		ensureDeletedColumn();
		try {
			// Each call raises the counter of every video of the courseware by one.
			// queryNonDeletedVideos keeps rows only while deleted is below 3 or null, so a row
			// that saveVideo set to 0 disappears after three calls.
			String sql = "update CWARE_INNERLISTVIDEO set deleted = deleted+1 where InnerCwareID = ?";
			Object[] params = new Object[] { cwareid };
			DbHelper.getInstance().execSQL(sql, params);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 检查是否存在deleted字段，不存在则加一个
	 */
	public static void ensureDeletedColumn() {
		try {
			// Reads the stored CREATE statement of the video table, matching three spellings of
			// its name; only the first returned row is inspected.
			Cursor cursor = DbHelper.getInstance().rawQuery("SELECT  sql FROM sqlite_master where tbl_name in ('cware_innerlistvideo','CWARE_INNERLISTVIDEO','Cware_InnerListVideo')", null);
			if (cursor.moveToFirst()) {
				String sql = cursor.getString(0);
				// The test is a case-insensitive substring search over the whole CREATE text.
				if (!sql.toLowerCase().contains("deleted")) {
					// Adding the column leaves existing rows with null, which the deleted filter
					// in queryNonDeletedVideos treats as not deleted.
					DbHelper.getInstance().exec("ALTER TABLE cware_innerlistvideo add column deleted NUMERIC");
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 检测视频是否已经存在
	 * 
	 * @param videoId 视频ID
	 * @param courseId 课程ID
	 * @return 存在返回 true
	 */
	public static boolean videoExists(String videoId, String courseId) {
		String[] params = new String[] { videoId, courseId };
		String sql = "select _id from CWARE_INNERLISTVIDEO where _id = ? and InnerCwareID = ?";
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, params);
		// getCount is enough here because the selected column is never read. The same video id
		// stored under a different courseware id gives false.
		boolean videoExists = cursor.getCount() > 0;
		cursor.close();
		return videoExists;
	}

	/**
	 * 检测某门课程是否已经有视频数据
	 * 
	 * @param courseId 课程ID
	 * @return 有视频数据返回 true
	 */
	public static boolean hasVideosForCware(String courseId) {
		String[] params = new String[] { courseId };
		// True when at least one row exists for the courseware, whatever its part or its deleted
		// counter.
		String sql = "select _id from CWARE_INNERLISTVIDEO where InnerCwareID = ?";
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, params);
		boolean videoExists = cursor.getCount() > 0;
		cursor.close();
		return videoExists;
	}

	/**
	 * 保存视频，已存在则更新，否则插入
	 * 
	 * @param courseId 所属课程ID
	 * @param videoId 视频ID
	 * @param name 视频名称
	 * @param size 长度
	 * @param audio 音频地址
	 * @param video 视频地址
	 * @param videoHd 高清视频地址
	 * @param videoType 类型
	 * @param isDownload 下载标识
	 * @param partid 所属章节ID
	 * @param demotype demotype 字段
	 * @param zipaudio 压缩包音频地址
	 * @param zipvideo 压缩包视频地址
	 * @param zipvideoHD 压缩包高清视频地址
	 * @param videoOrder 视频排序
	 * @param updateTime 写入 videoType 字段的值
	 * @param modTime 更新时间
	 */
	public static void saveVideo(final String courseId, final String videoId, String name, int size, final String audio, final String video, final String videoHd,
			final int videoType, final int isDownload, String partid, String demotype, String zipaudio, String zipvideo, String zipvideoHD, String videoOrder, String updateTime,
			String modTime) {
		// The current time, not modTime, goes into UpdateTime on both the update and the insert.
		String downloadTime = DateUtil.formatDateTime(new Date());
		String[] params = new String[] { videoId, courseId };
		ContentValues content = new ContentValues();
		content.put("_id", videoId);
		content.put("InnerCwareID", courseId);
		content.put("videoOrder", videoOrder);
		content.put("VideoName", name);
		content.put("length", size);
		content.put("UpdateTime", downloadTime);
		// Column names and values are paired as given: videoType goes into Type, and the
		// updateTime argument goes into the videoType column. queryPlayableVideos and
		// queryNonDeletedVideos later read that column back as the Lesson short name.
		content.put("Type", videoType);
		content.put("IsDownload", isDownload);
		content.put("partid", partid);
		content.put("demotype", demotype);
		content.put("videoType", updateTime);
		content.put("modTime", modTime);
		// During the update only non-empty URLs are written, so an existing row keeps its stored
		// URL when the new one is empty. For example, an audio value of "" leaves audiourl
		// unchanged.
		if (!TextUtils.isEmpty(audio)) {
			content.put("audiourl", audio);
		}
		if (!TextUtils.isEmpty(video)) {
			content.put("videourl", video);
		}
		if (!TextUtils.isEmpty(videoHd)) {
			content.put("videoHDurl", videoHd);
		}
		if (!TextUtils.isEmpty(zipaudio)) {
			content.put("zipaudiourl", zipaudio);
		}
		if (!TextUtils.isEmpty(zipvideo)) {
			content.put("zipvideourl", zipvideo);
		}
		if (!TextUtils.isEmpty(zipvideoHD)) {
			content.put("zipvideohdurl", zipvideoHD);
		}
		// Saving again resets the counter raised by markVideoDeleted, so the video becomes visible
		// to queryNonDeletedVideos again.
		content.put("deleted", 0);
		// The row key is the pair (_id, InnerCwareID), so the same video id under two coursewares
		// yields two rows.
		int update = DbHelper.getInstance().update("CWARE_INNERLISTVIDEO", content, "_id= ? and InnerCwareID = ?", params);
		// No row matched, so an insert follows. Here all six URL columns are written even when
		// empty, so a new row stores empty or null URLs exactly as given.
		if (update <= 0) {
			content.put("audiourl", audio);
			content.put("videourl", video);
			content.put("videoHDurl", videoHd);
			content.put("zipaudiourl", zipaudio);
			content.put("zipvideourl", zipvideo);
			content.put("zipvideohdurl", zipvideoHD);
			content.put("modTime", modTime);
			DbHelper.getInstance().insert("CWARE_INNERLISTVIDEO", null, content);
		}
	}

	// 保存章节列表，已存在则更新，否则插入
	public static void savePartList(ArrayList<Unit> partList, String courseId) {
		if (null != partList) {
			for (Unit unit : partList) {
				// The caller's Unit objects are changed: each unit id is overwritten with courseId
				// before saving.
				unit.setUnitId(courseId);
				// Rows are keyed by (CwareID, PartID). PartID comes from the unit's name, PartName
				// from its course id, outchapterID from its video name and partorder from its
				// summary. queryParts reads this mapping back, except partorder, which it uses
				// only for sorting.
				String[] params = new String[] { courseId, unit.getName() };
				ContentValues content = new ContentValues();
				content.put("CwareID", unit.getUnitId());
				content.put("PartID", unit.getName());
				content.put("PartName", unit.getCourseId());
				content.put("outchapterID", unit.getVideoName());
				content.put("partorder", unit.getSummary());
				int update = DbHelper.getInstance().update("video_part", content, "CwareID= ? and PartID = ?", params);
				// The puts below repeat values already in content, so the insert writes the same
				// five columns the update tried.
				if (update <= 0) {
					content.put("CwareID", unit.getUnitId());
					content.put("PartID", unit.getName());
					content.put("PartName", unit.getCourseId());
					content.put("outchapterID", unit.getVideoName());
					content.put("partorder", unit.getSummary());
					DbHelper.getInstance().insert("video_part", null, content);
				}
			}
		}

	}

	/**
	 * 按照Part获取所有未删除的视频，章节名后紧跟该章节的视频
	 * 
	 * @param courseId 课程ID
	 * @param dKey 解密key
	 * @param uid 用户ID
	 * @param subjectid 科目ID
	 * @return 章节名与视频的混合列表，无章节时为 null
	 */
	public static ArrayList getDownloadedVideos(String courseId, String dKey, String uid, String subjectid) {
		// Returns null both for an empty courseId and for a courseware with no parts, so callers
		// must handle null.
		if (StringUtil.isEmpty(courseId)) {
			return null;
		}

		List<Unit> partList = queryParts(courseId);
		int partCount = 0;
		if (partList != null) {
			partCount = partList.size();
		}
		if (null != partList && partCount > 0) {
			ArrayList<Object> allVideosList = new ArrayList<Object>();
			ArrayList<Lesson> videosList = null;
			for (int i = 0; i < partCount; i++) {
				Unit part = partList.get(i);
				String partId = part.getName();
				// Each part's name, held in the Unit's course id field, is added before its videos
				// even when the part has none, unlike in getCachedVideos. For part P1 with videos
				// v1 and v2 and part P2 with none, the list is [P1, v1, v2, P2].
				allVideosList.add(part.getCourseId());
				try {
					// An IllegalStateException from the query is caught, so one part cannot abort
					// building the whole list.
					videosList = queryNonDeletedVideos(courseId, partId, dKey, uid, subjectid);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				if (videosList != null) {
					int videoCount = videosList.size();
					for (int j = 0; j < videoCount; j++) {
						allVideosList.add(videosList.get(j));
					}
				}

			}
			return allVideosList;
		}
		return null;
	}

	/**
	 * 获取课件下未删除的视频并附带下载信息，有章节时按章节分组
	 * 
	 * @param courseId 课程ID
	 * @param dKey 解密key
	 * @param uid 用户ID
	 * @param subjectid 科目ID
	 * @return 章节名与视频的混合列表
	 */
	public static ArrayList getCachedVideos(String courseId, String dKey, String uid, String subjectid) {
		// The list mixes part name Strings and Lesson objects; callers tell them apart by type, as
		// findVideoIndex does.
		ArrayList<Object> playAllList = new ArrayList<Object>();
		Map<String, Object> map = null;
		List<Unit> partList = queryParts(courseId);

		// A null from queryParts means no part rows or a query error. It switches to the flat
		// branch below, which lists every video of the courseware from queryVideos without part
		// headers and without the deleted filter.
		if (null != partList) {
			int partCount = partList.size();
			// A non-null but empty part list returns null, while the flat branch returns an empty
			// list when nothing is found.
			if (partCount < 1) {
				return null;
			}
			ArrayList<Lesson> videosList = null;
			for (int i = 0; i < partCount; i++) {
				Unit part = partList.get(i);
				String partId = part.getName();
				// The display name of a part is stored in the Unit's course id field; its PartID
				// is in the name field.
				String partName = part.getCourseId();

				try {
					videosList = queryNonDeletedVideos(courseId, partId, dKey, uid, subjectid);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				if (videosList != null) {
					int videoCount = videosList.size();
					// A part's name is added only when it has at least one video, so empty parts
					// leave no header.
					if (videoCount > 0) {
						playAllList.add(partName);
					}

					for (int j = 0; j < videoCount; j++) {
						// The download row is looked up by courseware and normalized video id.
						// Without such a row, the Lesson keeps the values set by
						// queryNonDeletedVideos.
						map = queryDownloadInfo(courseId, StringUtil.toVideoId(videosList.get(j).getVideoId()));
						if (map != null) {
							videosList.get(j).setDownloadType((Integer) map.get("Type"));
							videosList.get(j).setDownloadedSize((Integer) map.get("downloadsize"));
							videosList.get(j).setTotalSize((Integer) map.get("size"));
							videosList.get(j).setDownloadPath(getDownloadPath(courseId, StringUtil.toVideoId(videosList.get(j).getVideoId())));
							// download表中IsDownload为0时，下载状态记为4
							if (((Integer) map.get("isDownload")) == 0) {
								videosList.get(j).setDownloadState(4);
							} else {
								videosList.get(j).setDownloadState((Integer) map.get("isDownload"));
							}
							// The download path and title that remain come from the download row's
							// Path and UpdateTime, converted with String.valueOf, so the title
							// carries the download row's time.
							videosList.get(j).setDownloadPath(String.valueOf(map.get("Path")));
							videosList.get(j).setTitle(String.valueOf(map.get("UpdateTime")));
						}
						playAllList.add(videosList.get(j));
					}
				}

			}
			return playAllList;
		} else {
			// Without parts, every video of the courseware is listed via queryVideos. That query
			// joins no history or favorite tables, so those Lesson fields are not filled in.
			ArrayList<Lesson> allVideos = queryVideos(courseId, dKey);
			if (null != allVideos && allVideos.size() > 0) {
				int length = allVideos.size();
				for (int i = 0; i < length; i++) {
					map = queryDownloadInfo(courseId, StringUtil.toVideoId(allVideos.get(i).getVideoId()));
					if (map != null) {
						allVideos.get(i).setDownloadType((Integer) map.get("Type"));
						allVideos.get(i).setDownloadedSize((Integer) map.get("downloadsize"));
						allVideos.get(i).setTotalSize((Integer) map.get("size"));
						allVideos.get(i).setDownloadPath(getDownloadPath(courseId, StringUtil.toVideoId(allVideos.get(i).getVideoId())));
						// download表中IsDownload为0时，下载状态记为4
						if (((Integer) map.get("isDownload")) == 0) {
							allVideos.get(i).setDownloadState(4);
						} else {
							allVideos.get(i).setDownloadState((Integer) map.get("isDownload"));
						}
						allVideos.get(i).setDownloadPath(String.valueOf(map.get("Path")));
						allVideos.get(i).setTitle(String.valueOf(map.get("UpdateTime")));
					}
					playAllList.add(allVideos.get(i));
				}
			}
			return playAllList;
		}

	}

	/**
	 * 按照part分组，获取缓存好的视频
	 * 
	 * @param courseId 课程ID
	 * @param dKey 解密key
	 * @param uid 用户ID
	 * @param subjectid 科目ID
	 * @return 章节名与视频的混合列表
	 */
	public static ArrayList getDownloadedVideosByPart(String courseId, String dKey, String uid, String subjectid) {
		// Built like getCachedVideos, except that each part's videos come from
		// queryPlayableVideos. Only videos whose download row has IsDownload 1 are therefore
		// listed.
		ArrayList<Object> playAllList = new ArrayList<Object>();
		Map<String, Object> map = null;
		List<Unit> partList = queryParts(courseId);

		if (null != partList) {
			int partCount = partList.size();
			if (partCount < 1) {
				return null;
			}
			ArrayList<Lesson> videosList = null;
			for (int i = 0; i < partCount; i++) {
				Unit part = partList.get(i);
				String partId = part.getName();
				String partName = part.getCourseId();

				try {
					videosList = queryPlayableVideos(courseId, partId, dKey, uid, subjectid);
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				if (videosList != null) {
					int videoCount = videosList.size();
					// A part with no downloaded videos adds no header, so only parts with playable
					// content appear.
					if (videoCount > 0) {
						playAllList.add(partName);
					}

					for (int j = 0; j < videoCount; j++) {
						map = queryDownloadInfo(courseId, StringUtil.toVideoId(videosList.get(j).getVideoId()));
						if (map != null) {
							videosList.get(j).setDownloadType((Integer) map.get("Type"));
							videosList.get(j).setDownloadedSize((Integer) map.get("downloadsize"));
							videosList.get(j).setTotalSize((Integer) map.get("size"));
							videosList.get(j).setDownloadPath(getDownloadPath(courseId, StringUtil.toVideoId(videosList.get(j).getVideoId())));
							// download表中IsDownload为0时，下载状态记为4
							if (((Integer) map.get("isDownload")) == 0) {
								videosList.get(j).setDownloadState(4);
							} else {
								videosList.get(j).setDownloadState((Integer) map.get("isDownload"));
							}
							videosList.get(j).setDownloadPath(String.valueOf(map.get("Path")));
							videosList.get(j).setTitle(String.valueOf(map.get("UpdateTime")));
						}
						playAllList.add(videosList.get(j));
					}
				}

			}
			return playAllList;
		} else {
			// The flat fallback matches getCachedVideos and lists all videos from queryVideos,
			// whether downloaded or not.
			ArrayList<Lesson> allVideos = queryVideos(courseId, dKey);
			if (null != allVideos && allVideos.size() > 0) {
				int length = allVideos.size();
				for (int i = 0; i < length; i++) {
					map = queryDownloadInfo(courseId, StringUtil.toVideoId(allVideos.get(i).getVideoId()));
					if (map != null) {
						allVideos.get(i).setDownloadType((Integer) map.get("Type"));
						allVideos.get(i).setDownloadedSize((Integer) map.get("downloadsize"));
						allVideos.get(i).setTotalSize((Integer) map.get("size"));
						allVideos.get(i).setDownloadPath(getDownloadPath(courseId, StringUtil.toVideoId(allVideos.get(i).getVideoId())));
						// download表中IsDownload为0时，下载状态记为4
						if (((Integer) map.get("isDownload")) == 0) {
							allVideos.get(i).setDownloadState(4);
						} else {
							allVideos.get(i).setDownloadState((Integer) map.get("isDownload"));
						}
						allVideos.get(i).setDownloadPath(String.valueOf(map.get("Path")));
						allVideos.get(i).setTitle(String.valueOf(map.get("UpdateTime")));
					}
					playAllList.add(allVideos.get(i));
				}
			}
			return playAllList;
		}
	}

	/**
	 * 查询指定课程下的所有视频
	 * 
	 * @param courseId 课程ID
	 * @param dKey 解密key
	 * @return 视频列表，无数据时为 null
	 */
	public static ArrayList<Lesson> queryVideos(String courseId, String dKey) {
		ArrayList<Lesson> videosList = null;
		// Rows sort by videoOrder, then by _id; no part, deleted or download filter is applied.
		String sql = "select _id as videoid,VideoName as name,length,audiourl,videourl,videoHDurl,zipaudiourl,zipvideourl,zipvideoHDurl,demotype,modTime from cware_innerlistvideo where InnerCwareID = ? order by videoOrder,_id asc";
		String[] params = new String[] { courseId };
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, params);
		// Null, not an empty list, is returned when the courseware has no videos.
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				videosList = new ArrayList<Lesson>();
				do {
					Lesson item = new Lesson();
					item.setCwareId(courseId);
					item.setVideoId(cursor.getString(0));
					item.setName(cursor.getString(1));
					// Columns land in Lesson fields as given: length into sequence, demotype into
					// update time, and modTime into author.
					item.setSequence(cursor.getInt(2));
					// Decryption is split into two try blocks, so a failure skips only the
					// remaining URLs of its own group; the zip URLs are still tried after a failed
					// audio URL. Unlike the part queries, empty values are passed to
					// AesUtil.decrypt as well.
					try {
						item.setAudioUrl(AesUtil.decrypt(dKey, cursor.getString(3)));
						item.setVideoUrl(AesUtil.decrypt(dKey, cursor.getString(4)));
						item.setVideoHdUrl(AesUtil.decrypt(dKey, cursor.getString(5)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						item.setZipAudioUrl(AesUtil.decrypt(dKey, cursor.getString(6)));
						item.setZipVideoUrl(AesUtil.decrypt(dKey, cursor.getString(7)));
						item.setZipVideoHdUrl(AesUtil.decrypt(dKey, cursor.getString(8)));
					} catch (Exception e) {
						e.printStackTrace();
					}
					item.setUpdateTime(cursor.getString(9));
					item.setAuthor(cursor.getString(10));
					videosList.add(item);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return videosList;
	}

	/**
	 * 查询下载信息
	 * 
	 * @param cwareid 所属课程ID
	 * @param videoId 视频ID
	 * @return 下载信息，无记录时为 null
	 */
	public static Map<String, Object> queryDownloadInfo(String cwareid, String videoId) {
		Map<String, Object> map = null;
		// Only the first matching download row is read. Values are stored as boxed Integers and
		// Strings under fixed keys, which getCachedVideos and getDownloadedVideosByPart cast back.
		String sql = "select downloadsize,size,Type,isDownload,Path,UpdateTime from download where CwareID = ? and _id = ?";
		String[] params = new String[] { cwareid, videoId };
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, params);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				map = new HashMap<String, Object>();
				map.put("downloadsize", cursor.getInt(0));
				map.put("size", cursor.getInt(1));
				map.put("Type", cursor.getInt(2));
				map.put("isDownload", cursor.getInt(3));
				map.put("Path", cursor.getString(4));
				map.put("UpdateTime", cursor.getString(5));
			}
		}
		cursor.close();
		return map;
	}

	/**
	 * 根据课程ID查询章节列表
	 * 
	 * @param courseId 课程ID
	 * @return 章节列表，无数据时为 null
	 */
	public static List<Unit> queryParts(String courseId) {
		List<Unit> partsList = null;
		Cursor cursor = null;
		try {
			// Parts come back in descending partorder, which sets the order of headers in the
			// mixed lists.
			String sql = "select CwareID,PartID,PartName,outchapterID from video_part where CwareID = ? order by partorder desc";
			String[] params = new String[] { courseId };
			cursor = DbHelper.getInstance().rawQuery(sql, params);
			if (cursor.getCount() > 0) {
				if (cursor.moveToFirst()) {
					partsList = new ArrayList<Unit>();
					do {
						Unit item = new Unit();
						// Columns are read by name into differently named Unit fields: CwareID
						// into unit id, PartID into name, PartName into course id, and
						// outchapterID into video name.
						item.setUnitId(cursor.getString(cursor.getColumnIndex("CwareID")));
						item.setName(cursor.getString(cursor.getColumnIndex("PartID")));
						item.setCourseId(cursor.getString(cursor.getColumnIndex("PartName")));
						item.setVideoName(cursor.getString(cursor.getColumnIndex("outchapterID")));
						partsList.add(item);
					} while (cursor.moveToNext());
				}
			}
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return partsList;
	}

	/**
	 * 根据课程和Part名称查找PartID
	 * 
	 * @param courseId 课程ID
	 * @param partName part名称
	 * @return PartID
	 */
	public static String getPartId(String courseId, String partName) {
		String partId = "";
		// Matches on part name, so with duplicate names the first returned row wins. An empty
		// string, not null, means no match.
		String sql = "select PartID from video_part where CwareID = ? and PartName=?";
		String[] params = new String[] { courseId, partName };
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, params);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				partId = cursor.getString(0);
			}
		}
		cursor.close();
		return partId;
	}

	/**
	 * 根据课程和Part名称查找chapterID
	 * 
	 * @param courseId 课程ID
	 * @param partName part名称
	 * @return chapterId
	 */
	public static String getPartChapterId(String courseId, String partName) {
		String chapterId = "";
		// Same lookup as getPartId, but returns outchapterID, or an empty string when no part
		// matches.
		String sql = "select outchapterID from video_part where CwareID = ? and PartName=?";
		String[] params = new String[] { courseId, partName };
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, params);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				chapterId = cursor.getString(0);
			}
		}
		cursor.close();
		return chapterId;
	}

	/**
	 * 指定课程、章节ID下面已下载的视频 按视频顺序排序
	 * 
	 * @param courseId 课程ID
	 * @param partId 章节ID
	 * @param dKey 解密key
	 * @param uid 用户ID
	 * @param subjectid 科目ID
	 * @return 视频列表，无数据时为 null
	 */
	public static ArrayList<Lesson> queryPlayableVideos(String courseId, String partId, String dKey, String uid, String subjectid) {
		ArrayList<Lesson> videosList = null;
		// The condition b.IsDownload=1 sits in the WHERE clause, so videos without a download row
		// whose IsDownload is 1 are dropped. The history and favorite joins stay optional and only
		// supply columns 12 and 13.
		String sql = "select distinct a._id as videoid,a.VideoName,a.length,a.audiourl,a.videourl,a.videoHDurl,"
				+ "a.zipaudiourl,a.zipvideourl,a.zipvideoHDurl,a.demotype,b.path,b.IsDownload,c.LastPlayPosition,d._id,a.videoType, a.modTime from cware_innerlistvideo as a "
				+ "left join download as b on a.InnerCwareID = b.cwareid and a._id = b._id  left join history as c on a.InnerCwareID "
				+ "= c.cwareid and a._id = c._id and c.uid = ? and c.subjectid = ? left join cware_user_favorite as d on a.InnerCwareID "
				+ "= d.cwareid and a._id = d.vid and d.uid = ?  where a.InnerCwareID = ? and a.partid = ? "
				+ "and b.IsDownload=1 order by a.videoOrder,a._id asc";
		// Values must follow the placeholder order in the SQL: history uid and subjectid, then
		// favorite uid, then courseware and part.
		String[] params = new String[] { uid, subjectid, uid, courseId, partId };
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, params);
		// Normalized the same way as each row's id, so the comparison below can match the video
		// the user last played in this courseware.
		String lastHistoryId = StringUtil.normalize(getLastHistoryId(courseId, uid));
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				videosList = new ArrayList<Lesson>();
				do {
					Lesson item = new Lesson();
					String videoId = cursor.getString(0);
					videoId = StringUtil.normalize(videoId);
					item.setVideoId(videoId);
					item.setCwareId(courseId);
					// Only the row matching the last played video gets finished2 set to true.
					if (lastHistoryId.equals(videoId)) {
						item.setFinished2(true);
					} else {
						item.setFinished2(false);
					}
					item.setName(cursor.getString(1));
					item.setSequence(cursor.getInt(2));
					try {
						// An empty stored URL becomes an empty string without calling
						// AesUtil.decrypt. A decrypt failure skips the rest of its group, leaving
						// the later URLs of that group unset.
						if (StringUtil.isNotEmpty(cursor.getString(3))) {
							item.setAudioUrl(AesUtil.decrypt(dKey, cursor.getString(3)));
						} else {
							item.setAudioUrl("");
						}
						if (StringUtil.isNotEmpty(cursor.getString(4))) {
							item.setVideoUrl(AesUtil.decrypt(dKey, cursor.getString(4)));
						} else {
							item.setVideoUrl("");
						}
						if (StringUtil.isNotEmpty(cursor.getString(5))) {
							item.setVideoHdUrl(AesUtil.decrypt(dKey, cursor.getString(5)));
						} else {
							item.setVideoHdUrl("");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (StringUtil.isNotEmpty(cursor.getString(6))) {
							item.setZipAudioUrl(AesUtil.decrypt(dKey, cursor.getString(6)));
						} else {
							item.setZipAudioUrl("");
						}
						if (StringUtil.isNotEmpty(cursor.getString(7))) {
							item.setZipVideoUrl(AesUtil.decrypt(dKey, cursor.getString(7)));
						} else {
							item.setZipVideoUrl("");
						}
						if (StringUtil.isNotEmpty(cursor.getString(8))) {
							item.setZipVideoHdUrl(AesUtil.decrypt(dKey, cursor.getString(8)));
						} else {
							item.setZipVideoHdUrl("");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					item.setUpdateTime(cursor.getString(9));
					// Column 11 is b.IsDownload, and the path in column 10 is copied only when the
					// state is 1.
					item.setDownloadState(cursor.getInt(11));
					if (item.getDownloadState() == 1 && !cursor.isNull(10)) {
						item.setDownloadPath(cursor.getString(10));
					}
					// A non-null LastPlayPosition means a history row joined for this user and
					// subject. The position is stored as the lesson id and the item is marked
					// selected.
					if (!cursor.isNull(12)) {
						item.setLessonId(cursor.getInt(12));
						item.setSelected(true);
					}
					// A non-null column 13 means a favorite row joined for this user, which is
					// recorded as progress 1.
					if (!cursor.isNull(13)) {
						item.setProgress(1);
					}
					// Column 14 is the videoType column, which saveVideo fills from its updateTime
					// argument; column 15 is modTime.
					item.setShortName(cursor.getString(14));
					item.setAuthor(cursor.getString(15));
					videosList.add(item);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return videosList;
	}

	/**
	 * 查询某个Part下未被删除的视频
	 * 
	 * @param courseId 课程ID
	 * @param partId partID
	 * @param dKey 解密key
	 * @param uid 用户ID
	 * @param subjectid 科目ID
	 * @return 视频列表，无数据时为 null
	 */
	public static ArrayList<Lesson> queryNonDeletedVideos(String courseId, String partId, String dKey, String uid, String subjectid) {
		// Runs first so that the deleted column named in the WHERE clause exists on databases
		// created without it.
		ensureDeletedColumn();
		ArrayList<Lesson> videosList = null;
		// Same joins as queryPlayableVideos but without the IsDownload filter, so the download
		// columns may be null. Rows are kept while deleted is below 3 or null.
		String sql = "select distinct a._id as videoid,a.VideoName,a.length,a.audiourl,a.videourl,a.videoHDurl,"
				+ "a.zipaudiourl,a.zipvideourl,a.zipvideoHDurl,a.demotype,b.path,b.IsDownload,c.LastPlayPosition,d._id,a.videoType, a.modTime from cware_innerlistvideo as a "
				+ "left join download as b on a.InnerCwareID = b.cwareid and a._id = b._id  left join history as c on a.InnerCwareID "
				+ "= c.cwareid and a._id = c._id and c.uid = ? and c.subjectid = ? left join cware_user_favorite as d on a.InnerCwareID "
				+ "= d.cwareid and a._id = d.vid and d.uid = ?  where a.InnerCwareID = ? and a.partid = ? and (a.deleted<3 or a.deleted is null) order by a.videoOrder,a._id asc";
		// Placeholder order is the same as in queryPlayableVideos.
		String[] params = new String[] { uid, subjectid, uid, courseId, partId };
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, params);
		String lastHistoryId = StringUtil.normalize(getLastHistoryId(courseId, uid));
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				videosList = new ArrayList<Lesson>();
				do {
					Lesson item = new Lesson();
					String videoId = cursor.getString(0);
					videoId = StringUtil.normalize(videoId);
					item.setVideoId(videoId);
					item.setCwareId(courseId);
					if (lastHistoryId.equals(videoId)) {
						item.setFinished2(true);
					} else {
						item.setFinished2(false);
					}
					item.setName(cursor.getString(1));
					item.setSequence(cursor.getInt(2));
					try {
						if (StringUtil.isNotEmpty(cursor.getString(3))) {
							item.setAudioUrl(AesUtil.decrypt(dKey, cursor.getString(3)));
						} else {
							item.setAudioUrl("");
						}
						if (StringUtil.isNotEmpty(cursor.getString(4))) {
							item.setVideoUrl(AesUtil.decrypt(dKey, cursor.getString(4)));
						} else {
							item.setVideoUrl("");
						}
						if (StringUtil.isNotEmpty(cursor.getString(5))) {
							item.setVideoHdUrl(AesUtil.decrypt(dKey, cursor.getString(5)));
						} else {
							item.setVideoHdUrl("");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						if (StringUtil.isNotEmpty(cursor.getString(6))) {
							item.setZipAudioUrl(AesUtil.decrypt(dKey, cursor.getString(6)));
						} else {
							item.setZipAudioUrl("");
						}
						if (StringUtil.isNotEmpty(cursor.getString(7))) {
							item.setZipVideoUrl(AesUtil.decrypt(dKey, cursor.getString(7)));
						} else {
							item.setZipVideoUrl("");
						}
						if (StringUtil.isNotEmpty(cursor.getString(8))) {
							item.setZipVideoHdUrl(AesUtil.decrypt(dKey, cursor.getString(8)));
						} else {
							item.setZipVideoHdUrl("");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					item.setUpdateTime(cursor.getString(9));
					// Column 11 is null for videos without a download row; the path is still
					// copied only when the state read here is 1.
					item.setDownloadState(cursor.getInt(11));
					if (item.getDownloadState() == 1 && !cursor.isNull(10)) {
						item.setDownloadPath(cursor.getString(10));
					}
					if (!cursor.isNull(12)) {
						item.setLessonId(cursor.getInt(12));
						item.setSelected(true);
					}
					if (!cursor.isNull(13)) {
						item.setProgress(1);
					}
					item.setShortName(cursor.getString(14));
					item.setAuthor(cursor.getString(15));
					videosList.add(item);
				} while (cursor.moveToNext());
			}
		}
		cursor.close();
		return videosList;
	}

	/**
	 * 获取下载路径
	 * 
	 * @param courseId 课程ID
	 * @param videoId 视频ID
	 * @return 下载路径，未下载时为 null
	 */
	public static String getDownloadPath(String courseId, String videoId) {
		String path = null;
		// Only a row with IsDownload 1 counts; any other value, or no row, gives null.
		String sql = "select path from download where CwareID = ? and _id = ? and IsDownload = 1";
		String[] params = new String[] { courseId, videoId };
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, params);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
		}
		cursor.close();
		return path;
	}

	/**
	 * 获取下载更新时间
	 * 
	 * @param courseId 课程ID
	 * @param videoId 视频ID
	 * @return 更新时间，未下载时为 null
	 */
	public static String getDownloadUpdateTime(String courseId, String videoId) {
		String time = null;
		// Same filter as getDownloadPath, but returns the download row's UpdateTime.
		String sql = "select UpdateTime from download where CwareID = ? and _id = ? and IsDownload = 1";
		String[] params = new String[] { courseId, videoId };
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, params);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				time = cursor.getString(0);
			}
		}
		cursor.close();
		return time;
	}

	/**
	 * 功能：取该用户在某课件下最近一次播放的视频ID 参数：cwareId 课程编号, uid 用户ID 返回值：视频ID，无记录时为空串
	 */
	private static String getLastHistoryId(String cwareId, String uid) {
		String videoId;
		// Only the first row of the descending HistoryTime order is used. Unlike the history join
		// in the video queries, subjectid is not part of this filter, so plays in any subject
		// count.
		String sql = "select _id from History where CwareID = ? and Uid = ? order by HistoryTime desc";
		String[] params = new String[] { cwareId, uid };
		Cursor cursor = DbHelper.getInstance().rawQuery(sql, params);
		if (cursor.getCount() > 0) {
			if (cursor.moveToFirst()) {
				videoId = cursor.getString(0);
				cursor.close();
				return videoId;
			}
		}
		cursor.close();
		return "";
	}

	/**
	 * 功能：取最后一次学习的记录 参数：uid 用户ID, subjectid 科目ID 返回值：学习记录对象
	 */
	public static CourseInfo getLastStudyRecord(String uid, String subjectid) {
		CourseInfo course = null;
		try {
			// An empty uid skips the query and returns null.
			if (!TextUtils.isEmpty(uid)) {
				// Because of the inner joins, a record appears only when the played video, its
				// courseware, the user's course row and the courseware detail all exist. With
				// Max(a.HistoryTime) and grouping by subject, SQLite takes the other bare columns
				// from the row holding the latest HistoryTime.
				String sql = "select a._id,a.CwareID,e.progress,Max(a.HistoryTime) as HistoryTime,"
						+ "b.videoname,c.cwarename,c.cwid,c.cwareurl,d.subjectname,d.courseid,e.cwareImg,e.mobileTitle "
						+ "from History as a inner join cware_innerlistvideo as b on a.cwareid = b.innercwareid and a._id "
						+ "= b._id inner join cware as c on c._id = b.innercwareid  inner join course_user_course as d on "
						+ "d.courseid=a.subjectid and d.uid=a.uid inner join cware_detail as e on c.cwid = e.cwid where a.Uid = ? "
						+ "and a.subjectid = ?group by a.subjectid order by a.HistoryTime desc";
				String[] params = new String[] { uid, subjectid };
				Cursor cursor = DbHelper.getInstance().rawQuery(sql, params);
				// Only the first row is read; with subjectid fixed in the WHERE clause, the
				// grouping leaves at most one row.
				if (cursor.moveToNext()) {
					course = new CourseInfo();
					// Columns map as given: e.progress into progress, subjectname into memo,
					// d.courseid into subject id, cwareImg into cover URL, and mobileTitle into
					// grade.
					course.setVideoId(cursor.getString(0));
					course.setCwareId(cursor.getString(1));
					course.setProgress(cursor.getDouble(2));
					course.setUpdateTime(cursor.getString(3));
					course.setVideoName(cursor.getString(4));
					course.setCwareName(cursor.getString(5));
					course.setCwId(cursor.getString(6));
					course.setCwareUrl(cursor.getString(7));
					course.setMemo(cursor.getString(8));
					course.setSubjectId(cursor.getString(9));
					course.setCoverUrl(cursor.getString(10));
					course.setGrade(cursor.getString(11));
				}
				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return course;
	}

	public static int findVideoIndex(ArrayList dataList, String videoid) {
		// Zero is both the default and a real index, so a missing video cannot be told apart from
		// a match at position 0.
		int videoIndex = 0;
		if (dataList != null) {

			// Part name Strings in the mixed lists are skipped by the instanceof test but still
			// count toward the index, so the result indexes the whole list. With [P1, v101, v102]
			// and a videoid whose normalized form is 102, the result is 2.
			for (int i = 0; i < dataList.size(); i++) {
				Object data = dataList.get(i);
				if (data instanceof Lesson) {
					Lesson video = (Lesson) data;
					// 视频id是纯数字的才比较
					try {
						String videoId = video.getVideoId();
						// Only ids made only of digits are compared. A null id throws inside
						// the try and that item is skipped.
						if (videoId.matches("[0-9]+") && videoId.equals(StringUtil.normalize(videoid))) {
							videoIndex = i;
							break;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return videoIndex;
	}
}
