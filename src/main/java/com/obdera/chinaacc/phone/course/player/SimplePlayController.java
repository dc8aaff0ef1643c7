/*
 * Plays a course video full screen on top of BasePlayerActivity. It reads the course and video
 * list from the launching Intent, finds the layout's views and hides most of them, then joins a
 * ClassroomPlayer to a PlaybackController that tracks the current item. Playback starts from the
 * surface callbacks: onSurfaceCreated gives the surface to the player and calls prepareAndPlay,
 * which picks a network or local source and applies the Wi-Fi-only setting before loadVideo.
 * Player events come back through playerListener, and delayed UI work (auto-hiding controls,
 * hiding the lock icon, the loading view) goes through uiHandler by message code. Gestures, the
 * seek bar, keys, the lock button, shake orientation and the exit popup all drive the same
 * startPlayback and pausePlayer helpers.
 */
package com.obdera.chinaacc.phone.course.player;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.baseplayer.BasePlayerActivity;
import com.obdera.baseplayer.listener.PlaybackControlListener;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.player.controller.PlaybackController;
import com.obdera.chinaacc.phone.course.player.listener.BatteryReceiver;
import com.obdera.chinaacc.phone.course.player.utils.ShakeListener;
import com.obdera.chinaacc.phone.course.player.utils.SideBar;
import com.obdera.chinaacc.phone.course.player.widget.ExitPopup;
import com.obdera.chinaacc.phone.course.player.widget.PlayerLoadingView;
import com.obdera.chinaacc.phone.course.ui.CourseActivity;
import com.obdera.chinaacc.phone.faq.view2.ToastHelper;
import com.obdera.classroom.cdelplayer.ClassroomPlayer;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.TimeUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 课程播放主类
 */
public class SimplePlayController extends BasePlayerActivity {
    /**
     * Created in initPlayer and nulled in onDestroy; its prepared, playing and online-source state
     * decides what the play, pause, lock and key handlers do.
     */
    private ClassroomPlayer avPlayer;

    /**
     * Background timer that refreshes the clock text; cancelled and nulled in onDestroy.
     */
    private Timer playTimer;

    private String cwId;
    private String cwareId;
    private String cwareUrl;
    private ViewGroup playerLayout;
    private String subjectId;
    private int pendingState = 0;
    private boolean touchLocked = false;
    protected boolean controlsVisible = true;

    private TextView titleTextView, sysTimeText;
    private ImageView batteryImage;
    private Button videoSettingButton, payButton;
    private ImageView settingMoreImage;
    private View buttonLine;
    private Button paperButton;
    private Button noteButton;
    private Button translucentButton;

    private ImageView videoFullImage;
    private ImageView progressImage;
    private TextView videoListButton, faqButton, downloadButton;
    private TextView fastSeekText,examButton;

    private ViewGroup brightVolumeLayout, progressLayout;

    private TextView brightVolumeTitle, brightVolumeValue;

    private PlayerLoadingView loadingView;
    /**
     * 视频快进快退起始位置
     */
    private int seekStartPos = -1;
    private BatteryReceiver batteryReceiver;
    /**
     * Also used as the request tag cancelled in onDestroy, so requests sent under this tag are
     * dropped when the screen closes.
     */
    private String logTag = "PlayController";
    /**
     * Incremented once per updateProgress call made while the player is playing.
     */
    private int playTickCount = 0;
    private String playbackSpeed = "1.0";
    /**
     * Read from the "index" extra and passed with videoList to PlaybackController as its starting
     * item.
     */
    protected int videoIndex = 1;

    private LinearLayout videoLayout;

    protected String url = "";

    /**
     * Slot 0 keeps the first max * 100 / step value seen by onVolumeChanged and slot 1 the latest
     * one; -1 in slot 0 means no change has been seen yet.
     */
    private int[] volumeRange = {-1, -1};
    /**
     * Same first/latest pair as volumeRange, filled by onBrightnessChanged.
     */
    private int[] brightnessRange = {-1, -1};

