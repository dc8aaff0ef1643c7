/*
 * Keeps a PersonalClockReceiver registered for the PROCESS_ALARM action for as long as this
 * service lives. Registration happens in onCreate. When the service is destroyed, it starts itself
 * again so the receiver gets registered anew.
 */
package com.obdera.chinaacc.phone.personal.clock;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * 闹钟的Service
 * 
 */
public class PersonalClockReceiverService extends Service {
	private PersonalClockReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {

		return super.onStartCommand(intent, START_REDELIVER_INTENT, startId);
	}

	@Override
	public void onCreate() {
		receiver = new PersonalClockReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// The receiver only hears the alarms while this service is alive.
		intentFilter.addAction("com.obdera.chinaacc.phone.personal.clock.action.PROCESS_ALARM");
		// RECEIVER_NOT_EXPORTED keeps broadcasts from other apps away from the receiver.
		registerReceiver(receiver, intentFilter, RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Intent intent = new Intent(getApplicationContext(), PersonalClockReceiverService.class);
		// Restarting here brings onCreate back and so registers a fresh receiver.
		startService(intent);
	}
}
