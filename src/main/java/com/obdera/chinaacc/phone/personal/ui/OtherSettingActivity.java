/*
 * Hosts a SettingsFragment under a title bar titled 设置. Both the title bar's left view and the
 * hardware back key close the activity.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.obdera.chinaacc.phone.app.ui.BaseTitleActivity;
import com.obdera.chinaacc.phone.personal.home.SettingsFragment;

/**
 * 设置
 * 
 */

public class OtherSettingActivity extends BaseTitleActivity {
	private View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			OtherSettingActivity.this.finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle("设置");
		getLeftView().setOnClickListener(backClickListener);
		SettingsFragment settingsFragment = new SettingsFragment();
		addFragment(settingsFragment);
	}

	/**
	 * The back key calls finish directly and returns false, which reports the key event as not
	 * consumed. All other keys fall through to the superclass's handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		boolean result;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			result = false;
		} else
			result = super.onKeyDown(keyCode, keyEvent);
		return result;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
