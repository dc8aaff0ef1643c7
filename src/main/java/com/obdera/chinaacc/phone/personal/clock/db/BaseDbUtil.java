/*
 * Base class for a SQLite database wrapper that opens the database lazily and runs inserts, raw
 * queries and SQL statements. Each operation first calls getDatabase, which reopens the database
 * through the subclass's openDatabase when it is missing, closed or read-only. Every exception is
 * logged and swallowed, so callers get fallbacks rather than errors: 0 from insert, an empty
 * cursor from query, and silence from the exec methods.
 */
package com.obdera.chinaacc.phone.personal.clock.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.obdera.frame.log.LogUtil;

/**
 * 功能:数据管理基类
 */
public abstract class BaseDbUtil {

    private static String TAG = "DatabaseUtil";
    /**
     * Columns of the empty MatrixCursor that query returns on failure, so callers get a cursor
     * with zero rows rather than null.
     */
    public String[] columnNames = new String[]{"default"};

    /**
     * Set by the subclass in openDatabase and shared by every operation on this instance.
     */
    protected SQLiteDatabase database = null;

    public SQLiteDatabase getDatabase() {
        try {
            // A read-only handle also triggers a reopen, so writes are attempted only on a handle
            // freshly requested from the subclass.
            if ((database == null) || (!database.isOpen()) || (database.isReadOnly())) {
                openDatabase();
            }
        } catch (SQLiteException e) {
            logError(e.toString());
            e.printStackTrace();
        } catch (IllegalStateException e) {
            logError(e.toString());
            e.printStackTrace();
        } catch (Exception e) {
            logError(e.toString());
            e.printStackTrace();
        }
        // This only logs; the possibly null or closed handle is still returned, and each caller
        // checks for null itself.
        if ((database == null) || (!database.isOpen())) {
            logError("数据库实例为空或未打开");
        }
        return database;
    }

    private void logError(String log) {
        LogUtil.error(TAG, log);
    }

    /**
     * Must assign the protected database field; getDatabase reads that field right after calling
     * this.
     */
    public abstract void openDatabase();

    /****
     * 数据插入操作
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        // Stays 0 when the database is missing, read-only, or the insert throws.
        // SQLiteDatabase.insert itself returns -1 on a failed insert and the new row ID otherwise.
        long count = 0;
        SQLiteDatabase db = getDatabase();
        if ((db != null) && (db.isReadOnly() == false)) {
            try {
                count = db.insert(table, nullColumnHack, values);
            } catch (SQLiteException e) {
                logError(e.toString());
                e.printStackTrace();
            } catch (IllegalStateException e) {
                logError(e.toString());
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                logError(e.toString());
                e.printStackTrace();
            } catch (Exception e) {
                logError(e.toString());
                e.printStackTrace();
            }
        }
        return count;
    }

    /****
     * 查询操作
     */
    public Cursor query(String sql, String[] selectionArgs) {
        SQLiteDatabase db = getDatabase();
        if (db != null) {
            try {
                // On success the caller owns the returned cursor and must close it.
                return db.rawQuery(sql, selectionArgs);
            } catch (SQLiteException e) {
                logError(e.toString());
                e.printStackTrace();
            } catch (IllegalStateException e) {
                logError(e.toString());
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                logError(e.toString());
                e.printStackTrace();
            } catch (Exception e) {
                logError(e.toString());
                e.printStackTrace();
            }
        }
        // Reached when there is no database or the query threw; this cursor has zero rows.
        return new MatrixCursor(columnNames);

    }

    /**
     * Arguments bind to the ? placeholders in order. Nothing is returned, so callers cannot tell
     * whether the statement ran.
     */
    public void execSQLWithArgs(String sql, Object[] selectionArgs) {
        SQLiteDatabase database = getDatabase();
        if ((database != null) && (database.isReadOnly() == false)) {
            try {
                database.execSQL(sql, selectionArgs);
            } catch (SQLiteException e) {
                logError(e.toString());
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                logError(e.toString());
                e.printStackTrace();
            } catch (IllegalStateException e) {
                logError(e.toString());
                e.printStackTrace();
            } catch (Exception e) {
                logError(e.toString());
                e.printStackTrace();
            }

        }
    }

    public void execSQL(String sql) {
        SQLiteDatabase database = getDatabase();
        if ((database != null) && (database.isReadOnly() == false)) {
            try {
                database.execSQL(sql);
            } catch (SQLiteException e) {
                logError(e.toString());
                e.printStackTrace();
            } catch (IllegalStateException e) {
                logError(e.toString());
                e.printStackTrace();
            } catch (Exception e) {
                logError(e.toString());
                e.printStackTrace();
            }
        }
    }
}
