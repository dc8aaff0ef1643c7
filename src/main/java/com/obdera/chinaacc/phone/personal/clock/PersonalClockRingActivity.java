/*
 * Ring screen, opened by PersonalClockReceiver with the alarm time in the "time" extra. startAlarm
 * loads the stored alarm by that time and switches a "仅一次" alarm off. It plays the default alarm
 * sound once if the alarm stream is audible, fills the name and time views, posts notification id
 * 1 and vibrates. stopAlarm undoes this: it cancels the notification, stops the sound and
 * vibration, switches a one-time alarm off again, and finishes. It is reached by tapping the
 * cancel view or by a touch outside the window.
 */
package com.obdera.chinaacc.phone.personal.clock;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.personal.clock.db.ClockDao;
import com.obdera.chinaacc.phone.personal.clock.db.ClockItem;

/**
 * 闹铃的activity
 * 
 */
public class PersonalClockRingActivity extends Activity {

	private TextView nameView;
	private TextView timeView;
	private TextView cancelView;

	private MediaPlayer mediaPlayer;
	private Vibrator vibrator;
	private NotificationManager notificationManager;
	private String clockTime;
	private ClockItem clockData;
	private String repeatType;

	// 取消点击事件
	private View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			stopAlarm();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.personal_clock_ring_layout);
		
		// These values equal the WindowManager.LayoutParams flags of the same names.
		final int FLAG_NOT_TOUCH_MODAL = 0x00000020;  
        final int FLAG_WATCH_OUTSIDE_TOUCH = 0x00040000;  
        
        //窗口外的触摸交给后面的窗口处理，同时本页面可以收到窗口外的触摸事件  
        getWindow().setFlags(FLAG_NOT_TOUCH_MODAL, FLAG_NOT_TOUCH_MODAL);   
        // Passing the flag as its own mask adds it without clearing other flags, so both flags
        // stay set.
        getWindow().setFlags(FLAG_WATCH_OUTSIDE_TOUCH, FLAG_WATCH_OUTSIDE_TOUCH);   
		
		nameView = (TextView) findViewById(R.id.clock_name);
		timeView = (TextView) findViewById(R.id.clock_time);
		cancelView = (TextView) findViewById(R.id.clock_cancel);
		// Must run after the views are found, because startAlarm writes into them.
		startAlarm();
	}

	/**
	 * 启动铃声
	 */
	protected void startAlarm() {
		clockTime = getIntent().getStringExtra("time");
		clockData = ClockDao.queryByTime(clockTime);
		// 如果是仅一次
		if (clockData.getRepeatType().equals("仅一次")) {
			ClockDao.updateOpen("0", clockTime);
		}
		try {
			mediaPlayer = new MediaPlayer();
			Uri uri = RingtoneManager
					.getDefaultUri(RingtoneManager.TYPE_ALARM);
			mediaPlayer.setDataSource(this, uri);
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// The sound only plays when the alarm stream volume is not zero, and it plays
			// once.
			if (audioManager.getStreamVolume(AudioManager.STREAM_ALARM) != 0) {
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_ALARM);
				mediaPlayer.setLooping(false);
				// prepare runs synchronously before start; any failure is caught so the views and
				// vibration are still set up.
				mediaPlayer.prepare();
				mediaPlayer.start();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String clockName = clockData.getName();
		// Names of six or more characters show their first five plus "...", so "Morning review"
		// shows "Morni...". The notification always gets the full name.
		if (clockName.length() >= 6) {
			nameView.setText(clockName.substring(0,5)+"...");
			showNotification(clockName, clockTime);
		} else {
			nameView.setText(clockName);
			showNotification(clockName, clockTime);
		}
		timeView.setText(clockData.getTime());

		cancelView.setOnClickListener(cancelListener);

		// Kept so stopAlarm can check the one-time case without querying again.
		repeatType = clockData.getRepeatType();
		// 震动
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		long[] pattern = { 200, 400, 200, 400 };
		// The pattern waits 200 ms, vibrates 400, pauses 200 and vibrates 400; repeat index 1
		// loops from the first vibration until cancel().
		vibrator.vibrate(pattern, 1);
		vibrator.vibrate(5000);
	}

	/**
	 * 停止闹钟界面和铃声<br/>
	 */
	private void stopAlarm() {
		// notificationManager is set in showNotification, which startAlarm calls on both name
		// branches, so it is ready here.
		notificationManager.cancel(1);
		// Stopped and released only while playing, then nulled so a later call skips it.
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}

		if (vibrator != null) {
			vibrator.cancel();
		}

		// 在关闭后，如果是仅一次的闹钟设置为关闭
		if (repeatType.equals("仅一次")) {
			ClockDao.updateOpen("0", clockTime);
		}

		finish();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// ACTION_OUTSIDE arrives because FLAG_WATCH_OUTSIDE_TOUCH was set in onCreate, so a touch
		// outside the window dismisses the alarm just like the cancel view.
		if (MotionEvent.ACTION_OUTSIDE == event.getAction()) {
			stopAlarm();
			return true;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 闹钟提示通知<br/>
	 * 
	 * @param clockName
	 * @param time
	 */
	private void showNotification(String clockName, String time) {
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		String body = clockName + time;
		// 设置在通知栏中显示的图标
		int icon = R.drawable.ic_launcher;
		// 在通知栏中显示的提示信息
		CharSequence tickerText = body;
		// 设置在通知栏中显示内容的时间，默认为系统当前时间
		long when = System.currentTimeMillis();
		Notification notification = new Notification(icon, tickerText, when);
		Context context = getApplicationContext();
		Intent intent = new Intent(PersonalClockRingActivity.this, PersonalClockRingActivity.class);
		PendingIntent pi = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_IMMUTABLE);
		pi.cancel();
		notification = new Notification.Builder(context).setSmallIcon(icon).setTicker(tickerText)
				.setWhen(when).setContentTitle(clockName).setContentText(time)
				.setContentIntent(pi).build();
		// SDK 26+ drops a notification that names no channel.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// Creating a channel whose id already exists reuses that channel, so calling this on
			// every ring is allowed.
			notificationManager.createNotificationChannel(new NotificationChannel("clock", "Study alarms", NotificationManager.IMPORTANCE_HIGH));
			// recoverBuilder rebuilds the finished notification so the channel id can be added to
			// it.
			notification = Notification.Builder.recoverBuilder(context, notification).setChannelId("clock").build();
		}
		// The fixed id 1 matches cancel(1) in stopAlarm, and a later ring replaces an earlier
		// notification.
		notificationManager.notify(1,notification);
	}

}
