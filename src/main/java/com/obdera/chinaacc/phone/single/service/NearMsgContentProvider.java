/*
 * Stores local message rows in one SQLite table and exposes them through a single content URI.
 * Each operation acts only when the URI passed in equals contentUri exactly; any other URI does
 * nothing, returning 0 or null. Writes use the helper's writable database and notify observers of
 * contentUri when rows change, so cursors watching it can refresh. The helper creates the table on
 * first open and recreates it empty when the version changes.
 */
package com.obdera.chinaacc.phone.single.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * 本地消息内容提供者
 */
public class NearMsgContentProvider extends ContentProvider {
    /**
     * 消息表名称
     */
    private static final String TABLE_NAME = "nearmsg";
    /**
     * URI
     */
    public static final Uri contentUri = Uri
	    .parse("content://com.obdera.chinaacc.phone.nearmsg");

    /** 数据库帮助类 */
    private DbHelper dbHelper;

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
	int count = 0;
	// Exact equality means a row URI such as contentUri/5, which insert returns, is not accepted
	// here; rows are chosen only through selection.
	if (contentUri.equals(uri)) {
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    count = db.delete(TABLE_NAME, selection, selectionArgs);
	    if (count > 0) {
		getContext().getContentResolver().notifyChange(contentUri, null);
	    }
	}
	return count;
    }

    @Override
    public String getType(Uri uri) {
	// Returns the directory type for every URI, including row URIs.
	return "vnd.android.cursor.dir/nearmsg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
	Uri rowUri = null;
	if (contentUri.equals(uri)) {
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    long rowId = db.insert(TABLE_NAME, "query", values);
	    // Because _id is declared INTEGER PRIMARY KEY, it aliases SQLite's rowid, so rowId 5
	    // yields contentUri/5, matching the row whose _id is 5.
	    if (rowId > 0) {
		rowUri = Uri.withAppendedPath(contentUri,
			String.valueOf(rowId));
	    }
	    // SQLiteDatabase.insert returns -1 on failure, which surfaces here as an exception instead
	    // of a null result.
	    if (rowId < 0) {
		throw new IllegalArgumentException("Unknown Uri");
	    }
	    getContext().getContentResolver().notifyChange(rowUri, null);
	}
	return rowUri;
    }

    @Override
    public boolean onCreate() {
	dbHelper = new DbHelper(getContext(), 1);
	return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
	    String[] selectionArgs, String sortOrder) {
	Cursor cursor = null;
	if (contentUri.equals(uri)) {
	    SQLiteDatabase db = dbHelper.getReadableDatabase();
	    cursor = db.query(TABLE_NAME, projection, selection, selectionArgs,
		    null, null, sortOrder);
	}
	return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
	    String[] selectionArgs) {
	int count = 0;
	if (contentUri.equals(uri)) {
	    SQLiteDatabase db = dbHelper.getWritableDatabase();
	    count = db.update(TABLE_NAME, values, selection, selectionArgs);
	    if (count > 0) {
		getContext().getContentResolver().notifyChange(contentUri, null);
	    }
	}
	return count;
    }

    private static class DbHelper extends SQLiteOpenHelper {

	public DbHelper(Context context, int version) {
	    super(context, "nearmsg.db", null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
	    String sql = "CREATE TABLE " + TABLE_NAME + "(_id INTEGER PRIMARY KEY,"
			+ "my_uid LONG,"
			+ "her_uid LONG,"
			+ "her_name TEXT,"
			+ "her_icon TEXT,"
			+ "type INTEGER," + "date LONG)";
	    db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    // All stored messages are discarded whenever the version passed to the constructor
	    // changes.
	    String sql = "DROP TABLE IF EXISTS " + TABLE_NAME;
	    db.execSQL(sql);
	    onCreate(db);
	}
    }
}
