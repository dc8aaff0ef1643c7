package com.obdera.chinaacc.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import backend.BackendServer;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.home.model.CourseBrief;
import com.obdera.chinaacc.phone.home.ui.HomePageActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Home tab of a logged-in user, as the start reaches it: the server's banners and the headlines of the user's major (10). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabShadows.RealTabActivity.class, TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class,
		TabShadows.NoSandboxActivities.class })
public class HomeTabTest {

	@After
	public void cancelRequests() {
		Screens.cancelRequests();
	}

	@Test
	public void homeTabShowsTheServersBannersAndTheMajorsHeadlines() throws Exception {
		BackendServer.ensureStarted();
		AppPreferences.getInstance().setShowGuide(false);
		AppPreferences.getInstance().setStringValue("uid", "100001");
		UserSession.saveCookie("student1");
		AppPreferences.getInstance().setUserPassword("secret1");
		// the exam the user follows, as the exam choice (CareExamActivity) stores it
		Subject major = new Subject();
		major.setSubjectCode("10");
		major.setSubjectName("Accounting Certificate");
		Topic subject = new Topic();
		subject.setTopicId("101");
		subject.setTopicName("Basic Accounting");
		subject.setChecked(true);
		CourseDao.saveUserSubject(major, subject, "100001");
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = Screens.waitForNext(splash, 20000);
		TabMainActivity tabs = (TabMainActivity) Robolectric.buildActivity(TabMainActivity.class, next).setup().get();
		HomePageActivity home = (HomePageActivity) tabs.getLocalActivityManager().getCurrentActivity();

		ViewGroup bannerHolder = (ViewGroup) ((ViewGroup) home.findViewById(R.id.pageLayout)).getChildAt(0);
		ViewPager banners = (ViewPager) bannerHolder.findViewById(R.id.viewpager);
		ListView headlines = (ListView) home.findViewById(R.id.infor_listview);
		for (int i = 0; i < 80 && (banners.getAdapter().getCount() <= 2 || headlines.getAdapter() == null); i++) {
			Screens.settle(250);
		}
		// the two home banners of stubs/server/data/home.json, with a wrap-around page at each end
		assertEquals(4, banners.getAdapter().getCount());
		assertEquals(titles(headlines.getAdapter()).toString(), 
				"[Exam dates announced, Registration opens in Beijing, New syllabus published]",
				titles(headlines.getAdapter()).subList(0, 3).toString());
	}

	private static List<String> titles(ListAdapter adapter) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			titles.add(((CourseBrief) adapter.getItem(i)).getTitle());
		}
		return titles;
	}
}
