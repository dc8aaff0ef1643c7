/*
 * A lazily created singleton whose init sets up the database helper with the given context.
 * getInstance is synchronized, so threads share one instance.
 */
package com.obdera.frame.tool;

import android.content.Context;

import com.obdera.frame.db.DbHelper;

/**
 * 初始化框架工具：应用数据库
 */
public class ToolManager {

	private static ToolManager instance;

	public static synchronized ToolManager getInstance() {
		if (instance == null) {
			instance = new ToolManager();
		}
		return instance;
	}

	public void init(Context context) {
		DbHelper.init(context);
	}
}
