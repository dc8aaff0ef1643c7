/*
 * Builds the home page's menu banner: a ViewPager of icon grids whose entries depend on whether
 * the user has bought, with taps routed to feature screens. onCreateView keeps one inflated root
 * and calls setupBanner. setupBanner runs loadItems, addPointIndicators and setupPager in that
 * order, because the dots and pages are sized from the rowItems that loadItems fills. All grids
 * share this fragment as their item listener, which resolves a tap by the entry's title. refresh
 * reruns the same steps on the existing views.
 */
package com.obdera.chinaacc.phone.home.ui.banner;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.analytics.agent.StatisticsAgent;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.RecordItem;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.CareExamActivity;
import com.obdera.chinaacc.phone.app.ui.WebDetailActivity;
import com.obdera.chinaacc.phone.app.ui.widget.ExitDialog;
import com.obdera.chinaacc.phone.app.util.GuideViewUtil;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.course.ui.AuditionMainActivity;
import com.obdera.chinaacc.phone.duiba.CreditActivity;
import com.obdera.chinaacc.phone.faq.image.RapidClickGuard;
import com.obdera.chinaacc.phone.login.LoginActivity;
import com.obdera.chinaacc.phone.shopping.ui.ChooseMajorActivity;
import com.obdera.chinaacc.phone.single.ui.DayTestMainActivity;
import com.obdera.chinaacc.phone.single.ui.EventsActivity;
import com.obdera.chinaacc.phone.single.ui.SignInActivity;

import java.util.ArrayList;

public class HomeFirstFragment extends Fragment implements AdapterView.OnItemClickListener {

	private RelativeLayout rootView; // 总的页面元素包含有下面的ViewPager
	/**
	 * Holds the page dots; onPageSelected finds them by page index.
	 */
	private LinearLayout pointGroup;
	private ViewPager viewPager;
	/**
	 * Index of the dot currently drawn as selected, read by onPageSelected to shrink it.
	 */
	private int currentPage = 0;
	private Context context;
	/**
	 * Entries for page one (at most four) and page two; loadItems clears and refills both.
	 */
	private ArrayList<RecordItem> firstRowItems = new ArrayList<RecordItem>();
	private ArrayList<RecordItem> secondRowItems = new ArrayList<RecordItem>();
	/**
	 * One list per ViewPager page, holding the two row lists above by reference.
	 */
	private ArrayList<ArrayList<RecordItem>> rowItems = new ArrayList<ArrayList<RecordItem>>();
	/**
	 * Page views built by setupPager, indexed like rowItems and served directly by the pager
	 * adapter.
	 */
	private ArrayList<View> pageViews = new ArrayList<View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation. When reused, it must be detached from
		// its old parent, because a view can have only one parent.
		if (rootView == null) {
			// Inflated against container for layout params but not attached, since the returned
			// view is added by the fragment machinery.
			rootView = (RelativeLayout) inflater.inflate(
					R.layout.home_menu_banner_view, container, false);
			pointGroup = (LinearLayout) rootView
					.findViewById(R.id.ll_point_group);
			viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		// The hosting activity, used to inflate pages and cells and as the context for the click
		// handlers.
		context = getActivity();
		// This rebuilds items, dots and pages on every view creation, so each step clears its own
		// lists first.
		setupBanner();
		return rootView;
	}

	private void setupBanner() {
		loadItems();
		addPointIndicators();
		setupPager();
	}

