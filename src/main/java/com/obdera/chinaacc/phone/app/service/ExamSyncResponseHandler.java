/*
 * Handles the server's reply to a paper-score upload. When the overall code is 1, it takes each
 * returned entry with its own code 1, passes the whole reply to
 * AppPreferences.setPaperScoreIdStrings and marks every listed local score row as synced with its
 * new server id. It then fetches the online score records through PaperScoreSync.
 */
package com.obdera.chinaacc.phone.app.service;

import com.obdera.cdel.datamanager.UploadCallback;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.frame.activity.BaseApplication;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExamSyncResponseHandler extends UploadCallback {

	@Override
	public void onResult(String response) {
		
		PaperScoreSync syncer = new PaperScoreSync(BaseApplication.appContext);
		
		try {
			JSONObject jsonObject = new JSONObject(response);
			
			int code = jsonObject.optInt("code");
			if (code == 1) { // 1成功 2，失败
				if (jsonObject.has("finalList")) {
					
					JSONArray lists = jsonObject.optJSONArray("finalList");
					int len = lists.length();
					for (int i=0; i<len; i++) {
						jsonObject = lists.optJSONObject(i);
						// A result array that is missing throws. The catch below logs it, and the
						// online fetch at the end is then skipped.
						if (jsonObject.optInt("code") == 1) {
							JSONArray results = jsonObject.optJSONArray("result");
							
							AppPreferences.setPaperScoreIdStrings(response);
							
							// 获取后保存
							int slen = results.length();
							for (int j=0; j<slen; j++) {
								JSONObject json = results.optJSONObject(j);
								String newScoreId = json.getString("paperNewScoreID");
								String oldScoreId = json.getString("paperOldScoreID");
								PaperScoreSync.markPaperSynced(newScoreId, oldScoreId);
							}
						}
					}
				}
				syncer.syncOnlinePaperScores();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
