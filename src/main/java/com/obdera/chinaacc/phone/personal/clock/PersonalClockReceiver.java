/*
 * Handles the alarm broadcast. Only when cmd is "clock" does it look up the stored alarm by the
 * clockTime extra and start the ring screen, and only if that alarm's status is "1". With a
 * non-empty repeat type, the current HH:mm must equal the stored time. Then "仅一次" rings at once,
 * and other values ring when they contain today's weekday name or "每天". An empty repeat type rings
 * with no time check. Any exception during the lookup or the checks falls back to ringing.
 */
package com.obdera.chinaacc.phone.personal.clock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.format.Time;

import com.obdera.chinaacc.phone.personal.clock.db.ClockDao;
import com.obdera.chinaacc.phone.personal.clock.db.ClockItem;

import java.util.Calendar;

/**
 * 闹钟的broadcast
 */
public class PersonalClockReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String cmd = intent.getStringExtra("cmd");
		String clockTime = intent.getStringExtra("clockTime");
		// Any other cmd, including a missing one, does nothing.
		boolean shouldRun = "clock".equals(cmd);// 如果命令是clock，那么执行闹钟的动作
		try {
			if (shouldRun) {
				ClockItem clock = ClockDao.queryByTime(clockTime);
				String repeatType = clock.getRepeatType();
				if (clock.getStatus().equals("1")){// 如果状态是处于开启的状态中，就执行
					if (!"".equals(repeatType) && !repeatType.equals(null)) {
						Calendar cal = Calendar.getInstance();
						int weekday = cal.get(Calendar.DAY_OF_WEEK);// 获取当前周
						String time = currentHourMinute();
						String clockItemTime = clock.getTime();
						String clockItemDay = clock.getRepeatType();

						// The match is at minute resolution, so a broadcast stored for "07:30" but
						// delivered at 07:31 does not ring.
						if (time.equals(clockItemTime)) {// 如果闹钟的时分与其中一个或者多个的闹钟时分一致，才启动活动
							if (!"".equals(clockItemDay)) {
								if (clockItemDay.equals("仅一次")) {// 如果只设置了仅一次的情况
									startRingActivity(context, clockTime);
								} else {
									// Calendar.DAY_OF_WEEK runs from 1 for Sunday to 7 for
									// Saturday, so case 1 checks 周日 and case 7 checks 周六.
									switch (weekday) {
										case 1:
											if (clockItemDay.contains("周日") || clockItemDay.contains("每天")) {
												startRingActivity(context, clockTime);
											}
											break;

										case 2:
											if (clockItemDay.contains("周一") || clockItemDay.contains("每天")) {
												startRingActivity(context, clockTime);
											}
											break;

										case 3:
											if (clockItemDay.contains("周二") || clockItemDay.contains("每天")) {
												startRingActivity(context, clockTime);
											}
											break;

										case 4:
											if (clockItemDay.contains("周三") || clockItemDay.contains("每天")) {
												startRingActivity(context, clockTime);
											}
											break;

										case 5:
											if (clockItemDay.contains("周四") || clockItemDay.contains("每天")) {
												startRingActivity(context, clockTime);
											}
											break;

										case 6:
											if (clockItemDay.contains("周五") || clockItemDay.contains("每天")) {
												startRingActivity(context, clockTime);
											}
											break;

										case 7:
											if (clockItemDay.contains("周六") || clockItemDay.contains("每天")) {
												startRingActivity(context, clockTime);
											}
											break;
									}
								}
							}
						}
					} else {// 没有重复的情况下就执行
						startRingActivity(context, clockTime);
					}
				}
			}
		} catch (Exception e) {// 当出现异常的时候，就执行铃声
			// A failed lookup or a null field still rings, with the time taken from the broadcast.
			startRingActivity(context, clockTime);
		}
	}

	/**
	 * 获取当前的小时和分钟
	 * @return 格式为HH:mm的时间
	 */
	private String currentHourMinute() {
		// Pads hour and minute to two digits each, so 9:05 becomes "09:05", the format the
		// comparison above expects.
		Time time = new Time();
		time.setToNow();
		int hour = time.hour;
		int minute = time.minute;
		String hourStr = "";
		if (hour < 10)
			hourStr = "" + "0" + hour;
		else
			hourStr = "" + hour;
		String minuteStr = "";
		if (minute < 10)
			minuteStr = "" + "0" + minute;
		else
			minuteStr = "" + minute;
		return hourStr + ":" + minuteStr;
	}

	/**
	 * 启动闹钟的页面
	 * @param context
	 * @param clockTime 闹钟时间
	 */
	private void startRingActivity(Context context, String clockTime) {
		Intent ringIntent = new Intent(context, PersonalClockRingActivity.class);
		// NEW_TASK is needed because a receiver's context is not an activity.
		ringIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ringIntent.putExtra("time", clockTime);
		context.startActivity(ringIntent);
	}

}
