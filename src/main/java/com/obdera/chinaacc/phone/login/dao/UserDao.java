/*
 * Keeps a local SQLite record of users who logged in on the device, keyed by user id, with name,
 * an AES-encrypted password and a last-login time. The read methods decrypt the password with the
 * user id as key when AppPreferences flags that user through isChangeEncryptPsw, and otherwise
 * with the key the caller passes. Every write goes through DbHelper.execute and prints and
 * swallows any exception, so callers get no failure signal. Because _id is the primary key, exists
 * is the check to run before insert.
 */
package com.obdera.chinaacc.phone.login.dao;

import android.database.Cursor;
import android.text.TextUtils;

import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.login.model.LoginResult;
import com.obdera.frame.crypto.AesUtil;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户Dao
 * 
 */
public class UserDao
{
    /** The User table of the app database: one row per user who logged in on this device. */
    public static void createTable(android.database.sqlite.SQLiteDatabase db)
    {
        // "if not exists" lets this run on every database open; LastLoginTime is TEXT, so sorting
        // by it is lexicographic and stored times must be written in a fixed-width, year-first
        // form to sort in time order.
        db.execSQL("create table if not exists User(_id TEXT primary key, UserName TEXT, UserPsw TEXT, LastLoginTime TEXT)");
    }

    /**
     * 获取用户密码
     * 
     * @return password
     */
    public static String getPassword(String userId, String pwd)
    {
        // An empty userId, a missing row or a failed query all leave this empty string as the
        // result.
        String password = "";
        if (!TextUtils.isEmpty(userId))
        {
            try
            {
                Cursor cursor = DbHelper.getInstance().query(
                        "select UserPsw from User where _id = ?",
                        new String[]
                        { userId });
                // 获取密码数据
                if (cursor.moveToFirst())
                {
                    // If neither decrypt branch runs, or decryption throws, this raw stored value
                    // is what gets returned.
                    password = cursor.getString(0);
                    if (StringUtil.isNotEmpty(password))
                        try
                        {
                            // Flagged users are decrypted with their own id as key; other users
                            // need the caller's pwd, and an empty pwd leaves the stored value
                            // undecrypted.
                            if (AppPreferences.getInstance().isChangeEncryptPsw(userId))
                                password = AesUtil.decrypt(userId, password);
                            else if (StringUtil.isNotEmpty(pwd))
                                password = AesUtil.decrypt(pwd, password);
                        }
                        catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                }
                // 关闭游标
                cursor.close();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return password;
    }

    /**
     * Returns null when userId is empty or no row matches; unlike getPassword, the password is ""
     * whenever it can't be decrypted, never the raw stored value.
     */
    public static LoginResult getUser(String userId, String key) {
        LoginResult result = null;
        if (StringUtil.isNotEmpty(userId)) {
            Cursor cursor = DbHelper.getInstance().query(
                    "select _id,UserName,UserPsw from User where _id = ?",
                    new String[] { userId });
            if (cursor.getCount() > 0 && cursor.moveToFirst()) {
                result = new LoginResult();
                result.setUid(cursor.getString(0));
                result.setUserName(cursor.getString(1));
                String psw = cursor.getString(2);
                String password = "";
                if (StringUtil.isNotEmpty(psw)) {
                    try {
                        if (AppPreferences.getInstance().isChangeEncryptPsw(userId))
                            password = AesUtil.decrypt(userId, psw);
                        else if (StringUtil.isNotEmpty(key))
                            password = AesUtil.decrypt(key, psw);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                result.setPassword(password);
            }
            cursor.close();
        }
        return result;
    }

    /**
     * Reads all rows, but the key is chosen once from the userId argument and that choice applies
     * to every row. Returns null, not an empty list, when the table has no rows.
     */
    public static List<LoginResult> getUserList(String userId, String key) {
        Cursor cursor = DbHelper.getInstance().query(
                "select _id,UserName,UserPsw from User", null);
        LoginResult result = null;
        List<LoginResult> users = null;
        if (cursor.getCount() > 0 && cursor.moveToFirst()) {
            users = new ArrayList<LoginResult>();
            boolean next;
            do {
                result = new LoginResult();
                result.setUid(cursor.getString(0));
                result.setUserName(cursor.getString(1));
                String password = "";
                try {
                    // There is no empty check on the stored value here, so an empty UserPsw is
                    // passed to decrypt, and a throw leaves that row's password as "".
                    if (AppPreferences.getInstance().isChangeEncryptPsw(userId))
                        password = AesUtil.decrypt(userId, cursor.getString(2));
                    else if (StringUtil.isNotEmpty(key))
                        password = AesUtil.decrypt(key, cursor.getString(2));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                result.setPassword(password);
                users.add(result);
                next = cursor.moveToNext();
            } while (next);
        }
        cursor.close();

        return users;
    }

    /**
     * True only when a row with this id is found; a null id is queried as "", and a query
     * exception yields false.
     */
    public static boolean exists(String userId)
    {
        boolean exists = true;
        userId = userId == null ? "" : userId;
        Cursor cursor;
        try
        {
            cursor = DbHelper.getInstance().query(
                    "select _id from User where _id = ?", new String[]
                    { userId });
            if (cursor == null || cursor.getCount() <= 0)
                exists = false;
        }
        catch (Exception e)
        {
            exists = false;
            e.printStackTrace();
            return exists;
        }
        try
        {
            cursor.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return exists;
    }

    /**
     * 插入USER数据
     * 
     * @param userId
     */
    public static void insert(String userId, String username, String psw)
    {
        // Only id, name and password are written, so LastLoginTime stays NULL until
        // updateLastLoginTime runs; a repeated _id breaks the primary key, and the exception is
        // only printed.
        try
        {
            DbHelper.getInstance().execute(
                    "insert into User(_id,UserName,UserPsw)  values (?,?,?)",
                    new String[] { userId, username, psw });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * 更新用户密码数据
     * 
     * @param userId
     */
    public static void updatePassword(String userId, String pwd)
    {
        try
        {
            // pwd is stored exactly as passed, so the caller must encrypt it with the key the read
            // methods will use to decrypt it.
            DbHelper.getInstance().execute(
                    "update User set UserPsw =? where _id = ?",
                    new String[] { pwd, userId });
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 更新用户最后登录时间
     */
    public static void updateLastLoginTime(String userId, String lastLoginTime)
    {
        try
        {
            Object[] args = { lastLoginTime, userId };
            // 更新最后登录时间
            DbHelper.getInstance().execute(
                    "update User set LastLoginTime = ? where _id = ?", args);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /** 取得最近登录用户 */
    public static String getLastLoginUserId() {
        // SQLite table names ignore case, so USER matches User; NULLs sort last under desc, so a
        // user with no login time is chosen only when no row has one. An empty table gives "".
        Cursor cursor = DbHelper.getInstance().query(
                "select _id from USER order by LastLoginTime desc limit 1",
                null);
        String userId = "";
        if (cursor.moveToFirst() && cursor.getCount() > 0)
            userId = cursor.getString(cursor.getColumnIndex("_id"));
        cursor.close();
        return userId;
    }
}
