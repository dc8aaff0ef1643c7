/*
 * Gives DatabaseUtil its concrete database by opening a writable handle from the shared helper
 * with the application context; one manager instance is shared by all callers.
 */
package com.obdera.cdel.datamanager.db;

import com.obdera.frame.activity.BaseApplication;

public class DataDbManager extends DatabaseUtil {

    private static DataDbManager instance;

    public static DataDbManager getInstance() {
        if (null == instance) {
            instance = new DataDbManager();
        }
        return instance;
    }

    @Override
    public void openDatabase() {
        this.database = DataDbHelper.getInstance(BaseApplication.appContext).getWritableDatabase();
    }
}
