/*
 * Lists the lessons of one courseware that have finished downloading, lets the user select and
 * delete them, and opens a lesson for playback or as a paper. Each resume reloads the list from
 * VideoCacheDao, re-reads the shared DownloadController, and registers a local broadcast receiver
 * that is unregistered again in onPause. Batch deletion runs on a worker thread and posts message
 * 101 to the handler so the buttons and list are rebuilt on the main thread. Re-downloading starts
 * from the adapter callback, passes through network and confirmation dialogs, and queues a task
 * whose progress DownloadProgressCallback writes into the download table and whose finished file
 * it activates or re-encodes.
 */
package com.obdera.chinaacc.phone.course.ui;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.SplashActivity;
import com.obdera.chinaacc.phone.course.adapter.DownloadEndAdapter;
import com.obdera.chinaacc.phone.course.dao.DownloadDao;
import com.obdera.chinaacc.phone.course.dao.VideoCacheDao;
import com.obdera.chinaacc.phone.course.model.Lesson;
import com.obdera.chinaacc.phone.course.player.PlayController;
import com.obdera.chinaacc.phone.course.request.PaperDownloader;
import com.obdera.chinaacc.phone.personal.ui.SettingDownloadActivity;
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
import com.obdera.frame.config.CurrentSiteCode;
import com.obdera.frame.crypto.AesUtil;
import com.obdera.frame.db.DbHelper;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DeviceIdUtil;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 已下载完成列表界面
 */
