/*
 * Runs a full-screen video player screen for the single VideoInfo passed in the launching intent,
 * filling in BasePlayerActivity's hooks for layout, views, surface, touch and seek-bar events.
 * Once the surface exists, prepareAndPlay hands the URL to a VideoPlayer, and the
 * PlaybackControlListener built in initData receives its callbacks: it restores the saved
 * position, maps status codes to toasts and saves progress. The playback position is stored in
 * AppPreferences under the video id and saved on pause, on surface loss, on exit and from several
 * listener codes. A Handler drives delayed hiding of the slide-in controls and the lock icon,
 * while a Timer and a battery receiver keep the clock and battery readouts current.
 */
package com.obdera.chinaacc.phone.scan.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.baseplayer.BasePlayerActivity;
import com.obdera.baseplayer.anim.SlideAnimator;
import com.obdera.baseplayer.listener.PlaybackControlListener;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.faq.view2.ToastHelper;
import com.obdera.chinaacc.phone.scan.player.model.VideoInfo;
import com.obdera.chinaacc.phone.course.player.widget.ExitPopup;
import com.obdera.chinaacc.phone.course.player.widget.PlayerLoadingView;
import com.obdera.chinaacc.phone.scan.view.dialog.LoadingDialog;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.TimeUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

public class PlayController extends BasePlayerActivity {
	private String TAG = "PlayController";
	private int reservedState = 0;
	protected boolean controlsEnabled = true;
	/**
	 * Position in ms at which the current drag gesture started; -1 means no drag is in progress,
	 * so the next gesture step reads the player's position afresh.
	 */
	private int seekBasePosition = -1;
	private RelativeLayout titleLayout;
	private LinearLayout controlLayout;
	private LinearLayout toolsLayout;
	private TextView fastTextView;
	private PlayerLoadingView loadingView;
	private SlideAnimator controlsManager;
	private VideoInfo videoInfo;
	private VideoPlayer player;
	private ExitPopup exitDialog;
	private PlaybackControlListener playerListener;
	private int[] volumeTouchRange = { -1, -1 };
	private int[] brightTouchRange = { -1, -1 };
	// 标题
	private TextView titleTextView;
	// 系统时间
	private TextView sysTimeText;
	// 电池
	private TextView batteryText;
	// 电池图标
	private ImageView batteryImageView;
	private BatteryReceiver2 batteryReceiver;
	LoadingDialog loadingDialog;
	/**
	 * Carries the delayed control-hiding, lock-icon and loading-view messages; initData creates it
	 * through initHandler before anything posts to it.
	 */
	private Handler handler;

	private LinearLayout videoLayout;

	@Override
	protected void setupLayout() {
		setContentView(R.layout.simple_player_layout);
	}

