/*
 * Builds the settings home screen in code as a ScrollView over a white vertical column: a grey
 * title, an inset divider, a list of rows and a full-width divider. initView creates the scroll
 * container and the title. initItems then inflates seven labelled rows plus a version row into
 * itemsLayout and binds clicks by child position. A click dispatches by that index to an about
 * page, the store listing, feedback, cache clearing, the network screen, sharing or an update
 * check. When the fragment is destroyed, it starts a location-update service if the device is
 * online.
 */
package com.obdera.chinaacc.phone.personal.home;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.service.UpdateUserLocationService;
import com.obdera.chinaacc.phone.app.util.MobclickClickListener;
import com.obdera.chinaacc.phone.app.util.ToastHelper;
import com.obdera.chinaacc.phone.personal.ui.AboutActivity;
import com.obdera.chinaacc.phone.personal.ui.FeedbackWebActivity;
import com.obdera.chinaacc.phone.personal.ui.NetWorkActivity;
import com.obdera.chinaacc.phone.personal.widget.ShareBoardView;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.update.Updater;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;

/**
 * 设置首页
 */
public class SettingsFragment extends Fragment {

	LinearLayout itemsLayout;
	FrameLayout titleLayout;
	LinearLayout scrollContent;
	ScrollView scrollView;
	/**
	 * Passed to AboutActivity as the "setting" extra. Index 0 belongs to the first row and index 1
	 * to the second.
	 */
	static final String[] settingKeys = { "about", "question" };

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// initView must run first, because initItems appends to scrollContent, which initView
		// creates.
		initView();
		initItems();

