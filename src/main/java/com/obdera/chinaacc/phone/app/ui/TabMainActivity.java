/*
 * Hosts the app's four-tab main screen: a custom bottom bar drives a TabHost whose tabs each
 * launch an activity, and a logged-in user gets back the tab they last left. A content observer on
 * the push-history URI is given uiHandler, whose messages show or hide the bar's badge dot. Back
 * presses go through a two-step guard. The second press saves the error log, stops the background
 * services, stores the current tab and calls AppInfo.exit.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.service.SyncService;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.widget.item.BottomTabView;
import com.obdera.chinaacc.phone.app.util.AreaInfoLoader;
import com.obdera.chinaacc.phone.app.util.MsgCountObserver;
import com.obdera.chinaacc.phone.course.ui.CourseActivity;
import com.obdera.chinaacc.phone.find.ui.FindActivity;
import com.obdera.chinaacc.phone.home.ui.HomePageActivity;
import com.obdera.chinaacc.phone.jpush.JPushHistoryContentProvider;
import com.obdera.chinaacc.phone.personal.clock.PersonalClockService;
import com.obdera.chinaacc.phone.personal.ui.PersonalActivity;
import com.obdera.download.down.DownloadService;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.UpLoadLogService;
import com.obdera.frame.tool.BackPressGuard;
import com.obdera.frame.util.AppInfo;

@SuppressWarnings("deprecation")
public class TabMainActivity extends TabActivity {
	
	private BottomTabView tabBar;
	//未读消息
	private MsgCountObserver historyObserver;

	private BackPressGuard backPressGuard;

	/**
	 * Created on the main thread, so it handles messages there. Code 9876 shows the tab bar's
	 * badge dot, 6576 hides it, and any other code is ignored.
	 */
	private Handler uiHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 9876:
				updateTabState(true);
				break;
			case 6576:
				updateTabState(false);
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tab_main);
		
		AreaInfoLoader.loadAreaInfo(this,null);

		initTabs();
		backPressGuard = new BackPressGuard();
		// 实例化未读消息
		historyObserver = new MsgCountObserver(this, uiHandler);
		// 获取未读消息
		historyObserver.notifyBadgeStatus(this, uiHandler);
		// Registered with descendants included, so changes under any child URI of the push-history
		// URI also reach the observer. onDestroy unregisters it.
		getContentResolver().registerContentObserver(JPushHistoryContentProvider.URI_JPUSH_HISTORY, true,
				historyObserver);
		//闹钟定时器
		startService(new Intent(getApplicationContext(), PersonalClockService.class));
	}
	
	private void updateTabState(boolean showDot) {
		tabBar.setBadgeVisible(showDot);
	}

	private void initTabs() {
		LinearLayout topRoot = (LinearLayout) findViewById(R.id.content);
		tabBar = new BottomTabView(this);
		// Inserted at child index 3 of the content layout, so that layout must already hold at
		// least three children or addView throws.
		topRoot.addView(tabBar.getView(), 3);
		tabBar.setOnTabClickListener(new BottomTabView.OnTabSelectedListener() {
			@Override
			public void onTabSelected(int index) {
				// Any exception from switching tabs is swallowed, so a failed switch cannot crash
				// the click handler.
				try{
					getTabHost().setCurrentTab(index);
				}catch(Exception e){}
			}
		});
		Intent[] intents = createTabIntents();
		// Tab i takes BottomTabView.TITLES[i] as both tag and indicator, so TITLES needs at least
		// as many entries as there are intents, which is four.
		for (int i = 0; i < createTabIntents().length; i++) {
			TabHost.TabSpec spec = getTabHost()
					.newTabSpec(BottomTabView.TITLES[i])
					.setIndicator(BottomTabView.TITLES[i]).setContent(intents[i]);
			getTabHost().addTab(spec);
		}
		try {
			int checkedTab = 0;
			// The saved tab is restored only for a logged-in user. Otherwise, or if reading the
			// preference throws, the first tab is chosen.
			if (UserSession.isLoggedIn()) {
				checkedTab = UserPrefs.getInstance().getInt("LAST_TAB", 0);
			}
			selectTab(checkedTab);
		} catch (Exception e) {
			selectTab(0);
			e.printStackTrace();
		}
	}
	 /**
	  * This order fixes the tab indexes: 0 home, 1 course, 2 find, 3 personal. LAST_TAB,
	  * EXTRA_TAB_INDEX and the bottom bar all use these positions.
	  */
	 private Intent[] createTabIntents() {
         return new Intent[] {
        		 new Intent(this, HomePageActivity.class),
        		 new Intent(this, CourseActivity.class),
        		 new Intent(this, FindActivity.class),
        		 new Intent(this, PersonalActivity.class),
             };
     }

	/**
	 * Moves the bottom bar highlight and the hosted activity together, so both stay on the same
	 * index.
	 */
	public void selectTab(int index) {
		tabBar.setSelectedTab(index);
		getTabHost().setCurrentTab(index);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed here and never reaches the default handler, so the activity is not
		// simply finished.
		case KeyEvent.KEYCODE_BACK:
			exitApp();
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (historyObserver != null) {
			getContentResolver().unregisterContentObserver(historyObserver);
		}
	}

	private void exitApp() {
		// A first press, or one the guard does not accept, only shows a toast and marks the press.
		// A press that passes shouldExit runs the shutdown below.
		if (backPressGuard.shouldExit()) {
			saveTabHistory();
			// 关闭下载service
			stopService(new Intent(this, DownloadService.class));
			// 关闭同步service
			stopService(new Intent(this, SyncService.class));
			// 关闭上传日志service
			stopService(new Intent(this, UpLoadLogService.class));
			CacheUtils.clearAll();
			// Stored before AppInfo.exit so that onCreate can restore this tab on the next launch.
			UserPrefs.getInstance().putInt("LAST_TAB", getTabHost().getCurrentTab());
			((ModelApplication) getApplication()).releaseAnalysisTracker();
			AppInfo.exit(this);
		} else {
			Toast.makeText(this, R.string.click_back_button, Toast.LENGTH_SHORT).show();
			backPressGuard.markPressed();
		}
	}
	
	@Override  
    protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
        if (intent != null && intent.hasExtra("EXTRA_TAB_INDEX")) {  
        	// The default of 1 applies only when the extra is present but not an int.
        	selectTab(intent.getIntExtra("EXTRA_TAB_INDEX", 1));
        } 
    } 
	
	/**
	 * Joins BaseApplication.errorLogList with # between entries, so [a, b, c] becomes a#b#c. An
	 * empty list gives an empty string, which still passes the size check and is saved.
	 */
	private void saveTabHistory() {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < BaseApplication.errorLogList.size(); i++) {
			if (i == BaseApplication.errorLogList.size() - 1) {
				result.append(BaseApplication.errorLogList.get(i));
			} else {
				result.append(BaseApplication.errorLogList.get(i) + "#");
			}
		}
		// Doubling the length counts two bytes per char, so only strings under 51200 characters
		// are written. For example, 60000 characters gives 120000, which exceeds 102400, so
		// nothing is written and the earlier stored value stays.
		if (result.toString().length() * 2 < 100 * 1024) {
			AppPreferences.getInstance().setErrorLog(result.toString());
		}
	}

}