    /**
     * Callbacks from the player. This class also calls onSeekTo itself: onSurfaceCreated passes -3
     * and onSurfaceDestroyed passes -2.
     */
    private PlaybackControlListener playerListener = new PlaybackControlListener() {

        @Override
        public void onComplete() {
            // Posts message 131072 ten seconds after completion; the handler then hides the
            // controls and the lock icon.
            uiHandler.sendEmptyMessageDelayed(
                    131072, 10000);
        }

        @Override
        public void onStop() {
            // A stop event tries to start again right away, so the network and Wi-Fi checks in
            // startPlayback still apply.
            startPlayback();

        }

        @Override
        public void onPlay() {
            if (avPlayer == null) {
                LogUtil.info(logTag,
                        "onPrepared()----->avplayUI=null");
            } else {
                // The UI is reset first, then playback resumes from position 0 and the button
                // shows the pause icon.
                resetPlayUi();
                avPlayer.seekAndResume(0);
                playButton.setBackgroundResource(R.drawable.pause_button);
                avPlayer.getVideoView().invalidate();

            }
        }

        @Override
        public boolean onSeekTo(int errorCode) {
            if (errorCode == -1) {
                ToastUtil.showToast(activity, R.string.player_no_url);
                resetPlayUi();
            } else if (errorCode == -2) {
                if (avPlayer != null && avPlayer.isPrepared()) {
                    onIdle();
                }

            } else if (errorCode == -3) {
                if (avPlayer != null && avPlayer.isPrepared()) {
                    onIdle();
                }
            } else if (errorCode == -4) {
                ToastUtil.showToast(activity, R.string.player_error_file);
            } else if (errorCode == -5) {
                ToastUtil.showToast(activity, R.string.player_sdcard_notexists);
                checkNetworkAndPlay();
            } else if (errorCode == -6) {
                ToastUtil.showToast(activity, R.string.player_file_notexists);
                checkNetworkAndPlay();
            } else if (errorCode == 4100) {
                ToastUtil.showToast(getApplicationContext(), R.string.player_error_connection);
                resetPlayUi();
            } else if (errorCode == 4097) {
                ToastUtil.showToast(getApplicationContext(), R.string.global_no_internet);
                resetPlayUi();
            } else if (errorCode == 4099) {
                ToastUtil.showToast(getApplicationContext(), R.string.player_error_connection);
                resetPlayUi();
            } else {
                // 各种网络异常状况的try_catch
                try {
                    // Any other code shows the connection message when the play mode is not 1 or
                    // the player is paused, and the file-error message otherwise; exceptions here
                    // are only logged.
                    if ((playbackInfo != null && playbackInfo.getPlayMode() != 1) || (avPlayer != null && avPlayer.isPaused())) {
                        ToastUtil.showToast(SimplePlayController.this, R.string.player_error_connection);
                    } else {
                        ToastUtil.showToast(SimplePlayController.this, R.string.player_error_file);
                    }
                    onIdle();
                } catch (Exception e) {
                    LogUtil.error(logTag, e.toString());
                }
            }
            return false;
        }

        @Override
        public void onPause() {

        }

        @Override
        public void onVolumeChanged(int state) {
            // The null check covers calls made after onDestroy has cleared uiHandler.
            if (uiHandler != null) {
                // State 0 posts 998 (show and animate the loading view); any other value posts 997
                // (hide it).
                if (state == 0) {// 开始显示
                    uiHandler.sendEmptyMessage(998);
                } else {
                    // 结束显示
                    uiHandler.sendEmptyMessage(997);
                }
            }
        }

        @Override
        public boolean isPlaying() {
            // Serves as the progress tick: each call refreshes the seek bar and the time text, and
            // the result is always false.
            updateProgress();
            return false;
        }
    };

    /**
     * Built in createUiHandler during initData; cleared of pending messages and nulled in
     * onDestroy.
     */
    private Handler uiHandler;

    @Override
    protected void setupLayout() {// 加载播放器布局
        this.setContentView(R.layout.player_layout);
    }

    @Override
    protected void readIntentExtras() {
        // getExtras returns null when the Intent carries none, so the caller must supply these
        // keys; "videos" must hold a Serializable ArrayList.
        Bundle bundle = getIntent().getExtras();
        cwId = bundle.getString("cwID");
        cwareId = bundle.getString("cwareID");
        cwareUrl = bundle.getString("cwareUrl");
        videoIndex = bundle.getInt("index");
        videoList = (ArrayList) bundle.getSerializable("videos");
        subjectId = bundle.getString("subjectID");
        url = bundle.getString("url");
        // Whether the current user owns subjectId, as recorded by CourseDao.
        hasSubjectAccess = CourseDao.hasCourse(subjectId, UserSession.getUid());
        LogUtil.info(logTag, "cwID=" + cwId + " cwareID=" + cwareId
                + " cwareUrl=" + cwareUrl + " videoIndex=" + videoIndex + " url=" + url);

    }

