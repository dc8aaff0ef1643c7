/*
 * Stores the upload settings app key, platform source, version and uid in a private preferences
 * file named analysis, reached through one shared instance that is created lazily. Token and
 * secret are read from UserPrefs rather than from that file. The upload requests read all of these
 * values to build and sign their parameters.
 */
package com.obdera.cdel.datamanager.analysis;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.activity.BaseApplication;

public class AnalysisConfig {
    private SharedPreferences prefs;

    private AnalysisConfig(Context context) {
        prefs = context.getSharedPreferences("analysis", Context.MODE_PRIVATE);
    }

    private static AnalysisConfig instance;

    /**
     * Created on the first call from BaseApplication.appContext, so that context must be set
     * before any caller asks for the instance.
     */
    public static AnalysisConfig getInstance() {
        if (instance == null) {
            instance = new AnalysisConfig(BaseApplication.appContext);
        }
        return instance;
    }

    public String getToken() {
        return UserPrefs.getInstance().getToken();
    }

    public String getSecret() {
        return UserPrefs.getInstance().getSecret();
    }

    public String getAppKey() {
        // Returns an empty string when the key has never been set.
        return prefs.getString("appkey", "");
    }

    public void setAppKey(String appkey) {
        Editor editor = prefs.edit();
        editor.putString("appkey", appkey);
        // commit writes synchronously, so the value is already on disk when the setter returns.
        editor.commit();
    }

    public String getPlatformSource() {
        return prefs.getString("platfromsource", "");
    }

    public void setPlatformSource(String platformSource) {
        Editor editor = prefs.edit();
        editor.putString("platfromsource", platformSource);
        editor.commit();
    }

    public String getVersion() {
        return prefs.getString("version", "");
    }

    public void setVersion(String version) {
        Editor editor = prefs.edit();
        editor.putString("version", version);
        editor.commit();
    }

    public String getUid() {
        return prefs.getString("uid", "");
    }

    public void setUid(String uid) {
        Editor editor = prefs.edit();
        editor.putString("uid", uid);
        editor.commit();
    }

}
