/*
 * Shows one courseware's chapters and lessons in an expandable list, and starts playback, handout
 * viewing and video downloads from it. Lesson data comes from a local cache through VideoCacheDao,
 * or from a network request. Its result is merged with stored download records and handed to a
 * background save task together with the handler, whose message 8 reloads the cache. The flat
 * videoList holds part-title Strings, each followed by its Lessons, and groupByPart folds it into
 * Unit groups for VideoListAdapter2. Download progress arrives as local broadcasts handled by
 * DownloadReceiver, while DownloadCallback writes sizes and completion into the download table.
 */
package com.obdera.chinaacc.phone.course.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.analytics.agent.StatisticsAgent;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.util.CoursePurchaseDialog;
import com.obdera.chinaacc.phone.app.util.DialogUtil;
import com.obdera.chinaacc.phone.app.util.DialogUtil.ConfirmCallback;
import com.obdera.chinaacc.phone.app.ui.SplashActivity;
import com.obdera.chinaacc.phone.app.ui.fragments.BaseFragment;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.course.adapter.VideoListAdapter2;
import com.obdera.chinaacc.phone.course.model.CourseChapters;
import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.chinaacc.phone.course.model.Lesson;
import com.obdera.chinaacc.phone.course.model.Unit;
import com.obdera.chinaacc.phone.course.dao.DownloadDao;
import com.obdera.chinaacc.phone.course.dao.VideoCacheDao;
import com.obdera.chinaacc.phone.course.request.CourseApiParams;
import com.obdera.chinaacc.phone.course.request.CourseDownloadRequest;
import com.obdera.chinaacc.phone.course.request.CoursewareListRequest;
import com.obdera.chinaacc.phone.course.request.PaperDownloader;
import com.obdera.chinaacc.phone.course.request.VideoDataSaveTask;
import com.obdera.chinaacc.phone.course.player.PlayController;
import com.obdera.chinaacc.phone.course.ui.ConfirmDeleteDialog;
import com.obdera.chinaacc.phone.course.ui.ConfirmDeleteDialog.ContentLayout;
import com.obdera.chinaacc.phone.course.ui.OpenDownloadActivity;
import com.obdera.chinaacc.phone.course.ui.PaperActivity;
import com.obdera.chinaacc.phone.login.LoginActivity;
import com.obdera.chinaacc.phone.personal.ui.SettingDownloadActivity;
import com.obdera.chinaacc.phone.personal.ui.SettingPlayActivity;
import com.obdera.chinaacc.phone.shopping.ui.ChooseSubjectAndCourseActivity;
import com.obdera.chinaacc.phone.shopping.ui.MajorAreaListActivity;
import com.obdera.classroom.cwarepackage.config.ZipActivateUtil;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;
import com.obdera.classroom.cwarepackage.download.DownloadHelper;
import com.obdera.classroom.cwarepackage.download.DownloadUrls;
import com.obdera.download.down.DownloadController;
import com.obdera.download.down.DownloadIndex;
import com.obdera.download.down.DownloadListener2;
import com.obdera.download.down.DownloadManager;
import com.obdera.encode.Encode;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.AesUtil;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.config.CurrentSiteCode;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceIdUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.FileSpaceUtil;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.EListView;
import com.obdera.frame.widget.ProgressDialogFactory;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.tracking.TrackingAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 视频列表
 *
 */
public class VideoFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, ExpandableListView.OnChildClickListener {

    /**
     * Root of the inflated layout; every findViewById in initViews searches under it, so it must
     * be set before initViews runs.
     */
    private View rootView;
    // 返回键
    private TextView leftView;
    // 标题
    private TextView titleView;
    // 设置
    private TextView rightView;
    // 评价
    private TextView evaluateView;
    // 章节列表
    private EListView listView;
    // 加载时显示
    private LoadingLayout loadingLayout;
    // 错误时显示
    private LoadErrLayout errorLayout;

    // popupWindow控制
    private PopupWindow settingPopup;

    /**
     * Built in initArguments with a chosen thread count, then replaced by
     * DownloadManager.getController() in onResume and on every download broadcast. Whichever
     * instance was assigned last is the one passed to the adapter by refreshChapterList.
     */
    private DownloadController downloadManager;
    /**
     * Handler for the main thread that receives work finished elsewhere: 8 reloads the cache after
     * saving, 98 only stops the pull-refresh spinner, and 100 rebuilds the list after a batch
     * download.
     */
    private Handler messageHandler;
    private LocalBroadcastManager localBroadcastManager;
    /**
     * The receiver and its filter are created once and reused each time onResume registers them
     * again.
     */
    private DownloadReceiver downloadReceiver;
    private IntentFilter downloadFilter;
    /**
     * Registered with the application context, not the local broadcast manager; any broadcast it
     * receives starts downloadAll.
     */
    private CourseDownloadReceiver courseReceiver;
    /**
     * Created only when all four course ids in initArguments are non-empty.
     */
    private CoursePurchaseDialog dialogHelper;

    private VideoListAdapter2 chapterAdapter;
    /**
     * Raw flat list that mixes String part titles with Lesson objects. Positions in it are what
     * selectedIndex and the player's "index" extra refer to.
     */
    private ArrayList videoList;
    /**
     * Grouped form of videoList, rebuilt by groupByPart on each show or refresh; the child-click
     * handler indexes into it.
     */
    private ArrayList<Unit> chapterGroups;
    private String cwareId;
    private String subjectId;
    private String cwareUrl;
    private String cwId;
    /**
     * Position in videoList of the lesson to open. onChildClick and onItemClick set it, and
     * playSelectedVideo and startPlayer read it.
     */
    private int selectedIndex;
    private String cwareName;

    /**
     * Download-open flag for this subject and user; 1 means downloads are open. It is read from
     * DownloadDao or taken from the server response.
     */
    private int downloadState;
    /**
     * The server's distanceDay value. While it is positive, bought non-special subjects whose flag
     * is not 1 get the prepare dialog instead of a download, and the dialog shows this number.
     */
    private int daysUntilDownload = 0;

    /**
     * Progress broadcasts redraw the list only while this is true; scrollListener toggles it.
     */
    private boolean isScrollIdle = true;
    /**
     * Set by loadLocalData and cleared by showChapterList; DownloadReceiver drops every broadcast
     * while it is true.
     */
    private boolean isLoading = false;
    /**
     * Keeps downloadAll from starting a second batch thread while one is still running.
     */
    private boolean isBatchDownloading = false;
    /**
     * Serves as the Volley request tag, so onDestroy can cancel this fragment's requests, and as
     * the log tag.
     */
    private String tag = "VideoFragment";

