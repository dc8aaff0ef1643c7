package com.obdera.chinaacc.phone.app.ui;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.GridView;

import backend.BackendServer;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.find.model.PromptData;
import com.obdera.chinaacc.phone.find.ui.FindActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Find tab (2), as the start reaches it: the server's find banner and the classroom's grid. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabShadows.RealTabActivity.class, TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class,
		TabShadows.NoSandboxActivities.class })
public class FindTabTest {

	@After
	public void cancelRequests() {
		// The request queue outlives the test's application, so pending replies are cancelled
		// before the next test starts.
		Screens.cancelRequests();
	}

	@Test
	public void findTabShowsItsBannerAndGrid() throws Exception {
		BackendServer.ensureStarted();
		Screens.savedUser();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = Screens.waitForNext(splash, 20000);
		TabMainActivity tabs = (TabMainActivity) Robolectric.buildActivity(TabMainActivity.class, next).setup().get();
		// Tab index 2 is the Find tab.
		tabs.getTabHost().setCurrentTab(2);
		FindActivity find = (FindActivity) tabs.getLocalActivityManager().getCurrentActivity();

		GridView grid = (GridView) find.findViewById(R.id.mGridView);
		// The pager is the first child of the banner fragment's root view.
		ViewGroup bannerRoot = (ViewGroup) find.getSupportFragmentManager().findFragmentById(R.id.fg_find_banner).getView();
		ViewPager banners = (ViewPager) bannerRoot.getChildAt(0);
		// The loop waits at most 80 × 250 ms (about 20 s) until the pager has an adapter and the
		// grid has items. If time runs out, the assertions below fail.
		for (int i = 0; i < 80 && (banners.getAdapter() == null || grid.getAdapter().getCount() == 0); i++) {
			Screens.settle(250);
		}
		// the one find banner of stubs/server/data/home.json, with the wrap-around copies at each end
		assertEquals(3, banners.getAdapter().getCount());
		// the classroom's two functions of stubs/server/data/find.json
		assertEquals(2, grid.getAdapter().getCount());
		// The grid's first function comes first, in the server's order.
		assertEquals("Mobile class", ((PromptData) grid.getAdapter().getItem(0)).title);
	}
}
