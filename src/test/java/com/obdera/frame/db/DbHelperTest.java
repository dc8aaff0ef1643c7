/*
 * Checks that DbHelper's singleton outlives close(). After closing, getDatabase still returns a
 * database holding the row written before.
 */
package com.obdera.frame.db;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;

import com.obdera.frame.tool.ToolManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class DbHelperTest {

    @Test
    public void theDatabaseReopensAfterClose() {
        ToolManager.getInstance().init(RuntimeEnvironment.getApplication());
        DbHelper.getInstance().close(); // an earlier test's database may still be open
        DbHelper.getInstance().execSQL("create table t (a text)");
        DbHelper.getInstance().execute("insert into t values (?)", new Object[] { "x" });
        // This close is the point of the test: the query below must get an open database again.
        DbHelper.getInstance().close();
        Cursor c = DbHelper.getDatabase().query("select a from t", null);
        c.moveToFirst();
        assertEquals("x", c.getString(0));
        c.close();
    }
}
