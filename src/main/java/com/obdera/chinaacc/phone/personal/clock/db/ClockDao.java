/*
 * Static helpers that read and write alarm rows in the personal_clock table through the shared
 * ClockDbManager. Rows are looked up, updated and deleted by their clockTime text, so that value
 * acts as the row key even though the table's key is _id. Failures are printed and swallowed, and
 * the query helpers return empty results instead of throwing.
 */
package com.obdera.chinaacc.phone.personal.clock.db;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;

/**
 * 功能:闹钟数据库操作类
 */
public class ClockDao {

    public static void insert(ClockItem clockItem) {
        ContentValues cValues = new ContentValues();
        // Column names must match the CREATE TABLE statement in ClockDbHelper, including the
        // spelling isVisble.
        cValues.put("clockTag", clockItem.getTag());
        cValues.put("clockName", clockItem.getName());
        cValues.put("clockTime", clockItem.getTime());
        cValues.put("isOpen", clockItem.getOpen());
        cValues.put("clockRepeat", clockItem.getRepeat());
        cValues.put("isVisble", clockItem.getVisible());

        // Returns nothing, so a failed insert, which the base class reports as 0 or -1, goes
        // unnoticed here.
        ClockDbManager.getInstance().insert("personal_clock", null, cValues);
    }

    public static void deleteByTime(String time) {
        // An empty or missing time skips the delete, so this call cannot empty the table.
        if (StringUtil.isNotEmpty(time)) {
            try {
                Object[] params = {time};
                // Removes every row whose clockTime equals the argument, not just one.
                String sql = "delete from personal_clock where clockTime = ?";
                ClockDbManager.getInstance().execSQLWithArgs(sql, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public static void deleteAll() {
        try {
            String sql = "delete from personal_clock";
            ClockDbManager.getInstance().execSQL(sql);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Rows are found by oldTime, so an alarm whose time changed can still be located. Tag and
     * visibility are left unchanged.
     */
    public static void update(ClockItem clockItem, String oldTime) {
        // The order must follow the placeholders in the SQL below, with oldTime last for the WHERE
        // clause.
        Object[] params = {clockItem.getName(), clockItem.getTime(),
                clockItem.getOpen(), clockItem.getRepeat(), oldTime};
        try {
            String sql = "update personal_clock set clockName = ?,clockTime = ? ,isOpen = ?,clockRepeat = ? where clockTime = ?";
            ClockDbManager.getInstance().execSQLWithArgs(sql, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void updateOpen(String open, String time) {
        Object[] params = {open, time};
        try {
            String sql = "update personal_clock set isOpen = ? where clockTime = ?";
            ClockDbManager.getInstance().execSQLWithArgs(sql, params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns only rows whose clockTag is "1", as a new list that is empty rather than null when
     * nothing matches. clockTag is not selected, so the returned items have a null tag.
     */
    public static ArrayList<ClockItem> queryTagged() {
        ArrayList<ClockItem> list = new ArrayList<ClockItem>();
        String tag = "1";
        String[] params = {tag};
        String sql = "select clockName,clockTime,isOpen,clockRepeat,isVisble from personal_clock where clockTag = ?";
        try {
            Cursor cursor = ClockDbManager.getInstance().query(sql, params);
            int count = cursor.getCount();
            // The getString indexes follow the column order of the select above.
            if (count > 0 && cursor.moveToFirst()) {
                list = new ArrayList<ClockItem>();
                do {
                    ClockItem item = new ClockItem();
                    item.setName(cursor.getString(0));
                    item.setTime(cursor.getString(1));
                    item.setOpen(cursor.getString(2));
                    item.setRepeat(cursor.getString(3));
                    item.setVisible(cursor.getString(4));
                    list.add(item);
                } while (cursor.moveToNext());
            }
            // The cursor is not closed if a getter throws, because close sits inside the try.
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns an item with all fields null when no row matches or the query fails, never null.
     * When several rows share the time, only the first is read.
     */
    public static ClockItem queryByTime(String time) {
        String[] params = {time};
        String sql = "select clockName,clockTime,isOpen,clockRepeat,isVisble from personal_clock where clockTime = ?";
        ClockItem item = new ClockItem();
        try {
            Cursor cursor = ClockDbManager.getInstance().query(sql, params);
            int count = cursor.getCount();
            if (count > 0 && cursor.moveToFirst()) {
                item.setName(cursor.getString(0));
                item.setTime(cursor.getString(1));
                item.setOpen(cursor.getString(2));
                item.setRepeat(cursor.getString(3));
                item.setVisible(cursor.getString(4));
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

}
