/*
 * Full-screen, keep-screen-on base for player screens. Subclasses fill the layout and fields
 * through the abstract hooks, which onCreate calls in a fixed order before bindListeners wires the
 * views to the remaining hooks. Touch handling keeps per-drag state in touchType and the starting
 * volume and brightness, so every scroll event is measured from where the drag began. A one-second
 * Handler loop, a connectivity receiver and a call-state listener are set up in onCreate and torn
 * down in onDestroy.
 */
package com.obdera.baseplayer;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.baseplayer.anim.SlideAnimator;
import com.obdera.baseplayer.listener.CallStateListener;
import com.obdera.baseplayer.listener.PhoneCallListener;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.frame.util.NetworkUtil;

/**
 * The player screen's frame: builds the screen through the hooks below, binds the common
 * controls, turns gestures on the video into seek, volume and brightness changes, keeps the
 * lock, polls the player's progress once a second and pauses for calls and lost networks.
 */
public abstract class BasePlayerActivity extends Activity {

	/**
	 * Chosen once per drag: mostly horizontal means seek; otherwise the right half of the video
	 * means volume and the left half means brightness.
	 */
	public enum TouchType {
		SeekTouch, VolumeTouch, BrightTouch
	}

	protected Activity activity;
	protected BasePlayer basePlayer;
	protected SurfaceView surfaceView;
	protected SurfaceHolder surfaceHolder;
	protected ViewGroup titleLayout;
	protected ViewGroup toolsLayout;
	protected ViewGroup controlLayout;
	protected LinearLayout paperLayout;
	protected ImageView lockImage;
	protected View backButton;
	protected View playButton;
	protected View previousButton;
	protected View nextButton;
	protected View speedButton;
	protected View showToolButton;
	protected SeekBar seekBar;
	protected TextView progressText;
	protected SlideAnimator controlsHelper;
	protected boolean locked;
	protected boolean controlsHidden;
	protected boolean lectureMode;
	protected int speedMode = 1;
	protected int touchState = -1;

