/*
 * Shows a web-rendered information list for one major, filtered by city and by a sub-category
 * picked from a drop-down popup. On start, LocationHelper resolves the city, and its callback
 * posts messages to the handler. The handler then stores the city and loads both the web page and
 * the sub-category list. When location or network fails, it uses the default city name instead.
 * The list request fills screenList and tells the handler whether to show the filter button and,
 * when the user asked for it, the popup. Picks made in SubjectSelectActivity or AreaSelectActivity
 * come back through onActivityResult, and a changed major is reported to the caller with result
 * code 2 on exit.
 */
package com.obdera.chinaacc.phone.home.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.app.util.LocationHelper;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.faq.image.RapidClickGuard;
import com.obdera.chinaacc.phone.home.adapter.InforSelectionAdapter;
import com.obdera.chinaacc.phone.home.model.HomeBanner;
import com.obdera.chinaacc.phone.home.index.HomeUrlBuilder;
import com.obdera.chinaacc.phone.shopping.util.ToastHelper;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.log.LogUtil;
import com.obdera.web.widget.X5ProgressWebView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InforActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	private X5ProgressWebView webView;
	private TextView titleView;
	private TextView leftButton;
	private TextView rightButton;
	private TextView cityView;
	private LoadErrLayout errorLayout;
	private LoadingLayout loadingLayout;
	private RelativeLayout locationLayout;
	private PopupWindow popupWindow;
	/**
	 * Filled by loadScreenList and read by the popup's adapter; it is cleared only on a response
	 * whose code is "1", so a failed or malformed load keeps the previous entries.
	 */
	private List<HomeBanner> screenList = new ArrayList<HomeBanner>();
	private ListView screenListView;
	private InforSelectionAdapter screenAdapter;
	private LocationHelper locationHelper;
	/**
	 * Starts from the "majorID" extra (null if the extra is absent) and is replaced when a major
	 * is chosen in SubjectSelectActivity.
	 */
	private String majorId = "";
	private String subjectName;
	/**
	 * Empty means no sub-category filter; it is reset to empty whenever the city or the major
	 * changes.
	 */
	private String selectedSubjectId = "";
	private String cityName = "全国";
	/**
	 * Index into the list returned by CourseDao.listCheckedMajors for the current user, sent back
	 * to the caller as "position".
	 */
	private int selectedPosition;
	/**
	 * Set only when a new major is accepted, and reset the first time a result is set on the way
	 * out.
	 */
	private boolean resultChanged;
	/**
	 * Set by the right button so that the list load it triggers opens the popup; it stays set
	 * until a new major is chosen, which clears it so that reload does not pop up.
	 */
	private boolean needReload;
	private boolean dialogShown;
	/**
	 * Message codes: 0 hides the filter button, 1 shows it, 2 carries a located city in the "city"
	 * bundle key, 3 falls back to the default city. The handler is created with the activity on
	 * the main thread, so every case runs on the main thread and may touch views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				rightButton.setVisibility(View.INVISIBLE);
				break;
			case 1:
				rightButton.setVisibility(View.VISIBLE);
				if (needReload) {
					showScreenPopup();
				}
				break;
			case 2:
				// Example: a location callback with city "X" stores "X", shows it, then requests
				// the page and the list for "X".
				cityName = msg.getData().getString("city");
				cityView.setText(cityName);
				loadWebPage();
				loadScreenList();
				break;
			case 3:
				cityName = "全国";
				loadWebPage();
				loadScreenList();
				break;
			}
		}
	};

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_infor_layout);
	}

	@Override
	protected void initData() {
	}

	@Override
	protected void initViews() {
		this.webView = (X5ProgressWebView) this.findViewById(R.id.webview);
		this.titleView = (TextView) this.findViewById(R.id.title_tview);
		this.leftButton = (TextView) this.findViewById(R.id.leftButton);
		ViewUtil.expandTouchArea(leftButton, 100, 100, 100, 100);
		this.rightButton = (TextView) this.findViewById(R.id.rightButton);
		this.errorLayout = (LoadErrLayout) this.findViewById(R.id.load_err);
		this.loadingLayout = (LoadingLayout) this.findViewById(R.id.layerProgress);
		this.cityView = (TextView) this.findViewById(R.id.cityTextView);
		this.locationLayout = (RelativeLayout) this.findViewById(R.id.location_layout);
		locationLayout.setVisibility(View.VISIBLE);
		this.locationLayout.setOnClickListener(this);
		this.majorId = getIntent().getStringExtra("majorID");
		this.subjectName = getIntent().getStringExtra("name");
		this.titleView.setText(subjectName);
		// Creates locationHelper, which bindListeners dereferences, so this must run before
		// listeners are bound; with no network it posts message 3 immediately.
		initLocation();
	}

	@Override
	protected void bindListeners() {
		this.leftButton.setOnClickListener(this);
		this.rightButton.setOnClickListener(this);
		this.titleView.setOnClickListener(this);
		locationHelper.setLocationCallback(new LocationHelper.LocationCallback() {
			@Override
			public void onLocation(BDLocation location) {
				// A null location shows a toast and loads with the default city; otherwise a
				// non-empty city goes through message 2 and an empty one through message 3.
				if (location == null) {
					ToastHelper.showResId(activity, R.string.lbs_get_location_fail);
					handler.sendEmptyMessage(3);
				} else {
					String city = location.getCity();
					if (city != null && !"".equals(city)) {
						// The city travels in a Bundle so the handler can read it back under the
						// same "city" key.
						Message message = new Message();
						Bundle bundle = new Bundle();
						bundle.putString("city", city);
						message.what = 2;
						message.setData(bundle);
						handler.sendMessage(message);
					} else {
						handler.sendEmptyMessage(3);
					}
					locationHelper.stop();
				}
			}
		});
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void releaseResources() {
		// Closes the popup, stops location updates and removes every pending message, so no queued
		// handler message touches views after release.
		closePopupOrFinish();
		locationHelper.stop();
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.leftButton:
			// With a popup present, the back button only closes it and does not leave the screen.
			if (popupWindow != null) {
				closePopupOrFinish();
				break;
			}
			((ViewGroup) getWindow().getDecorView()).removeAllViews();
			if (resultChanged) {
				resultChanged = false;
				Intent intent = new Intent();
				intent.putExtra("position", selectedPosition);
				// Result code 2 with "position" tells the caller that the major changed; it is set
				// only when a new major was chosen here.
				setResult(2, intent);
			}
			this.finish();
			break;
		case R.id.backLayout:
			closePopupOrFinish();
			break;
		case R.id.rightButton:
			if (RapidClickGuard.isRapidClick()) {
				return;
			} else if (NetworkUtil.isNetworkAvailable(activity)) {
				// Makes the coming list response open the popup through handler message 1.
				needReload = true;
				loadScreenList();
			} else {
				Toast.makeText(activity, "网络不给力哦...", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.title_tview:
			closePopupOrFinish();
			// flag "0" keeps SubjectSelectActivity's subscription section hidden, and category "0"
			// makes it list majors and answer with result code 2 and "position".
			Intent subjectIntent = new Intent(activity, SubjectSelectActivity.class);
			subjectIntent.putExtra("flag", "0");
			subjectIntent.putExtra("category", "0");
			startActivityForResult(subjectIntent, 0);
			break;
		case R.id.location_layout:
			closePopupOrFinish();
			if (NetworkUtil.isNetworkAvailable(activity)) {
				Intent areaIntent = new Intent(activity, AreaSelectActivity.class);
				// AreaSelectActivity is expected to answer with result code 0 and a "mbundle"
				// bundle holding "name", handled in onActivityResult.
				areaIntent.putExtra("city", cityName);
				startActivityForResult(areaIntent, 1);
			} else {
				Toast.makeText(activity, "网络不给力哦...", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}

	/**
	 * Three cases: with no popup it does nothing. With a showing popup it dismisses it and forgets
	 * it. With a popup that exists but is not showing, it leaves the screen, returning the major
	 * position if it changed.
	 */
	private void closePopupOrFinish() {
		if (popupWindow != null) {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
				popupWindow = null;
			} else {
				popupWindow = null;
				((ViewGroup) getWindow().getDecorView()).removeAllViews();
				if (resultChanged) {
					resultChanged = false;
					Intent intent = new Intent();
					intent.putExtra("position", selectedPosition);
					setResult(2, intent);
				}
				this.finish();
			}
		}
	}

	private void showScreenPopup() {
		// Each call builds a new popup and a new adapter over the shared screenList, so the popup
		// shows whatever the last successful load put there.
		if (!dialogShown || popupWindow == null) {
			RelativeLayout popupLayout = (RelativeLayout) LayoutInflater.from(this).inflate(
					R.layout.course_download_setting_dialog, null);
			RelativeLayout backLayout = (RelativeLayout) popupLayout.findViewById(R.id.backLayout);
			backLayout.setOnClickListener(this);
			screenListView = (ListView) popupLayout.findViewById(R.id.screen_listview);
			screenAdapter = new InforSelectionAdapter(activity, screenList);
			screenListView.setAdapter(screenAdapter);
			screenListView.setOnItemClickListener(this);
			popupWindow = new PopupWindow(popupLayout, ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT, false);
			popupWindow.setTouchable(true);
			popupWindow.setFocusable(true);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			// Clearing the field on dismiss lets closePopupOrFinish and the back handling see that
			// no popup is open.
			popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
					popupWindow = null;
				}
			});
			popupLayout.setVisibility(View.VISIBLE);
			popupWindow.setContentView(popupLayout);
			// Anchors the popup directly below the title bar layout.
			popupWindow.showAsDropDown(findViewById(R.id.tittleLayout));
			popupWindow.setAnimationStyle(R.style.AnimTop);
		} else {
			closePopupOrFinish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (popupWindow != null) {
				closePopupOrFinish();
			} else {
				((ViewGroup) getWindow().getDecorView()).removeAllViews();
				if (resultChanged) {
					resultChanged = false;
					Intent intent = new Intent();
					intent.putExtra("position", selectedPosition);
					setResult(2, intent);
				}
				this.finish();
			}
			result = false;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * Builds the list URL from majorId only, so a city change does not require reloading it.
	 */
	private void loadScreenList() {
		String url = HomeUrlBuilder.getScreenListUrl(activity, majorId);
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				try {
					// Expects {"code":"1","screenList":[{"id":..,"classname":..}]}. A missing
					// "code" throws and is only printed, leaving the button state unchanged.
					JSONObject json = new JSONObject(result);
					String status = json.getString("code");
					if ("1".equals(status)) {
						screenList.clear();
						JSONArray array = json.optJSONArray("screenList");
						if (array != null && array.length() > 0) {
							for (int i = 0; i < array.length(); i++) {
								HomeBanner banner = new HomeBanner();
								JSONObject item = array.getJSONObject(i);
								// The item id is stored in the banner's image URL field and read
								// back by onItemClick as the sub-category id. Example:
								// {"id":"12","classname":"A"} gives a row titled "A" that filters
								// by "12".
								banner.setImageUrl(item.optString("id"));
								banner.setTitle(item.optString("classname"));
								screenList.add(banner);
							}
							// A non-empty array shows the button; an empty array or a code other
							// than "1" sends message 0 and hides it.
							handler.sendEmptyMessage(1);
						} else {
							handler.sendEmptyMessage(0);
						}
					} else {
						handler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					System.out.print("e--->" + e.toString());
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network error only logs and shows a toast; the list and the button stay as
				// they were.
				LogUtil.info(logTag, "获取失败" + error.toString());
				Toast.makeText(InforActivity.this, "获取失败", Toast.LENGTH_SHORT).show();
			}
		});
		BaseApplication.getInstance().addRequest(request, null);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Closes the popup before reloading so the web view is visible with the new filter.
		closePopupOrFinish();
		HomeBanner banner = (HomeBanner) parent.getItemAtPosition(position);
		selectedSubjectId = banner.getImageUrl();
		loadWebPage();
	}

	private void loadWebPage() {
		// Combines major, sub-category (empty for none) and city; every page reload goes through
		// here.
		String url = HomeUrlBuilder.getInforListUrl(activity, majorId, selectedSubjectId, cityName);
		webView.webView.loadUrl(url);
	}

	/**
	 * With no network it skips locating and posts message 3, which loads the page and list with
	 * the default city.
	 */
	private void initLocation() {
		locationHelper = new LocationHelper(activity);
		if (NetworkUtil.isNetworkAvailable(activity)) {
			locationHelper.configure();
			locationHelper.start();
		} else {
			Toast.makeText(activity, R.string.global_no_internet, Toast.LENGTH_SHORT).show();
			handler.sendEmptyMessage(3);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on the result code rather than the request code. 0 is also the cancel code,
		// so the null-data check keeps a plain back press from AreaSelectActivity out of this
		// branch.
		switch (resultCode) {
		case 0:
			if (data != null) {
				Bundle bundle = data.getBundleExtra("mbundle");
				// A city pick resets the sub-category and reloads only the page, because the list
				// depends only on the major.
				cityName = bundle.getString("name");
				selectedSubjectId = "";
				cityView.setText(cityName);
				loadWebPage();
			}
			break;
		case 2:
			if (data != null) {
				if (NetworkUtil.isNetworkAvailable(activity)) {
					resultChanged = true;
					selectedPosition = data.getIntExtra("position", 0);
					// position indexes the same checked-majors list SubjectSelectActivity showed.
					// For example, position 2 takes the third entry's subject code and name.
					ArrayList<Subject> subjects = CourseDao.listCheckedMajors(UserSession.getUid());
					majorId = subjects.get(selectedPosition).getSubjectCode();
					selectedSubjectId = "";
					titleView.setText(subjects.get(selectedPosition).getSubjectName());
					// Cleared so the list reload after a major change does not open the popup.
					needReload = false;
					loadWebPage();
					loadScreenList();
				} else {
					Toast.makeText(activity, R.string.global_no_internet, Toast.LENGTH_SHORT).show();
				}
			}
			break;
		}
	}
}
