/*
 * Starts the app from SplashActivity with a saved user and a followed exam. It builds
 * TabMainActivity from the intent the splash produces and inspects the Home tab's activity taken
 * from the tab's LocalActivityManager. The tab shadows in @Config let the real tab classes run.
 * Content arrives from the local backend asynchronously, so each test polls with Screens.settle,
 * at most 80 rounds, until the view it checks is filled, and only then asserts. The helpers read
 * the headline adapter and walk the view tree for review titles.
 */
package com.obdera.chinaacc.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.BackendServer;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.faq.image.RapidClickGuard;
import com.obdera.chinaacc.phone.home.model.CourseBrief;
import com.obdera.chinaacc.phone.home.model.HomeSectionItem;
import com.obdera.chinaacc.phone.home.ui.HomePageActivity;
import com.obdera.chinaacc.phone.home.ui.SubjectSelectActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The Home tab of a logged-in user, as the start reaches it: the server's banners, the headlines of the user's major (10), a refresh and the subject columns. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabShadows.RealTabActivity.class, TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class,
		TabShadows.NoSandboxActivities.class })
public class HomeTabTest {

	@After
	public void cancelRequests() {
		// Cancelled after each test so a late reply does not reach the next test's screens.
		Screens.cancelRequests();
	}

	@Test
	public void homeTabShowsTheServersBannersAndTheMajorsHeadlines() throws Exception {
		HomePageActivity home = startHome();
		// The banner pager sits inside the first child of pageLayout.
		ViewGroup bannerHolder = (ViewGroup) ((ViewGroup) home.findViewById(R.id.pageLayout)).getChildAt(0);
		ViewPager banners = (ViewPager) bannerHolder.findViewById(R.id.viewpager);
		ListView headlines = (ListView) home.findViewById(R.id.infor_listview);
		// An adapter with two pages or fewer counts as not loaded yet; the two server banners give
		// four pages.
		for (int i = 0; i < 80 && (banners.getAdapter().getCount() <= 2 || headlines.getAdapter() == null); i++) {
			Screens.settle(250);
		}
		// the two home banners of stubs/server/data/home.json, with a wrap-around page at each end
		assertEquals(4, banners.getAdapter().getCount());
		// The message prints the whole list when the first three titles differ.
		assertEquals(titles(headlines.getAdapter()).toString(), 
				"[Exam dates announced, Registration opens in Beijing, New syllabus published]",
				titles(headlines.getAdapter()).subList(0, 3).toString());
	}

	/** The banners open on the first banner (page 1), not on the wrap-around page before it. */
	@Test
	public void theBannersStartOnTheFirstBanner() throws Exception {
		HomePageActivity home = startHome();
		ViewGroup bannerHolder = (ViewGroup) ((ViewGroup) home.findViewById(R.id.pageLayout)).getChildAt(0);
		ViewPager banners = (ViewPager) bannerHolder.findViewById(R.id.viewpager);
		// The adapter may still be null here, so it is checked before its count.
		for (int i = 0; i < 80 && (banners.getAdapter() == null || banners.getAdapter().getCount() <= 2); i++) {
			Screens.settle(250);
		}
		assertEquals(1, banners.getCurrentItem());
	}

	/** The subject text at the right of the countdown bar opens the subject choice. */
	@Test
	public void theSubjectTextOpensTheSubjectChoice() throws Exception {
		HomePageActivity home = startHome();
		// The guard's last click time is static and carries over from earlier clicks, so it is
		// cleared before this click.
		RapidClickGuard.lastClickTime = 0;
		home.findViewById(R.id.navigation_bar).findViewById(R.id.bar_right_tv).performClick();
		// The subject choice is started for a result, so it is read from the for-result queue.
		Intent select = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(SubjectSelectActivity.class.getName(), select.getComponent().getClassName());
	}

	@Test
	public void pullToRefreshReloadsTheHeadlinesFromTheServer() throws Exception {
		HomePageActivity home = startHome();
		ListView headlines = (ListView) home.findViewById(R.id.infor_listview);
		for (int i = 0; i < 80 && headlines.getAdapter() == null; i++) {
			Screens.settle(250);
		}
		ListAdapter first = headlines.getAdapter();
		// SwipeRefreshLayout keeps its refresh listener in the private field mListener. Calling
		// onRefresh on it does what a pull would do, without simulating a drag.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(home.findViewById(R.id.swipeLayout))).onRefresh();
		// Waits for the adapter object to be replaced, not for its contents to change.
		for (int i = 0; i < 80 && headlines.getAdapter() == first; i++) {
			Screens.settle(250);
		}
		// A replaced adapter counts as a new reply even if its titles are the same.
		assertTrue("no new reply was shown", headlines.getAdapter() != first);
		assertEquals("Exam dates announced", titles(headlines.getAdapter()).get(0));
	}

