/*
 * Schedules daily repeating alarms for the stored alarms. onCreate initializes AppPreferences,
 * gets the AlarmManager and starts PersonalClockReceiverService, whose receiver hears the
 * broadcasts scheduled here. On each start command, scheduleAlarms goes through every non-null
 * alarm from ClockDao.queryTagged. For each it builds a PROCESS_ALARM broadcast with cmd "clock"
 * and the alarm's HH:mm, and sets an RTC_WAKEUP repeat every INTERVAL_DAY from the next occurrence
 * of that time. The service asks to be sticky and starts itself again when destroyed.
 */
package com.obdera.chinaacc.phone.personal.clock;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.personal.clock.db.ClockDao;
import com.obdera.chinaacc.phone.personal.clock.db.ClockItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 闹钟的主Service
 * 
 * 
 */
public class PersonalClockService extends Service {

	AlarmManager alarmManager;
	PendingIntent alarmIntent;
	Intent startIntent;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void initApp() {
		AppPreferences.init(getApplicationContext());
	}

	@Override
	public void onCreate() {
		initApp();
		Context context = getApplicationContext();
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// 闹钟的广播只有PersonalClockReceiverService注册的接收器能收到，随本Service启动
		startService(new Intent(context, PersonalClockReceiverService.class));
		super.onCreate();
	}

	/**
	 * 设置所有闹钟提醒
	 */
	public void scheduleAlarms() {
		new ArrayList<ClockItem>();
		List<ClockItem> clocks = ClockDao.queryTagged();
		for (int i = 0; i < clocks.size(); i++) {
			ClockItem clockItem = clocks.get(i);
			if(clockItem!=null){
				//闹铃到时后发送广播，cmd对应的值为clock
				Intent intent = new Intent("com.obdera.chinaacc.phone.personal.clock.action.PROCESS_ALARM");
				intent.putExtra("cmd","clock");
				
				//闹铃时间放在clockTime中，接收时与当前时间比较来决定是否提醒
				//每条闹铃使用不同的requestCode，生成各自独立的PendingIntent
				intent.putExtra("clockTime", clockItem.getTime());
				
				// The request code is the list index, so the third alarm uses 2. With
				// FLAG_UPDATE_CURRENT, rescheduling reuses the PendingIntent at that index and
				// replaces its extras.
				alarmIntent = PendingIntent.getBroadcast(getApplicationContext(), i, intent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
				
				 Calendar cal = Calendar.getInstance();
		         //当前时间
		         cal.setTimeInMillis(System.currentTimeMillis());
		         //闹铃时间
		         cal.set(Calendar.HOUR_OF_DAY,Integer.parseInt(clockItem.getTime().split(":")[0]));
		         // The stored time is split at ':' onto today's date, so "07:30" sets hour 7 and
		         // minute 30. A value without ':' throws and ends the loop.
		         cal.set(Calendar.MINUTE,Integer.parseInt(clockItem.getTime().split(":")[1]));
		         cal.set(Calendar.SECOND, 0);
		         cal.set(Calendar.MILLISECOND, 0);
		         
		           //设置的时间早于当前时刻，说明今天已经过了该时间，推迟到第二天提醒
		         long firstTime=cal.getTimeInMillis()<System.currentTimeMillis()?cal.getTimeInMillis()+(AlarmManager.INTERVAL_DAY) 
		        		 :cal.getTimeInMillis();
		         
		         // For 07:30 scheduled at 09:00, firstTime is tomorrow 07:30. If the field is
		         // null, the else branch fetches the manager again before scheduling.
		         if(alarmManager!=null)
		        	 alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,firstTime,AlarmManager.INTERVAL_DAY, alarmIntent);
				else{
					 alarmManager = (AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE);
			         alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,firstTime,AlarmManager.INTERVAL_DAY, alarmIntent);
				}
			}
		}

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		startIntent = intent;

		if (!ClockDao.queryTagged().equals("")) {
			scheduleAlarms();
		}

		return super.onStartCommand(intent, START_STICKY, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent(getApplicationContext(),
				PersonalClockService.class);
		// Restarting on destroy runs onStartCommand again, which reschedules every alarm.
		startService(intent);
	}

}
