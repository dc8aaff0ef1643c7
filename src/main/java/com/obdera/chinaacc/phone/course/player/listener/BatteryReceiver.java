/*
 * Turns battery broadcasts into a whole percentage and, for the four known charge statuses, sets
 * one of ten level icons as the background of the given ImageView.
 */
package com.obdera.chinaacc.phone.course.player.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;
import android.widget.ImageView;

import com.obdera.chinaacc.phone.R;

public class BatteryReceiver extends BroadcastReceiver {

	private ImageView batteryIcon;

	public BatteryReceiver(ImageView iconView) {
		batteryIcon = iconView;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Both default to -1, which leaves percentage at -1 and matches no band.
		int level = intent.getIntExtra("level", -1);
		int scale = intent.getIntExtra("scale", -1);
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);

		int percentage = -1;

		if (level >= 0 && scale > 0) {
			// Integer division rounds down: level 150 with scale 200 gives 75.
			percentage = (level * 100) / scale;
		}
		// A missing or unlisted status value skips the icon update.
		switch (status) {
		case BatteryManager.BATTERY_STATUS_CHARGING:
		case BatteryManager.BATTERY_STATUS_FULL:
		case BatteryManager.BATTERY_STATUS_DISCHARGING:
		case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
			// The bands are uneven above 60: 61 to 75 shows the 70 icon, 76 to 85 the 80 icon, 86
			// to 99 the 90 icon, and only exactly 100 the full icon. A value of 0 or below, or
			// above 100, leaves the icon as it was.
			if (percentage > 0 && percentage <=10) {
				batteryIcon.setBackgroundResource(R.drawable.icon_electricity10);
			}  else if (10 < percentage && percentage <= 20) {
				batteryIcon.setBackgroundResource(R.drawable.icon_electricity20);
			} else if (20 < percentage && percentage <= 30) {
				batteryIcon.setBackgroundResource(R.drawable.icon_electricity30);
			} else if (30 < percentage && percentage <= 40) {
				batteryIcon.setBackgroundResource(R.drawable.icon_electricity40);
			} else if (40 < percentage && percentage <= 50) {
				batteryIcon.setBackgroundResource(R.drawable.icon_electricity50);
			} else if (50 < percentage && percentage <= 60) {
				batteryIcon.setBackgroundResource(R.drawable.icon_electricity60);
			} else if (60 < percentage && percentage <=75) {
				batteryIcon.setBackgroundResource(R.drawable.icon_electricity70);
			} else if (75 < percentage && percentage <= 85) {
				batteryIcon.setBackgroundResource(R.drawable.icon_electricity80);
			} else if (85 < percentage && percentage <= 99) {
				batteryIcon.setBackgroundResource(R.drawable.icon_electricity90);
			} else if (percentage == 100) {
				batteryIcon
						.setBackgroundResource(R.drawable.icon_electricity100);
			}
			break;
		}

	}
}
