/*
 * Runs the course player screen. It reads the courseware, lesson list and start index from the
 * launching intent and wraps the list in a PlaybackController that tracks the current lesson. It
 * builds a VitamioVideoPlayer or an AndroidVideoPlayer, depending on a stored preference, and
 * registers a PlaybackControlListener on it. Its callbacks resume each lesson at a saved position,
 * apply the stored speed, and start loading the point tests. A PaperForClass lecture view follows
 * the playing second. Watch time is counted in ticks and written out as StudyRecord segments
 * whenever the user pauses, seeks, changes speed, switches lesson or leaves. One Handler receives
 * results from the background loaders, hides the controls and popups after a delay, and steps the
 * speed down.
 */
package com.obdera.chinaacc.phone.course.player;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.volley.Response;
import com.obdera.baseplayer.BasePlayerActivity;
import com.obdera.baseplayer.listener.PlaybackControlListener;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.service.SyncService;
import com.obdera.chinaacc.phone.app.service.UserActionService;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.SplashActivity;
import com.obdera.chinaacc.phone.app.ui.widget.ExitDialog;
import com.obdera.chinaacc.phone.app.util.CourseProgressHelper;
import com.obdera.chinaacc.phone.app.util.CoursePurchaseDialog;
import com.obdera.chinaacc.phone.course.adapter.VideoListAdapter;
import com.obdera.chinaacc.phone.course.dao.CourseCwareDao;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.dao.DownloadDao;
import com.obdera.chinaacc.phone.course.model.Lesson;
import com.obdera.chinaacc.phone.course.model.StudyRecord;
import com.obdera.chinaacc.phone.course.player.listener.AddonDownloadReceiver;
import com.obdera.chinaacc.phone.course.player.listener.BatteryReceiver;
import com.obdera.chinaacc.phone.course.player.listener.DownloadReceiver;
import com.obdera.chinaacc.phone.course.player.listener.PositionListener;
import com.obdera.chinaacc.phone.course.player.controller.PlaybackController;
import com.obdera.chinaacc.phone.course.player.pointtest.PointTestCallback;
import com.obdera.chinaacc.phone.course.player.pointtest.PointTestManager;
import com.obdera.chinaacc.phone.course.player.pointtest.PointTestPanel;
import com.obdera.chinaacc.phone.course.player.data.NoteSync;
import com.obdera.chinaacc.phone.course.player.utils.ShakeListener;
import com.obdera.chinaacc.phone.course.player.utils.SideBar;
import com.obdera.chinaacc.phone.course.player.widget.MoreSettingsPopup;
import com.obdera.chinaacc.phone.course.player.widget.NextVideoPopup;
import com.obdera.chinaacc.phone.course.player.widget.PlayerLoadingView;
import com.obdera.chinaacc.phone.course.player.widget.SpeedPopup;
import com.obdera.chinaacc.phone.course.player.widget.VideoSettingPopWindow;
import com.obdera.chinaacc.phone.course.request.CourseDownloadRequest;
import com.obdera.chinaacc.phone.course.request.DownloadCallback;
import com.obdera.chinaacc.phone.course.ui.OpenDownloadActivity;
import com.obdera.chinaacc.phone.course.ui.PaperActivity;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.faq.ui.FaqAskPortraitActivity;
import com.obdera.chinaacc.phone.faq.ui.widget.ChapterSelector;
import com.obdera.chinaacc.phone.faq.ui.widget.ResultCallback;
import com.obdera.chinaacc.phone.faq.view2.ToastHelper;
import com.obdera.chinaacc.phone.login.LoginActivity;
import com.obdera.chinaacc.phone.personal.ui.SettingPlayActivity;
import com.obdera.chinaacc.phone.personal.widget.ItemSelectDialog;
import com.obdera.chinaacc.phone.scan.player.model.VideoInfo;
import com.obdera.chinaacc.phone.shopping.ui.ChooseSubjectAndCourseActivity;
import com.obdera.chinaacc.phone.shopping.ui.MajorAreaListActivity;
import com.obdera.chinaacc.phone.train.adapter.TitleListAdapter;
import com.obdera.chinaacc.phone.train.model.QuestionDetail;
import com.obdera.chinaacc.phone.train.model.QuestionItem;
import com.obdera.chinaacc.phone.train.sign.RequestUrlBuilder;
import com.obdera.chinaacc.phone.train.ui.PdfActivity;
import com.obdera.chinaacc.phone.train.ui.TrainDetailActivity;
import com.obdera.classroom.cdelplayer.ClassroomPlayer;
import com.obdera.classroom.cdelplayer.PlayerConfig;
import com.obdera.classroom.cdelplayer.paper.PaperForClass;
import com.obdera.classroom.cdelplayer.paper.PaperHtmlUtil;
import com.obdera.classroom.cdelplayer.paper.PaperPlayRecord;
import com.obdera.classroom.cdelplayer.paper.PlayerSyncListener;
import com.obdera.classroom.cwarepackage.download.DownloadConfig;
import com.obdera.classroom.cwarepackage.download.DownloadHelper;
import com.obdera.classroom.cwarepackage.download.DownloadUrls;
import com.obdera.download.down.DownloadController;
import com.obdera.download.down.DownloadIndex;
import com.obdera.download.down.DownloadManager;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.CurrentSiteCode;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.FileSpaceUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.TimeUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.tracking.TrackingAgent;
import com.obdera.play.model.PlayerAction;
import com.obdera.tracking.util.StringChecker;
import com.analytics.agent.StatisticsAgent;

import io.vov.vitamio.Vitamio;
import io.vov.vitamio.utils.CPUUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Many fields used below are not declared here and come from BasePlayerActivity: playButton,
 * speedButton, seekBar, lockImage, locked, lectureMode, controlsHidden, speedMode, touchState,
 * surfaceHolder and the control layouts. The overridden hooks (setupLayout, readIntentExtras,
 * initViews, initData, bindListeners, the surface, gesture and seek-bar callbacks) are the points
 * where that base class hands control to this screen.
 */
public class PlayController extends BasePlayerActivity {
    private Button paperButton;
    private String courseName;
    private TextView titleText;
    /**
     * Keeps the last play position for each video id and a per-video record created with flag "1"
     * or "0", depending on whether the subject was bought when playback started. It is created in
     * initData, so nothing may call it before then.
     */
    private NoteSync playRecorder;
    /**
     * Set in initPlayer when the Vitamio player is chosen. onResume then resizes the video to the
     * current window, passing the longer side first.
     */
    private boolean vitamioEnabled;
    /**
     * Position in milliseconds that the next onPlay resumes at instead of the stored last
     * position. closeNotePanel and onActivityResult set it, and onPlay clears it once used. 0
     * means none is pending.
     */
    private int pendingSeekPosition;
    private ImageView fastSeekIcon;
    private ViewGroup fastSeekLayout;
    private TextView fastSeekText;
    /**
     * Target in milliseconds of the horizontal seek gesture in progress. onTouchEnd seeks to it
     * only when it is greater than 0, then resets it to 0.
     */
    private int dragPosition;
    /**
     * Built in initData with 4 or 2 threads. onResume replaces it with
     * DownloadManager.getController(), and startDownloadFlow, downloadVideo and resumeDownload
     * queue tasks on it.
     */
    private DownloadController downloadManager;
    private LocalBroadcastManager broadcastManager;
    private DownloadReceiver downloadReceiver;
    private AddonDownloadReceiver addonReceiver;
    private ShakeListener orientationListener;
    private TextView sysTimeText;
    /**
     * Background Timer that refreshes the system clock text once a second. It is cancelled in
     * onDestroy.
     */
    private Timer clockTimer;
    private ImageView batteryImage;
    private BatteryReceiver batteryReceiver;
    private LinearLayout videoLayout;
    private ImageView fullScreenButton;
    private Button settingButton;
    private VideoSettingPopWindow settingsPopup;
    /**
     * Raw lesson list from the "videos" extra. It is shared by the PlaybackController and the
     * DownloadReceiver, so both see the same lesson objects.
     */
    protected ArrayList videoList;
    private ViewGroup playerContainer;
    private VideoListAdapter videoListAdapter;
    private com.obdera.chinaacc.phone.train.adapter.VideoListAdapter learnResAdapter;
    private TitleListAdapter trainAdapter;
    private ImageView coverView;
    private TextView videoListBtn;
    private TextView examBtn;
    private TextView faqBtn;
    private TextView downloadBtn;
    private TextView learnResBtn;
    private TextView trainBtn;
    private View buttonLine;
    private View divider1;
    private View divider2;
    private Button noteButton;
    private Button payButton;
    private ImageView moreButton;
    private ListView videoListView;
    private ListView learnResListView;
    private ListView trainListView;
    private Button translucentMask;
    /**
     * Current position in the lesson list. It also answers the current lesson's media type, play
     * source, local path and resume index. Almost every method reaches the current lesson through
     * it, and onDestroy sets it to null.
     */
    private PlaybackController playList;
    private PointTestPanel pointTestView;
    private TrainingDataLoader trainingLoader;
    private NextVideoPopup nextVideoPopup;
    private SpeedPopup speedPopup;
    /**
     * Courseware type read from CourseCwareDao in initViews. It decides which of the training and
     * learning-resource buttons and their dividers are shown.
     */
    private int courseType;
    private Handler messageHandler;
    private String courseKey;
    private ExamPaper questionEntity;
    private PopupWindow pointPopup;
    private MoreSettingsPopup playlistPopup;
    private MoreSettingsPopup moreSettingsPopup;
    private ClassroomPlayer avPlayer;
    private PaperForClass paperView;
    private StudyRecord studyRecord;
    private String courseId;
    private String cwareId;
    private String cwareUrl;
    private String subjectId;
    private boolean isSubjectPaid;
    private PlayerLoadingView loadingView;
    private ViewGroup brightVolumeLayout;
    private TextView brightVolumeTitle;
    private TextView brightVolumeValue;
    private SideBar sideBar;
    private NoteView noteView;
    private View pointTimePopupView;
    private TextView pointTimeText;
    private ChapterSelector faqWidget;
    private PointTestManager pointTestManager;
    /**
     * Last position in whole seconds, written by updateSeekBarFromPlayer. uploadWatchTime uses it
     * as the end of the watched segment, and saveStudyRecord uses it as the start of the next one.
     */
    private int lastPlayedSecond = 0;
    /**
     * True while the note panel is open. startPlayback refuses to play while it is set, and the
     * back key closes the panel first.
     */
    private boolean isNoteShowing = false;
    /**
     * Cleared before the login, purchase, FAQ and note screens are opened, and in onResume while
     * the note panel is showing.
     */
    protected boolean autoResume = true;
    /**
     * Player position in milliseconds captured when a seek gesture begins. -1 means no gesture is
     * in progress, and resetTouchState restores -1.
     */
    private int fastSeekBase = -1;
    private String logTag = "PlayController";
    /**
     * Counts updatePlayProgress calls made while playing since the last upload. uploadWatchTime
     * treats each tick as one second of video at the recorded speed and then resets the count to
     * 0.
     */
    private int pendingWatchTicks = 0;
    /**
     * Current rate as a decimal string such as "1.3". It is written into study records and sent
     * with speed tracking events.
     */
    private String playSpeed = "1.0";
    /**
     * Start index of the lesson list. readIntentExtras overwrites it with the "index" extra before
     * initData builds the PlaybackController.
     */
    protected int videoIndex = 1;
    protected String videoUrl = "";
    /**
     * Volume at the start and at the latest point of one gesture, as a percentage of the maximum.
     * -1 means no value yet. onTouchEnd reports the pair as "start-end".
     */
    private int[] volumeRange = {-1, -1};
    /**
     * Same start and latest pair as volumeRange, used for brightness gestures and reported with
     * the SET_COLOR action.
     */
    private int[] brightRange = {-1, -1};

