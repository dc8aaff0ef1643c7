/*
 * Stores learning-app events (registration, login, blocked login, video play and position, notes,
 * player operations, video deletion and download, FAQ, course purchase) as rows in local SQLite
 * tables through one DAO per kind, and later uploads them. init() must run first: it fills the
 * static context, site and device types, device collector and appRunInfo that every record method
 * reads. Each record method checks the enabled flag and its required arguments, then skips storing
 * unless LocationPrefs.initialized is false and appRunInfo is non-null, fills a model object's
 * generic setters and inserts it while holding DB_LOCK. upload() takes each table's max row id and
 * reads the rows under the same lock, sends them outside the lock, and after a successful send
 * deletes only rows up to those ids. The record and upload methods catch every Exception and only
 * print it, so callers never see a failure.
 */
package com.obdera.tracking;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obdera.play.model.AppRunInfo;
import com.obdera.play.model.ChapterInfo;
import com.obdera.play.model.ClassInfo;
import com.obdera.play.model.CourseDetail;
import com.obdera.play.model.DeviceType;
import com.obdera.play.model.ExamRecord;
import com.obdera.play.model.LessonInfo;
import com.obdera.play.model.NoticeInfo;
import com.obdera.play.model.OrderRecord;
import com.obdera.play.model.PageInfo;
import com.obdera.play.model.PlayerAction;
import com.obdera.play.model.ResourceInfo;
import com.obdera.play.model.SiteType;
import com.obdera.chinaacc.phone.course.model.StudyRecord;
import com.obdera.play.model.UserProfile;
import com.obdera.play.model.VideoInfo;
import com.obdera.analysis.prefs.LocationPrefs;
import com.obdera.analysis.store.ActionDao;
import com.obdera.analysis.store.AnalysisDbHelper;
import com.obdera.analysis.store.AppRuntimeDao;
import com.obdera.analysis.store.BuyDao;
import com.obdera.analysis.store.DeleteVideoDao;
import com.obdera.analysis.store.DownloadVideoDao;
import com.obdera.analysis.store.FaqDao;
import com.obdera.analysis.store.LoginDao;
import com.obdera.analysis.store.NoteDao;
import com.obdera.analysis.store.OperatDao;
import com.obdera.analysis.store.PreventLoginDao;
import com.obdera.analysis.store.RecordDao;
import com.obdera.analysis.store.RegisterDao;
import com.obdera.analysis.store.VideoPositionDao;
import com.obdera.analysis.store.VideoWatchDao;
import com.obdera.tracking.upload.UploadController;
import com.obdera.tracking.upload.UploadPolicy;
import com.obdera.tracking.util.AppInfo;
import com.obdera.tracking.util.DeviceCollector;
import com.obdera.tracking.util.LogUtils;
import com.obdera.tracking.util.StringChecker;
import com.obdera.tracking.util.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 供外部调用者调用的统计SDK接口，提供记录用户数据的接口
 * <p/>
 * <b>使用说明：</b><br/>
 * 1、在Application中调用init()<br/>
 */
public class TrackingAgent {

    /**
     * Tag for every LogUtils call in this class; a failed argument check logs an error under it
     * and returns without storing anything.
     */
    private static final String TAG = "PritarenAgent";

    /**
     * context-当前应用上下文
     */
    private static Context context;

    /**
     * deviceCollector-设备信息收集类
     */
    private static DeviceCollector deviceCollector;

    /**
     * AppRunInfo-收集到的应用运行信息
     */
    public static AppRunInfo appRunInfo = null;

    /**
     * 是否开启录入开关
     */
    private static boolean enabled = true;

    /**
     * 设备类型
     */
    private static DeviceType deviceType;

    /**
     * 站点类型
     */
    private static SiteType siteType;

    /**
     * 记录表的插入与上报前的读取互斥：读取时记下各表最大的行号，上传成功后只删除到该行号，
     * 上传期间插入的记录留待下次上报
     */
    private static final Object DB_LOCK = new Object();

    /**
     * 合并上报的各表
     */
    private static final String[] BATCH_TABLES = { "USER_REGISTER_INFO", "USER_LOGIN_INFO",
            "PREVENT_USER_INFO", "VIDEO_INFO", "NOTE_INFO", "USER_ANSWER_INFO",
            "USER_BUY_CLASS_INFO", "USER_DO_PROBLEM_INFO" };

