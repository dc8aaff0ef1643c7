/*
 * Builds an IndicatorPanel from a list of pages and one CategoryItem per page, then drives it
 * through Robolectric's main looper. One test puts a PlainPage next to an anonymous EssencePage
 * and checks that selectPage moves the panel's ViewPager to index 1. The other test attaches the
 * panel, opens the title selector, hides it, lets a second pass, opens it again and checks that
 * its edit text is shown. The panel helper overrides hasAddButton to return true for both tests.
 */
package com.obdera.chinaacc.phone.faq.indicator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.view.EssencePage;
import com.obdera.chinaacc.phone.home.HomeTestApplication;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The tabs of pages with their title selector, as the essence and course screens show them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApplication.class)
public class IndicatorPanelTest {

	@Test
	public void anEssencePageNextToAnotherKindOfPageIsSelected() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<BaseIndicatorPage> pages = new ArrayList<BaseIndicatorPage>();
		pages.add(new PlainPage(activity));
		// The anonymous subclass gives reload an empty body, so only selection is exercised on
		// this page.
		pages.add(new EssencePage(activity, category("Basic Accounting"), false) {
			@Override
			public void reload() {
			}
		});
		IndicatorPanel panel = panel(activity, pages);
		panel.selectPage(1);
		// The panel's ViewPager is looked up by R.id.pager under its root view; index 1 is the
		// essence page.
		assertEquals(1, ((ViewPager) panel.getRootView().findViewById(R.id.pager)).getCurrentItem());
	}

	@Test
	public void theTitleSelectorOpenedAgainShowsItsBar() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<BaseIndicatorPage> pages = new ArrayList<BaseIndicatorPage>();
		pages.add(new PlainPage(activity));
		IndicatorPanel panel = panel(activity, pages);
		// Setting the root as the content view attaches it to a window, because isShown is false
		// for a view with no attached parent chain.
		activity.setContentView(panel.getRootView());
		shadowOf(Looper.getMainLooper()).idle();
		View open = panel.getRootView().findViewById(R.id.iv_edit_cate);
		open.performClick();
		panel.hideTitleDialog();
		// Advancing the looper clock by a second runs any work that hideTitleDialog posted with a
		// delay of up to a second before the selector is opened again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		open.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(panel.getEditText().isShown());
	}

	/**
	 * Makes one category per page, named "Subject 0", "Subject 1" and so on, so the two lists have
	 * the same length; for two pages the categories are "Subject 0" and "Subject 1".
	 */
	private static IndicatorPanel panel(Activity activity, List<BaseIndicatorPage> pages) {
		List<CategoryItem> categories = new ArrayList<CategoryItem>();
		for (int i = 0; i < pages.size(); i++) {
			categories.add(category("Subject " + i));
		}
		return new IndicatorPanel(activity, pages, categories) {
			@Override
			public boolean hasAddButton() {
				return true;
			}
		};
	}

	/**
	 * Every category built here shares the code "101"; only the name differs.
	 */
	private static CategoryItem category(String name) {
		CategoryItem item = new CategoryItem();
		item.setName(name);
		item.setCode("101");
		return item;
	}

	/** A page of another kind, as the course screen's pages are. */
	private static class PlainPage extends BaseIndicatorPage {
		/**
		 * Each PlainPage takes the category named "Other", whatever its position in the panel.
		 */
		PlainPage(Activity activity) {
			super(activity, category("Other"));
		}

		@Override
		public void initData() {
		}

		@Override
		public View createView() {
			// A bare View is enough here because neither test looks inside a page's content.
			return new View(context);
		}

		@Override
		public void initViews() {
		}

		@Override
		public void initListeners() {
		}

		@Override
		public void reload() {
		}

		@Override
		public void onClick(View v) {
		}
	}
}