    /**
     * Tapping the cover overlay removes it and records through markCoverShown that it was seen.
     * addCoverView adds the cover only while getCoverState returns 0.
     */
    private View.OnClickListener coverClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppPreferences.getInstance().markCoverShown();
            playerContainer.removeView(coverView);
            coverView = null;
        }
    };

    /**
     * Player callbacks registered in initPlayer. The surface callbacks also call onSeekTo directly
     * with -3 and -2. The field is set to null in onDestroy.
     */
    private PlaybackControlListener playerListener = new PlaybackControlListener() {
        @Override
        public void onComplete() {
            // Sends message 131072 ten seconds later. That message hides the controls, the three
            // popups and the lock icon.
            messageHandler.sendEmptyMessageDelayed(131072, 10000L);
        }

        @Override
        public boolean isPlaying() {
            // Each call refreshes the progress bar, the time text and the point-test check. While
            // the player is playing it also counts one watch tick. The method always returns
            // false.
            updatePlayProgress();
            return false;
        }

        @Override
        public void onStop() {
            // Resumes and starts a new study segment at the current second, unless the note panel
            // is showing and a point-test player is active.
            if (!isNoteShowing || pointTestManager == null || !pointTestManager.isPlayerActive()) {
                startPlayback();
                int position = avPlayer.getCurrentPosition() / 1000;
                saveStudyRecord(position, "" + playSpeed);
            }
        }

        @Override
        public void onPlay() {
            // Applies the stored speedMode when playback begins. Modes 1, 2, 3, 4, 5 and 7 map to
            // 1.0, 1.2, 1.5, 1.8, 1.3 and 0.8. Any other mode, such as 6, leaves the player rate
            // unchanged while playSpeed stays "1.0".
            if (avPlayer == null) {
                LogUtil.info(logTag, "onPrepared()----->avplayUI=null");
            } else {
                Button speedButton = (Button) PlayController.this.speedButton;
                playSpeed = "1.0";
                // 判断播放速度
                switch (speedMode) {
                    case 1:
                        speedButton.setText("1.0X");
                        avPlayer.setPlaybackRate(1.0f);
                        playSpeed = "1.0";
                        break;
                    case 2:
                        speedButton.setText("1.2X");
                        avPlayer.setPlaybackRate(1.2f);
                        playSpeed = "1.2";
                        break;
                    case 3:
                        speedButton.setText("1.5X");
                        avPlayer.setPlaybackRate(1.5f);
                        playSpeed = "1.5";
                        break;
                    case 4:
                        speedButton.setText("1.8X");
                        avPlayer.setPlaybackRate(1.8f);
                        playSpeed = "1.8";
                        break;
                    case 5:
                        // 1.3x
                        speedButton.setText("1.3X");
                        avPlayer.setPlaybackRate(1.3f);
                        playSpeed = "1.3";
                        break;
                    case 7:
                        // 0.8x
                        speedButton.setText("0.8x");
                        avPlayer.setPlaybackRate(0.8f);
                        playSpeed = "0.8";
                        break;
                    default:
                        break;
                }

                // Resets the play UI before resuming. For a bought subject it hands the session id
                // to the player and flags the play record with "1". Otherwise the record is
                // flagged "0".
                resetPlayUi();
                if (CourseDao.hasCourse(subjectId, UserSession.getUid())) {
                    avPlayer.setSessionId(UserSession.getSid());
                    playRecorder.addRecordIfMissing(playList.getVideoId(), "1");
                } else {
                    playRecorder.addRecordIfMissing(playList.getVideoId(), "0");
                }

                // A pending seek from the note panel or a returned activity takes priority once
                // and is then cleared. Otherwise playback resumes from the stored last position.
                // Both values are in milliseconds, which is why the tracking calls divide by 1000.
                int position;
                if (pendingSeekPosition != 0) {
                    position = pendingSeekPosition;
                    pendingSeekPosition = 0;
                } else {
                    position = playRecorder.getLastPlayPosition(playList.getVideoId());
                }
                // Three tracking events are sent: the speed in effect, the play-video record and a
                // start-play action. A failure in any of them is only logged, so playback still
                // resumes.
                try {
                    TrackingAgent.courseUserActionRecord(UserSession.getUid(), cwareId,
                            playList.getCurrent().getVideoId(), PlayerAction.CHANGE_SPEED, "" + position / 1000, "",
                            playSpeed, "", "", buildStudyTypeTag());
                    TrackingAgent.courseUserPlayVideoRecord(UserSession.getUid(), cwareId,
                            playList.getVideoId(), UserSession.isBought(), "" + position / 1000,
                            buildStudyTypeTag());
                    TrackingAgent.courseUserActionRecord(UserSession.getUid(), cwareId,
                            playList.getCurrent().getVideoId(), PlayerAction.START_PLAY_VIDEO, "" + position / 1000,
                            "", "", "", "", buildStudyTypeTag());
                } catch (Exception e) {
                    LogUtil.error(logTag, e.toString());
                }
                // Seeks to the chosen position, stores the duration in seconds on the study
                // record, and opens a new study segment from that second. saveStudyRecord turns
                // starts below 3 seconds into 0.
                avPlayer.seekAndResume(position);
                // 记录视频时长
                studyRecord.setVideoLength("" + avPlayer.getDuration() / 1000);
                saveStudyRecord(position / 1000, playSpeed);
                playButton.setBackgroundResource(R.drawable.pause_button);
                // Highlights the current lesson in the lesson list so that it matches the index
                // just played.
                videoListAdapter.setCurrentIndex(playList.getIndex());
                avPlayer.getVideoView().invalidate();

                // A new PointTestManager is created on every onPlay unless one is already active.
                // Each new manager reloads the point times for the current video.
                if (pointTestManager == null || !pointTestManager.isPlayerActive()) {
                    startPointTestManager();
                }
            }
        }

        @Override
        public boolean onSeekTo(int errorCode) {
            // Negative codes come from local conditions. -2 and -3 only save the position when the
            // player is prepared; the surface callbacks send these two. -5 and -6 show a toast and
            // then retry the lesson online through startVideo. 4097, 4099 and 4100 show network
            // toasts and reset the UI. Any other code shows one of two error toasts and saves the
            // position. The method always returns false.
            if (errorCode == -1) {
                ToastUtil.show(activity, R.string.player_no_url);
                resetPlayUi();
            } else if (errorCode == -2) {
                if (avPlayer != null && avPlayer.isPrepared()) {
                    savePlayPosition();
                }
            } else if (errorCode == -3) {
                if (avPlayer != null && avPlayer.isPrepared()) {
                    savePlayPosition();
                }
            } else if (errorCode == -4) {
                ToastUtil.show(activity, R.string.player_error_file);
            } else if (errorCode == -5) {
                ToastUtil.show(activity, R.string.player_sdcard_notexists);
                startVideo();
            } else if (errorCode == -6) {
                ToastUtil.show(activity, R.string.player_file_notexists);
                startVideo();
            } else if (errorCode == 4100) {
                ToastUtil.show(getApplicationContext(), R.string.player_error_connection);
                resetPlayUi();
            } else if (errorCode == 4097) {
                ToastUtil.show(getApplicationContext(), R.string.global_no_internet);
                resetPlayUi();
            } else if (errorCode == 4099) {
                ToastUtil.show(getApplicationContext(), R.string.player_error_connection);
                resetPlayUi();
            } else {
                try {
                    // Evaluates as (list not in play mode 1) or (player paused). Either case shows
                    // the connection error; otherwise the file error is shown.
                    if (playList != null && playList.getPlayMode() != 1
                            || avPlayer != null && avPlayer.isPaused()) {
                        ToastUtil.show(PlayController.this, R.string.player_error_connection);
                    } else {
                        ToastUtil.show(PlayController.this, R.string.player_error_file);
                    }
                    savePlayPosition();
                } catch (Exception e) {
                    LogUtil.error(logTag, e.toString());
                }
            }
            return false;
        }

        @Override
        public void onPause() {
            // Saves the position first, so the next play of this lesson starts from here.
            savePlayPosition();

            // 保存播放时长
            if (isSubjectPaid) {
                uploadStudyAction();
                uploadWatchTime(lastPlayedSecond);
            }

            // For a paid subject the lecture-view action and the watch-time segment are uploaded
            // before the player's encode file is reset.
            if (avPlayer != null) {
                avPlayer.resetEncodeFile();
            }

            // On the last lesson the screen lock is lifted and the controls are shown, so the user
            // can still leave. A toast says there is no next lesson. On any other lesson the
            // next-video popup is shown in its end-of-lesson form (type 1).
            if (playList.isLast()) {
                // 防止还处于锁屏状态
                if (isLocked()) {
                    lockImage.setImageResource(R.drawable.player_lock_selector);
                    setLocked(false);
                    showControls();
                }
                ToastUtil.show(activity, R.string.player_last_video);
            } else {
                showNextVideoPopup(1);
            }
        }

        @Override
        public void onVolumeChanged(int current) {
            // A reported value of 0 shows the loading spinner (message 998) and any other value
            // hides it (997). Both go through the handler so the views change on the UI thread.
            if (messageHandler != null) {
                if (current == 0) {
                    messageHandler.sendEmptyMessage(998);
                } else {
                    messageHandler.sendEmptyMessage(997);
                }
            }
        }
    };

    /**
     * Callbacks from the point-test manager and panel. startPointTestManager registers this on the
     * manager, and each new PointTestPanel receives it as well.
     */
    public PointTestCallback pointTestListener = new PointTestCallback() {

        @Override
        public void onDismiss() {
            // Closing the point-test panel leaves the video paused rather than resuming it.
            if (pointTestView != null && pointTestView.showing) {
                pointTestView.dismiss();
            }
            pausePlayback();
        }

        @Override
        public void onConfirm() {
            // Confirming resumes the current lesson if it is prepared. Otherwise it moves on to
            // the next lesson through playNextVideo.
            if (avPlayer.isPrepared()) {
                startPlayback();
            } else {
                playNextVideo();
            }
        }

        @Override
        public void onPaperSelected(ExamPaper questionEntity) {
            // Stores the selected question so that startFaqAsk can open the FAQ screen for that
            // question instead of for the courseware position. The gating below matches
            // faqClickListener and only runs once the player is prepared.
            PlayController.this.questionEntity = questionEntity;
            if (avPlayer.isPrepared()) {
                // 判断课程是否付费
                if (!isSubjectPaid) {
                    if (UserSession.isLoggedIn()) {
                        if (AppPreferences.getInstance().isSubject(UserSession.getUid())) {
                            pausePlayback();
                            showPurchaseDialog();
                        } else if ("0".equals(AppPreferences.getInstance().getFreeTimes(UserSession.getUid()))) {
                            pausePlayback();
                            showPurchaseDialog();
                        } else {
                            showFaqWidget();
                        }
                    } else {
                        pausePlayback();
                        showLoginDialog();
                    }
                } else {
                    showFaqWidget();
                }
            }
        }

        @Override
        public void onShow() {
            // 如果有知识点的时间，在滚动条上添加知识点标志
            if (AppPreferences.getInstance().getPlayPointTime()) {
                // Converts each point time from seconds to an x offset proportional to screen
                // width. With integer arithmetic, a point at 150 s in a 600 s video on a
                // 1920-pixel-wide screen gives 150*1920/600 = 480.
                if (pointTestManager != null && pointTestManager.backTimes != null
                        && !pointTestManager.backTimes.isEmpty()) {
                    ArrayList<Integer> backTimes = pointTestManager.backTimes;
                    float width = activity.getWindowManager().getDefaultDisplay().getWidth();
                    float height = activity.getWindowManager().getDefaultDisplay().getHeight();
                    int length = avPlayer.getDuration() / 1000;
                    ArrayList<Integer> pointSeconds = new ArrayList<>();
                    for (int i = 0; i < backTimes.size(); i++) {
                        pointSeconds.add(Integer.valueOf(backTimes.get(i).intValue() * (int) width / length));
                    }
                    sideBar.setPointTimes(pointSeconds);
                } else {
                    // With the preference on but no point times loaded, the point-test button is
                    // hidden.
                    examBtn.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Logged-in users go to the purchase flow. Others are sent to the login screen and this player
     * closes.
     */
    private View.OnClickListener buyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            StatisticsAgent.onEvent(activity, "Player_Buy");
            if (UserSession.isLoggedIn()) {
                startPurchase();
            } else {
                Intent loginIntent = new Intent(PlayController.this, LoginActivity.class);
                startActivity(loginIntent);
                finish();
            }
        }
    };
    private View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The same button opens and closes the contents popup. Hiding it also drops the
            // instance, so the next open builds a new one.
            if (playlistPopup != null && playlistPopup.isShowing()) {
                hideContentsPopup();
            } else {
                showContentsPopup();
            }
        }
    };
    private View.OnClickListener contentsClickListener = new View.OnClickListener() {

        @Override
        @TargetApi(8)
        public void onClick(View arg0) {
            // 课次
            StatisticsAgent.onEvent(activity, "Player_Contents");
            // Showing the lesson list hides the other two lists, shows the translucent mask that
            // closes all lists on tap, and scrolls to the current lesson. A second tap hides
            // everything.
            if (videoListView.getVisibility() == View.GONE) {
                videoListView.setVisibility(View.VISIBLE);
                learnResListView.setVisibility(View.GONE);
                trainListView.setVisibility(View.GONE);
                translucentMask.setVisibility(View.VISIBLE);
                videoListView.smoothScrollToPosition(playList.getIndex());
            } else {
                videoListView.setVisibility(View.GONE);
                learnResListView.setVisibility(View.GONE);
                trainListView.setVisibility(View.GONE);
                translucentMask.setVisibility(View.GONE);
            }
        }
    };
    private View.OnClickListener pointTestClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only opens when there is no player or the player is prepared. The panel is attached
            // inside the player frame, and the video is paused first.
            if (avPlayer == null || avPlayer.isPrepared()) {
                pausePlayback();
                ViewGroup pointTestLayout = (ViewGroup) activity.findViewById(R.id.fl_player_layout);
                pointTestView = new PointTestPanel(activity, pointTestManager, courseKey, pointTestListener);
                pointTestView.show(pointTestLayout);
            }
        }
    };
    private View.OnClickListener faqClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // 答疑
            StatisticsAgent.onEvent(activity, "Player_ask");
            // A paid subject goes straight to the FAQ check. A logged-out user is paused and shown
            // the login dialog. A logged-in user without the subject is shown the purchase dialog
            // when the isSubject flag is set or the free-times value is "0", and otherwise gets
            // the FAQ check.
            if (avPlayer == null || avPlayer.isPrepared()) {
                if (!isSubjectPaid) {
                    if (UserSession.isLoggedIn()) {
                        if (AppPreferences.getInstance().isSubject(UserSession.getUid())) {
                            pausePlayback();
                            showPurchaseDialog();
                        } else if ("0".equals(AppPreferences.getInstance().getFreeTimes(UserSession.getUid()))) {
                            pausePlayback();
                            showPurchaseDialog();
                        } else {
                            showFaqWidget();
                        }
                    } else {
                        pausePlayback();
                        showLoginDialog();
                    }
                } else {
                    showFaqWidget();
                }
            }
        }
    };
    private ResultCallback<String> faqCallback = new ResultCallback<String>() {

        @Override
        public void onSuccess(String isAsk) {
            // A result of "1" only shows a toast. Any other value pauses playback and opens the
            // ask screen.
            if ("1".equals(isAsk)) {
                ToastUtil.show(activity, "\u4e0d\u63d0\u4f9b\u7b54\u7591\u670d\u52a1");
            } else {
                pausePlayback();
                startFaqAsk();
            }
        }

        @Override
        public void onFailure() {
            ToastUtil.show(activity, "\u83b7\u53d6\u8bfe\u4ef6\u662f\u5426\u63d0\u4f9b\u7b54\u7591\u5931\u8d25");
        }
    };
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // 下载
            StatisticsAgent.onEvent(activity, "Player_download");
            // Logged-out users get the course permission check instead. Bought users without this
            // subject's course whose download-open flag is not 1 go through checkDownloadAllowed.
            // All other bought users start the download directly.
            if (UserSession.isLoggedIn()) {
                if (UserSession.isBought()) {
                    int downloadOpen = DownloadDao.getDownloadOpen(subjectId, UserSession.getUid());
                    Boolean isPaid = CourseDao.hasCourse(subjectId, UserSession.getUid());
                    if (UserSession.isBought() && !isPaid && downloadOpen != 1) {
                        checkDownloadAllowed();
                    } else {
                        startDownloadFlow();
                    }
                } else {
                    showPurchaseDialog();
                }
            } else {
                new CoursePurchaseDialog(activity).checkCoursePermission(false);
            }
        }
    };
    private View.OnClickListener trainClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Shared by the training and learning-resource buttons and told apart by the view tag
            // set in initViews. Both loaders receive the current second. Their results come back
            // as messages 0 (nothing or failure) and 1 (data) on messageHandler. The loader is
            // created on first use.
            if (NetworkUtil.isNetworkConnected(activity)) {
                if (UserSession.isLoggedIn()) {
                    if (trainingLoader == null) {
                        trainingLoader = new TrainingDataLoader(PlayController.this, messageHandler);
                    }
                    if ("train".equals((String) v.getTag())) {
                        if (playList != null && avPlayer != null) {
                            int second = avPlayer.getCurrentPosition() / 1000;
                            trainingLoader.loadQuestions(courseId, playList.getCurrent().getVideoId(), "" + second);
                        }
                    } else if (playList != null && avPlayer != null) {
                        int second = avPlayer.getCurrentPosition() / 1000;
                        trainingLoader.loadResources(cwareId, playList.getCurrent().getVideoId(), "" + second);
                    }
                } else {
                    new CoursePurchaseDialog(activity).checkCoursePermission(false);
                }
            } else {
                ToastUtil.show(activity, R.string.global_no_internet);
            }
        }
    };
    private View.OnClickListener lockClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Only reacts when there is no player or the player is prepared.
            if (avPlayer == null || avPlayer.isPrepared()) {
                // While playing, locking hides the controls and unlocking shows them. In both
                // playing and paused states, locking also sends message 999 three seconds later,
                // which hides the lock icon itself.
                if (avPlayer != null && avPlayer.isPlaying()) {
                    if (locked) {
                        ToastHelper.showToast(activity, "\u5df2\u89e3\u9501");
                        lockImage.setImageResource(R.drawable.player_lock_selector);
                        setLocked(false);
                        showControls();
                    } else {
                        ToastHelper.showToast(activity, "\u5df2\u9501\u5c4f");
                        lockImage.setImageResource(R.drawable.player_unlock_selector);
                        setLocked(true);
                        hideControls();
                        messageHandler.sendEmptyMessageDelayed(999, 3000L);
                    }
                } else if (locked) {
                    ToastHelper.showToast(activity, "\u5df2\u89e3\u9501");
                    lockImage.setImageResource(R.drawable.player_lock_selector);
                    setLocked(false);
                    showControls();
                } else {
                    ToastHelper.showToast(activity, "\u5df2\u9501\u5c4f");
                    lockImage.setImageResource(R.drawable.player_unlock_selector);
                    setLocked(true);
                    // In lecture mode both the show-tools button and the lock icon disappear at
                    // once. Otherwise only the show-tools button is made visible.
                    if (lectureMode) {
                        showToolButton.setVisibility(View.GONE);
                        lockImage.setVisibility(View.GONE);
                    } else {
                        showToolButton.setVisibility(View.VISIBLE);
                    }
                    controlsHidden = false;
                    if (controlsHelper != null) {
                        controlsHelper.slideOut();
                    }
                    videoListView.setVisibility(View.GONE);
                    translucentMask.setVisibility(View.GONE);
                    messageHandler.sendEmptyMessageDelayed(999, 3000L);
                }
            }
        }
    };
    private View.OnClickListener hideMaskClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            videoListView.setVisibility(View.GONE);
            learnResListView.setVisibility(View.GONE);
            trainListView.setVisibility(View.GONE);
            translucentMask.setVisibility(View.GONE);
        }
    };
    private AdapterView.OnItemClickListener videoItemListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // 保存播放时间
            savePlayPosition();
            // String entries in the adapter do nothing when tapped; only lesson entries switch the
            // video. The position is saved before any switch is attempted.
            if (!(parent.getItemAtPosition(position) instanceof String)) {
                // Without a network, a lesson can be chosen only if it exists and is fully
                // downloaded (download state 1).
                if (!NetworkUtil.isNetworkConnected(activity)
                        && (playList.loadItem(position) == null || playList.loadItem(position).getDownloadState() != 1)) {
                    ToastUtil.show(getApplicationContext(), R.string.global_no_internet);
                } else {
                    if (avPlayer != null) {
                        avPlayer.resetEncodeFile();
                    }
                    sideBar.setPointTimes(null);
                    int oldIndex = playList.getIndex();
                    // If switchVideo cannot start the new lesson, the list jumps back to the old
                    // index, so the list and the player keep pointing at the same lesson.
                    if (playList.jumpTo(position)) {
                        if (!switchVideo(0)) {
                            playList.jumpTo(oldIndex);
                        } else {
                            videoListView.setVisibility(View.GONE);
                            translucentMask.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    };

    private AdapterView.OnItemClickListener learnResItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!NetworkUtil.isNetworkConnected(activity)) {
                ToastUtil.show(getApplicationContext(), R.string.global_no_internet);
                return;
            }
            learnResListView.setVisibility(View.GONE);

            // The analysis field holds the resource kind. "1" and "3" open PdfActivity with the
            // explanation as its URL and the answer as its title, and only when that URL is not
            // empty. "2" opens the scan player with a VideoInfo built from the same fields. Any
            // other value, or null, does nothing.
            QuestionItem questionItem = (QuestionItem) parent.getItemAtPosition(position);
            String attrStr = questionItem.getAnalysis();
            if (attrStr != null) {
                if ("1".equals(attrStr) || "3".equals(attrStr)) {
                    // PDF文档
                    String url = questionItem.getExplanation();
                    String title = questionItem.getAnswer();
                    if (StringChecker.isNotEmpty(url)) {
                        Intent intent = new Intent(PlayController.this, PdfActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("title", title);
                        startActivity(intent);
                    }
                } else if ("2".equals(attrStr)) {
                    // 视频
                    VideoInfo videoInfo = new VideoInfo();
                    videoInfo.setId("" + questionItem.getId());
                    videoInfo.setTitle(questionItem.getAnswer());
                    videoInfo.setUrl(questionItem.getExplanation());
                    Intent intent = new Intent(PlayController.this,
                            com.obdera.chinaacc.phone.scan.player.PlayController.class);
                    intent.putExtra("video", videoInfo);
                    startActivity(intent);
                }
            }
        }
    };

    private AdapterView.OnItemClickListener trainItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!NetworkUtil.isNetworkConnected(activity)) {
                ToastUtil.show(getApplicationContext(), R.string.global_no_internet);
                return;
            }
            trainListView.setVisibility(View.GONE);
            QuestionDetail questionDetail = (QuestionDetail) parent.getItemAtPosition(position);
            // The question URL comes from RequestUrlBuilder. An empty URL means the detail screen
            // is not opened.
            String url = RequestUrlBuilder.buildSingleQuestionUrl(questionDetail);
            String title = questionDetail.getName();
            if (StringChecker.isNotEmpty(url)) {
                Intent intent = new Intent(PlayController.this, TrainDetailActivity.class);
                intent.putExtra("questionID", questionDetail.getQuestionId());
                intent.putExtra("url", url);
                intent.putExtra("title", title);
                startActivity(intent);
            }
        }
    };

    private View.OnClickListener settingClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // In lecture mode the button opens the play settings screen. Otherwise it toggles the
            // font and background popup.
            if (lectureMode) {
                // 直接转到设置中进行设置
                Intent intent = new Intent(activity, SettingPlayActivity.class);
                startActivity(intent);
            } else if (settingsPopup != null && settingsPopup.isShowing()) {
                hideSettingsPopup();
            } else {
                showSettingsPopup();
            }
        }
    };
    /**
     * 讲义字体与背景设置监听
     */
    private View.OnClickListener fontSizeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // The font size follows the steps 40, 70, 100, 130 and 160. For example, "bigger" at
            // 100 gives 130. "Bigger" at 160 and "smaller" at 40 only show a toast and store the
            // same size again. A size outside these steps returns early, skipping the tracking
            // below.
            switch (view.getId()) {
                case R.id.player_txt_biger:
                    // Each step changes the view and also saves the size through PlayerConfig, so
                    // the next lecture view opens at the same size.
                    if (paperView.getFontSize() == 40) {
                        paperView.setFontSize(70);
                        PlayerConfig.setPaperTextSize(70);
                    } else if (paperView.getFontSize() == 70) {
                        paperView.setFontSize(100);
                        PlayerConfig.setPaperTextSize(100);
                    } else if (paperView.getFontSize() == 100) {
                        paperView.setFontSize(130);
                        PlayerConfig.setPaperTextSize(130);
                    } else if (paperView.getFontSize() == 130) {
                        paperView.setFontSize(160);
                        PlayerConfig.setPaperTextSize(160);
                    } else if (paperView.getFontSize() == 160) {
                        ToastUtil.show(getApplicationContext(), getString(R.string.player_max_font));
                        PlayerConfig.setPaperTextSize(160);
                    } else {
                        return;
                    }
                    break;
                case R.id.player_txt_smaller:
                    if (paperView.getFontSize() == 70) {
                        paperView.setFontSize(40);
                        PlayerConfig.setPaperTextSize(40);
                    } else if (paperView.getFontSize() == 100) {
                        paperView.setFontSize(70);
                        PlayerConfig.setPaperTextSize(70);
                    } else if (paperView.getFontSize() == 130) {
                        paperView.setFontSize(100);
                        PlayerConfig.setPaperTextSize(100);
                    } else if (paperView.getFontSize() == 160) {
                        paperView.setFontSize(130);
                        PlayerConfig.setPaperTextSize(130);
                    } else if (paperView.getFontSize() == 40) {
                        ToastUtil.show(getApplicationContext(), getString(R.string.player_min_font));
                        PlayerConfig.setPaperTextSize(40);
                    } else {
                        return;
                    }
                    break;
                case R.id.video_setting_lin:
                    hideSettingsPopup();
                    break;
                case R.id.video_backDefault:
                    paperView.setIBackgroundColor("#ecedee");
                    PlayerConfig.setBackgroundColor("#ecedee");
                    // 改变字体框颜色
                    updateSettingColors();
                    view.setBackgroundResource(R.drawable.video_setting_shape1);
                    break;
                case R.id.video_backSecond:
                    paperView.setIBackgroundColor("#ffdbbd");
                    PlayerConfig.setBackgroundColor("#ffdbbd");
                    // 改变字体框颜色
                    updateSettingColors();
                    view.setBackgroundResource(R.drawable.video_setting_shape2);
                    break;
                case R.id.video_backThrid:
                    paperView.setIBackgroundColor("#e5ffae");
                    // 改变字体框颜色
                    updateSettingColors();
                    view.setBackgroundResource(R.drawable.video_setting_shape3);
                    PlayerConfig.setBackgroundColor("#e5ffae");
                    break;
                case R.id.video_backFourth:
                    paperView.setIBackgroundColor("#baffee");
                    PlayerConfig.setBackgroundColor("#baffee");
                    // 改变字体框颜色
                    updateSettingColors();
                    view.setBackgroundResource(R.drawable.video_setting_shape4);
                    break;
                default:
                    break;
            }
            // Reached after every branch that does not return early, including a plain dismiss. It
            // sends the current size and background color as one value joined by "_", for example
            // "130_#ecedee".
            String style = PlayerConfig.getBackgroundColor();
            String fontSize = "" + paperView.getFontSize();
            try {
                // 记录教学资源的设置
                TrackingAgent.courseUserActionRecord(UserSession.getUid(), cwareId, playList.getCurrent().getVideoId(),
                        PlayerAction.CHANGE_VIDEO_EFFECT, "" + avPlayer.getCurrentPosition() / 1000, "", "",
                        fontSize + "_" + style, "", buildStudyTypeTag());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    /**
     * 切换讲义与视频
     */
    private View.OnClickListener paperClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Switches between the lecture view and the video. Without a network this is allowed
            // only when the media type is 0.
            if (avPlayer == null || avPlayer.isPrepared()) {
                if (!NetworkUtil.isNetworkConnected(activity) && playList.getMediaType() != 0) {
                    ToastUtil.show(getApplicationContext(), R.string.global_no_internet);
                } else if (lectureMode) {
                    StatisticsAgent.onEvent(activity, "Player_kcjy");
                    showPaperMode();
                    progressText.setTextColor(getResources().getColor(R.color.player_paper_time_text));
                } else if (playList.getMediaType() == 1) {
                    if (avPlayer.isPrepared()) {
                        // 保存播放位置
                        savePlayPosition();
                        pausePlayback();
                        avPlayer.resetEncodeFile();
                    }
                    if (NetworkUtil.isNetworkConnected(activity)) {
                        // When a mobile network meets the Wi-Fi-only preference, nothing is
                        // reloaded and the lesson stays paused.
                        if (NetworkUtil.isWifi(activity) || !AppPreferences.getInstance().isPlayCheck()) {
                            avPlayer.setPaused(true);
                            try {
                                TrackingAgent.courseUserActionRecord(UserSession.getUid(), cwareId,
                                        playList.getCurrent().getVideoId(), PlayerAction.CHANGE_VIDEO_EFFECT,
                                        "" + avPlayer.getCurrentPosition() / 1000, "", "", "flash_b", "",
                                        buildStudyTypeTag());
                            } catch (Exception e) {
                                LogUtil.error(logTag, e.toString());
                            }
                            // Passes 3 as the isPause argument that switchVideo forwards to
                            // navigateTo.
                            switchVideo(3);
                        }
                    } else {
                        if (avPlayer.isPrepared()) {
                            startPlayback();
                        }
                        ToastUtil.show(activity.getApplicationContext(), R.string.global_no_internet);
                    }
                    // Auto-start is turned off on every path through this branch, including when
                    // the network is missing.
                    avPlayer.setAutoStart(false);
                } else {
                    showLectureMode();
                }
            }
        }
    };
    private View.OnClickListener noteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // 笔记
            StatisticsAgent.onEvent(activity, "Player_notes");
            // Allowed when the player is prepared or has no position yet. Notes need a network, a
            // paid subject, and a lecture node at the current second. Unpaid users are paused and
            // shown the purchase dialog or the login dialog.
            if (avPlayer.isPrepared() || avPlayer.getCurrentPosition() <= 0) {
                if (!NetworkUtil.isNetworkConnected(activity)) {
                    ToastUtil.show(getApplicationContext(), R.string.global_no_internet);
                } else if (!isSubjectPaid) {
                    pausePlayback();
                    if (UserSession.isLoggedIn()) {
                        showPurchaseDialog();
                    } else {
                        showLoginDialog();
                    }
                } else if (paperView.hasTimeList()) {
                    // The current second must map to a lecture node. Otherwise a toast says notes
                    // are not supported here.
                    if (paperView.getTimelist().getNodeIdAt(avPlayer.getCurrentPosition() / 1000) != null) {
                        pausePlayback();
                        showNotePanel();
                    } else {
                        ToastUtil.show(getApplicationContext(), R.string.player_not_support_note);
                    }
                } else {
                    ToastUtil.show(getApplicationContext(), R.string.player_not_support_note);
                }
            }
        }
    };
    private View.OnClickListener speedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The watch segment played so far is uploaded before the speed changes.
            // uploadWatchTime multiplies ticks by the speed saved in studyRecord, so this segment
            // is counted at the old rate.
            if (isSubjectPaid) {
                uploadWatchTime(lastPlayedSecond);
            }
            Button speedButton = (Button) PlayController.this.speedButton;
            playSpeed = "1.0";
            // 设置播放倍数
            switch (v.getId()) {
                // Each button stores a preference code and sets the matching rate: code 7 is 0.8,
                // 1 is 1.0, 2 is 1.2, 5 is 1.3, 3 is 1.5 and 4 is 1.8. These codes are the same as
                // the speedMode values that onPlay maps back to rates.
                case R.id.speedbutton_layout:
                    hideSpeedPopup();
                    break;
                case R.id.speed_btn_half:
                    AppPreferences.getInstance().setPlaySpeed(7);
                    avPlayer.setPlaybackRate(0.8f);
                    speedButton.setText("0.8x");
                    speedMode = 7;
                    playSpeed = "0.8";
                    hideSpeedPopup();
                    break;
                case R.id.speed_btn_one:
                    AppPreferences.getInstance().setPlaySpeed(1);
                    avPlayer.setPlaybackRate(1.0f);
                    speedButton.setText("1.0x");
                    speedMode = 1;
                    playSpeed = "1.0";
                    hideSpeedPopup();
                    break;
                case R.id.speed_btn_two:
                    AppPreferences.getInstance().setPlaySpeed(2);
                    avPlayer.setPlaybackRate(1.2f);
                    speedButton.setText("1.2x");
                    speedMode = 2;
                    playSpeed = "1.2";
                    hideSpeedPopup();
                    break;
                case R.id.speed_btn_three:
                    AppPreferences.getInstance().setPlaySpeed(5);
                    avPlayer.setPlaybackRate(1.3f);
                    speedMode = 5;
                    speedButton.setText("1.3x");
                    playSpeed = "1.3";
                    hideSpeedPopup();
                    break;
                case R.id.speed_btn_four:
                    AppPreferences.getInstance().setPlaySpeed(3);
                    avPlayer.setPlaybackRate(1.5f);
                    speedButton.setText("1.5x");
                    speedMode = 3;
                    playSpeed = "1.5";
                    hideSpeedPopup();
                    break;
                case R.id.speed_btn_five:
                    AppPreferences.getInstance().setPlaySpeed(4);
                    avPlayer.setPlaybackRate(1.8f);
                    avPlayer.setPlaybackRate(1.8f);
                    speedButton.setText("1.8x");
                    speedMode = 4;
                    playSpeed = "1.8";
                    hideSpeedPopup();
                    break;
                default:
                    break;
            }
            // Starts a new study segment at the last played second with the new speed, after the
            // old segment was uploaded above.
            saveStudyRecord(lastPlayedSecond, playSpeed);
            // 上传
            try {
                TrackingAgent.courseUserActionRecord(UserSession.getUid(), cwareId, playList.getCurrent().getVideoId(),
                        PlayerAction.CHANGE_SPEED, "" + avPlayer.getCurrentPosition() / 1000, "", playSpeed, "", "",
                        buildStudyTypeTag());
            } catch (Exception e) {
                LogUtil.error(logTag, e.toString());
            }
        }
    };
    /**
     * 全屏监听
     */
    private View.OnClickListener fullScreenClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            hideControls();
        }
    };
    /**
     * 显示工具栏
     */
    private View.OnClickListener toolsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showControls();
        }
    };
    /**
     * 滑动侧边的知识点时，弹出知识点标题
     */
    private SideBar.OnTouchChangedListener sideBarListener = new SideBar.OnTouchChangedListener() {

        @Override
        public void onTouchChanged(int index, int x) {
            // Does nothing until the point tests are loaded. The index from the side bar is used
            // directly into pointTests, so it must be below their count.
            if (pointTestManager != null && pointTestManager.pointTests != null
                    && pointTestManager.pointTests.size() > 0) {
                pointTimeText.setText("\u77e5\u8bc6\u70b9" + (index + 1) + ":"
                        + pointTestManager.pointTests.get(index).getName());
                int wChildView = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                int hChildView = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                pointTimePopupView.measure(wChildView, hChildView);
                int popupHeight = pointTimePopupView.getMeasuredHeight();
                int popupWidth = pointTimePopupView.getMeasuredWidth();
                int seekBarHeight = seekBar.getMeasuredHeight();
                int screenWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
                // Only one point-time popup exists at a time. The old one is dismissed and its
                // pending auto-hide message is removed before the new one is shown.
                if (pointPopup != null && pointPopup.isShowing()) {
                    pointPopup.dismiss();
                    messageHandler.removeMessages(8196);
                }
                pointPopup = new PopupWindow(pointTimePopupView, ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                pointPopup.setBackgroundDrawable(new ColorDrawable(0));

                // The popup is kept on screen horizontally. For example, with a 200-pixel popup on
                // a 1080-pixel screen: x = 50 pins it at the left edge; x = 1000 is within half a
                // width of the right edge, so it is placed at 880; x = 500 centres it at 400. It
                // always sits above the seek bar by its own height plus the bar height plus 40
                // pixels.
                if (popupWidth / 2 > x) {
                    pointPopup.showAsDropDown(seekBar, 0, -(popupHeight + seekBarHeight + 40));
                } else if (screenWidth - x < popupWidth / 2) {
                    pointPopup.showAsDropDown(seekBar, screenWidth - popupWidth, -(popupHeight + seekBarHeight + 40));
                } else {
                    pointPopup.showAsDropDown(seekBar, x - popupWidth / 2, -(popupHeight + seekBarHeight + 40));
                }
                // Message 8196 closes the popup after five seconds.
                messageHandler.sendEmptyMessageDelayed(8196, 5000L);
            }
        }
    };

    private View.OnClickListener nextVideoClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both buttons turn auto-next off, so the popup's countdown does not also advance the
            // lesson.
            switch (v.getId()) {
                case R.id.next_video_know:// 知道了
                    nextVideoPopup.setAutoNext(false);
                    hideNextVideoPopup();
                    // A visible info view on the popup means the point-test panel opens after
                    // "know" is tapped.
                    if (nextVideoPopup.getInfoView().getVisibility() == View.VISIBLE) {
                        ViewGroup pointTestLayout = (ViewGroup) activity.findViewById(R.id.fl_player_layout);
                        pointTestView = new PointTestPanel(activity, pointTestManager, courseKey, pointTestListener);
                        pointTestView.show(pointTestLayout);
                    }
                    break;
                case R.id.next_video_next:// 下一讲
                    hideNextVideoPopup();
                    nextVideoPopup.setAutoNext(false);
                    try {
                        // Moves forward and sends NEXT_LECTURE_AUTO with the whole duration in
                        // milliseconds. If the new lesson cannot start, it moves back to keep the
                        // list consistent.
                        if (playList.moveToNext()) {
                            sideBar.setPointTimes(null);
                            try {
                                int duration = avPlayer.getDuration();
                                TrackingAgent.courseUserActionRecord(UserSession.getUid(), cwareId,
                                        playList.getCurrent().getVideoId(), PlayerAction.NEXT_LECTURE_AUTO,
                                        "" + duration, "", "", "", "", buildStudyTypeTag());
                            } catch (Exception e) {
                                LogUtil.error(logTag, e.toString());
                            }
                            if (!switchVideo(0)) {
                                playList.moveToPrevious();
                            }
                        }
                    } catch (Exception e) {
                        LogUtil.error(logTag, e.toString());
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private PlayerSyncListener paperListener = new PlayerSyncListener() {
        @Override
        public void onSyncPlayer(String location) {
            // A tap on a lecture node jumps the video to that node's start time in seconds, times
            // 1000. The current watch segment is uploaded first, because the jump ends it.
            if (isSubjectPaid) {
                uploadWatchTime(lastPlayedSecond);
            }
            int position = paperView.getTimelist().getTimeOfNode(location) * 1000;
            avPlayer.seekTo(position);
            updateSeekBar(position);
        }
    };

    ShakeListener.OnShakeListener orientationCallback = new ShakeListener.OnShakeListener() {
        @Override
        public void onShakeLeft() {
            // Each shake direction sets the matching landscape orientation. The orientation is
            // only requested when it differs from the current one.
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
            }
        }

        @Override
        public void onShakeRight() {
            if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        }
    };

    @Override
    protected void setupLayout() {
        setContentView(R.layout.player_layout);
    }

    @Override
    protected void readIntentExtras() {
        // Asks at runtime for the WRITE_SETTINGS permission with request code 3.
        // checkSelfPermission returns 0 (PERMISSION_GRANTED) when it is already held. Any
        // exception is only printed.
        try {
            if (ContextCompat.checkSelfPermission(this, "android.permission.WRITE_SETTINGS") != 0) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.WRITE_SETTINGS"}, 3);
            } else {
                LogUtil.error("\u6211\u5df2\u6709\u6743\u9650", "\u5df2\u6709\u6743\u9650");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // getExtras must not return null here. Every key read below is required by later steps:
        // initData uses the video list and index, and most tracking calls use cwareID.
        Bundle extras = getIntent().getExtras();
        courseId = extras.getString("cwID");
        cwareId = extras.getString("cwareID");
        cwareUrl = extras.getString("cwareUrl");
        videoIndex = extras.getInt("index");
        // The course key is looked up from the course id. The point-test manager, panel and
        // manager calls all receive it.
        courseKey = CourseCwareDao.getIsMobileClass(courseId);
        videoList = (ArrayList) extras.getSerializable("videos");
        subjectId = extras.getString("subjectID");
        videoUrl = extras.getString("url");
        // Computed once here. Later gates read this cached value, while onPlay, initData,
        // fillDownloadInfo and the download check query CourseDao again.
        isSubjectPaid = CourseDao.hasCourse(subjectId, UserSession.getUid());

        LogUtil.info(logTag, "cwID=" + courseId + " cwareID=" + cwareId + " cwareUrl=" + cwareUrl + " videoIndex="
                + videoIndex + " url=" + videoUrl);
    }

    @Override
    protected void initViews() {
        // 视频层
        playerContainer = (ViewGroup) findViewById(R.id.fl_player_layout);
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
        loadingView = (PlayerLoadingView) findViewById(R.id.loadingView);
        paperLayout = (LinearLayout) findViewById(R.id.paperView);

        showToolButton = findViewById(R.id.player_show_tool_btn);
        titleLayout = (ViewGroup) findViewById(R.id.title_layout);
        titleText = (TextView) findViewById(R.id.titleTextView);
        backButton = findViewById(R.id.backButton);
        // Widens the back button's touch area by 80 pixels on each side. The more button below
        // gets 100 on three sides.
        ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);
        payButton = (Button) findViewById(R.id.payButton);
        sysTimeText = (TextView) findViewById(R.id.sysTimeText);
        batteryImage = (ImageView) findViewById(R.id.sysBatteryImage);

        moreButton = (ImageView) findViewById(R.id.setting_more);
        ViewUtil.expandTouchArea(moreButton, 100, 100, 0, 100);
        toolsLayout = (ViewGroup) findViewById(R.id.tools_layout);
        videoListBtn = (TextView) findViewById(R.id.videolist_btn);
        examBtn = (TextView) findViewById(R.id.exam_btn);
        faqBtn = (TextView) findViewById(R.id.faq_btn);
        downloadBtn = (TextView) findViewById(R.id.download_btn);
        learnResBtn = (TextView) findViewById(R.id.learnRes_btn);
        // These tags are how trainClickListener decides whether to load training questions
        // ("train") or learning resources.
        learnResBtn.setTag("res");
        trainBtn = (TextView) findViewById(R.id.train_btn);
        trainBtn.setTag("train");
        buttonLine = findViewById(R.id.v_btn_line);
        divider1 = findViewById(R.id.divider01);
        divider2 = findViewById(R.id.divider02);
        lockImage = (ImageView) findViewById(R.id.imageLock);
        translucentMask = (Button) findViewById(R.id.translucentButton);
        videoListView = (ListView) findViewById(R.id.videoListView);
        learnResListView = (ListView) findViewById(R.id.resListView);
        trainListView = (ListView) findViewById(R.id.trainListView);

        controlLayout = (ViewGroup) findViewById(R.id.controlLayout);
        sideBar = (SideBar) findViewById(R.id.sideBar);
        seekBar = (SeekBar) findViewById(R.id.trackSeekbar);
        progressText = (TextView) findViewById(R.id.progressTextView);
        // The point-time popup view is inflated once and reused by every PopupWindow that
        // sideBarListener creates.
        pointTimePopupView = View.inflate(activity, R.layout.pointime_popu_layout, null);
        pointTimeText = (TextView) pointTimePopupView.findViewById(R.id.text01);
        videoLayout = (LinearLayout) findViewById(R.id.video_layout);
        fullScreenButton = (ImageView) findViewById(R.id.video_full);
        settingButton = (Button) findViewById(R.id.video_setting);

        playButton = findViewById(R.id.playButton);
        previousButton = findViewById(R.id.previousButton);
        nextButton = findViewById(R.id.nextButton);
        noteButton = (Button) findViewById(R.id.note_btn);
        speedButton = findViewById(R.id.speed_btn);
        paperButton = (Button) findViewById(R.id.paper_btn);

        brightVolumeLayout = (ViewGroup) findViewById(R.id.bright_volume_layout);
        brightVolumeTitle = (TextView) findViewById(R.id.bright_volume_title_text);
        brightVolumeValue = (TextView) findViewById(R.id.bright_volume_value_text);

        fastSeekIcon = (ImageView) findViewById(R.id.play_progress_image);
        fastSeekText = (TextView) findViewById(R.id.play_progress_text);
        fastSeekLayout = (ViewGroup) findViewById(R.id.play_progress_layout);
        courseType = CourseCwareDao.getCwareType(courseId);
        // 0：无实训与学习资源；1：实训；2：学习资源；其他：两者都有
        if (courseType != 0) {
            // Type 1 shows only the training button, type 2 only the learning-resource button, and
            // other non-zero types show both. Each button comes with its divider.
            if (courseType == 1) {
                trainBtn.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.VISIBLE);
            } else if (courseType == 2) {
                learnResBtn.setVisibility(View.VISIBLE);
                divider1.setVisibility(View.VISIBLE);
            } else {
                learnResBtn.setVisibility(View.VISIBLE);
                trainBtn.setVisibility(View.VISIBLE);
                divider1.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Order matters here. studyRecord and playList must exist before initPlayer, because the
     * players take playList. The handler must exist before the player and the loaders post to it.
     * The lecture view is then initialised for the current lesson before the media type decides
     * the start mode.
     */
    @Override
    protected void initData() {
        // 初始化学习记录，用于上传学习时长
        studyRecord = new StudyRecord();
        // A fresh record starts with state "0". The speed, ids and times are filled in later by
        // saveStudyRecord and uploadWatchTime.
        studyRecord.setState("0");
        playList = new PlaybackController(videoIndex, videoList);
        // 设置手机系统时间
        startClockTimer();
        addCoverView();
        initMessageHandler();
        initPlayer();

        broadcastManager = LocalBroadcastManager.getInstance(activity);
        playRecorder = new NoteSync(activity, UserSession.getUid(), cwareId, subjectId);
        // The download thread count is 4 when the download-thread setting is on and 2 otherwise.
        int numThreads = DownloadConfig.isDownloadThreadCheck() ? 4 : 2;
        downloadManager = new DownloadController(activity, numThreads, SplashActivity.class,
                new DownloadCallback(activity));

        courseName = getIntent().getStringExtra("cName");

        // Loads the lecture for the current lesson and registers paperListener, so node taps can
        // seek the video.
        paperView = new PaperForClass(activity);
        paperView.init(cwareId, cwareUrl, playList.getVideoId(), playList.getLocalPath());
        paperView.loadPaper();
        paperView.setBasePaperListener(paperListener);
        LinearLayout.LayoutParams paperParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        paperLayout.addView(paperView, paperParams);
        videoListAdapter = new VideoListAdapter(activity, playList.getItems());
        videoListView.setAdapter(videoListAdapter);

        titleText.setText(playList.getCurrent().getVideoName());

        // The stored download type of the current lesson decides how navigateTo picks the source.
        // switchVideo treats -1 as not downloaded.
        int playType = DownloadDao.getDownloadType(cwareId, playList.getVideoId());
        playList.navigateTo(playType, 0);

        // Media type 0 starts with the lecture view hidden (lecture mode). Any other type starts
        // in paper mode.
        if (playList.getMediaType() == 0) {
            showLectureMode();
        } else {
            showPaperMode();
        }

        // The buy button is hidden for a paid subject.
        if (isSubjectPaid) {
            payButton.setVisibility(View.GONE);
        }
        if (CourseDao.hasCourse(subjectId, UserSession.getUid())) {
            avPlayer.setSessionId(UserSession.getSid());
        }

        setPlayer(avPlayer);
    }

    @Override
    protected void bindListeners() {
        // The base listeners are bound first, then every button, list and side bar on this screen.
        super.bindListeners();
        payButton.setOnClickListener(buyClickListener);
        moreButton.setOnClickListener(menuClickListener);
        videoListBtn.setOnClickListener(contentsClickListener);
        examBtn.setOnClickListener(pointTestClickListener);
        faqBtn.setOnClickListener(faqClickListener);
        downloadBtn.setOnClickListener(downloadClickListener);
        learnResBtn.setOnClickListener(trainClickListener);
        trainBtn.setOnClickListener(trainClickListener);
        settingButton.setOnClickListener(settingClickListener);
        paperButton.setOnClickListener(paperClickListener);
        noteButton.setOnClickListener(noteClickListener);
        lockImage.setOnClickListener(lockClickListener);
        fullScreenButton.setOnClickListener(fullScreenClickListener);
        showToolButton.setOnClickListener(toolsClickListener);
        sideBar.setOnTouchChangedListener(sideBarListener);
        translucentMask.setOnClickListener(hideMaskClickListener);
        videoListView.setOnItemClickListener(videoItemListener); // 课次
        learnResListView.setOnItemClickListener(learnResItemListener);
        trainListView.setOnItemClickListener(trainItemListener);
    }

    private void startClockTimer() {
        // The timer thread only updates the shared Calendar and posts the text change to the UI
        // thread. Minutes are zero-padded but hours are not, so 9:05 shows as "9:05".
        clockTimer = new Timer();
        final Calendar calendar = Calendar.getInstance();
        clockTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                calendar.setTimeInMillis(time);
                sysTimeText.post(new Runnable() {

                    @Override
                    public void run() {
                        if (calendar.get(Calendar.MINUTE) < 10) {
                            sysTimeText.setText(calendar.get(Calendar.HOUR_OF_DAY) + ":0"
                                    + calendar.get(Calendar.MINUTE));
                        } else {
                            sysTimeText.setText(calendar.get(Calendar.HOUR_OF_DAY) + ":"
                                    + calendar.get(Calendar.MINUTE));
                        }
                    }
                });
            }
        }, 0L, 1000L);
    }

    /**
     * 判断是否显示视频封面
     */
    private void addCoverView() {
        // The cover is shown only while the stored cover state is 0. coverClickListener removes it
        // and records that it was seen.
        if (AppPreferences.getInstance().getCoverState() == 0) {
            coverView = new ImageView(this);
            coverView.setOnClickListener(coverClickListener);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT);
            playerContainer.addView(coverView, lp);
        }
    }

    private void showLectureMode() {
        // Lecture mode hides the lecture view and the video settings row, shows the lock icon, and
        // uses the video time color.
        this.lectureMode = true;
        paperLayout.setVisibility(View.GONE);
        paperButton.setVisibility(View.VISIBLE);
        paperButton.setText("\u8bb2\u4e49");
        progressText.setTextColor(getResources().getColor(R.color.player_time_text));
        showToolButton.setVisibility(View.GONE);
        videoLayout.setVisibility(View.GONE);
        lockImage.setVisibility(View.VISIBLE);
    }

    private void showPaperMode() {
        // Paper mode is the reverse: the lecture view, show-tools button and settings row are
        // visible, the lock icon is hidden, and the lecture is redrawn.
        this.lectureMode = false;
        paperLayout.setVisibility(View.VISIBLE);
        paperButton.setVisibility(View.VISIBLE);
        paperButton.setText("\u89c6\u9891");
        progressText.setTextColor(getResources().getColor(R.color.player_paper_time_text));
        showToolButton.setVisibility(View.VISIBLE);
        videoLayout.setVisibility(View.VISIBLE);
        lockImage.setVisibility(View.GONE);

        paperView.showPaper();
    }

    protected void initMessageHandler() {
        // The handler is created without a Looper argument, so it runs on the thread that called
        // initMessageHandler (the UI thread from initData). onDestroy removes all its pending
        // messages.
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    // A load that came back empty or failed. The "from" value says which loader it
                    // was. A state of "1" gives one toast and any other state gives a different
                    // one. "from" and "state" must both be present.
                    case 0: {
                        Bundle data = msg.getData();
                        String from = data.getString("from");
                        String state = data.getString("state");
                        if (from.equals("learnRes")) {
                            if (state.equals("1")) {
                                ToastUtil.show(activity, "\u6682\u65e0\u5b66\u4e60\u8d44\u6e90");
                            } else {
                                ToastUtil.show(activity, "\u83b7\u53d6\u5b66\u4e60\u8d44\u6e90\u5931\u8d25");
                            }
                        } else if (from.equals("train")) {
                            if (state.equals("1")) {
                                ToastUtil.show(activity, "\u6682\u65e0\u5b9e\u8bad");
                            } else {
                                ToastUtil.show(activity, "\u83b7\u53d6\u5b9e\u8bad\u5931\u8d25");
                            }
                        }
                        break;
                    }
                    // A successful load. A non-empty model replaces the adapter and shows only
                    // that list. An empty or missing model falls back to a toast.
                    case 1: {
                        Bundle data = msg.getData();
                        String from = data.getString("from");
                        if (from.equals("learnRes")) {
                            ArrayList resModel = (ArrayList) data.getSerializable("model");
                            if (resModel != null && resModel.size() > 0) {
                                learnResAdapter = new com.obdera.chinaacc.phone.train.adapter.VideoListAdapter(PlayController.this, resModel);
                                learnResListView.setAdapter(learnResAdapter);
                                videoListView.setVisibility(View.GONE);
                                learnResListView.setVisibility(View.VISIBLE);
                                trainListView.setVisibility(View.GONE);
                            } else {
                                ToastUtil.show(activity, "\u6682\u65e0\u5b66\u4e60\u8d44\u6e90");
                            }
                        } else if (from.equals("train")) {
                            ArrayList trainModel = (ArrayList) data.getSerializable("model");
                            if (trainModel != null && trainModel.size() > 0) {
                                trainAdapter = new TitleListAdapter(PlayController.this, trainModel);
                                trainListView.setAdapter(trainAdapter);
                                videoListView.setVisibility(View.GONE);
                                learnResListView.setVisibility(View.GONE);
                                trainListView.setVisibility(View.VISIBLE);
                            } else {
                                ToastUtil.show(activity, "\u6682\u65e0\u5b9e\u8bad");
                            }
                        }
                        break;
                    }
                    // 997 hides and 998 shows the loading spinner. They are sent from
                    // onVolumeChanged in the player listener.
                    case 997:
                        loadingView.setVisibility(View.GONE);
                        break;
                    case 998:
                        loadingView.setVisibility(View.VISIBLE);
                        loadingView.startAnimation();
                        break;
                    case 999:
                        // 隐藏锁屏按钮
                        lockImage.setVisibility(View.GONE);
                        break;
                    // 4099 shows the point-test button and its separator line.
                    case 4099:
                        // 知识点时间已加载
                        examBtn.setVisibility(View.VISIBLE);
                        buttonLine.setVisibility(View.VISIBLE);
                        break;
                    case 8196:
                        // 隐藏知识点弹窗
                        if (pointPopup != null && pointPopup.isShowing()) {
                            pointPopup.dismiss();
                        }
                        break;
                    // 131072 is sent ten seconds after resuming or completion. It hides the
                    // controls, the three popups and the lock icon.
                    case 131072:
                        // 隐藏控制栏
                        hideControls();
                        hideSettingsPopup();
                        hideContentsPopup();
                        hideSpeedPopup();
                        if (lockImage.getVisibility() == View.VISIBLE) {
                            lockImage.setVisibility(View.GONE);
                        }
                        break;
                    // 131077 steps the speed down one level: 1.2 to 1.0, 1.3 to 1.2, 1.5 to 1.3,
                    // 1.8 to 1.5, and mode 6 to 1.8. Modes 1 and 7 are left unchanged, but a new
                    // study segment is still saved.
                    case 131077: {
                        // 降低一档播放速度
                        if (isSubjectPaid) {
                            uploadWatchTime(lastPlayedSecond);
                        }
                        Button speedButton = (Button) PlayController.this.speedButton;
                        if (speedMode == 2) {
                            AppPreferences.getInstance().setPlaySpeed(1);
                            speedMode = 1;
                            avPlayer.setPlaybackRate(1.0f);
                            speedButton.setText("1.0x");
                            playSpeed = "1.0";
                        } else if (speedMode == 5) {
                            AppPreferences.getInstance().setPlaySpeed(2);
                            speedMode = 2;
                            avPlayer.setPlaybackRate(1.2f);
                            speedButton.setText("1.2X");
                            playSpeed = "1.2";
                        } else if (speedMode == 3) {
                            AppPreferences.getInstance().setPlaySpeed(5);
                            speedMode = 5;
                            avPlayer.setPlaybackRate(1.3f);
                            speedButton.setText("1.3X");
                            playSpeed = "1.3";
                        } else if (speedMode == 4) {
                            AppPreferences.getInstance().setPlaySpeed(3);
                            speedMode = 3;
                            avPlayer.setPlaybackRate(1.5f);
                            speedButton.setText("1.5X");
                            playSpeed = "1.5";
                        } else if (speedMode == 6) {
                            AppPreferences.getInstance().setPlaySpeed(4);
                            speedMode = 4;
                            avPlayer.setPlaybackRate(1.8f);
                            speedButton.setText("1.8X");
                            playSpeed = "1.8";
                        }
                        saveStudyRecord(lastPlayedSecond, "" + playSpeed);
                        break;
                    }
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private void initPlayer() {
        // isVitamioSupport is stored through setVitamioEnabled. The stored play preference then
        // overrides vitamioEnabled in both branches.
        int defaultFormat = 1;
        setVitamioEnabled(CPUUtils.isVitamioSupport());
        AppPreferences.getInstance();
        if (AppPreferences.isPlayVitamio()) {
            vitamioEnabled = true;
            // A negative chrominance lets CPUUtils pick the pixel format. Otherwise 1 selects
            // format 1 and any other value selects 4. In PixelFormat these are RGBA_8888 and
            // RGB_565.
            if (AppPreferences.getInstance().getChrominance() < 0) {
                CPUUtils.setPixelFormat(surfaceHolder);
            } else {
                surfaceHolder.setFormat(AppPreferences.getInstance().getChrominance() != 1 ? 4 : defaultFormat);
            }
            avPlayer = new VitamioVideoPlayer(activity, 0, playList);
            // speedMode is read from preferences only for the Vitamio player. The Android player
            // keeps the value it inherits.
            speedMode = AppPreferences.getInstance().getPlaySpeed();
        } else {
            vitamioEnabled = false;
            // Before Honeycomb a SurfaceView used for video must be of push-buffer type.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
            }
            avPlayer = new AndroidVideoPlayer(activity, 0, playList);
        }
        // The listener is attached before setPlayer hands the player to the base class.
        avPlayer.setListener(playerListener);
        setPlayer(avPlayer);
    }

    private void startPointTestManager() {
        // Each call replaces the manager. Its point times are loaded for the current video, and it
        // reports back through messageHandler and pointTestListener.
        pointTestManager = new PointTestManager(this, courseId, messageHandler);
        pointTestManager.setListener(pointTestListener);
        pointTestManager.loadPointTestTimes(cwareId, playList.getVideoId(), courseKey);
    }

    private void updatePlayProgress() {
        // Only counts while the player reports it is playing, so paused time never becomes watch
        // time.
        if (avPlayer != null && avPlayer.isPlaying()) {
            pendingWatchTicks++;
            updateSeekBar(avPlayer.getCurrentPosition());
            updateSeekBarFromPlayer();
            // The current second is shown as current/total and is also checked against the point
            // times.
            int second = avPlayer.getCurrentPosition() / 1000;
            String current = TimeUtil.formatSeconds(second);
            String total = TimeUtil.formatSeconds(avPlayer.getDuration() / 1000);
            progressText.setText(current + "/" + total);
            checkPointTimes(second);
        }
    }

    private void checkPointTimes(int position) {
        // 检查点题
        if (AppPreferences.getInstance().isUseExamCheck() && pointTestManager != null
                && pointTestManager.startTimes != null && !pointTestManager.startTimes.isEmpty()) {
            // cooldownTicks works as a cooldown in ticks: questions load only after it has counted
            // down to zero and the current second exactly matches a start time.
            if (pointTestManager.cooldownTicks > 0) {
                pointTestManager.cooldownTicks--;
            }
            // Fires only on an exact match of the current second. startTimes and pointTests share
            // indices, so with startTimes [30, 95] the second 95 loads pointTests.get(1).
            int index = pointTestManager.startTimes.indexOf(position);
            if (pointTestManager.cooldownTicks <= 0 && index >= 0) {
                // 如果知识点存在，则加载该知识点下的题
                pointTestManager.loadQuestions(pointTestManager.pointTests.get(index), courseKey);
                // The current lecture div id is stored with the loaded questions.
                pointTestManager.divId = paperView.getDivID();
            }
        }
    }

    /**
     * 服务器要求上传课件类型
     */
    private String buildStudyTypeTag() {
        // The tag combines media type and source. Media type 0 gives "video_" and any other gives
        // "audio_". An online source adds the play source, and anything else adds "local", as in
        // "video_local". If an exception is thrown, the suffix is empty.
        String typeID = "";
        String sourceType;
        try {
            if (playList.getMediaType() == 0) {
                typeID = "video_";
            } else {
                typeID = "audio_";
            }
            sourceType = avPlayer != null && avPlayer.isOnlineSource() ? playList.getPlaySource() : "local";
        } catch (Exception e) {
            e.printStackTrace();
            sourceType = "";
        }
        return typeID + sourceType;
    }

    /**
     * 保存学习记录
     */
    protected void saveStudyRecord(int seconds, String speed) {
        // Fills the start of a segment without uploading it. Starts below 3 seconds become 0, so 2
        // is stored as "0" and 45 as "45". The timestamp and date mark the moment the segment
        // began.
        int start = seconds < 3 ? 0 : seconds;
        studyRecord.setStartTime("" + start);
        studyRecord.setCwareId(cwareId);
        studyRecord.setVideoId(playList.getCurrent().getVideoId());
        studyRecord.setUid(UserSession.getUid());
        studyRecord.setSpeed("" + speed);
        studyRecord.setStartTimestamp("" + System.currentTimeMillis());
        studyRecord.setDate(DateUtil.formatDateTime(new Date()));
    }

    /**
     * 保存播放位置，以便下次继续播放
     */
    private void savePlayPosition() {
        // Saves only once the player is prepared or has completed.
        if (playList != null) {
            try {
                if (playList.getCurrent() != null && (avPlayer.isPrepared() || avPlayer.isCompleted())) {
                    int playPosition = 0;
                    // A completed lesson saves 0, so it starts from the beginning next time. An
                    // unfinished lesson with a position of 0 or less saves nothing, which keeps an
                    // earlier saved position. Errors are only logged.
                    if (!avPlayer.isCompleted()) {
                        playPosition = avPlayer.getCurrentPosition();
                        if (playPosition <= 0) {
                            return;
                        }
                    }
                    playRecorder.savePlayPosition(playList.getVideoId(), playPosition);
                }
            } catch (Exception e) {
                LogUtil.info(logTag, e.toString());
            }
        }
    }

    /**
     * 服务器要求上传课件类型
     */
    protected String getStudyTypeTag() {
        // Same tag as buildStudyTypeTag, except any exception leaves the whole tag as "".
        String tag = "";
        try {
            tag = new StringBuilder().append(playList.getMediaType() == 0 ? "video_" : "audio_")
                    .append(avPlayer.isOnlineSource() ? playList.getPlaySource() : "local").toString();
        } catch (Exception e) {
        }
        return tag;
    }

    // 上传讲义的学习记录
    private void uploadStudyAction() {
        try {
            // The lecture view builds the record for the last played second. It is saved only for
            // a paid subject and when a record exists.
            if (paperView != null) {
                PaperPlayRecord paperAction = paperView.getStudyAction(lastPlayedSecond, UserSession.getUid(),
                        getStudyTypeTag());
                if (isSubjectPaid && paperAction != null) {
                    UserActionService.saveOrUpdateStudyAction(paperAction);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 计算一段播放时间，并上传播放记录
     */
    private void uploadWatchTime(int lastSec) {
        // Closes the current segment and resets the tick count. Example: lastSec 120, 30 ticks at
        // speed 1.5 gives start 120 - 45 - 3 = 72 and end 125. If start is below 0, the segment
        // begins at 0. An unreadable speed counts as 1.0. With no ticks nothing is written, but
        // the count is still reset.
        try {
            int from = 0;
            if (studyRecord != null) {
                if (pendingWatchTicks > 0) {
                    Double speedMultiple = 1.0;
                    try {
                        speedMultiple = Double.valueOf(studyRecord.getSpeed());
                    } catch (Exception e) {
                    }
                    int start = lastSec - (int) (pendingWatchTicks * speedMultiple) - 3;
                    if (start >= 0) {
                        from = start;
                    }
                    // The end is padded 5 seconds past the last played second and is also stored
                    // as the last position.
                    int to = lastSec + 5;
                    if (to > from) {
                        studyRecord.setStartTime("" + from);
                        studyRecord.setEndTime("" + to);
                        studyRecord.setLastPosition("" + to);
                        studyRecord.setEndTimestamp("" + System.currentTimeMillis());
                        UserActionService.insertStudyRecord(studyRecord);
                    }
                }
                pendingWatchTicks = 0;
            }
        } catch (Exception e) {
            LogUtil.error(logTag, e.toString());
        }
    }

    @Override
    protected void onStopPlayback() {
        // Pauses, then runs the full back-button exit: tracking, upload, saving the position, sync
        // and finish.
        pausePlayback();
        onBackClick();
    }

    private void showContentsPopup() {
        // The popup is built using the title bar height. It shows its divider only when point
        // times are loaded.
        if (playlistPopup == null) {
            playlistPopup = new MoreSettingsPopup(activity, titleLayout.getHeight());
        }

        if (pointTestManager != null && pointTestManager.startTimes != null
                && !pointTestManager.startTimes.isEmpty()) {
            playlistPopup.showDivider();
        }

        if (!playlistPopup.isShowing()) {
            View view = findViewById(R.id.fl_player_layout);
            playlistPopup.showAtLocation(view, Gravity.START, 0, 0);
        }
    }

    private void hideContentsPopup() {
        try {
            // Dismissing and then dropping the instance makes the next show build a fresh popup.
            // An IllegalArgumentException from dismiss is only printed.
            if (playlistPopup != null && playlistPopup.isShowing()) {
                playlistPopup.dismiss();
                playlistPopup = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private void showFaqWidget() {
        // The chapter selector is reused between calls. checkVoiceSupport reports its result
        // through faqCallback.
        if (faqWidget == null) {
            faqWidget = new ChapterSelector(activity);
        }
        faqWidget.setStringCallback(faqCallback);
        faqWidget.checkVoiceSupport(courseId);
    }

    private void startFaqAsk() {
        // Two kinds of question are possible. A question chosen in a point test is sent with its
        // id and name. Otherwise the lesson id and a lecture URL built for the current node are
        // sent. Both use type 3.
        autoResume = false;
        Intent intent = new Intent(activity, FaqAskPortraitActivity.class);
        if (questionEntity != null) {
            // 将点题中的试题显示在答疑界面
            intent.putExtra("type", 3);
            intent.putExtra("QNo", questionEntity.getQuestionId());
            intent.putExtra("QNoName", questionEntity.getQuestionName());
        } else {
            // 课件中的答疑
            intent.putExtra("QNo", StringUtil.formatId(playList.getVideoId()));
            String service = ConfigManager.getInstance().getProperties().getProperty("imageapi");
            String location = paperView.getTimelist().getNodeIdAt(avPlayer.getCurrentPosition() / 1000);
            intent.putExtra("url", PaperHtmlUtil.buildPaperUrl(paperView.isNewPaper(), service, cwareUrl, location,
                    cwareId, playList.getVideoId()));
            intent.putExtra("type", 3);
        }
        // Adds the board id from the course, plus labels joining the course name and lesson name.
        // The lesson name alone is used when there is no course name.
        intent.putExtra("siteCourseID", CourseCwareDao.getBoardId(courseId));
        intent.putExtra("from", "<<" + courseName + ">>" + playList.getCurrent().getVideoName());
        if (StringUtil.isNotEmpty(courseName)) {
            intent.putExtra("cName", courseName + ">" + playList.getCurrent().getVideoName());
        } else {
            intent.putExtra("cName", playList.getCurrent().getVideoName());
        }
        // Cleared here so that a later FAQ opens for the courseware position again.
        questionEntity = null;
        // Request code 4097 makes onActivityResult turn auto-start off on return.
        startActivityForResult(intent, 4097);
    }

    private void checkDownloadAllowed() {
        // The request is sent only for a paid subject whose download-open flag is not 1.
        int downloadOpen = DownloadDao.getDownloadOpen(subjectId, UserSession.getUid());
        if (isSubjectPaid && downloadOpen != 1) {
            String versionName = DeviceInfo.getVersionName(activity);
            CourseDownloadRequest courseDownloadRequest = new CourseDownloadRequest(versionName, courseId,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject data) {
                            // Only code 1 is handled. downLoad 1 stores the open flag and starts
                            // the download. Otherwise a positive distanceDay shows the waiting
                            // dialog. Other responses, and network errors (no error listener is
                            // given), do nothing.
                            if (data.optInt("code") == 1) {
                                int downLoad = data.optInt("downLoad");
                                int distanceDay = data.optInt("distanceDay");
                                if (downLoad == 1) {
                                    DownloadDao.updateDownloadOpen(subjectId, UserSession.getUid(), 1);
                                    startDownloadFlow();
                                } else if (distanceDay > 0) {
                                    showPrepareDownloadDialog(distanceDay);
                                }
                            }
                        }
                    }, null);
            // The request is tagged with logTag, so onDestroy cancels it if the screen closes
            // first.
            BaseApplication.getInstance().addRequest(courseDownloadRequest, logTag);
        }
    }

    /**
     * The dialog text includes the number of days from the server. Its action button closes the
     * dialog and opens OpenDownloadActivity.
     */
    @SuppressLint("ShowToast")
    @TargetApi(5)
    private void showPrepareDownloadDialog(int distanceDay) {
        final ExitDialog dialog = new ExitDialog(activity);
        dialog.show();
        ExitDialog.ExitDialogView view = dialog.getViews();
        String str = "\u62b1\u6b49\n\u60a8\u7684\u4e0b\u8f7d\u6587\u4ef6\u6b63\u5728\u51c6\u5907\u4e2d\uff0c\u8fd8\u6709"
                + distanceDay + "\u65e5\u5373\u53ef\u4e0b\u8f7d";
        SpannableString ss = new SpannableString(str);
        ss.setSpan(new AbsoluteSizeSpan(18, true), 0, "\u62b1\u6b49".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new AbsoluteSizeSpan(12, true), "\u62b1\u6b49".length() + 1, str.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        view.messageText.setText(str);
        view.leftButton.setText("\u7533\u8bf7\u63d0\u524d\u5f00\u901a");
        view.rightButton.setText("\u8010\u5fc3\u7b49\u5f85");
        dialog.setOnActionClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.cancel();
                Intent intent = new Intent(activity, OpenDownloadActivity.class);
                startActivity(intent);
            }
        });
    }

    @TargetApi(5)
    private void startDownloadFlow() {
        // Works on the current lesson. The DownloadIndex built from course id and video id is
        // attached to the lesson and used to check whether it is already queued.
        final Lesson lesson = playList.getCurrent();
        DownloadIndex downloadIndex = new DownloadIndex(lesson.getCwId(), lesson.getVideoId());
        final int downloadType = DownloadHelper.getMediaType(lesson);
        // 下载标识
        lesson.setDownloadIndex(downloadIndex);
        // Download state 0 starts a new download, 1 only shows a toast, and 4 resumes. Any other
        // state does nothing.
        if (downloadManager.getIndexList().contains(downloadIndex)) {
            ToastUtil.show(activity, "\u6b63\u5728\u4e0b\u8f7d\u4e2d");
        } else if (lesson.getDownloadState() == 0) {
            // Off Wi-Fi, the download-check setting forbids downloading and shows a tip only.
            // Otherwise the user must confirm mobile data use first. The download path is checked
            // again when they confirm.
            if (!NetworkUtil.isWifi(activity)) {
                if (DownloadConfig.isDownloadCheck()) {
                    showWifiOnlyTip();
                } else {
                    final ExitDialog dialog = new ExitDialog(activity);
                    dialog.show();
                    ExitDialog.ExitDialogView views = dialog.getViews();
                    String text = new StringBuilder().append("\u8bf7\u786e\u8ba4").append("\n")
                            .append("\u60a8\u5c06\u4f7f\u7528\u6d41\u91cf\u8fdb\u884c\u4e0b\u8f7d\uff0c\u8fd0\u8425\u5546\u53ef\u80fd\u4f1a\u6536\u53d6\u6d41\u91cf\u8d39\u7528\uff0c\u8bf7\u786e\u8ba4\u662f\u5426\u7ee7\u7eed")
                            .toString();
                    SpannableString spannable = new SpannableString(text);
                    spannable.setSpan(new AbsoluteSizeSpan(18, true), 0, "\u8bf7\u786e\u8ba4".length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new AbsoluteSizeSpan(12, true), "\u8bf7\u786e\u8ba4".length() + 1, text.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    views.messageText.setText(text);
                    views.leftButton.setText("\u53d6\u6d88");
                    views.rightButton.setText("\u7ee7\u7eed\u7528\u6d41\u91cf\u4e0b\u8f7d");
                    views.leftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    views.rightButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            // An empty path from checkDownloadPath means nothing is downloaded.
                            String path = DownloadHelper.checkDownloadPath(activity);
                            if (StringUtil.isNotEmpty(path)) {
                                downloadVideo(lesson, path, downloadType);
                            }
                        }
                    });
                }
            } else {
                String path = DownloadHelper.checkDownloadPath(activity);
                if (StringUtil.isNotEmpty(path)) {
                    downloadVideo(lesson, path, downloadType);
                }
            }
        } else if (lesson.getDownloadState() == 1) {
            ToastUtil.show(activity, "\u5df2\u4e0b\u8f7d");
        } else if (lesson.getDownloadState() == 4) {
            // The same Wi-Fi gate as a new download, but confirming calls resumeDownload with the
            // stored media type.
            if (!NetworkUtil.isWifi(activity)) {
                if (DownloadConfig.isDownloadCheck()) {
                    showWifiOnlyTip();
                } else {
                    final ExitDialog dialog = new ExitDialog(activity);
                    dialog.show();
                    ExitDialog.ExitDialogView views = dialog.getViews();
                    String text = new StringBuilder().append("\u8bf7\u786e\u8ba4").append("\n")
                            .append("\u60a8\u5c06\u4f7f\u7528\u6d41\u91cf\u8fdb\u884c\u4e0b\u8f7d\uff0c\u8fd0\u8425\u5546\u53ef\u80fd\u4f1a\u6536\u53d6\u6d41\u91cf\u8d39\u7528\uff0c\u8bf7\u786e\u8ba4\u662f\u5426\u7ee7\u7eed")
                            .toString();
                    SpannableString spannable = new SpannableString(text);
                    spannable.setSpan(new AbsoluteSizeSpan(18, true), 0, "\u8bf7\u786e\u8ba4".length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    spannable.setSpan(new AbsoluteSizeSpan(12, true), "\u8bf7\u786e\u8ba4".length() + 1, text.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    views.messageText.setText(text);
                    views.leftButton.setText("\u53d6\u6d88");
                    views.rightButton.setText("\u7ee7\u7eed\u7528\u6d41\u91cf\u4e0b\u8f7d");
                    views.leftButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                        }
                    });
                    views.rightButton.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            dialog.cancel();
                            String path = DownloadHelper.checkDownloadPath(activity);
                            if (StringUtil.isNotEmpty(path)) {
                                resumeDownload(lesson, path);
                            }
                        }
                    });
                }
            } else {
                String path = DownloadHelper.checkDownloadPath(activity);
                if (StringUtil.isNotEmpty(path)) {
                    resumeDownload(lesson, path);
                }
            }
        }
    }

    /**
     * A one-button tip. The left button is hidden and the child at index 1 of the dialog's third
     * child is removed.
     */
    @TargetApi(5)
    private void showWifiOnlyTip() {
        ExitDialog dialog = new ExitDialog(activity);
        dialog.show();
        ExitDialog.ExitDialogView views = dialog.getViews();
        String text = new StringBuilder().append("\u8bf7\u786e\u8ba4").append("\n")
                .append("\u4e3a\u8282\u7701\u6d41\u91cf\u8d39\u7528\uff0c\u7cfb\u7edf\u8bbe\u7f6e\u4e86\u4ec5\u5728wifi\u73af\u5883\u4e0b\u4e0b\u8f7d\uff0c\u5982\u9700\u7528\u6d41\u91cf\u4e0b\u8f7d\uff0c\u8bf7\u5230\u201c\u6211\u7684\u201d-\u201c\u8bbe\u7f6e\u201d-\u201c\u4e0b\u8f7d\u8bbe\u7f6e\u201d\u4e2d\u8fdb\u884c\u8c03\u6574\u3002")
                .toString();
        SpannableString spannable = new SpannableString(text);
        spannable.setSpan(new AbsoluteSizeSpan(18, true), 0, "\u8bf7\u786e\u8ba4".length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannable.setSpan(new AbsoluteSizeSpan(12, true), "\u8bf7\u786e\u8ba4".length() + 1, text.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        views.messageText.setText(text);
        views.rightButton.setText("\u77e5\u9053\u4e86");
        views.leftButton.setVisibility(View.GONE);
        LinearLayout layout01 = (LinearLayout) views.getChildAt(2);
        layout01.removeViewAt(1);
        LogUtil.info(logTag, "checkAvalilableDownloadPath\u4e2d\u7f51\u7edc\u8bbe\u7f6e\u4e0d\u5bf9");
    }

    /**
     * Stores the chosen media type on the lesson first, because buildMediaUrl and later resumes
     * read it. An empty URL shows a toast and queues nothing.
     */
    private void downloadVideo(Lesson video, String savePath, int playType) {
        video.setMediaType(playType);
        String downloadUrl = DownloadUrls.buildMediaUrl(video, playType, UserSession.getSid());
        if (StringUtil.isEmpty(downloadUrl)) {
            ToastUtil.show(activity,
                    "\u60a8\u8981\u4e0b\u8f7d\u7684\u6587\u4ef6\u6b63\u5728\u5236\u4f5c\u4e2d\uff0c\u6682\u4e0d\u63d0\u4f9b\u4e0b\u8f7d\uff01");
        } else {
            // A zip URL gets a signed query. pkey is the MD5 of uid, the formatted time and a
            // fixed suffix, and uid and ptime are added next to it. The join uses "&" when the URL
            // already has a "?" and "?" otherwise.
            if (downloadUrl.contains(".zip")) {
                video.setFileName(video.getVideoName() + ".zip");
                String uid = UserSession.getUid();
                String ptime = DateUtil.formatDateTime(new Date());
                String pkey = Md5Util.md5Utf8(uid + ptime + "YOUR_PKEY_SALT");
                video.setDownloadUrl(downloadUrl.contains("?")
                        ? downloadUrl + "&pkey=" + pkey + "&uid=" + uid + "&ptime=" + ptime
                        : downloadUrl + "?pkey=" + pkey + "&uid=" + uid + "&ptime=" + ptime);
            } else {// mp3视频类型
                video.setFileName(video.getVideoName());
                // Other URLs are used as given, or passed through toSecureUrl when the URL-check
                // setting is on.
                if (DownloadConfig.isDownloadUrlCheck()) {
                    video.setDownloadUrl(StringUtil.toSecureUrl(downloadUrl));
                } else {
                    video.setDownloadUrl(downloadUrl);
                }
            }
            fillDownloadInfo(video);
            // Only a lesson without a stored path gets one. The path is savePath/cwId/formatted
            // video id, recorded in the download table with state "0", so a retry reuses the same
            // folder.
            if (StringUtil.isEmpty(video.getDownloadPath())) {
                String savePathDir = savePath + File.separator + video.getCwId()
                        + File.separator + StringUtil.formatId(video.getVideoId());
                DownloadDao.insertDownload(cwareId, video.getVideoId(), playType, UserSession.getUid(), savePathDir, "0");
                video.setDownloadPath(savePathDir);
            }
            try {
                TrackingAgent.courseUserDownloadVideoRecord(UserSession.getUid(), cwareId, video.getVideoId());
            } catch (Exception e) {
                LogUtil.error(logTag, e.toString());
            }
            // Queues the task and records the download with the tracking service first.
            downloadManager.addTask(video);
            ToastUtil.show(activity, "\u5f00\u59cb\u4e0b\u8f7d");
        }
    }

    private void resumeDownload(Lesson video, String savePath) {
        // Rebuilds the URL from the media type stored by downloadVideo, with the same signing and
        // URL-check rules.
        String downloadUrl = DownloadUrls.buildMediaUrl(video, video.getMediaType(), UserSession.getSid());
        if (StringUtil.isEmpty(downloadUrl)) {
            ToastUtil.show(activity,
                    "\u60a8\u8981\u4e0b\u8f7d\u7684\u6587\u4ef6\u6b63\u5728\u5236\u4f5c\u4e2d\uff0c\u6682\u4e0d\u63d0\u4f9b\u4e0b\u8f7d\uff01");
            LogUtil.info(logTag, "\u542f\u52a8\u7ee7\u7eed\u4e0b\u8f7d\u65f6downloadUrl=" + downloadUrl);
        } else {
            if (downloadUrl.contains(".zip")) {
                video.setFileName(video.getVideoName() + ".zip");
                String uid = UserSession.getUid();
                String ptime = DateUtil.formatDateTime(new Date());
                String pkey = Md5Util.md5Utf8(uid + ptime + "YOUR_PKEY_SALT");
                video.setDownloadUrl(downloadUrl.contains("?")
                        ? downloadUrl + "&pkey=" + pkey + "&uid=" + uid + "&ptime=" + ptime
                        : downloadUrl + "?pkey=" + pkey + "&uid=" + uid + "&ptime=" + ptime);
            } else {
                video.setFileName(video.getVideoName());
                if (DownloadConfig.isDownloadUrlCheck()) {
                    video.setDownloadUrl(StringUtil.toSecureUrl(downloadUrl));
                } else {
                    video.setDownloadUrl(downloadUrl);
                }
            }
            fillDownloadInfo(video);
            // The stored path must contain "/". Its parent folder is checked for 300 units of free
            // space through FileSpaceUtil. If there is not enough, the download moves to a new
            // folder under savePath and the table row is updated.
            if (!FileSpaceUtil.hasEnoughSpace(
                    video.getDownloadPath().substring(0, video.getDownloadPath().lastIndexOf("/")), 300)) {
                String savePathDir = savePath + File.separator + video.getCwId()
                        + File.separator + StringUtil.formatId(video.getVideoId());
                DownloadDao.updatePath(cwareId, video.getVideoId(), UserSession.getUid(), savePathDir);
                video.setDownloadPath(savePathDir);
            }
            downloadManager.addTask(video);
            ToastUtil.show(activity, "\u7ee7\u7eed\u4e0b\u8f7d");
        }
    }

    /**
     * Marks the lesson with subject ownership, session id and site code before it is queued.
     */
    private void fillDownloadInfo(Lesson lesson) {
        lesson.setSpecialSubject(CourseDao.hasCourse(subjectId, UserSession.getUid()));
        lesson.setSchoolId(UserSession.getSid());
        lesson.setSiteCode(CurrentSiteCode.getSiteCode());
    }

    /**
     * The popup is created with fontSizeClickListener, which handles its font and background
     * buttons. It shows at the bottom-left of the player frame.
     */
    private void showSettingsPopup() {
        if (settingsPopup == null) {
            settingsPopup = new VideoSettingPopWindow(activity, fontSizeClickListener);
        }

        if (!settingsPopup.isShowing()) {
            View view = findViewById(R.id.fl_player_layout);
            settingsPopup.showAtLocation(view, Gravity.START | Gravity.BOTTOM, 0, 0);
        }
    }

    private void hideSettingsPopup() {
        try {
            if (settingsPopup != null && settingsPopup.isShowing()) {
                settingsPopup.dismiss();
                // Dropping the instance means the next show builds a new popup.
                settingsPopup = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resets all four background swatches to plain colors, so that only the tapped one keeps its
     * selected shape. It runs only from the popup's own buttons, so settingsPopup is not null.
     */
    private void updateSettingColors() {
        settingsPopup.findTextViewById(R.id.video_backSecond).setBackgroundColor(
                getResources().getColor(R.color.colorSecond));
        settingsPopup.findTextViewById(R.id.video_backFourth).setBackgroundColor(
                getResources().getColor(R.color.colorFourth));
        settingsPopup.findTextViewById(R.id.video_backThrid).setBackgroundColor(
                getResources().getColor(R.color.colorThird));
        settingsPopup.findTextViewById(R.id.video_backDefault).setBackgroundColor(
                getResources().getColor(R.color.colorDefault));
    }

    protected void showNotePanel() {
        autoResume = false;
        // Mode 1 is used only in paper mode for a lesson of media type 1. All other cases use mode
        // 0.
        int mode = lectureMode || playList.getMediaType() != 1 ? 0 : 1;
        noteView = new NoteView(activity, mode, cwareId, playList.getVideoId(),
                avPlayer.getCurrentPosition(), UserSession.getUid());
        noteView.setListener(new PositionListener() {
            @Override
            public void onPositionChanged(int position) {
                closeNotePanel(position);
            }
        });
        // The panel is added over the player frame. Closing it reports a position through
        // PositionListener, where -1 means resume without seeking.
        playerContainer.addView(noteView.getRootView());
        showNotePanelState();
    }

    /** The player's position in milliseconds; the note panel reads it when a note is saved. */
    public int getCurrentPlayPosition() {
        return avPlayer.getCurrentPosition();
    }

    /**
     * Sets isNoteShowing, which stops startPlayback from playing while the panel is open.
     */
    private void showNotePanelState() {
        if (noteView != null) {
            noteView.show();
            noteView.loadData();
        }
        isNoteShowing = true;
        hideControls();
    }

    private void closeNotePanel(int position) {
        if (noteView != null) {
            noteView.hide();
        }
        isNoteShowing = false;
        showControls();
        // -1 resumes in place. Any other position is also stored as pendingSeekPosition, so a
        // reload resumes there as well.
        if (-1 == position) {
            startPlayback();
        } else {
            this.pendingSeekPosition = position;
            avPlayer.seekTo(position);
            updateSeekBar(position);
            startPlayback();
        }
    }

    /**
     * Acts only on a prepared player.
     */
    @Override
    protected void togglePlaybackSpeed() {
        if (avPlayer != null && avPlayer.isPrepared()) {
            AppPreferences.getInstance();
            // Without the Vitamio player, the screen relaunches itself with the same intent and
            // stores the Vitamio preference. The relaunched instance then builds the Vitamio
            // player in initPlayer.
            if (!AppPreferences.isPlayVitamio()) {
                Vitamio.isInitialized(this);
                Intent intent = getIntent();
                finish();
                startActivity(intent);
                AppPreferences.getInstance();
                AppPreferences.setPlayVitamio(true);
            }
            AppPreferences.getInstance();
            // After the switch above the flag reads true, so the speed popup toggles in this
            // instance too. The not-supported toast shows only if the flag is still false.
            if (AppPreferences.isPlayVitamio()) {
                if (speedPopup != null && speedPopup.isShowing()) {
                    hideSpeedPopup();
                } else {
                    showSpeedPopup();
                }
            } else {
                ToastUtil.show(getApplicationContext(), R.string.player_device_not_support_speed);
            }
        }
    }

    /**
     * The speed popup uses speedClickListener and shows at the bottom-right of the player frame.
     */
    private void showSpeedPopup() {
        if (speedPopup == null) {
            speedPopup = new SpeedPopup(activity, speedClickListener);
        }

        if (!speedPopup.isShowing()) {
            View view = findViewById(R.id.fl_player_layout);
            speedPopup.showAtLocation(view, Gravity.END | Gravity.BOTTOM, 0, 0);
        }
    }

    private void hideSpeedPopup() {
        try {
            if (speedPopup != null && speedPopup.isShowing()) {
                speedPopup.dismiss();
                speedPopup = null;
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void showControls() {
        super.showControls();
        // The lock icon returns only in lecture mode and only when the base class has actually
        // shown the controls.
        if (!controlsHidden && lectureMode) {
            lockImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void hideControls() {
        super.hideControls();
        // The lists and mask close only when the base class really hid the controls. The three
        // popups are closed in every case.
        if (controlsHidden) {
            videoListView.setVisibility(View.GONE);
            learnResListView.setVisibility(View.GONE);
            trainListView.setVisibility(View.GONE);
            translucentMask.setVisibility(View.GONE);
        }
        hideContentsPopup();
        hideSettingsPopup();
        hideSpeedPopup();
    }

    /**
     * Acts only when there is no player or it is prepared. PAUSE or CONTINUE is tracked at the
     * current second.
     */
    @Override
    protected void togglePlayPause() {
        if (avPlayer == null || avPlayer.isPrepared()) {
            if (avPlayer != null && avPlayer.isPlaying()) {
                pausePlayback();
                try {
                    TrackingAgent.courseUserActionRecord(UserSession.getUid(), cwareId, playList.getCurrent().getVideoId(),
                            PlayerAction.PAUSE, "" + avPlayer.getCurrentPosition() / 1000, "", "", "", "",
                            buildStudyTypeTag());
                } catch (Exception e) {
                    LogUtil.error(logTag, e.toString());
                }
            } else {
                startPlayback();
                try {
                    TrackingAgent.courseUserActionRecord(UserSession.getUid(), cwareId, playList.getCurrent().getVideoId(),
                            PlayerAction.CONTINUE, "" + avPlayer.getCurrentPosition() / 1000, "", "", "", "",
                            buildStudyTypeTag());
                } catch (Exception e) {
                    LogUtil.error(logTag, e.toString());
                }
                // Resuming schedules the ten-second auto-hide of the controls.
                messageHandler.sendEmptyMessageDelayed(131072, 10000L);
            }
        }
    }

    /**
     * Saves the position and uploads the segment before anything else. Even a refused move
     * therefore ends the current segment.
     */
    @Override
    protected void playPreviousVideo() {
        // 切换视频时，保存播放时间
        savePlayPosition();
        // 切换视频的时候结束播放并上传信息给服务器
        if (isSubjectPaid) {
            uploadStudyAction();
            uploadWatchTime(lastPlayedSecond);
        }
        // Offline, the previous lesson must exist and be downloaded. A missing previous lesson
        // shows the first-video toast, and an undownloaded one the no-network toast.
        if (!NetworkUtil.isNetworkConnected(activity)
                && (playList.peekPrevious() == null || playList.peekPrevious().getDownloadState() != 1)) {
            if (playList.peekPrevious() == null) {
                ToastUtil.show(getApplicationContext(), R.string.player_first_video);
            } else {
                ToastUtil.show(getApplicationContext(), R.string.global_no_internet);
            }
        } else {
            if (avPlayer != null && !playList.isFirst()) {
                avPlayer.resetEncodeFile();
            }
            if (playList.isFirst()) {
                ToastUtil.show(activity, R.string.player_first_video);
            } else {
                // The point markers of the old lesson are cleared before the move.
                sideBar.setPointTimes(null);
                if (playList.moveToPrevious()) {
                    try {
                        // Sent after the move, so it carries the new lesson id with the old
                        // lesson's position.
                        TrackingAgent.courseUserActionRecord(UserSession.getUid(), cwareId,
                                playList.getCurrent().getVideoId(), PlayerAction.LAST_LECTURE,
                                "" + avPlayer.getCurrentPosition() / 1000, "", "", "", "", buildStudyTypeTag());
                    } catch (Exception e) {
                        LogUtil.error(logTag, e.toString());
                    }
                    // If the new lesson cannot start, the list moves back to the one still shown.
                    if (!switchVideo(0)) {
                        playList.moveToNext();
                    }
                }
            }
        }
    }

    /**
     * Same steps as playPreviousVideo in the forward direction. Any exception is logged instead of
     * thrown.
     */
    @Override
    protected void playNextVideo() {
        try {
            // 切换视频时，保存播放时间
            savePlayPosition();
            // 切换视频的时候结束播放并上传信息给服务器
            if (isSubjectPaid) {
                uploadStudyAction();
                uploadWatchTime(lastPlayedSecond);
            }
            if (!NetworkUtil.isNetworkConnected(activity)) {
                if (playList == null) {
                    return;
                }
                if (playList.peekNext() == null || playList.peekNext().getDownloadState() != 1) {
                    if (playList.peekNext() == null) {
                        ToastUtil.show(activity, R.string.player_last_video);
                        return;
                    }
                    ToastUtil.show(getApplicationContext(), R.string.global_no_internet);
                    return;
                }
            }
            if (avPlayer != null && !playList.isLast()) {
                avPlayer.resetEncodeFile();
            }
            if (playList.isLast()) {
                ToastUtil.show(activity, R.string.player_last_video);
            } else {
                sideBar.setPointTimes(null);
                if (playList.moveToNext()) {
                    try {
                        TrackingAgent.courseUserActionRecord(UserSession.getUid(), cwareId,
                                playList.getCurrent().getVideoId(), PlayerAction.NEXT_LECTURE,
                                "" + avPlayer.getCurrentPosition() / 1000, "", "", "", "", buildStudyTypeTag());
                    } catch (Exception e) {
                        LogUtil.error(logTag, e.toString());
                    }
                    // The paused flag is cleared first. Otherwise prepareVideo, with resume index
                    // 1 and a paused player, would load the new lesson as online.
                    if (avPlayer != null && avPlayer.isPaused()) {
                        avPlayer.setPaused(false);
                    }
                    if (!switchVideo(0)) {
                        playList.moveToPrevious();
                    }
                }
            }
        } catch (Exception e) {
            LogUtil.error(logTag, e.toString());
        }
    }

    /**
     * Created once and reused. A call made while the popup is already showing is ignored.
     */
    private void showNextVideoPopup(int type) {
        if (nextVideoPopup == null) {
            nextVideoPopup = new NextVideoPopup(activity, nextVideoClickListener);
        }
        if (!nextVideoPopup.isShowing()) {
            View view = findViewById(R.id.fl_player_layout);
            nextVideoPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
            switch (type) {
                // Type 1 is the end of a lesson. With point times loaded it shows the practice
                // button and always counts down to auto-next. Otherwise the button is hidden and
                // auto-next follows the continuation preference.
                case 1:
                    // 视频播放完成，如果知识点存在，则显示“随堂练习”的按钮
                    if (pointTestManager != null && pointTestManager.startTimes != null
                            && !pointTestManager.startTimes.isEmpty()) {
                        nextVideoPopup.getKnowButton().setText("\u968f\u5802\u7ec3\u4e60");
                        nextVideoPopup.getKnowButton().setVisibility(View.VISIBLE);
                        nextVideoPopup.getMessageView().setText("\u60a8\u53ef\u4ee5\u505a\u4e00\u505a\u672c\u8bfe\u4ef6\u76f8\u5173\u77e5\u8bc6\u70b9\u7684\u7ec3\u4e60\u5de9\u56fa\u5b66\u4e60\u6548\u679c");
                        nextVideoPopup.setAutoNext(true);
                        nextVideoPopup.startCountdown();
                        nextVideoPopup.getKnowButton().setEnabled(true);
                        break;
                    }
                    nextVideoPopup.getKnowButton().setVisibility(View.GONE);
                    nextVideoPopup.getMessageView().setText("\u672c\u8282\u8bfe\u5df2\u5b8c\u6210\uff0c\u5373\u5c06\u8fdb\u5165\u4e0b\u4e00\u8bb2\u3002");
                    if (AppPreferences.getInstance().getPlayContinuation()) {
                        nextVideoPopup.setAutoNext(true);
                    } else {
                        nextVideoPopup.setAutoNext(false);
                    }
                    nextVideoPopup.startCountdown();
                    break;
                // Types 2 and 3 only set the message and info texts. They start no countdown and
                // do not change the button.
                case 2:// 视频读取失败
                    nextVideoPopup.getMessageView().setText("\u89c6\u9891\u8bfb\u53d6\u5931\u8d25\n\u53ef\u80fd\u662f\u7f51\u7edc\u4e0d\u7a33\u5b9a\u5bfc\u81f4\uff0c\u8bf7\u91cd\u8bd5\u3002");
                    nextVideoPopup.getInfoView().setText("\u5c0f\u63d0\u793a\uff1a\u8bfe\u4ef6\u4e0b\u8f7d\u5230\u624b\u673a\u4e0a\u542c\u8bfe\u4f1a\u66f4\u6d41\u7545\u3002");
                    break;
                case 3:// 课件损坏
                    nextVideoPopup.getMessageView().setText("\u8bfe\u4ef6\u5df2\u7ecf\u635f\u574f\uff0c\u7cfb\u7edf\u5df2\u7ecf\u81ea\u52a8\u590d\u539f\u5230\u672a\u4e0b\u8f7d\u72b6\u6001\u3002\n\u8bf7\u91cd\u65b0\u4e0b\u8f7d\uff0c\u6216\u8005\u4f7f\u7528\u5728\u7ebf\u5b66\u4e60");
                    nextVideoPopup.getInfoView().setText("\u5c0f\u63d0\u793a\uff1a\u7cfb\u7edf\u7ba1\u7406\u8f6f\u4ef6\u53ef\u80fd\u4f1a\u5c06\u8bfe\u4ef6\u89c6\u4e3a\u5927\u6587\u4ef6\u63d0\u793a\u5220\u9664\uff0c\u8bf7\u5728\u4f7f\u7528\u8fd9\u7c7b\u5e94\u7528\u65f6\u6ce8\u610f\u3002");
                    break;
                default:
                    break;
            }
        }
    }

    private void hideNextVideoPopup() {
        try {
            if (nextVideoPopup != null && nextVideoPopup.isShowing()) {
                nextVideoPopup.dismiss();
            }
        } catch (Exception e) {
            LogUtil.error(logTag, e.toString());
        }
    }

    /**
     * Returns true when a load was started. It also returns true when the Wi-Fi-only rule stops an
     * undownloaded lesson, which means callers do not roll back the index. In every other refusal
     * it returns false.
     */
    private boolean switchVideo(int isPause) {
        boolean switched = false;
        Lesson nCourse = playList.getCurrent();
        if (nCourse != null) {
            // 如果是练习
            if (nCourse.getVideoType() != null && nCourse.getVideoType().equalsIgnoreCase("3")) {
                // A lesson of video type "3" opens PaperActivity with the lesson's ids, name and
                // download path and closes this player. switchVideo still returns false.
                Intent intent = new Intent(this, PaperActivity.class);
                Bundle evaluateBundle = new Bundle();
                evaluateBundle.putString("videoID", nCourse.getVideoId());
                evaluateBundle.putString("cwareID", cwareId);
                evaluateBundle.putString("cwareUrl", cwareUrl);
                evaluateBundle.putString("videoName", nCourse.getVideoName());
                evaluateBundle.putString("downloadPath", nCourse.getDownloadPath());
                intent.putExtras(evaluateBundle);
                startActivity(intent);
                // A lesson whose audition flag is "0" cannot be played on an unpaid subject. The
                // user gets the purchase dialog or, if logged out, the login dialog.
                finish();
            } else if (!isSubjectPaid && "0".equals(nCourse.getAuditionFlag())) {
                // 课件不可试听，且还没有购买课程
                if (UserSession.isLoggedIn()) {
                    showPurchaseDialog();
                } else {
                    showLoginDialog();
                }
            } else {
                // A download type of -1 means the lesson is not on the device, so it needs a
                // network. The Wi-Fi-only rule also applies.
                int playType = DownloadDao.getDownloadType(cwareId, playList.getVideoId());
                if (playType == -1) {
                    if (!NetworkUtil.isNetworkConnected(activity)) {
                        ToastUtil.show(getApplicationContext(), R.string.global_no_internet);
                        return switched;
                    }
                    if (AppPreferences.getInstance().isPlayCheck() && !NetworkUtil.isWifi(activity)) {
                        ToastUtil.show(getApplicationContext(), R.string.global_open_only_wifi);
                        return true;
                    }
                }
                // The title and lecture view are switched to the new lesson before navigateTo
                // picks its source.
                titleText.setText(nCourse.getVideoName());
                if (paperView != null) {
                    paperView.init(cwareId, cwareUrl, playList.getVideoId(), playList.getLocalPath());
                    paperView.loadPaper();
                }

                playList.navigateTo(playType, isPause);
                // The view mode follows the new lesson's media type, but only if loading started.
                if (prepareVideo()) {
                    if (nCourse.getMediaType() == 0) {
                        showLectureMode();
                    } else {
                        showPaperMode();
                    }
                    switched = true;
                }
            }
        }
        return switched;
    }

    /**
     * OK pauses and opens login with request code 131074. Cancel reloads the current lesson and
     * plays it, as the purchase dialog does.
     */
    private void showLoginDialog() {
        final Dialog dialog = new Dialog(activity, R.style.ShopDialogStyle);
        dialog.setContentView(R.layout.custom_shop_dialog);
        dialog.findViewById(R.id.dailog_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                autoResume = false;
                pausePlayback();
                startLoginActivity();
            }
        });
        dialog.findViewById(R.id.dailog_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                prepareVideo();
                resetPlayUi();
                startPlayback();
            }
        });
        dialog.show();
    }

    private void startLoginActivity() {
        autoResume = false;
        startActivityForResult(new Intent(activity, LoginActivity.class), 131074);
    }

    /**
     * Reuses the login dialog layout with purchase texts. OK pauses and opens the purchase flow,
     * and cancel reloads and plays.
     */
    private void showPurchaseDialog() {
        final Dialog dialog = new Dialog(activity, R.style.ShopDialogStyle);
        dialog.setContentView(R.layout.custom_shop_dialog);
        TextView dialogMessage = (TextView) dialog.findViewById(R.id.dialog_message);
        dialogMessage.setText("\u60a8\u9700\u8981\u8d2d\u4e70\u8bfe\u7a0b\u540e\u624d\u80fd\u4f7f\u7528\u3002");
        TextView ok = (TextView) dialog.findViewById(R.id.dailog_ok);
        ok.setText("\u7acb\u5373\u8d2d\u4e70");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                autoResume = false;
                pausePlayback();
                startPurchase();
            }
        });
        TextView cancel = (TextView) dialog.findViewById(R.id.dailog_cancel);
        cancel.setText("\u6682\u4e0d");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                prepareVideo();
                resetPlayUi();
                startPlayback();
            }
        });
        dialog.show();
    }

    /**
     * Clears autoResume, because the purchase screens take over.
     */
    private void startPurchase() {
        autoResume = false;
        openMajorChooser();
    }

    /**
     * The major id comes from the session. Id 65 opens MajorAreaListActivity and any other valid
     * id opens ChooseSubjectAndCourseActivity. An id that cannot be parsed becomes -1 and is only
     * logged.
     */
    private void openMajorChooser() {
        int majorId;
        try {
            majorId = Integer.valueOf(UserSession.getMid());
        } catch (NumberFormatException e) {
            e.printStackTrace();
            majorId = -1;
        }

        if (65 == majorId) {// 医学
            Intent intent = new Intent(activity, MajorAreaListActivity.class);
            intent.putExtra("Major_Id", majorId);
            startActivity(intent);
        } else if (-1 != majorId) {
            Intent intent = new Intent(activity, ChooseSubjectAndCourseActivity.class);
            intent.putExtra("Major_Id", majorId);
            startActivity(intent);
        } else {
            Log.e(logTag, "major id \u9519\u8bef!");
        }
    }

    /**
     * Only online sources are resumed here. Local playback is left as it is.
     */
    @Override
    protected void resumePlaybackIfNeeded() {
        if (avPlayer != null && avPlayer.isOnlineSource()) {
            startPlayback();
        }
    }

    /**
     * The matching pause hook also ignores local playback.
     */
    @Override
    protected void pausePlaybackIfNeeded() {
        if (avPlayer != null && avPlayer.isOnlineSource()) {
            pausePlayback();
        }
    }

    /**
     * When a gesture ends, the volume or brightness change is reported as its start and latest
     * percentages. Then any pending drag is applied and the touch state is reset. Any exception is
     * logged.
     */
    @Override
    protected void onTouchEnd(BasePlayerActivity.TouchType type) {
        try {
            if (type == BasePlayerActivity.TouchType.VolumeTouch) {
                brightVolumeLayout.setVisibility(View.GONE);
                String volume = volumeRange[0] + "-" + volumeRange[1];
                // 上传音量设置
                try {
                    TrackingAgent.courseUserActionRecord(UserSession.getUid(), cwareId, playList.getCurrent().getVideoId(),
                            PlayerAction.VOLUME, "" + avPlayer.getCurrentPosition() / 1000, "", "", volume, "",
                            buildStudyTypeTag());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (type == BasePlayerActivity.TouchType.BrightTouch) {
                brightVolumeLayout.setVisibility(View.GONE);
                String bright = brightRange[0] + "-" + brightRange[1];
                // 上传亮度设置
                try {
                    TrackingAgent.courseUserActionRecord(UserSession.getUid(), cwareId, playList.getCurrent().getVideoId(),
                            PlayerAction.SET_COLOR, "" + avPlayer.getCurrentPosition() / 1000, "", "", "", bright,
                            buildStudyTypeTag());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (dragPosition > 0) {
                seekToDragPosition();
                dragPosition = 0;
            }
            // Clears touchState and fastSeekBase and hides the fast-seek overlay, so the next
            // gesture captures a fresh base.
            resetTouchState();
        } catch (Exception e) {
            LogUtil.error(logTag, e.toString());
        }
    }

    private void resetTouchState() {
        touchState = -1;
        fastSeekBase = -1;
        fastSeekLayout.setVisibility(View.INVISIBLE);
    }

    /**
     * Uploads the segment before the jump, tracks DRAG from the current second to the target
     * second, then seeks and resyncs the lecture view.
     */
    private void seekToDragPosition() {
        if (isSubjectPaid) {
            uploadWatchTime(lastPlayedSecond);
        }
        // 上传拖动进度
        try {
            TrackingAgent.courseUserActionRecord(UserSession.getUid(), cwareId, playList.getCurrent().getVideoId(),
                    PlayerAction.DRAG, "" + avPlayer.getCurrentPosition() / 1000, "" + dragPosition / 1000, "", "", "",
                    buildStudyTypeTag());
        } catch (Exception e) {
            LogUtil.error(logTag, e.toString());
        }
        avPlayer.seekTo(dragPosition);
        updateSeekBarFromPlayer();
    }

    /**
     * Syncs the lecture view to the current second. When the second falls in a different lecture
     * node, the lecture study action is uploaded and the view scrolls to that node. Otherwise one
     * second is added to the lecture's study time.
     */
    private void updateSeekBarFromPlayer() {
        int current = avPlayer.getCurrentPosition() / 1000;
        String curLocation = paperView.getTimelist().getNodeIdAt(current);
        if (StringUtil.isNotEmpty(curLocation) && !curLocation.equals(paperView.getDivID())) {
            // 记录打开讲义的时间
            uploadStudyAction();
            paperView.syncPaper(curLocation);
        } else {
            paperView.studyTime++;
        }
        // Updated on every call, so uploads and new segments start from the latest second.
        lastPlayedSecond = current;
    }

    /**
     * An unknown duration of 0 uses a maximum of 180000. Positions below 0 or at or beyond the
     * maximum leave the progress unchanged.
     */
    private void updateSeekBar(int position) {
        int duration = avPlayer.getDuration();
        int max = duration == 0 ? 180000 : duration;
        seekBar.setMax(max);
        if (position >= 0 && position < seekBar.getMax()) {
            seekBar.setProgress(position);
        }
    }

    /**
     * The gesture distance is divided by 5 and used as a fraction of the duration. A move of 0.5
     * gives 0.1.
     */
    @Override
    protected void onSeekGesture(float gestureMoveX) {
        updateFastSeek(gestureMoveX / 5.0F);
    }

    /**
     * The base position is captured on the first call of a gesture, and negative values are
     * clamped to 0.
     */
    private void updateFastSeek(float value) {
        if (fastSeekBase == -1) {
            fastSeekBase = avPlayer.getCurrentPosition();
            if (fastSeekBase < 0) {
                fastSeekBase = 0;
            }
            fastSeekLayout.setVisibility(View.VISIBLE);
        }
        try {
            // The icon is chosen by the sign of the move. An OutOfMemoryError while loading it is
            // caught, so the seek still updates.
            if (avPlayer.getDuration() * value > 0.0F) {
                fastSeekIcon.setImageResource(R.drawable.fast_rewind);
            } else {
                fastSeekIcon.setImageResource(R.drawable.fast_foward);
            }
        } catch (OutOfMemoryError oe) {
            oe.printStackTrace();
        }
        // Target = duration × fraction + base, clamped to [0, duration]. Example: duration 600000,
        // base 100000, fraction 0.1 gives 160000. A fraction of -0.5 gives -200000, clamped to 0.
        dragPosition = (int) (avPlayer.getDuration() * value) + fastSeekBase;
        if (dragPosition > avPlayer.getDuration()) {
            dragPosition = avPlayer.getDuration();
        } else if (dragPosition < 0) {
            dragPosition = 0;
        }
        updateSeekBar(dragPosition);
        progressText.setText(TimeUtil.formatSeconds(dragPosition / 1000) + "/"
                + TimeUtil.formatSeconds(avPlayer.getDuration() / 1000));
        progressText.invalidate();
        fastSeekText.setText(Html.fromHtml("<font color='#0E85C5'>"
                + TimeUtil.formatSeconds(dragPosition / 1000) + "</font>/"
                + TimeUtil.formatSeconds(avPlayer.getDuration() / 1000)));
        fastSeekText.invalidate();
    }

    /**
     * Shows the raw value and tracks it as a percentage with integer division. For example, 7 of
     * 15 gives 46. The first event of a gesture sets both the start and the latest value.
     */
    @Override
    protected void onVolumeChanged(int currentVolume, int maxVolume) {
        brightVolumeLayout.setVisibility(View.VISIBLE);
        brightVolumeTitle.setText("\u97f3\u91cf");
        brightVolumeValue.setText(currentVolume + "/" + maxVolume);

        if (volumeRange[0] == -1) {
            volumeRange[0] = currentVolume * 100 / maxVolume;
            volumeRange[1] = currentVolume * 100 / maxVolume;
        } else {
            volumeRange[1] = currentVolume * 100 / maxVolume;
        }
    }

    /**
     * Same as volume for brightness. The result is reported as the SET_COLOR action.
     */
    @Override
    protected void onBrightnessChanged(int currentBright, int maxBright) {
        brightVolumeLayout.setVisibility(View.VISIBLE);
        brightVolumeTitle.setText("\u4eae\u5ea6");
        brightVolumeValue.setText(currentBright + "/" + maxBright);

        if (brightRange[0] == -1) {
            brightRange[0] = currentBright * 100 / maxBright;
            brightRange[1] = currentBright * 100 / maxBright;
        } else {
            brightRange[1] = currentBright * 100 / maxBright;
        }
    }

    /**
     * Acts only on a prepared player. It tracks DRAG from the current second to the bar's second,
     * uploads the segment, seeks, and resyncs the lecture view.
     */
    @Override
    protected void onSeekBarStopTracking(SeekBar bar) {
        if (avPlayer != null && avPlayer.isPrepared()) {
            // 上传拖动进度
            try {
                TrackingAgent.courseUserActionRecord(UserSession.getUid(), cwareId, playList.getCurrent().getVideoId(),
                        PlayerAction.DRAG, "" + avPlayer.getCurrentPosition() / 1000, "" + bar.getProgress() / 1000,
                        "", "", "", buildStudyTypeTag());
            } catch (Exception e) {
                LogUtil.error(logTag, e.toString());
            }
            // The upload happens before the seek, so the closing segment ends at the old position.
            if (isSubjectPaid) {
                uploadWatchTime(lastPlayedSecond);
            }
            avPlayer.seekTo(bar.getProgress());
            updateSeekBarFromPlayer();
        }
    }

    @Override
    protected void onSeekBarStartTracking(SeekBar bar) {
        if (isSubjectPaid) {
            uploadWatchTime(lastPlayedSecond);
        }
    }

    /**
     * The progress text is refreshed on every bar change, including changes made by code. Errors
     * are only printed.
     */
    @Override
    protected void onSeekBarProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        try {
            progressText.setText(TimeUtil.formatSeconds(progress / 1000) + "/"
                    + TimeUtil.formatSeconds(avPlayer.getDuration() / 1000));
            progressText.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Online sources need a network and, when the play check is on, Wi-Fi.
     */
    private void startPlayback() {
        if (avPlayer != null && avPlayer.isOnlineSource()) {
            if (NetworkUtil.isNetworkConnected(activity)) {
                if (!NetworkUtil.isWifi(activity) && AppPreferences.getInstance().isPlayCheck()) {
                    ToastUtil.show(activity, R.string.global_please_use_wifi);
                } else {
                    // Plays only if the note panel is closed, no point-test panel is showing, and
                    // no point-test player is attached. Otherwise it pauses instead. Local sources
                    // use the same rule below.
                    if (!isNoteShowing && (pointTestListener == null || pointTestView == null || !pointTestView.showing)) {
                        if (!isNoteShowing && (pointTestManager == null || pointTestManager.player == null
                                || !pointTestManager.player.attached)) {
                            avPlayer.play();
                        } else {
                            pausePlayback();
                        }
                    } else {
                        pausePlayback();
                    }
                    playButton.setBackgroundResource(R.drawable.pause_button);
                }
            } else {
                ToastUtil.show(activity, R.string.global_no_internet);
            }
        } else {
            if (!isNoteShowing && (pointTestListener == null || pointTestView == null || !pointTestView.showing)) {
                if (!isNoteShowing && (pointTestManager == null || pointTestManager.player == null
                        || !pointTestManager.player.attached)) {
                    avPlayer.play();
                } else {
                    pausePlayback();
                }
            } else {
                pausePlayback();
            }
            playButton.setBackgroundResource(R.drawable.pause_button);
        }
    }

    /**
     * Safe to call without a player. The button always shows the play image afterwards.
     */
    private void pausePlayback() {
        if (avPlayer != null) {
            avPlayer.pause();
        }
        playButton.setBackgroundResource(R.drawable.play_button);
    }

    /**
     * Size and format changes need no handling, because onResume adjusts the video size.
     */
    @Override
    protected void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * The player needs the surface before it can load. A recreated surface first saves the
     * prepared position (code -3), then reloads the lesson, and onPlay resumes from that saved
     * position.
     */
    @Override
    protected void onSurfaceCreated(SurfaceHolder holder) {
        this.surfaceHolder = holder;
        avPlayer.setSurfaceView(surfaceView);
        avPlayer.setSurfaceHolder(this.surfaceHolder);
        LogUtil.info(logTag, "surfaceCreated............");
        if (playerListener != null) {
            playerListener.onSeekTo(-3);
        }
        prepareVideo();
    }

    /**
     * Code -2 saves the position while the player is still prepared, then the encode file is
     * reset.
     */
    @Override
    protected void onSurfaceDestroyed(SurfaceHolder holder) {
        LogUtil.info(logTag, "surfaceDestroyed..........");
        if (playerListener != null) {
            playerListener.onSeekTo(-2);
        }
        if (avPlayer != null) {
            avPlayer.resetEncodeFile();
        }
    }

    /**
     * Always loads the current lesson online, after checking the network and the Wi-Fi-only rule.
     * It is used as the retry when a local file is missing.
     */
    protected void startVideo() {
        if (!NetworkUtil.isNetworkConnected(activity)) {
            ToastUtil.show(getApplicationContext(), R.string.global_no_internet);
            resetPlayUi();
        } else if (AppPreferences.getInstance().isPlayCheck() && !NetworkUtil.isWifi(activity)) {
            ToastUtil.show(getApplicationContext(), R.string.global_open_only_wifi);
            resetPlayUi();
        } else {
            avPlayer.loadVideo(playList.getCurrent(), true, playList.getPlaySource(), UserSession.getSid());
        }
    }

    /**
     * Returns true when loadVideo was called. The loading text shows only when the player is not
     * already playing.
     */
    protected boolean prepareVideo() {
        boolean prepared = false;
        if (avPlayer != null && !avPlayer.isPlaying()) {
            showLoadingText(getResources().getString(R.string.player_load_rtsp));
        }
        // With a network, the lesson plays online when the resume index is 1 and the player is
        // paused. It plays locally when it is downloaded (state 1). Otherwise it plays online, but
        // only with a non-empty play source. Without a network it plays locally unless the resume
        // index is -1.
        int playAction = playList.getResumeIndex();
        boolean online;
        if (NetworkUtil.isNetworkConnected(activity)) {
            if (playAction == 1 && avPlayer.isPaused()) {
                online = true;
            } else if (playList.getCurrent().getDownloadState() == 1) {
                online = false;
            } else {
                if (!StringUtil.isNotEmpty(playList.getPlaySource())) {
                    ToastUtil.show(getApplicationContext(), R.string.player_no_url);
                    resetPlayUi();
                    return prepared;
                }
                online = true;
            }
        } else {
            if (playAction == -1) {
                ToastUtil.show(getApplicationContext(), R.string.global_no_internet);
                resetPlayUi();
                return prepared;
            }
            online = false;
        }
        // The Wi-Fi-only rule applies only to online playback. Local files play on any connection.
        if (online && AppPreferences.getInstance().isPlayCheck() && !NetworkUtil.isWifi(activity)) {
            ToastUtil.show(getApplicationContext(), R.string.global_open_only_wifi);
            resetPlayUi();
        } else {
            avPlayer.loadVideo(playList.getCurrent(), online, playList.getPlaySource(), UserSession.getSid());
            prepared = true;
        }
        return prepared;
    }

    /**
     * Resumes the player before the base class's onStart runs.
     */
    @Override
    protected void onStart() {
        LogUtil.info(logTag, "onStart");
        onPlayerResume();
        super.onStart();
    }

    /**
     * Only a prepared player resumes, and the controls are hidden while it plays.
     */
    @Override
    protected void onPlayerResume() {
        if (avPlayer != null && avPlayer.isPrepared()) {
            startPlayback();
            hideControls();
        }
    }

    /**
     * Only a prepared player pauses, and the controls are shown so the user can resume.
     */
    @Override
    protected void onPlayerPause() {
        if (avPlayer != null && avPlayer.isPrepared()) {
            pausePlayback();
            showControls();
        }
    }

    /**
     * Unless the screen is locked, the controls are shown. An open note panel keeps the video
     * paused.
     */
    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.info(logTag, "onResume");
        if (!locked) {
            showControls();
            if (isNoteShowing) {
                pausePlayback();
                autoResume = false;
            }
        }
        // The longer window side is always passed first, so the Vitamio player is sized for
        // landscape.
        if (vitamioEnabled && avPlayer != null) {
            int width = getWindowManager().getDefaultDisplay().getWidth();
            int height = getWindowManager().getDefaultDisplay().getHeight();
            if (width > height) {
                avPlayer.adjustVideoSize(width, height);
            } else {
                avPlayer.adjustVideoSize(height, width);
            }
        }

        // The receivers, shake listener and battery receiver registered here are paired with the
        // unregister calls in onPause.
        downloadManager = DownloadManager.getController();

        registerDownloadReceivers();
        registerOrientationListener();
        registerBatteryReceiver();
    }

    /**
     * Saves the position and uploads any open segment before the receivers are released.
     */
    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.info(logTag, "onPause");

        if (avPlayer != null && avPlayer.isPrepared()) {
            savePlayPosition();
        }

        if (isSubjectPaid) {
            uploadStudyAction();
            uploadWatchTime(lastPlayedSecond);
        }

        unregisterDownloadReceivers();
        unregisterBatteryReceiver();
        unregisterOrientationListener();
    }

    /**
     * Cancels this screen's network requests, stops the clock, and releases the lecture view and
     * the player. It removes all handler messages so delayed hides cannot run after destruction,
     * then drops the references.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.info(logTag, "onDestroy");
        BaseApplication.getInstance().cancelRequests(logTag);

        if (clockTimer != null) {
            clockTimer.cancel();
        }

        if (paperView != null) {
            paperView.release();
        }
        if (avPlayer != null) {
            avPlayer.stop();
            avPlayer.releaseResources();
        }

        if (messageHandler != null) {
            messageHandler.removeCallbacksAndMessages(null);
        }
        messageHandler = null;
        pointTestManager = null;
        playList = null;
        downloadManager = null;
        avPlayer = null;
        paperView = null;
        clockTimer = null;
        playerListener = null;
        broadcastManager = null;
    }

    /**
     * Toggles between play and pause and shows a toast for the new state.
     */
    @Override
    protected void togglePlayback() {
        if (avPlayer != null && avPlayer.isPlaying()) {
            pausePlayback();
            ToastUtil.show(activity, "\u89c6\u9891\u5df2\u6682\u505c");
        } else {
            startPlayback();
            ToastUtil.show(activity, "\u89c6\u9891\u5f00\u59cb\u64ad\u653e");
        }
    }

    /**
     * Both receivers listen on local broadcasts. onPause unregisters them and sets them to null,
     * so each onResume creates new ones.
     */
    private void registerDownloadReceivers() {
        addonReceiver = new AddonDownloadReceiver(activity);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obdera.libarm.downlaod");
        broadcastManager.registerReceiver(addonReceiver, filter);
        // The download receiver gets the shared lesson list, so progress broadcasts update the
        // same lessons the player uses.
        if (downloadReceiver == null) {
            downloadReceiver = new DownloadReceiver(videoList, cwareId);
            filter = new IntentFilter();
            filter.addAction("com.obdera.frame.downloadUpdate");
        }
        broadcastManager.registerReceiver(downloadReceiver, filter);
    }

    private void unregisterDownloadReceivers() {
        if (addonReceiver != null) {
            broadcastManager.unregisterReceiver(addonReceiver);
        }
        if (downloadReceiver != null) {
            broadcastManager.unregisterReceiver(downloadReceiver);
        }
        addonReceiver = null;
        downloadReceiver = null;
    }

    /**
     * The shake listener is a shared instance. It is started here and stopped in onPause.
     */
    private void registerOrientationListener() {
        orientationListener = ShakeListener.getInstance(activity);
        orientationListener.setOnShakeListener(orientationCallback);
        orientationListener.start();
    }

    private void unregisterOrientationListener() {
        if (orientationListener != null) {
            orientationListener.stop();
        }
        orientationListener = null;
    }

    /**
     * Battery broadcasts go through the system, not through the local broadcast manager.
     */
    private void registerBatteryReceiver() {
        batteryReceiver = new BatteryReceiver(batteryImage);
        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, batteryFilter);
    }

    private void unregisterBatteryReceiver() {
        if (batteryReceiver != null) {
            unregisterReceiver(batteryReceiver);
        }
        batteryReceiver = null;
    }

    /**
     * Request 0 with result 1 returns a position in milliseconds. It is seeked to and also kept as
     * pendingSeekPosition for a reload. Requests 4097 and 4098 turn auto-start off. A login
     * request (131074) that returns 131075 closes the player.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == 1) {
            LogUtil.error(logTag, "position=" + data.getIntExtra("position", 0));
            pendingSeekPosition = data.getIntExtra("position", 0);
            avPlayer.seekTo(data.getIntExtra("position", 0));
            updateSeekBar(data.getIntExtra("position", 0));
            startPlayback();
            showControls();
        }

        if ((requestCode == 4098 || requestCode == 4097) && avPlayer != null) {
            avPlayer.setAutoStart(false);
        }

        if (requestCode == 131074 && resultCode == 131075) {
            finish();
        }
    }

    /**
     * The menu key shows the controls unless the screen is locked, and the headset button toggles
     * play and pause.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        LogUtil.info(logTag, "onKeyDown");
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (locked) {
                ToastHelper.showToast(activity, "\u5df2\u9501\u5c4f");
                return false;
            }
            showControls();
        } else {
            if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
                togglePlayPause();
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                // While locked, back is refused unless this is the last lesson and it has
                // completed.
                if (isLocked() && (!playList.isLast() || !avPlayer.isCompleted())) {
                    ToastHelper.showToast(activity, "\u5df2\u9501\u5c4f");
                    return false;
                }
                // Back closes one layer at a time: the note panel, the point-test player, the
                // point-test panel, then the more-settings popup. Each of these except the note
                // panel also resumes playback. Only when none is open does back leave the player.
                if (isNoteShowing) {
                    closeNotePanel(-1);
                    return true;
                }
                if (pointTestManager != null && pointTestManager.player != null && pointTestManager.player.attached) {
                    pointTestManager.player.detach();
                    startPlayback();
                    return true;
                }
                if (pointTestView != null && pointTestView.showing) {
                    pointTestView.dismiss();
                    startPlayback();
                    return true;
                }
                if (moreSettingsPopup != null && moreSettingsPopup.isShowing()) {
                    moreSettingsPopup.dismiss();
                    startPlayback();
                    return true;
                }
                if (avPlayer != null && avPlayer.isPrepared()) {
                    pausePlayback();
                    onBackClick();
                } else {
                    onBackClick();
                }
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Tracks STOP_PLAY_VIDEO, uploads the open segment and saves the position. With a network it
     * starts SyncService with the course study behaviour command, then finishes.
     */
    private void onBackClick() {
        LogUtil.info(logTag, "\u5173\u95ed\u64ad\u653e\u5668\uff0c\u91ca\u653e\u8d44\u6e90");
        StatisticsAgent.onEvent(activity, "Player_Return");
        // 结束播放上传信息给服务器
        try {
            TrackingAgent.courseUserActionRecord(UserSession.getUid(), cwareId, playList.getCurrent().getVideoId(),
                    PlayerAction.STOP_PLAY_VIDEO, "" + avPlayer.getCurrentPosition() / 1000, "", "", "", "",
                    buildStudyTypeTag());
        } catch (Exception e) {
            LogUtil.error(logTag, e.toString());
        }

        if (isSubjectPaid) {
            uploadStudyAction();
            uploadWatchTime(lastPlayedSecond);
        }
        savePlayPosition();
        if (NetworkUtil.isNetworkConnected(this)) {
            // 有网络的时候开启同步
            Intent intent = new Intent(this, SyncService.class);
            intent.putExtra("isNew", true);
            intent.putExtra("cmd", "COURSE_STUDY_BEHAVIOR");
            startService(intent);
        }

        finishWithResult();
    }

    /**
     * When the screen was opened from "continue_study", the course progress is refreshed and
     * written to the courseware table once it arrives.
     */
    private void finishWithResult() {
        String from = getIntent().getStringExtra("from");
        if (!StringUtil.isEmpty(from) && "continue_study".equals(from) && courseId != null) {
            CourseProgressHelper.loadCourseProgress(this, courseId, new ItemSelectDialog.EmptyCallback<Double>() {
                @Override
                public void onSuccess(Double progress) {
                    try {
                        CourseCwareDao.updateCwareProgress("" + progress.doubleValue(), courseId);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        // Finishes right away. The progress callback above may complete after the screen has
        // closed.
        finish();
    }
}