	@Override
	protected void initData() {
		// Requires initViews and readIntentExtras to have run first, since the title view, lock
		// image and videoInfo used below are assigned there.
		startClock();
		registerBatteryReceiver();
		initHandler();
		titleTextView.setText(videoInfo.getTitle());
		initSimpleMode();
		// The listener the VideoPlayer reports to; it is built before the player so it can be
		// passed in through setListener right after construction.
		playerListener = new PlaybackControlListener() {

			@Override
			public boolean isPlaying() {
				refreshProgressText();
				return false;
			}

			@Override
			public void onStop() {
				togglePlay();
			}

			@Override
			public void onComplete() {
			}

			@Override
			public void onPlay() {
				// Shows the speed held in the base class's speedMode on the button, e.g. mode 3
				// labels it 1.5X and sets rate 1.5f.
				Button speedBtn = (Button) speedButton;
				switch (speedMode) {
				case 1:
					speedBtn.setText("1.0X");
					player.setPlaybackRate(1.0f);
					break;
				case 2:
					speedBtn.setText("1.2X");
					player.setPlaybackRate(1.2f);
					break;
				case 3:
					speedBtn.setText("1.5X");
					player.setPlaybackRate(1.5f);
					break;
				case 4:
					speedBtn.setText("1.8X");
					player.setPlaybackRate(1.8f);
					break;
				case 5:
					speedBtn.setText("1.3X");
					break;
				case 6:
					speedBtn.setText("2.0X");
					player.setPlaybackRate(2.0f);
					break;
				default:
					break;
				}
				resetPlayUi();
				// Resumes from the position savePlayRecord last stored under this video's id; a
				// completed video was stored as 0.
				int savedPosition = AppPreferences.getInstance().getIntValue(
						videoInfo.getId());
				player.seekAndResume(savedPosition);
				playButton.setBackgroundResource(R.drawable.pause_button);
				player.getVideoView().invalidate();
			}

			@Override
			public boolean onSeekTo(int seekValue) {
				// Handles status codes from the player and from this activity's own surface
				// callbacks. -2 and -3 come from onSurfaceDestroyed and onSurfaceCreated and save
				// progress only when the player is prepared. -5 and -6 show a message and retry
				// through startPlayback, and any code not listed saves progress.
				if (seekValue == -1) {
					ToastUtil.showToast(activity, "播放地址为空");
					resetPlayUi();
				} else if (seekValue == -2) {
					if (player != null && player.isPrepared()) {
						savePlayRecord();
					}
				} else if (seekValue == -3) {
					if (player != null && player.isPrepared()) {
						savePlayRecord();

					}
				} else if (seekValue == -4) {
					ToastUtil.showToast(activity, R.string.player_error_file);

				} else if (seekValue == -5) {
					ToastUtil.showToast(activity, R.string.player_sdcard_notexists);
					startPlayback();
				} else if (seekValue == -6) {
					ToastUtil.showToast(activity, R.string.player_file_notexists);
					startPlayback();
				} else if (seekValue == 4100) {
					resetPlayUi();

				} else if (seekValue == 4097) {
					ToastUtil.showToast(getApplicationContext(),
							R.string.global_no_internet);
					resetPlayUi();
				} else if (seekValue == 4099) {
					ToastUtil.showToast(getApplicationContext(),
							R.string.player_error_connection);
					resetPlayUi();
				} else {
					savePlayRecord();
				}

				return false;
			}

			@Override
			public void onPause() {
				// Saves progress before stopping the player and finishing the activity.
				savePlayRecord();
				if (player != null) {
					player.stop();
				}
				finish();
			}

			@Override
			public void onVolumeChanged(int difference) {
				// A difference of 0 shows the loading animation through message 998; any other
				// value hides it through 997.
				if (difference == 0) {
					handler.sendEmptyMessage(998);
				} else {
					handler.sendEmptyMessage(997);
				}
			}

		};
		controlsManager = new SlideAnimator();

		// The title, tools and control bars are moved together by slideIn and slideOut in
		// showControls and hideControls.
		controlsManager.bindViews(titleLayout, toolsLayout, controlLayout);

		// 3.0以下需设置SurfaceHolder类型
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// The speed button is hidden and togglePlaybackSpeed is empty, so this screen only
		// displays speedMode and never cycles it; basePlayer gives the base activity the same
		// player instance.
		player = new VideoPlayer(activity, 0, videoInfo);
		speedButton.setVisibility(View.GONE);
		basePlayer = player;
		player.setListener(playerListener);
	}

