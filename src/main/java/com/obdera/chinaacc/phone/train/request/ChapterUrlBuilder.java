/*
 * Builds signed GET URLs for four course endpoints: section materials, section training questions,
 * and the per-video materials and training questions. Each method reads ltime and salt from
 * AppPreferences, the current time and the app version name, and hashes them with the request ids
 * into a pkey. It then hands the parameter map to StringUtil.buildUrl with the courseapi base
 * joined to an endpoint path from ConfigManager. The methods are static and share no state; every
 * call reads preferences and configuration afresh.
 */
package com.obdera.chinaacc.phone.train.request;

import android.content.Context;

import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 获取章节的URL
 *
 */
public class ChapterUrlBuilder {


    /**
     * 小节资料列表
     */
    public static String fetchMaterialList(Context context, String cwareID) {
        Map<String, String> params = new HashMap<String, String>();
        String ltime = AppPreferences.getInstance().getLtime();
        String salt = AppPreferences.getInstance().getSalt();
        // Computed once so the same string goes into both the pkey hash and the time parameter;
        // two separate calls could produce different values.
        String time = DateUtil.formatDateTime(new Date());// 当前时间
        String version = DeviceInfo.getVersionName(context);
        // The hash input is cwareID, the literal "1" also sent as platformSource, version, time,
        // salt and the PERSONAL_KEY3 config property, joined with no separator; for cwareID "100"
        // and version "3.2" it begins "10013.2". ltime is sent but not hashed.
        String pkey = Md5Util.md5Utf8(cwareID + "1" + version + time + salt
                + ConfigManager.getInstance().getConfig().getProperty("PERSONAL_KEY3"));
        params.put("ltime", ltime);
        params.put("cwareID", cwareID);
        params.put("platformSource", "1");
        params.put("time", time);
        params.put("version", version);
        params.put("pkey", pkey);
        // The endpoint path is appended straight onto the courseapi value, so any separating slash
        // has to come from the configuration.
        return StringUtil
                .buildUrl(ConfigManager.getInstance().getConfig().getProperty("courseapi")
                        + ConfigManager.getInstance().getConfig().getProperty("GET_MATERIA_LLIST"),
                        params);
    }
    
    
    /**
     * 小节训练题
     */
    public static String fetchTrainQuestions(Context context, String cwareID) {
        Map<String, String> params = new HashMap<String, String>();
        String ltime = AppPreferences.getInstance().getLtime();
        String salt = AppPreferences.getInstance().getSalt();
        String time = DateUtil.formatDateTime(new Date());// 当前时间
        String version = DeviceInfo.getVersionName(context);
        String pkey = Md5Util.md5Utf8(cwareID + "1" + version + time + salt
                + ConfigManager.getInstance().getConfig().getProperty("PERSONAL_KEY3"));
        params.put("ltime", ltime);
        // This endpoint takes the courseware id under the name cwID, while the hash input is built
        // exactly as for the material list.
        params.put("cwID", cwareID);
        params.put("platformSource", "1");
        params.put("time", time);
        params.put("version", version);
        params.put("pkey", pkey);
        // flag is sent unhashed and is the only parameter beyond those of fetchMaterialList.
        params.put("flag", "1");
        return StringUtil
                .buildUrl(ConfigManager.getInstance().getConfig().getProperty("courseapi")
                        + ConfigManager.getInstance().getConfig().getProperty("GET_TRAINQUESTION"),
                        params);
    }

    /**
     * 视频知识点资料列表
     */
    public static String fetchVideoMaterial(Context context, String cwareID, String videoID, String videoTime) {
        Map<String, String> params = new HashMap<String, String>();
        String ltime = AppPreferences.getInstance().getLtime();
        String salt = AppPreferences.getInstance().getSalt();
        String time = DateUtil.formatDateTime(new Date());// 当前时间
        String version = DeviceInfo.getVersionName(context);
        // For video requests, videoID and videoTime go right after cwareID in the hash input, in
        // that order; reordering them changes the pkey.
        String pkey = Md5Util.md5Utf8(cwareID + videoID + videoTime + "1" + version + time + salt
                + ConfigManager.getInstance().getConfig().getProperty("PERSONAL_KEY3"));
        params.put("ltime", ltime);
        params.put("cwareID", cwareID);
        params.put("platformSource", "1");
        params.put("time", time);
        params.put("version", version);
        params.put("videoID", videoID);
        params.put("videoTime", videoTime);
        params.put("pkey", pkey);
        return StringUtil
                .buildUrl(ConfigManager.getInstance().getConfig().getProperty("courseapi")
                                + ConfigManager.getInstance().getConfig().getProperty("GET_VIDEOMATERIAL"),
                        params);
    }
    
    
    /**
     * 视频知识点训练列表
     */
    public static String fetchVideoTrainQuestions(Context context, String cwareID, String videoID, String videoTime) {
        Map<String, String> params = new HashMap<String, String>();
        String ltime = AppPreferences.getInstance().getLtime();
        String salt = AppPreferences.getInstance().getSalt();
        String time = DateUtil.formatDateTime(new Date());// 当前时间
        String version = DeviceInfo.getVersionName(context);
        String pkey = Md5Util.md5Utf8(cwareID + videoID + videoTime + "1" + version + time + salt
                + ConfigManager.getInstance().getConfig().getProperty("PERSONAL_KEY3"));
        params.put("ltime", ltime);
        // As in the section training request, the id goes out as cwID; unlike it, no flag
        // parameter is added.
        params.put("cwID", cwareID);
        params.put("platformSource", "1");
        params.put("time", time);
        params.put("version", version);
        params.put("videoID", videoID);
        params.put("videoTime", videoTime);
        params.put("pkey", pkey);
        return StringUtil
                .buildUrl(ConfigManager.getInstance().getConfig().getProperty("courseapi")
                                + ConfigManager.getInstance().getConfig().getProperty("GET_VIDEOTRAINQUESTION"),
                        params);
    }
}
