package com.obdera.chinaacc.phone.app.service;

import com.obdera.cdel.datamanager.UploadManager;
import com.obdera.cdel.datamanager.analysis.AnalysisConfig;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.db.DbHelper;

/**
 * The frame application as ModelApplication sets it up for the sync (the settings file, the app
 * database, the upload callbacks and the analysis settings), while ModelApplication does not
 * compile yet.
 */
public class SyncTestApp extends BaseApplication {

	@Override
	protected void initConfig() {
		// The settings file loaded below is named from this domain: "@site7.example.properties".
		emailDomain = "@site7.example";
		ConfigManager.getInstance().load(appContext, emailDomain + ".properties");
		// The app database is opened once the settings are loaded.
		DbHelper.init(appContext);
	}

	/**
	 * Left empty, so the base class's network setup does not run.
	 */
	@Override
	protected void initNetwork() {
	}

	@Override
	protected void initLoaders() {
		super.initLoaders();
		// Result callbacks are keyed by upload type: "qz", "cware" and "cwareNew" each get their
		// own.
		UploadManager.getInstance().registerResultCallback("qz", new ExamSyncResponseHandler());
		UploadManager.getInstance().registerResultCallback("cware", new StudyBehaviorDeleteCallback());
		UploadManager.getInstance().registerResultCallback("cwareNew", new StudyBehaviorUploadCallback());
		UploadManager.getInstance().registerProgressCallback("qz", new DataRefreshCallback());
		AnalysisConfig.getInstance().setPlatformSource("1");
		AnalysisConfig.getInstance().setVersion("1.0");
	}
}
