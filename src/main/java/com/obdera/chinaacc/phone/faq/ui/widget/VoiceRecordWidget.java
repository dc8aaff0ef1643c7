/*
 * Records a voice clip for a question into an .amr file on external storage and plays it back with
 * an animated icon. While recording it shows a full-screen dialog with the elapsed seconds and a
 * volume image. startRecording builds the recorder, starts it and opens the dialog. The dialog's
 * timer thread then posts messages to the handler each second until stopRecording moves the state
 * out of recording. The state, seconds and amplitude are static, so every instance shares them,
 * and the flags recorded and playing decide whether a recording or playback may start.
 */
package com.obdera.chinaacc.phone.faq.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.entity.FaqQuestion;
import com.obdera.chinaacc.phone.faq.image.AudioRecorder;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.util.FileSpaceUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;

/**
 * 功能：提问录音组件
 */
public class VoiceRecordWidget {

	private Activity activity;
	private AudioRecorder recorder;
	private String filePath;
	private boolean recorded = false;// 默认是未录音的
	private boolean playing = false;
	private MediaPlayer player;

	private AnimationDrawable animation;
	private Dialog dialog;
	private ImageView volumeImage;
	private TextView timeText;
	/**
	 * Reset to 0 by each timer thread and incremented once per second; stopRecording reads it as
	 * the clip length.
	 */
	private static int recordSeconds = 0;
	/**
	 * At 120 the timer thread posts message 100 instead of sleeping, which ends the recording; the
	 * loop condition treats 0 as no limit.
	 */
	private static int maxSeconds = 120;// 最长录音时间
	/**
	 * stopRecording drops a clip that counted fewer than this many seconds.
	 */
	private static int minSeconds = 2;// 最短录音时间
	private static int stateIdle = 0;// 闲置状态
	private static int stateRecording = 1;// 录音状态
	private static int stateSaved = 2;// 录音保存
	/**
	 * Goes from idle to recording in startRecording, from recording to saved in stopRecording, and
	 * back to idle only for a too-short clip; the timer thread loops only while it equals
	 * stateRecording.
	 */
	private static int state = stateIdle;// 状态
	/**
	 * Written by the timer thread and read by updateVolumeIcon on the handler's thread.
	 */
	private static double amplitude = 0;// 录音振幅

	private FaqAskView callback;

	public VoiceRecordWidget(Activity activity, FaqAskView callback) {
		this.activity = activity;
		this.callback = callback;
	}

	public void setPlaying(boolean b) {
		playing = b;
	}

	/**
	 * Nulls the reference after release so isPlayerPlaying then reports false and a later
	 * playRecord creates a fresh MediaPlayer.
	 */
	public void stopPlayer() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	public boolean isPlayerPlaying() {
		if (player != null && player.isPlaying())
			return true;
		else
			return false;

	}

