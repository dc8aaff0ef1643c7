/*
 * Whatever result string arrives, its content is ignored; a PaperScoreSync is created on the
 * application context and uploads offline error records.
 */
package com.obdera.chinaacc.phone.app.service;

import com.obdera.cdel.datamanager.UploadCallback;
import com.obdera.frame.activity.BaseApplication;

/**
 * 收到结果后同步做题数据的回调
 * 
 *
 */
public class DataRefreshCallback extends UploadCallback {
	@Override
	public void onResult(String result) {
		PaperScoreSync sync = new PaperScoreSync(BaseApplication.appContext);
		sync.uploadOfflineErrors();
	}
}