	protected void loadItems() {
		firstRowItems.clear();
		secondRowItems.clear();
		rowItems.clear();
		ArrayList<String> title = new ArrayList<String>();
		ArrayList<Integer> icon = new ArrayList<Integer>();
		// The bought flag chooses which ordering of the seven entries is filtered, so it also
		// decides the order the menu shows.
		if (UserSession.isBought()) {
			String[] titles = { "移动班", "打卡签到", "选课中心", "金币商城", "每日一练",
					"试听课程", "热门活动" ,
		
			};
			// Titles and icons are read at the same index, so the two arrays must keep the same
			// length and matching order.
			int[] icons = { R.drawable.btn_ydb, R.drawable.btn_dkqd,
					R.drawable.btn_xkzx, R.drawable.gold_mall,
					R.drawable.btn_mryl, R.drawable.btn_stkc, R.drawable.btn_rmhd};
	
			// Only indices 1, 2, 5 and 6 are kept, so the bought list becomes 打卡签到, 选课中心, 试听课程,
			// 热门活动 in that order.
			for (int i = 0; i < titles.length; i++) {
				switch (i) {
				case 2:
					title.add(titles[i]);
					icon.add(icons[i]);
					break;
				case 1:
					title.add(titles[i]);
					icon.add(icons[i]);
					break;
				case 5:
					title.add(titles[i]);
					icon.add(icons[i]);
					break;
				case 6:
					title.add(titles[i]);
					icon.add(icons[i]);
					break;
				}
			}
		} else {
			String[] titles = { "移动班", "试听课程","选课中心", "金币商城",  "每日一练","打卡签到" 
					,"热门活动"};
			// As above, each icon must sit at the index of its title in this second ordering.
			int[] icons = { R.drawable.btn_ydb, R.drawable.btn_stkc,
					R.drawable.btn_xkzx, R.drawable.gold_mall,
					R.drawable.btn_mryl, R.drawable.btn_dkqd,R.drawable.btn_rmhd  };
			// Same index filter as above, but this array order yields 试听课程, 选课中心, 打卡签到, 热门活动 for
			// users who have not bought.
			for (int i = 0; i < titles.length; i++) {
				switch (i) {
				case 2:
					title.add(titles[i]);
					icon.add(icons[i]);
					break;
				case 1:
					title.add(titles[i]);
					icon.add(icons[i]);
					break;
				case 5:
					title.add(titles[i]);
					icon.add(icons[i]);
					break;
				case 6:
					title.add(titles[i]);
					icon.add(icons[i]);
					break;
				}
			}
		}

		// The first four entries fill page one and any further entries go to page two. With the
		// four kept above, page two stays empty and only one page is built.
		for (int i = 0; i < title.size(); i++) {
			// With n entries, page one takes the first min(n, 4) and page two the rest; six
			// entries, for example, would give pages of four and two.
			if (i < 4){
				firstRowItems.add(new RecordItem(title.get(i), icon.get(i)));
			} else {
				secondRowItems.add(new RecordItem(title.get(i), icon.get(i)));
			}
		}
		rowItems.add(firstRowItems);
		// A second page is added only when it has items, so rowItems holds one or two pages.
		if (secondRowItems != null && !secondRowItems.isEmpty()) {
			rowItems.add(secondRowItems);
		}
	}

	private void addPointIndicators() {
		// Indicators appear only for two or more pages, and exactly two dots are made with the
		// first one selected.
		if (rowItems.size() > 1) {
			// The count is fixed at two, which matches the two pages at most that loadItems can
			// make.
			for (int i = 0; i < 2; i++) {
				View point = new View(getActivity());
				point.setBackgroundResource(R.drawable.point_bg_selector);
				LinearLayout.LayoutParams params;
				if (i == 0) {
					// The first dot starts at size 8, while onPageSelected later draws a selected
					// dot at 10 and an unselected one at 6.
					params = new LinearLayout.LayoutParams(8, 8);
					point.setEnabled(true);
				} else {
					params = new LinearLayout.LayoutParams(6, 6);
					point.setEnabled(false);
				}
				params.leftMargin = 10;
				params.gravity = Gravity.CENTER;
				point.setLayoutParams(params);
				pointGroup.addView(point);
			}
		}
	}

	private void setupPager() {
		// Cleared first so that a rebuild does not keep pages from an earlier setup.
		pageViews.clear();
		for (int i = 0; i < rowItems.size(); i++) {
			View pageView = View.inflate(context,
					R.layout.home_banner_gridview_layout, null);
			GridView gv = (GridView) pageView.findViewById(R.id.gridview01);
			// Each grid gets its own adapter over one row list, and this fragment handles taps for
			// every grid.
			gv.setAdapter(new GridAdapter(rowItems.get(i)));
			gv.setOnItemClickListener(this);
			pageViews.add(pageView);
		}

		// A new adapter is set on every setup, so the pager asks again for its pages from the
		// fresh pageViews.
		viewPager.setAdapter(new BannerPagerAdapter());
		viewPager.setOnPageChangeListener(new PageChangeListener());
	}

