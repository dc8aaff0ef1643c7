/*
 * Stores, deletes and looks up SMS verification codes for phone numbers in the user_verfycode
 * table, using the shared ClockDbManager instance. An insert writes one row with phoneNumber,
 * verfyCode and ptime. A delete removes every row for a number. A query reads those rows back as
 * VerifyCode objects.
 */
package com.obdera.chinaacc.phone.personal.dao;

import android.content.ContentValues;
import android.database.Cursor;

import com.obdera.chinaacc.phone.personal.clock.db.ClockDbManager;
import com.obdera.chinaacc.phone.personal.profile.VerifyCode;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;

/**
 * 验证码的本地数据库操作
 */
public class VerifyCodeDao {

    /** 保存验证码到user_verfycode表 */
    public static void insertVerifyCode(VerifyCode verifyCodeBean) {
        ContentValues cv = new ContentValues();
        cv.put("phoneNumber", verifyCodeBean.getPhoneNumber());
        cv.put("verfyCode", verifyCodeBean.getVerifyCode());
        cv.put("ptime",verifyCodeBean.getPtime());
        ClockDbManager.getInstance().insert("user_verfycode", null, cv);
    }

    /**
     * Null or empty numbers are skipped. Any exception from the SQL is printed and swallowed, so
     * the caller gets no sign of failure.
     */
    public static void deleteVerifyCode(String phoneNumber) {
        if(StringUtil.isNotEmpty(phoneNumber)){
            try {
                String[] params = {phoneNumber};
                ClockDbManager.getInstance().execSQLWithArgs("delete from user_verfycode"
                        + " where phoneNumber = ?", params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // 查询手机号对应的验证码
    public static ArrayList<VerifyCode> queryVerifyCodes(String mobileNum) {
        // Stays null when no row matches, so callers get null rather than an empty list and must
        // check for it.
        ArrayList<VerifyCode> verifyCodes = null;
        String[] param = { mobileNum };
        String sql = "select verfyCode,phoneNumber,ptime from user_verfycode"
                + " where phoneNumber = ?";
        Cursor cursor = ClockDbManager.getInstance().query(sql, param);
        if (cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                verifyCodes = new ArrayList<VerifyCode>();
                do {
                    VerifyCode verifyCodeBean = new VerifyCode();
                    // The cursor indices follow the select column order: 0 is verfyCode, 1 is
                    // phoneNumber and 2 is ptime.
                    verifyCodeBean.setVerifyCode(cursor.getString(0));
                    verifyCodeBean.setPhoneNumber(cursor.getString(1));
                    verifyCodeBean.setPtime(cursor.getString(2));
                    verifyCodes.add(verifyCodeBean);
                } while (cursor.moveToNext());
            }
        }
        cursor.close();
        return verifyCodes;
    }
}
