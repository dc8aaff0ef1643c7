/*
 * Reads the server's reply to a study-record upload and, only when code is exactly "1", deletes
 * the current user's local study records. Other codes log an error and keep the records, and JSON
 * errors are printed and logged.
 */
package com.obdera.chinaacc.phone.app.service;

import com.obdera.cdel.datamanager.UploadCallback;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.frame.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class StudyBehaviorUploadCallback extends UploadCallback {
	private String tag="BehaviorNewWork";
	@Override
	public void onResult(String result) {
		if (result != null) {
			try {
				JSONObject json = new JSONObject(result);
				String code=json.getString("code");
				if (code != null && code.equals("1")) {
					UserActionService.deleteStudyRecords(UserSession.getUid());
					LogUtil.info(tag, "code:"+code+" "+"删除用户的学习记录" + UserSession.getUid());
					LogUtil.info(tag, "同步完成学习行为数据");
				} else {
					LogUtil.error(tag, "提交用户学习记录错误" + json.getString("code"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
				LogUtil.error(tag,e.toString());
			}

		}
	}
}
