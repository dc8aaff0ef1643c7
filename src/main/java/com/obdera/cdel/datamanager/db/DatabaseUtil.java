/*
 * Base class for database access that wraps insert, update, raw query and exec around a database
 * opened on demand. Subclasses supply openDatabase, and getDatabase calls it whenever the handle
 * is missing, closed or read-only. Each operation catches its exceptions, logs them and returns a
 * neutral result (0, an empty cursor, or nothing) instead of throwing. Callers therefore cannot
 * tell a failure from an empty outcome.
 */
package com.obdera.cdel.datamanager.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.obdera.frame.log.LogUtil;

/**
 * 数据库操作基类
 *
 */
public abstract class DatabaseUtil {

    /**
     * Assigned by subclasses in openDatabase; null until the first getDatabase call.
     */
    protected SQLiteDatabase database = null;
    /**
     * Column names for the empty fallback cursor that query returns on failure.
     */
    public String[] defaultColumns = {'d' + "efault"};

    public abstract void openDatabase();

    /**
     * 获取数据库对象database
     *
     * @return
     */
    public SQLiteDatabase getDatabase() {
        try {
            // A read-only handle counts as missing and is reopened, because insert, update and
            // execSql skip read-only databases.
            if (null == database || !database.isOpen() || database.isReadOnly()) {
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
        } finally {
            // Runs after a caught exception too, so a failed open is logged a second time here;
            // the field is returned regardless and may be null or closed.
            if (null == database || !database.isOpen()) {
                logError("\u6570\u636e\u5e93\u5b9e\u4f8b\u4e3a\u7a7a\u6216\u672a\u6253\u5f00");
            }
        }
        return database;
    }

    private static String logTag = "DatabaseUtil";

    private void logError(String message) {
        LogUtil.error(logTag, message);
    }

    /**
     * 插入记录的方法
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        // Stays 0 when the database is unavailable or an exception is caught;
        // SQLiteDatabase.insert itself returns -1 when an insert fails, so either value can mean
        // failure.
        long rowId = 0;
        // Shadows the field with whatever getDatabase returned, possibly after reopening.
        SQLiteDatabase database = getDatabase();
        if (null != database && !database.isReadOnly()) {
            try {
                rowId = database.insert(table, nullColumnHack, values);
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

        return rowId;
    }

    /**
     * 更新记录的方法
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        // Rows changed; 0 also covers an unavailable database or a caught exception, which
        // UploadDataDao.upsert reads as "insert instead".
        int nbr = 0;
        SQLiteDatabase database = getDatabase();
        if (null != database && !database.isReadOnly()) {
            try {
                nbr = database.update(table, values, whereClause, whereArgs);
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
        return nbr;
    }

    /**
     * 执行查询语句返回游标
     *
     * @param sql
     * @param selectionArgs
     * @return
     */
    public Cursor query(String sql, String[] selectionArgs) {
        SQLiteDatabase database = getDatabase();
        // Unlike the write methods, a read-only database is accepted here.
        if (null != database) {
            try {
                // The cursor is returned open, and the caller must close it.
                return database.rawQuery(sql, selectionArgs);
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
        // A failure returns an empty cursor rather than null, so moveToNext is false at once and
        // callers' loops simply produce no rows.
        return new MatrixCursor(defaultColumns);
    }

    /**
     * Returns nothing, so callers cannot learn whether the statement ran or how many rows it
     * touched.
     */
    public void execSql(String sql, Object[] selectionArgs) {
        SQLiteDatabase database = getDatabase();
        if (null != database && !database.isReadOnly()) {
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
}