	private class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
			
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
			
		}

		@Override
		public void onPageSelected(int position) {
			// Shrinks the previous dot to 6 and marks it unselected, then enlarges the new one to
			// 10. Page index and dot index must match, so dots and pages have to stay the same in
			// number.
			View currentPoint = pointGroup.getChildAt(currentPage);
			LinearLayout.LayoutParams paramsOld = new LinearLayout.LayoutParams(
					6, 6);
			paramsOld.leftMargin = 10;
			paramsOld.gravity = Gravity.CENTER;
			currentPoint.setLayoutParams(paramsOld);
			currentPoint.setEnabled(false);
			View selectedPoint = pointGroup.getChildAt(position);
			LinearLayout.LayoutParams paramsNew = new LinearLayout.LayoutParams(
					10, 10);
			paramsNew.leftMargin = 10;
			paramsNew.gravity = Gravity.CENTER;
			selectedPoint.setLayoutParams(paramsNew);
			selectedPoint.setEnabled(true);
			// Remembered so the next selection knows which dot to shrink.
			currentPage = position;
		}

	}

	private class BannerPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return pageViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are returned as their own keys by instantiateItem, so identity comparison is
			// enough.
			return arg0 == arg1;
		}

		/**
		 * Removes the stored view for that position; it is the same object instantiateItem
		 * returned.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(pageViews.get(position));
		}

		/**
		 * The same page views are re-added rather than inflated again, which keeps their grid
		 * adapters and listeners.
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager) container).addView(pageViews.get(position));
			return pageViews.get(position);
		}

	}

	private class GridAdapter extends BaseAdapter {

		/**
		 * Holds the list passed in by setupPager rather than a copy.
		 */
		private ArrayList<RecordItem> items = new ArrayList<RecordItem>();

		public GridAdapter(ArrayList<RecordItem> items) {
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View recycledView, ViewGroup parent) {
			View convertView = recycledView;
			// A recycled cell is reused as it is; its image and text are overwritten below.
			if (convertView == null) {
				convertView = View.inflate(context,
						R.layout.home_gridview_item_layout, null);
			}
			ImageView imageView = (ImageView) convertView
					.findViewById(R.id.itemImage);
			TextView textView = (TextView) convertView
					.findViewById(R.id.itemName);
			RecordItem item = items.get(position);
			// RecordItem's count field carries the drawable resource id here.
			imageView.setImageResource(item.getCount());
			textView.setText(item.getTitle());
			// The guide is attached to this cell only, found by its title text.
			if ("金币商城".equals(item.getTitle())) {
				GuideViewUtil.showGoldMallGuide(getActivity().getParent(),
						convertView);
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		// Repeated taps within the guard's interval are ignored, so one tap opens one screen.
		if(RapidClickGuard.isRapidClick())return;
		// The adapter item is the RecordItem built in loadItems, so its title is what the switch
		// below matches.
		String title = ((RecordItem) parent
				.getItemAtPosition(position)).getTitle();
		// Dispatch is by title text, so these labels must stay identical to the strings in
		// loadItems.
		switch (title) {
		case "热门活动":
			// Each entry here logs its analytics event before it opens its screen.
			StatisticsAgent.onEvent(context, "Main_Hotmeans");
		    // 热门活动
		    startActivity(new Intent(context, EventsActivity.class));
		    break;
			case "打卡签到":
				StatisticsAgent.onEvent(context, "tabindexCheckin");
				// Check-in needs a logged-in user. Otherwise the login dialog carries the check-in
				// screen as the target.
				if (UserSession.isLoggedIn()) {
					startActivity(new Intent(context, SignInActivity.class));
				} else {
					showLoginDialog(SignInActivity.class);
				}
				break;
			case "选课中心":
				StatisticsAgent.onEvent(context, "tabindexChoose");
				startActivity(new Intent(context, ChooseMajorActivity.class));
				break;
			case "每日一练":
				StatisticsAgent.onEvent(context, "tabindexDayTest");
				// Users with no stored topics are sent to pick an exam first, with a flag naming
				// the daily practice entry.
				ArrayList<Topic> topics = CourseDao.listCheckedTopics(UserSession
						.getUid());
				// A null list and an empty list both count as no chosen exam.
				if (topics != null && topics.size() > 0) {
					startActivity(new Intent(context, DayTestMainActivity.class));
				} else {
					Intent intent = new Intent(context, CareExamActivity.class);
					intent.putExtra("EXTRA_FLAG", "每日一练");
					startActivity(intent);
				}
				break;
			case "试听课程":
				StatisticsAgent.onEvent(context, "tabindexTry");
				startActivity(new Intent(context, AuditionMainActivity.class));
				break;
			case "移动班":
				// This entry opens a web page with a fixed address and title, and it records no
				// analytics event.
				Intent mobileClassIntent = new Intent(getActivity(),
						WebDetailActivity.class);
				mobileClassIntent
						.putExtra("url",
								"http://m.mobileclass.example/project/phone/ydkt/index.shtml?gg=syicon");
				mobileClassIntent.putExtra("title", "移动班");
				startActivity(mobileClassIntent);
				break;
			case "金币商城":
				StatisticsAgent.onEvent(context, "GoldStore");
				Intent goldMallIntent = new Intent(context, CreditActivity.class);
				startActivity(goldMallIntent);
				break;
		}
	}

	/**
	 * The target class is passed to the login screen under CLASS_EXTRA so it can be opened after
	 * login.
	 */
	private void showLoginDialog(final Class<?> clazz) {
		final ExitDialog dialog = new ExitDialog(context);
		dialog.show();
		final ExitDialog.ExitDialogView dialogView = dialog.getContentView();
		dialogView.messageView.setText("请先登录");
		dialogView.exitView.setText("登录");
		// Only the confirm action is wired here; it closes the dialog before it opens the login
		// screen.
		dialog.setConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				Intent intent = new Intent(context, LoginActivity.class);
				// A Class object is Serializable, so it can travel as an intent extra.
				intent.putExtra("CLASS_EXTRA", clazz);
				startActivity(intent);
			}
		});
	}

	/**
	 * Needs onCreateView to have run first, since it uses pointGroup and viewPager directly. It
	 * rebuilds the menu from the current bought flag.
	 */
	public void refresh() {
		// Old dots and pages are removed before rebuilding, otherwise addPointIndicators would
		// append a second set of dots.
		pointGroup.removeAllViews();
		// Clearing the pager's children drops the old pages before setupPager installs a new
		// adapter.
		viewPager.removeAllViews();
		setupBanner();
	}
}
