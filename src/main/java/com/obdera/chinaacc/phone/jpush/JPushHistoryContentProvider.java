/*
 * Content provider for the push message history table, serving one URI matched by exact equality;
 * any other URI gets null or 0 from each data operation. Reads and writes go through a
 * JPushDbHelper built with mVersion, and successful inserts, updates and deletes notify observers
 * of the history URI or the new row's URI. A static instance is also kept for callers that query
 * it directly instead of through a ContentResolver.
 */
package com.obdera.chinaacc.phone.jpush;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.obdera.frame.jpush.ui.JPushDbHelper;

/**
 * 推送信息ContentProvider
 */

public class JPushHistoryContentProvider extends ContentProvider {

    /**
     * Column names shared with callers for values, selections and projections; the provider itself
     * fills only DATE, PACKAGE and STATE.
     */
    public static final String PUSHID = "pushID";
    public static final String PUSHCATEGORY = "pushCategory";
    public static final String PUSHSTYLE = "pushStyle";
    public static final String TITLE = "title";
    public static final String MESSAGE = "message";
    public static final String PUBLISHER = "publisher";
    public static final String URL = "url";
    public static final String CATEGORYNAME = "categoryName";
    public static final String PUSHDATE = "pushDate";

    public static final String _ID = "_id";
    public static final String MSG_ID = "msg_id";
    public static final String UID = "uid";
    public static final String PACKAGE = "package";
    public static final String DATE = "date";
    public static final String ACTION = "action";
    public static final String STATE = "state";
    public static final String DATA = "data";  //json字串

    public static final Uri URI_JPUSH_HISTORY = Uri
            .parse("content://com.obdera.for68.phone.jpush.history");

    private static final String sJpushHistoryTable = "jpush_history";

    /**
     * Holds whichever comes first: the instance created by getInstance or the one the system
     * creates and passes through onCreate.
     */
    private static JPushHistoryContentProvider jpush;

    private JPushDbHelper mOpenHelper;
    /**
     * Only affects helpers created after setVersion is called, such as the one query builds
     * lazily.
     */
    private int mVersion = 2;

    /**
     * An instance built here has not run onCreate, so it has no helper until query creates one.
     */
    public static JPushHistoryContentProvider getInstance() {
        if (jpush == null) {
            jpush = new JPushHistoryContentProvider();
        }
        return jpush;
    }

    @Override
    public boolean onCreate() {
        if (jpush == null) {
            jpush = this;
        }
        mOpenHelper = new JPushDbHelper(getContext(), this.mVersion);
        return true;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        if (URI_JPUSH_HISTORY.equals(uri)) {
            SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
            count = db.delete(sJpushHistoryTable, selection, selectionArgs);
            if (count > 0) {
                getContext().getContentResolver().notifyChange(
                        URI_JPUSH_HISTORY, null);
            }
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/jpush";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Uri insertUri = null;
        if (URI_JPUSH_HISTORY.equals(uri)) {
            // Defaults are the current time in ms, this app's package name and state false, which
            // SQLite stores as 0, so the unread filters that match "0" include new rows.
            if (!values.containsKey(DATE)) {
                values.put(DATE, System.currentTimeMillis());
            }
            if (!values.containsKey(PACKAGE)) {
                values.put(PACKAGE, getContext().getPackageName());
            }
            if (!values.containsKey(STATE)) {
                values.put(STATE, false);
            }
            SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
            // insert returns -1 on failure, which is turned into IllegalArgumentException; a
            // positive row id such as 7 gives the history URI with "/7" appended.
            long rowId = db.insert(sJpushHistoryTable, "query", values);
            if (rowId > 0) {
                insertUri = Uri
                        .withAppendedPath(URI_JPUSH_HISTORY, String.valueOf(rowId));
            }
            if (rowId >= 0) {
                getContext().getContentResolver().notifyChange(insertUri, null);
            } else {
                throw new IllegalArgumentException("Unknown Uri");
            }
        }
        return insertUri;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor c = null;
        if (URI_JPUSH_HISTORY.equals(uri)) {
            if (mOpenHelper == null)
                mOpenHelper = new JPushDbHelper(getContext(), this.mVersion);
            SQLiteDatabase db = mOpenHelper.getReadableDatabase();
            // Without a selection, results are limited to rows whose package column equals this
            // app's package.
            if (selection == null) {
                selection = PACKAGE + "=?";
                selectionArgs = new String[]{getContext().getPackageName()};
            }
            c = db.query(sJpushHistoryTable, projection, selection,
                    selectionArgs, null, null, sortOrder);
        }
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        int count = 0;
        if (URI_JPUSH_HISTORY.equals(uri)) {
            SQLiteDatabase db = this.mOpenHelper.getWritableDatabase();
            count = db.update(sJpushHistoryTable, values, selection,
                    selectionArgs);
            if (count > 0) {
                getContext().getContentResolver().notifyChange(
                        URI_JPUSH_HISTORY, null);
            }
        }
        return count;
    }

    public void setVersion(int version) {
        this.mVersion = version;
    }

}
