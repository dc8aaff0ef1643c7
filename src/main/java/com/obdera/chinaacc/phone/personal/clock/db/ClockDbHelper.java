/*
 * Creates and upgrades the database file that holds the alarm table and a phone verification code
 * table. One shared helper instance is handed out, and the schema comes from onCreate.
 */
package com.obdera.chinaacc.phone.personal.clock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class ClockDbHelper extends SQLiteOpenHelper {
    public static final String DATABASE_NAME = "personal_clock.db";

    public static final int DATABASE_VERSION = 1;
    /**
     * Built lazily and without locking; calls that race before it is set can create two helpers.
     */
    private static ClockDbHelper instance = null;

    private ClockDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The context passed on the first call is the one kept; later arguments are ignored.
     */
    public static ClockDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ClockDbHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Every field except _id is TEXT, which is why ClockItem keeps its values, even flags, as
        // strings.
        String createTable = "CREATE TABLE IF NOT EXISTS personal_clock("
                + "_id integer primary key autoincrement,"
                + "clockTag TEXT, "
                + "clockName TEXT,"
                + "clockTime TEXT, "
                + "isOpen TEXT,"
                + "clockRepeat TEXT,"
                + "isVisble TEXT)";
        db.execSQL(createTable);

        createTable = "CREATE TABLE IF NOT EXISTS user_verfycode("
                + "_id integer primary key autoincrement,"
                + "phoneNumber TEXT, " + "verfyCode TEXT," + "ptime TEXT)";
        db.execSQL(createTable);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
        String dropTableSql = "DROP TABLE IF EXISTS personal_clock";
        db.execSQL(dropTableSql);

        dropTableSql = "DROP TABLE IF EXISTS user_verfycode";
        db.execSQL(dropTableSql);
        onCreate(db);

    }

}
