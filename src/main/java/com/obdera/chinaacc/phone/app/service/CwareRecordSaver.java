/*
 * Packs the current user's locally recorded study data into a JSON payload and hands it to
 * UploadManager as a saved upload record. It then deletes the local source so the same data is not
 * packaged twice. uploadCwareRecords stores type "cware" flagged online "1", while
 * saveCwareRecords stores type "cwareNew" with the online flag given by the caller.
 */
package com.obdera.chinaacc.phone.app.service;

import android.content.Context;

import com.obdera.cdel.datamanager.UploadManager;
import com.obdera.cdel.datamanager.util.UuidGenerator;
import com.obdera.cdel.datamanager.analysis.UploadInfo;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

public class CwareRecordSaver {

	private Context context;

	public CwareRecordSaver(Context context) {
		this.context = context;
	}

	public void uploadCwareRecords() {
		String data = UserActionService.buildKcjyStudyJson(
				UserSession.getUid(), DeviceInfo.getDeviceId(context));
		// An empty payload creates no record and deletes nothing.
		if (StringUtil.isEmpty(data)) {
			LogUtil.info("SYNC", "没有听课数据");
		} else {
			UploadInfo info = new UploadInfo();
			// Each record gets a fresh GUID, so repeated calls produce separate records.
			info.setGuid(new UuidGenerator().generate());
			info.setType("cware");
			info.setUid(UserSession.getUid());
			info.setOnline("1");
			info.setData(data);
			UploadManager.getInstance().saveRecord(info);
			UserActionService.deleteStudyActions(UserSession.getUid());
		}
	}

	public void saveCwareRecords(boolean isOnline) {
		String data = UserActionService.buildVideoStudyJson(UserSession.getUid(), DeviceInfo.getDeviceId(context));
		LogUtil.verbose("SYNC", "save cware kcjy time" + "\n");
        if (StringUtil.isEmpty(data)) {
            LogUtil.warning("SYNC", UserSession.getUid() + "的听课记录为空");
        } else {
            UploadInfo info = new UploadInfo();
            info.setGuid(new UuidGenerator().generate());
            info.setType("cwareNew");
            info.setUid(UserSession.getUid());
            // true is stored as "1" and false as "0".
            info.setOnline(isOnline ? "1" : "0");
            info.setData(data);
            UploadManager.getInstance().saveRecord(info);
            // Local records are deleted only after saveRecord has returned, so the data is cleared
            // once it has been handed over.
            UserActionService.deleteStudyRecords(UserSession.getUid());
        }
	}
}
