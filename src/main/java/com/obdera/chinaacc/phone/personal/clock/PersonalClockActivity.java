/*
 * Shows the alarm list fragment under a title bar and starts the receiver service when created.
 * The right-hand "添加" text opens the setting screen with an empty clockPosition extra. Whenever a
 * result comes back to this activity, the list fragment is refreshed.
 */
package com.obdera.chinaacc.phone.personal.clock;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.obdera.chinaacc.phone.app.ui.BaseTitleActivity;
import com.obdera.chinaacc.phone.personal.clock.fragment.ClockListFragment;

/**
 * 闹钟入口
 */
public class PersonalClockActivity extends BaseTitleActivity {

	/**
	 * Created with the activity, so the instance added in onCreate is the same one refreshed in
	 * onActivityResult.
	 */
	ClockListFragment clockListFragment = new ClockListFragment();

	/** 添加按钮点击事件 */
	private View.OnClickListener addClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(getBaseContext(),
					PersonalClockSettingActivity.class);
			intent.putExtra("clockPosition", "");
			startActivity(intent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Started here because the alarm broadcast is heard only by the receiver that
		// PersonalClockReceiverService registers.
		Intent intent = new Intent(getApplicationContext(),
				PersonalClockReceiverService.class);
		startService(intent);

		// 设置标题
		setTitle("我的学习闹钟");
		// 添加右侧文字和属性
		initTitleBar();
		// 添加fragment
		replaceFragment(clockListFragment);
	}

	@TargetApi(16)
	public void initTitleBar() {
		getRightView().setText("添加");
		getRightView().setOnClickListener(addClickListener);
	}

	/**
	 * 在设置闹钟的选项返回时，刷新闹钟列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		clockListFragment.refresh();
	}

}
