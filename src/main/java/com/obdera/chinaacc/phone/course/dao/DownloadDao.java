/*
 * Static helpers over the local SQLite store reached through the DbHelper singleton. The download
 * table keeps one row per courseware id and video id, holding the user id, type, path, completion
 * flag, sizes and UpdateTime. Some helpers read or write these rows. Others look up CWARE fields
 * or read and update the downloadOpen flag, which getDownloadOpen resolves from two tables. The
 * listing methods join cware, course_user_cware, course_user_course, cware_detail and download to
 * build course folders, then run one more query per folder to fill its video list, decrypting
 * media URLs with the caller's publicKey. No state is kept between calls, and each method opens
 * and closes its own cursor.
 */
package com.obdera.chinaacc.phone.course.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.course.model.CourseFolder;
import com.obdera.chinaacc.phone.course.model.CwareSelection;
import com.obdera.chinaacc.phone.course.model.PlayInfo;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.frame.crypto.AesUtil;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.Date;

public class DownloadDao {
    /**
     * Inserts only when existsDownload finds no row for this courseware and video pair. If a row
     * already exists, it is left as it is, even if the path or uid passed here differ, and uid
     * plays no part in that check. isDownload is stored as the given string.
     */
    public static void insertDownload(String cwareId, String videoId, int type, String uid, String path, String isDownload) {
        if (!existsDownload(cwareId, videoId)) {
            ContentValues values = new ContentValues();
            values.put("CwareID", cwareId);
            values.put("_id", videoId);
            values.put("uid", uid);
            values.put("Type", type);
            values.put("Path", path);
            // UpdateTime records when the row was created, and the listing queries below sort on
            // it.
            values.put("UpdateTime", DateUtil.formatDateTime(new Date()));
            values.put("isDownload", isDownload);
            DbHelper.getInstance().insert("download", null, values);
        }
    }

