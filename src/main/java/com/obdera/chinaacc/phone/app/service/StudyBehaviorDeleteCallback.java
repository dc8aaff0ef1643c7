/*
 * Reads the server's reply to a study-action submission and, when its code field is "1", deletes
 * the current user's locally stored study actions; other codes only log an error and a null result
 * is ignored.
 */
package com.obdera.chinaacc.phone.app.service;

import com.obdera.cdel.datamanager.UploadCallback;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.frame.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户学习记录删除动作的回调
 * 
 *
 */
public class StudyBehaviorDeleteCallback extends UploadCallback{
	
	private String tag="BihaverWork";
	@Override
	public void onResult(String result) {
			if (result != null) {
				JSONObject json;
				try {
					json = new JSONObject(result);
					// getString throws when code is absent, which lands in the catch and skips
					// both deletion and logging.
					String code = json.getString("code");
					if (code != null && code.equalsIgnoreCase("1")) {
						
						UserActionService.deleteStudyActions(UserSession.getUid());
						LogUtil.info(tag, "code:"+code+" "+"删除用户的学习记录" + UserSession.getUid());
						LogUtil.info(tag, "同步完成学习行为数据");
					} else {
						LogUtil.error(tag, "提交用户学习记录错误" + json.getString("code"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
	}
}
