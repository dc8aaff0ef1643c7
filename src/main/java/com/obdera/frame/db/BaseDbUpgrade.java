/*
 * Base for a schema change run as a Runnable: subclasses put the work in upgrade, and run logs any
 * exception instead of letting it escape.
 */
package com.obdera.frame.db;

import android.content.Context;
import android.util.Log;

/**
 * 数据库升级：子类在upgrade()中修改表结构，run()执行它
 */
public abstract class BaseDbUpgrade implements Runnable {

	protected final Context context;

	public BaseDbUpgrade(Context context) {
		this.context = context;
	}

	protected abstract void upgrade() throws Exception;

	@Override
	public void run() {
		try {
			upgrade();
		} catch (Exception e) {
			Log.e("BaseDbUpgrade", "数据库升级失败", e);
		}
	}
}