    /**
     * Removes every row for the pair, whatever its uid. Errors are printed and swallowed, so the
     * caller cannot tell whether anything was deleted.
     */
    public static void deleteDownload(String cwareId, String videoId) {
        try {
            Object[] args = new Object[]{cwareId, videoId};
            DbHelper.getInstance().execSQL("delete from download where cwareID =? and _id = ?", args);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reads the flag from the first matching course row. It returns 0 when there is no row or when
     * the query throws.
     */
    public static int getCourseDownloadOpen(String courseId, String uid) {
        String[] selectionArgs = new String[]{courseId, uid};
        int downloadOpen = 0;

        try {
            Cursor cursor = DbHelper.getInstance().rawQuery("select downloadOpen from COURSE_USER_COURSE where courseId=? and uid = ?", selectionArgs);
            downloadOpen = cursor.moveToNext() ? cursor.getInt(0) : 0;
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return downloadOpen;
    }

    /**
     * The courseware table wins only when it holds exactly 1. For example, a courseware value of 0
     * with a course value of 1 returns 1. No courseware row means 0, which falls through to the
     * course table, and a value of 2 also falls through.
     */
    public static int getDownloadOpen(String courseId, String uid) {
        int downloadOpen = 0;
        String[] selectionArgs = new String[]{courseId, uid};

        try {
            Cursor cursor = DbHelper.getInstance().rawQuery("select downloadopen from course_user_cware where courseId=? and uid = ?", selectionArgs);
            if (cursor.moveToNext()) {
                downloadOpen = cursor.getInt(0);
            }

            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 不为1时改查 COURSE_USER_COURSE 表
        return downloadOpen != 1 ? getCourseDownloadOpen(courseId, uid) : downloadOpen;
    }

    /**
     * Unlike deleteDownload, this update also matches uid, so a row stored under another uid keeps
     * its old path. Failures are swallowed.
     */
    public static void updatePath(String cwareId, String videoId, String uid, String path) {
        Object[] args = new Object[]{path, cwareId, videoId, uid};

        try {
            DbHelper.getInstance().execSQL("update download set Path = ? where cwareID=? and _id = ? and uid = ?", args);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Writes only to course_user_cware. A stored 1 is then returned directly by getDownloadOpen,
     * while any other value lets the course table decide.
     */
    public static void updateDownloadOpen(String courseId, String uid, int downloadOpen) {
        Object[] args = new Object[]{downloadOpen + "", courseId, uid};

        try {
            DbHelper.getInstance().execSQL("update course_user_cware set downloadopen = ? where courseId=? and uid = ?", args);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Acts as the duplicate guard for all three insert methods. True means one or more rows share
     * the courseware id and video id.
     */
    public static boolean existsDownload(String cwareId, String videoId) {
        String[] args = new String[]{cwareId, videoId};
        Cursor cursor = DbHelper.getInstance().rawQuery("select * from download where  CwareID = ? and _id = ?", args);
        boolean exists = cursor.getCount() > 0;
        cursor.close();
        return exists;
    }

    /**
     * False when no row exists. With SQLite, getString returns the text form of an integer column,
     * so a row stored with the int 1 also compares equal to "1".
     */
    public static boolean isDownloaded(String cwareId, String videoId) {
        String[] args = new String[]{cwareId, videoId};
        Cursor cursor = DbHelper.getInstance().rawQuery("select isDownload from download where CwareID = ? and _id = ?", args);
        boolean isDown = cursor.moveToNext() && "1".equals(cursor.getString(0));
        cursor.close();
        return isDown;
    }

    /**
     * Gives the same answer as existsDownload, but stops at the first row instead of counting them
     * all.
     */
    public static boolean hasDownloadRecord(String cwareId, String videoId) {
        String[] args = new String[]{cwareId, videoId};
        Cursor cursor = DbHelper.getInstance().rawQuery("select _id from download where CwareID = ? and _id = ?", args);
        boolean found = cursor.moveToNext();
        cursor.close();
        return found;
    }

    /**
     * The video id is passed through StringUtil.encode before matching, so only rows whose _id was
     * stored in that form are found. Returns -1 unless a row with IsDownload = 1 matches.
     */
    public static int getDownloadType(String cwareId, String videoId) {
        String[] args = new String[]{cwareId, StringUtil.encode(videoId)};
        Cursor cursor = DbHelper.getInstance().rawQuery("select Type from download where CwareID = ? and _id = ?  and IsDownload = 1", args);
        int type = -1;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            type = cursor.getInt(0);
        }

        cursor.close();
        return type;
    }

    /**
     * The loop keeps the value from the last matching row and returns null when nothing matches.
     * The next three CWARE lookups follow the same rule.
     */
    public static String getCwIdByCwareId(String cwareId) {
        String cwId = null;
        String[] args = new String[]{cwareId};
        Cursor cursor = DbHelper.getInstance().rawQuery("select CwID from CWARE where _id = ?", args);

        while (cursor.moveToNext()) {
            cwId = cursor.getString(0);
        }

        cursor.close();
        return cwId;
    }

    public static String getCwareUrl(String cwareId) {
        String url = null;
        String[] args = new String[]{cwareId};
        Cursor cursor = DbHelper.getInstance().rawQuery("select CwareUrl from CWARE where _id = ?", args);

        while (cursor.moveToNext()) {
            url = cursor.getString(0);
        }

        cursor.close();
        return url;
    }

    public static String getCwareIdByCwId(String cwId) {
        String cwareId = null;
        String[] args = new String[]{cwId};
        Cursor cursor = DbHelper.getInstance().rawQuery("select _id from CWARE where CwID = ?", args);

        while (cursor.moveToNext()) {
            cwareId = cursor.getString(0);
        }

        cursor.close();
        return cwareId;
    }

    public static String getCwareName(String cwId) {
        String cwareName = null;
        String[] args = new String[]{cwId};
        Cursor cursor = DbHelper.getInstance().rawQuery("select CwareName from CWARE where CwID = ?", args);

        while (cursor.moveToNext()) {
            cwareName = cursor.getString(0);
        }

        cursor.close();
        return cwareName;
    }

    /**
     * Uses the same existence guard as insertDownload, but stores isDownload as an int and also
     * records the downloaded and total sizes as ints.
     */
    public static void insertDownloadWithSize(String cwareId, String videoId, int type, String uid, int isDownload, String path, int downloadSize, int size) {
        if (!existsDownload(cwareId, videoId)) {
            ContentValues values = new ContentValues();
            values.put("CwareID", cwareId);
            values.put("_id", videoId);
            values.put("uid", uid);
            values.put("Type", type);
            values.put("isDownload", isDownload);
            values.put("Path", path);
            values.put("downloadSize", downloadSize);
            values.put("size", size);
            values.put("UpdateTime", DateUtil.formatDateTime(new Date()));
            DbHelper.getInstance().insert("download", null, values);
        }
    }

    /**
     * Takes the sizes as long, so files beyond the int range (above 2147483647 bytes) are stored
     * without overflow. A new row is logged as a restored courseware.
     */
    public static void insertDownloadWithLongSize(String cwareId, String videoId, int type, String uid, int isDownload, String path, long downloadSize, long size) {
        if (!existsDownload(cwareId, videoId)) {
            ContentValues values = new ContentValues();
            values.put("CwareID", cwareId);
            values.put("_id", videoId);
            values.put("uid", uid);
            values.put("Type", type);
            values.put("isDownload", isDownload);
            values.put("Path", path);
            values.put("downloadSize", downloadSize);
            values.put("size", size);
            values.put("UpdateTime", DateUtil.formatDateTime(new Date()));
            DbHelper.getInstance().insert("download", null, values);
            LogUtil.info("Download1Service", "恢复课件：" + cwareId + "-" + videoId);
        }
    }

    /**
     * Returns one folder per distinct course, subject, courseware and title combination for this
     * uid that has at least one download row whose isdownload is not 1, oldest first by
     * UpdateTime. Each folder's video list is filled by a second query, run while this cursor is
     * still open.
     */
    public static ArrayList<CourseFolder> getUnfinishedCourses(String uid, String publicKey) {
        String sql = "select distinct " +
                "c.courseId,c.subjectname," +
                "a._id,d.cwaretitle " +
                "from cware as a " +
                "inner join course_user_cware as b on a.cwid=b.cwid and b.uid = ? " +
                "inner join course_user_course as c on b.courseid=c.courseId " +
                "inner join cware_detail as d on a.cwid=d.cwid " +
                "inner join download as e on a._id =e.cwareid and e.isdownload<>1 " +
                "order by e.updatetime asc";
        String[] args = new String[]{uid};
        Cursor cursor = DbHelper.getInstance().rawQuery(sql, args);
        ArrayList<CourseFolder> resultList = new ArrayList();

        while (cursor.moveToNext()) {
            CourseFolder folder = new CourseFolder();
            folder.setCourseId(cursor.getString(0));
            folder.setSubjectName(cursor.getString(1));
            folder.setCwareId(cursor.getString(2));
            folder.setCwareTitle(cursor.getString(3));
            folder.setVideoList(getUnfinishedVideos(folder.getCwareId(), publicKey));
            resultList.add(folder);
        }

        cursor.close();
        return resultList;
    }

    /**
     * Joins download rows to the inner video list on courseware id and video id, keeps only
     * unfinished rows, adds the part name from video_part, and orders them by videoOrder.
     */
    public static ArrayList<CwareSelection> getUnfinishedVideos(String cwareId, String publicKey) {
        String[] args = new String[]{cwareId};
        String sql = "select distinct b.videoname," +
                "b._id,b.audiourl,b.videourl,b.videoHDurl," +
                "b.zipaudiourl,b.zipvideourl,b.zipvideohdurl," +
                "a.IsDownload,a.Path,a.downloadsize,a.size," +
                "a.Type,c.PartName,a.CwareID " +
                "from download as a " +
                "inner join cware_innerlistvideo as b " +
                "on a.cwareid = b.innercwareid and a.cwareid = ? and a._id=b._id and a.isdownload<>1 " +
                "inner join video_part as c on c.cwareid = b.innercwareid and b.partid=c.partid " +
                "order by b.videoOrder asc";
        Cursor cursor = DbHelper.getInstance().rawQuery(sql, args);
        ArrayList<CwareSelection> resultList = new ArrayList();

        while (cursor.moveToNext()) {
            CwareSelection cwareSelection = new CwareSelection();
            cwareSelection.setVideoName(cursor.getString(0));
            // The id is normalized before it is stored on the selection, so it may differ from the
            // raw _id held in the download table.
            String videoId = StringUtil.normalize(cursor.getString(1));
            cwareSelection.setVideoId(videoId);

            // A null or empty column becomes "". Otherwise the value is decrypted with publicKey.
            // If one decrypt throws, the URLs after it in this row stay unset, but the row is
            // still added below.
            try {
                if (StringUtil.isNotEmpty(cursor.getString(2))) {
                    cwareSelection.setAudioUrl(AesUtil.decrypt(publicKey, cursor.getString(2)));
                } else {
                    cwareSelection.setAudioUrl("");
                }

                if (StringUtil.isNotEmpty(cursor.getString(3))) {
                    cwareSelection.setVideoUrl(AesUtil.decrypt(publicKey, cursor.getString(3)));
                } else {
                    cwareSelection.setVideoUrl("");
                }

                if (StringUtil.isNotEmpty(cursor.getString(4))) {
                    cwareSelection.setVideoHdUrl(AesUtil.decrypt(publicKey, cursor.getString(4)));
                } else {
                    cwareSelection.setVideoHdUrl("");
                }

                if (StringUtil.isNotEmpty(cursor.getString(5))) {
                    cwareSelection.setZipAudioUrl(AesUtil.decrypt(publicKey, cursor.getString(5)));
                } else {
                    cwareSelection.setZipAudioUrl("");
                }

                if (StringUtil.isNotEmpty(cursor.getString(6))) {
                    cwareSelection.setZipVideoUrl(AesUtil.decrypt(publicKey, cursor.getString(6)));
                } else {
                    cwareSelection.setZipVideoUrl("");
                }

                if (StringUtil.isNotEmpty(cursor.getString(7))) {
                    cwareSelection.setZipVideoHdUrl(AesUtil.decrypt(publicKey, cursor.getString(7)));
                } else {
                    cwareSelection.setZipVideoHdUrl("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // 下载状态为0时记为4
            if (cursor.getInt(8) == 0) {
                // With SQLite, a NULL IsDownload also reads as 0 through getInt, so it is mapped
                // to 4 as well. Any other value is copied unchanged.
                cwareSelection.setIsDownload(4);
            } else {
                cwareSelection.setIsDownload(cursor.getInt(8));
            }

            cwareSelection.setLocalPath(cursor.getString(9));
            // Sizes are read back as int even when they were stored as long by
            // insertDownloadWithLongSize.
            cwareSelection.setDownloadSize(cursor.getInt(10));
            cwareSelection.setSize(cursor.getInt(11));
            cwareSelection.setType(cursor.getInt(12));
            cwareSelection.setName(cursor.getString(13));
            cwareSelection.setCwareId(cursor.getString(14));
            resultList.add(cwareSelection);
        }

        cursor.close();
        return resultList;
    }

    /**
     * Works like getUnfinishedCourses but includes download rows in any state. It also selects
     * b.enddate and skips in Java each row for which DateUtil.isBeforeNow returns true.
     */
    public static ArrayList<CourseFolder> getAllDownloadCourses(String uid, String publicKey) {
        String sql = "select distinct " +
                "c.courseId,c.subjectname," +
                "a._id,d.cwaretitle,b.enddate " +
                "from cware as a " +
                "inner join course_user_cware as b on a.cwid=b.cwid and b.uid = ? " +
                "inner join course_user_course as c on b.courseid=c.courseId " +
                "inner join cware_detail as d on a.cwid=d.cwid " +
                "inner join download as e on a._id =e.cwareid " +
                "order by e.updatetime asc";
        String[] args = new String[]{uid};
        Cursor cursor = DbHelper.getInstance().rawQuery(sql, args);
        ArrayList<CourseFolder> resultList = new ArrayList();

        while (cursor.moveToNext()) {
            if (!DateUtil.isBeforeNow(cursor.getString(4))) {
                CourseFolder folder = new CourseFolder();
                folder.setCourseId(cursor.getString(0));
                folder.setSubjectName(cursor.getString(1));
                folder.setCwareId(cursor.getString(2));
                folder.setCwareTitle(cursor.getString(3));
                folder.setVideoList(getAllDownloadVideos(folder.getCwareId(), publicKey));
                resultList.add(folder);
            }
        }

        cursor.close();
        return resultList;
    }

    /**
     * Has no isdownload filter and no ORDER BY, so rows come back in whatever order SQLite
     * produces. Field mapping is the same as in getUnfinishedVideos.
     */
    public static ArrayList<CwareSelection> getAllDownloadVideos(String cwareId, String publicKey) {
        String[] args = new String[]{cwareId};
        String sql = "select distinct b.videoname," +
                "b._id,b.audiourl,b.videourl,b.videoHDurl," +
                "b.zipaudiourl,b.zipvideourl,b.zipvideohdurl," +
                "a.IsDownload,a.Path,a.downloadsize,a.size,a.Type,c.PartName,a.CwareID " +
                "from download as a " +
                "inner join cware_innerlistvideo as b " +
                "on a.cwareid = b.innercwareid and a.cwareid = ? and a._id=b._id " +
                "inner join video_part as c on c.cwareid = b.innercwareid and b.partid=c.partid";
        Cursor cursor = DbHelper.getInstance().rawQuery(sql, args);
        ArrayList<CwareSelection> resultList = new ArrayList();

        while (cursor.moveToNext()) {
            CwareSelection cwareSelection = new CwareSelection();
            cwareSelection.setVideoName(cursor.getString(0));
            String videoId = StringUtil.normalize(cursor.getString(1));
            cwareSelection.setVideoId(videoId);

            try {
                if (StringUtil.isNotEmpty(cursor.getString(2))) {
                    cwareSelection.setAudioUrl(AesUtil.decrypt(publicKey, cursor.getString(2)));
                } else {
                    cwareSelection.setAudioUrl("");
                }

                if (StringUtil.isNotEmpty(cursor.getString(3))) {
                    cwareSelection.setVideoUrl(AesUtil.decrypt(publicKey, cursor.getString(3)));
                } else {
                    cwareSelection.setVideoUrl("");
                }

                if (StringUtil.isNotEmpty(cursor.getString(4))) {
                    cwareSelection.setVideoHdUrl(AesUtil.decrypt(publicKey, cursor.getString(4)));
                } else {
                    cwareSelection.setVideoHdUrl("");
                }

                if (StringUtil.isNotEmpty(cursor.getString(5))) {
                    cwareSelection.setZipAudioUrl(AesUtil.decrypt(publicKey, cursor.getString(5)));
                } else {
                    cwareSelection.setZipAudioUrl("");
                }

                if (StringUtil.isNotEmpty(cursor.getString(6))) {
                    cwareSelection.setZipVideoUrl(AesUtil.decrypt(publicKey, cursor.getString(6)));
                } else {
                    cwareSelection.setZipVideoUrl("");
                }

                if (StringUtil.isNotEmpty(cursor.getString(7))) {
                    cwareSelection.setZipVideoHdUrl(AesUtil.decrypt(publicKey, cursor.getString(7)));
                } else {
                    cwareSelection.setZipVideoHdUrl("");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            // As in getUnfinishedVideos, a stored 0 or NULL becomes 4.
            if (cursor.getInt(8) == 0) {
                cwareSelection.setIsDownload(4);
            } else {
                cwareSelection.setIsDownload(cursor.getInt(8));
            }

            cwareSelection.setLocalPath(cursor.getString(9));
            cwareSelection.setDownloadSize(cursor.getInt(10));
            cwareSelection.setSize(cursor.getInt(11));
            cwareSelection.setType(cursor.getInt(12));
            cwareSelection.setName(cursor.getString(13));
            cwareSelection.setCwareId(cursor.getString(14));
            resultList.add(cwareSelection);
        }

        cursor.close();
        return resultList;
    }

    /**
     * Lists courses with at least one finished download for this uid, newest download first. A row
     * with a null subject name is dropped, not returned without a name.
     */
    public static ArrayList<CategoryItem> getDownloadedSubjects(String uid) {
        String sql = "select distinct " +
                "c.courseid,c.subjectname " +
                "from cware as a " +
                "inner join course_user_cware as b on a.cwid=b.cwid and b.uid = ? " +
                "inner join course_user_course as c on b.courseid=c.courseid " +
                "inner join download as d on a._id =d.cwareid and d.isdownload=1 " +
                "order by d.updatetime desc";
        String[] args = new String[]{uid};
        Cursor cursor = DbHelper.getInstance().rawQuery(sql, args);
        ArrayList list = new ArrayList();

        while (cursor.moveToNext()) {
            CategoryItem item = new CategoryItem();
            item.setCode(cursor.getString(0));
            if (cursor.getString(1) != null) {
                item.setName(cursor.getString(1));
                list.add(item);
            }
        }

        cursor.close();
        // The fallback also runs when every row had a null subject name, not only when the query
        // found nothing.
        if (list.size() <= 0) {
            list = getFallbackSubjects(uid);
        }

        return list;
    }

    /**
     * Takes code and name from the subject table by joining it on course id. It still requires a
     * course_user_course row and a finished download, and it does not filter out null names.
     */
    public static ArrayList<CategoryItem> getFallbackSubjects(String uid) {
        String sql = "select distinct " +
                "c.cid,c.name " +
                "from cware as a " +
                "inner join course_user_cware as b on a.cwid=b.cwid and b.uid = ? " +
                "inner join subject as c on b.courseid=c.cid " +
                "inner join course_user_course as d on c.cid=d.courseid " +
                "inner join download as e on a._id =e.cwareid and e.isdownload=1 " +
                "order by e.updatetime desc";
        String[] args = new String[]{uid};
        Cursor cursor = DbHelper.getInstance().rawQuery(sql, args);
        ArrayList<CategoryItem> list = new ArrayList();

        while (cursor.moveToNext()) {
            CategoryItem item = new CategoryItem();
            item.setCode(cursor.getString(0));
            item.setName(cursor.getString(1));
            list.add(item);
        }

        cursor.close();
        return list;
    }

    /**
     * Builds play info for each courseware of this course and uid that has a finished download,
     * newest first by UpdateTime.
     */
    public static ArrayList<PlayInfo> getDownloadedCwares(String courseId, String uid) {
        String sql = "select distinct " +
                "a._id,a.cwarename,c.cwclassname," +
                "c.cwyear,c.teachername,c.cwareImg," +
                "b.mobileopen,a.cwID,a.CwareUrl,c.cwaretitle,b.enddate " +
                "from cware as a " +
                "inner join course_user_cware as b on a.cwid=b.cwid and b.courseid = ? and b.uid = ? " +
                "inner join cware_detail as c on a.cwid=c.cwid " +
                "inner join download as d on a._id =d.cwareid and d.isdownload=1 " +
                "order by d.updatetime desc";
        String[] args = new String[]{courseId, uid};
        Cursor cursor = DbHelper.getInstance().rawQuery(sql, args);
        ArrayList<PlayInfo> list = new ArrayList();

        while (cursor.moveToNext()) {
            PlayInfo playInfo = new PlayInfo();
            playInfo.setCwareId(cursor.getString(0));
            playInfo.setCwareName(cursor.getString(1));
            playInfo.setCwClassName(cursor.getString(2));
            playInfo.setCwYear(cursor.getString(3));
            playInfo.setTeacherName(cursor.getString(4));
            playInfo.setCwareImg(cursor.getString(5));
            playInfo.setMobileOpen(cursor.getString(6));
            playInfo.setCwId(cursor.getString(7));
            playInfo.setCwareUrl(cursor.getString(8));
            playInfo.setCwareTitle(cursor.getString(9));
            String enddate = cursor.getString(10);
            // A row is kept when enddate is null or empty, is the literal text "null", or
            // DateUtil.isBeforeNow returns true for it. For example, a courseware whose enddate
            // column is empty is always listed.
            if (TextUtils.isEmpty(enddate) || "null".equals(enddate) || DateUtil.isBeforeNow(enddate)) {
                list.add(playInfo);
            }
        }

        cursor.close();
        return list;
    }
}