	protected void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Message 131072 runs hideControls, which queues itself again while the video is
				// paused or buffering. 999 and 131076 hide the lock icon, the latter tolerating a
				// null view, and 997 and 998 hide and show the loading view.
				switch (msg.what) {
				case 131072:
					hideControls();
					if (lockImage.getVisibility() == View.VISIBLE) {
						lockImage.setVisibility(View.GONE);
					}
					break;
				case 999:
					lockImage.setVisibility(View.GONE);
					break;
				case 131076:
					if (lockImage != null) {
						lockImage.setVisibility(View.GONE);
					}
					break;
				case 997:
					// 隐藏预加载界面
					loadingView.setVisibility(View.GONE);
					break;
				case 998:
					// 显示预加载界面
					loadingView.setVisibility(View.VISIBLE);
					loadingView.startAnimation();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void initViews() {
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView);
		surfaceHolder = surfaceView.getHolder();
		paperLayout = (LinearLayout) this.findViewById(R.id.paperView);
		seekBar = (SeekBar) findViewById(R.id.trackSeekbar);
		progressText = (TextView) findViewById(R.id.progressTextView);
		titleLayout = (RelativeLayout) findViewById(R.id.title_layout);
		controlLayout = (LinearLayout) findViewById(R.id.controlLayout);
		toolsLayout = (LinearLayout) findViewById(R.id.tools_layout);
		fastTextView = (TextView) findViewById(R.id.fast_textview);

		loadingView = (PlayerLoadingView) findViewById(R.id.loadingView2);
		speedButton = findViewById(R.id.speed_btn);
		playButton = findViewById(R.id.playButton);
		previousButton = findViewById(R.id.previousButton);
		nextButton = findViewById(R.id.nextButton);
		backButton = findViewById(R.id.backButton);
		// Enlarges the back button's hit area beyond its drawn size so it is easier to tap.
		ViewUtil.expandTouchArea(backButton, 80, 80, 80, 80);
		showToolButton = findViewById(R.id.player_show_tool);
		// 标题
		titleTextView = (TextView) findViewById(R.id.titleTextView);
		// 系统时间
		sysTimeText = (TextView) findViewById(R.id.sysTimeText);
		// 电池电量
		batteryText = (TextView) findViewById(R.id.sysBatteryText);
		// 电池图标
		batteryImageView = (ImageView) findViewById(R.id.sysBatteryImageView);
		videoLayout = (LinearLayout) findViewById(R.id.video_layout);
		lockImage = (ImageView) findViewById(R.id.imageLock);
	}

	protected void bindListeners() {
		super.bindListeners();
		// 点击工具按钮
		showToolButton.setOnClickListener(toolsClickListener);
		// The tools button and lock icon get their listeners here, after the base class has wired
		// its own buttons.
		lockImage.setOnClickListener(lockClickListener);
	}

	/**
	 * 保存播放记录
	 */
	private void savePlayRecord() {
		// Stores the current position in ms under the video id, and a completed video stores 0. An
		// unfinished video reporting a non-positive position returns early, so an earlier saved
		// value is kept. Any exception is only logged.
		try {
			if (player.isPrepared() || player.isCompleted()) {
				int position = 0;
				if (!player.isCompleted()) {
					position = player.getCurrentPosition();
					if (position <= 0)
						return;
				}
				AppPreferences.getInstance().setIntValue(videoInfo.getId(), position);
			}
		} catch (Exception ex) {
			LogUtil.info(TAG, String.valueOf(ex.getMessage()));
		}
	}

