package com.obdera.chinaacc.phone.personal;

import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;

/** The app's base application with the settings file loaded, for the "My" tab's tests (the app's own one does not compile yet). */
public class PersonalTestApplication extends BaseApplication {

	/**
	 * Loads the same settings file the other tests load by name, so ConfigManager lookups find
	 * their URLs and keys.
	 */
	@Override
	protected void initConfig() {
		emailDomain = "@site7.example";
		ConfigManager.getInstance().load(appContext, emailDomain + ".properties");
	}

	/**
	 * Left empty: no network setup runs at start.
	 */
	@Override
	protected void initNetwork() {
	}
}
