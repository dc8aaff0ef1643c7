/*
 * Shows the current user's unfinished course downloads as folders of selections in an expandable
 * list, and lets the user start or pause one item, start or pause all, or batch-delete in an edit
 * mode. Each onResume reloads groupList from DownloadDao and rebuilds the adapter, so the
 * in-memory selections are the single source the list draws from. A DownloadController runs the
 * transfers, while CwareDownloadListener writes sizes to the download table and post-processes
 * each finished file. DownloadReceiver listens for local "downloadUpdate" broadcasts and patches
 * the matching selection in place. Batch work runs on plain threads and posts message 100 or 101
 * to the handler so list refreshes happen on the UI thread.
 */
package com.obdera.chinaacc.phone.course.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.SplashActivity;
import com.obdera.chinaacc.phone.course.adapter.DownloadingAdapter;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.dao.DownloadDao;
import com.obdera.chinaacc.phone.course.model.CourseFolder;
import com.obdera.chinaacc.phone.course.model.CwareSelection;
import com.obdera.chinaacc.phone.course.request.PaperDownloader;
import com.obdera.classroom.cwarepackage.CwareInfo;
import com.obdera.classroom.cwarepackage.config.ZipActivateUtil;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;
import com.obdera.classroom.cwarepackage.download.DownloadHelper;
import com.obdera.classroom.cwarepackage.download.DownloadUrls;
import com.obdera.download.down.DownloadController;
import com.obdera.download.down.DownloadIndex;
import com.obdera.download.down.DownloadListener2;
import com.obdera.download.down.DownloadManager;
import com.obdera.encode.Encode;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.CurrentSiteCode;
import com.obdera.frame.crypto.AesUtil;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceIdUtil;
import com.obdera.frame.util.FileSpaceUtil;
import com.obdera.frame.util.FileUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ProgressDialogFactory;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.tracking.TrackingAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

/**
 * 下载中
 */
