/*
 * Opens the shared "analysis.db" SQLite database used by the statistics DAOs and creates fourteen
 * event tables the first time it is opened. getDatabase lazily builds one helper and one cached
 * writable connection, so every DAO works through the same SQLiteDatabase. Before returning, each
 * getDatabase call runs addUnguidColumns, which adds a unguid TEXT column to any existing table
 * whose stored schema lacks it. The CREATE statements leave that column out, so freshly created
 * tables also get it there. onUpgrade is empty, so schema changes rest on that check rather than
 * on the version number.
 */
package com.obdera.analysis.store;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 统计数据库创建HELPER类
 */
public class AnalysisDbHelper extends SQLiteOpenHelper {

    /**
     * Built on the first getDatabase call with that call's context; contexts passed on later calls
     * are not used.
     */
    private static AnalysisDbHelper instance;
    /**
     * Opened once and then handed to every caller, so all DAOs share this one connection.
     */
    private static SQLiteDatabase writableDatabase;

    private static final String DATABASE_NAME = "analysis.db";
    /**
     * Stays at 1 and onUpgrade does nothing, so raising it would run no migration; the unguid
     * column is added by addUnguidColumns instead.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Paired by index with lowerCaseTableNames, because addUnguidColumns checks both spellings at
     * the same index. A new table must go into both arrays at the same position, and it also needs
     * a CREATE string and a line in createTables.
     */
    private static String[] tableNames = {"APP_RUNTIME_INFO", "USER_REGISTER_INFO",
            "USER_LOGIN_INFO", "PREVENT_USER_INFO", "VIDEO_INFO", "VIDEO_PLAY_INFO", "NOTE_INFO",
            "OPERAT_INFO", "DELETE_VIDEO_INFO", "DOWNLOAD_VIDEO_INFO", "USER_DO_PROBLEM_INFO",
            "USER_ANSWER_INFO", "USER_BUY_CLASS_INFO", "USER_BUY_BOOK_INFO"};

    private static String[] lowerCaseTableNames = {"app_runtime_info", "user_register_info",
            "user_login_info", "prevent_user_info", "video_info", "video_play_info", "note_info",
            "operat_info", "delete_video_info", "download_video_info", "user_do_problem_info",
            "user_answer_info", "user_buy_class_info", "user_buy_book_info"};

    // APP运行信息表
    private String createAppRuntimeSql = "CREATE TABLE IF NOT EXISTS APP_RUNTIME_INFO ( _id INTEGER PRIMARY KEY, "
            + "datatype VARCHAR, uid NUMERIC, runTime DATETIME, appkey VARCHAR, netType VARCHAR, mobileSystem VARCHAR, mobileModel VARCHAR, systemVersion VARCHAR, appversion VARCHAR, operator VARCHAR, "
            + "deviceId NUMERIC, resolution VARCHAR)";

    // 用户注册表
    private String createUserRegisterSql = "CREATE TABLE IF NOT EXISTS USER_REGISTER_INFO ( _id INTEGER PRIMARY KEY, "
            + "datatype VARCHAR, userid NUMERIC, mobile NUMERIC, username TEXT, registerdate DATETIME, website VARCHAR, "
            + "latitude VARCHAR, appkey VARCHAR, deviceid NUMERIC)";

    // 用户登陆信息表
    private String createUserLoginSql = "CREATE TABLE IF NOT EXISTS USER_LOGIN_INFO ( _id INTEGER PRIMARY KEY, "
            + "datatype VARCHAR, userid NUMERIC, username TEXT, logindate DATETIME,"
            + "website VARCHAR, latitude VARCHAR, appkey VARCHAR, deviceid NUMERIC)";

    // PREVENT_USER_INFO 表
    private String createPreventUserSql = "CREATE TABLE IF NOT EXISTS PREVENT_USER_INFO ( _id INTEGER PRIMARY KEY, "
            + "datatype VARCHAR, userid NUMERIC, username TEXT, appkey VARCHAR ,"
            + "netType VARCHAR, system VARCHAR, model VARCHAR, systemversion VARCHAR, "
            + "appversion VARCHAR, operator VARCHAR, latitude VARCHAR, deviceid VARCHAR, operatedate DATETIME)";

