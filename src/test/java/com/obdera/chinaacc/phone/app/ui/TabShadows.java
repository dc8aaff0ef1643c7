package com.obdera.chinaacc.phone.app.ui;

import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabMainActivity run its real tabs under Robolectric: Robolectric's own TabActivity, TabHost
 * and TabSpec shadows keep the tabs in lists and start no tab Activity; these shadows leave the
 * framework code in place. At SDK 35 a tab's Activity is started through
 * ActivityThread.startActivityNow, whose SDK-sandbox check asks a package manager call that
 * Robolectric does not serve; no tab Activity is a sandbox Activity.
 */
public final class TabShadows {

	/**
	 * Holds shadow classes only; never instantiated.
	 */
	private TabShadows() {
	}

	@Implements(android.app.TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandboxActivities {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Always false, so starting a tab Activity never reaches the package manager call.
			return false;
		}
	}
}