	private GestureDetector gestureDetector;
	/**
	 * Null between drags; set by the first scroll event of a drag and cleared on down and after
	 * the finger lifts.
	 */
	private TouchType touchType;
	/**
	 * Captured when a drag's type is chosen so volume and brightness move relative to their values
	 * at the start, not by adding up per-event steps.
	 */
	private int startVolume;
	private float startBrightness;
	private PhoneCallListener callListener;
	private Handler progressHandler = new Handler();
	/**
	 * Calls the player listener's isPlaying every second and always reposts itself. The loop
	 * therefore keeps running, even with no player set, until onDestroy removes it.
	 */
	private Runnable progressTick = new Runnable() {
		@Override
		public void run() {
			if (basePlayer != null && basePlayer.listener != null) {
				basePlayer.listener.isPlaying();
			}
			progressHandler.postDelayed(this, 1000);
		}
	};
	/**
	 * Any connectivity change asks the subclass to resume when a network is available and to pause
	 * otherwise; the subclass decides if anything is needed.
	 */
	private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (NetworkUtil.isNetworkAvailable(context)) {
				resumePlaybackIfNeeded();
			} else {
				pausePlaybackIfNeeded();
			}
		}
	};

	protected abstract void setupLayout();

	protected abstract void readIntentExtras();

	/**
	 * Must assign surfaceView, surfaceHolder, seekBar and the play, previous, next and speed
	 * buttons, since bindListeners uses them without null checks; only backButton may stay null.
	 */
	protected abstract void initViews();

	protected abstract void initData();

	protected abstract void onStopPlayback();

	protected abstract void togglePlaybackSpeed();

	protected abstract void togglePlayPause();

	protected abstract void playPreviousVideo();

	protected abstract void playNextVideo();

	/**
	 * A double tap on the video; screens without it keep this empty.
	 */
	protected void togglePlayback() {
	}

	protected abstract void resumePlaybackIfNeeded();

	protected abstract void pausePlaybackIfNeeded();

	protected abstract void onPlayerResume();

	protected abstract void onPlayerPause();

	protected abstract void onTouchEnd(TouchType type);

	/**
	 * The fraction of the view's width moved since the drag began, negative when moving left: 270
	 * px right on a 1080 px wide view gives 0.25.
	 */
	protected abstract void onSeekGesture(float gestureMoveX);

	/**
	 * Values are on the music stream's own scale, from 0 to its maximum.
	 */
	protected abstract void onVolumeChanged(int currentVolume, int maxVolume);

	/**
	 * Brightness is reported on a 0 to 255 scale.
	 */
	protected abstract void onBrightnessChanged(int currentBright, int maxBright);

	protected abstract void onSeekBarStartTracking(SeekBar bar);

	protected abstract void onSeekBarStopTracking(SeekBar bar);

	protected abstract void onSeekBarProgressChanged(SeekBar bar, int progress, boolean fromUser);

	protected abstract void onSurfaceCreated(SurfaceHolder holder);

	protected abstract void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height);

	protected abstract void onSurfaceDestroyed(SurfaceHolder holder);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		// A window feature must be requested before any content is set, so this precedes
		// setupLayout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_FULLSCREEN
						| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Order matters: layout first, then intent extras, views, data, and only then the
		// listeners that depend on the views.
		setupLayout();
		readIntentExtras();
		initViews();
		initData();
		bindListeners();
		registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		// Returning to idle resumes playback and an active call pauses it.
		callListener = new PhoneCallListener();
		callListener.setCallStateListener(new CallStateListener() {
			public void onIdle() {
				onPlayerResume();
			}

			public void onActive() {
				onPlayerPause();
			}
		});
		try {
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener,
					PhoneStateListener.LISTEN_CALL_STATE);
		} catch (SecurityException e) {
			// without the phone-state permission calls do not pause playback
		}
		// The first progress tick fires one second after creation.
		progressHandler.postDelayed(progressTick, 1000);
	}

	protected void bindListeners() {
		// The three bars slide in and out together through this helper; showControls and
		// hideControls depend on it being created here.
		controlsHelper = new SlideAnimator();
		controlsHelper.bindViews(titleLayout, controlLayout, toolsLayout);
		if (backButton != null) {
			backButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					onStopPlayback();
				}
			});
		}
		playButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				togglePlayPause();
			}
		});
		previousButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playPreviousVideo();
			}
		});
		nextButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				playNextVideo();
			}
		});
		speedButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				togglePlaybackSpeed();
			}
		});
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			public void onStartTrackingTouch(SeekBar bar) {
				onSeekBarStartTracking(bar);
			}

			public void onStopTrackingTouch(SeekBar bar) {
				onSeekBarStopTracking(bar);
			}

			public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
				onSeekBarProgressChanged(bar, progress, fromUser);
			}
		});
		surfaceHolder.addCallback(new SurfaceHolder.Callback() {
			public void surfaceCreated(SurfaceHolder holder) {
				onSurfaceCreated(holder);
			}

			public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
				onSurfaceChanged(holder, format, width, height);
			}

			public void surfaceDestroyed(SurfaceHolder holder) {
				onSurfaceDestroyed(holder);
			}
		});
		gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true on down is what lets the detector go on to report scrolls and
				// taps for this touch; clearing touchType makes each drag choose its type afresh.
				touchType = null;
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (controlsHidden) {
					showControls();
				} else {
					hideControls();
				}
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				if (!locked) {
					togglePlayback();
				}
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// While locked, drags do nothing; a missing down event also ends handling.
				if (locked || e1 == null) {
					return false;
				}
				// Both distances run from the down point; dy is positive for an upward move
				// because screen y grows downward.
				float dx = e2.getX() - e1.getX();
				float dy = e1.getY() - e2.getY();
				View view = surfaceView;
				if (touchType == null) {
					AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
					startVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
					startBrightness = getWindow().getAttributes().screenBrightness;
					// A negative window brightness means the system setting applies, so 0.5 is
					// used as the starting point.
					if (startBrightness < 0) {
						startBrightness = 0.5f;
					}
					// Ties go to the vertical types. A drag starting at x 700 on a 1080 px wide
					// view that moves mostly up or down adjusts volume.
					if (Math.abs(dx) > Math.abs(dy)) {
						touchType = TouchType.SeekTouch;
					} else if (e1.getX() > view.getWidth() / 2) {
						touchType = TouchType.VolumeTouch;
					} else {
						touchType = TouchType.BrightTouch;
					}
				}
				if (touchType == TouchType.SeekTouch) {
					// Math.max(1, …) keeps the division defined before the view has been laid out.
					onSeekGesture(dx / Math.max(1, view.getWidth()));
				} else if (touchType == TouchType.VolumeTouch) {
					AudioManager audio = (AudioManager) getSystemService(AUDIO_SERVICE);
					int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					// With a maximum of 15 on a 1000 px tall view, 200 px upward adds
					// (int)(200*15/1000) = 3, so a start of 7 becomes 10. The result is clamped to
					// 0..max.
					int volume = Math.max(0, Math.min(max,
							startVolume + (int) (dy * max / Math.max(1, view.getHeight()))));
					// Flag 0 changes the volume without showing the system volume UI.
					audio.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
					onVolumeChanged(volume, max);
				} else {
					// Starting at 0.5, 250 px upward on a 1000 px tall view gives 0.75, reported
					// as 191 of 255. The value never drops below 0.01.
					float bright = Math.max(0.01f, Math.min(1f, startBrightness + dy / Math.max(1, view.getHeight())));
					WindowManager.LayoutParams lp = getWindow().getAttributes();
					lp.screenBrightness = bright;
					getWindow().setAttributes(lp);
					onBrightnessChanged((int) (bright * 255), 255);
				}
				return true;
			}
		});
		surfaceView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				boolean handled = gestureDetector.onTouchEvent(event);
				// Only a drag sets touchType, so taps produce no onTouchEnd; after a drag it fires
				// once on lift and is then cleared.
				if (event.getAction() == MotionEvent.ACTION_UP && touchType != null) {
					onTouchEnd(touchType);
					touchType = null;
				}
				return handled;
			}
		});
	}

	/**
	 * The player whose listener the progress poll drives.
	 */
	protected void setPlayer(BasePlayer player) {
		basePlayer = player;
	}

	/**
	 * Without CPU support Vitamio is not used, whatever the setting says.
	 */
	protected void setVitamioEnabled(boolean supported) {
		// Only clears the setting; a supported CPU leaves whatever the user chose.
		if (!supported) {
			AppPreferences.setPlayVitamio(false);
		}
	}

	public boolean isLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		// Locking blocks showing the bars, double taps and drags, but not hiding the bars.
		this.locked = locked;
	}

	/**
	 * Takes the loading view away once the player has answered.
	 */
	protected void resetPlayUi() {
		// Looked up on every call; a layout without this view is silently ignored.
		View loading = findViewById(R.id.loadingView);
		if (loading != null) {
			loading.setVisibility(View.GONE);
		}
	}

	/**
	 * Brings the loading view back while a video loads; the text describes it.
	 */
	protected void showLoadingText(String text) {
		View loading = findViewById(R.id.loadingView);
		if (loading != null) {
			loading.setContentDescription(text);
			loading.setVisibility(View.VISIBLE);
		}
	}

	protected void showControls() {
		if (locked) {
			return;
		}
		// The animation runs only on a real change, so repeated calls do not slide the bars again.
		if (controlsHidden) {
			controlsHelper.slideIn();
		}
		controlsHidden = false;
	}

	protected void hideControls() {
		if (!controlsHidden) {
			controlsHelper.slideOut();
		}
		controlsHidden = true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Undoes the three registrations made in onCreate; any registration added there needs its
		// removal here.
		progressHandler.removeCallbacks(progressTick);
		unregisterReceiver(networkReceiver);
		try {
			((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).listen(callListener,
					PhoneStateListener.LISTEN_NONE);
		} catch (SecurityException e) {
			// nothing was registered
		}
	}
}
