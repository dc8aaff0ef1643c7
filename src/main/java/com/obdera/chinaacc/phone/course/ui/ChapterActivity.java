/*
 * Shows a courseware's chapter screen as a tabbed pager whose tabs depend on the courseware type
 * read in initData. initData must run before initViews builds the adapter, because getCount and
 * getItem read tabTitles and courseType. Page scrolls show or hide the download and evaluate
 * buttons and record currentFragment. The download button opens a popup whose two buttons route
 * back into onClick, where each action needs login or purchase state from UserSession. When that
 * check fails, showBuyOrLoginDialog leads either to login or, through openMajorPage, to a purchase
 * screen.
 */
package com.obdera.chinaacc.phone.course.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.fragments.BaseFragment;
import com.obdera.chinaacc.phone.app.util.DialogUtil;
import com.obdera.chinaacc.phone.course.dao.CourseCwareDao;
import com.obdera.chinaacc.phone.course.fragment.ChapterFragment;
import com.obdera.chinaacc.phone.course.fragment.TrainCenterFragment;
import com.obdera.chinaacc.phone.course.fragment.VideoFragment;
import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.chinaacc.phone.course.view.indicator.FixedIndicatorView;
import com.obdera.chinaacc.phone.course.view.indicator.IndicatorPagerHelper;
import com.obdera.chinaacc.phone.course.view.indicator.bar.TabIndicatorBuilder;
import com.obdera.chinaacc.phone.course.view.indicator.transition.TransitionColorBuilder;
import com.obdera.chinaacc.phone.course.view.viewpager.SViewPager;
import com.obdera.chinaacc.phone.login.LoginActivity;
import com.obdera.chinaacc.phone.shopping.ui.ChooseSubjectAndCourseActivity;
import com.obdera.chinaacc.phone.shopping.ui.MajorAreaListActivity;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.ViewUtil;
import com.analytics.agent.StatisticsAgent;

import java.util.ArrayList;

