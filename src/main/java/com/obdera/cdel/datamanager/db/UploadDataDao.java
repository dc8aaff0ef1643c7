/*
 * Persists pending upload records in the data_manager table through DataDbManager and reads them
 * back for the current user. upsert keys rows by guid, and the three loaders build UploadInfo
 * objects from matching rows: all rows, rows of one type, or one page of one type. deleteByGuid
 * removes rows. The loaders filter by the uid AnalysisConfig holds at call time, and a failed
 * query yields an empty list rather than an exception.
 */
package com.obdera.cdel.datamanager.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.cdel.datamanager.analysis.AnalysisConfig;
import com.obdera.cdel.datamanager.analysis.UploadInfo;
import com.obdera.frame.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 上传数据库操作类
 *
 */
public class UploadDataDao {

    private static String logTag = "uploadDateBase";

    /**
     * 根据guid进行插入或更新数据
     *
     * @param record
     */
    public static void upsert(UploadInfo record) {
        // Updates by guid first and inserts only when no row changed, so a repeated guid
        // overwrites its row instead of adding a duplicate.
        String whereClause = "guid = ?";
        String[] whereArgs = {
                record.getGuid()
        };
        ContentValues values = new ContentValues();
        if (null != record) {
            values.put("userID", record.getUid());
            values.put("guid", record.getGuid());
            values.put("type", record.getType());
            values.put("data", record.getData());
            int updated = DataDbManager.getInstance().update("data_manager", values, whereClause, whereArgs);
            // 0 covers both "no existing row" and a failed update; in the failure case an insert
            // is attempted as well.
            if (updated <= 0) {
                DataDbManager.getInstance().insert("data_manager", null, values);
            }
        }
    }

    /**
     * 加载某个用户所有未提交数据项
     *
     * @return
     */
    public static List<UploadInfo> loadAll() {
        String[] args = {
                AnalysisConfig.getInstance().getUid()
        };
        // Rows are filtered by the uid read now, not the uid current when each record was saved.
        String sql = "select * from data_manager where userID = ?";
        List<UploadInfo> records = new ArrayList<UploadInfo>();
        Cursor cursor = null;
        try {
            cursor = DataDbManager.getInstance().query(sql, args);
            if (null != cursor) {
                // The fallback cursor from a failed query has no rows, so the loop adds nothing.
                while (cursor.moveToNext()) {
                    UploadInfo data = new UploadInfo();
                    data.setType(cursor.getString(cursor.getColumnIndex("type")));
                    data.setData(cursor.getString(cursor.getColumnIndex("data")));
                    data.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
                    data.setUid(cursor.getString(cursor.getColumnIndex("userID")));
                    records.add(data);
                }
                cursor.close();
            }
        } catch (Exception e) {
            // An exception inside the loop jumps here, and the rows read before it are still
            // returned.
            LogUtil.error(logTag, e.getMessage());
        }
        return records;
    }

    /**
     * 依据类型加载数据项
     *
     * @return
     */
    public static List<UploadInfo> loadByType(String type) {
        String[] args = {
                type, AnalysisConfig.getInstance().getUid()
        };
        // Same mapping as loadAll, narrowed to one type; UploadManager uses the size to choose
        // between one batch and paging.
        String sql = "select * from data_manager where type = ? and userID = ?";
        List<UploadInfo> records = new ArrayList<UploadInfo>();
        Cursor cursor = null;
        try {
            cursor = DataDbManager.getInstance().query(sql, args);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    UploadInfo data = new UploadInfo();
                    data.setType(cursor.getString(cursor.getColumnIndex("type")));
                    data.setData(cursor.getString(cursor.getColumnIndex("data")));
                    data.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
                    data.setUid(cursor.getString(cursor.getColumnIndex("userID")));
                    records.add(data);
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.error(logTag, e.getMessage());
        }
        return records;
    }
    
    /**
     * 依据类型分页加载数据项
     */
    public static List<UploadInfo> loadPage(String type,String start,String count) {
        String[] args = {
                type, AnalysisConfig.getInstance().getUid(),start,count
        };
        // SQLite's LIMIT offset,count form, e.g. start "20" and count "20" give rows 21 to 40 in
        // descending guid order; the numbers are strings because rawQuery binds only String
        // arguments.
        String sql = "select * from data_manager where type = ? and userID = ? order by guid desc limit ?,?";
        List<UploadInfo> records = new ArrayList<UploadInfo>();
        Cursor cursor = null;
        try {
            cursor = DataDbManager.getInstance().query(sql, args);
            if (null != cursor) {
                while (cursor.moveToNext()) {
                    UploadInfo data = new UploadInfo();
                    data.setType(cursor.getString(cursor.getColumnIndex("type")));
                    data.setData(cursor.getString(cursor.getColumnIndex("data")));
                    data.setGuid(cursor.getString(cursor.getColumnIndex("guid")));
                    data.setUid(cursor.getString(cursor.getColumnIndex("userID")));
                    records.add(data);
                }
                cursor.close();
            }
        } catch (Exception e) {
            LogUtil.error(logTag, e.getMessage());
        }
        return records;
    }


    /**
     * 删除数据项
     *
     * @param guid
     */
    public static void deleteByGuid(String guid) {
        // Deletes every row with this guid, whatever its user or type.
        String sql = "delete from data_manager where guid = ?";
        String[] args = {
                guid
        };
        DataDbManager.getInstance().execSql(sql, args);
    }
}
