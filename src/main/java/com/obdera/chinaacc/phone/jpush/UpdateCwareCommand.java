/*
 * Push command for a courseware update: parseData reads the payload JSON into a CwareInfo, and
 * doAction later resolves its board id and shows a VideoUpdateNotifier. doAction relies on
 * parseData having run first, and with no parsed data it logs and returns.
 */
package com.obdera.chinaacc.phone.jpush;

import android.content.Context;
import android.text.TextUtils;

import io.vov.vitamio.utils.Log;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.dao.DownloadDao;
import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.chinaacc.phone.course.ui.VideoUpdateNotifier;
import com.obdera.frame.jpush.core.BasePushCommand;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更新课件
 *
 */
public class UpdateCwareCommand extends BasePushCommand {

    private final static String TAG = "UpdateCwareCommand";

    private CwareInfo cware;

    @Override
    protected void doAction(Context ctx) {
        // The name found through DownloadDao for this cware id replaces the payload's cwareName.
        if (cware != null && !TextUtils.isEmpty(cware.getCwareId())) {
            String boardId = DownloadDao.getCwareName(cware.getCwareId());
            cware.setBoardId(boardId);
        }
        // Nothing is shown unless a user is logged in and both ids are non-empty.
        if (cware == null || !UserSession.isLoggedIn() || TextUtils.isEmpty(cware.getBoardId()) || TextUtils.isEmpty(cware.getCwareId())) {
            Log.e(TAG, "CWARE IS NULL");
            return;
        }

        new VideoUpdateNotifier(ctx, cware.getCwareId(), cware.getBoardId());
    }

    @Override
    protected void parseData(String payload) {
        JSONObject jObject;
        try {
            jObject = new JSONObject(payload);
            cware = new CwareInfo();
            // Missing keys become empty strings after trimming; malformed JSON leaves cware as it
            // was.
            cware.setCwareId(jObject.optString("cwareId", "").trim());
            cware.setCwId(jObject.optString("cwId", "").trim());
            cware.setBoardId(jObject.optString("cwareName", "").trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
