/*
 * Maps an update-check JSON object to UpdateInfo by key; optString turns missing keys into empty
 * strings, so no field ends up null.
 */
package com.obdera.frame.update;

import org.json.JSONObject;

public class UpdateParser {
	public static UpdateInfo parse(JSONObject object) {
		UpdateInfo updateInfo = new UpdateInfo();
		updateInfo.setDownloadPath(object.optString("Downloadpath"));
		updateInfo.setUpdate(object.optString("update"));
		updateInfo.setInfo(object.optString("info"));
		updateInfo.setVersionCode(object.optString("vercode"));
		updateInfo.setVersionName(object.optString("vername"));
		updateInfo.setIgnoreDay(object.optString("ignoreday"));
		return updateInfo;
	}

}