    @Override
    protected void initViews() {
        // The views found here are later used without null checks by resetPlayerViews, the handler
        // and the listeners, so player_layout must contain every id.
        playerLayout = (ViewGroup) findViewById(R.id.fl_player_layout);
//		播放器容器
        surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
        surfaceHolder = surfaceView.getHolder();
//		视频加载界面
        loadingView = (PlayerLoadingView) findViewById(R.id.loadingView);
//		隐藏试卷内容界面
        paperLayout = (LinearLayout) findViewById(R.id.paperView);
        paperLayout.setVisibility(View.GONE);
//        隐藏
        showToolButton = findViewById(R.id.player_show_tool_btn);
        showToolButton.setVisibility(View.GONE);
//        顶部导航条
        titleLayout = (ViewGroup) findViewById(R.id.title_layout);
//        标题
        titleTextView = (TextView) findViewById(R.id.titleTextView);
//        后退按钮
        backButton = findViewById(R.id.backButton);
        ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);
//        支付按钮,隐藏
        payButton = (Button) findViewById(R.id.payButton);
        payButton.setVisibility(View.GONE);
//        时间
        sysTimeText = (TextView) findViewById(R.id.sysTimeText);
//        电池
        batteryImage = (ImageView) findViewById(R.id.sysBatteryImage);
//        更多设置按钮
        settingMoreImage = (ImageView) findViewById(R.id.setting_more);
        settingMoreImage.setVisibility(View.GONE);
//        底部按钮栏
        toolsLayout = (ViewGroup) findViewById(R.id.tools_layout);
//        去掉高亮背景
        ((LinearLayout) findViewById(R.id.list)).setBackgroundResource(R.color.transparent);
//		目录按钮
        videoListButton = (TextView) findViewById(R.id.videolist_btn);
        videoListButton.setVisibility(View.GONE);
//		作业测试按钮
        examButton = (TextView) findViewById(R.id.exam_btn);
//		提问按钮
        faqButton = (TextView) findViewById(R.id.faq_btn);
        faqButton.setVisibility(View.GONE);
//      下载按钮
        downloadButton = (TextView) findViewById(R.id.download_btn);
        downloadButton.setVisibility(View.GONE);//隐藏下载按钮
//        按钮竖线条  
        buttonLine = findViewById(R.id.v_btn_line);
        findViewById(R.id.v_btn_line01).setVisibility(View.GONE);//进度条线条(上)隐藏
        findViewById(R.id.v_btn_line02).setVisibility(View.GONE);//进度条线条(下)隐藏
//    	控制屏锁按钮
        
         lockImage = ((ImageView) findViewById(R.id.imageLock));

//		视频播放界面透明按钮
        translucentButton = (Button) findViewById(R.id.translucentButton);
        translucentButton.setVisibility(View.GONE);//隐藏透明按钮
//        播放控制栏
        controlLayout = (ViewGroup) findViewById(R.id.controlLayout);
//        声音调节条
        sideBar = (SideBar) findViewById(R.id.sideBar);
        sideBar.setVisibility(View.GONE);
//        进度条
        seekBar = (SeekBar) findViewById(R.id.trackSeekbar);
//        进度文字
        progressText = (TextView) findViewById(R.id.progressTextView);
//        音频播放模式容器
        videoLayout = (LinearLayout) findViewById(R.id.video_layout);
//		视频全屏
        videoFullImage = (ImageView) findViewById(R.id.video_full);
//		设置按钮,隐藏
        videoSettingButton = (Button) findViewById(R.id.video_setting);
        videoSettingButton.setVisibility(View.GONE);
//        播放按钮
        playButton = findViewById(R.id.playButton);
//		隐藏上一章按钮
        previousButton = findViewById(R.id.previousButton);
        previousButton.setVisibility(View.GONE);
//      隐藏下一章按钮
        nextButton = findViewById(R.id.nextButton);
        nextButton.setVisibility(View.GONE);
//		笔记
        noteButton = (Button) findViewById(R.id.note_btn);
        noteButton.setVisibility(View.GONE);//隐藏笔记按钮
//		播放速度
        speedButton = findViewById(R.id.speed_btn);
        speedButton.setVisibility(View.GONE);
//		试卷选择按钮
        paperButton = (Button) findViewById(R.id.paper_btn);
        paperButton.setVisibility(View.GONE);//隐藏选择试卷按钮
//		屏幕中间进度容器，音量和亮度
        brightVolumeLayout = (ViewGroup) findViewById(R.id.bright_volume_layout);
//		屏幕中间音量进度文字标题
        brightVolumeTitle = (TextView) findViewById(R.id.bright_volume_title_text);
//		屏幕中间音量进度文字数值
        brightVolumeValue = (TextView) findViewById(R.id.bright_volume_value_text);

