/*
 * Refreshes the locally stored chapter and video data of one course and reports the result in a
 * status-bar notification. The constructor resolves the folder for the course id; when all inputs
 * are non-empty it creates the Handler and then builds the notification, which in turn sends the
 * chapter-list request through the shared Volley queue. On a response that has videos, it clears
 * one cache entry and runs VideoDataSaveTask on a new thread, giving it the handler. A message
 * with what 8 on that handler makes updateNotification post the final text.
 */
package com.obdera.chinaacc.phone.course.ui;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.SplashActivity;
import com.obdera.chinaacc.phone.course.dao.DownloadDao;
import com.obdera.chinaacc.phone.course.model.CourseChapters;
import com.obdera.chinaacc.phone.course.request.CourseApiParams;
import com.obdera.chinaacc.phone.course.request.CoursewareListRequest;
import com.obdera.chinaacc.phone.course.request.VideoDataSaveTask;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.HashMap;

/**
 * 视频更新的notifier
 */
public class VideoUpdateNotifier {
    private Context context;
    protected String tag = "VideoUpdateNotify";
    /**
     * Fixed id, so every call to notify replaces the same notification entry instead of adding
     * another one.
     */
    private int notifyId = 201;
    // 更新通知信息
    private Notification notification = null;
    private NotificationManager notificationManager = null;
    private String courseId;
    /**
     * Looked up from the courseware id in the constructor; an empty result stops all further
     * setup, and it is checked again before saving.
     */
    private String folder;
    private String title;
    private Handler handler;

    public VideoUpdateNotifier(Context context, String enterpriseCoursewareId, String courseName) {
        this.context = context;
        this.courseId = enterpriseCoursewareId;
        // 获取cwId对应的cwareId
        this.folder = DownloadDao.getCwareIdByCwId(enterpriseCoursewareId);
        this.title = courseName;

        // On any invalid input the handler, notification and request are never created, so the
        // object stays inert.
        if (context == null ||
                !StringUtil.isNotEmpty(enterpriseCoursewareId) ||
                !StringUtil.isNotEmpty(this.folder) ||
                !StringUtil.isNotEmpty(courseName)) {
            // 参数不合法，无需更新
            return;
        }
        // Must run before initNotification, because that method starts the request whose callback
        // hands this handler to the save task.
        initHandler();
        initNotification();
    }

    /**
     * 初始化通知消息
     */
    private void initNotification() {
        // The notification is only built here; nothing is shown until updateNotification calls
        // notify.
        this.notification = new Notification(R.drawable.ic_launcher, this.title, System.currentTimeMillis());
        this.notification.contentView = new RemoteViews(context.getPackageName(), R.layout.notifi_msg_layout);
        this.notification.contentView.setImageViewResource(R.id.notify_imageView, R.drawable.ic_launcher);
        this.notification.contentView.setTextViewText(R.id.notify_textView, this.title);
        this.notification.contentView.setTextViewText(R.id.msg_textView, "更新中");

        Intent appIntent = new Intent(Intent.ACTION_MAIN);
        appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        appIntent.setClass(context, SplashActivity.class);
        appIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        // Tapping the notification opens SplashActivity in a new task, the way the launcher would.
        this.notification.contentIntent = PendingIntent.getActivity(this.context, 0, appIntent, 0);

        // Removes the notification once the user taps it.
        this.notification.flags = Notification.FLAG_AUTO_CANCEL;
        this.notificationManager = (NotificationManager) this.context
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // Called last so the notification and manager already exist before any response can
        // arrive.
        loadChapterList();
    }

    /**
     * 根据不同的进度，更新通知消息栏信息
     */
    public void updateNotification(String msg) {
        // Any exception, including the one from null fields when the constructor returned early,
        // is caught and ignored, so the caller never sees an error.
        try {
            // A fresh RemoteViews is built on each call instead of editing the old one, then
            // reposted under notifyId.
            this.notification.contentView = new RemoteViews(this.context.getPackageName(),
                    R.layout.notifi_msg_layout);
            this.notification.contentView.setImageViewResource(R.id.notify_imageView,
                    R.drawable.ic_launcher);
            this.notification.contentView.setTextViewText(R.id.notify_textView, this.title);
            this.notification.contentView.setTextViewText(R.id.msg_textView, msg);
            this.notificationManager.notify(this.notifyId, this.notification);
        } catch (Exception e) {
        }
    }

    protected void initHandler() {
        // Created without a Looper argument, the Handler binds to the constructing thread's
        // Looper, so that thread needs one, and handleMessage runs there rather than on the save
        // thread.
        this.handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Only what 8 changes the notification; other codes just reach the default
                    // handling.
                    case 8://数据更新完成
                        updateNotification("更新完成！");
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * 加载章节列表(下载模块)
     */
    private void loadChapterList() {
        String url = CourseApiParams.buildCourseUrl("ChapterListInfo", this.context, this.courseId,
                "");
        CoursewareListRequest chapterListRequest = new CoursewareListRequest(this.context, url,
                new Response.Listener<CourseChapters>() {
                    @Override
                    public void onResponse(CourseChapters chapters) {
                        // The map handed to VideoDataSaveTask carries both lists under these two
                        // keys; a null video list skips the cache clear and the save.
                        HashMap modelMap = new HashMap<>();
                        modelMap.put("videos", chapters.getVideos());
                        modelMap.put("videoParts", chapters.getVideoParts());
                        // The modelMap null check is always true here, since modelMap was just
                        // created; only a null video list or an empty folder stops the save.
                        if (modelMap != null && modelMap.get("videos") != null
                                && StringUtil.isNotEmpty(folder)) {
                            // The cache key is the configured property value followed by the user
                            // id and course id; it is cleared before the database is rewritten on
                            // the worker thread.
                            CacheUtils.clearCache(ConfigManager.getInstance().getProperties()
                                    .getProperty("COURSE_MYVIDEO_INTERFACE")
                                    + UserSession.getUid() + courseId);
                            // 对数据库的数据进行更新操作
                            new Thread(new VideoDataSaveTask(context, handler, modelMap, folder)).start();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request only logs and shows a toast; the notification is never posted
                // in this case.
                LogUtil.error(tag, error.toString());
                ToastUtil.showMessage(VideoUpdateNotifier.this.context,
                        "抱歉，更新课件失败，请重试");
            }
        });

        // 加入请求队列
        BaseApplication.getInstance().addToRequestQueue(chapterListRequest, this.tag);
    }
}
