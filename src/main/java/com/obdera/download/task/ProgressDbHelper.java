/*
 * Provides one shared SQLite helper for "progress.db", whose download_temp table stores one row
 * per download thread: path, thread id and bytes downloaded.
 */
package com.obdera.download.task;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 进度存储数据库
 */
public class ProgressDbHelper extends SQLiteOpenHelper {

    /**
     * Created on the first getInstance call with that call's context and reused afterwards.
     */
    private static ProgressDbHelper instance;

    private ProgressDbHelper(Context context) {
        super(context, "progress.db", null, 1);
    }

    public static ProgressDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ProgressDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "CREATE TABLE IF NOT EXISTS download_temp (_id integer primary key autoincrement, "
                + "downpath varchar(100), threadid INTEGER, downlength INTEGER)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change drops the table and recreates it, so any stored progress is lost.
        db.execSQL("DROP TABLE IF EXISTS download_temp");
        onCreate(db);
    }

}