        progressImage = ((ImageView) findViewById(R.id.play_progress_image));
//        播放拖动时间
        fastSeekText = (TextView) findViewById(R.id.play_progress_text);
//        快进后退容器
        progressLayout = (ViewGroup) findViewById(R.id.play_progress_layout);
    }

    @Override
    protected void initData() {

        // Order matters: the PlaybackController must exist before initPlayer passes it to the
        // player, and the handler must exist before player callbacks post to it. setPlayer passes
        // the finished player to the base class last.
        playbackInfo = new PlaybackController(videoIndex, videoList);
        startClock();
        createUiHandler();
        initPlayer();
        resetPlayerViews();
        setPlayer(avPlayer);
    }

    /**
     * 添加监听器
     */
    @Override
    protected void bindListeners() {
        super.bindListeners();
        lockImage.setOnClickListener(lockClickListener);
        videoFullImage.setOnClickListener(fullScreenClickListener);
    }

    /**
     * 播放器时钟
     */
    private void startClock() {
        playTimer = new Timer();
        final Calendar calendar = Calendar.getInstance();
        // Runs at once and then every 1000 ms on the timer's own thread. The text change is posted
        // to the view because views may only be changed on the UI thread.
        playTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                long time = System.currentTimeMillis();
                calendar.setTimeInMillis(time);
                sysTimeText.post(new Runnable() {
                    @Override
                    public void run() {
                        // Minutes below 10 get a leading zero and hours do not, so 9:05 shows as
                        // "9:05" and 14:30 as "14:30". The same Calendar is set on the timer
                        // thread and read in the posted runnable.
                        if (calendar.get(Calendar.MINUTE) < 10) {
                            sysTimeText.setText(calendar.get(Calendar.HOUR_OF_DAY) + ":0" + calendar.get(Calendar.MINUTE));
                        } else {
                            sysTimeText.setText(calendar.get(Calendar.HOUR_OF_DAY) + ":" + calendar.get(Calendar.MINUTE));
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    private void resetPlayerViews() {
        // Lecture mode changes showControls and the lock button, which hide the tool button and
        // lock icon differently when it is on.
        lectureMode = true;
        paperLayout.setVisibility(View.GONE);
        progressText.setTextColor(getResources().getColor(R.color.player_time_text));
        showToolButton.setVisibility(View.GONE);
        videoLayout.setVisibility(View.GONE);
        lockImage.setVisibility(View.VISIBLE);
    }


    protected void createUiHandler() {
        // A Handler built without a Looper binds to the looper of the creating thread, so messages
        // run on that thread.
        uiHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                // Auto-hide, sent 10 s after playback starts in togglePlayPause or after
                // completion.
                case 131072:
                    hideControls();
                    if (lockImage.getVisibility() == View.VISIBLE) {
                        lockImage.setVisibility(View.GONE);
                    }
                    break;
                // Sent 3 s after the screen is locked, so the lock icon disappears on its own.
                case 999:
                    lockImage.setVisibility(View.GONE);
                    break;
//				打开加载动画
                case 998:
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.startAnimation();
                    break;
//				关闭加载动画
                case 997:
                    loadingView.setVisibility(View.GONE);
                    break;
                default:
                    break;
                }
                super.handleMessage(msg);
            }
        };
    }

    private void initPlayer() {
        // Before Honeycomb a SurfaceView needs SURFACE_TYPE_PUSH_BUFFERS for a media player to
        // draw into it; later versions set this automatically.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        }
        // No surface is attached yet; onSurfaceCreated gives the view and holder to the player
        // before loading starts.
        avPlayer = new AndroidVideoPlayer(activity, 0, playbackInfo);
        avPlayer.setListener(playerListener);
    }

    private void updateProgress() {
        // Only runs while playing. With position 65000 ms and duration 600000 ms, formatTime
        // receives 65 and 600 seconds for the "current/total" text.
        if (avPlayer != null && avPlayer.isPlaying()) {
            playTickCount++;
            updateSeekBar(avPlayer.getCurrentPosition());
            String currntTime = TimeUtil.formatTime(avPlayer.getCurrentPosition() / 1000);
            String toatleTime = TimeUtil.formatTime(avPlayer.getDuration() / 1000);
            progressText.setText(currntTime + "/" + toatleTime);
        }
    }

    private void onIdle() {
    }

    @Override
    protected void onStopPlayback() {
        // A stop request from the base class pauses first and then asks through the exit popup.
        pausePlayer();
        showExitDialog();
    }

    @Override
    protected void togglePlaybackSpeed() {

    }

    @Override
    protected void showControls() {
        super.showControls();
        // After the base class shows the controls, the lock icon comes back only in lecture mode
        // and while controlsHidden is false.
        if (!controlsHidden && lectureMode) {
            lockImage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void hideControls() {
        super.hideControls();
        if (controlsHidden) {
            translucentButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void togglePlayPause() {
        // Ignored while a player exists but is not prepared. A playing player is paused; otherwise
        // playback starts and the controls are set to auto-hide after 10 s.
        if (avPlayer == null || avPlayer.isPrepared()) {
            if (avPlayer != null
                    && avPlayer.isPlaying()) {
                pausePlayer();
            } else {
                startPlayback();
                uiHandler.sendEmptyMessageDelayed(
                        131072, 10000);
            }
        }
    }

    @Override
    protected void playPreviousVideo() {

    }

    @Override
    protected void playNextVideo() {

    }

    @Override
    protected void resumePlaybackIfNeeded() {
        // Only online sources are resumed or paused by these hooks; local playback is left as it
        // is.
        if (avPlayer != null && avPlayer.isOnlineSource()) {
            startPlayback();
        }
    }

    @Override
    protected void pausePlaybackIfNeeded() {
        if (avPlayer != null && avPlayer.isOnlineSource()) {
            pausePlayer();
        }
    }

    @Override
    protected void onTouchEnd(BasePlayerActivity.TouchType touchType) {

        try {
            // Both volume and brightness gestures share one overlay, which is hidden when the
            // touch ends.
            if (touchType == BasePlayerActivity.TouchType.VolumeTouch) {
                brightVolumeLayout.setVisibility(View.GONE);
            } else if (touchType == BasePlayerActivity.TouchType.BrightTouch) {
                brightVolumeLayout.setVisibility(View.GONE);
            }
            // The seek collected by seekByGesture is applied only when the target is above 0, so
            // dragging back to the very start is not applied. Resetting to 0 keeps the next
            // gesture from reusing an old target.
            if (seekTargetPos > 0) {
                applySeek();
                seekTargetPos = 0;
            }
            resetSeekState();
        } catch (Exception e) {
            LogUtil.error(logTag, e.toString());
        }
    }

    private void resetSeekState() {
        // Setting seekStartPos back to -1 makes the next seekByGesture capture a fresh starting
        // position.
        touchState = -1;
        seekStartPos = -1;
        progressLayout.setVisibility(View.INVISIBLE);
    }

    private void applySeek() {
        // Needs a non-null player; onTouchEnd's catch block absorbs the failure otherwise.
        avPlayer.seekTo(seekTargetPos);
    }

    private void updateSeekBar(int position) {
        int totalTime = avPlayer.getDuration();
        // A duration of 0 (not yet known) falls back to a maximum of 180000. Positions outside [0,
        // max) leave the bar unchanged; with that fallback, 200000 would be ignored.
        if (totalTime == 0) {
            totalTime = 180000;
        }
        seekBar.setMax(totalTime);
//        设置进度及时间
        if (position >= 0 && position < seekBar.getMax()) {
            seekBar.setProgress(position);
        }
    }

    @Override
    protected void onSeekGesture(float values) {
        // The gesture value is scaled by 1/5 and used as a fraction of the total duration.
        seekByGesture(values / 5.0f);
    }

    /**
     * 根据手势偏移比例计算目标播放位置（限制在[0, duration]内），并更新进度显示
     * @param delta 偏移占总时长的比例
     */
    private void seekByGesture(float delta) {
        // The start position is captured only on the first move of a gesture; a negative position
        // is clamped to 0 and the seek overlay is shown.
        if (seekStartPos == -1) {
            seekStartPos = avPlayer.getCurrentPosition();
            if (seekStartPos < 0) {
                seekStartPos = 0;
            }
            progressLayout.setVisibility(View.VISIBLE);
        }
        try {
            // The sign of the offset picks the overlay icon: a positive offset sets fast_rewind,
            // anything else fast_foward. An OutOfMemoryError while loading the drawable is caught
            // so the seek still goes on.
            if (avPlayer.getDuration() * delta > 0) {
                progressImage.setImageResource(R.drawable.fast_rewind);
            } else {
                progressImage.setImageResource(R.drawable.fast_foward);
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }

        // Example: duration 600000 ms, start 120000 ms, gesture value 0.5 gives delta 0.1, so the
        // target is 60000 + 120000 = 180000 ms. It is then clamped to [0, duration].
        seekTargetPos = (int) (avPlayer.getDuration() * delta) + seekStartPos;
        if (seekTargetPos > avPlayer.getDuration()) {
            seekTargetPos = avPlayer.getDuration();
        } else if (seekTargetPos < 0) {
            seekTargetPos = 0;
        }
        updateSeekBar(seekTargetPos);
        progressText.setText(TimeUtil.formatTime(seekTargetPos / 1000) + "/"
                + TimeUtil.formatTime(avPlayer.getDuration() / 1000));
        progressText.invalidate();
        // The overlay shows the target time in the given colour, followed by the total, through
        // Html.fromHtml.
        fastSeekText.setText(Html
                .fromHtml("<font color='#0E85C5'>"
                        + TimeUtil.formatTime(seekTargetPos / 1000) + "</font>" + "/"
                        + TimeUtil.formatTime(avPlayer.getDuration() / 1000)));
        fastSeekText.invalidate();
    }

    @Override
    protected void onVolumeChanged(int max, int step) {
        brightVolumeLayout.setVisibility(View.VISIBLE);
        brightVolumeTitle.setText("音量");
        // The overlay shows "max/step" as received. The percentage uses integer division, so step
        // must not be 0; max 7 with step 15 gives 700 / 15 = 46.
        brightVolumeValue.setText(max + "/" + step);
        if (volumeRange[0] == -1) {
            volumeRange[0] = max * 100 / step;
            volumeRange[1] = max * 100 / step;
        } else {
            volumeRange[1] = max * 100 / step;
        }
    }

    @Override
    protected void onBrightnessChanged(int max, int step) {
        brightVolumeLayout.setVisibility(View.VISIBLE);
        brightVolumeTitle.setText("亮度");
        brightVolumeValue.setText(max + "/" + step);
        if (brightnessRange[0] == -1) {
            brightnessRange[0] = max * 100 / step;
            brightnessRange[1] = max * 100 / step;
        } else {
            brightnessRange[1] = max * 100 / step;
        }
    }

    @Override
    protected void onSeekBarStopTracking(SeekBar bar) {
        // The seek is applied only when the user lets go of the bar, and only on a prepared
        // player.
        if (avPlayer != null && avPlayer.isPrepared()) {
            avPlayer.seekTo(bar.getProgress());
        }
    }

    @Override
    protected void onSeekBarStartTracking(SeekBar bar) {

    }

    @Override
    protected void onSeekBarProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Updates the time text while the bar moves. Exceptions, such as a null player after
        // onDestroy, are printed and ignored.
        try {
            progressText.setText(TimeUtil.formatTime((progress / 1000))
                    + "/"
                    + TimeUtil.formatTime((avPlayer.getDuration() / 1000)));
            progressText.invalidate();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始播放视频
     */
    private void startPlayback() {
        // An online source plays only with a network and Wi-Fi; on mobile data this shows a Wi-Fi
        // message and does not play. Other sources play right away, which needs a non-null player.
        if (avPlayer != null && avPlayer.isOnlineSource()) {
            if (NetworkUtil.isNetworkAvailable(activity)) {
                if (NetworkUtil.isWifiConnected(activity)) {
                    avPlayer.play();
                    playButton.setBackgroundResource(R.drawable.pause_button);
                } else {
                    // 再根据wifi情况判断是否播放
                    ToastUtil.showToast(activity,
                            R.string.global_please_use_wifi);
                }
            } else {
                // 网络无法连接
                ToastUtil.showToast(activity, R.string.global_no_internet);
            }
        } else {
            avPlayer.play();
            playButton.setBackgroundResource(R.drawable.pause_button);
        }
    }

    private void pausePlayer() {
        if (avPlayer != null) {
            avPlayer.pause();
        }
        // The button switches back to the play icon even when there is no player.
        playButton.setBackgroundResource(R.drawable.play_button);
    }

    @Override
    protected void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    /**
     * 如果Surface已经创建，启动播放
     */
    @Override
    protected void onSurfaceCreated(SurfaceHolder holder) {
        // Each time the surface is created, it is handed to the player, code -3 is sent to the
        // listener, and the video is loaded again through prepareAndPlay.
        surfaceHolder = holder;
        avPlayer.setSurfaceView(surfaceView);
        avPlayer.setSurfaceHolder(surfaceHolder);
        LogUtil.info(logTag, "surfaceCreated............");
        if (playerListener != null) {
            playerListener.onSeekTo(-3);
        }
        prepareAndPlay();
    }

    @Override
    protected void onSurfaceDestroyed(SurfaceHolder holder) {
        LogUtil.info(logTag,
                "surfaceDestroyed..........");
        if (playerListener != null) {
            // Code -2 lets the listener go idle if the player is prepared, then resetEncodeFile
            // runs on the player.
            playerListener.onSeekTo(-2);
        }
        if (avPlayer != null) {
            avPlayer.resetEncodeFile();
        }
    }

    /**
     * 判断网络访问情况，是否允许3g播放
     */
    protected void checkNetworkAndPlay() {
        // No network shows a message, and the Wi-Fi-only setting blocks playback off Wi-Fi;
        // otherwise the current item loads from getVideoUrl as a network source.
        if (!NetworkUtil.isNetworkAvailable(activity)) {
            ToastUtil.showToast(getApplicationContext(), R.string.global_no_internet);
            resetPlayUi();
        } else if (AppPreferences.getInstance().isPlayCheck() && !NetworkUtil.isWifiConnected(activity)) {
            ToastUtil.showToast(getApplicationContext(), R.string.global_open_only_wifi);
            resetPlayUi();
        } else {
            avPlayer.loadVideo(playbackInfo.getCurrent(), true, playbackInfo.getVideoUrl(), UserSession.getSid());
        }

    }

    /**
     * 准备播放
     */
    protected boolean prepareAndPlay() {
        // Returns true only when loadVideo was actually called.
        boolean isPlaying = false;
        if (avPlayer != null && !avPlayer.isPlaying()) {
            // The loading text is shown only if the player is not already playing.
            showLoadingText(getResources().getString(R.string.player_load_rtsp));
        }
        int type = playbackInfo.getResumeIndex();
        boolean isPlayingNetVideo = true;
        // With a network: type 1 on a paused player loads from the network, downloadState 1 loads
        // locally, and any other case needs a non-empty local path. Without one it shows an error
        // and returns false; with one it still counts as a network source.
        if (NetworkUtil.isNetworkAvailable(activity)) {// 判断是否有网络
            if (type == 1 && avPlayer.isPaused()) {
                isPlayingNetVideo = true;
            } else if (playbackInfo.getCurrent().getDownloadState() == 1) {
                isPlayingNetVideo = false;
            } else {
                if (!StringUtil.isNotEmpty(playbackInfo.getLocalPath())) {
                    // 异常情况
                    ToastUtil.showToast(getApplicationContext(), R.string.player_no_url);
                    resetPlayUi();
                    return false;
                }
                isPlayingNetVideo = true;
            }
        } else
        {
            // Without a network, type -1 fails with a no-internet message; every other type loads
            // locally.
            if (type == -1) {
                isPlayingNetVideo = false;
                ToastUtil.showToast(getApplicationContext(), R.string.global_no_internet);
                resetPlayUi();
                return false;
            } else {
                isPlayingNetVideo = false;
            }
        }

        // 仅WiFi播放设置下，非WiFi网络不播放网络视频
        if (isPlayingNetVideo && AppPreferences.getInstance().isPlayCheck() && !NetworkUtil.isWifiConnected(activity)) {
            ToastUtil.showToast(getApplicationContext(), R.string.global_open_only_wifi);
            resetPlayUi();
        } else {
            avPlayer.loadVideo(playbackInfo.getCurrent(), isPlayingNetVideo, playbackInfo.getLocalPath(), UserSession.getSid());
            isPlaying = true;
        }
        return isPlaying;

    }

    @Override
    protected void onStart() {
        LogUtil.info(logTag, "onStart");
        // Runs before super.onStart and restarts only a prepared player, hiding the controls
        // again.
        onPlayerResume();
        super.onStart();
    }

    @Override
    protected void onPlayerResume() {
        if (avPlayer != null && avPlayer.isPrepared()) {
            startPlayback();
            hideControls();
        }
    }

    @Override
    protected void onPlayerPause() {
        // Pauses only a prepared player and shows the controls so the user can resume.
        if (avPlayer != null && avPlayer.isPrepared()) {
            pausePlayer();
            showControls();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.info(logTag, "onResume");
        // Controls stay hidden while the screen is locked. The two registrations here are undone
        // in onPause.
        if (!locked) {
            showControls();
        }
        registerOrientationListener();
        registerBatteryReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        LogUtil.info(logTag, "onPause");
        if (avPlayer != null && avPlayer.isPrepared()) {
            onIdle();
        }
        // Both unregister helpers null their field, so a second call without a new register does
        // nothing.
        unregisterBatteryReceiver();
        unregisterOrientationListener();
    }

    @Override
    protected void onDestroy() {
        // Release order: requests tagged with logTag, the clock timer, the player (stopped, then
        // released), and pending handler messages, so the delayed 131072 and 999 messages never
        // run on a finished activity. The references are then nulled.
        super.onDestroy();
        LogUtil.info(logTag, "onDestroy");
        BaseApplication.getInstance().cancelRequests(logTag);
        if (playTimer != null) {
            playTimer.cancel();
        }
        if (avPlayer != null) {
            avPlayer.stop();
            avPlayer.releaseResources();
        }
        if (uiHandler != null) {
            uiHandler.removeCallbacksAndMessages(null);
        }
        uiHandler = null;
        playbackInfo = null;
        avPlayer = null;
        playTimer = null;
        playerListener = null;

    }

    @Override
    protected void togglePlayback() {
        // Toggles with a toast for each state; unlike togglePlayPause it does not check that the
        // player is prepared.
        if (avPlayer != null && avPlayer.isPlaying()) {
            pausePlayer();
            ToastUtil.showToast(activity,"视频已暂停");
        } else {
            startPlayback();
            ToastUtil.showToast(activity,"视频开始播放");
        }
    }

    private SideBar sideBar;

    private PlaybackController playbackInfo;

    private View.OnClickListener lockClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // Taps are ignored while a player exists but is not prepared.
            if (avPlayer == null || avPlayer.isPrepared()) {
                if (avPlayer != null
                        && avPlayer.isPlaying()) {
                    // While playing, unlocking restores the lock image and shows the controls.
                    // Locking hides the controls and posts 999 so the lock icon disappears after 3
                    // s.
                    if (locked) {
                        ToastHelper.showToast(activity, "已解锁");
                        lockImage.setImageResource(R.drawable.player_lock_selector);
                        setLocked(false);
                        showControls();
                    } else {
                        ToastHelper.showToast(activity, "已锁屏");
                        lockImage.setImageResource(R.drawable.player_unlock_selector);
                        setLocked(true);
                        hideControls();

                        uiHandler.sendEmptyMessageDelayed(999, 3000);
                    }
                } else {
                    // While not playing, unlocking behaves as above. Locking in lecture mode hides
                    // the tool button and lock icon at once; outside lecture mode it shows the
                    // tool button instead.
                    if (locked) {
                        {
                            ToastHelper.showToast(activity, "已解锁");
                            lockImage.setImageResource(R.drawable.player_lock_selector);
                            setLocked(false);
                            showControls();
                        }
                    } else {
                        ToastHelper.showToast(activity, "已锁屏");
                        lockImage.setImageResource(R.drawable.player_unlock_selector);
                        setLocked(true);
                        if (lectureMode) {
                            showToolButton.setVisibility(View.GONE);
                            lockImage.setVisibility(View.GONE);
                        } else {
                            showToolButton.setVisibility(View.VISIBLE);
                        }
                        // Instead of calling hideControls, this branch sets controlsHidden to
                        // false and slides the controls helper out directly.
                        controlsHidden = false;
                        if (controlsHelper != null) {
                            controlsHelper.slideOut();
                        }
                        translucentButton.setVisibility(View.GONE);
                        uiHandler.sendEmptyMessageDelayed(999, 3000);
                    }
                }
            }
        }
    };

    private View.OnClickListener fullScreenClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            // A tap on the full-screen icon only hides the controls.
            hideControls();
        }
    };

    protected ArrayList videoList;
    private boolean hasSubjectAccess;

    ShakeListener.OnShakeListener orientationCallback = new ShakeListener.OnShakeListener() {

        @Override
        public void onShakeLeft() {
            // The requested orientation changes only when it differs, so repeated shakes in the
            // same direction do not request it again.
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
    private ExitPopup exitDialog;
    private View.OnClickListener exitDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The popup is dismissed before either choice runs.
            dismissExitDialog();
            switch (view.getId()) {
                case R.id.bt_exit: // 退出播放
                    exitPlayer();
                    break;
                case R.id.bt_cancel:
                    // Cancel on a completed video closes the player and opens CourseActivity;
                    // otherwise playback resumes.
                    if (avPlayer.isCompleted()) {
                        finish();
                        Intent intent = new Intent(SimplePlayController.this, CourseActivity.class);
                        startActivity(intent);

                    } else {
                        startPlayback();
                    }
                    break;
                default:
                    break;
            }
        }
    };
    private ShakeListener orientationListener;

    private void registerOrientationListener() {
        // The listener is fetched through getInstance and started on each resume, then stopped in
        // unregisterOrientationListener.
        orientationListener = ShakeListener.getInstance(activity);
        orientationListener.setOnShakeListener(orientationCallback);
        orientationListener.start();
    }

    private void unregisterOrientationListener() {
        if (orientationListener != null)
            orientationListener.stop();
        orientationListener = null;
    }

    private void registerBatteryReceiver() {

        batteryReceiver = new BatteryReceiver(batteryImage);
        // ACTION_BATTERY_CHANGED is a sticky broadcast, so the receiver gets the current battery
        // state as soon as it is registered.
        IntentFilter mIntentFilter = new IntentFilter(
                Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(batteryReceiver, mIntentFilter);
    }

    private void unregisterBatteryReceiver() {

        if (batteryReceiver != null)
            unregisterReceiver(batteryReceiver);
        batteryReceiver = null;
    }

    /**
     * selectedPosition keeps the position returned in onActivityResult; seekTargetPos holds the
     * gesture seek target in milliseconds.
     */
    private int selectedPosition, seekTargetPos;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 0 with result 1 must carry data with a "position" extra, or getIntExtra fails on
        // null. The player seeks there, the bar is updated, and playback resumes with the controls
        // shown.
        if (requestCode == 0 && resultCode == 1) {
//			播放位置
            LogUtil.error(logTag,
                    "position=" + data.getIntExtra("position", 0));
            selectedPosition = data.getIntExtra("position", 0);
            avPlayer.seekTo(data.getIntExtra("position", 0));
            updateSeekBar(data.getIntExtra("position", 0));
            startPlayback();
            showControls();
        }
        // The three checks are independent, so one result can match more than one of them.
        if ((requestCode == 4098 || requestCode == 4097)
                && avPlayer != null) {
            avPlayer.setPaused(false);
        }
        if (requestCode == 0x20002 && resultCode == 0x20003)
        {
            this.finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        LogUtil.info(logTag, "onKeyDown");

        if (keyCode == KeyEvent.KEYCODE_MENU) {
            // With the screen locked, the menu key shows a toast and returns false without
            // reaching super.onKeyDown.
            if (locked) {
                ToastHelper.showToast(activity, "已锁屏");
                return handled;
            }
            showControls();
        } else if (keyCode == KeyEvent.KEYCODE_HEADSETHOOK) {
            // The headset button toggles play and pause and always consumes the key.
            togglePlayPause();
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
                // While locked, back is blocked unless the current item is the last one and has
                // completed. Both playbackInfo and avPlayer must be non-null here.
                if (isLocked() && (!playbackInfo.isLast() || !avPlayer.isCompleted())) {
                    ToastHelper.showToast(activity, "已锁屏");
                    return handled;
                } else if (avPlayer != null && avPlayer.isPrepared()) {
                    pausePlayer();
                    showExitDialog();
                } else {
                    showExitDialog();
                }
            // After the exit popup is shown, back is always consumed, so the activity is not
            // closed by the key itself.
            return true;
        }
        handled = super.onKeyDown(keyCode, event);
        return handled;
    }

    /**
     * 退出播放器
     */
    private void exitPlayer() {
        LogUtil.info(logTag, "关闭播放器，释放资源");
        // Records a "Player_Return" analytics event before the activity finishes.
        com.analytics.agent.StatisticsAgent.onEvent(activity, "Player_Return");
        onIdle();
        finish();
    }

    /**
     * 显示退出对话框
     */
    private void showExitDialog() {
        LogUtil.info("", "打开关闭对话");
        // The popup is built once and reused. A second call while it is showing brings its content
        // to the front instead of showing it again.
        if (exitDialog == null) {
            exitDialog = new ExitPopup(this, exitDialogListener);
            exitDialog.setTitleText("您是否返回继续进行读书?");
            exitDialog.setConfirmText("继续看书");
            exitDialog.setCancelText("留下听课");
        }
        if (!exitDialog.isShowing()) {
            View parent = findViewById(R.id.fl_player_layout);
            exitDialog.showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        } else {
            exitDialog.getContentView().bringToFront();
        }
    }

    /**
     * 关闭对话框
     */
    private void dismissExitDialog() {
        // Safe to call when the popup was never created or is already closed.
        if (exitDialog != null && exitDialog.isShowing()) {
            exitDialog.dismiss();
        }
    }
}
