/*
 * Persists per-thread download progress in the SQLite table download_temp, keyed by download path
 * and thread id. Progress is stored once as a batch of rows and then updated row by row as threads
 * advance. It is read back as a thread-to-length map for resuming and deleted per path.
 */
package com.obdera.download.task;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.HashMap;
import java.util.Map;

/**
 * 进度缓存操作
 */
public class ProgressDao {
    private ProgressDbHelper dbHelper;
    /**
     * Opened writable in the constructor and shared by every method until close.
     */
    private SQLiteDatabase database;

    public ProgressDao(Context context) {
        dbHelper = ProgressDbHelper.getInstance(context);
        database = dbHelper.getWritableDatabase();
    }

    // 关闭数据库
    public void close() {
        // Calling close more than once does no harm, because a database that is already closed is
        // skipped.
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    // 查询下载进度
    public Map<Integer, Integer> queryProgress(String path) {
        // Maps thread id to bytes downloaded. It stays empty when the path has no rows or when the
        // query fails.
        Map<Integer, Integer> data = new HashMap<Integer, Integer>();
        Cursor cursor = null;
        try {
            cursor = database
                    .rawQuery(
                            "select threadid, downlength from download_temp where downpath=?",
                            new String[]{path});
            while (cursor.moveToNext()) {
                // If a thread id repeats for the same path, the map keeps the value of the last
                // row read.
                data.put(cursor.getInt(0), cursor.getInt(1));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    // 保存下载进度
    public void saveProgress(String path, Map<Integer, Integer> map) {
        // All rows go in one transaction, so if an insert throws, none of them are stored. Rows
        // are inserted without checking whether the path already has any.
        database.beginTransaction();
        try {
            for (Map.Entry<Integer, Integer> entry : map.entrySet()) {
                database
                        .execSQL(
                                "insert into download_temp(downpath, threadid, downlength) values(?,?,?)",
                                new Object[]{path, entry.getKey(),
                                        entry.getValue()});
            }
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    // 更新下载进度
    public void updateProgress(String path, int threadId, int pos) {
        try {
            // This matches no row, and so changes nothing, unless saveProgress stored this path
            // and thread. Errors are printed and not rethrown.
            database
                    .execSQL(
                            "update download_temp set downlength=? where downpath=? and threadid=?",
                            new Object[]{pos, path, threadId});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 删除下载进度
    public void deleteProgress(String path) {
        try {
            // Removes the rows of every thread for this path. Errors are printed and swallowed.
            database
                    .execSQL("delete from download_temp where downpath=?",
                            new Object[]{path});
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
