/*
 * Edits an alarm's name inside a ClockDetailFragment and returns it to the caller. The starting
 * name arrives in the "clockTime" extra and is put in the fragment's static nameText before the
 * fragment is added. Save returns the fragment's current text. Cancel through the left title view,
 * and the back key, both return the unchanged starting value. Every exit sets RESULT_OK with tag
 * "0", so the caller can tell save from cancel only by the text.
 */
package com.obdera.chinaacc.phone.personal.clock;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.obdera.chinaacc.phone.app.ui.BaseTitleActivity;
import com.obdera.chinaacc.phone.personal.clock.fragment.ClockDetailFragment;

/**
 * 负责更改闹钟名称
 * 
 */
public class PersonalClockNameActivity extends BaseTitleActivity {
	/**
	 * The fragment's static nameText field carries the name into it, and getNameText reads the
	 * edited value back.
	 */
	private ClockDetailFragment nameFragment;

	// 闹钟名字
	private String clockName;

	/**
	 * 点击完成
	 */
	private View.OnClickListener saveClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("tag", "0");
			// The edited text is read only at save time; until then clockName still holds the
			// starting value that the cancel and back paths return.
			clockName = nameFragment.getNameText();
			intent.putExtra("result", clockName);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	/**
	 * 点击取消
	 */
	private View.OnClickListener cancelClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			intent.putExtra("tag", "0");
			intent.putExtra("result", clockName);
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	@Override
	@TargetApi(16)
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("闹钟名称");

		// 设置右侧提交
		getRightView().setBackground(null);
		getRightView().setText("保存");
		getRightView().setOnClickListener(saveClickListener);
		getLeftView().setOnClickListener(cancelClickListener);

		// The name is read under the key clockTime, not under a name key.
		clockName = getIntent().getExtras().getString("clockTime");

		nameFragment = new ClockDetailFragment();
		// Set before addFragment because the value reaches the fragment through a static field
		// rather than fragment arguments.
		ClockDetailFragment.nameText = clockName;
		// 给fragment设置时间
		addFragment(nameFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent();
			intent.putExtra("tag", "0");
			intent.putExtra("result", clockName);
			setResult(Activity.RESULT_OK, intent);
			finish();
			// Returning true stops the default back handling, since the result is already set and
			// finish already called.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
