/*
 * Drives the continue-study card on the course tab: it shows either the user's last watched video
 * with progress or the first courseware of the first chapter, and its buttons resume playback or
 * open the courseware list. refreshPlayState picks the source by the selected flag from
 * ExpandableItem. When selected, subjectInfo's subject is written into UserSession and the list is
 * fetched as free courseware. When not, the last study record for classId is read from
 * VideoCacheDao, falling back to the chapter list from the database or the network. Resuming runs
 * playRecord, checkNetworkAndPlay and openPlayer in turn, building the lesson list and index
 * before starting PlayController.
 */
package com.obdera.chinaacc.phone.course.studystate;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.util.MobclickClickListener;
import com.obdera.chinaacc.phone.course.dao.CourseCwareDao;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.dao.DownloadDao;
import com.obdera.chinaacc.phone.course.dao.VideoCacheDao;
import com.obdera.chinaacc.phone.course.model.CourseInfo;
import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.chinaacc.phone.course.model.CwareList;
import com.obdera.chinaacc.phone.course.model.Lesson;
import com.obdera.chinaacc.phone.course.model.LessonGroup;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.course.player.PlayController;
import com.obdera.chinaacc.phone.course.request.CourseApiParams;
import com.obdera.chinaacc.phone.course.request.CwareListRequest;
import com.obdera.chinaacc.phone.course.ui.CourseActivity;
import com.obdera.chinaacc.phone.course.ui.CwareActivity;
import com.obdera.frame.account.DialogUtil;
import com.obdera.frame.account.ExpandableItem;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DeviceIdUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 课程录播点播页列表项
 *
 */