	/**
	 * 开始录音
	 */
	public void startRecording() {
		// 判断SD卡是否可用:
		if (!FileSpaceUtil.isSDCardAvailable()) {
			ToastUtil.show(activity, "请插入SD卡");
			return;
		}
		// A recording already kept, one in progress or a playback in progress blocks a new
		// recording; the first two must be cleared through discardRecording or stopRecording.
		if (recorded || recorded || state == stateRecording || playing) {
			return;
		}
		// The state is set only once the recorder has started, so if preparing or starting throws,
		// the state stays idle.
		try {
			// 准备录制文件
			prepareRecordFile();
			// recorder is the instance prepareRecordFile just assigned, so each recording writes
			// to a new timestamped file.
			recorder.start();
			state = stateRecording;
			// The dialog starts the timer thread, so this must follow the state change; otherwise
			// the thread's loop condition fails at once and the thread exits.
			showRecordDialog();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds external storage / audiopath property / millis.amr, stores that as the widget's file
	 * path and creates an AudioRecorder for it; when the SD card is unavailable it only shows a
	 * toast and leaves recorder and path as they were.
	 */
	private void prepareRecordFile() {
		if (!FileSpaceUtil.isSDCardAvailable()) {
			ToastUtil.showLong(activity, "sd卡不可用");
			return;
		}
		File recordFile = null;
		String dirPath = Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ File.separator
				+ ConfigManager.getInstance().getProperties()
						.getProperty("audiopath") + File.separator;
		recordFile = new File(dirPath, newFileName());
		setFilePath(recordFile.getPath());
		recorder = new AudioRecorder(getFilePath());
	}

	/**
	 * 显示录音的Dialog
	 * 
	 */
	private void showRecordDialog() {
		dialog = new Dialog(activity, R.style.DialogStyle);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		dialog.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		dialog.setContentView(R.layout.faq_my_dialog);
		volumeImage = (ImageView) dialog.findViewById(R.id.dialog_img);
		timeText = (TextView) dialog.findViewById(R.id.tv_record_time);
		dialog.show();
		startTimerThread();
	}

	/**
	 * Handler() without a Looper binds to the thread that constructs the widget; the timer thread
	 * sends 100 to end the recording and 200 to refresh the time and volume image.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 100:
				stopRecording();
				break;
			case 200:
				updateVolumeIcon();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 开启一条定时线程，用于更新录音界面；只要录音开启，该线程就会开启
	 */
	private void startTimerThread() {
		new Thread() {
			@Override
			public void run() {
				// Runs on the worker thread, so the counter is reset when the loop starts rather
				// than when the dialog opens.
				recordSeconds = 0;
				while (state == stateRecording) {
					Message message = new Message();
					// Example: after 120 ticks recordSeconds equals maxSeconds, so this branch is
					// skipped and message 100 is posted, letting the handler call stopRecording.
					if ((recordSeconds < maxSeconds) || maxSeconds == 0) {// 没有时间限制的情况
						try {
							sleep(1000);
							recordSeconds++;
							if (state == stateRecording) {
								// Rechecked after the sleep because stopRecording may have stopped
								// the recorder during that second.
								amplitude = recorder.getAmplitude();
							}
							message.what = 200;
							handler.sendMessage(message);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}
					} else {
						message.what = 100;
						handler.sendMessage(message);
					}
				}
			}
		}.start();
	}

	/**
	 * 结束录音
	 * 
	 */
	public void stopRecording() {
		if (state == stateRecording) {
			// Changing the state first also ends the timer thread's loop at its next check.
			state = stateSaved;
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			try {
				recorder.stop();
				amplitude = 0;
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Example: a clip that counted 1 second is below minSeconds 2, so the state returns to
			// idle and recorded stays false; at 5 seconds the callback gets length 5 and recorded
			// becomes true.
			if (recordSeconds < minSeconds) {
				ToastUtil.showLong(activity, "录音不能少于1秒!");
				state = stateIdle;
				callback.hideVoiceLayout();
			} else {
				callback.showVoiceLayout();
				callback.setVoiceLength(recordSeconds);
				recorded = true;
			}
		}
	}

	/**
	 * 更新录音界面图片
	 */
	private void updateVolumeIcon() {
		timeText.setText(recordSeconds + "");
		// A higher amplitude selects a higher image across five levels; for example 6000 falls in
		// the 5000 to 7000 band and shows record_animate_03. A value exactly on a band edge such
		// as 200 or 800 matches no branch and leaves the previous image in place.
		if (amplitude < 200) {
			volumeImage.setImageResource(R.drawable.record_animate_01);
		} else if (amplitude > 200 && amplitude < 400) {
			volumeImage.setImageResource(R.drawable.record_animate_01);
		} else if (amplitude > 400 && amplitude < 800) {
			volumeImage.setImageResource(R.drawable.record_animate_01);
		} else if (amplitude > 800 && amplitude < 1600) {
			volumeImage.setImageResource(R.drawable.record_animate_02);
		} else if (amplitude > 1600 && amplitude < 3200) {
			volumeImage.setImageResource(R.drawable.record_animate_02);
		} else if (amplitude > 3200 && amplitude < 5000) {
			volumeImage.setImageResource(R.drawable.record_animate_02);
		} else if (amplitude > 5000 && amplitude < 7000) {
			volumeImage.setImageResource(R.drawable.record_animate_03);
		} else if (amplitude > 7000 && amplitude < 10000) {
			volumeImage.setImageResource(R.drawable.record_animate_03);
		} else if (amplitude > 10000 && amplitude < 14000) {
			volumeImage.setImageResource(R.drawable.record_animate_03);
		} else if (amplitude > 14000 && amplitude < 17000) {
			volumeImage.setImageResource(R.drawable.record_animate_04);
		} else if (amplitude > 17000 && amplitude < 20000) {
			volumeImage.setImageResource(R.drawable.record_animate_04);
		} else if (amplitude > 20000 && amplitude < 24000) {
			volumeImage.setImageResource(R.drawable.record_animate_04);
		} else if (amplitude > 24000 && amplitude < 28000) {
			volumeImage.setImageResource(R.drawable.record_animate_04);
		} else if (amplitude > 28000) {
			volumeImage.setImageResource(R.drawable.record_animate_05);
		}
	}

	/**
	 * 生成新的语音名称
	 * 
	 * @return 文件名
	 */
	private String newFileName() {
		// Named by the millisecond clock, e.g. 1000 ms gives "1000.amr".
		return String.valueOf(System.currentTimeMillis()) + ".amr";
	}

	public String getFilePath() {
		// Never returns null; an unset path reads as an empty string.
		return (filePath == null) ? "" : filePath;
	}

	public void setFilePath(String path) {
		if (("").equals(path) && path == null)
			filePath = "";
		else
			filePath = path;
	}

	/**
	 * 提交录音
	 * 
	 */
	public void discardRecording(FaqQuestion question) {
		// Resets the shown length to maxSeconds, deletes the file and clears recorded, which lets
		// startRecording begin a new clip.
		callback.hideVoiceLayout();
		callback.setVoiceLength(maxSeconds);
		deleteRecordFile(question);// 删除已有的录音
		recorded = false;
	}

	/**
	 * 删除已有的录音
	 * 
	 */
	private void deleteRecordFile(FaqQuestion question) {
		// When the SD card is unavailable this returns before the file, the stored path or the
		// question's voice path is touched.
		if (!FileSpaceUtil.isSDCardAvailable()) {
			ToastUtil.showLong(activity, "sd卡不可用");
			return;
		}
		// This uses the recorded path, so it points at the file that was recorded.
		File recordFile = new File(getFilePath());
		if (recordFile.exists()) {
			recordFile.delete();
		}
		setFilePath(null);
		question.setVoicePath(null);
	}

	/**
	 * 播放/停止播放录音。
	 */
	public void playRecord(String path, final ImageView icon) {
		// Acts as a toggle: when nothing is recorded, a recording is running or playing is set, a
		// call only stops a running player and returns, so a second tap ends playback.
		if (!recorded || state == stateRecording || playing) {
			if (player != null && player.isPlaying()) {
				stopPlayAnimation(icon);
				player.stop();
				playing = false;
			}
			return;
		}
		try {
			player = new MediaPlayer();
			player.setDataSource(path);
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// prepare() is synchronous and throws on a bad source; the exception is caught below,
			// and playing stays false because it is set only after this line.
			player.prepare();
			playing = true;
			player.setOnPreparedListener(new OnPreparedListener() {
				public void onPrepared(MediaPlayer mp) {
					startPlayAnimation(icon);
					player.start();
				}
			});
			player.setOnCompletionListener(new OnCompletionListener() {
				public void onCompletion(MediaPlayer mp) {
					// Restores the static icon and clears playing so the next playRecord starts
					// playback again.
					stopPlayAnimation(icon);
					if (playing) {
						playing = false;
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 开始播放动画
	 * 
	 */
	private void startPlayAnimation(ImageView imageView) {
		// Puts the animation-list drawable on the view's background and starts it, keeping it in
		// animation so stopPlayAnimation can stop it.
		if (imageView != null) {
			imageView.setBackgroundResource(R.drawable.recording_animation);
		}
		animation = (AnimationDrawable) imageView.getBackground();
		animation.start();
	}

	/**
	 * 停止播放动画
	 * 
	 */
	public void stopPlayAnimation(ImageView imageView) {
		imageView.setBackgroundResource(R.drawable.btn_ic_voice);
		// Throws until some startPlayAnimation call on this widget has set animation, so calls
		// must follow one.
		if (animation == null) {
			throw new RuntimeException("CameraWidget:mAnimationDrawable为null!");
		}
		if (animation.isRunning()) {
			animation.stop();
		}
	}

	/**
	 * Allows playback of a question that already has a voice path, since playRecord requires
	 * recorded.
	 */
	public void markRecorded(FaqQuestion question) {
		if (question.getVoicePath() != null) {
			recorded = true;
		}
	}
}
