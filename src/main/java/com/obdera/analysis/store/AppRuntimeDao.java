/*
 * Writes, reads and clears app-run records in APP_RUNTIME_INFO through the shared connection from
 * AnalysisDbHelper. The AppRunInfo given to the constructor supplies the values for insert and
 * updateUid. queryAll builds new AppRunInfo objects from stored rows. Each inserted row gets a
 * random UUID in unguid, and queryAll passes that value with _id to buildKey.
 */
package com.obdera.analysis.store;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.play.model.AppRunInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * ApP运行时表
 */
public class AppRuntimeDao {
    private SQLiteDatabase database;
    private AppRunInfo info;

    public AppRuntimeDao(Context context, AppRunInfo info) {
        // Getting the database here also makes sure the unguid column exists before insert or
        // queryAll use it.
        this.database = AnalysisDbHelper.getDatabase(context);
        this.info = info;
    }

    /**
     * 插入数据
     */
    public void insert() {
        // Values bind by position to the twelve columns listed in the SQL below, so both must keep
        // the same order and count: getAppVersion goes into uid, getOsVersion into runTime, and so
        // on, with the UUID last.
        Object[] bindArgs = new Object[] {
                info.getAppVersion(), info.getOsVersion(), info.getDeviceId(), info.getScreenResolution(),
                info.getDeviceType(), info.getDeviceModel(), info.getOsName(), info.getMacAddress(),
                info.getNetworkType(), info.getImei(), info.getChannel(), UUID.randomUUID().toString()
        };
        try {
            this.database
                    .execSQL(
                            "insert into APP_RUNTIME_INFO(uid, runTime, appKey, netType, mobileSystem,mobileModel, systemVersion,appVersion, operator, deviceId, resolution,unguid) values (?,?,?,?,?,?,?,?,?,?,?,?)",
                            bindArgs);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 更新uid
     */
    public void updateUid(String uid) {
        String sql = "update APP_RUNTIME_INFO set uid = ? where datetime(runTime) = ?";
        try {
            // Only rows whose datetime(runTime) text exactly equals getOsVersion's value change;
            // with no match nothing is updated and no error is raised.
            this.database.execSQL(sql, new Object[] { uid, info.getOsVersion() });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询运行信息，最多50条
     * @return 运行信息List，无数据时为null
     */
    public List<AppRunInfo> queryAll() {
        List<AppRunInfo> list = null;
        // Rows are sorted descending on operator, the column filled from getMacAddress, and only
        // the first 50 are read.
        Cursor cursor = this.database
                .rawQuery(
                        "select uid, runTime, appkey, netType, mobileSystem, mobileModel, systemVersion, appversion, operator, deviceid, resolution, _id,unguid from APP_RUNTIME_INFO  order by operator desc limit 0,50",
                        null);
        // An empty table yields null, not an empty list; callers must check for null. The cursor
        // is closed after this branch whether or not it held rows.
        if (cursor != null && cursor.getCount() > 0) {
            list = new ArrayList<AppRunInfo>();
            while (cursor.moveToNext()) {
                AppRunInfo tmp = new AppRunInfo();
                // The select lists columns in the same order as the insert, so each index goes
                // back to the setter that matches the getter that filled it, e.g. index 0 (uid) to
                // setAppVersion.
                tmp.setAppVersion(cursor.getString(0));
                tmp.setOsVersion(cursor.getString(1));
                tmp.setDeviceId(cursor.getString(2));
                tmp.setScreenResolution(cursor.getString(3));
                tmp.setDeviceType(cursor.getString(4));
                tmp.setDeviceModel(cursor.getString(5));
                tmp.setOsName(cursor.getString(6));
                tmp.setMacAddress(cursor.getString(7));
                tmp.setNetworkType(cursor.getString(8));
                tmp.setImei(cursor.getString(9));
                tmp.setChannel(cursor.getString(10));
                tmp.buildKey(cursor.getString(cursor.getColumnIndex("unguid")), cursor.getString(cursor.getColumnIndex("_id")));
                list.add(tmp);
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        return list;
    }


    /**
     * 删除所有表数据
     */
    public void deleteAll() {
        try {
            // Removes every row, including any beyond the 50 that queryAll returns.
            this.database.execSQL("delete from APP_RUNTIME_INFO ");
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