@SuppressWarnings("deprecation")
public class ContinueStudyHolder extends ExpandableItem implements
        View.OnClickListener {

    TextView classNameText;

    TextView studiedText;

    TextView cwareNameText;

    TextView playButton;

    ImageView headImage;

    RelativeLayout contentLayout;


    LinearLayout rootLayout;

    //最近一次观看的视频记录
    private CourseInfo cwareRecord;



    /**
     * Chapters for the card; when non-empty, the first courseware of its first chapter is what
     * showCwareInfo displays.
     */
    List<CwareList> cwareList = null;
    private Context context;

    private ImageLoader imageLoader;
    private DisplayImageOptions displayOptions;
    private ImageLoadingListener imageListener;

    /**
     * Starts as the constructor argument and is replaced by the subject id when the holder is
     * selected and has subjectInfo; it keys both the study-record and chapter-list lookups.
     */
    private String classId;
    private Topic subjectInfo;

    public ContinueStudyHolder(Context context, String classId, Topic subject) {
        super(null);
        this.context = context;
        this.classId = classId;
        this.subjectInfo = subject;
        // Image options and the fade listener are created before the views, and both must exist
        // before any refresh displays an image.
        initLoaders();
        initView(context);
    }

    /**
     * 刷新播放状态及科目信息
     */
    public void refreshPlayState(Context context) {
        if (isSelected()) {
            if (subjectInfo != null) {
                String subjectName = subjectInfo.getName();
                // A subject name that is empty or the literal string "null" falls back to the
                // subject title.
                if (StringUtil.isEmpty(subjectName) || "null".equals(subjectName)) {
                    subjectName = subjectInfo.getTitle();
                }
                UserSession.setSubjectCode(subjectInfo.getCode());
                UserSession.setSubjectName(subjectName);
                UserSession.setSubjectId(subjectInfo.getSubjectId());
                classId = subjectInfo.getSubjectId();
            }
            playButton.setText("开始听课");
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // The button gets fresh layout params: aligned to the parent's right edge, vertically
            // centred, with a 30 dp right margin.
            lp.rightMargin = ViewUtil.dpToPx(30);
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            lp.addRule(RelativeLayout.CENTER_VERTICAL);
            playButton.setLayoutParams(lp);
            loadCwareList();
        } else {
            cwareRecord = null;
            // The record is keyed by the session uid and classId; a non-null result switches the
            // card to the resume state with its progress and last video.
            cwareRecord = queryRecord(UserSession.getUid(), classId);

            if (cwareRecord != null) {
                playButton.setVisibility(View.VISIBLE);
                playButton.setText("继续听课");
                cwareNameText.setVisibility(View.VISIBLE);
                showRecord(cwareRecord);
            } else {
                // With no record the chapter list is loaded and the hosting activity's header text
                // is cleared, which requires the context to be a CourseActivity.
                loadCwareList();
                ((CourseActivity) context).setHeaderText("");
            }
        }
    }

    /**
     * 异步加载视频列表
     */
    private void loadCwareList() {
        //未选中时从数据库读取列表
        if (!isSelected()) {
            cwareList = CourseCwareDao.buildChapterList(classId, UserSession.getUid());
        }
        // When selected the database is not read, so a list kept from an earlier free-courseware
        // reply is reused and no request is sent.
        if (cwareList == null || cwareList.size() <= 0) {
            //做网络请求
            String cwareType = "";
            // "Free_Cware" is requested when selected and "Cware" otherwise; the type goes into
            // both the signed URL and the request.
            if (isSelected()) {
                cwareType = "Free_Cware";
            } else {
                cwareType = "Cware";
            }
            String url = CourseApiParams.buildSignedUrl(cwareType, context);
            CwareListRequest request = new CwareListRequest(context, url,
                    cwareType,
                    new Response.Listener<List<CwareList>>() {
                        @Override
                        public void onResponse(List<CwareList> cwareLists) {
                            // 延迟500毫秒后再处理结果
                            try {
                                Thread.sleep(500);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }

                            // A selected holder keeps the reply list; an unselected one ignores it
                            // and reads the chapter list from the database again.
                            if (isSelected()) {
                                cwareList = cwareLists;
                            } else {
                                cwareList = CourseCwareDao.buildChapterList(classId, UserSession.getUid());
                            }
                            if (cwareList != null && cwareList.size() > 0) {
                                // Only the first courseware of the first chapter is shown, and
                                // only when both exist.
                                if (cwareList.get(0) != null && cwareList.get(0).getCwares() != null && cwareList.get(0).getCwares().size() > 0) {
                                    CwareInfo cwareInfo = cwareList.get(0).getCwares().get(0);
                                    showCwareInfo(cwareInfo);
                                }
                            } else {
                                // An empty result shows a toast that points buyers of the
                                // paperless mock system to the study tools.
                                ToastUtil.show(context, "如果您购买了无纸化模拟系统，请从学习工具处进入");
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    ToastUtil.show(context, "数据加载失败");
                }
            });
            // The request is queued under the tag "CourseRecordHolder".
            BaseApplication.getInstance().addRequest(request, "CourseRecordHolder");
        } else {
            // The same first-item rule applies to a list already in memory or just read from the
            // database.
            if (cwareList.get(0) != null && cwareList.get(0).getCwares() != null && cwareList.get(0).getCwares().size() > 0) {
                showCwareInfo(cwareList.get(0).getCwares().get(0));
            }
        }
    }

    /**
     * 展示视频信息
     */
    private void showCwareInfo(final CwareInfo cwareInfo) {
        if (cwareInfo != null) {
            playButton.setText("开始听课");
            try {
                // The class name wins; when it is empty or "null", the class title is used, and a
                // title of "null" becomes blank text.
                if (StringUtil.isEmpty(cwareInfo.getCwareClassName()) || "null".equals(cwareInfo.getCwareClassName())) {
                    if (!"null".equals(cwareInfo.getCwareTitle())) {
                        classNameText.setText(cwareInfo.getCwareTitle());
                    } else {
                        classNameText.setText("");
                    }
                } else {
                    classNameText.setText(cwareInfo.getCwareClassName());
                }

                // A null lecturer name throws and is swallowed
                // by the catch below, leaving earlier fields already set.
                if (cwareInfo.getTeacherName().equals("null")) {
                    // A lecturer name of "null" shows the generic lecturer label instead.
                    studiedText.setText("讲师：网校名师");
                } else {
                    studiedText.setText("讲师：" + cwareInfo.getTeacherName());
                }
                // The last-video line belongs to the resume state, so it is hidden here; the
                // record branch of refreshPlayState makes it visible again.
                cwareNameText.setVisibility(View.GONE);
                imageLoader.displayImage(cwareInfo.getCwareImg(), headImage, displayOptions, imageListener);
            } catch (Exception e) {
                LogUtil.info("CourseRecordHolder", e.toString());
            }
        }
    }

    /**
     * 显示课程信息
     */
    protected void showRecord(CourseInfo record) {
        classNameText.setText(record.getGrade());
        double progress;
        try {
            // Rounds progress to two decimals with Locale.US so the decimal separator is a period,
            // which Double.parseDouble accepts. For example 37.5 formats to "37.50" and prints as
            // "已学习37.5%"; a NumberFormatException leaves 0.0.
            progress = Double.parseDouble(new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US)).format(record.getProgress()));
        } catch (NumberFormatException e) {
            progress = 0.0;
            e.printStackTrace();
        }
        studiedText.setText("已学习" + progress + "%");
        cwareNameText.setText("上次学到：" + record.getVideoName());
        imageLoader.displayImage(record.getCoverUrl(), headImage, displayOptions, imageListener);
    }

    /**
     * 查找当前最新观看视频信息
     */
    private CourseInfo queryRecord(String userID, String cwareId) {
        // 如果有正在播放或播放过的类从数据库读取
        return VideoCacheDao.getLastStudyRecord(userID, cwareId);
    }

    private void initView(Context context) {
        rootLayout = (LinearLayout) View.inflate(context,
                R.layout.course_continue_study_layout, null);
        classNameText = (TextView) rootLayout.findViewById(R.id.tv_class_name);
        studiedText = (TextView) rootLayout.findViewById(R.id.tv_studied);
        cwareNameText = (TextView) rootLayout
                .findViewById(R.id.tv_cware_name);
        playButton = (TextView) rootLayout.findViewById(R.id.tv_play);
        headImage = (ImageView) rootLayout.findViewById(R.id.civ_head);
        contentLayout = (RelativeLayout) rootLayout.findViewById(R.id.rl_layout);

        // 设置监听
        playButton.setOnClickListener(this);
        // The all-courses link logs two analytics events; when selected it first stores
        // subjectInfo's subject id and clears the selected state in UserSession, then opens
        // CwareActivity.
        rootLayout.findViewById(R.id.tv_all_class).setOnClickListener(new MobclickClickListener(context) {
            @Override
            public void onClick(View view) {
                com.analytics.agent.StatisticsAgent.onEvent(context, "tabclassroom_Allclass");
                if (ContinueStudyHolder.this.isSelected()) {
                    UserSession.setSubjectId(subjectInfo.getSubjectId());
                    UserSession.setSelectedState(false);
                }
                com.analytics.agent.StatisticsAgent.onEvent(context, "Tabclassroom_course");
                Intent intent = new Intent(context, CwareActivity.class);
                context.startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_play:
                // A record found by the last refresh is resumed; otherwise the button behaves like
                // the all-courses link.
                if (cwareRecord != null) {
                    playRecord(cwareRecord);
                } else {
                    if (isSelected()) {
                        UserSession.setSubjectId(subjectInfo.getSubjectId());
                        UserSession.setSelectedState(false);
                    }
                    com.analytics.agent.StatisticsAgent.onEvent(context, "Tabclassroom_course");
                    Intent intent = new Intent(context, CwareActivity.class);
                    context.startActivity(intent);
                }
                break;
        }
    }

    /**
     * 播放进度中的视频
     */
    private void playRecord(CourseInfo courseRecord) {
        // A null record does nothing.
        if (courseRecord != null) {
            LessonGroup lessonGroup = new LessonGroup();
            // The progress dialog covers only the synchronous cache lookup and is dismissed before
            // the network check.
            DialogUtil.showProgress(context, "正在启动播放器..");
            // Lessons are looked up by cware id, device id, user and subject; findIndex locates
            // the record's video in that list.
            ArrayList<Lesson> lessonList = VideoCacheDao
                    .getCachedVideos(courseRecord.getCwareId(), DeviceIdUtil.getDeviceId(context),
                            UserSession.getUid(), courseRecord.getSubjectId());
            int index = VideoCacheDao.findVideoIndex(
                    lessonList, courseRecord.getVideoId());

            lessonGroup.lessons = lessonList;
            // count holds the position of the record's video in lessonList, not a size; openPlayer
            // reads the lesson at it and passes it to the player as "index".
            lessonGroup.count = index;

            DialogUtil.dismiss(context);
            checkNetworkAndPlay(lessonGroup, courseRecord);
        }
    }

    /**
     * 检查网络并判断是否播放进度视频
     */
    private void checkNetworkAndPlay(LessonGroup lessonGroup, CourseInfo courseRecord) {
        // 如果有课程列表，检查是否已下载
        if (lessonGroup != null && lessonGroup.lessons != null
                && !lessonGroup.lessons.isEmpty()) {
            // Reached only with a non-empty lesson list; otherwise the method returns with no
            // feedback.
            String cwareId = courseRecord.getCwareId() + "";
            int downloadType = DownloadDao.getDownloadType(cwareId, courseRecord.getVideoId());
            // Any download type other than -1 plays without checking the network.
            if (downloadType != -1) {
                openPlayer(lessonGroup, courseRecord);
            } else {
                boolean wifiOnly = AppPreferences.getInstance()
                        .isPlayCheck();
                // Otherwise playback needs the play-check preference off or a Wi-Fi connection;
                // for example, with the preference on and mobile data, the please-use-wifi toast
                // appears.
                if (!wifiOnly || NetworkUtil.isWifi(context)) {
                    openPlayer(lessonGroup, courseRecord);
                } else {
                    Toast.makeText(context, R.string.global_please_use_wifi,
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * 打开播放视频
     */
    private void openPlayer(LessonGroup lessonGroup, CourseInfo courseInfo) {
        Lesson lesson = null;
        try {
            // An index outside the list throws here; the exception is caught, lesson stays null
            // and nothing opens.
            lesson = lessonGroup.lessons.get(lessonGroup.count);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (lesson != null) {
            // A lesson whose update time is "1" plays directly; otherwise CourseDao.hasCourse must
            // return true for the record's subject and the session user, or the not-bought toast
            // appears.
            if ("1".equals(lesson.getUpdateTime())
                    || CourseDao.hasCourse(courseInfo.getSubjectId(),
                    UserSession.getUid())) {
                Intent intent = new Intent(context, PlayController.class);
                Bundle b = new Bundle();
                b.putInt("index", lessonGroup.count);
                b.putString("cwID", courseInfo.getCwId());
                b.putString("cwareID", courseInfo.getCwareId());
                b.putString("cName", courseInfo.getCwareName());
                b.putString("cwareUrl", courseInfo.getCwareUrl());
                b.putString("subjectID", courseInfo.getSubjectId());
                // The list object is an ArrayList, which implements Serializable.
                b.putSerializable("videos",
                        (Serializable) lessonGroup.lessons);
                // "from" marks the launch as "continue_study".
                intent.putExtra("from", "continue_study");
                intent.putExtras(b);
                context.startActivity(intent);
            } else {
                Toast.makeText(context, R.string.course_not_buy_course,
                        Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the inflated card, which StudyToolsPage inserts into its header.
     */
    public LinearLayout getRootLayout() {
        return rootLayout;
    }

    /**
     * 初始化图片加载
     */
    @SuppressWarnings("deprecation")
    private void initLoaders() {
        imageLoader = ImageLoader.getInstance();
        // The stub, empty-URI and failure states all use main_class_icon; images are cached in
        // memory and on disk, and the view is reset before each load.
        displayOptions = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.main_class_icon)
                .showImageForEmptyUri(R.drawable.main_class_icon)
                .showImageOnFail(R.drawable.main_class_icon).cacheInMemory().cacheOnDisc()
                .imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading().build();

        imageListener = new FadeInImageListener();
    }

    /**
     * Fades an image in over 1000 ms the first time its URI finishes loading through this
     * listener; later loads of the same URI appear without animation. loadedUrls is a synchronized
     * list shared by every display this listener serves.
     */
    public class FadeInImageListener extends SimpleImageLoadingListener {

        final List<String> loadedUrls = Collections.
                synchronizedList(new LinkedList<String>());

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // A null bitmap skips the fade and leaves the URI unrecorded, so a later successful
            // load still fades in.
            if (loadedImage != null) {
                ImageView imageView = (ImageView) view;
                boolean firstDisplay = !loadedUrls.contains(imageUri);
                if (firstDisplay) {
                    FadeInBitmapDisplayer.animate(imageView, 1000);
                    loadedUrls.add(imageUri);
                }
            }
        }
    }


}