public class DownloadingActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView;
    private ExpandableListView downloadList;
    /** 标题栏 **/
    private TextView leftView, rightView;
    /* 删除 全选布局 */
    private RelativeLayout deleteLayout;
    /* 全选 删除 按钮 */
    private Button deleteButton, allButton;
    /** 全部 **/
    private TextView allText;
    /**
     * Created in initData, but every broadcast DownloadReceiver handles replaces it with
     * DownloadManager.getController(), so later calls use whichever controller that returns.
     */
    private DownloadController downloader;
    /**
     * Receiver and filter are built once on first resume and reused; registration happens in
     * onResume and is undone in onPause.
     */
    private DownloadReceiver downloadReceiver;
    private IntentFilter downloadFilter;
    private LocalBroadcastManager broadcastManager;
    /* 数据源 */
    private ArrayList<CourseFolder> groupList;
    // 已选择的个数
    private int selectedCount = 0;
    /**
     * Rebuilt on every non-empty refreshList and stays null until the list first has data, hence
     * the null checks before notifyDataSetChanged.
     */
    private DownloadingAdapter downloadAdapter;
    /**
     * Cleared while the user drags the list; progress broadcasts are dropped while it is false so
     * rows do not redraw mid-scroll.
     */
    private boolean isListIdle = true;
    /**
     * Blocks a second deleteSelected while the background delete thread is still running.
     */
    private boolean isDeleting = false;
    /**
     * Set for the duration of the doStartAll thread so a repeated "start all" tap returns early.
     */
    private boolean isBatchStarting = false;
    /**
     * Passed to each new adapter in refreshList and toggled on the live adapter through
     * setEditable, so both must change together.
     */
    private boolean isEditMode = false;
    private boolean isAllSelected = false;
    /**
     * Non-null only while the popup is showing; dismissSettingPopup nulls it, so
     * toggleSettingPopup builds a fresh one on the next tap.
     */
    private PopupWindow settingPopup;
    // 条目总数
    private int totalCount;

    // 最近一次查找到的条目位置
    private int groupIndex = -1;
    /**
     * Written by findSelection together with groupIndex; DownloadReceiver's case 8 relies on
     * groupIndex from the lookup just before it.
     */
    private int childIndex = -1;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.downloading_layout);
    }

    /**
     * Runs initHandler before anything else so the handler exists before any background thread can
     * post to it.
     */
    @Override
    protected void initData() {
        initHandler();
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        // Passes 4 to the controller when DownloadConfig.isDownloadThreadCheck() is true and 2
        // otherwise.
        int downloadChannel = DownloadConfig.isDownloadThreadCheck() ? 4 : 2;
        downloader = new DownloadController(activity, downloadChannel, SplashActivity.class, new CwareDownloadListener());
    }

    /**
     * Besides finding views, moves the right title-bar button into a full-width container aligned
     * to the right and vertically centred, so it can be positioned independently of the layout
     * file.
     */
    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(R.id.bar_title);
        leftView = (TextView) findViewById(R.id.bar_left);
        rightView = (TextView) findViewById(R.id.bar_right);
        ViewUtil.expandTouchArea(leftView, 80, 80, 80, 80);
        // The view is detached from its parent before being added to the new container, since a
        // view may have only one parent.
        RelativeLayout titleBar = (RelativeLayout) rightView.getParent();
        titleBar.removeView(rightView);
        RelativeLayout rightContainer = new RelativeLayout(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightContainer.setLayoutParams(params);
        rightContainer.addView(rightView);
        titleBar.addView(rightContainer);
        ViewUtil.expandTouchArea(rightView, 80, 80, 80, 80);
        downloadList = (ExpandableListView) findViewById(R.id.downloading_list);
        deleteLayout = (RelativeLayout) findViewById(R.id.deleteLayout);
        allButton = (Button) findViewById(R.id.all_button);
        allText = (TextView) findViewById(R.id.all_text);
        deleteButton = (Button) findViewById(R.id.delete_button);
        // Empty text with the menu icon is the non-edit look of the right button; the same pair of
        // calls restores it when edit mode ends or the list empties.
        rightView.setText("");
        rightView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.titlebar_right_button, 0, 0, 0);
        titleView.setText("正在下载");
    }

    @Override
    protected void bindListeners() {
        // The popup's three buttons are wired later in toggleSettingPopup to this same onClick,
        // which dispatches on view id.
        deleteButton.setOnClickListener(this);
        allButton.setOnClickListener(this);
        downloadList.setOnGroupClickListener(groupClickListener);
        downloadList.setOnChildClickListener(childClickListener);
        downloadList.setOnScrollListener(scrollListener);
        rightView.setOnClickListener(this);
        leftView.setOnClickListener(this);
    }

    /**
     * Message 100 only redraws the existing adapter; message 101 is sent after a batch delete,
     * recounting selections and rebuilding the adapter from the freshly loaded groupList.
     */
    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(Message message) {
                switch (message.what) {
                case 100:
                    if (downloadAdapter != null) {
                        downloadAdapter.notifyDataSetChanged();
                    }
                    break;
                case 101:
                    updateSelectedCount();
                    refreshList();
                    break;
                }
                // The superclass handler still receives every message after the switch.
                super.handleMessage(message);
            }
        };
    }

    /**
     * Reloading here means returning from another screen picks up rows added or finished
     * elsewhere; the receiver is registered after the list exists so broadcasts have selections to
     * match.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadData();
        refreshList();
        registerDownloadReceiver();
    }

    private void registerDownloadReceiver() {
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadReceiver();
            downloadFilter = new IntentFilter();
            downloadFilter.addAction("com.obdera.frame.downloadUpdate");
        }
        broadcastManager.registerReceiver(downloadReceiver, downloadFilter);
    }

    /**
     * Pairs with the registration in onResume, so broadcasts arriving while the screen is paused
     * are not delivered and the list is rebuilt from the database on return.
     */
    @Override
    protected void onPause() {
        broadcastManager.unregisterReceiver(downloadReceiver);
        super.onPause();
    }

    /**
     * A new adapter is built each call so it picks up the current groupList and isEditMode; the
     * first folder is expanded by default.
     */
    private void refreshList() {
        if (groupList != null && groupList.size() > 0) {
            downloadAdapter = new DownloadingAdapter(activity, groupList, downloader, isEditMode);
            downloadList.setVisibility(View.VISIBLE);
            downloadList.setAdapter(downloadAdapter);
            downloadList.expandGroup(0);
            downloadAdapter.setListener(new DownloadingAdapter.OnSelectionChangedListener() {
                @Override
                public void onSelectionChanged() {
                    updateSelectedCount();
                }
            });
        } else {
            // With no data the list is hidden, the delete bar removed and the right button reset
            // to its menu icon, so edit mode visuals cannot linger over an empty list.
            downloadList.setVisibility(View.INVISIBLE);
            deleteLayout.setVisibility(View.GONE);
            rightView.setText("");
            rightView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.titlebar_right_button, 0, 0, 0);
            ToastUtil.showMessage(activity, "您还没有正在下载的数据");
        }
    }

    /**
     * 获取数据
     */
    protected void loadData() {
        String deviceId = DeviceIdUtil.getDeviceId(activity);
        String memberId = UserSession.getUid();
        groupList = DownloadDao.getUnfinishedCourses(memberId, deviceId);
        totalCount = 0;
        for (CourseFolder folder : this.groupList) {
            ArrayList<CwareSelection> list = folder.getSelections();
            totalCount += list.size();
        }
    }

    /**
     * Single click handler for the title bar, the bottom delete bar and the popup menu; popup
     * actions dismiss the popup after running.
     */
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.bar_left:
            finish();
            overridePendingTransition(R.anim.major_anim, R.anim.activity_left_out);
            break;
        case R.id.bar_right:
            // Tapping the right button in edit mode leaves edit mode; outside edit mode it toggles
            // the menu popup, but only when there is data.
            if (isEditMode) {
                isEditMode = false;
                downloadAdapter.setEditable(false);
                deleteLayout.setVisibility(View.GONE);
                rightView.setText("");
                rightView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.titlebar_right_button, 0, 0, 0);
                if (downloadAdapter != null) {
                    downloadAdapter.notifyDataSetChanged();
                }
            } else {
                if (groupList != null && groupList.size() > 0) {
                    toggleSettingPopup();
                } else {
                    ToastUtil.showMessage(activity, "您还没有正在下载的数据");
                }
            }
            break;
        case R.id.all_button:
            toggleSelectAll();
            break;
        case R.id.delete_button:
            deleteSelected();
            break;
        case R.id.start_download_all_button:
            startAll();
            dismissSettingPopup();
            break;
        case R.id.stop_download_all_button:
            pauseAll();
            dismissSettingPopup();
            break;
        case R.id.delete_edit_button:
            enterEditMode();
            dismissSettingPopup();
            break;
        default:
            break;
        }
    }

    /**
     * The popup is non-focusable (last argument false) and anchored below the right button; if one
     * is already open the tap closes it instead.
     */
    private void toggleSettingPopup() {
        if (settingPopup == null) {
            LinearLayout popupLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.downloading_setting_dialog,
                    null);
            Button startDownloadAllButton = (Button) popupLayout.findViewById(R.id.start_download_all_button);
            startDownloadAllButton.setOnClickListener(this);
            Button stopDownloadAllButton = (Button) popupLayout.findViewById(R.id.stop_download_all_button);
            stopDownloadAllButton.setOnClickListener(this);
            Button deleteEditButton = (Button) popupLayout.findViewById(R.id.delete_edit_button);
            deleteEditButton.setOnClickListener(this);

            settingPopup = new PopupWindow(popupLayout, RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT, false);
            popupLayout.setVisibility(View.VISIBLE);
            settingPopup.setContentView(popupLayout);
            settingPopup.showAsDropDown(rightView);
        } else {
            dismissSettingPopup();
        }
    }

    /**
     * Any touch not consumed by a child view closes the menu popup.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        dismissSettingPopup();
        return super.onTouchEvent(event);
    }

    private void dismissSettingPopup() {
        if (settingPopup != null && settingPopup.isShowing()) {
            settingPopup.dismiss();
            settingPopup = null;
        }
    }

    /**
     * 提示当前设置仅允许在wifi下下载
     */
    private void showWifiOnlyDialog() {
        final ConfirmDeleteDialog confirmDeleteDialog = new ConfirmDeleteDialog(activity);
        confirmDeleteDialog.show();

        ConfirmDeleteDialog.ContentLayout layout = confirmDeleteDialog.getContentLayout();
        layout.titleText.setText("请确认");
        layout.messageText
                .setText("为节省流量费用，系统设置了仅在wifi环境下下载，如需用流量下载，请到“我的”-“设置”-“下载设置”中进行调整。");
        layout.cancelButton.setText("知道了");
        layout.confirmButton.setVisibility(View.GONE);
        LogUtil.info(logTag, "checkAvalilableDownloadPath中网络设置不对");

    }

    /**
     * Decides how to start all downloads from the network state: no connection shows a toast,
     * cellular with the wifi-only setting shows the information dialog, cellular without it asks
     * for confirmation first, and wifi starts straight away.
     */
    private void startAll() {
        if (isBatchStarting || groupList == null) {
            return;
        }

        if (NetworkUtil.isConnected(activity)) {
            if (!NetworkUtil.isWifi(activity)) {
                if (DownloadConfig.isDownloadCheck()) {
                    showWifiOnlyDialog();
                } else {
                    final ConfirmDeleteDialog confirmDeleteDialog = new ConfirmDeleteDialog(activity);
                    confirmDeleteDialog.show();

                    ConfirmDeleteDialog.ContentLayout layout = confirmDeleteDialog.getContentLayout();
                    layout.titleText.setText("请确认");
                    layout.messageText.setText("您将使用流量进行下载，运营商可能会收取流量费用，请确认是否继续");
                    layout.cancelButton.setText("取消");
                    layout.confirmButton.setText("继续用流量下载");
                    layout.cancelButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            confirmDeleteDialog.cancel();
                        }
                    });
                    layout.confirmButton.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            confirmDeleteDialog.cancel();
                            doStartAll();
                        }
                    });
                }
            } else {
                doStartAll();
            }
        } else {
            ToastUtil.showMessage(activity, R.string.global_no_internet);
        }
    }

    /**
     * Does nothing when DownloadHelper.getAvailableDownloadPath returns no path. Otherwise a
     * thread visits every selection, prepares it and attaches its index, and starts only items
     * with status 4 that the controller is not already tracking. Message 100 then refreshes the
     * list and the busy flag is cleared.
     */
    private void doStartAll() {
        final String path = DownloadHelper.getAvailableDownloadPath(activity);
        if (StringUtil.isNotNull(path)) {
            isBatchStarting = true;
            final ProgressDialog progressDialog = ProgressDialogFactory.create(activity, "全部开始下载处理中...");
            progressDialog.setCancelable(false);
            progressDialog.show();
            new Thread() {
                public void run() {
                    for (CourseFolder folder : DownloadingActivity.this.groupList) {
                        ArrayList<CwareSelection> list = folder.getSelections();
                        String folderId = folder.getFolderId();
                        for (CwareSelection selection : list) {
                            DownloadIndex index = new DownloadIndex(selection.getCwareId(), selection.getVideoId());
                            DownloadHelper.prepare(selection);
                            selection.setDownloadIndex(index);
                            // Skipping indices already in the controller prevents queuing a task
                            // twice when some items are already running.
                            if (!DownloadingActivity.this.downloader.getIndexList().contains(index)) {
                                if (selection.getStatus() == 4) {
                                    startDownload(selection, path, folderId);
                                }
                            }
                        }
                    }
                    DownloadingActivity.this.handler.sendEmptyMessage(100);
                    progressDialog.cancel();
                    DownloadingActivity.this.isBatchStarting = false;

                }
            }.start();
        }
    }

    /**
     * Builds the media URL for the selection, fills in file name, course, user and site, moves the
     * save path if its directory lacks space, and queues the task. An empty URL aborts with a
     * toast and nothing is queued.
     */
    private void startDownload(CwareInfo cwareInfo, String path, String folderId) {
        int mediaType = DownloadHelper.getMediaType(cwareInfo);
        String url = DownloadUrls.buildMediaUrl(cwareInfo, mediaType, UserSession.getSid());
        if (StringUtil.isEmpty(url)) {
            ToastUtil.showMessage(activity, "您要下载的文件正在制作中，暂不提供下载！");
            LogUtil.info(logTag, "启动继续下载时downloadUrl=" + url);
            return;
        }
        // Zip packages get a pkey (MD5 of uid, formatted current time and a fixed key) plus uid
        // and ptime appended; "?" starts the query when the URL has none, "&" joins it otherwise.
        if (url.contains(".zip")) {
            cwareInfo.setFileName(cwareInfo.getVideoName() + ".zip");
            String memberID = UserSession.getUid();
            String ptime = DateUtil.formatDateTime(new Date());
            String encodeKey = "YOUR_PKEY_SALT";
            String pkey = Md5Util.getMD5(memberID + ptime + encodeKey);

            if (url.contains("?")) {
                url += "&pkey=" + pkey + "&uid=" + memberID + "&ptime=" + ptime;
            } else {
                url += "?pkey=" + pkey + "&uid=" + memberID + "&ptime=" + ptime;
            }
            cwareInfo.setUrl(url);
        } else {
            cwareInfo.setFileName(cwareInfo.getVideoName());
            // Non-zip media keep the bare video name and have the URL passed through
            // StringUtil.convertUrl only when DownloadConfig.isDownloadIsNew() is true.
            if (DownloadConfig.isDownloadIsNew()) {
                url = StringUtil.convertUrl(url);
            }
            cwareInfo.setUrl(url);
        }
        cwareInfo.setCourseId(folderId);
        cwareInfo.setUserId(UserSession.getUid());
        cwareInfo.setSiteCode(CurrentSiteCode.get());

        // 原保存目录空间不足时改用新的下载路径
        if (!FileSpaceUtil.hasEnoughSpace(cwareInfo.getPath().substring(0, cwareInfo.getPath().lastIndexOf("/")), 300)) {
            StringBuilder savePathBuilder = new StringBuilder(path);
            savePathBuilder.append(File.separator).append(cwareInfo.getCwareId()).append(File.separator);
            savePathBuilder.append(StringUtil.getFileName(cwareInfo.getVideoId()));
            DownloadDao.updatePath(cwareInfo.getCwareId(), cwareInfo.getVideoId(), UserSession.getUid(),
                    savePathBuilder.toString());
            cwareInfo.setPath(savePathBuilder.toString());
        }

        downloader.addTask(cwareInfo);
    }

    /**
     * Pauses on a background thread every selection whose status is above 1 and which the
     * controller is tracking, then posts message 100. Unlike start and delete it has no busy flag.
     */
    private void pauseAll() {
        if (groupList == null) {
            return;
        }
        final ProgressDialog dialog = ProgressDialogFactory.create(activity, "全部暂停处理中...");
        dialog.setCancelable(false);
        dialog.show();
        new Thread() {
            public void run() {
                for (CourseFolder folder : DownloadingActivity.this.groupList) {
                    ArrayList<CwareSelection> list = folder.getSelections();
                    for (CwareSelection selection : list) {
                        DownloadIndex index = new DownloadIndex(selection.getCwareId(), selection.getVideoId());
                        if (selection.getStatus() > 1
                                && DownloadingActivity.this.downloader.getIndexList().contains(index)) {
                            selection.setDownloadIndex(index);
                            DownloadingActivity.this.downloader.pauseTask(selection);
                        }
                    }
                }
                handler.sendEmptyMessage(100);
                dialog.cancel();
            };
        }.start();
    }

    /* 点击进入编辑模式 */
    private void enterEditMode() {
        if (downloadAdapter != null) {
            isEditMode = true;
            downloadAdapter.setEditable(true);
            deleteLayout.setVisibility(View.VISIBLE);
            rightView.setText("取消");
            rightView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            if (downloadAdapter != null) {
                downloadAdapter.notifyDataSetChanged();
            }
        }
    }

    /* 点击选择全部 */
    private void toggleSelectAll() {
        if (isAllSelected) {
            isAllSelected = false;
            for (CourseFolder folder : groupList) {
                for (CwareSelection selection : folder.getSelections()) {
                    selection.setSelected(false);
                }
                folder.setSelected(false);
            }
            allButton.setBackgroundResource(R.drawable.checkbox_unselected);
        } else {
            isAllSelected = true;
            for (CourseFolder folder : groupList) {
                for (CwareSelection selection : folder.getSelections()) {
                    selection.setSelected(true);
                }
                folder.setSelected(true);
            }
            allButton.setBackgroundResource(R.drawable.checkbox_selected);
        }
        updateSelectedCount();
        if (downloadAdapter != null) {
            downloadAdapter.notifyDataSetChanged();
        }
    }

    /* 计算选中数量 */
    private void updateSelectedCount() {
        selectedCount = 0;
        for (CourseFolder folder : groupList) {
            ArrayList<CwareSelection> list = folder.getSelections();
            for (CwareSelection selection : list) {
                if (selection.isSelected()) {
                    selectedCount++;
                }
            }
        }

        if (selectedCount > 0)
            deleteButton.setText("删除" + " ( " + selectedCount + " )");
        else
            deleteButton.setText("删除");

        if (selectedCount == totalCount) {
            isAllSelected = true;
            allButton.setBackgroundResource(R.drawable.checkbox_selected);
        } else {
            isAllSelected = false;
            allButton.setBackgroundResource(R.drawable.checkbox_unselected);
        }
    }

    /**
     * Returns early if a delete is running or nothing is selected. On a background thread each
     * selected item is paused if the controller tracks it, but only items with status 1 or 4 are
     * removed from the database, reported through TrackingAgent and deleted from the controller.
     * Afterwards groupList is reloaded from the database and message 101 rebuilds the list on the
     * UI thread.
     */
    private void deleteSelected() {
        if (isDeleting || selectedCount == 0 || groupList == null) {
            return;
        }
        isDeleting = true;
        final ProgressDialog dialog = ProgressDialogFactory.create(activity, "批量删除处理中...");
        dialog.setCancelable(false);
        dialog.show();
        new Thread() {
            public void run() {
                for (CourseFolder folder : groupList) {
                    ArrayList<CwareSelection> list = folder.getSelections();
                    for (CwareSelection selection : list) {
                        DownloadIndex index = new DownloadIndex(selection.getCwareId(), selection.getVideoId());
                        if (selection.isSelected()) {
                            if (downloader.getIndexList().contains(index)) {
                                selection.setDownloadIndex(index);
                                downloader.pauseTask(selection);
                            }
                            if (selection.getStatus() == 1 || selection.getStatus() == 4) {
                                DownloadDao.deleteDownload(selection.getCwareId(), selection.getVideoId());
                                try {
                                    // Exceptions from the tracking call are swallowed so reporting
                                    // cannot stop the controller task from being deleted.
                                    TrackingAgent.courseUserDeleteVideoRecord(UserSession.getUid(), selection.getCwareId(),
                                            selection.getVideoId());
                                } catch (Exception e) {
                                }
                                downloader.deleteTask(selection);
                            }

                        }
                    }
                }
                selectedCount = 0;
                loadData();
                handler.sendEmptyMessage(101);
                dialog.cancel();
                isDeleting = false;
                isAllSelected = false;
            };
        }.start();
    }

    /**
     * Cancels network requests tagged with this screen's logTag and closes the popup so it does
     * not outlive the window.
     */
    @Override
    protected void releaseResources() {
        super.releaseResources();
        BaseApplication.getInstance().cancelRequests(logTag);
        dismissSettingPopup();
    }

    /**
     * Returns false so the list still performs its normal expand and collapse after the popup is
     * closed.
     */
    private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            dismissSettingPopup();
            return false;
        }
    };

    /**
     * In edit mode a tap toggles the child, and the folder is marked selected only when every
     * child in it is selected. Otherwise a tracked item is paused, an item with status 4 is
     * started after the same network checks as startAll, and any other status is ignored.
     */
    private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, final View v, int groupPosition, int childPosition,
                long id) {
            dismissSettingPopup();
            final CwareSelection selection = groupList.get(groupPosition).getSelections().get(childPosition);
            final String folderId = groupList.get(groupPosition).getFolderId();

            if (isEditMode) {
                selection.setSelected(!selection.isSelected());
                groupList.get(groupPosition).setSelected(true);
                ArrayList<CwareSelection> list = groupList.get(groupPosition).getSelections();
                for (int i = 0; i < list.size(); i++) {
                    if (!list.get(i).isSelected()) {
                        groupList.get(groupPosition).setSelected(false);
                        break;
                    }
                }
                updateSelectedCount();
                if (downloadAdapter != null) {
                    downloadAdapter.notifyDataSetChanged();
                }
            } else {
                DownloadIndex index = new DownloadIndex(selection.getCwareId(), selection.getVideoId());
                DownloadHelper.prepare(selection);
                selection.setDownloadIndex(index);
                if (downloader.getIndexList().contains(index)) {
                    downloader.pauseTask(selection);
                    if (downloadAdapter != null) {
                        downloadAdapter.notifyDataSetChanged();
                    }
                } else if (selection.getStatus() == 4) {
                    if (NetworkUtil.isConnected(activity)) {
                        if (!NetworkUtil.isWifi(activity)) {
                            if (DownloadConfig.isDownloadCheck()) {
                                showWifiOnlyDialog();
                            } else {
                                final ConfirmDeleteDialog confirmDeleteDialog = new ConfirmDeleteDialog(activity);
                                confirmDeleteDialog.show();

                                ConfirmDeleteDialog.ContentLayout layout = confirmDeleteDialog.getContentLayout();
                                layout.titleText.setText("请确认");
                                layout.messageText.setText("您将使用流量进行下载，运营商可能会收取流量费用，请确认是否继续");
                                layout.cancelButton.setText("取消");
                                layout.confirmButton.setText("继续用流量下载");
                                layout.cancelButton.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        confirmDeleteDialog.cancel();
                                    }
                                });
                                layout.confirmButton.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        confirmDeleteDialog.cancel();
                                        // 检查可用下载路径

                                        final String path = DownloadHelper.getAvailableDownloadPath(activity);
                                        if (StringUtil.isNotNull(path)) {
                                            startDownload(selection, path, folderId);
                                            if (downloadAdapter != null) {
                                                downloadAdapter.notifyDataSetChanged();
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            final String path = DownloadHelper.getAvailableDownloadPath(activity);
                            if (StringUtil.isNotNull(path)) {
                                startDownload(selection, path, folderId);
                                if (downloadAdapter != null) {
                                    downloadAdapter.notifyDataSetChanged();
                                }
                            }
                        }
                    } else {
                        ToastUtil.showMessage(activity, R.string.global_no_internet);
                    }
                }
            }
            return false;
        }
    };

    /**
     * Only a touch scroll clears isListIdle and only the idle state sets it again, so a fling
     * leaves the flag as it was until scrolling stops.
     */
    private AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {// 拖动中
                isListIdle = false; // 标志位，标志已经开始滚动
            } else if (scrollState == SCROLL_STATE_IDLE) {

                isListIdle = true; // 标志位，标志已经完成滚动
            }
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }

    };

    /**
     * Reads a "cmd" extra, defaulting to -1. Every command except 0 needs a downloadIndex that
     * matches a selection in groupList and is ignored otherwise; the lookup also records
     * groupIndex for case 8. Cases update the in-memory selection and redraw the adapter.
     */
    public class DownloadReceiver extends BroadcastReceiver {
        private Toast toast;

        @Override
        public void onReceive(Context context, Intent intent) {
            int cmd = intent.getIntExtra("cmd", -1);

            DownloadIndex downloadIndex = (DownloadIndex) intent.getSerializableExtra("downloadIndex");
            downloader = DownloadManager.getController();
            CwareSelection selection = null;
            if (cmd != 0) {
                if (downloadIndex == null || groupList == null || groupList.isEmpty()) {
                    return;
                }
                selection = findSelection(downloadIndex);
                if (selection == null) {
                    return;
                }
            }
            switch (cmd) {
            // Copies downloaded size, total size and percent from the broadcast onto the
            // selection, skipped while the list is scrolling.
            case 5:
                // 下载进度更新，列表滚动时不刷新
                if (isListIdle) {
                    int downloadSize = intent.getIntExtra("downloadSize", 0);
                    int size = intent.getIntExtra("size", 0);
                    int percent = intent.getIntExtra("percent", 0);
                    selection.setDownloadSize(downloadSize);
                    selection.setSize(size);
                    selection.setPercent(percent);
                    if (downloadAdapter != null) {
                        downloadAdapter.notifyDataSetChanged();
                    }
                }
                break;
            case -1:
                // Error 12 puts the selection in status 3; 11, 13, 14, 15 and any unknown code put
                // it in status 4, which the start paths accept.
                int errorType = (Integer) intent.getSerializableExtra("errorType");
                switch (errorType) {
                case 13:
                    // 任务下载失败
                    ToastUtil.showMessage(context, "下载失败");
                    selection.setStatus(4);
                    break;
                case 15:
                    if (ViewUtil.isSdCardMounted()) {
                        // One Toast is kept per receiver and its text reset, so repeated space
                        // warnings replace the shown toast rather than queueing new ones.
                        if (toast == null) {
                            toast = Toast.makeText(context, "默认下载路径所在SD卡空间不足", Toast.LENGTH_SHORT);
                        } else {
                            toast.setText("默认下载路径所在SD卡空间不足");
                        }
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                    selection.setStatus(4);
                    break;
                case 14:
                    // 下载地址或存储路径为空
                    ToastUtil.showMessage(context, "下载地址或存储路径为空");
                    selection.setStatus(4);
                    break;
                case 12:
                    // 下载超时
                    ToastUtil.showMessage(context, "下载超时");
                    selection.setStatus(3);
                    break;
                case 11:
                    // 下载完成处理异常
                    ToastUtil.showMessage(context, "下载完成处理异常，请尝试在【下载设置】中开启备用下载通道");
                    selection.setStatus(4);
                    break;
                default:
                    selection.setStatus(4);
                    break;
                }
                if (downloadAdapter != null) {
                    downloadAdapter.notifyDataSetChanged();
                }
                break;
            // Removes the matched selection from its folder, drops the folder once empty and
            // decrements totalCount so the all-selected check stays consistent with the shrinking
            // list.
            case 8:
                if (groupIndex != -1) {
                    groupList.get(groupIndex).getSelections().remove(selection);
                    if (groupList.get(groupIndex).getSelections().size() < 1) {
                        groupList.remove(groupIndex);
                    }
                    totalCount--;
                    updateSelectedCount();
                    if (downloadAdapter != null) {
                        downloadAdapter.notifyDataSetChanged();
                    }
                }
                break;
            // Needs no index; shows a toast when the network is down and always resets active
            // rows.
            case 0:
                if (!NetworkUtil.isConnected(context)) {
                    // 网络异常,取消全部下载
                    ToastUtil.showMessage(context, "网络异常，取消全部下载");
                }
                resetDownloadingStatus();
                break;
            default:
                break;
            }
        }
    }

    /**
     * Linear scan comparing a DownloadIndex built from each selection's cware and video ids. The
     * break leaves only the inner loop, so later folders are still scanned and a match there would
     * replace the indices. Both indices reset to -1 first, so a miss returns null.
     */
    private CwareSelection findSelection(DownloadIndex index) {
        groupIndex = -1;
        childIndex = -1;
        for (int i = 0; i < groupList.size(); i++) {
            ArrayList<CwareSelection> list = groupList.get(i).getSelections();
            for (int j = 0; j < list.size(); j++) {
                CwareSelection selection = list.get(j);
                if (new DownloadIndex(selection.getCwareId(), selection.getVideoId()).equals(index)) {
                    groupIndex = i;
                    childIndex = j;
                    break;
                }
            }

        }
        if (groupIndex == -1 || childIndex == -1) {
            return null;
        }
        return groupList.get(groupIndex).getSelections().get(childIndex);
    }

    /**
     * Moves every selection with a status above 1 to status 4, leaving statuses 0 and 1 unchanged,
     * then redraws.
     */
    private void resetDownloadingStatus() {
        if (groupList == null) {
            return;
        }
        for (CourseFolder folder : groupList) {
            ArrayList<CwareSelection> list = folder.getSelections();
            for (CwareSelection selection : list) {
                if (selection.getStatus() > 1) {
                    selection.setStatus(4);
                }
            }
        }
        if (downloadAdapter != null) {
            downloadAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Callbacks the controller invokes: a pause check, post-download verification, and writes of
     * size and progress into the download table keyed by cwareID (first key) and _id (second key).
     */
    private class CwareDownloadListener implements DownloadListener2 {

        @Override
        public boolean shouldPause() {
            // 如果设置了只有wifi下才能下载，并且没有连接wifi
            return !NetworkUtil.isWifi(getApplicationContext()) && DownloadConfig.isDownloadCheck();
        }

        @Override
        public boolean verifyFile(File part, DownloadIndex downloadIndex) {
            boolean hasError = false;
            if (part.getName().contains(".zip")) {
                LogUtil.info(logTag, "下载完成，下载的是zip需要解压");

                String zippath = part.getAbsolutePath();
                String cwareId = DownloadDao.getCwIdByCwareId(downloadIndex.getFirstKey());
                String deviceId = DeviceIdUtil.getDeviceId(getApplicationContext());
                int result = ZipActivateUtil.activateZipPackage(getApplicationContext(), zippath, cwareId, deviceId);
                if (result != 1) {

                    hasError = true;
                }
            } else {
                LogUtil.info(logTag, "下载完成，下载的不是zip需要处理");

                String cwareUrl = DownloadDao.getCwareUrl(downloadIndex.getFirstKey());
                PaperDownloader paperDownloader = new PaperDownloader(getApplicationContext(), cwareUrl, downloadIndex,
                        part.getParentFile().getPath());
                if (DownloadConfig.isDownloadIsNew()) {
                    try {
                        Encode.reEncodefile4self(part.getPath(), DeviceIdUtil.getDeviceId(getApplicationContext()));

                        // 加密解密成功后修改文件名为 videofile.mp4
                        File partFile = new File(part.getParent(), part.getName());
                        File videoFile = new File(part.getParent(), "videofile.mp4");
                        partFile.renameTo(videoFile);

                    } catch (Exception e) {
                        LogUtil.info(logTag, "加密解密失败");
                        e.printStackTrace();
                        hasError = true;
                    }
                } else {
                    try {
                        File encryptedFile = new File(part.getParent(), "videofile.dat");
                        InputStream in = new FileInputStream(part);
                        if (AesUtil.encrypt(in, encryptedFile, DeviceIdUtil.getDeviceId(getApplicationContext()))) {

                        }
                        in.close();
                        FileUtil.deleteFile(part.getAbsolutePath());
                        File partFile = new File(part.getParent(), part.getName());
                        partFile.renameTo(new File(part.getParent(), "videofile.mp4"));
                    } catch (Exception e) {
                        LogUtil.info(logTag, "加密解密失败");
                        e.printStackTrace();
                        hasError = true;
                    }
                }

            }
            return hasError;
        }

        @Override
        public void onDownloadProgress(DownloadIndex downloadIndex, int downloadSize) {
            // Stores bytes downloaded so far for the row matching both keys, so progress survives
            // leaving the screen.
            String sql = "update download set downloadsize = ? where cwareID = ? and _id = ?";
            Object[] bindArgs = new Object[] {downloadSize, downloadIndex.getFirstKey(), downloadIndex.getSecondKey() };
            DbHelper.getInstance().execSQL(sql, bindArgs);
        }

        @Override
        public void onDownloadFinished(DownloadIndex downloadIndex) {

            // Copies the size column into downloadsize and sets isdownload to 1, which is
            // presumably why the row no longer appears among unfinished downloads on the next
            // load.
            String sql = "update download set downloadsize = size,isdownload = 1 where cwareID = ? and _id = ?";
            Object[] bindArgs = new Object[] {downloadIndex.getFirstKey(), downloadIndex.getSecondKey() };
            DbHelper.getInstance().execSQL(sql, bindArgs);
        }

        @Override
        public void onDownloadStart(DownloadIndex downloadIndex, int size) {
            // Records the total size the controller reported when the transfer began.
            String sql = "update download set size = ? where cwareID = ? and _id = ?";
            Object[] bindArgs = new Object[] {size, downloadIndex.getFirstKey(), downloadIndex.getSecondKey() };
            DbHelper.getInstance().execSQL(sql, bindArgs);
        }
    }
}