public class ChapterActivity extends BaseActivity implements
		OnClickListener {
	private FixedIndicatorView indicatorView;
	private SViewPager viewPager;
	private TextView titleView, leftButton, rightButton, evaluateButton;
	private ChapterPagerAdapter pagerAdapter;
	private IndicatorPagerHelper indicatorHelper;
	private CwareInfo cware = null;
	private int courseType;
	private ArrayList<String> tabTitles = new ArrayList<String>();
	/** 视频下载设置弹出框 */
	private PopupWindow downloadPopup;
	private BaseFragment currentFragment = null;

	/**
	 * Not calling super leaves the bundle empty, so the fragment manager's fragments are not saved
	 * and, on recreation, the pager builds its pages again through getItem.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// 有意不保存任何状态
	}

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_chapter_layout);
	}

	@Override
	protected void initData() {
		// The caller must pass a CwareInfo under "cware_extra"; it is dereferenced at once, and
		// every pager fragment later receives it as its "cware" argument.
		cware = (CwareInfo) getIntent().getSerializableExtra(
				"cware_extra");
		courseType = CourseCwareDao.getCwareType(cware.getCwId());
		// The type decides the tabs: 0 gives the video list only, 1 adds the training tab, 2 adds
		// the resources tab, and any other value gives all three in video, resources, training
		// order.
		if(courseType == 0){
			tabTitles.add("视频列表");
		}else if (courseType == 1){
			tabTitles.add("视频列表");
			tabTitles.add("实训中心");
		}else if(courseType == 2){
			tabTitles.add("视频列表");
			tabTitles.add("学习资源");
		}else{
			tabTitles.add("视频列表");
			tabTitles.add("学习资源");
			tabTitles.add("实训中心");
		}
	}

	@Override
	protected void initViews() {
		titleView = (TextView) this.findViewById(R.id.bar_title);
		titleView.setText("章节目录");
		leftButton = (TextView) this.findViewById(R.id.bar_left);
		ViewUtil.setPadding(leftButton, 100, 100, 100, 100);
		rightButton = (TextView) this.findViewById(R.id.bar_right);
		evaluateButton = (TextView) this.findViewById(R.id.bar_right_evaluate);
		indicatorView = (FixedIndicatorView) findViewById(R.id.fi_coursedetail_indicator);
		viewPager = (SViewPager) findViewById(R.id.svp_coursedetail_viewPager);
		TransitionColorBuilder transitionColorBuilder = new TransitionColorBuilder().setColors(getResources()
				.getColor(R.color.main_color),
				getResources().getColor(R.color.exam_chapter_name));
		indicatorView.setOnTransitionListener(transitionColorBuilder);
		indicatorHelper = new IndicatorPagerHelper(indicatorView, viewPager);
		TabIndicatorBuilder tabIndicatorBuilder = new TabIndicatorBuilder(
				ChapterActivity.this, indicatorView, getResources().getColor(R.color.main_color),
				2);
		indicatorHelper.setIndicatorBuilder(tabIndicatorBuilder);

		viewPager.setCanScroll(true);
		// At most three tabs exist, so a limit of three keeps every created page alive instead of
		// destroying neighbours.
		viewPager.setOffscreenPageLimit(3);
		pagerAdapter = new ChapterPagerAdapter(getSupportFragmentManager());
		indicatorHelper.setAdapter(pagerAdapter);
		viewPager.setCurrentItem(0);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
			}

			@Override
			public void onPageScrolled(int position, float arg1, int arg2) {
				// onPageScrolled reports the leftmost visible page, so the download and evaluate
				// buttons stay visible until the pager has fully left page 0.
				if (position == 0){
					rightButton.setVisibility(View.VISIBLE);
					evaluateButton.setVisibility(View.VISIBLE);
				}else{
					rightButton.setVisibility(View.GONE);
					evaluateButton.setVisibility(View.GONE);
				}
				// getItem constructs a fresh fragment of the class for that position; the
				// download-all branch in onClick relies only on its type.
				if(null != pagerAdapter){
					currentFragment = (BaseFragment) pagerAdapter.getItem(position);
				}
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	protected void bindListeners() {
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		evaluateButton.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
	}

	/**
	 * Maps tab positions to fragments in the same order as tabTitles: 0 is VideoFragment, 1 is
	 * TrainCenterFragment for type 1 and ChapterFragment (the resources tab) otherwise, and 2 is
	 * TrainCenterFragment.
	 */
	private class ChapterPagerAdapter extends IndicatorPagerHelper.PagerAdapter {

		public ChapterPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return tabTitles.size();
		}

		@Override
		public View getTabView(int position, View convertView, ViewGroup container) {
			// Reuses a recycled tab view when one is given, otherwise inflates tab_main_text,
			// whose root must be a TextView for the cast below.
			if (convertView == null) {
				convertView = LayoutInflater.from(activity.getApplicationContext())
						.inflate(R.layout.tab_main_text, container, false);
			}
			TextView textView = (TextView) convertView;
			textView.setText(tabTitles.get(position));
			return textView;
		}

		@Override
		public Fragment getItem(int position) {
			BaseFragment fragment = null;
			switch (position) {
			case 0:
				fragment = new VideoFragment();
				break;
			case 1:
				if (courseType == 1) {
					fragment = new TrainCenterFragment();
				} else {
					fragment = new ChapterFragment();
				}
				break;
			case 2:
				fragment = new TrainCenterFragment();
				break;
			}
			
			Bundle bundle = new Bundle();
			bundle.putSerializable("cware", cware);
			fragment.setArguments(bundle);
			return fragment;
		}

		/**
		 * POSITION_NONE makes the pager treat every existing page as removed whenever the
		 * adapter's data changes, so all pages are rebuilt through getItem.
		 */
		@Override
		public int getItemPosition(Object object) {
			return FragmentPagerAdapter.POSITION_NONE;
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bar_left:
			finish();
			break;

		// The download popup needs a logged-in user; otherwise showBuyOrLoginDialog offers the
		// trial dialog leading to login.
		case R.id.bar_right:// 下载设置
			if (UserSession.isLoggedIn()) {
				showDownloadPopup();
			} else {
				showBuyOrLoginDialog();
			}

			break;
		
		case R.id.bar_right_evaluate:       //教师评价
			if (cware != null) {
				Intent intent = new Intent(this, EvaluateActivity.class);
				intent.putExtra("coursewareID",
						cware.getCwareId());
				startActivity(intent);
				overridePendingTransition(R.anim.activity_left_in, R.anim.major_anim);

			}
			break;

		// These two ids belong to buttons inside the popup, which register this activity as
		// listener in showDownloadPopup; each case closes the popup first.
		case R.id.download_all_button:// 全部下载
			dismissPopup();
			if (UserSession.isBought()) {
				// The download broadcast is sent only when the recorded fragment is a
				// VideoFragment; currentFragment is null until the first onPageScrolled callback,
				// and then nothing is sent.
				if(currentFragment instanceof VideoFragment){
					Intent startIntent = new Intent("com.broadcast.course.download");
					sendBroadcast(startIntent);
				}
				
			} else {
				showBuyOrLoginDialog();
			}

			break;
		case R.id.download_manage_button:// 下载管理
			dismissPopup();
			if (UserSession.isBought()) {
				Intent intent = new Intent(this, DownloadingActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.activity_left_in, R.anim.major_anim);
			} else {
				showBuyOrLoginDialog();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Clearing the reference makes the next showDownloadPopup inflate a new popup, which gives the
	 * download button its toggle: a first click shows the popup, a second dismisses it.
	 */
	private void dismissPopup() {
		if (downloadPopup != null && downloadPopup.isShowing()) {
			downloadPopup.dismiss();
			downloadPopup = null;
		}

	}

	private void showDownloadPopup() {
		if (downloadPopup == null) {
			LinearLayout popupLayout = (LinearLayout) LayoutInflater.from(
					this).inflate(R.layout.download_setting_dialog, null);
			Button downloadAllButton = (Button) popupLayout
					.findViewById(R.id.download_all_button);
			downloadAllButton.setOnClickListener(this);

			Button downloadManageButton = (Button) popupLayout
					.findViewById(R.id.download_manage_button);
			downloadManageButton.setOnClickListener(this);

			downloadPopup = new PopupWindow(popupLayout,
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, false);
			popupLayout.setVisibility(View.VISIBLE);
			downloadPopup.setContentView(popupLayout);
			downloadPopup.showAsDropDown(rightButton);
		}else{
			dismissPopup();
		}

	}

	/**
	 * Logged-in users get the buy dialog, whose confirm logs the "Chapterlist_Buy" statistics
	 * event and opens the purchase page; others get the trial dialog, whose confirm opens
	 * LoginActivity.
	 */
	public void showBuyOrLoginDialog() {
		if (UserSession.isLoggedIn()) {
			// 已经登陆，弹出购买提示框
			DialogUtil.showBuyDialog(this, new DialogUtil.ConfirmCallback() {
				@Override
				public void onConfirm() {
					StatisticsAgent.onEvent(ChapterActivity.this,
							"Chapterlist_Buy");

					openMajorPage();
				}
			});
		} else {
			// 没有登陆，弹出试听提示框
			DialogUtil.showTrialDialog(this, new DialogUtil.ConfirmCallback() {
				@Override
				public void onConfirm() {
					Intent intent = new Intent(ChapterActivity.this,
							LoginActivity.class);
					startActivity(intent);

				}
			});
		}
	}

	/**
	 * Picks the purchase screen from the session's major id: "65" opens MajorAreaListActivity,
	 * "12" opens ChooseSubjectAndCourseActivity, and an unparsable value leaves mid at -1 so only
	 * an error is logged. Both screens receive the id as "Major_Id".
	 */
	private void openMajorPage() {
		int mid = -1;
		try {
			mid = Integer.valueOf(UserSession.getMid());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}

		if (65 == mid) {
			Intent intent = new Intent(this, MajorAreaListActivity.class);
			intent.putExtra("Major_Id", mid);
			startActivity(intent);
		} else if (-1 != mid) {
			Intent intent = new Intent(this, ChooseSubjectAndCourseActivity.class);
			intent.putExtra("Major_Id", mid);
			startActivity(intent);
		} else {
			Log.e("shop", "major id 错误!");
		}
	}

}