    /**
     * Filled by mergeDownloadInfo in the same layout as videoList, with each part title followed
     * by its lessons. loadLocalData uses it when the cache returns nothing.
     */
    private ArrayList partTitles = new ArrayList();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without a parent; the view is returned as the fragment's content.
        rootView = View.inflate(getActivity(), R.layout.fragment_video_layout,
                null);
        // Runs first because initListeners passes cwareId to the list's load listener, and
        // requestCourseInfo needs subjectId and cwId.
        initArguments();
        initViews();
        initListeners();
        initHandler();
        // Fetches the download-open status once per view creation; the result feeds the download
        // gates in chapterActionListener and downloadAll.
        requestCourseInfo();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Takes the shared controller before the list loads, so an adapter built or updated during
        // loadVideoList gets this instance.
        downloadManager = DownloadManager.getController();
        // Reloading on every resume picks up download state changed on other screens while this
        // one was hidden.
        loadVideoList();
        registerDownloadReceiver();
        registerCourseReceiver();
    }

    /**
     * 注册下载广播接收器
     */
    private void registerDownloadReceiver() {
        // Lazy creation; on later resumes the same receiver and filter are registered again.
        if (null == downloadReceiver) {
            downloadReceiver = new DownloadReceiver();
            downloadFilter = new IntentFilter();
            // This action string must match the one the download module broadcasts, or no progress
            // reaches DownloadReceiver.
            downloadFilter.addAction("com.obdera.frame.downloadUpdate");
        }
        localBroadcastManager.registerReceiver(downloadReceiver, downloadFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The download receiver leaves the local broadcast manager, and the course receiver leaves
        // the application context it was registered with.
        localBroadcastManager.unregisterReceiver(downloadReceiver);
        unregisterCourseReceiver();
        // Cancels queued Volley requests tagged with this fragment, so their callbacks do not
        // touch the destroyed views.
        BaseApplication.getInstance().cancelRequests(tag);
        isLoading = false;
        dismissSettingPopup();
        StatisticsAgent.onEvent(this.getActivity(), "Chapterlist_Return");
    }

    /**
     * 初始化参数
     */
    private void initArguments() {
        // Must be set here because onResume, which runs after onCreateView, registers the download
        // receiver through it.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        // Arguments must carry a CwareInfo under "cware"; without one the getters below throw.
        CwareInfo cware = (CwareInfo) getArguments().getSerializable("cware");
        if (null != cware.getDisplayName()) {
            this.cwareName = cware.getDisplayName();
        } else {
            // Builds a fallback title when no display name is set. For example, class "A", name
            // "B" and title "C" give 【A】B(C).
            this.cwareName = "【" + cware.getCwareClassName() + "】" + cware.getCwareName() + "(" + cware.getCwareTitle() + ")";
        }
        this.cwareId = cware.getCwareId();
        this.cwareUrl = cware.getCwareUrl();
        this.cwId = cware.getCwId();
        this.subjectId = UserSession.getSubjectId();

        // All four ids are required. Otherwise only a toast appears, and dialogHelper and the
        // locally built controller stay unset until onResume assigns the shared controller.
        if (StringUtil.isNotEmpty(cwareId) && StringUtil.isNotEmpty(cwareUrl)
                && StringUtil.isNotEmpty(cwId) && StringUtil.isNotEmpty(subjectId)) {
            dialogHelper = new CoursePurchaseDialog(getActivity());
            // Four download threads when the thread-check setting is on, two otherwise.
            int threadCount = DownloadConfig.isDownloadThreadCheck() ? 4 : 2;
            this.downloadManager = new DownloadController(getActivity(), threadCount, SplashActivity.class, new DownloadCallback());
        } else {
            ToastUtil.showMessage(this.getActivity(), "请刷新课程数据重新进入");
        }
    }

    private void initViews() {
        titleView = (TextView) rootView.findViewById(R.id.bar_title);
        leftView = (TextView) rootView.findViewById(R.id.bar_left);
        rightView = (TextView) rootView.findViewById(R.id.bar_right);
        evaluateView = (TextView) rootView.findViewById(R.id.bar_right_evaluate);
        ViewUtil.setPadding(leftView, 80, 80, 80, 80);

        // Moves the right-hand and evaluate buttons into a new right-aligned RelativeLayout in the
        // title bar. They are removed from their old parent first because Android refuses to add a
        // view that still has a parent.
        RelativeLayout rlBartitle = (RelativeLayout) rightView.getParent();
        rlBartitle.removeView(rightView);
        rlBartitle.removeView(evaluateView);
        RelativeLayout rl = new RelativeLayout(getActivity());
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rl.setLayoutParams(params);
        rl.addView(rightView);
        rl.addView(evaluateView);
        rlBartitle.addView(rl);

        ViewUtil.setPadding(rightView, 80, 80, 80, 80);
        ViewUtil.setPadding(evaluateView, 50, 50, 50, 50);

        listView = (EListView) rootView.findViewById(R.id.videoListView);
        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.loading);
        errorLayout = (LoadErrLayout) rootView.findViewById(R.id.LoadErr);
        // Pull-to-refresh is on; load-more stays off, which matches the empty onLoadMore below.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        titleView.setSingleLine(false);
        titleView.setText("章节目录");
        evaluateView.setBackgroundResource(R.drawable.navigationbar_evaluate_selector);
        rightView.setBackgroundResource(R.drawable.navigationbar_downloa_selector);
    }

    private void initListeners() {
        // Keeps the list as an accordion: expanding one group collapses every other group.
        this.listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int index) {
                int count = listView.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < count; i++) {
                    if (index != i) {
                        listView.collapseGroup(i);
                    }
                }
            }
        });
        rightView.setOnClickListener(this);
        evaluateView.setOnClickListener(this);
        leftView.setOnClickListener(this);
        // Retrying only fetches when a network is connected; otherwise it shows the no-internet
        // toast.
        errorLayout.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (NetworkUtil.isNetworkConnected(getActivity())) {
                    requestChapterList();
                } else {
                    ToastUtil.showToast(getActivity(), R.string.global_no_internet);
                }
            }
        });
        this.listView.setGroupIndicator(null);
        this.listView.setOnChildClickListener(this);
        this.listView.setOnItemLongClickListener(this);
        this.listView.setOnScrollListener(scrollListener);
        // Offline, the spinner stops at once. For users who have not bought, message 98 is sent
        // after 500 ms, which only ends the refresh animation without fetching. Bought users
        // refetch the chapter list.
        this.listView.setLoadListener(new EListView.LoadListener() {
            @Override
            public void onRefresh() {
                if (!NetworkUtil.isNetworkConnected(getActivity())) {
                    listView.stopRefresh();
                    ToastUtil.showToast(getActivity(), R.string.global_no_internet);
                } else if (!UserSession.isBought()) {
                    messageHandler.sendMessageDelayed(messageHandler.obtainMessage(98), 500);
                } else {
                    requestChapterList();
                }
            }

            // Load-more is not used because pull-load is disabled in initViews.
            @Override
            public void onLoadMore() {
            }
        }, UserSession.getUid(), cwareId, "1105");
    }

    /**
     * 章节视频点击播放
     */
    @Override
    public boolean onChildClick(ExpandableListView etListView, View childView,
                                 int groupPos, int childPos, long id) {
        // Maps the group and child position to a Lesson, then to its flat index. Users who have
        // not bought can only play lessons whose getUpdateTime() is "1"; any other lesson opens
        // the login or buy dialog.
        if (chapterGroups != null && chapterGroups.get(groupPos) != null
                && chapterGroups.get(groupPos).getVideos() != null) {
            Lesson item = chapterGroups.get(groupPos).getVideos().get(childPos);
            selectedIndex = indexOfVideo(item);
            if (!UserSession.isBought() && !"1".equals(item.getUpdateTime())) {
                checkLoginAndPurchase();
            } else {
                playSelectedVideo();
            }
        }
        // Returns false, so the click is not reported as consumed.
        return false;
    }

    /**
     * Linear search by videoId over the flat list, skipping title Strings. For ["Part 1", L1, L2]
     * and L2, the result is 2. When nothing matches, the method returns 1.
     */
    private int indexOfVideo(Lesson video) {
        String videoId = video.getVideoId();
        for (int i = 0; i < videoList.size(); i++) {
            Object item = videoList.get(i);
            if (item instanceof Lesson) {
                Lesson cwVideo = (Lesson)item;
                if (videoId.equals(cwVideo.getVideoId())) {
                    return i;
                }
            }
        }
        return 1;
    }

    private void initHandler() {
        // The handler is created on the main thread in onCreateView, so it uses the main looper.
        // Messages posted from the save task's thread or the batch thread are handled on the UI
        // thread.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // Sent once saving is done; the list is rebuilt from the freshly saved cache,
                    // or the error view shows if the cache is still empty.
                    case 8:
                        listView.stopLoading();
                        if (loadLocalData()) {
                            showChapterList();
                        } else {
                            errorLayout.setErrVisible(true);
                        }
                        break;
                    case 98:
                        listView.stopRefresh();
                        break;
                    // Posted by startBatchDownload when its thread finishes, so the list redraw
                    // happens on the UI thread.
                    case 100:
                        refreshChapterList();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Cache first. When cached lessons exist they show at once, and the network is asked again
     * only if the cache key has expired. Without a cache it fetches when online, and shows the
     * error view and a toast when offline.
     */
    private void loadVideoList() {
        if (loadLocalData()) {
            showChapterList();
            // The cache key is the configured interface property plus the user id plus cwId;
            // requestChapterList removes this same key after a fresh fetch.
            String key = ConfigManager.getInstance().getProperties().getProperty("COURSE_MYVIDEO_INTERFACE") + UserSession.getUid() + cwId;
            boolean expired = CacheUtils.isCacheExpired(0,key);
            if (NetworkUtil.isNetworkConnected(getActivity()) && expired) {
                requestChapterList();
            }
        } else if (NetworkUtil.isNetworkConnected(getActivity())) {
            requestChapterList();
        } else {
            errorLayout.setErrVisible(true);
            ToastUtil.showToast(getActivity(), R.string.global_no_internet);
        }
    }

    /**
     * 请求课程信息
     */
    private void requestCourseInfo() {
        // No request is sent for users who have not bought, or when the stored flag is already 1,
        // because then downloads are already open.
        downloadState = DownloadDao.getDownloadOpen(subjectId, UserSession.getUid());
        if (!UserSession.isBought() || downloadState == 1) {
            return;
        }
        String ver = DeviceInfo.getVersion(getActivity());
        CourseDownloadRequest req = new CourseDownloadRequest(ver, cwId,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject rspJson) {
                        // Only code 1 is a success. The flag and day count are kept in fields, but
                        // only state 1 is written to the database. No error listener is given, so
                        // failures leave the earlier values.
                        if (rspJson.optInt("code") == 1) {
                            downloadState = rspJson.optInt("downLoad");
                            daysUntilDownload = rspJson.optInt("distanceDay");
                            if (downloadState == 1) {
                                //更新数据库中的downloadstate为1
                                DownloadDao.updateDownloadOpen(subjectId, UserSession.getUid(), 1);
                            }
                        }
                    }

                }, null);
        BaseApplication.getInstance().addRequest(req, tag);
    }

    /**
     * 请求所有的章节列表
     */
    private void requestChapterList() {
        // Hides any earlier error and shows the refresh spinner while the request runs.
        errorLayout.setErrVisible(false);
        listView.startRefresh();
        String url = CourseApiParams.buildCourseUrl("ChapterListInfo",getActivity(), cwId,"");
        CoursewareListRequest request = new CoursewareListRequest(getActivity(),url,
                new Response.Listener<CourseChapters>() {
                    @Override
                    public void onResponse(CourseChapters chapters) {
                        // Wraps the response in a map keyed "videos" and "videoParts", the keys
                        // mergeDownloadInfo and VideoDataSaveTask read.
                        HashMap map = new HashMap();
                        map.put("videos",chapters.getLessons());
                        map.put("videoParts",chapters.getUnits());
                        if (map != null && map.get("videos") != null
                                && StringUtil.isNotEmpty(cwareId)) {
                            String key = ConfigManager.getInstance()
                                    .getProperties()
                                    .getProperty(
                                            "COURSE_MYVIDEO_INTERFACE")
                                    + UserSession.getUid() + cwId;
                            // Removes the cache entry under the same key loadVideoList checks for
                            // expiry.
                            CacheUtils.removeCache(key);
                            // Runs before the save task starts, so the lessons it saves already
                            // carry their download type, sizes, state and path.
                            mergeDownloadInfo(map, cwareId);
                            // Saving runs off the UI thread. The task gets the handler, whose case
                            // 8 reloads the saved data into the list.
                            new Thread(new VideoDataSaveTask(BaseApplication.appContext,
                                    messageHandler, map, cwareId)).start();
                        } else {
                            listView.stopLoading();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a failed request the list falls back to whatever local data exists, and the
                // error view shows only when there is none.
                LogUtil.info(tag,volleyError.toString());
                listView.stopLoading();
                if (loadLocalData()) {
                    showChapterList();
                } else {
                    errorLayout.setErrVisible(true);
                }
            }
        });
        BaseApplication.getInstance().addRequest(request, tag);
    }

    /**
     * For each part, collects the lessons whose getFileName2() equals the part id, then appends
     * the part name and those lessons to partTitles. Parts with no matching lessons add nothing.
     * For parts P1 (id "10") and P2 (id "20") and lessons A ("10"), B ("20") and C ("10"),
     * partTitles gains "P1", A, C, "P2", B. Without any parts, the lessons are appended straight
     * to videoList.
     */
    private void mergeDownloadInfo(HashMap map, String id) {
        ArrayList videoParts = (ArrayList) map.get("videoParts");
        ArrayList videos = (ArrayList) map.get("videos");
        if (videoParts != null && videos != null) {
            int partCount = videoParts.size();
            int videoCount = videos.size();
            if (partCount > 0) {
                for (int i = 0; i < partCount; i++) {
                    Unit part = (Unit) videoParts.get(i);
                    String partId = part.getPartId();
                    String testName = part.getPartName();
                    ArrayList groupVideos = new ArrayList();
                    for (int j = 0; j < videos.size(); j++) {
                        Lesson cwVideo = (Lesson)videos.get(j);
                        if (partId.equals(cwVideo.getFileName2())) {
                            groupVideos.add(videos.get(j));
                        }
                    }
                    if (groupVideos != null && groupVideos.size() > 0) {
                        partTitles.add(testName);
                        for (int k = 0; k < groupVideos.size(); k++) {
                            // Looks up the lesson's stored download row by cware id and keyed
                            // video id; lessons with no row keep their server values.
                            Map tempMap = VideoCacheDao.queryDownloadInfo(id,StringUtil.toKey(((Lesson)groupVideos.get(k)).getVideoId()));
                            if (null != tempMap) {
                                ((Lesson)groupVideos.get(k)).setDownloadType((Integer) tempMap.get("Type"));
                                ((Lesson)groupVideos.get(k)).setDownloadedSize((Integer) tempMap.get("downloadsize"));
                                ((Lesson)groupVideos.get(k)).setTotalSize((Integer) tempMap.get("size"));
                                ((Lesson)groupVideos.get(k)).setPath(VideoCacheDao.getDownloadPath(id,StringUtil.toKey(((Lesson)groupVideos.get(k)).getVideoId())));
                                // An isDownload of 0 becomes state 4, which the button handler
                                // treats as stopped and resumes; other values are copied as they
                                // are. The final path comes from the row's Path column, replacing
                                // the one set just above. The row's UpdateTime goes into the title
                                // field, where the update check in chapterActionListener reads it.
                                int isDownload = (Integer) tempMap.get("isDownload");
                                if (isDownload == 0) {
                                    ((Lesson)groupVideos.get(k)).setState(4);
                                } else {
                                    ((Lesson)groupVideos.get(k)).setState(isDownload);
                                }
                                ((Lesson)groupVideos.get(k)).setPath(String.valueOf(tempMap.get("Path")));
                                ((Lesson)groupVideos.get(k)).setTitle(String.valueOf(tempMap.get("UpdateTime")));
                            }
                            // Each lesson follows its part name, so groupByPart can split the list
                            // at the Strings.
                            partTitles.add(groupVideos.get(k));
                        }
                    }
                }
            } else {
                // With no parts, lessons are added without titles. groupByPart then builds no
                // group for them, because a group starts only at a String.
                if (videos.size() > 0) {
                    for (int i = 0; i < videoCount; i++) {
                        Map tempMap = VideoCacheDao.queryDownloadInfo(id,StringUtil.toKey(((Lesson)videos.get(i)).getVideoId()));
                        if (null != tempMap) {
                            ((Lesson)videos.get(i)).setDownloadType((Integer) tempMap.get("Type"));
                            ((Lesson)videos.get(i)).setDownloadedSize((Integer) tempMap.get("downloadsize"));
                            ((Lesson)videos.get(i)).setTotalSize((Integer) tempMap.get("size"));
                            ((Lesson)videos.get(i)).setPath(VideoCacheDao.getDownloadPath(id,StringUtil.toKey(((Lesson)videos.get(i)).getVideoId())));
                            int isDownload = (Integer) tempMap.get("isDownload");
                            if (isDownload == 0) {
                                ((Lesson)videos.get(i)).setState(4);
                            } else {
                                ((Lesson)videos.get(i)).setState(isDownload);
                            }
                            ((Lesson)videos.get(i)).setPath(String.valueOf(tempMap.get("Path")));
                            ((Lesson)videos.get(i)).setTitle(String.valueOf(tempMap.get("UpdateTime")));
                        }
                        videoList.add(videos.get(i));
                    }
                }
            }
        }
    }

    /**
     * 显示章节列表
     */
    private void showChapterList() {
        // On first display, creates the adapter and expands group 0. Later calls only notify the
        // existing adapter.
        if (videoList != null && videoList.size() > 0) {
            chapterGroups = groupByPart(videoList);
            errorLayout.setErrVisible(false);
            if (chapterAdapter != null) {
                chapterAdapter.notifyDataSetChanged();
            } else {
                // 把下载管理传给适配器
                chapterAdapter = new VideoListAdapter2(getActivity(),
                        chapterGroups, this.downloadManager, cwareId, cwId);
                chapterAdapter.setListener(chapterActionListener);
                listView.setAdapter(chapterAdapter);
                this.listView.expandGroup(0);
            }
        } else {
            ToastUtil.showToast(getActivity(), "抱歉，获取数据失败，请重试");
        }
        // Clearing this flag lets DownloadReceiver handle broadcasts again.
        isLoading = false;
    }

    /**
     * Rebuilds the groups from videoList. An existing adapter gets the new groups and the current
     * controller through updateData; a new adapter opens the group that holds the current lesson.
     */
    private void refreshChapterList() {
        if (videoList != null) {
            chapterGroups = groupByPart(videoList);
            if (chapterAdapter != null) {
                chapterAdapter.updateData(chapterGroups, downloadManager, cwareId, cwId);
                chapterAdapter.notifyDataSetChanged();
            } else {
                chapterAdapter = new VideoListAdapter2(getActivity(),
                        chapterGroups, this.downloadManager, cwareId, cwId);
                chapterAdapter.setListener(chapterActionListener);
                listView.setAdapter(chapterAdapter);
                listView.expandGroup(findCurrentGroup());
            }
        }
    }

    /**
     * Returns the index of the first group containing a lesson whose isCurrent() is true, or 0
     * when none does or there are no groups.
     */
    private int findCurrentGroup() {
        if (chapterGroups != null) {
            for (int i = 0; i < chapterGroups.size(); i++) {
                List<Lesson> videos = chapterGroups.get(i).getVideos();
                if (videos != null) {
                    for (int j = 0; j < videos.size(); j++) {
                        Lesson item = videos.get(j);
                        if (item.isCurrent()) {
                            return i;
                        }
                    }
                }
            }
        }
        return 0;
    }

    @SuppressWarnings("unchecked")
    private ArrayList<Unit> groupByPart(ArrayList arrayList) {
        ArrayList<Unit> groups = null;
        if (arrayList != null && arrayList.size() != 0) {
            groups = new ArrayList<Unit>();
            Object item = null;
            try {
                for (int i = 0; i < arrayList.size(); i++) {
                    item = arrayList.get(i);
                    if (item instanceof String) {
                        Unit group = new Unit();
                        group.setPartName((String) item);
                        List<Lesson> videos = new ArrayList<Lesson>();
                        for (int j = i + 1; j < arrayList.size(); j++) {
                            Object tmp = arrayList.get(j);
                            if (tmp instanceof String) {
                                break;
                            }
                            videos.add((Lesson)tmp);
                        }
                        group.setVideos(videos);
                        groups.add(group);
                    }
                }
            } catch (Exception e) {
                LogUtil.info("VideoActivity", "数据转换错误");
            }
        }
        return groups;
    }

    /**
     * Returns true only when endtime is strictly earlier than starttime, both read as "yyyy-MM-dd
     * HH:mm:ss". An empty starttime or a parse failure gives false.
     */
    public boolean isBeforeDate(String starttime,String endtime) {

        boolean isBefore=false;
        if (StringUtil.isNotEmpty(starttime)){
            Date date2 = null;
            try {
                date2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(endtime);

                Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(starttime);
                isBefore=date2.before(date1);
            } catch (ParseException e1) {
                e1.printStackTrace();
            }

        }
        return isBefore;


    }
    /**
     * Reads cached lessons for this cware, device id, user and subject. If none come back, it uses
     * partTitles from the last merge instead. isLoading stays true here; showChapterList clears
     * it.
     */
    private boolean loadLocalData() {
        boolean loaded = false;
        isLoading = true;
        loadingLayout.show();
        String uuid = DeviceIdUtil.getDeviceId(getActivity());
        videoList = VideoCacheDao.getCachedVideos(cwareId, uuid,
                UserSession.getUid(), this.subjectId);
        loadingLayout.hide();
        if (videoList != null && videoList.size() > 0) {
            loaded = true;
        } else {
            if (partTitles != null && partTitles.size() > 0) {
                loaded = true;
                videoList = partTitles;
            }
        }
        return loaded;
    }

    /**
     * Handles the title-bar buttons and the download-all button in the settings popup.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
            case R.id.bar_right_evaluate:
                // the lesson list's title bar does what the chapter screen's own does
                ((View.OnClickListener) getActivity()).onClick(v);
                break;
            case R.id.download_all_button:
                dismissSettingPopup();
                downloadAll();
                break;
            case R.id.bar_right:
                // Logged-in users get the download popup; others get the trial dialog that leads
                // to login.
                if (UserSession.isLoggedIn()) {
                    showSettingPopup();
                } else {
                    checkLoginAndPurchase();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Logged-in users see the buy dialog, whose confirm records an event and opens shopping.
     * Others see the trial dialog, whose confirm opens LoginActivity.
     */
    private void checkLoginAndPurchase() {
        if (UserSession.isLoggedIn()) {
            DialogUtil.showBuyDialog(getActivity(), new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    StatisticsAgent.onEvent(getActivity(), "Chapterlist_Buy");
                    goToShopping();
                }
            });
        } else {
            DialogUtil.showTrialDialog(getActivity(), new ConfirmCallback() {
                @Override
                public void onConfirm() {
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                }
            });
        }
    }

    /**
     * Parses the major id from the session, using -1 when it is not a number. Id 65 opens the area
     * list, any other valid id opens the subject chooser, and -1 is only logged.
     */
    private void goToShopping() {
        // 传递到下一个页面的值
        int majorId;
        try {
            majorId = Integer.valueOf(UserSession.getMid());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            majorId = -1;
        }

        if (65 == majorId) {

            Intent intent = new Intent(getActivity(), MajorAreaListActivity.class);
            intent.putExtra("Major_Id", majorId);
            // 跳转
            startActivity(intent);

        } else if (-1 != majorId) {
            Intent intent = new Intent(getActivity(), ChooseSubjectAndCourseActivity.class);
            intent.putExtra("Major_Id", majorId);
            // 跳转
            startActivity(intent);
        } else {
            Log.e("shop", "major id 错误!");

        }

    }

    /**
     * Every lesson with state above 1 becomes 4, stopped; states 0 and 1 are left as they are. It
     * runs when the download module reports cmd 0, and then redraws.
     */
    private void resetDownloadingItems() {
        if (this.videoList == null) {
            return;
        }
        for (Object item : this.videoList) {
            if (item instanceof Lesson) {
                Lesson cwVideo = (Lesson) item;
                if (cwVideo == null) {
                    continue;
                }
                if (cwVideo.getState() > 1) {
                    cwVideo.setState(4);
                }
            }
        }
        refreshChapterList();
    }

    /**
     * Handles a lesson's download button. Users who are not logged in get the login or buy flow. A
     * task already in the queue is paused. Otherwise the lesson's state selects the action: 0
     * starts a download, 1 may offer to re-download updated content, and 4 resumes. Each path
     * checks the network and the wifi-only setting first.
     */
    private VideoListAdapter2.DownloadClickListener chapterActionListener = new VideoListAdapter2.DownloadClickListener() {
        @Override
        public void onButtonClick(final Lesson video) {
            dismissSettingPopup();
            if (UserSession.isLoggedIn()) {
                downloadState = DownloadDao.getDownloadOpen(subjectId, UserSession.getUid());
                // Same waiting-period gate as downloadAll: bought, non-special, not yet opened,
                // with days still left.
                if (UserSession.isBought() && !UserSession.isSpecialSubject() && downloadState != 1 && daysUntilDownload > 0) {
                    showPrepareDialog();
                    return;
                }
                final DownloadIndex downloadIndex = new DownloadIndex(video.getCwareId(), video.getVideoId());
                final int courseType = DownloadHelper.getMediaType(video);
                video.setIndex(downloadIndex);
                // The queue holds DownloadIndex values, so a lesson is found by its cware and
                // video id pair. Tapping a queued lesson pauses it.
                if (downloadManager.getIndexList().contains(downloadIndex)) {
                    downloadManager.pauseTask(video);
                    refreshChapterList();
                    return;
                }
                if (video.getState() == 0) {
                    boolean connected = NetworkUtil.isNetworkConnected(getActivity());
                    if (!connected) {
                        ToastUtil.showToast(getActivity(), R.string.global_no_internet);
                        return;
                    }
                    boolean iswifi = NetworkUtil.isWifiConnected(getActivity());
                    if (!iswifi) {
                        // With wifi-only downloading set, cellular data is refused with a settings
                        // prompt; without it, the user must confirm using data.
                        if (DownloadConfig.isDownloadCheck()) {
                            showWifiOnlyDownloadDialog();
                        } else {
                            // 是否继续使用非wifi下载
                            final ConfirmDeleteDialog dialog = new ConfirmDeleteDialog(getActivity());
                            dialog.show();
                            ContentLayout layout = dialog
                                    .getContentLayout();
                            layout.titleText.setText("请确认");
                            layout.messageText.setText("您将使用流量进行下载，运营商可能会收取您的流量费用，请确认是否继续");
                            layout.cancelButton.setText("取消");
                            layout.confirmButton.setText("继续用流量下载");
                            layout.cancelButton
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.cancel();
                                        }
                                    });
                            layout.confirmButton
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.cancel();
                                            String downloadPath = DownloadHelper.checkDownloadPath(getActivity());
                                            if (StringUtil.isNotEmpty(downloadPath)) {
                                                downloadVideo(video, downloadPath, courseType);
                                                refreshChapterList();
                                            }
                                        }
                                    });
                        }
                    } else {
                        // On wifi the download starts right away, provided checkDownloadPath gives
                        // a non-empty base directory.
                        String downloadPath = DownloadHelper.checkDownloadPath(getActivity());
                        if (StringUtil.isNotEmpty(downloadPath)) {
                            downloadVideo(video, downloadPath , courseType);
                            refreshChapterList();
                        }
                    }
                } else if (video.getState() == 1) {
                    // The update offer appears when the time stored in the title field is earlier
                    // than the time in getAuthor(), and only if a download row exists.
                    if (isBeforeDate(video.getAuthor(), video.getTitle())) {
                        final DownloadIndex index = new DownloadIndex(
                                video.getCwareId(), video.getVideoId());
                        boolean downloaded = DownloadDao.hasDownloadRecord(cwareId,
                                video.getVideoId());
                        if (downloaded) {
                            final ConfirmDeleteDialog dialog = new ConfirmDeleteDialog(
                                    getActivity());
                            dialog.show();
                            ContentLayout layout = dialog
                                    .getContentLayout();
                            layout.titleText.setText("请确认");
                            layout.messageText.setText("此课程内容有更新，建议您重新下载更新。");
                            layout.cancelButton.setText("取消");
                            layout.confirmButton.setText("下载更新");

                            layout.cancelButton
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.cancel();
                                        }
                                    });
                            layout.confirmButton
                                    .setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            dialog.cancel();
                                            // Confirming pauses any queued task, then deletes the
                                            // row, logs the deletion, removes the task and resets
                                            // the lesson to state 0. It then downloads again under
                                            // the same network checks.
                                            if (downloadManager
                                                    .getIndexList().contains(index)) {
                                                video.setIndex(index);
                                                downloadManager.pauseTask(video);
                                            }
                                            if (video.getState() == 1
                                                    || video.getState() == 4) {

                                                // 删除downlaod表中数据
                                                DownloadDao.deleteDownload(
                                                        video.getCwareId(),
                                                        video.getVideoId());
                                                //日志上传
                                                try {
                                                    // Tracking failures are swallowed, so logging cannot
                                                    // stop the deletion.
                                                    TrackingAgent.courseUserDeleteVideoRecord(UserSession.getUid(), video.getCwareId(), video.getVideoId());
                                                }catch (Exception e){}


                                                downloadManager.deleteTask(video);

                                                // Resets the lesson's fields to the not-downloaded
                                                // values, so the redraw shows it as new.
                                                video.setState(0);
                                                video.setDownloadType(-1);
                                                video.setDownloadedSize(0);
                                                video.setTotalSize(0);
                                                video.setPath("");
                                                refreshChapterList();

                                                // The network is checked only after the old copy is
                                                // gone; offline, the lesson stays deleted and a
                                                // toast explains why.
                                                boolean connected = NetworkUtil.isNetworkConnected(getActivity());

                                                if (!connected) {
                                                    ToastUtil.showToast(getActivity(), R.string.global_no_internet);
                                                    return;
                                                }
                                                boolean wifi = NetworkUtil.isWifiConnected(getActivity());

                                                if (!wifi) {
                                                    // 是否继续使用非wifi下载
                                                    if (DownloadConfig.isDownloadCheck()) {
                                                        showWifiOnlyDownloadDialog();

                                                    } else {
                                                        final ConfirmDeleteDialog dialog = new ConfirmDeleteDialog(getActivity());
                                                        dialog.show();
                                                        ContentLayout layout = dialog.getContentLayout();
                                                        layout.titleText.setText("请确认");
                                                        layout.messageText.setText("您将使用流量进行下载，运营商可能会收取您的流量费用，请确认是否继续");
                                                        layout.cancelButton.setText("取消");
                                                        layout.confirmButton.setText("继续用流量下载");
                                                        layout.cancelButton.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                dialog.cancel();
                                                            }
                                                        });
                                                        layout.confirmButton.setOnClickListener(new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                dialog.cancel();
                                                                String downloadPath = DownloadHelper.checkDownloadPath(getActivity());
                                                                if (StringUtil.isNotEmpty(downloadPath)) {
                                                                    downloadVideo(video, downloadPath, courseType);
                                                                    refreshChapterList();
                                                                }
                                                            }
                                                        });
                                                    }
                                                } else {
                                                    String downloadPath = DownloadHelper.checkDownloadPath(getActivity());
                                                    if (StringUtil.isNotEmpty(downloadPath)) {
                                                        downloadVideo(video, downloadPath, courseType);
                                                        refreshChapterList();
                                                    }
                                                }
                                            }
                                        }
                                    });
                        }
                    }
                } else if (video.getState() == 4) {
                    // 点击之前是停止状态则恢复下载当前的项
                    boolean connected = NetworkUtil.isNetworkConnected(getActivity());
                    // Resuming goes through the same rules as starting: offline shows a toast,
                    // cellular with wifi-only shows the settings prompt, and otherwise the user
                    // confirms data use.
                    if (connected) {
                        boolean wifi = NetworkUtil.isWifiConnected(getActivity());
                        // 没有wifi
                        if (!wifi) {
                            if (DownloadConfig.isDownloadCheck()) {
                                showWifiOnlyDownloadDialog();

                            } else {
                                final ConfirmDeleteDialog dialog = new ConfirmDeleteDialog(getActivity());
                                dialog.show();
                                ContentLayout layout = dialog.getContentLayout();
                                layout.titleText.setText("请确认");
                                layout.messageText.setText("您将使用流量进行下载，运营商可能会收取您的流量费用，请确认是否继续");
                                layout.cancelButton.setText("取消");
                                layout.confirmButton.setText("继续用流量下载");
                                layout.cancelButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                    }
                                });
                                layout.confirmButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                        String downloadPath = DownloadHelper.checkDownloadPath(getActivity());
                                        if (StringUtil.isNotEmpty(downloadPath)) {
                                            resumeDownload(video, downloadPath);
                                            refreshChapterList();
                                        }
                                    }
                                });
                            }
                        } else {
                            String downloadPath = DownloadHelper.checkDownloadPath(getActivity());
                            if (StringUtil.isNotEmpty(downloadPath)) {
                                resumeDownload(video, downloadPath);
                                refreshChapterList();
                            }
                        }
                    } else {
                        ToastUtil.showToast(getActivity(), R.string.global_no_internet);
                    }
                }
            } else {
                checkLoginAndPurchase();
            }
        }
    };

    /**
     * Handout-only lessons (short name "3") get a PaperDownloader and a download row marked "1",
     * and show as downloaded at once. Other lessons need a media URL; an empty URL means the file
     * is not ready yet, and nothing is queued.
     */
    private void downloadVideo(final Lesson video, final String downloadPath, int courseType) {
        StatisticsAgent.onEvent(this.getActivity(),"tabclassroomSubjectSourseDownload");

        // 讲义
        if ("3".equals(video.getShortName())) {
            LogUtil.info(tag, "仅讲义，下载讲义");
            String url = DownloadDao.getCwareUrl(cwareId);
            String path = video.getDownloadPath();
            if (StringUtil.isEmpty(path)) {
                path = downloadPath + File.separator + video.getCwareId()
                        + File.separator + StringUtil.toFileName(video.getVideoId());
            }
            // Makes sure the directory exists before the handout downloader writes into it.
            FileUtil.ensureDir(path);

            new PaperDownloader(BaseApplication.appContext, url,
                    new DownloadIndex(video.getCwareId(), video.getVideoId()), path);
            // 插入数据到数据库
            DownloadDao.insertDownload(cwareId, video.getVideoId(),
                    courseType, UserSession.getUid(), path,
                    "1");
            // 更新显示
            video.setState(1);
            video.setPath(path);
            refreshChapterList();
        } else {
            video.setDownloadType(courseType);
            String downloadUrl = DownloadUrls.buildMediaUrl(video,courseType, UserSession.getSid());
            if(StringUtil.isEmpty(downloadUrl)){
                ToastUtil.showToast(BaseApplication.appContext,"您要下载的文件正在制作中，暂不提供下载！");
                return;
            }
            if (downloadUrl.contains(".zip")) {
                video.setFileName(video.getName() + ".zip");
                String uid = UserSession.getUid();
                String ptime = DateUtil.formatDateTime(new Date());
                // pkey is the MD5 of the user id, the formatted current time and a fixed suffix
                // string. The same uid and ptime are sent alongside it.
                String pkey = Md5Util.md5Utf8(uid + ptime + "PKEY_SALT_PLACEHOLDER");
                String pkurl = "";
                if (downloadUrl.contains("?")) {
                    // 被拼接url有参数
                    pkurl = downloadUrl + "&pkey=" + pkey + "&uid=" + uid + "&ptime=" + ptime;
                } else {
                    pkurl = downloadUrl + "?pkey=" + pkey + "&uid=" + uid + "&ptime=" + ptime;
                }
                video.setUrl(pkurl);
            } else {
                video.setFileName(video.getName());
                if (DownloadConfig.isDownloadIsNew()) {
                    video.setUrl(StringUtil.toDownloadUrl(downloadUrl));
                } else {
                    video.setUrl(downloadUrl);
                }
            }
            prepareDownloadInfo(video);

            // A download row is inserted only when the lesson has no path yet. The path is
            // base/cwareId/fileName(videoId), for example base/123/<fileName of video id>.
            String videoPath = video.getDownloadPath();
            if (StringUtil.isEmpty(videoPath)) {
                videoPath = downloadPath + File.separator + video.getCwareId()
                        + File.separator + StringUtil.toFileName(video.getVideoId());
                DownloadDao.insertDownload(cwareId, video.getVideoId(), courseType, UserSession.getUid(), videoPath, "0");
                video.setPath(videoPath);
            }
            //日志上传
            try {
                // Tracking errors are swallowed, so the task is still queued.
                TrackingAgent.courseUserDownloadVideoRecord(UserSession.getUid(), cwareId, video.getVideoId());
            }catch (Exception e){}
            downloadManager.addTask(video);
        }
    }

    /**
     * Copies session values onto the lesson before it is queued: the special-subject flag, the
     * school id in the remark field and the site code in the comment field.
     */
    private void prepareDownloadInfo(Lesson video) {
        video.setSpecialSubject(UserSession.isSpecialSubject());
        video.setRemark(UserSession.getSchoolId());
        video.setComment(CurrentSiteCode.getSiteCode());
    }

    /**
     * Builds the URL from the stored download type, in the same way as downloadVideo.
     * getDownloadPath() must be non-null and contain '/', because its directory part is checked
     * for free space.
     */
    private void resumeDownload(Lesson video, String downloadPath) {
        String downloadUrl = DownloadUrls.buildMediaUrl(video,
                video.getDownloadType(), UserSession.getSid());
        if(StringUtil.isEmpty(downloadUrl)){
            ToastUtil.showToast(getActivity(),"您要下载的文件正在制作中，暂不提供下载！");
            LogUtil.info(tag, "启动继续下载时downloadUrl" + "=" + downloadUrl);
            return;
        }
        if (downloadUrl.contains(".zip")) {
            video.setFileName(video.getName() + ".zip");
            String uid = UserSession.getUid();
            String ptime = DateUtil.formatDateTime(new Date());
            String pkey = Md5Util.md5Utf8(uid + ptime + "PKEY_SALT_PLACEHOLDER");
            String pkurl = "";
            if (downloadUrl.contains("?")) {
                // 被拼接url有参数
                pkurl = downloadUrl + "&pkey=" + pkey + "&uid=" + uid
                        + "&ptime=" + ptime;
            } else {
                pkurl = downloadUrl + "?pkey=" + pkey + "&uid=" + uid
                        + "&ptime=" + ptime;
            }
            video.setUrl(pkurl);
        } else {
            video.setFileName(video.getName());
            if (DownloadConfig.isDownloadIsNew()) {
                video.setUrl(StringUtil.toDownloadUrl(downloadUrl));
            } else {
                video.setUrl(downloadUrl);
            }
        }
        prepareDownloadInfo(video);
        String oldPath = video.getDownloadPath();
        // With less than 300 free (in FileSpaceUtil's unit) in the old directory, the download
        // moves to base/cwareId/fileName(videoId) under the current base, and the database row is
        // updated to match.
        if (false == FileSpaceUtil
                .hasEnoughSpace(oldPath.substring(0, oldPath.lastIndexOf("/")), 300)) {
            String path = downloadPath + File.separator + video.getCwareId()
                    + File.separator + StringUtil.toFileName(video.getVideoId());
            DownloadDao.updatePath(cwareId, video.getVideoId(),UserSession.getUid(), path);
            video.setPath(path);
        }
        // The task is queued again with the new URL; progress resumes through the controller.
        downloadManager.addTask(video);
    }

    @SuppressWarnings("unchecked")
    public void downloadAll() {
        if (isBatchDownloading || videoList == null) {
            return;
        }
        downloadState = DownloadDao.getDownloadOpen(subjectId, UserSession.getUid());
        if (UserSession.isBought() && !UserSession.isSpecialSubject() && downloadState != 1 && daysUntilDownload > 0) {
            showPrepareDialog();
            return;
        }
        boolean connected = NetworkUtil.isNetworkConnected(getActivity());
        if (connected) {
            boolean wifi = NetworkUtil.isWifiConnected(getActivity());
            if (!wifi) {
                if (DownloadConfig.isDownloadCheck()) {
                    showWifiOnlyDownloadDialog();
                } else {
                    final ConfirmDeleteDialog dialog = new ConfirmDeleteDialog(getActivity());
                    dialog.show();
                    ContentLayout layout = dialog.getContentLayout();
                    layout.titleText.setText("请确认");
                    layout.messageText.setText("您将使用流量进行下载，运营商可能会收取您的流量费用，请确认是否继续");
                    layout.cancelButton.setText("取消");
                    layout.confirmButton.setText("继续用流量下载");
                    layout.cancelButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    layout.confirmButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            startBatchDownload();
                        }
                    });
                }
            } else {
                startBatchDownload();
            }
        } else {
            ToastUtil.showToast(getActivity(), R.string.global_no_internet);
        }
    }

    /**
     * Returns at once if no download base directory is available; otherwise it shows a progress
     * dialog that cannot be cancelled while the batch thread runs.
     */
    private void startBatchDownload() {
        final String downloadPath = DownloadHelper.checkDownloadPath(getActivity());
        if (StringUtil.isNotEmpty(downloadPath)) {
            isBatchDownloading = true;
            final ProgressDialog progressDialog = ProgressDialogFactory
                    .createProgressDialog(getActivity(), "批量下载处理中...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            new Thread() {
                @Override
                public void run() {
                    // Walks the flat list on a background thread. Titles, queued lessons and
                    // handout-only lessons are skipped. State 0 starts a download, state 4
                    // resumes, and other states are left alone. Users who have not bought queue
                    // nothing.
                    for (Object obj : videoList) {
                        if (obj == null) {
                            continue;
                        }
                        if (!(obj instanceof Lesson)) {
                            continue;
                        }
                        Lesson video = (Lesson) obj;
                        if (UserSession.isBought()) {
                            DownloadIndex index = new DownloadIndex(
                                    video.getCwareId(), video.getVideoId());
                            int courseType = DownloadHelper
                                    .getMediaType(video);
                            if (downloadManager.getIndexList().contains(index)) {
                                continue;
                            }
                            if ("3".equals(video.getShortName())) {
                                // 仅讲义，不下载
                                continue;
                            }
                            video.setIndex(index);

                            if (video.getState() == 0) {
                                // 没有下载
                                downloadVideo(video, downloadPath, courseType);
                            } else if (video.getState() == 4) {
                                resumeDownload(video, downloadPath);
                            }
                        }
                    }
                    // The redraw is posted to the handler because this code runs off the UI
                    // thread; only after that are the dialog and the flag cleared.
                    messageHandler.sendEmptyMessage(100);
                    progressDialog.cancel();
                    isBatchDownloading = false;
                }
            }.start();
        }
    }


    @SuppressLint("ShowToast")
    private void showPrepareDialog() {

        final ConfirmDeleteDialog dialog = new ConfirmDeleteDialog(getActivity());
        dialog.show();
        ContentLayout layout = dialog.getContentLayout();
        String message = "您的下载文件正在准备中，还有" + daysUntilDownload + "日即可下载";
        layout.titleText.setText("抱歉");
        layout.messageText.setText(message);
        layout.confirmButton.setText("申请提前开通");
        layout.cancelButton.setText("耐心等待");
        layout.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        layout.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent intent = new Intent(getActivity(), OpenDownloadActivity.class);
                startActivity(intent);
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Null items are ignored. selectedIndex is the list position minus one, and title Strings
        // do nothing. The same purchase rule as onChildClick decides between play and the buy
        // flow.
        Object item = parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }
        selectedIndex = position - 1;
        if (item instanceof String) {
            return;
        }
        Lesson video = (Lesson) item;
        if (!UserSession.isBought() && !"1".equals(video.getUpdateTime())) {
            checkLoginAndPurchase();
        } else {
            playSelectedVideo();
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
                                   long id) {
        // Always returns true, so the long press is consumed and no click follows.
        final Object item = parent.getItemAtPosition(position);
        if (item == null) {
            return true;
        }
        if (!(item instanceof Lesson)) {
            return true;
        }
        final Lesson video = (Lesson) item;
        final DownloadIndex index = new DownloadIndex(
                video.getCwareId(), video.getVideoId());
        // The delete dialog appears only when a download row exists. On confirm, deletion happens
        // only for states 1 and 4, after pausing any queued task.
        boolean downloaded = DownloadDao.hasDownloadRecord(cwareId, video.getVideoId());
        if (downloaded) {
            final ConfirmDeleteDialog dialog = new ConfirmDeleteDialog(
                    getActivity());
            dialog.show();
            ContentLayout layout = dialog.getContentLayout();
            layout.cancelButton
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
            layout.confirmButton
                    .setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            if (downloadManager.getIndexList()
                                    .contains(index)) {
                                video.setIndex(index);
                                downloadManager.pauseTask(video);
                            }
                            if (video.getState() == 1
                                    || video.getState() == 4) {

                                // 删除downlaod表中数据
                                DownloadDao.deleteDownload(
                                        video.getCwareId(),
                                        video.getVideoId());
                                //日志上传
                                try {
                                    TrackingAgent.courseUserDeleteVideoRecord(UserSession.getUid(), video.getCwareId(), video.getVideoId());
                                }catch (Exception e){}
                                // Removes the task from the controller after its database row is
                                // gone, then resets the lesson to state 0 for the redraw.
                                downloadManager.deleteTask(video);
                                // 状态变为未下载
                                video.setState(0);
                                video.setDownloadType(-1);
                                video.setDownloadedSize(0);
                                video.setTotalSize(0);
                                video.setPath("");
                                refreshChapterList();
                            }
                        }
                    });
        }
        return true;
    }

    private void playSelectedVideo() {
        // The item at selectedIndex must be a Lesson, or the cast below throws.
        if (videoList == null || videoList.isEmpty()) {
            return;
        }
        Lesson video = (Lesson) videoList.get(selectedIndex);
        // A downloaded lesson opens directly: handouts in PaperActivity, videos in the player.
        if (DownloadDao.isDownloaded(cwareId, video.getVideoId())) {
            if ("3".equals(video.getShortName())) {
                openPaper(video.getDownloadPath(), video.getVideoId());
            } else {
                startPlayer();
            }
        } else {
            // 没有下载则在线播放
            boolean connected = NetworkUtil.isNetworkConnected(getActivity());
            if (connected) {
                boolean iswifi = NetworkUtil.isWifiConnected(getActivity());
                // 网络是有的,但是不是连接wifi环境，询问用户是否可以流量播放
                if (iswifi) {
                    if ("3".equals(video.getShortName())) {
                        openPaper(video.getDownloadPath(), video.getVideoId());
                    } else {
                        startPlayer();
                    }
                    return;
                }
                // 判断设置中的是否设置的非无线播放
                boolean wifiPlay = AppPreferences.getInstance().isPlayCheck();
                if (!wifiPlay) {
                    if ("3".equals(video.getShortName())) {
                        openPaper(video.getDownloadPath(), video.getVideoId());
                    } else {
                        final ConfirmDeleteDialog dialog = new ConfirmDeleteDialog(getActivity());
                        dialog.show();
                        ContentLayout layout = dialog.getContentLayout();
                        layout.titleText.setText("请确认");
                        layout.messageText.setText("您将使用流量进行听课，运营商可能会收取您的流量费用，请确认是否继续");
                        layout.cancelButton.setText("取消");
                        layout.confirmButton.setText("继续用流量听课");
                        layout.cancelButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                            }
                        });
                        layout.confirmButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.cancel();
                                startPlayer();
                                return;
                            }
                        });
                    }
                } else {
                    showWifiOnlyPlayDialog();
                }
            } else {
                ToastUtil.showToast(getActivity(), R.string.global_no_internet);
            }
        }
    }
    private void startPlayer() {
        // Passes the whole flat list, titles included, and the position in it, so the player gets
        // the same indexing as selectedIndex.
        Intent intent = new Intent(getActivity(), PlayController.class);
        Bundle extras = new Bundle();
        extras.putInt("index", selectedIndex);
        extras.putString("cwID", cwId);
        extras.putString("cwareID", cwareId);
        extras.putString("cwareUrl", this.cwareUrl);
        extras.putString("cName", this.cwareName);
        extras.putString("subjectID", UserSession.getSubjectId());
        extras.putSerializable("videos", this.videoList);
        intent.putExtras(extras);
        startActivity(intent);
    }


    /**
     * Passes the lesson id, the cware ids, the courseware name as videoName, and the local path,
     * which is used when the handout was downloaded.
     */
    private void openPaper(String downloadPath, String videoId) {
        Intent intent = new Intent(getActivity(), PaperActivity.class);
        Bundle extras = new Bundle();
        extras.putString("videoID", videoId);
        extras.putString("cwareID", cwareId);
        extras.putString("cwareUrl", cwareUrl);
        extras.putString("videoName", cwareName);
        extras.putString("downloadPath", downloadPath);
        intent.putExtras(extras);
        startActivity(intent);
    }

    /**
     * 弹出wifi下载确认框
     */
    private void showWifiOnlyDownloadDialog() {
        // Only the confirm button gets a listener here; it opens download settings with a custom
        // transition.
        final ConfirmDeleteDialog dialog = new ConfirmDeleteDialog(getActivity());
        dialog.show();
        ContentLayout layout = dialog.getContentLayout();
        layout.titleText.setText("请确认");
        layout.messageText
                .setText("系统设置了仅在wifi环境下下载，如需使用流量下载，请到“我的”-“设置”-“下载设置”中进行调整。");
        layout.cancelButton.setText("取消");
        layout.confirmButton.setText("立刻去设置");
        layout.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent intent = new Intent(getActivity(),SettingDownloadActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_left_in, R.anim.major_anim);
            }
        });
    }

    /**
     * 弹出wifi播放确认框
     */
    private void showWifiOnlyPlayDialog() {
        // Same as the download prompt, but the confirm button opens the play settings screen.
        final ConfirmDeleteDialog dialog = new ConfirmDeleteDialog(getActivity());
        dialog.show();
        ContentLayout layout = dialog.getContentLayout();
        layout.titleText.setText("请确认");
        layout.messageText
                .setText("系统设置了仅在wifi环境下听课，如需使用流量听课，请到“我的”-“设置”-“播放设置”中进行调整。");
        layout.cancelButton.setText("取消");
        layout.confirmButton.setText("立刻去设置");
        layout.confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent intent=new Intent(getActivity(),SettingPlayActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.activity_left_in, R.anim.major_anim);
            }
        });
    }

    // 根据下载的index查询对应的课程对象
    private Lesson findVideo(DownloadIndex downloadIndex) {
        // Finds the first Lesson whose (cwareId, videoId) DownloadIndex equals the given one,
        // skipping Strings and nulls; returns null when there is none.
        Lesson video = null;
        int index = -1;
        int size = this.videoList.size();
        for (int i = 0; i < size; i++) {
            Object item = this.videoList.get(i);
            if (item != null && item instanceof Lesson) {
                Lesson v = (Lesson)item;
                DownloadIndex tryIndex = new DownloadIndex(v.getCwareId(), v.getVideoId());
                if (tryIndex.equals(downloadIndex)) {
                    index = i;
                    break;
                }
            }
        }
        Object item = null;
        if (index != -1) {
            item = this.videoList.get(index);
        }
        if (item != null && item instanceof Lesson) {
            video = (Lesson) item;
        }
        return video;
    }

    /**
     * 下载广播接收器
     */
    public class DownloadReceiver extends BroadcastReceiver {

        /**
         * Reused for low-space messages, so repeated errors update a single toast instead of
         * stacking new ones.
         */
        private Toast toast;

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while local data loads are dropped; the reload already reads
            // the current download state.
            if (isLoading) {
                // 正在加载数据时不处理
                return;
            }
            // cmd 8 means finished, 5 progress, 0 everything cancelled, and -1 an error. Every cmd
            // except 0 needs an index that matches a lesson in the list.
            int cmd = intent.getIntExtra("cmd", -1);
            DownloadIndex downloadIndex = (DownloadIndex) intent.getSerializableExtra("downloadIndex");
            // Takes the shared controller again, so later button taps act on the instance that
            // sent this broadcast.
            downloadManager = DownloadManager.getController();
            Lesson video = null;
            if (cmd != 0) {
                if (downloadIndex == null) {
                    return;
                }
                if (videoList == null || videoList.isEmpty()) {
                    return;
                }
                video = findVideo(downloadIndex);
                if (video == null) {
                    return;
                }
            }

            switch (cmd) {
                case 8: {
                    // Finished: the downloaded size is set to the total, the state to 1, and the
                    // path and update time are read back from the cache tables.
                    video.setDownloadedSize(video.getTotalSize());
                    video.setState(1);
                    String path = VideoCacheDao.getDownloadPath(cwareId, video.getVideoId());
                    String title = VideoCacheDao.getDownloadUpdateTime(cwareId, video.getVideoId());
                    video.setPath(path);
                    video.setTitle(title);
                    refreshChapterList();
                    break;
                }
                case 5: {
                    // Progress updates only the lesson's fields, and only while the list is not
                    // being touch-scrolled; the percent extra is stored through setThreadCount.
                    if (isScrollIdle) {
                        int downloadSize = intent.getIntExtra("downloadSize", 0);
                        int size = intent.getIntExtra("size", 0);
                        int percent = intent.getIntExtra("percent", 0);

                        video.setDownloadedSize(downloadSize);
                        video.setTotalSize(size);
                        video.setThreadCount(percent);

                        // 只有在滚动停止的时候才更新ui
                        refreshChapterList();
                    }
                    break;
                }
                case 0: {
                    // Every active lesson is reset to stopped; the toast appears only when the
                    // network is down.
                    if (!NetworkUtil.isNetworkConnected(context)) {
                        ToastUtil.showToast(context, "网络异常，取消全部下载");
                    }
                    resetDownloadingItems();
                    break;
                }
                case -1: {
                    // errorType must be present as an Integer. Timeout (12) gives state 3, and
                    // every other error state 4. For 15 the toast shows only when
                    // ViewUtil.isSdCardLow() is true.
                    int errorType = (Integer) intent.getSerializableExtra("errorType");
                    String msg = "";
                    switch (errorType) {
                        case 14:
                            msg = "下载地址或存储路径为空";
                            ToastUtil.showToast(context, msg);
                            // 下载地址不存在，当做失败处理
                            video.setState(4);
                            break;
                        case 13:
                            msg = "下载失败";
                            ToastUtil.showToast(context, msg);
                            video.setState(4);
                            break;
                        case 11:
                            msg = "下载完成处理异常，请尝试在【下载设置】中开启备用下载通道";
                            ToastUtil.showToast(context, msg);
                            video.setState(4);
                            break;
                        case 15:
                            msg = "默认下载路径所在SD卡空间不足";
                            msg = ViewUtil.isSdCardLow() ? msg : null;
                            if (msg != null) {
                                if (toast == null) {
                                    toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                                } else {
                                    toast.setText(msg);
                                }
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }

                            video.setState(4);
                            break;
                        case 12:
                            msg = "下载超时";
                            ToastUtil.showToast(context, msg);
                            video.setState(3);
                            break;
                        default:
                            video.setState(4);
                    }
                    refreshChapterList();
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * 隐藏popup
     */
    private void dismissSettingPopup() {
        // Clearing the reference makes the next showSettingPopup build a new popup.
        if (null != settingPopup && settingPopup.isShowing()) {
            settingPopup.dismiss();
            settingPopup = null;
        }
    }

    /**
     * Acts as a toggle: builds the popup below the right button when none exists, and dismisses it
     * otherwise.
     */
    private void showSettingPopup() {
        if (settingPopup == null) {
            LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(getActivity()).inflate(R.layout.download_setting_dialog,null);
            Button btnDownloadAll = (Button) dialogLayout.findViewById(R.id.download_all_button);
            btnDownloadAll.setOnClickListener(this);
            Button btnDownloadManage = (Button) dialogLayout.findViewById(R.id.download_manage_button);
            btnDownloadManage.setOnClickListener(this);
            // Not focusable, so touches outside still reach the list and title bar.
            settingPopup = new PopupWindow(dialogLayout, ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT, false);
            dialogLayout.setVisibility(View.VISIBLE);
            settingPopup.setContentView(dialogLayout);
            settingPopup.showAsDropDown(rightView);
        } else {
            dismissSettingPopup();
        }
    }

    public class CourseDownloadReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any broadcast with the registered action runs the same checks as the download-all
            // button.
            downloadAll();
        }
    }

    private void registerCourseReceiver() {
        if (null == courseReceiver) {
            courseReceiver = new CourseDownloadReceiver();
        }
        // Uses the application context, so this is a global broadcast registration; it is undone
        // in onDestroy.
        IntentFilter downloadAllFilter = new IntentFilter();
        downloadAllFilter.addAction("com.broadcast.course.download");
        BaseApplication.appContext.registerReceiver(courseReceiver, downloadAllFilter);
    }

    private void unregisterCourseReceiver() {
        if (null != courseReceiver) {
            BaseApplication.appContext.unregisterReceiver(courseReceiver);
        }
        // Nulled afterwards, so the next registerCourseReceiver builds a new receiver.
        courseReceiver = null;
    }

    // 下载回调
    private class DownloadCallback implements DownloadListener2 {

        @Override
        public void onDownloadProgress(DownloadIndex index, int size) {
            // The index's first key is the cware id and its second the video id, matching the
            // download table's cwareID and _id columns.
            Object[] objs = new Object[] {
                size, index.getFirstKey(), index.getSecondKey() };
            DbHelper.getInstance().execSQL("update download set downloadsize = ? where cwareID = ? and _id = ?", objs);
        }

        @Override
        public void onDownloadStart(DownloadIndex index, int size) {
            // The total size reported at start goes into the size column; onDownloadFinished later
            // copies it into downloadsize.
            Object[] objs = new Object[] {
                    size, index.getFirstKey(), index.getSecondKey() };
            DbHelper.getInstance().execSQL("update download set size = ? where cwareID = ? and _id = ?", objs);
        }

        @Override
        public void onDownloadFinished(DownloadIndex index) {
            Object[] objs = new Object[]{index.getFirstKey(), index.getSecondKey()};
            // Sets isdownload to 1, the value mergeDownloadInfo later turns into state 1.
            DbHelper.getInstance().execSQL("update download set downloadsize = size,isdownload = 1 where cwareID = ? and _id = ?", objs);

        }

        @SuppressWarnings("resource")
        @Override
        public boolean verifyFile(File file, DownloadIndex index) {
            // Returns true on failure. Zip files must be activated with a result of 1; other files
            // get a handout download plus re-encoding or AES processing, and a thrown exception
            // marks failure.
            boolean error = false;
            if (file.getName().contains(".zip")) {
                // 如果是zip包解压缩
                LogUtil.info(tag, "下载完成，下载的是zip需要解压");
                String filePath = file.getAbsolutePath();
                // 根据cwareId查询到cwid
                String cwareId = DownloadDao.getCwIdByCwareId(index.getFirstKey());
                int activate = ZipActivateUtil.activateZipPackage(BaseApplication.appContext, filePath, cwareId, DeviceIdUtil.getDeviceId(BaseApplication.appContext));
                if (activate == 1) {
                } else {
                    error = true;
                    return error;
                }

            } else {
                LogUtil.info(tag, "下载完成，下载的不是zip需要处理");
                String url = DownloadDao.getCwareUrl(index.getFirstKey());
                // Also starts a handout download into the same directory as the video file.
                new PaperDownloader(BaseApplication.appContext, url, index, file.getParentFile().getPath());
                if (DownloadConfig.isDownloadIsNew()) {
                    try {
                        // New mode: re-encodes the file for this device id in place, then renames
                        // it to videofile.mp4.
                        Encode.reEncodefile4self(file.getPath(),
                                DeviceIdUtil.getDeviceId(BaseApplication.appContext));
                        File newfile = new File(file.getParent(), file.getName());
                        newfile.renameTo(new File(file.getParent(), "videofile.mp4"));
                    } catch (Exception e) {
                        LogUtil.info(tag, "加密解密失败");
                        error = true;
                        e.printStackTrace();
                    }
                } else {
                    try {
                        // Old mode: writes the stream through AesUtil with the device id into
                        // videofile.dat, deletes the download, then renames as in the new mode.
                        File tmpFile = new File(file.getParent(), "videofile.dat");// 用来保存解密后的文件
                        InputStream in = new FileInputStream(file);
                        boolean decryptable = AesUtil.encryptStreamToFile(in, tmpFile, DeviceIdUtil.getDeviceId(BaseApplication.appContext));
                        if (decryptable) {// 能够解密
                        }
                        in.close();
                        FileUtil.deleteFile(file.getAbsolutePath());// 删除下载的文件
                        new File(file.getParent(), file.getName()).renameTo(new File(file.getParent(), "videofile.mp4"));
                    } catch (Exception e) {
                        LogUtil.info(tag, "加密解密失败");
                        error = true;
                        e.printStackTrace();
                    }
                }
            }
            return error;
        }

        @Override
        public boolean shouldPause() {
            // Returns true, asking the controller to pause, only when wifi is off and wifi-only
            // downloading is set.
            boolean isWifiConnected = NetworkUtil.isWifiConnected(BaseApplication.appContext);
            if(!isWifiConnected && DownloadConfig.isDownloadCheck()){
                //非wifi环境，并且设为wifi下载，返回需要暂停的标识
                return true;
            }
            return false;
        }
    }


    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Touch scrolling pauses progress redraws, and idle resumes them. A fling leaves the
            // flag as it was, so redraws stay off from the touch until the list settles.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                isScrollIdle = false;
            } else if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                isScrollIdle = true;
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }
    };


}