    // 视频信息表
    private String createVideoInfoSql = "CREATE TABLE IF NOT EXISTS VIDEO_INFO ( _id INTEGER PRIMARY KEY, "
            + "datatype VARCHAR, userid NUMERIC, cwareid NUMERIC, videoid NUMERIC, ischarge VARCHAR, "
            + "beginningtime DATETIME, urltype VARCHAR,requestutl VARCHAR, website VARCHAR, " 
            + "operdate DATETIME, latitude VARCHAR, appkey VARCHAR, deviceid NUMERIC)";

    // 视频播放信息表
    private String createVideoPlaySql = "CREATE TABLE IF NOT EXISTS VIDEO_PLAY_INFO ( _id INTEGER PRIMARY KEY, "
            + "datatype VARCHAR, userid NUMERIC, cwareid NUMERIC, videoid NUMERIC, endtime DATETIME, "
            + "playlen VARCHAR,requestutl VARCHAR, website VARCHAR, operdate DATETIME, " 
            + "latitude VARCHAR, appkey VARCHAR, deviceid NUMERIC)";

    // 笔记信息表
    private String createNoteSql = "CREATE TABLE IF NOT EXISTS NOTE_INFO ( _id INTEGER PRIMARY KEY, "
            + "datatype VARCHAR, userid NUMERIC, cwareid NUMERIC, videoid NUMERIC, playposition DATETIME, "
            + "notecontent TEXT, jyid NUMERIC,requestutl VARCHAR, website VARCHAR, " 
            + "operdate DATETIME, latitude VARCHAR, appkey VARCHAR, deviceid NUMERIC)";

    // 操作记录信息表
    private String createOperatSql = "CREATE TABLE IF NOT EXISTS OPERAT_INFO ( _id INTEGER PRIMARY KEY, "
            + "datatype VARCHAR, userid NUMERIC, cwareid NUMERIC, videoid NUMERIC, operatetype VARCHAR, "
            + "beforetime DATETIME, aftertime DATETIME, speednum VARCHAR, effect VARCHAR, "
            + "lighter VARCHAR, contrast VARCHAR, saturation VARCHAR, requestutl VARCHAR, website VARCHAR, "
            + "operdate DATETIME, latitude VARCHAR, appkey VARCHAR, deviceid NUMERIC)";

    // 删除视频信息表
    private String createDeleteVideoSql = "CREATE TABLE IF NOT EXISTS DELETE_VIDEO_INFO ( _id INTEGER PRIMARY KEY, "
            + "datatype VARCHAR, userid NUMERIC, cwareid NUMERIC, videoid NUMERIC, deldate DATETIME, "
            + "website VARCHAR, operdate DATETIME, " + "latitude VARCHAR, appkey VARCHAR, deviceid NUMERIC)";

    // 下载视频统计表
    private String createDownloadVideoSql = "CREATE TABLE IF NOT EXISTS DOWNLOAD_VIDEO_INFO ( _id INTEGER PRIMARY KEY, "
            + "datatype VARCHAR, userid NUMERIC, cwareid NUMERIC, videoid NUMERIC, downdate DATETIME, "
            + "website VARCHAR, operdate DATETIME, " + "latitude VARCHAR, appkey VARCHAR, deviceid NUMERIC)";

    // 用户做题记录表
    private String createUserDoProblemSql = "CREATE TABLE IF NOT EXISTS USER_DO_PROBLEM_INFO ( _id INTEGER PRIMARY KEY, "
            + "datatype VARCHAR, userid NUMERIC, courseid NUMERIC, paperid NUMERIC, pointid NUMERIC, "
            + "unitid NUMERIC, questionid NUMERIC, favid NUMERIC, examdate DATETIME, "
            + "operdate DATETIME, website VARCHAR, latitude VARCHAR, appkey VARCHAR, deviceid NUMERIC)";

    // 用户回答记录表
    private String createUserAnswerSql = "CREATE TABLE IF NOT EXISTS USER_ANSWER_INFO ( _id INTEGER PRIMARY KEY, "
            + "datatype VARCHAR, userid NUMERIC, contenttype VARCHAR, chapterid NUMERIC, pageid NUMERIC, "
            + "themeid NUMERIC, sitecourseid NUMERIC, floor NUMERIC, operdate DATETIME, " +
            "website VARCHAR, latitude VARCHAR, appkey VARCHAR, deviceid NUMERIC)";