		return scrollView;
	}

	private void initView() {
		titleLayout = new FrameLayout(getActivity());
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

		titleLayout.setLayoutParams(params);

		TextView titleText = new TextView(getActivity());
		titleText.setText("其它");
		// This padding is in raw pixels, while the divider inset below is scaled by density; for
		// example, 15 times a density of 2.0 gives a 30-pixel inset.
		titleText.setPadding(15, 15, 15, 5);
		titleText.setTextColor(Color.GRAY);
		titleText.setTextSize(15);
		titleText.setLayoutParams(params);

		titleLayout.addView(titleText);

		scrollContent = new LinearLayout(getActivity());
		LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		scrollContent.setLayoutParams(scrollParams);
		scrollContent.setOrientation(LinearLayout.VERTICAL);
		scrollContent.setBackgroundColor(Color.WHITE);
		scrollContent.addView(titleLayout);

		int dividerPadding = (int) (15.0F * ViewUtil.density);
		scrollContent.addView(createDivider(dividerPadding));

		scrollView = new ScrollView(getActivity());
		scrollView.addView(scrollContent);
	}

	private void initItems() {
		itemsLayout = new LinearLayout(getActivity());
		LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		itemsLayout.setOrientation(LinearLayout.VERTICAL);
		itemsLayout.setLayoutParams(itemParams);

		scrollContent.addView(itemsLayout);

		// Row order is the click index that bindItemClicks switches on. Reordering or inserting
		// labels here means the switch cases must change to match. The version row added
		// afterwards takes index 7.
		String[] items = { "关于我们", "常见问题", "给个好评", "意见反馈", "清除缓存", "检测网络",
				"分享应用" };
		int size = items.length;
		for (int i = 0; i < size; i++) {
			View itemView = View.inflate(getActivity(), R.layout.personal_item,
					null);
			itemsLayout.addView(itemView);
			TextView textView = (TextView) itemView
					.findViewById(R.id.item_name);
			textView.setText(items[i]);
			textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
					null);
		}

		// Must come after the loop, so the version row lands at index 7, the case that runs
		// checkNetwork.
		addVersionItem();

		scrollContent.addView(createDivider(0));

		bindItemClicks(itemsLayout);

	}

	/**
	 * Draws a 1-pixel #cccccc line. padding becomes equal left and right margins, and 0 gives a
	 * full-width line.
	 */
	private View createDivider(int padding) {
		View divider = new View(getActivity());
		int dividerColor = Color.parseColor("#cccccc");
		divider.setBackgroundColor(dividerColor);
		LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 1);
		dividerParams.rightMargin = padding;
		dividerParams.leftMargin = padding;
		divider.setLayoutParams(dividerParams);
		return divider;
	}

	private void addVersionItem() {
		View versionItem = View.inflate(getActivity(), R.layout.personal_item,
				null);
		itemsLayout.addView(versionItem);
		TextView versionTitle = (TextView) versionItem
				.findViewById(R.id.item_name);
		versionTitle.setText("检查新版本");
		ImageView arrow = (ImageView) versionItem.findViewById(R.id.iv_arrow);
		arrow.setVisibility(View.GONE);
		// On this row the layout's arrow is hidden and its text slot is shown, displaying "V"
		// followed by the installed version name.
		TextView versionText = (TextView) versionItem.findViewById(R.id.iv_text);
		versionText.setVisibility(View.VISIBLE);
		versionText.setText("V" + DeviceInfo.getVersionName(getActivity()));
		versionTitle.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
				null);
	}

	private void bindItemClicks(LinearLayout itemsLayout) {
		final int size = itemsLayout.getChildCount();
		// Clicks are bound by child position, so this loop covers all eight rows, indices 0 to 7.
		for (int i = 0; i < size; i++) {
			final int index = i;
			View item = itemsLayout.getChildAt(i);
			item.setOnClickListener(new MobclickClickListener(getActivity()) {
				@Override
				public void onClick(View view) {
					switch (index) {
					case 0:
						openAbout(settingKeys[0]);
						break;
					case 1:
						openAbout(settingKeys[1]);
						break;
					case 2:
						// Opens the app's store listing through a market URI built from the
						// package name. If no app can handle it, the ActivityNotFoundException is
						// printed and nothing opens.
						Uri uri = Uri.parse("market://details?id="
								+ getActivity().getPackageName());
						Intent intent = new Intent(Intent.ACTION_VIEW, uri);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(intent);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
						break;
					case 3: {// 意见反馈
						startActivityOf(FeedbackWebActivity.class);
						break;
					}
					case 4: {// 清除所缓存
						clearCache();
						break;
					}
					case 5: { // 检测网络
						openNetworkSettings();
						break;
					}
					case 6:
						shareApp();
						break;
					case 7:
						checkNetwork();
						break;
					}
					// The superclass handler runs after the chosen action, including for an index
					// that matches no case.
					super.onClick(view);
				}
			});
		}
	}

	private void startActivityOf(Class<?> clazz) {
		Intent intent = new Intent(getActivity(), clazz);
		startActivity(intent);
	}

	/**
	 * A key other than the two in settingKeys starts nothing.
	 */
	private void openAbout(String settingKey) {
		Intent intent = new Intent(getActivity(), AboutActivity.class);

		if (settingKey.equals(settingKeys[0])) {
			Bundle bundle = new Bundle();
			bundle.putString("setting", settingKeys[0]);
			intent.putExtras(bundle);
			startActivity(intent);
		} else if (settingKey.equals(settingKeys[1])) {
			Bundle bundle = new Bundle();
			bundle.putString("setting", settingKeys[1]);
			intent.putExtras(bundle);
			startActivity(intent);
		}
	}

	// 分享应用
	private void shareApp() {
		ShareBoardView.show(getActivity());
	}
	
	/**
	 * 检测网络是否正常，联网时检查新版本
	 */
	private void checkNetwork() {
		// The update check runs only when the device is connected and DeviceInfo reports non-empty
		// network info. Connected with empty info does nothing, while offline shows the
		// no-internet toast.
		if (NetworkUtil.isNetworkConnected(getActivity())) {
			String netInfo = DeviceInfo.getNetworkInfo(getActivity());
			if (StringUtil.isNotEmpty(netInfo)) {
				new Updater(getActivity(), "SETTING").checkUpdate();
			}
		} else {
			ToastHelper.showToastResource(getActivity(),
					ToastHelper.ToastType.WARNING, R.string.global_no_internet);
		}
	}

	/**
	 * Clears both caches in order. An exception from either one skips the success toast and shows
	 * the failure toast instead, and if the first throws, the second is never attempted.
	 */
	public void clearCache() {
		try {
			CacheUtils.clearCache(getActivity());
			CacheUtils.clearAllCache();
			ToastHelper.showToastResource(getActivity(),
					ToastHelper.ToastType.SUCC,
					R.string.setting_clear_cache_success);
		} catch (Exception e) {
			e.printStackTrace();
			ToastHelper.showToastResource(getActivity(),
					ToastHelper.ToastType.ERR,
					R.string.setting_clear_cache_fail);
		}
	}

	public void openNetworkSettings() {
		if (NetworkUtil.isNetworkConnected(getActivity())) {
			startActivityOf(NetWorkActivity.class);
		} else {
			Toast.makeText(getActivity(), "请先连接网络", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The location service is started only if the device is online when the fragment is
		// destroyed.
		boolean connected = NetworkUtil.isNetworkConnected(getActivity()
				.getApplicationContext());
		if (connected) {
			Intent intent = new Intent(getActivity().getApplicationContext(),
					UpdateUserLocationService.class);
			getActivity().startService(intent);
		}
	}
}
