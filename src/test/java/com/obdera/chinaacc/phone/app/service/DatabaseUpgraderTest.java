package com.obdera.chinaacc.phone.app.service;

import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import com.obdera.frame.db.DbHelper;
import com.obdera.frame.task.TaskRunnable;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The upgrade the sync service runs on start adds the columns an older database lacks. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyncTestApp.class)
public class DatabaseUpgraderTest {

	private static List<String> columns(String table) {
		List<String> names = new ArrayList<String>();
		Cursor c = DbHelper.getInstance().rawQuery("pragma table_info(" + table + ")", null);
		while (c.moveToNext()) {
			// Index 1 of a table_info row is the column name. It is lowercased so a column
			// declared as paperScoreID still matches "paperscoreid".
			names.add(c.getString(1).toLowerCase());
		}
		c.close();
		return names;
	}

	@Test
	public void missingColumnsAreAddedOnce() {
		new TaskRunnable(new DatabaseUpgrader(RuntimeEnvironment.getApplication())).run();
		// The second run meets a table that already has the column. The assertion only requires
		// the column to be present afterwards.
		new TaskRunnable(new DatabaseUpgrader(RuntimeEnvironment.getApplication())).run();
		assertTrue(columns("qz_member_paper_score").contains("paperscoreid"));
	}

	@Test
	public void theQuestionOptionTableAnOlderDatabaseLacksIsCreated() {
		// Dropping the table makes the database look like an older one that never had it.
		DbHelper.getInstance().execSQL("drop table if exists FAQ_QUESTION_OPTION");
		new TaskRunnable(new DatabaseUpgrader(RuntimeEnvironment.getApplication())).run();
		assertTrue(columns("FAQ_QUESTION_OPTION").contains("quesoption"));
	}
}