    // 用户购买课程记录表
    private String createUserBuyClassSql = "CREATE TABLE IF NOT EXISTS USER_BUY_CLASS_INFO ( _id INTEGER PRIMARY KEY, "
            + "datatype VARCHAR, userid NUMERIC, subjectid NUMERIC, courseid NUMERIC, paydate DATETIME, "
            + "operdate DATETIME, website VARCHAR, latitude VARCHAR, appkey VARCHAR, deviceid NUMERIC)";

    // 用户购买图书表
    private String createUserBuyBookSql = "CREATE TABLE IF NOT EXISTS USER_BUY_BOOK_INFO ( _id INTEGER PRIMARY KEY, "
            + "datatype VARCHAR, userid NUMERIC, bookid NUMERIC, paydate DATETIME, "
            + "operdate DATETIME, website VARCHAR, latitude VARCHAR, appkey VARCHAR, deviceid NUMERIC)";

    private AnalysisDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Order matters here: on a new install, getWritableDatabase triggers onCreate, and the tables
     * must exist before addUnguidColumns can alter them.
     */
    public static SQLiteDatabase getDatabase(Context context) {
        if (instance == null) {
            instance = new AnalysisDbHelper(context);
        }
        if (writableDatabase == null) {
            writableDatabase = instance.getWritableDatabase();
        }
        // Runs on every call, not only on first open. Once a table has the column, the check finds
        // "unguid" in its stored SQL and skips it, so repeat calls only cost fourteen
        // sqlite_master lookups.
        addUnguidColumns(writableDatabase);
        return writableDatabase;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // SQLiteOpenHelper calls this only when the database is first created, during the first
        // getWritableDatabase.
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        // All fourteen statements share one try, so an SQLException in one stops the statements
        // after it and is only printed. IF NOT EXISTS lets a statement run against a table that
        // already exists without error.
        try {
            db.execSQL(this.createAppRuntimeSql);
            db.execSQL(this.createUserRegisterSql);
            db.execSQL(this.createUserLoginSql);
            db.execSQL(this.createPreventUserSql);
            db.execSQL(this.createVideoInfoSql);
            db.execSQL(this.createVideoPlaySql);
            db.execSQL(this.createNoteSql);
            db.execSQL(this.createOperatSql);
            db.execSQL(this.createDeleteVideoSql);
            db.execSQL(this.createDownloadVideoSql);
            db.execSQL(this.createUserDoProblemSql);
            db.execSQL(this.createUserAnswerSql);
            db.execSQL(this.createUserBuyClassSql);
            db.execSQL(this.createUserBuyBookSql);
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    // 为已存在但缺少 unguid 列的表补加该列
    private static void addUnguidColumns(SQLiteDatabase db) {
        // Each index names one table in upper and lower case. If a table is not in sqlite_master
        // the cursor is empty, moveToFirst returns false, and no ALTER is attempted.
        for (int i = 0; i < tableNames.length; i++) {
            // sqlite_master keeps the table name as written in its CREATE, and = on text compares
            // case-sensitively by default, so both spellings are tried.
            Cursor cursor = db.rawQuery("SELECT  sql FROM sqlite_master where tbl_name='" + tableNames[i] + "' or tbl_name='" + lowerCaseTableNames[i] + "'", null);
            // The stored CREATE text is lower-cased before the search, so a column spelled
            // "UNGUID" also counts. SQLite rewrites that stored text on ADD COLUMN, which is what
            // lets the next check see the new column.
            if (cursor.moveToFirst() && !cursor.getString(0).toLowerCase().contains("unguid")) {
                // Uses the lower-case name; SQLite resolves table names without regard to case, so
                // this also reaches a table created as APP_RUNTIME_INFO. Rows already in the table
                // get NULL in unguid.
                db.execSQL("ALTER TABLE " + lowerCaseTableNames[i] + " add column unguid TEXT");
            }
            // Closed whether or not the table was found.
            cursor.close();
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

}
