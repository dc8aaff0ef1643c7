/*
 * Single shared BaseDbUtil that opens the alarm database through ClockDbHelper with the
 * application context. ClockDao reaches the database only through getInstance.
 */
package com.obdera.chinaacc.phone.personal.clock.db;

import com.obdera.frame.activity.BaseApplication;

/**
 * 功能:数据管理类
 */
public class ClockDbManager extends BaseDbUtil {
    private static ClockDbManager instance = null;

    public static ClockDbManager getInstance() {
        if (instance == null) {
            instance = new ClockDbManager();
        }
        return instance;
    }

    @Override
    public void openDatabase() {
        // getWritableDatabase creates the database or runs its upgrade on first use, so this call
        // can be slow.
        database = ClockDbHelper.getInstance(BaseApplication.appContext).getWritableDatabase();
    }

}
