/*
 * Keeps a seconds counter that rises by one on each Chronometer tick, or falls by one in countdown
 * mode, and sets the view's text from it. startCountDown sets the mode, a display format and the
 * start value but does not start ticking; startFrom sets the value and starts, while resume and
 * pause only start or stop the ticks. totalTime holds the starting value, which is used to restart
 * from it and to work out time spent. An OnTimeCompleteListener hears each tick and the end of a
 * countdown; counting up never ends by itself.
 */
package com.obdera.chinaacc.phone.exam.newexam.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 能正向、反向计时，反向计时到00:00为止（如：05 04 03 02 01 00）
 */
public class SupportAntiChronometer extends Chronometer {
	private long currentTime;
	/** 是否为倒数，若是，则从10:00，04:08这样的倒数会回到00:00 */
	private boolean countDown = false;
	private OnTimeCompleteListener timeListener;
	private SimpleDateFormat timeFormat;
	private long totalTime;

	public interface OnTimeCompleteListener {
		/**
		 * 计时完成时的监听
		 */
		void onComplete();

		/**
		 * 计时中执行监听
		 * 
		 * @param time
		 *            当前已计算完的时间
		 */
		void onTick(long time);
	}

	public SupportAntiChronometer(Context context) {
		super(context);
		// tickListener is set by a field initializer, which runs right after super() returns, so
		// it is already non-null when it is registered here.
		setOnChronometerTickListener(tickListener);
	}

	public SupportAntiChronometer(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnChronometerTickListener(tickListener);
	}

	/**
	 * 是否为倒数
	 */
	public void setIsCountDown(boolean countDown) {
		this.countDown = countDown;
	}

	/**
	 * 开始从什么时间开始计时
	 * 
	 * @param currentTime
	 *            时间秒数， -1L则从上次设置的起始时间开始
	 */
	public void startFrom(long currentTime) {
		// -1 goes back to the last start value: after startFrom(300) has counted down to 120,
		// startFrom(-1) resets the counter to 300. Any other value also becomes the new totalTime.
		if (currentTime == -1) {
			this.currentTime = totalTime;
		} else {
			this.currentTime = currentTime;
			this.totalTime = currentTime;
		}
		start();
	}

	public void resume() {
		start();
	}

	public void pause() {
		stop();
	}

	public void setOnTimeCompleteListener(OnTimeCompleteListener listener) {
		this.timeListener = listener;
	}

	/**
	 * 
	 * @param time
	 *            倒计时秒数
	 */
	public void startCountDown(long time) {
		this.countDown = true;
		// Hours are shown only from one hour up, so 3725 seconds prints 01:02:05 and 125 seconds
		// prints 02:05.
		if (time >= 3600) {
			timeFormat = new SimpleDateFormat("HH:mm:ss");
		} else if (time < 3600) {
			timeFormat = new SimpleDateFormat("mm:ss");
		}
		// Formatting seconds*1000 as a Date in GMT makes the fields read as a plain duration, with
		// no local offset added.
		timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+00:00"));
		currentTime = time;
		totalTime = time;
		updateText();
	}

	private void updateText() {
		if (timeFormat == null) {
			timeFormat = new SimpleDateFormat("mm:ss");
		}
		setText(timeFormat.format(new Date(currentTime * 1000)));
	}

	/** 获得花费的时间 */
	public long getSpendTime() {
		if (countDown) {
			// In a countdown from 600 with 480 left, this returns 120 seconds spent.
			return totalTime - currentTime;
		} else {
			return currentTime;
		}
	}

	/** 获得剩余时间(只针对倒计时) */
	public long getCountDownRemainTime() {
		return currentTime;
	}

	/** 获得现在时间(只针对正计时) */
	public long getNowTime() {
		return currentTime;
	}

	OnChronometerTickListener tickListener = new OnChronometerTickListener() {

		@Override
		public void onChronometerTick(Chronometer arg0) {
			if (countDown) {
				if (currentTime > 0) {
					currentTime--;
				} else {
					// At 0 this stops the ticks and fires onComplete. Any value not above 0 is
					// then held at 0 and onTick is skipped, so a countdown from 2 reports
					// onTick(1), then onTick(0), and completes on the tick after that.
					if (currentTime == 0) {
						stop();
						if (timeListener != null) {
							timeListener.onComplete();
						}
					}
					currentTime = 0;
					updateText();
					return;
				}
			} else {
				currentTime++;
			}
			if (timeListener != null) {
				timeListener.onTick(currentTime);
			}
			updateText();
		}
	};

}