    /**
     * 初始化SDK
     *
     * @param context    应用上下文
     * @param siteType   站点类型
     * @param deviceType 设备类型
     */
    public static void init(Context context, SiteType siteType,
                            DeviceType deviceType) {
        // siteType doubles as the "already initialized" marker: once a call sets it to non-null,
        // later init calls do nothing. A call with a null siteType leaves the guard open, so the
        // next call runs the whole block again.
        if (TrackingAgent.siteType == null) {
            try {
                // The application context is kept rather than the caller's, so the static field
                // does not hold an Activity; every DAO and the row-id helpers below use this
                // context.
                TrackingAgent.context = context.getApplicationContext();
                TrackingAgent.deviceType = deviceType;
                // siteType is set before the collector and appRunInfo are built, so if either of
                // them throws, the guard above is already closed and later init calls will not
                // retry; appRunInfo then stays null and record methods store nothing.
                TrackingAgent.siteType = siteType;

                if (deviceCollector == null) {
                    // 设备信息收集类
                    deviceCollector = new DeviceCollector(TrackingAgent.context);
                    // collect() runs only here, once per process; the record methods only read the
                    // result through getCollectedInfo().
                    deviceCollector.collect();
                }

                // A non-null appRunInfo is the gate every record method checks before building a
                // row, so until this line succeeds each record call only logs.
                if (appRunInfo == null) {
                    // 收集到的应用运行信息
                    appRunInfo = new AppRunInfo(TrackingAgent.context,
                            TrackingAgent.deviceType);
                }

            } catch (Exception e) {
                // The exception is printed and swallowed; the caller cannot tell that
                // initialization failed.
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置是否录入统计信息，该方法调用后，只对未来的录入信息有效
     *
     * @param enabled true为开启此跟踪，false为关闭
     */
    public static void setEnabled(boolean enabled) {
        // Only the record methods read this flag; logout(), upload() and uploadAsync() ignore it,
        // so rows stored before disabling are still sent by later uploads.
        TrackingAgent.enabled = enabled;
    }

    /**
     * 记录用户注册信息
     *
     * @param uid        用户编号
     * @param type       注册类型
     * @param userName 用户名
     */
    public static void registerUser(String uid, String type, String userName) {
        try {
            // When disabled, the method returns with no log at all, unlike the argument checks,
            // which log an error.
            if (enabled) {
                // uid and userName are required; type may be null or empty and is stored as given.
                if (StringChecker.isEmpty(uid)) {
                    LogUtils.error(TAG, "registerUser()中uid不可为空");
                    return;
                }
                if (StringChecker.isEmpty(userName)) {
                    LogUtils.error(TAG, "registerUser()中userName不可为空");
                    return;
                }
                // When LocationPrefs.initialized is true the row is not built or stored, yet the
                // info log at the end of the block still runs.
                if (!LocationPrefs.initialized) {
                    if (appRunInfo != null) {
                        // The generic model's slots carry these values: id "register", type, uid
                        // in name, userName in url, current time, device id in remark, IMEI in
                        // level, collected device info in content and the site code in status.
                        // Readers of this table depend on this slot layout.
                        ResourceInfo resourceInfo = new ResourceInfo();
                        resourceInfo.setId("register");
                        resourceInfo
                                .setType(type);
                        resourceInfo.setName(uid);
                        resourceInfo.setUrl(userName);
                        resourceInfo.setTime(SystemUtils.getCurrentTime());
                        resourceInfo.setRemark(appRunInfo.getDeviceId());
                        resourceInfo.setLevel(appRunInfo.getImei());
                        resourceInfo.setContent(deviceCollector.getCollectedInfo());
                        resourceInfo.setStatus(siteType.getCode());
                        // 保存注册记录
                        synchronized (DB_LOCK) {
                            // The insert holds DB_LOCK so it cannot fall between upload()'s
                            // max(_id) snapshot and its queryAll; a row added after the snapshot
                            // gets a larger id and survives the deletion that follows a successful
                            // upload.
                            new RegisterDao(context).insert(resourceInfo);
                        }
                    }
                }
                // This message is written even when the insert above was skipped by the
                // LocationPrefs or appRunInfo check.
                LogUtils.info(TAG, "收集用户注册信息");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 记录用户登录信息
     *
     * @param uid        用户编号
     * @param userName 用户名
     */
    public static void loginUser(String uid, String userName) {
        try {
            if (enabled) {
                if (StringChecker.isEmpty(uid)) {
                    LogUtils.error(TAG, "loginUser()中uid不可为空");
                    return;
                }
                if (StringChecker.isEmpty(userName)) {
                    LogUtils.error(TAG, "loginUser()中userName不可为空");
                    return;
                }
                if (!LocationPrefs.initialized) {
                    if (appRunInfo != null) {
                        // The slot layout differs from the register row: url holds the current
                        // time, time holds the site code, content the device id, remark the IMEI
                        // and status the collected device info.
                        NoticeInfo systemInfo = new NoticeInfo();
                        systemInfo.setId("login");
                        systemInfo.setName(uid);
                        systemInfo.setType(userName);
                        systemInfo.setUrl(SystemUtils.getCurrentTime());
                        systemInfo.setTime(siteType.getCode());
                        systemInfo.setContent(appRunInfo.getDeviceId());
                        systemInfo.setRemark(appRunInfo.getImei());
                        systemInfo.setStatus(deviceCollector.getCollectedInfo());

                        // 保存登录记录
                        synchronized (DB_LOCK) {
                            new LoginDao(context).insert(systemInfo);
                        }

                        // 设置用户uid
                        appRunInfo.setAppVersion(uid);
                        // The uid is kept in the shared appRunInfo through setAppVersion, the same
                        // field logout() clears, and updateUid also writes it to the runtime table
                        // that upload() sends at its end.
                        new AppRuntimeDao(context, appRunInfo)
                                .updateUid(uid);
                    }
                }
                LogUtils.info(TAG, "收集用户登录信息");
                // Both messages are logged even when the login row and uid were not stored.
                LogUtils.info(TAG, "设置用户登录ID成功");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录被阻止登录用户信息
     *
     * @param uid        被阻止登录的用户id
     * @param userName 用户名
     */
    public static void preventUserLogin(String uid, String userName) {
        try {
            if (enabled) {
                if (StringChecker.isEmpty(uid)) {
                    LogUtils.error(TAG, "preventUserLogin()中uid不可为空");
                    return;
                }
                if (StringChecker.isEmpty(userName)) {
                    LogUtils.error(TAG, "preventUserLogin()中userName不可为空");
                    return;
                }
                if (!LocationPrefs.initialized) {
                    if (appRunInfo != null) {

                        // Unlike the other records, this one copies individual device fields from
                        // appRunInfo (resolution, type, model, OS, MAC, network) instead of the
                        // collector's combined info, and title is always empty.
                        ChapterInfo chapterInfo = new ChapterInfo();
                        chapterInfo.setId("prevent_user");
                        chapterInfo.setName(uid);
                        chapterInfo.setType(userName);
                        chapterInfo.setUrl(appRunInfo.getDeviceId());
                        chapterInfo.setTime(appRunInfo.getScreenResolution());
                        chapterInfo.setStatus(appRunInfo.getDeviceType());
                        chapterInfo.setContent(appRunInfo.getDeviceModel());
                        chapterInfo.setRemark(appRunInfo.getOsName());
                        chapterInfo.setLevel(appRunInfo.getMacAddress());
                        chapterInfo.setCode(appRunInfo.getNetworkType());
                        chapterInfo.setTitle("");
                        chapterInfo.setAuthor(appRunInfo.getImei());
                        chapterInfo.setTag(SystemUtils.getCurrentTime());

                        // 保存被阻止登录记录
                        synchronized (DB_LOCK) {
                            // Stored in one of the merged batch tables, so it is sent with every
                            // non-empty upload() rather than waiting for a row threshold.
                            new PreventLoginDao(context).insert(chapterInfo);
                        }
                    }
                }
                LogUtils.info(TAG, "收集被阻止登录用户信息");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 退出登录，清空用户id
     */
    public static void logout() {
        try {
            if (appRunInfo != null) {
                // Only the in-memory uid is cleared; the value written to the runtime table by
                // loginUser stays there. The enabled flag is not checked here.
                appRunInfo.setAppVersion("");
                LogUtils.info(TAG, "退出登录，清空用户ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录用户看视频信息
     *
     * @param uid        用户id
     * @param cwareId 课件ID
     * @param videoId  视频ID
     * @param isCharge   是否收费
     * @param beginTime   开始时间
     * @param requestUrl 请求地址
     */
    public static void courseUserPlayVideoRecord(String uid, String cwareId,
                                                 String videoId, boolean isCharge, String beginTime,
                                                 String requestUrl) {
        try {
            if (enabled) {
                // uid is not checked, so a play by a user who is not logged in is stored with a
                // null or empty name.
                if (StringChecker.isEmpty(cwareId)) {
                    LogUtils.error(TAG, "courseUserPlayVideoRecord()中cwareid不可为空");
                    return;
                }
                if (StringChecker.isEmpty(videoId)) {
                    LogUtils.error(TAG, "courseUserPlayVideoRecord()中videoid不可为空");
                    return;
                }
                if (StringChecker.isEmpty(isCharge + "")) {
                    LogUtils.error(TAG, "courseUserPlayVideoRecord()中isCharge不可为空");
                    return;
                }
                if (StringChecker.isEmpty(beginTime)) {
                    LogUtils.error(TAG, "courseUserPlayVideoRecord()中beginTime不可为空");
                    return;
                }
                if (StringChecker.isEmpty(requestUrl)) {
                    LogUtils.error(TAG, "courseUserPlayVideoRecord()中requestUrl不可为空");
                    return;
                }

                if (!LocationPrefs.initialized) {
                    if (appRunInfo != null) {
                        // Slot layout: uid in name, videoId in url, cwareId in type, the charge
                        // flag as "true" or "false" in time, device info in title, current time in
                        // code, beginTime in status, requestUrl in remark, site code in level,
                        // device id in author and IMEI in tag.
                        LessonInfo videoWatchInfo = new LessonInfo();
                        videoWatchInfo.setId("videoplay_video");
                        videoWatchInfo.setName(uid);
                        videoWatchInfo.setUrl(videoId);
                        videoWatchInfo.setType(cwareId);
                        videoWatchInfo.setTime(isCharge + "");
                        videoWatchInfo.setTitle(deviceCollector.getCollectedInfo());
                        videoWatchInfo.setCode(SystemUtils.getCurrentTime());
                        videoWatchInfo.setStatus(beginTime);
                        // content is always the literal "http", whatever requestUrl holds.
                        videoWatchInfo.setContent("http");

                        videoWatchInfo.setRemark(requestUrl);
                        videoWatchInfo.setLevel(siteType.getCode());
                        videoWatchInfo.setAuthor(appRunInfo.getDeviceId());
                        videoWatchInfo.setTag(appRunInfo.getImei());
                        // 保存看视频记录
                        synchronized (DB_LOCK) {
                            // Part of the merged batch tables, sent on every upload() that finds
                            // rows.
                            new VideoWatchDao(context).insert(videoWatchInfo);
                        }
                    }
                }
                LogUtils.info(TAG, "收集用户看课视频信息");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 记录用户看视频，视频播放位置信息
     *
     * @param uid         用户id
     * @param cwareId  课件ID
     * @param videoId   视频ID
     * @param endTime 结束时间
     * @param playLen 播放时长
     * @param requestUrl  请求地址
     */
    public static void courseUserPlayVideoPositionRecord(String uid,
                                                         String cwareId, String videoId, String endTime,
                                                         String playLen, String requestUrl) {
        try {
            if (enabled) {
                // uid is not checked here either; every other argument must be non-empty.
                if (StringChecker.isEmpty(cwareId)) {
                    LogUtils.error(TAG,
                            "courseUserPlayVideoPositionRecord()中cwareid不可为空");
                    return;
                }
                if (StringChecker.isEmpty(videoId)) {
                    LogUtils.error(TAG,
                            "courseUserPlayVideoPositionRecord()中videoid不可为空");
                    return;
                }
                if (StringChecker.isEmpty(endTime)) {
                    LogUtils.error(TAG,
                            "courseUserPlayVideoPositionRecord()中endTime不可为空");
                    return;
                }
                if (StringChecker.isEmpty(playLen)) {
                    LogUtils.error(TAG,
                            "courseUserPlayVideoPositionRecord()中playlen不可为空");
                    return;
                }
                if (StringChecker.isEmpty(requestUrl)) {
                    LogUtils.error(TAG,
                            "courseUserPlayVideoPositionRecord()中requestUrl不可为空");
                    return;
                }

                if (!LocationPrefs.initialized) {
                    if (appRunInfo != null) {
                        // This model carries collected device info in key and the current time in
                        // level; playLen goes to status and endTime to time.
                        VideoInfo videoPositionInfo = new VideoInfo();
                        videoPositionInfo.setId("videoplay_play");
                        videoPositionInfo.setName(uid);
                        videoPositionInfo.setUrl(videoId);
                        videoPositionInfo.setType(cwareId);
                        videoPositionInfo.setTime(endTime);
                        videoPositionInfo.setKey(deviceCollector.getCollectedInfo());
                        videoPositionInfo.setLevel(SystemUtils.getCurrentTime());
                        videoPositionInfo.setStatus(playLen);
                        videoPositionInfo.setCode(appRunInfo.getDeviceId());
                        videoPositionInfo.setTitle(appRunInfo.getImei());

                        videoPositionInfo.setContent(requestUrl);
                        videoPositionInfo.setRemark(siteType.getCode());
                        // 记录看视频位置信息
                        synchronized (DB_LOCK) {
                            // These rows are not part of the merged batch: upload() sends them
                            // only when more than 40 are queued, so up to 40 can sit in the table
                            // across uploads.
                            new VideoPositionDao(context)
                                    .insert(videoPositionInfo);
                        }

                    }
                }
                LogUtils.info(TAG, "收集用户看课信息");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录用户笔记信息
     *
     * @param uid        用户id
     * @param cwareId 课件ID
     * @param videoId  视频ID
     * @param playPosition 播放位置
     * @param noteContent 笔记内容
     * @param jyid       jyid
     * @param requestUrl 附加信息
     */
    public static void courseUserNoteRecord(String uid, String cwareId,
                                            String videoId, String playPosition, String noteContent,
                                            String jyid, String requestUrl) {
        try {
            if (enabled) {
                // uid and requestUrl are not checked; cwareId, videoId, playPosition, noteContent
                // and jyid must be non-empty.
                if (StringChecker.isEmpty(cwareId)) {
                    LogUtils.error(TAG, "courseUserNoteRecord()中cwareid不可为空");
                    return;
                }
                if (StringChecker.isEmpty(videoId)) {
                    LogUtils.error(TAG, "courseUserNoteRecord()中videoid不可为空");
                    return;
                }
                if (StringChecker.isEmpty(playPosition)) {
                    LogUtils.error(TAG, "courseUserNoteRecord()中playposition不可为空");
                    return;
                }
                if (StringChecker.isEmpty(noteContent)) {
                    LogUtils.error(TAG, "courseUserNoteRecord()中notecontent不可为空");
                    return;
                }
                if (StringChecker.isEmpty(jyid)) {
                    LogUtils.error(TAG, "courseUserNoteRecord()中jyid不可为空");
                    return;
                }

                // Skipped rows still produce the info log below.
                if (!LocationPrefs.initialized) {
                    if (appRunInfo != null) {
                        CourseDetail courseState = new CourseDetail();
                        courseState.setId("videoplay_note");
                        courseState.setName(uid);
                        courseState.setUrl(videoId);
                        courseState.setType(cwareId);
                        courseState.setTime(playPosition);
                        courseState.setTitle(deviceCollector.getCollectedInfo());
                        // The note text stored next has every tab, line feed and carriage return
                        // removed, so "a\tb\r\nc" becomes "abc"; other whitespace is kept.
                        courseState.setCode(SystemUtils.getCurrentTime());
                        // 去掉笔记内容中的制表符和换行符
                        courseState.setStatus(noteContent.replaceAll("\t|\n|\r",
                                ""));
                        courseState.setContent(jyid);
                        courseState.setRemark(requestUrl);
                        courseState.setLevel(siteType.getCode());
                        courseState.setAuthor(appRunInfo.getDeviceId());
                        courseState.setTag(appRunInfo.getImei());

                        // 数据库操作
                        synchronized (DB_LOCK) {
                            // Notes belong to the merged batch and go out on every upload() that
                            // has rows.
                            new NoteDao(context).insert(courseState);
                        }

                    }
                }
                LogUtils.info(TAG, "收集用户笔记信息");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录用户在播放器中的操作
     *
     * @param uid        用户id
     * @param cwareId 课件ID
     * @param videoId  视频ID
     * @param action     操作类型
     * @param beginTime  操作前时间
     * @param speedNum      速度
     * @param effect   效果
     * @param lighter 亮度
     */
    public static void courseUserActionRecord(String uid, String cwareId,
                                              String videoId, PlayerAction action, String beginTime,
                                              String endTime, String speedNum, String effect,
                                              String lighter, String ipAddress) {
        try {
            if (enabled) {
                // uid, endTime and ipAddress are never checked; speedNum, effect and lighter are
                // checked only for the action types listed below and are otherwise stored as
                // given, null included.
                if (StringChecker.isEmpty(cwareId)) {
                    LogUtils.error(TAG, "courseUserActionRecord()中cwareid不可为空");
                    return;
                }
                if (StringChecker.isEmpty(videoId)) {
                    LogUtils.error(TAG, "courseUserActionRecord()中videoid不可为空");
                    return;
                }
                if (StringChecker.isEmpty(beginTime)) {
                    LogUtils.error(TAG, "courseUserActionRecord()中beforeTime不可为空");
                    return;
                }
                // The extra value checks depend on the action type. CHANGE_SPEED requires speedNum.
                // CHANGE_VIDEO_EFFECT, VOLUME and SET_FRONT_OR_BG require effect. SET_COLOR
                // requires lighter. A null action throws here, and the record is dropped by the
                // catch.
                if (action.equals(PlayerAction.CHANGE_SPEED)) {
                    if (StringChecker.isEmpty(speedNum)) {
                        LogUtils.error(TAG, "courseUserActionRecord()中speedNum不可为空");
                        return;
                    }
                }
                if (action.equals(PlayerAction.CHANGE_VIDEO_EFFECT)) {
                    if (StringChecker.isEmpty(effect)) {
                        LogUtils.error(TAG,
                                "视频效果切换：courseUserActionRecord()中effect不可为空");
                        return;
                    }
                }
                if (action.equals(PlayerAction.VOLUME)) {
                    if (StringChecker.isEmpty(effect)) {
                        LogUtils.error(TAG,
                                "设置音量：courseUserActionRecord()中effect不可为空");
                        return;
                    }
                }
                if (action.equals(PlayerAction.SET_FRONT_OR_BG)) {
                    if (StringChecker.isEmpty(effect)) {
                        LogUtils.error(TAG,
                                "设置字体和背景颜色：courseUserActionRecord()中effect不可为空");
                        return;
                    }
                }
                if (action.equals(PlayerAction.SET_COLOR)) {
                    if (StringChecker.isEmpty(lighter)) {
                        LogUtils.error(TAG,
                                "courseUserActionRecord()中lighter不可为空");
                        return;
                    }
                }
                // Reached only after the action-specific checks pass for the given action.
                if (!LocationPrefs.initialized) {
                    if (appRunInfo != null) {
                        // title and author are always empty; the action is stored as the text of
                        // its numeric value, and device id, IMEI, collected info and current time
                        // fill flag, summary, path and note.
                        OrderRecord userActionStudy = new OrderRecord();
                        userActionStudy
                                .setId("videoplay_operate");
                        userActionStudy.setName(uid);
                        userActionStudy.setUrl(videoId);
                        userActionStudy.setType(cwareId);
                        // The numeric code is turned into a string, so a value of 3 is stored as
                        // "3".
                        userActionStudy.setTime(action.getValue() + "");
                        userActionStudy.setStatus(beginTime);
                        userActionStudy.setContent(endTime);
                        userActionStudy.setTitle("");
                        userActionStudy.setLevel(speedNum);
                        userActionStudy.setCode(effect);
                        userActionStudy.setAuthor("");
                        userActionStudy.setRemark(lighter);
                        userActionStudy.setSize(siteType.getCode());
                        userActionStudy.setTag(ipAddress);
                        userActionStudy.setFlag(appRunInfo.getDeviceId());
                        userActionStudy.setSummary(appRunInfo.getImei());
                        userActionStudy.setPath(deviceCollector.getCollectedInfo());
                        userActionStudy.setNote(SystemUtils.getCurrentTime());

                        // 录入用户操作记录
                        synchronized (DB_LOCK) {
                            // These rows go to OPERAT_INFO, which upload() sends only when more
                            // than 40 are queued.
                            new OperatDao(context).insert(userActionStudy);
                        }

                    }
                }
                LogUtils.info(TAG, "收集用户笔记信息");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除视频
     *
     * @param uid       用户id
     * @param cwareId  课件ID
     * @param videoId 视频ID
     */
    public static void courseUserDeleteVideoRecord(String uid, String cwareId,
                                                   String videoId) {
        try {
            if (enabled) {
                // uid is not checked; cwareId and videoId must be non-empty.
                if (StringChecker.isEmpty(cwareId)) {
                    LogUtils.error(TAG,
                            "courseUserDeleteVideoRecord()中cwareid不可为空");
                    return;
                }
                if (StringChecker.isEmpty(videoId)) {
                    LogUtils.error(TAG,
                            "courseUserDeleteVideoRecord()中videoid不可为空");
                    return;
                }
                if (!LocationPrefs.initialized) {
                    if (appRunInfo != null) {
                        // The current time is read twice, for time and for content, so the two
                        // values can differ if the clock ticks between the calls.
                        StudyRecord userDeleteVideo = new StudyRecord();
                        userDeleteVideo.setId("videoplay_del");
                        userDeleteVideo.setName(uid);
                        userDeleteVideo.setUrl(videoId);
                        userDeleteVideo.setType(cwareId);
                        userDeleteVideo.setTime(SystemUtils.getCurrentTime());
                        userDeleteVideo.setCode(appRunInfo.getImei());
                        userDeleteVideo.setRemark(deviceCollector.getCollectedInfo());
                        userDeleteVideo.setContent(SystemUtils.getCurrentTime());
                        userDeleteVideo.setLevel(appRunInfo.getDeviceId());
                        userDeleteVideo.setStatus(siteType.getCode());

                        // 录入用户删除视频记录
                        synchronized (DB_LOCK) {
                            // Deletion rows are sent only once upload() finds more than 20 of
                            // them.
                            new DeleteVideoDao(context)
                                    .insert(userDeleteVideo);
                        }
                    }
                }
                LogUtils.info(TAG, "收集用户删除视频信息");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载视频
     *
     * @param uid       用户id
     * @param cwareId  课件ID
     * @param videoId 视频ID
     */
    public static void courseUserDownloadVideoRecord(String uid,
                                                     String cwareId, String videoId) {
        try {
            if (enabled) {
                // Same required arguments as the delete record: cwareId and videoId must be
                // non-empty, uid may be missing.
                if (StringChecker.isEmpty(cwareId)) {
                    LogUtils.error(TAG,
                            "courseUserDownloadVideoRecord()中cwareid不可为空");
                    return;
                }
                if (StringChecker.isEmpty(videoId)) {
                    LogUtils.error(TAG,
                            "courseUserDownloadVideoRecord()中videoid不可为空");
                    return;
                }
                if (!LocationPrefs.initialized) {
                    if (appRunInfo != null) {
                        // Same slot layout as the delete-video record, including the two separate
                        // reads of the current time.
                        ExamRecord userDownloadVideo = new ExamRecord();
                        userDownloadVideo
                                .setId("videoplay_down");
                        userDownloadVideo.setName(uid);
                        userDownloadVideo.setUrl(videoId);
                        userDownloadVideo.setType(cwareId);
                        userDownloadVideo.setTime(SystemUtils.getCurrentTime());
                        userDownloadVideo.setCode(appRunInfo.getImei());
                        userDownloadVideo.setRemark(deviceCollector.getCollectedInfo());
                        userDownloadVideo.setContent(SystemUtils.getCurrentTime());
                        userDownloadVideo.setLevel(appRunInfo.getDeviceId());
                        userDownloadVideo.setStatus(siteType.getCode());

                        // 录入用户下载视频记录
                        synchronized (DB_LOCK) {
                            // Download rows are sent only once upload() finds more than 30 of
                            // them.
                            new DownloadVideoDao(context)
                                    .insert(userDownloadVideo);
                        }
                    }
                }
                LogUtils.info(TAG, "收集用户下载视频信息");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 记录用户答疑信息
     *
     * @param uid     用户id
     * @param type    内容类型
     * @param cwareId 课程id
     */
    public static void faqUserRecord(String uid, String type, String chapterId,
                                     String datereport, String status, String cwareId, String remark) {
        try {
            if (enabled) {

                // Only type and cwareId are required. uid, chapterId, datereport, status and
                // remark may be empty or null and are stored as given.
                if (StringChecker.isEmpty(type)) {
                    LogUtils.error(TAG, "faqUserRecord()中contentType不可为空");
                    return;
                }
                if (StringChecker.isEmpty(cwareId)) {
                    LogUtils.error(TAG, "faqUserRecord()中siteCourseid不可为空");
                    return;
                }

                if (!LocationPrefs.initialized) {

                    if (appRunInfo != null) {
                        // The device id goes in author, the IMEI in tag, the current time in level
                        // and collected device info in title, while the caller's datereport goes
                        // in time as given.
                        UserProfile faqLog = new UserProfile();
                        faqLog.setId("faq");
                        faqLog.setName(uid);
                        faqLog.setUrl(chapterId);
                        faqLog.setTag(appRunInfo.getImei());
                        faqLog.setType(type);
                        faqLog.setTime(datereport);
                        faqLog.setTitle(deviceCollector.getCollectedInfo());
                        faqLog.setCode(siteType.getCode());
                        faqLog.setAuthor(appRunInfo.getDeviceId());
                        faqLog.setLevel(SystemUtils.getCurrentTime());
                        faqLog.setStatus(status);
                        faqLog.setRemark(remark);

                        // The course id is kept in content, not in type or url as in the video
                        // records.
                        faqLog.setContent(cwareId);

                        // 录入用户答疑记录
                        synchronized (DB_LOCK) {
                            // The FAQ table is one of the merged batch tables.
                            new FaqDao(context).insert(faqLog);
                        }

                    }
                }
                LogUtils.info(TAG, "收集用户答疑信息");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 记录用户购课信息
     *
     * @param userId        用户id
     * @param siteSubjectid 专业id
     * @param sitecourseid  课程id
     */
    public static void courseUserBuy(String userId, String siteSubjectid,
                                     String sitecourseid) {
        try {
            if (enabled) {

                // userId is not checked; both course identifiers must be non-empty.
                if (StringChecker.isEmpty(siteSubjectid)) {
                    LogUtils.error(TAG, "courseUserBuy()中subjectid不可为空");
                    return;
                }
                if (StringChecker.isEmpty(sitecourseid)) {
                    LogUtils.error(TAG, "courseUserBuy()中courseid不可为空");
                    return;
                }

                if (!LocationPrefs.initialized) {

                    if (appRunInfo != null) {
                        // The subject id goes in type and the course id in url; time and status
                        // each take their own read of the current time.
                        ClassInfo classifyInfo = new ClassInfo();
                        classifyInfo.setId("paycourse");
                        classifyInfo.setName(userId);
                        classifyInfo.setUrl(sitecourseid);
                        classifyInfo.setType(siteSubjectid);
                        classifyInfo.setTime(SystemUtils.getCurrentTime());
                        classifyInfo.setStatus(SystemUtils.getCurrentTime());
                        classifyInfo.setCode(appRunInfo.getImei());
                        classifyInfo.setRemark(deviceCollector.getCollectedInfo());
                        classifyInfo.setContent(siteType.getCode());
                        classifyInfo.setLevel(appRunInfo.getDeviceId());

                        synchronized (DB_LOCK) {
                            // Purchases join the merged batch and are sent on every upload() that
                            // finds rows.
                            new BuyDao(context).insert(classifyInfo);
                        }

                    }
                }
                LogUtils.info(TAG, "收集用户购课信息");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * 业务日志上传同步方法，将未发送的日志发送到日志中心。使用本方法，需要先调用 TrackingAgent
     * .init()方法
     * <p/>
     * <b>注意：</b>本方法为同步方法，将会阻塞当前线程直到数据发送完毕！<br/>
     * 因此，一般情况下建议使用{@link #uploadAsync()}方法，此方法可以在子线程发送数据。
     */
    public static void upload() {
        // Runs in a fixed order: the merged batch of eight tables, then the video-position,
        // operation, player-action, deletion and download tables, each with its own threshold, and
        // finally the runtime table. An exception anywhere stops the remaining sections; rows not
        // yet deleted stay for the next call.
        try {

            // Holds rows of several model types together, so UploadPolicy receives one mixed list.
            List<Object> lists = new ArrayList<Object>();
            long[] lastIds;
            synchronized (DB_LOCK) {
            // The snapshot and all eight reads share one DB_LOCK block, so no insert can land in
            // between; lastIds[i] belongs to BATCH_TABLES[i], and deleteRead pairs them by the
            // same index.
            lastIds = lastRowIds(BATCH_TABLES);
            RegisterDao registerDao = new RegisterDao(context);
            //合并注册信息
            List<ResourceInfo> registerlists = registerDao.queryAll();
            // A null or empty result adds nothing; the network send below happens outside the
            // lock, so record calls are not blocked while it runs.
            if (registerlists != null && !(registerlists.size() <= 0)) {
                lists.addAll(registerlists);
            }
            LoginDao loginDao = new LoginDao(context);
            // 获取用户登录记录
            List<NoticeInfo> loginlists = loginDao.queryAll();
            if (loginlists != null && loginlists.size() > 0) {
                lists.addAll(loginlists);

            }

            PreventLoginDao preventDao = new PreventLoginDao(context);
            // 获取阻止用户登录记录
            List<ChapterInfo> preventLoginLists = preventDao.queryAll();
            if (preventLoginLists != null && preventLoginLists.size() > 0) {
                lists.addAll(preventLoginLists);

            }

            VideoWatchDao videoWatchDao = new VideoWatchDao(context);
            // 获取用户观看视频记录
            List<LessonInfo> videoWatchlists = videoWatchDao
                    .queryAll();
            if (videoWatchlists != null && videoWatchlists.size() > 0) {
                lists.addAll(videoWatchlists);

            }

            NoteDao noteDao = new NoteDao(context);
            // 获取用户笔记记录
            List<CourseDetail> noteLists = noteDao.queryAll();
            if (noteLists != null && noteLists.size() > 0) {
                lists.addAll(noteLists);

            }

            FaqDao faqDao = new FaqDao(context);
            // 获取用户答疑记录
            List<UserProfile> faqLists = faqDao
                    .queryAll();
            if (faqLists != null && faqLists.size() > 0) {
                lists.addAll(faqLists);

            }

            BuyDao buyDao = new BuyDao(context);
            // 获取购课记录
            List<ClassInfo> buyLists = buyDao.queryAll();
            if (buyLists != null && buyLists.size() > 0) {
                lists.addAll(buyLists);

            }

            RecordDao recordDao = new RecordDao(context);
            List<PageInfo> recordLists = recordDao
                    .queryAll();
            if (recordLists != null && recordLists.size() > 0) {
                lists.addAll(recordLists);

            }
            }
            // 如果合并的数据有值，则进行上报，否则跳过
            if (lists.size() > 0) {

                // 若日志上传成功，删除全部之前发送过的数据
                if (UploadPolicy.upload(lists, context)) {

                    // Deletion runs only after UploadPolicy.upload returns true for the merged
                    // batch, and it clears the rows read from all eight tables together. A failed
                    // upload therefore keeps every record for the next call. Records inserted
                    // after the read (DB_LOCK) have higher row ids and stay for the next call.
                    deleteRead(lastIds, BATCH_TABLES);
                }
                // Cleared after the send whether it succeeded or not; failed rows are still in the
                // tables and are read again next time.
                lists.clear();
            }

            // Each table below uses its own row-id snapshot and read under DB_LOCK, then sends
            // outside the lock. The threshold is strict: with 40 rows nothing is sent, with 41 all
            // are sent.
            VideoPositionDao videoPositionDao = new VideoPositionDao(context);
            long[] lastPosition;
            List<VideoInfo> videoPositionlists;
            synchronized (DB_LOCK) {
                lastPosition = lastRowIds("VIDEO_PLAY_INFO");
                // 获取用户看视频位置信息
                videoPositionlists = videoPositionDao.queryAll();
            }
            // 若数据大于40，则发送数据
            if (videoPositionlists != null && videoPositionlists.size() > 40) {
                // On failure nothing is deleted, and the same rows plus newer ones are read on the
                // next call.
                if (UploadPolicy.upload(videoPositionlists,
                        context)) {

                    // Only rows with _id up to the snapshot are removed; a position stored during
                    // the send keeps its larger id and waits.
                    deleteRead(lastPosition, "VIDEO_PLAY_INFO");
                }
            }

            OperatDao studyActionDao = new OperatDao(context);
            long[] lastAction;
            List<OrderRecord> studyActionLists;
            synchronized (DB_LOCK) {
                lastAction = lastRowIds("OPERAT_INFO");
                // 获取用户操作记录
                studyActionLists = studyActionDao.queryAll();
            }
            // 若数据大于40，则发送数据
            if (studyActionLists != null && studyActionLists.size() > 40) {
                // More than 40 operation rows are needed, so 40 queued rows wait for the next
                // call.
                if (UploadPolicy.upload(studyActionLists,
                        context)) {

                    // Rows added to OPERAT_INFO while the send was running have ids above
                    // lastAction and are kept.
                    deleteRead(lastAction, "OPERAT_INFO");
                }
            }

            // No insert into this DAO's table appears in this class; it is read without DB_LOCK
            // and cleared with deleteAll rather than by a row-id snapshot.
            ActionDao playerActionDao = new ActionDao(context);
            List playerActionLists = playerActionDao.queryAll();
            // 若数据大于40，则发送数据
            if (playerActionLists != null && playerActionLists.size() > 40) {
                if (UploadPolicy.upload(playerActionLists,
                        context)) {

                    // deleteAll runs only when the send of more than 40 rows reports success.
                    playerActionDao.deleteAll();
                }
            }

            DeleteVideoDao deleteVideoDao = new DeleteVideoDao(context);
            long[] lastDelete;
            List<StudyRecord> deleteVideoList;
            synchronized (DB_LOCK) {
                lastDelete = lastRowIds("DELETE_VIDEO_INFO");
                // 获取用户删除视频信息
                deleteVideoList = deleteVideoDao.queryAll();
            }
            // 若数据大于20条，则发送数据
            if (deleteVideoList != null && deleteVideoList.size() > 20) {
                // The deletion threshold is lower than the others: more than 20 rows, so 21
                // trigger a send.
                if (UploadPolicy.upload(deleteVideoList,
                        context)) {

                    // Like the other tables, the deletion uses the snapshot id taken together with
                    // the read.
                    deleteRead(lastDelete, "DELETE_VIDEO_INFO");
                }
            }

            DownloadVideoDao downloadVideoDao = new DownloadVideoDao(context);
            long[] lastDownload;
            List<ExamRecord> downloadVideoList;
            synchronized (DB_LOCK) {
                lastDownload = lastRowIds("DOWNLOAD_VIDEO_INFO");
                // 获取用户下载视频信息
                downloadVideoList = downloadVideoDao.queryAll();
            }
            // 若数据大于30条，则发送数据
            if (downloadVideoList != null && downloadVideoList.size() > 30) {
                // More than 30 download rows are needed before a send.
                if (UploadPolicy.upload(downloadVideoList,
                        context)) {

                    deleteRead(lastDownload, "DOWNLOAD_VIDEO_INFO");
                }
            }

            // Built with the shared appRunInfo, the same object loginUser and logout change.
            AppRuntimeDao appRunTimeDao = new AppRuntimeDao(context,
                    appRunInfo);
            List<AppRunInfo> runResources = appRunTimeDao.queryAll();
            // 若数据大于40条，则发送数据
            if (runResources != null && runResources.size() > 0) {
                if (runResources.size() > 40) {
                    // This table is sent through UploadController together with app info taken
                    // from the context, not through UploadPolicy, and only when more than 40 rows
                    // exist.
                    if (UploadController.upload(
                            AppInfo.fromContext(context), runResources, context)) {
                        // 若日志上传成功，删除所有之前发送过的数据，并添加新的数据
                        appRunTimeDao.deleteAll();

                        // deleteAll runs first and insert() after it, so whatever insert() writes
                        // is not removed by the clear and starts the next batch.
                        appRunTimeDao.insert();
                    }
                }
            }

        } catch (Exception e) {
            // Any failure is printed and swallowed; rows that were not deleted remain for the next
            // upload.
            e.printStackTrace();
        }
    }

    /**
     * 各表当前最大的行号（空表为0），须与读取记录一起持有DB_LOCK
     */
    private static long[] lastRowIds(String... tables) {
        // The caller must hold DB_LOCK and do its reads in the same block, or an insert could slip
        // in between the snapshot and the read.
        SQLiteDatabase db = AnalysisDbHelper.getDatabase(context);
        long[] ids = new long[tables.length];
        for (int i = 0; i < tables.length; i++) {
            // Table names are concatenated into the SQL, so only names defined in this class are
            // passed. max(_id) is an aggregate and always yields one row, NULL for an empty table.
            Cursor cursor = db.rawQuery("select max(_id) from " + tables[i], null);
            if (cursor.moveToFirst()) {
                // getLong on that NULL returns 0, so an empty table at read time gives a snapshot
                // of 0.
                ids[i] = cursor.getLong(0);
            }
            // Closed on each pass so a loop over eight tables does not leave cursors open.
            cursor.close();
        }
        return ids;
    }

    /**
     * 上传成功后只删除读取时已有的行（行号不大于lastIds）
     */
    private static void deleteRead(long[] lastIds, String... tables) {
        // lastIds[i] must come from lastRowIds called with the same tables in the same order.
        SQLiteDatabase db = AnalysisDbHelper.getDatabase(context);
        for (int i = 0; i < tables.length; i++) {
            // Example: rows 1 to 7 were read and row 8 arrived during the send; "_id<=7" removes 1
            // to 7 and keeps 8. A snapshot of 0 removes nothing.
            db.delete(tables[i], "_id<=?", new String[] { String.valueOf(lastIds[i]) });
        }
    }

    /**
     * 业务日志上传异步方法，在子线程中调用{@link #upload()}。使用本方法，需要先调用 TrackingAgent
     * .init()方法
     */
    public static void uploadAsync() {
        // When LocationPrefs.initialized is true no thread starts, although a direct call to
        // upload() does not check this flag.
        if (!LocationPrefs.initialized) {
            // Each call starts a new thread, and the caller returns at once without learning
            // whether the upload succeeded.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    upload();
                }
            }).start();
        }
    }
}