	// 精简模式：隐藏工具按钮，显示锁屏按钮
	private void initSimpleMode() {
		// Setting lectureMode makes hideControls and showControls manage the lock icon instead of
		// the tools button.
		lectureMode = true;
		progressText.setTextColor(ThemeColor.themeColor);
		showToolButton.setVisibility(View.GONE);
		videoLayout.setVisibility(View.GONE);
		lockImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void hideControls() {
		// Controls slide out only while video is playing and not buffering. Otherwise the hide
		// message is pushed back 10 s, so the controls stay up and the check repeats. Removing the
		// message first keeps a single one pending.
		if (!controlsHidden) {
			if (player.isPlaying() && !player.isBuffering()) {
				if (lectureMode) {
					showToolButton.setVisibility(View.GONE);
					lockImage.setVisibility(View.GONE);
				} else {
					showToolButton.setVisibility(View.VISIBLE);
				}
				controlsHidden = true;
				controlsManager.slideOut();
			} else {
				handler.removeMessages(131072);
				handler.sendEmptyMessageDelayed(131072, 10000);
			}
		}
	}

	private void hideControlsNow() {
		if (!controlsHidden) {
			// Unlike hideControls, this hides at once even when paused or buffering. A 10 s hide
			// message is still queued in that case, and hideControls ignores it because
			// controlsHidden is already true.
			if (!player.isPlaying() || player.isBuffering()) {
				handler.removeMessages(131072);
				handler.sendEmptyMessageDelayed(131072, 10000);
			}
			if (lectureMode) {
				showToolButton.setVisibility(View.GONE);
				lockImage.setVisibility(View.GONE);
			} else {
				showToolButton.setVisibility(View.VISIBLE);
			}
			controlsHidden = true;
			controlsManager.slideOut();
		}
	}

	@Override
	public void showControls() {
		// Acts as a toggle. Hidden controls slide in and get a fresh 10 s auto-hide. Visible ones
		// have that timer cancelled and are hidden at once if playing.
		if (controlsHidden) {
			controlsHidden = false;
			showToolButton.setVisibility(View.GONE);
			controlsManager.slideIn();
			if (lectureMode) {
				lockImage.setVisibility(View.VISIBLE);
			}
			handler.removeMessages(131072);
			handler.sendEmptyMessageDelayed(131072, 10000);
		} else {
			handler.removeMessages(131072);
			hideControls();
		}
	}

	/**
	 * Target position in ms of a drag seek, set by seekByGesture and applied in onTouchEnd; 0
	 * means no seek is pending.
	 */
	private int currentPosition;

	private void exitPlayer() {
		try {
			savePlayRecord();
			finish();
		} catch (Exception ex) {
			LogUtil.error(TAG, ex.toString());
		}
	}

	/**
	 * While the duration is still 0, a 3-minute placeholder (1000*60*3 = 180000 ms) becomes the
	 * bar's max so progress can be drawn; positions outside 0 up to max are ignored, not clamped.
	 */
	private void updateProgressBar(int position) {
		int dur = player.getDuration();
		if (dur == 0) {
			dur = 1000 * 60 * 3;
		}
		seekBar.setMax(dur);
		if (position >= 0 && position < seekBar.getMax())
			seekBar.setProgress(position);
	}

	/**
	 * Starts or resumes playback. An online source plays only when a network is connected and
	 * isPlayableNetwork approves it; otherwise a toast explains why and the play icon is left
	 * unchanged. Local sources play with no network check.
	 */
	private void togglePlay() {
		// 重联即播放
		if (player.isOnlineSource()) {
			// 1 如果没联网，提示
			// 2 不开且连通
			// 3 不开且没通，断网。
			if (NetworkUtil.isConnected(activity)) {
				if (NetworkUtil.isPlayableNetwork(activity)) {
					player.play();
					playButton.setBackgroundResource(R.drawable.pause_button);
				} else {
					ToastUtil.showToast(activity, R.string.global_please_use_wifi);
				}
			} else {
				ToastUtil.showToast(activity, R.string.global_no_internet);
			}
		} else {
			player.play();
			playButton.setBackgroundResource(R.drawable.pause_button);
		}

	}

	private void pausePlay() {
		player.pause();
		playButton.setBackgroundResource(R.drawable.play_button);
	}

	/**
	 * Turns a drag into a target position relative to where the drag began. Example: onSeekGesture
	 * passes 50/5 = 10, so per = 10/25 = 0.4. For a 600000 ms video whose drag started at 60000
	 * ms, the target is 240000 + 60000 = 300000 ms, clamped to 0 up to the duration.
	 */
	private void seekByGesture(float scale) {
		if (seekBasePosition == -1) {
			seekBasePosition = player.getCurrentPosition();
			if (seekBasePosition < 0)
				seekBasePosition = 0;
		}

		try {
			player.getDuration();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		float per = scale / 25;
		currentPosition = (int) (per * player.getDuration()) + seekBasePosition;
		if (currentPosition > player.getDuration())
			currentPosition = player.getDuration();
		else if (currentPosition < 0)
			currentPosition = 0;
		updateProgressBar(currentPosition);
		// Both the progress text and the fast-seek label show target/duration while dragging; the
		// real seek happens only when the touch ends.
		progressText.setText(TimeUtil.formatTime(currentPosition / 1000) + "/"
				+ TimeUtil.formatTime(player.getDuration() / 1000));
		progressText.invalidate();

		fastTextView.setText(Html.fromHtml("<font color='#0E85C5'>"
				+ TimeUtil.formatTime(currentPosition / 1000) + "</font>/"
				+ TimeUtil.formatTime(player.getDuration() / 1000)));
		fastTextView.invalidate();
	}

	private void seekToPosition() {
		player.seekTo(currentPosition);
	}

	/**
	 * Clears the base class's touchState and the drag start, so the next gesture is classified and
	 * anchored afresh.
	 */
	private void resetGestureState() {
		touchState = -1;
		seekBasePosition = -1;
	}

	private void refreshProgressText() {
		// Updates the bar and text only during playback, so a paused player keeps the last values
		// shown.
		if (player.isPlaying()) {
			updateProgressBar(player.getCurrentPosition());
			String positionText = TimeUtil.formatTime(player.getCurrentPosition() / 1000);
			String durationText = TimeUtil.formatTime(player.getDuration() / 1000);
			progressText.setText(positionText + "/" + durationText);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LogUtil.info(TAG, "onKeyDown");
		// Menu toggles the controls unless the screen is locked. Back, ignoring auto-repeat, is
		// blocked while locked unless the video has completed. On a prepared player it pauses,
		// then shows the exit popup, or exits if the popup is already showing, so a second Back
		// leaves. Without a prepared player, Back exits directly.
		if (keyCode == (KeyEvent.KEYCODE_MENU)) {
			if (isLocked()) {
				ToastHelper.makeText(activity, "已锁屏", Toast.LENGTH_SHORT).show();
				return false;
			}
			showControls();
		} else if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			if (isLocked() && !player.isCompleted()) {
				ToastHelper.makeText(activity, "已锁屏", Toast.LENGTH_SHORT).show();
				return false;
			}
			if (player.isPrepared()) {
				pausePlay();
				if (exitDialog != null && exitDialog.isShowing()) {
					this.exitPlayer();
				} else {
					showExitDialog();
				}
			} else {
				this.exitPlayer();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private View.OnClickListener lockClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			// Lock toggling works only on a prepared player. Locking while playing uses
			// hideControls, but a paused player needs hideControlsNow because hideControls would
			// defer the hide. Message 999 hides the lock icon 3 s after locking.
			if (player.isPrepared()) {
				if (player.isPlaying()) {
					if (isLocked()) {
						ToastHelper.makeText(activity, "已解锁", Toast.LENGTH_SHORT).show();
						lockImage.setImageResource(R.drawable.player_lock_selector);
						setLocked(false);
						showControls();
					} else {
						ToastHelper.makeText(activity, "已锁屏", Toast.LENGTH_SHORT).show();
						lockImage.setImageResource(R.drawable.player_unlock_selector);
						setLocked(true);
						hideControls();
						handler.sendEmptyMessageDelayed(999, 3000);
					}
				} else {
					if (isLocked()) {
						ToastHelper.makeText(activity, "已解锁", Toast.LENGTH_SHORT).show();
						lockImage.setImageResource(R.drawable.player_lock_selector);
						setLocked(false);
						showControls();
					} else {
						ToastHelper.makeText(activity, "已锁屏", Toast.LENGTH_SHORT).show();
						lockImage.setImageResource(R.drawable.player_unlock_selector);
						setLocked(true);
						hideControlsNow();
						handler.sendEmptyMessageDelayed(999, 3000);
					}
				}
			}

		}
	};

	private View.OnClickListener emptyClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

		}
	};
	/**
	 * 点击工具按钮事件
	 */
	private View.OnClickListener toolsClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			showControls();
		}
	};
	/**
	 * The popup is dismissed and dropped first, so the next showExitDialog builds a new one; Exit
	 * saves and closes, and Cancel resumes playback.
	 */
	private View.OnClickListener exitDialogClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismissExitDialog();
			int viewId = v.getId();
			if (viewId == R.id.bt_exit) {
				exitPlayer();

			} else if (viewId == R.id.bt_cancel) {
				togglePlay();

			}

		}
	};

	public void showExitDialog() {
		LogUtil.info("", "打开关闭对话");
		// Built lazily with the shared click listener and anchored to the bottom centre of the
		// player's root layout.
		if (exitDialog == null) {
			exitDialog = new ExitPopup(activity, exitDialogClickListener);
		}
		if (!exitDialog.isShowing()) {
			View contentView = this.findViewById(R.id.fl_player_layout);
			exitDialog.setAnimationStyle(R.style.popwindow_anim_style);
			exitDialog.showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}

	private void dismissExitDialog() {
		if (exitDialog != null && exitDialog.isShowing()) {
			exitDialog.dismiss();
			exitDialog = null;
		}
	}

	@Override
	protected void onPlayerResume() {
		// The resume and pause hooks act only once the player is prepared; resuming hides the
		// controls, and pausing shows them so the user can restart.
		if (player.isPrepared()) {
			togglePlay();
			hideControls();
		}

	}

	@Override
	protected void onPlayerPause() {
		if (player.isPrepared()) {
			pausePlay();
			showControls();
		}
	}

	@Override
	protected void resumePlaybackIfNeeded() {
		// Automatic pause and resume apply only to online sources.
		if (player != null && player.isOnlineSource()) {
			togglePlay();
		}
	}

	@Override
	protected void pausePlaybackIfNeeded() {
		if (player != null && player.isOnlineSource()) {
			pausePlay();
		}
	}

	Timer clockTimer = new Timer();

	/** 开始定时指定系统时间 */
	private void startClock() {
		// One Calendar is reused by every tick. The task runs on the Timer's own thread, so the
		// text update is posted to the view. Minutes under 10 get a leading 0 and hours are not
		// padded, e.g. 9:05 and 14:30.
		final Calendar calendar = Calendar.getInstance();
		TimerTask clockTask = new TimerTask() {
			@Override
			public void run() {
				long now = System.currentTimeMillis();
				calendar.setTimeInMillis(now);
				sysTimeText.post(new Runnable() {
					@Override
					public void run() {
						// 显示系统时间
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
		};
		// Fires at once, then every second, until onDestroy cancels the timer.
		clockTimer.schedule(clockTask, 0, 1000);
	}

	/** 注册电池事件 */
	private void registerBatteryReceiver() {
		batteryReceiver = new BatteryReceiver2();
		IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
		// ACTION_BATTERY_CHANGED is sticky, so the receiver gets the current battery state right
		// after registering, not only on the next change.
		registerReceiver(batteryReceiver, batteryFilter);
	}

	/** 注销电池事件 */
	private void unregisterBatteryReceiver() {
		unregisterReceiver(batteryReceiver);
	}

	/**
	 * 电池更新服务
	 */
	class BatteryReceiver2 extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Percent is level scaled to 0..100, e.g. level 45 of scale 50 gives 90, which picks
			// the 90 icon (85 < 90 <= 99). Missing extras leave percent at -1. The icon changes
			// only for the listed statuses and for percent 1..100, but the text is always set, so
			// -1 shows as -1%.
			int level = intent.getIntExtra("level", -1);
			int scale = intent.getIntExtra("scale", -1);
			int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
			int percent = -1;
			if (level >= 0 && scale > 0) {
				percent = (level * 100) / scale;
			}

			switch (status) {
			case BatteryManager.BATTERY_STATUS_CHARGING:
			case BatteryManager.BATTERY_STATUS_DISCHARGING:
			case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			case BatteryManager.BATTERY_STATUS_FULL:
				if (percent > 0 && percent <= 10) {
					batteryImageView
							.setBackgroundResource(R.drawable.icon_electricity10);
				} else if (10 < percent && percent <= 20) {
					batteryImageView
							.setBackgroundResource(R.drawable.icon_electricity20);
				} else if (20 < percent && percent <= 30) {
					batteryImageView
							.setBackgroundResource(R.drawable.icon_electricity30);
				} else if (30 < percent && percent <= 40) {
					batteryImageView
							.setBackgroundResource(R.drawable.icon_electricity40);
				} else if (40 < percent && percent <= 50) {
					batteryImageView
							.setBackgroundResource(R.drawable.icon_electricity50);
				} else if (50 < percent && percent <= 60) {
					batteryImageView
							.setBackgroundResource(R.drawable.icon_electricity60);
				} else if (60 < percent && percent <= 75) {
					batteryImageView
							.setBackgroundResource(R.drawable.icon_electricity70);
				} else if (75 < percent && percent <= 85) {
					batteryImageView
							.setBackgroundResource(R.drawable.icon_electricity80);
				} else if (85 < percent && percent <= 99) {
					batteryImageView
							.setBackgroundResource(R.drawable.icon_electricity90);
				} else if (percent == 100) {
					batteryImageView
							.setBackgroundResource(R.drawable.icon_electricity100);

				}

				break;
			default:
				break;
			}
			batteryText.setText(percent + "%");

		} // end of onReceive()

	} // end of BatteryReceiver2

	@Override
	protected void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	protected void readIntentExtras() {
		// The launching intent must carry a Serializable VideoInfo under the key video; initData
		// and playback read it without a null check.
		videoInfo = (VideoInfo) getIntent().getSerializableExtra("video");
	}

	@Override
	protected void togglePlayPause() {
		// Ignored until the player is prepared; resuming also queues the 10 s auto-hide.
		if (player.isPrepared()) {
			if (player.isPlaying()) {
				pausePlay();
			} else {
				togglePlay();
				handler.sendEmptyMessageDelayed(131072, 10000);
			}
		}
	}

	/**
	 * 准备并播放
	 */
	protected void startPlayback() {
		// 1 如果没联网，提示
		// 2 不开且连通
		// 3 不开且没通，断网。
		if (!NetworkUtil.isConnected(activity)) {
			// Unlike prepareAndPlay, this refuses to load when offline; both failure paths dismiss
			// the loading dialog through resetPlayUi.
			ToastUtil.showToast(getApplicationContext(), R.string.global_no_internet);
			resetPlayUi();
		} else {
			if (!NetworkUtil.isPlayableNetwork(activity)) {
				ToastUtil.showToast(getApplicationContext(), R.string.global_open_only_wifi);
				resetPlayUi();
			} else {
				player.loadVideo(videoInfo.getUrl());
			}
		}
	}

	public void showLoadingDialog(int msgRid) {
		// The dialog is created once, with the first message, so later calls reuse that text; it
		// is not shown while the activity is finishing.
		if (loadingDialog == null) {
			loadingDialog = new LoadingDialog(this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen).setMessage(getString(msgRid));
		}
		if (!this.isFinishing() && !loadingDialog.isShowing()) {
			loadingDialog.show();
		}
	}

	@Override
	public void resetPlayUi() {
		// Only dismisses the loading dialog; called after failed load attempts and for several
		// player codes.
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}

	}

	// 返回true成功
	protected boolean prepareAndPlay() {
		// Shows the loading dialog first. When connected, an empty URL returns false, and a
		// network that isPlayableNetwork rejects also returns false. Otherwise the URL is loaded
		// and true is returned, including when no network is connected at all. The failure paths
		// dismiss the dialog.
		showLoadingDialog(R.string.player_load_rtsp);
		// 1 如果没联网，提示
		// 2 不开且连通
		// 3 不开且没通，断网。
		boolean isNet = false;
		if (NetworkUtil.isConnected(activity)) {
			isNet = true;
			if (!StringUtil.isNotEmpty(videoInfo.getUrl())) {
				ToastUtil.showToast(getApplicationContext(), "播放地址为空");
				resetPlayUi();
				return false;
			}
		}
		if (isNet) {
			if (!NetworkUtil.isPlayableNetwork(activity)) {
				ToastUtil.showToast(getApplicationContext(), R.string.global_open_only_wifi);
				resetPlayUi();
			} else {
				player.loadVideo(videoInfo.getUrl());
				return true;
			}
		} else {
			player.loadVideo(videoInfo.getUrl());
			return true;
		}
		return false;
	}

	@Override
	protected void onStopPlayback() {
		// Pauses and asks through the exit popup rather than leaving at once.
		pausePlay();

		showExitDialog();
	}

	@Override
	protected void onTouchEnd(TouchType touchType) {
		if (touchType == TouchType.VolumeTouch) {
			String range = volumeTouchRange[0] + "-" + volumeTouchRange[1];
		} else if (touchType == TouchType.BrightTouch) {
			String range = brightTouchRange[0] + "-" + brightTouchRange[1];
		}
		// A pending drag target is applied once the finger lifts. Only positive targets are sent,
		// and the gesture state is reset afterwards either way.
		if (currentPosition > 0) {
			seekToPosition();
			currentPosition = 0;
		}
		resetGestureState();
	}

	@Override
	protected void onSeekGesture(float scale) {
		// The scale is divided by 5 here and by 25 in seekByGesture, 125 in all, before it is
		// multiplied by the duration.
		seekByGesture(scale / 5);
	}

	@Override
	protected void onVolumeChanged(int volumeCount, int brightnessCount) {
	}

	@Override
	protected void onBrightnessChanged(int volumeCount, int brightnessCount) {
	}

	@Override
	protected void onSeekBarStartTracking(SeekBar arg0) {

	}

	@Override
	protected void onSeekBarStopTracking(SeekBar seekBar) {
		// Seeking happens only on release; onSeekBarProgressChanged keeps the text in step during
		// the drag.
		if (player.isPrepared()) {
			player.seekTo(seekBar.getProgress());
		}
	}

	@Override
	protected void onSeekBarProgressChanged(SeekBar arg0, int progress, boolean arg2) {
		// Exceptions from the player during this text update are swallowed, so a drag is not
		// interrupted.
		try {
			progressText.setText(TimeUtil.formatTime(progress / 1000) + "/"
					+ TimeUtil.formatTime(player.getDuration() / 1000));
			progressText.invalidate();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onSurfaceDestroyed(SurfaceHolder holder) {
		LogUtil.info(TAG, "surfaceDestroyed..........");
		// Progress is saved through the listener's -2 code before the player is stopped, since the
		// surface it renders to is going away.
		if (playerListener != null) {
			playerListener.onSeekTo(-2);
		}
		if (player != null) {
			player.stop();
		}
	}

	@Override
	protected void onSurfaceCreated(SurfaceHolder holder) {
		this.surfaceHolder = holder;
		// The new surface is attached before loading, and each surface creation starts a fresh
		// load through prepareAndPlay.
		player.setSurfaceView(surfaceView);
		player.setSurfaceHolder(this.surfaceHolder);
		LogUtil.info(TAG, "surfaceCreated............");

		if (playerListener != null) {
			playerListener.onSeekTo(-3);
		}
		prepareAndPlay();
	}

	@Override
	protected void playPreviousVideo() {
	}

	@Override
	protected void playNextVideo() {
	}

	@Override
	protected void togglePlaybackSpeed() {
	}

	@Override
	protected void onStart() {
		LogUtil.info(TAG, "onStart");
		// Resumes a prepared player when the activity becomes visible again.
		onPlayerResume();
		super.onStart();
	}

	@Override
	protected void onResume() {
		LogUtil.info(TAG, "onResume");
		// The controls are shown on resume unless the screen is locked.
		if (!isLocked()) {
			showControls();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		LogUtil.info(TAG, "onPause");
		// The position is saved before pausing, while the player is still prepared.
		if (player.isPrepared()) {
			savePlayRecord();
			pausePlay();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		LogUtil.info(TAG, "onStop");
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		LogUtil.info(TAG, "onDestroy");
		// Releases the player, then, after the base teardown, unregisters the battery receiver and
		// cancels the clock timer so no further ticks post to views.
		player.releaseResources();
		super.onDestroy();
		unregisterBatteryReceiver();
		clockTimer.cancel();
	}

}