public class DownloadEndActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ListView listView;
    private TextView barLeft, barRight, barTitle;
    private View deleteLayout;

    /**
     * Rows shown by the list, in adapter order: Lesson entries plus other objects such as String
     * rows, which clicks ignore. List positions index this list directly, and loadDownloadedVideos
     * replaces the whole list rather than editing it.
     */
    private ArrayList<Object> items = new ArrayList<Object>();

    private Button allButton, deleteButton;
    /**
     * Number of Lesson entries in items; updateButtons compares it with selectedCount to decide
     * whether the select-all box is checked.
     */
    private int downloadedCount;
    /**
     * All five values come from the starting intent, and initData closes the screen if any of them
     * is empty.
     */
    private String classTitle, cwareId, courseId, cwareUrl, subjectId; // 课程名称
    /**
     * Built in initData with DownloadProgressCallback, but onResume and the receiver replace it
     * with the controller from DownloadManager.getController().
     */
    private DownloadController downloader;

    /**
     * Count of lessons whose free flag is true, which is the flag this screen uses to mark a
     * lesson as selected for deletion. Item clicks change it by one, toggleSelectAll recounts it,
     * and a finished deletion resets it to zero.
     */
    private int selectedCount = 0; // 当前删除计数

    private DownloadEndAdapter adapter;
    /**
     * Set while the deletion thread runs, so a second press of the delete button does nothing
     * until that thread finishes.
     */
    private boolean deleting = false;
    /**
     * Passed to each new adapter in refreshList; in edit mode a row click toggles selection
     * instead of opening the lesson.
     */
    private boolean editMode = false;
    private boolean allSelected = false;

    /**
     * Created once by registerReceiver and reused for every later resume, together with its
     * filter.
     */
    private DownloadReceiver receiver;
    private IntentFilter intentFilter;

    private LocalBroadcastManager broadcastManager;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.download_end_layout);
    }

    @Override
    protected void initData() {
        // Fetched before anything else because onPause and registerReceiver use it.
        broadcastManager = LocalBroadcastManager.getInstance(activity);
        classTitle = getIntent().getStringExtra("classTitle");
        cwareId = getIntent().getStringExtra("cwareID");
        cwareUrl = getIntent().getStringExtra("cwareurl");
        courseId = getIntent().getStringExtra("cwid");
        subjectId = getIntent().getStringExtra("subjectID");
        /** 参数不全时提示并关闭界面 */
        if (StringUtil.isNotEmpty(subjectId) && StringUtil.isNotEmpty(classTitle) && StringUtil.isNotEmpty(cwareId)
                && StringUtil.isNotEmpty(cwareUrl) && StringUtil.isNotEmpty(courseId)) {
            // Uses four download threads when the thread-check setting is on, otherwise two.
            int thread = DownloadConfig.isDownloadThreadCheck() ? 4 : 2;
            downloader = new DownloadController(activity, thread, SplashActivity.class, new DownloadProgressCallback());
        } else {
            // If any required extra is empty, show a toast and close the screen before the views
            // are used.
            ToastUtil.showMessage(activity, "");
            finish();
        }
    }

    @Override
    protected void initViews() {
        barLeft = (TextView) findViewById(R.id.bar_left);
        barTitle = (TextView) findViewById(R.id.bar_title);
        barRight = (TextView) findViewById(R.id.bar_right);
        // A padding of 80 on each side enlarges the back button's touch area.
        ViewUtil.setPadding(barLeft, 80, 80, 80, 80);
        // Moves barRight out of the title bar into a new RelativeLayout, placed at the right and
        // centred vertically, which is then added back to the bar.
        RelativeLayout rl = (RelativeLayout) barRight.getParent();
        rl.removeView(barRight);
        RelativeLayout nRl = new RelativeLayout(activity);
        RelativeLayout.LayoutParams nParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        nParams.addRule(RelativeLayout.CENTER_VERTICAL);
        nParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        nRl.setLayoutParams(nParams);
        nRl.addView(barRight);
        rl.addView(nRl);
        ViewUtil.setPadding(barRight, 80, 80, 80, 80);
        listView = (ListView) findViewById(R.id.download_end_list);
        deleteLayout = findViewById(R.id.deleteLayout);
        allButton = (Button) findViewById(R.id.all_button);
        deleteButton = (Button) findViewById(R.id.delete_button);
        barTitle.setSingleLine(false);
        // The title is a fixed leading text followed by the courseware title. The first span sets
        // the leading text to 18dp; the second sets 12dp from one character after the leading text
        // to the end.
        String title = "" + classTitle;
        SpannableString styledText = new SpannableString(title);
        styledText.setSpan(new AbsoluteSizeSpan(18, true), 0, "".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new AbsoluteSizeSpan(12, true), "".length() + 1, title.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        barTitle.setText(styledText);
        barRight.setText("");
    }

    @Override
    protected void bindListeners() {
        barRight.setOnClickListener(this);
        barLeft.setOnClickListener(this);
        allButton.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    @Override
    protected void loadData() {
        // Runs on the main thread. Message 101 comes from the deletion thread, so the button label
        // and the adapter are only changed here and not on the worker.
        handler = new Handler() {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                case 101:
                    updateButtons();
                    refreshList();
                    break;
                default:
                    break;
                }
                super.handleMessage(msg);
            }
        };
    }

    /**
     * Queries the downloaded lessons for this courseware, device, user and subject, then counts
     * the Lesson entries. Rows of other types do not count toward downloadedCount.
     */
    private void loadDownloadedVideos() {
        String deviceId = DeviceIdUtil.getDeviceId(activity);
		this.items = VideoCacheDao.getDownloadedVideosByPart(cwareId, deviceId,
				UserSession.getUid(), subjectId);
		this.downloadedCount = 0;
		for (int i = 0; i < items.size(); i++) {
			Object object = items.get(i);
			if (object != null && object instanceof Lesson) {
				downloadedCount++;
			}
		}
	}

	/**
	 * On an empty or null list, shows a toast, clears the adapter, leaves edit mode and hides the
	 * delete bar. Otherwise it builds a new adapter each time with the current editMode and the
	 * shared click callback.
	 */
	private void refreshList() {
		if (items == null || items.size() <= 0) {
			ToastUtil.showToast(activity, "没有已下载课程");
			listView.setAdapter(null);
			editMode = false;
			deleteLayout.setVisibility(View.GONE);
			barRight.setText("");
		} else {
			adapter = new DownloadEndAdapter(activity, items, editMode);
			adapter.setListener(callback);
			listView.setAdapter(adapter);
		}
	}

    /**
     * Reloads on every resume so the list reflects downloads that finished or were deleted while
     * this screen was hidden.
     */
    @Override
    protected void onResume() {
        super.onResume();
        downloader = DownloadManager.getController();
        loadDownloadedVideos();
        refreshList();
        registerReceiver();
    }

    @Override
    protected void onPause() {
        // Pairs with the registration done in onResume, so updates are received only while the
        // screen is in front.
        broadcastManager.unregisterReceiver(receiver);
        super.onPause();
    }

    private void registerReceiver() {
        if (receiver == null) {
            receiver = new DownloadReceiver();
            intentFilter = new IntentFilter();
            // The only action handled; the command inside the intent's cmd extra decides what
            // DownloadReceiver does.
            intentFilter.addAction("com.obdera.frame.downloadUpdate");
        }
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.bar_left:// 返回
            finish();
            overridePendingTransition(R.anim.major_anim, R.anim.activity_left_out);
            break;
        // Toggles edit mode and shows or hides the delete bar. refreshList then rebuilds the
        // adapter so the rows draw in the new mode.
        case R.id.bar_right:// 编辑
            if (editMode) {
                editMode = false;
                deleteLayout.setVisibility(View.GONE);
                barRight.setText("");
            } else {
                editMode = true;
                deleteLayout.setVisibility(View.VISIBLE);
                barRight.setText("");
            }
            refreshList();
            break;
        case R.id.all_button: // 全选
            toggleSelectAll();
            break;
        case R.id.delete_button:// 删除（批量）
            deleteSelected();
            break;

        default:
            break;
        }
    }

    /**
     * Queues one lesson for download into directory with the given media type. A short name of "3"
     * takes the paper-only branch, which records the download and marks the lesson as downloaded
     * without queuing a task. Any other short name goes through the media URL branch.
     */
    private void startDownload(Lesson video, String directory, int mediaType) {
        if ("3".equals(video.getShortName())) {
            LogUtil.info(logTag, "仅讲义，下载讲义");
            String cwareurl = DownloadDao.getCwareUrl(cwareId);
            String path = video.getDownloadPath();
            // Reuses the lesson's stored download path when present. Otherwise the path is built
            // as directory, then the lesson's cware id, then StringUtil.toFileName of its video
            // id.
            if (StringUtil.isEmpty(path)) {
                path = directory + File.separator + video.getCwareId() + File.separator
                        + StringUtil.toFileName(video.getVideoId());
            }
            FileUtil.ensureDir(path);
            PaperDownloader paper = new PaperDownloader(getApplicationContext(), cwareurl, new DownloadIndex(
                    video.getCwareId(), video.getVideoId()), path);
            DownloadDao.insertDownload(cwareId, video.getVideoId(), mediaType, UserSession.getUid(), path,
                    "");
            video.setDownloadState(1);
			video.setLocalPath(path);
			refreshList();
        } else {
            video.setDownloadType(mediaType);
            String url = DownloadUrls.buildMediaUrl(video, mediaType, UserSession.getSid());
            // An empty media URL means no downloadable file exists for this type yet, so the user
            // is told and nothing is queued.
            if (StringUtil.isEmpty(url)) {
                ToastUtil.showToast(activity, "您要下载的文件正在制作中，暂不提供下载！");
            } else {
                // A ".zip" suffix on the local file name later makes verifyFile take the zip
                // activation branch.
                if (url.contains(".zip")) {
                    video.setVideoFileName(video.getFileName() + ".zip");
                } else {
                    video.setVideoFileName(video.getFileName());
                }
                fillDownloadInfo(video);
                // In the new download mode the URL is passed through StringUtil.toSafePath; in the
                // old mode it is stored unchanged.
                if (DownloadConfig.isDownloadIsNew()) {
                    video.setDownloadUrl(StringUtil.toSafePath(url));
                } else {
                    video.setDownloadUrl(url);
                }
                // A database record is inserted only when the lesson has no download path yet. For
                // example, directory D and cware C give D/C/ followed by the converted video id.
                if (StringUtil.isEmpty(video.getDownloadPath())) {
                    String path = directory + File.separator + video.getCwareId() + File.separator
                            + StringUtil.toFileName(video.getVideoId());
                    DownloadDao.insertDownload(cwareId, video.getVideoId(), mediaType, UserSession.getUid(),
                            path, "");
                    video.setLocalPath(path);
                }
                // Tracking errors are swallowed so a failed tracking call cannot stop the task
                // from being queued.
                try {
                    TrackingAgent.courseUserDownloadVideoRecord(UserSession.getUid(), cwareId, video.getVideoId());
                } catch (Exception e1) {
                }
                downloader.addTask(video);
            }
        }
	}

	/**
	 * Copies session and site values onto the lesson before it is handed to the download
	 * controller.
	 */
	private void fillDownloadInfo(Lesson video) {
		video.setSpecialSubject(UserSession.isSpecialSubject());
		video.setSchoolId(UserSession.getSchoolId());
		video.setSiteCode(CurrentSiteCode.getSiteCode());
	}

	/**
	 * Explains that downloads are limited to Wi-Fi; confirming opens the download settings screen
	 * with a slide-in animation.
	 */
	private void showWifiOnlyDialog() {
		final ConfirmDeleteDialog alertDialog = new ConfirmDeleteDialog(activity);
		alertDialog.show();
		ConfirmDeleteDialog.ContentLayout contentView = alertDialog.getContentLayout();
		contentView.titleText.setText("");
		contentView.messageText.setText("系统设置了仅在wifi环境下下载，如需使用流量下载，请到“我的”-“设置”-“下载设置”中进行调整。");
		contentView.cancelButton.setText("");
		contentView.confirmButton.setText("");
		contentView.confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.cancel();
				Intent intent = new Intent(activity, SettingDownloadActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_left_in, R.anim.major_anim);
			}
		});
	}

	/**
	 * Only when starttime is non-empty, parses both strings as "yyyy-MM-dd HH:mm:ss" and returns
	 * true if endtime is earlier than starttime. An empty starttime or a parse failure returns
	 * false.
	 */
	public boolean isDateBefore(String starttime, String endtime) {
		boolean before = false;
		if (StringUtil.isNotEmpty(starttime)) {
			try {
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				Date date = formatter.parse(endtime);
				Date curDate = formatter.parse(starttime);
				before = date.before(curDate);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return before;
	}

	/**
	 * Flips between selecting every lesson and clearing every lesson, then recounts selectedCount
	 * from scratch. For example, three lessons and one String row give a selectedCount of 3 after
	 * selecting all, which equals downloadedCount.
	 */
	private void toggleSelectAll() {
		selectedCount = 0;
		if (allSelected) { // 全选时，取消选中
			allSelected = false;
			for (Object v : items) {
				if (v instanceof Lesson) {
					((Lesson) v).setFree(false);
				}
			}
			allButton.setBackgroundResource(R.drawable.checkbox_unselected);
		} else { // 非全选时，全部选中
			allSelected = true;
			for (Object v : items) {
				if (v instanceof Lesson) {
					((Lesson) v).setFree(true);
					selectedCount++;
				}
			}
			allButton.setBackgroundResource(R.drawable.checkbox_selected);
		}
		updateButtons();
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Does nothing when a deletion is running, nothing is selected, or the list is null. The
	 * progress dialog cannot be cancelled, so the list cannot be changed while the worker runs.
	 */
	private void deleteSelected() {
		// 没有删除任务且选中的课件数目不为0时，执行删除操作
		if (!deleting && selectedCount != 0 && items != null) {
			deleting = true;
			final ProgressDialog progDialog = ProgressDialogFactory.createDialog(activity, "批量删除处理中...");
			progDialog.setCancelable(false);
			progDialog.show();
			Thread thread = new Thread() {
				@Override
				public void run() {
					// For each selected lesson, removes its download record, deletes its download
					// directory when a path exists, and reports the deletion to tracking, ignoring
					// tracking errors.
					for (Object obj : items) {
						if (obj != null && obj instanceof Lesson) {
							Lesson video = (Lesson) obj;
							if (video.getFree()) {
								DownloadDao.deleteDownload(cwareId, video.getVideoId());
                                if(StringUtil.isNotEmpty(video.getDownloadPath())) {
                                    FileUtil.deleteDir(video.getDownloadPath());
                                }
                                try {
                                    TrackingAgent.courseUserDeleteVideoRecord(UserSession.getUid(), cwareId,
                                            video.getVideoId());
                                } catch (Exception e1) {
                                }
                            }
                        }
                    }
					selectedCount = 0;
					// Reloads items and downloadedCount on the worker. Message 101 then rebuilds
					// the list and buttons on the main thread from this new data.
					loadDownloadedVideos();

					handler.sendEmptyMessage(101);
					progDialog.cancel();
					deleting = false;
				}
			};
			thread.start();
		}
	}

	/**
	 * In edit mode a click toggles the lesson's selection and adjusts selectedCount by one.
	 * Otherwise a paper-only lesson opens in PaperActivity, and other lessons play only if
	 * DownloadHelper finds the local video file.
	 */
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		Object object = items.get(position);
		if (object instanceof String) {
			return;
		}
		if (object == null) {
			return;
		}
		Lesson lesson = (Lesson) object;
		if (editMode) {
			lesson.setFree(!lesson.getFree());
			if (lesson.getFree()) {
				selectedCount++;
			} else {
				selectedCount--;
			}
			updateButtons();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			return;
		}
		if ("3".equals(lesson.getShortName())) {
			openPaper(lesson.getDownloadPath(), lesson.getVideoId());
		} else {
			if (DownloadHelper.checkLocalVideoFile(activity, lesson.getDownloadPath())) {
				playVideo(position);
			}
		}
	}

	/**
	 * Shows the selected count on the delete button when it is above zero. The select-all box is
	 * checked exactly when selectedCount equals downloadedCount, so with no lessons both are zero
	 * and the box shows as checked.
	 */
	private void updateButtons() {
		if (selectedCount > 0) {
			deleteButton.setText("" + selectedCount + " )");
		} else {
			deleteButton.setText("");
		}
		if (selectedCount == downloadedCount) {
			allSelected = true;
			allButton.setBackgroundResource(R.drawable.checkbox_selected);
		} else {
			allSelected = false;
			allButton.setBackgroundResource(R.drawable.checkbox_unselected);
		}
	}

	/**
	 * Passes the whole items list along with the clicked position, so the index counts every row
	 * in items, not only the Lesson rows.
	 */
	private void playVideo(int index) {
		Intent play = new Intent(this, PlayController.class);
		Bundle bundle = new Bundle();
		bundle.putInt("index", index);
		bundle.putString("", courseId);
		bundle.putString("cwareID", cwareId);
		bundle.putString("cwareUrl", cwareUrl);
		bundle.putString("cName", classTitle); // 课件名称
		bundle.putString("subjectID", subjectId);
		bundle.putSerializable("videos", items);
		play.putExtras(bundle);
		startActivity(play);
	}

	/**
	 * Opens the paper viewer for one lesson, using its local download path and this screen's
	 * courseware values.
	 */
	private void openPaper(String downloadpath, String videoId) {
		Intent paper = new Intent(this, PaperActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("videoID", videoId);
		bundle.putString("cwareID", cwareId);
		bundle.putString("cwareUrl", cwareUrl);
		bundle.putString("videoName", classTitle); // 课件名称
		bundle.putString("downloadPath", downloadpath);
		paper.putExtras(bundle);
		startActivity(paper);
    }

    @Override
    protected void releaseResources() {

    }

    /**
     * 下载管理的广播接收
     */
    public class DownloadReceiver extends BroadcastReceiver {

        /**
         * Kept between broadcasts so repeated low-space errors update and re-show one toast
         * instead of creating a new one each time.
         */
        private Toast toast;

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing cmd extra defaults to -1 and is handled as an error.
            int command = intent.getIntExtra("cmd", -1);
            /** 初始化downloader */
            downloader = DownloadManager.getController();
            switch (command) {
                case -1: // 错误
                    // The error code picks the message: 11 for a failure while finishing a
                    // download, 14 for an empty URL or storage path, and 15 for low space.
                    int errorType = (Integer) intent.getSerializableExtra("errorType");
                    switch (errorType) {
                        case 11:
                            ToastUtil.showToast(context, "下载完成处理异常，请尝试在【下载设置】中开启备用下载通道");
                            break;
                        case 12:
                            ToastUtil.showToast(context, "");
                            break;
                        case 13:
                            ToastUtil.showToast(context, "");
                            break;
                        case 14:
                            ToastUtil.showToast(context, "下载地址或存储路径为空");
                            break;
                        case 15:
                            // The low-space warning is shown, centred, only when ViewUtil confirms
                            // space is low.
                            if (ViewUtil.isLowSpace()) {
                                if (toast == null) {
                                    toast = Toast.makeText(context, "默认下载路径所在SD卡空间不足", Toast.LENGTH_SHORT);
                                } else {
                                    toast.setText("默认下载路径所在SD卡空间不足");
                                }
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                            break;
                        default:
                            break;
                    }
                    break;
                // Command 0 signals a network change; a toast appears only when no network is
                // available.
                case 0: // 网络状态改变
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        ToastUtil.showToast(context, "");
                    }
                    break;
                // Command 8 reloads the downloaded lessons and rebuilds the list.
                case 8: // 更新界面
                    loadDownloadedVideos();
                    refreshList();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 匹配下载管理状态
     */
    private class DownloadProgressCallback implements DownloadListener2 {

        /**
         * Each callback updates the download row whose cwareID is the index's first key and whose
         * _id is its second key; this one stores the bytes received so far.
         */
        @Override
        public void onDownloadProgress(DownloadIndex index, int completed) {
            DbHelper.getInstance().execSql("update download set downloadsize = ? where cwareID = ? and _id = ?",
                    new Object[] { completed, index.getFirstKey(), index.getSecondKey() });
        }

        /**
         * Stores the total size reported when the download starts.
         */
        @Override
        public void onDownloadStart(DownloadIndex index, int size) {
            DbHelper.getInstance().execSql("update download set size = ? where cwareID = ? and _id = ?",
                    new Object[] { size, index.getFirstKey(), index.getSecondKey() });
        }

        /**
         * Sets downloadsize equal to size and sets isdownload to 1 for the finished row.
         */
        @Override
		public void onDownloadFinished(DownloadIndex index) {
			DbHelper.getInstance().execSql(
					"update download set downloadsize = size,isdownload = 1 where cwareID = ? and _id = ?",
					new Object[] { index.getFirstKey(), index.getSecondKey() });
		}

		/**
		 * Returns true when the downloaded file fails post-processing. A name containing ".zip" is
		 * activated with the site course id and device id, and any result other than 1 marks it
		 * invalid. Other files are either re-encoded in place and renamed to videofile.mp4 in the
		 * new mode, or AES-encrypted with the device id into videofile.dat in the old mode, after
		 * which the original is deleted. Any exception in either mode marks the file invalid.
		 */
		@Override
		public boolean verifyFile(File localFile, DownloadIndex index) {
			// 激活压缩包/加密视频/下载讲义
			boolean invalid = false;
			if (localFile.getName().contains(".zip")) {
				LogUtil.info(logTag, "");
				String zipPath = localFile.getAbsolutePath();
				String siteCourseID = DownloadDao.getCwIdByCwareId(index.getFirstKey());
				int flag = ZipActivateUtil.activateZipPackage(getApplicationContext(), zipPath, siteCourseID,
						DeviceIdUtil.getDeviceId(getApplicationContext()));
				if (flag != 1) {
					invalid = true;
				}
			} else {
				LogUtil.info(logTag, "");
				String cwareurl = DownloadDao.getCwareUrl(index.getFirstKey());
				PaperDownloader paper = new PaperDownloader(getApplicationContext(), cwareurl, index,
						localFile.getParentFile().getPath());
				if (DownloadConfig.isDownloadIsNew()) {// 新的下载方式
					try {
						Encode.reEncodefile4self(localFile.getPath(), DeviceIdUtil
								.getDeviceId(getApplicationContext()));
						new File(localFile.getParent(), localFile.getName()).renameTo(new File(localFile.getParent(),
								"videofile.mp4"));
					} catch (Exception e) {
						LogUtil.info(logTag, "");
						e.printStackTrace();
						invalid = true;
					}

				} else {// 旧的加密方式
					try {
						File destFile = new File(localFile.getParent(), "videofile.dat");
						InputStream is = new FileInputStream(localFile);
						boolean ciphered = AesUtil.encryptStreamToFile(is, destFile, DeviceIdUtil
								.getDeviceId(getApplicationContext()));
						if (ciphered) {
						}
						is.close();
						FileUtil.deleteFile(localFile.getAbsolutePath());
						new File(localFile.getParent(), localFile.getName()).renameTo(new File(localFile.getParent(),
								"videofile.mp4"));
					} catch (Exception e) {
						LogUtil.info(logTag, "");
						e.printStackTrace();
						invalid = true;
					}
				}
			}
			return invalid;
		}

        /**
         * Pauses downloads while on a non-Wi-Fi network when the Wi-Fi-only setting is on.
         */
        @Override
        public boolean shouldPause() {
            // 是否使用流量暂停下载
            return !NetworkUtil.isWifi(getApplicationContext()) && DownloadConfig.isDownloadCheck();
        }

    }

    /**
     * Handles a lesson tapped in the adapter. It goes on only when isDateBefore(getAuthor,
     * getTitle) is true and a download record exists. With no network it shows a toast. On mobile
     * data it either shows the Wi-Fi-only dialog or asks the user to confirm data use. On Wi-Fi it
     * goes straight to the re-download confirmation.
     */
    private DownloadEndAdapter.OnVideoClickListener callback = new DownloadEndAdapter.OnVideoClickListener() {

        @Override
        public void onVideoClick(final Lesson video) {

            final DownloadIndex index = new DownloadIndex(video.getCwareId(), video.getVideoId());
            int mediaType = DownloadHelper.getMediaType(video);

            final int type = mediaType;
            // The index is stored on the lesson and reused by redownload to find a queued task.
            video.setDownloadIndex(index);

            if (isDateBefore(video.getAuthor(), video.getTitle())) {
                final boolean downloaded = DownloadDao.hasDownloadRecord(cwareId, video.getVideoId());
                if (downloaded) { // 如果已经下载完成，提示是否重新下载
                    if (NetworkUtil.isNetworkAvailable(activity)) { // 有网络
                        if (!NetworkUtil.isWifi(activity)) {
                            if (DownloadConfig.isDownloadCheck()) { // 如果设置了仅在wifi环境下载
                                showWifiOnlyDialog();
                            } else { // 弹出提示使用流量继续下载
                                final ConfirmDeleteDialog dialog = new ConfirmDeleteDialog(activity);
                                dialog.show();
                                ConfirmDeleteDialog.ContentLayout contentView = dialog.getContentLayout();
                                contentView.titleText.setText("");
                                contentView.messageText.setText("您将使用流量进行下载，运营商可能会收取您的流量费用，请确认是否继续");
                                contentView.cancelButton.setText("");
                                contentView.confirmButton.setText("继续用流量下载");
                                contentView.cancelButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                    }
                                });
                                contentView.confirmButton.setOnClickListener(new View.OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        dialog.cancel();
                                        redownload(video, index, type);
                                    }
                                });
                            }
                        } else {
                            redownload(video, index, type);
                        }
                    } else {
                        ToastUtil.showToast(activity, R.string.global_no_internet);
                    }
                }
            }
        }

        // After the user confirms, pauses the lesson's task if the controller still holds its
        // index. Only lessons with status 1 or 4 are deleted from the database, tracking and the
        // controller, then reset to an empty download state. The list is reloaded, and the lesson
        // is queued again only if a download directory is available.
        private void redownload(final Lesson video, final DownloadIndex index, final int type) {
            final ConfirmDeleteDialog dialog = new ConfirmDeleteDialog(activity);
            dialog.show();
            ConfirmDeleteDialog.ContentLayout contentView = dialog.getContentLayout();
            contentView.titleText.setText("");
            contentView.messageText.setText("");
            contentView.cancelButton.setText("");
            contentView.confirmButton.setText("");
            contentView.cancelButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            contentView.confirmButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.cancel();
                    if (downloader.getIndexList().contains(index)) {
                        downloader.pauseTask(video);
                    }
                    if (video.getStatus() == 1
                            || video.getStatus() == 4) {

                        DownloadDao.deleteDownload(video.getCwareId(), video.getVideoId());

                        try {
                            TrackingAgent.courseUserDeleteVideoRecord(UserSession.getUid(), video.getCwareId(),
                                    video.getVideoId());
                        } catch (Exception e1) {
                        }

                        downloader.deleteTask(video);
                        video.setDownloadState(0);
                        video.setDownloadType(-1);
                        video.setVideoState(0);
                        video.setDownloadSize(0);
                        video.setLocalPath("");

                        // The list is refreshed after the old record is removed and before the new
                        // download starts, so the lesson leaves the downloaded list at once.
                        loadDownloadedVideos();
                        refreshList();

                        // 重新下载
                        String directory = DownloadHelper.checkDownloadPath(activity);
                        if (StringUtil.isNotEmpty(directory)) {
                            startDownload(video, directory, type);
                        }
                    }
                }
            });
        }
    };
}