	/** The countdown is that of the exam the user follows, not of another major kept on the device that the user does not follow. */
	@Test
	public void theCountdownIsThatOfTheFollowedExam() throws Exception {
		BackendServer.ensureStarted();
		// savedUser runs again inside startHome below.
		Screens.savedUser();
		// kept first, unchecked: as the exam choice keeps a major the user looked at but does not follow
		Subject major = new Subject();
		major.setSubjectCode("20");
		major.setSubjectName("Intermediate Accountant");
		Topic subject = new Topic();
		subject.setTopicId("201");
		subject.setTopicName("Financial Management");
		// Saved unchecked before startHome saves major 10 checked, so both majors are on the
		// device. The countdown must come from major 10.
		CourseDao.saveUserSubject(major, subject, "100001");
		HomePageActivity home = startHome();
		TextView countdown = (TextView) home.findViewById(R.id.navigation_bar).findViewById(R.id.bar_left);
		for (int i = 0; i < 80 && countdown.getText().length() == 0; i++) {
			Screens.settle(250);
		}
		// The message shows the countdown text actually displayed.
		assertTrue(countdown.getText().toString(), countdown.getText().toString().contains("Accounting Certificate exam"));
	}

	/** The column of the subscribed subject shows its server content; subscribing to another subject adds its column. */
	@Test
	public void subscribingToASubjectShowsItsColumn() throws Exception {
		HomePageActivity home = startHome();
		ViewGroup columns = (ViewGroup) home.findViewById(R.id.container2);
		// reviews walks every page in the container, so this waits until the subscribed subject's
		// column has loaded.
		for (int i = 0; i < 80 && !reviews(columns).contains("How I passed Basic Accounting"); i++) {
			Screens.settle(250);
		}
		assertEquals("[How I passed Basic Accounting, Three weeks to the exam: a plan]", reviews(columns).toString());

		RapidClickGuard.lastClickTime = 0;
		// The edit icon in the columns area opens the subject choice for a result.
		columns.findViewById(R.id.iv_edit_cate).performClick();
		Intent select = shadowOf(home).getNextStartedActivityForResult().intent;
		// The choice is built by hand from the captured intent, since Robolectric does not start
		// it on its own.
		SubjectSelectActivity subjects = Robolectric.buildActivity(SubjectSelectActivity.class, select).setup().get();
		// the exam choice (CareExamActivity), opened from the list's foot, stores the new subject and answers 1
		subjects.findViewById(R.id.add_layout).performClick();
		Intent careExam = shadowOf(subjects).getNextStartedActivityForResult().intent;
		Subject major = new Subject();
		major.setSubjectCode("20");
		major.setSubjectName("Intermediate Accountant");
		Topic subject = new Topic();
		subject.setTopicId("201");
		subject.setTopicName("Financial Management");
		subject.setChecked(true);
		// Writing the checked subject directly stands in for what the exam choice would store
		// before it answers.
		CourseDao.saveUserSubject(major, subject, "100001");
		// Answers the exam choice with result code 1 without building that screen.
		shadowOf(subjects).receiveResult(careExam, 1, null);
		// Back on the subject choice returns to Home, which is expected to add the new subject's
		// column.
		subjects.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		for (int i = 0; i < 80 && !reviews(columns).contains("Financial Management: formulas to know"); i++) {
			Screens.settle(250);
		}
		assertTrue(reviews(columns).toString(), reviews(columns).contains("Financial Management: formulas to know"));
	}

	/** A logged-in user who follows major 10, subject 101, from the start to the Home tab. */
	private static HomePageActivity startHome() throws Exception {
		// The backend must be up before the splash sends its first request.
		BackendServer.ensureStarted();
		Screens.savedUser();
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
		// Waits up to 20000 for the splash to start its next screen, and returns that intent.
		Intent next = Screens.waitForNext(splash, 20000);
		TabMainActivity tabs = (TabMainActivity) Robolectric.buildActivity(TabMainActivity.class, next).setup().get();
		// The Home activity is whichever activity the tab host shows after setup.
		return (HomePageActivity) tabs.getLocalActivityManager().getCurrentActivity();
	}

	/** The review titles the column pages show. */
	private static List<String> reviews(View root) {
		// Recurses through ViewGroups. At an ExpandableListView with an adapter it reads every
		// child item instead of descending, and skips items without a review. An
		// ExpandableListView with no adapter yet is searched as a plain ViewGroup.
		List<String> titles = new ArrayList<String>();
		if (root instanceof ExpandableListView && ((ExpandableListView) root).getExpandableListAdapter() != null) {
			ExpandableListAdapter adapter = ((ExpandableListView) root).getExpandableListAdapter();
			for (int g = 0; g < adapter.getGroupCount(); g++) {
				for (int c = 0; c < adapter.getChildrenCount(g); c++) {
					HomeSectionItem item = (HomeSectionItem) adapter.getChild(g, c);
					if (item.getReview() != null) {
						titles.add(item.getReview().getTitle());
					}
				}
			}
		} else if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				titles.addAll(reviews(((ViewGroup) root).getChildAt(i)));
			}
		}
		return titles;
	}

	private static List<String> titles(ListAdapter adapter) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// Every headline item is cast to CourseBrief, so any other item type fails the test
			// with a ClassCastException.
			titles.add(((CourseBrief) adapter.getItem(i)).getTitle());
		}
		return titles;
	}
}
