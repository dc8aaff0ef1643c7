package com.obdera.frame.account;

import com.obdera.frame.activity.BaseApplication;

/** The frame application with the app's settings file, for the account requests' tests. */
public class AccountTestApp extends BaseApplication {

	@Override
	protected void initConfig() {
		// This matches the settings file's name without its ".properties" suffix.
		emailDomain = "@site7.example";
		ConfigManager.getInstance().load(this, "@site7.example.properties");
	}

	/**
	 * Empty on purpose, so building the test application sets up no network of its own.
	 */
	@Override
	protected void initNetwork() {
	}
}
