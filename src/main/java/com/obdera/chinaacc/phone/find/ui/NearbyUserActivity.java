/*
 * Shows a grid of nearby users built around a location lookup. When a location fix arrives, the
 * code uploads the user's own position, tagged with the sex read from the profile, and requests
 * one page of nearby users. Each page is merged into userList, which the adapter shares, and the
 * whole list is re-sorted; pageIndex and endIndex then move forward by increaseStep for the next
 * pull-up. For a logged-in user, a separate AsyncTask fetches praise messages newer than a
 * per-user time stored in preferences, writes them to a content provider and lights a message dot.
 * Opening the message entry in the popup saves the newest time, so the next fetch starts after it.
 */
package com.obdera.chinaacc.phone.find.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.baidu.location.BDLocation;
import com.analytics.agent.StatisticsAgent;
import com.obdera.acc.classroom.sdk.ClassroomSdk;
import com.obdera.acc.classroom.sdk.gson.GsonInteractItem;
import com.obdera.acc.classroom.sdk.gson.GsonInteractResult;
import com.obdera.acc.classroom.sdk.util.DateFormatter;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.request.CourseApi;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.app.ui.widget.HintDialogBuilder;
import com.obdera.chinaacc.phone.app.util.LocationHelper;
import com.obdera.chinaacc.phone.faq.refresh.PullToRefreshBase;
import com.obdera.chinaacc.phone.faq.ui.widget.ResultCallback;
import com.obdera.chinaacc.phone.personal.ui.FangDaRaoActivity;
import com.obdera.chinaacc.phone.single.adapter.NearbyUserAdapter;
import com.obdera.chinaacc.phone.single.model.Topic;
import com.obdera.chinaacc.phone.single.model.TopicGroup;
import com.obdera.chinaacc.phone.single.service.NearMsgContentProvider;
import com.obdera.chinaacc.phone.single.view.NearbyListView;
import com.obdera.chinaacc.phone.single.view.NearbyPeopleService;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.tracking.util.DeviceCollector;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 附近的人列表
 */

public class NearbyUserActivity extends BaseActivity {
	private String TAG = "NearbyUserActivity";
	private NearbyUserAdapter adapter;
	private String selectedUid;
	private String selectedUserName;
	private NearbyListView nearbyView;
	private NearbyPeopleService nearbyRequest;
	/**
	 * Last fix received by the location callback. It stays null until the first fix, and is reused
	 * by loadMoreUsers and by the own-location upload.
	 */
	private BDLocation currentLocation;
	/**
	 * Properties read once in initData. They supply the paging values and are passed to every
	 * nearby request and upload.
	 */
	private Properties lbsConfig;
	/**
	 * pageIndex and endIndex bound the next page request, and both advance by increaseStep after
	 * each non-empty page. With nearbyuserend 20 and nearbyuserincrease 20, the first request
	 * covers 1..20 and the next covers 21..40.
	 */
	private int pageIndex = 1, endIndex, increaseStep;
	/**
	 * Cleared when a page leaves the list shorter than endIndex, or when a page comes back empty.
	 * Once it is false, pull-up shows a hint instead of requesting.
	 */
	private boolean hasMore = true;
	/**
	 * The same list instance is handed to the adapter, so adding to it and calling
	 * notifyDataSetChanged is enough to refresh the grid.
	 */
	private List<Topic> userList;
	private LocationHelper locationHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setupLayout() {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void bindListeners() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void releaseResources() {

	}

	@Override
	protected void initData() {
		if (Boolean.valueOf(true)) {
			// 使用LBS功能
			nearbyView = new NearbyListView();
			nearbyView.create(this);
			nearbyView.initLayout();
			nearbyRequest = new NearbyPeopleService();
			lbsConfig = ConfigManager.getInstance().getProperties();
			// parseInt throws NumberFormatException if either property is missing or not numeric,
			// so both keys must be present in the configuration.
			endIndex = Integer.parseInt(lbsConfig.getProperty("nearbyuserend"));
			increaseStep = Integer.parseInt(lbsConfig.getProperty("nearbyuserincrease"));
			userList = new ArrayList<Topic>();
			// A Topic passed under the "location" extra seeds the list. It is sorted along with
			// fetched users once the first page arrives.
			if (getIntent() != null) {
				Topic topic = (Topic) getIntent().getSerializableExtra("location");
				if (topic != null) {
					userList.add(topic);
				}
			}
			try {
				// A SecurityException from the location calls is printed and swallowed, so the
				// title, listeners and adapter are still set up.
				initLocation();
			} catch (SecurityException e) {
				e.printStackTrace();
			}
			setTitleText();
			// bindNearbyListeners reaches into locationHelper, so initLocation must run first to create
			// it. The constructor does not throw the caught exception, so the helper always exists
			// here.
			bindNearbyListeners();
			initAdapter();
			// Praise messages are requested only for a logged-in user with a connection, because
			// the request carries the user's uid.
			if (UserSession.isLoggedIn() && NetworkUtil.isConnected(getApplicationContext())) {
				loadPraiseMessages();
			}
		} else {
			// 不使用LBS功能
			buildAlertDialog();
		}

	}

	/**
	 * Without a network, this only shows a hint and never starts a lookup. With GPS off, it asks
	 * the user first. The lookup starts immediately only when GPS is on. Fixes are delivered to
	 * the callback registered in bindNearbyListeners.
	 */
	private void initLocation() {
		locationHelper = new LocationHelper(activity);
		if (NetworkUtil.isConnected(activity)) {
			locationHelper.configure();
			if (!locationHelper.isGpsEnabled(activity)) {
				showGpsDialog();
			} else {
				nearbyView.showLoading();
				nearbyView.setLoadingText(getResources().getString(R.string.lbs_is_getting_location));
				locationHelper.start();
			}
		} else {
			new HintDialogBuilder(this.activity).setIcon(R.drawable.course_labelzy).setMessage(R.string.global_no_internet).show();
		}
	}

	private void bindNearbyListeners() {
		nearbyView.setMenuClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// 弹出菜单
				showPopup(view);
			}
		});
		nearbyView.setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
		// 上拉加载
		nearbyView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-down does not reload. It only ends the refresh indicator.
				nearbyView.onRefreshComplete();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				if (NetworkUtil.isConnected(NearbyUserActivity.this)) {
					loadMoreUsers();
				} else {
					nearbyView.onRefreshComplete();
					new HintDialogBuilder(NearbyUserActivity.this).setIcon(R.drawable.course_labelzy)
							.setMessage(R.string.global_no_internet).show();
				}
			}
		});
		// GridView点击事件
		nearbyView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The item is read back from the grid's adapter, so position maps directly to
				// userList order after the last sort.
				Topic topic = (Topic) nearbyView.getGridView().getItemAtPosition(position);

				selectedUid = topic.getId();
				selectedUserName = topic.getTitle();

				String distanceText = topic.getSummary();
				// The summary carries the distance as an integer string. Text that does not parse
				// falls back to 100000 before formatting, so "350" is formatted as 350 and "abc"
				// as 100000.
				int distance = 100000;
				try {
					distance = Integer.parseInt(distanceText);
				} catch (Exception e) {
					e.printStackTrace();
					distance = 100000;
				}
				String distanceLabel = adapter.formatDistance(distance);
				Intent intent = new Intent(getApplicationContext(), NearUserInfoActivity.class);
				intent.putExtra("uid", selectedUid);
				intent.putExtra("user_name", selectedUserName);
				intent.putExtra("user_location", distanceLabel);
				startActivity(intent);
			}
		});
		// LBS定位监听
		locationHelper.setLocationCallback(new LocationHelper.LocationCallback() {

			@Override
			public void onLocation(BDLocation location) {
				// A null fix shows the error view, with retry wired to restart the lookup.
				if (location == null) {
					// 提示用户获取LBS位置失败
					nearbyView.showErrorView();
					nearbyView.setErrorText(getResources().getString(R.string.lbs_get_location_fail));
					nearbyView.setRetryListener(retryClickListener);
				} else {
					currentLocation = location;
					// Stopping after the first fix means each start yields one search; retry and
					// the settings return start it again.
					locationHelper.stop();
					// 如果收集到的经纬度为4.9E-324则提示
					String longitude = String.valueOf(location.getLongitude());
					if ("4.9E-324".equals(longitude)) {
						ToastUtil.showMessage(activity, "请在设置界面允许应用定位权限");
						finish();
					}
					// currentLocation was assigned just above, which the upload in loadUserInfo
					// depends on.
					loadUserInfo();
					nearbyView.setLoadingText(getResources().getString(R.string.lbs_is_search_nearby_user));

					loadNearbyUsers(location);
				}
			}
		});
	}

	private void setTitleText() {
		nearbyView.setTitle("附近的人");
	}

	private void initAdapter() {
		adapter = new NearbyUserAdapter(userList, activity);
		nearbyView.setAdapter(adapter);
	}

	/**
	 * 加载数据
	 */
	private void loadNearbyUsers(BDLocation location) {
		String lbs = new DeviceCollector(getApplicationContext()).getLocationString();
		String[] lbsArr = lbs.split(",");
		if (lbsArr == null || lbsArr.length < 2) {
			lbsArr = new String[] { "0", "0" };
		}
		if (location != null) {
			lbsArr[0] = String.valueOf(location.getLongitude());
			lbsArr[1] = String.valueOf(location.getLatitude());
		}
		try {
			nearbyRequest.findNearbyPeople(String.format("%.2f", Float.valueOf(lbsArr[0])),
					String.format("%.2f", Float.valueOf(lbsArr[1])), activity, pageIndex, endIndex, lbsConfig);
		} catch (NumberFormatException e) {
			nearbyRequest.findNearbyPeople(String.format("%.2f", Float.valueOf(0.0f)),
					String.format("%.2f", Float.valueOf(0.0f)), activity, pageIndex, endIndex, lbsConfig);
		}
		nearbyRequest.setListCallback(nearbyCallback);
	}

	/**
	 * 拉动时的操作
	 */
	protected void loadMoreUsers() {
		// currentLocation may still be null here if no fix arrived, in which case loadNearbyUsers
		// uses the collector string.
		if (hasMore) {
			loadNearbyUsers(currentLocation);
		} else {
			nearbyView.onRefreshComplete();
			new HintDialogBuilder(this).setIcon(R.drawable.course_labelzy).setMessage(R.string.lbs_nearby_no_more_user).show();
		}

	}

	/**
	 * Handles one page of results, with the group's title carrying the result code and its summary
	 * the message. A null group only ends the refresh indicator.
	 */
	private ResultCallback<TopicGroup> nearbyCallback = new ResultCallback<TopicGroup>() {

		@Override
		public void onSuccess(TopicGroup group) {
			nearbyView.onRefreshComplete();
			if (group != null) {
				String code = group.getTitle();
				String message = group.getSummary();
				// Code "1" is success; "0" and "-1" show a generic error; any other code shows the
				// code and message joined by a space.
				if ("1".equals(code)) {
					List<Topic> list = group.getTopics();
					if (list.isEmpty()) {
						// An empty page with no users at all shows the error view. An empty page
						// after earlier pages means the end was reached.
						if (userList.isEmpty()) {
							nearbyView.showErrorView();
							nearbyView.setErrorText(getResources().getString(R.string.lbs_nearby_no_user));
							nearbyView.setRetryListener(retryClickListener);
						} else {
							hasMore = false;
							new HintDialogBuilder(activity).setIcon(R.drawable.course_labelzy)
									.setMessage(R.string.lbs_nearby_no_more_user).show();
						}
					} else {
						userList.addAll(list);
						Collections.sort(userList, new NearUserComparator());
						// The accumulated size is compared with the cumulative endIndex. With
						// endIndex 20 and 12 users, hasMore turns false; with 20 users it stays
						// true and endIndex becomes 40.
						if (userList.size() < endIndex) {
							hasMore = false;
						}
						adapter.notifyDataSetChanged();
						nearbyView.showContent();
						pageIndex += increaseStep;
						endIndex += increaseStep;
					}
				} else if ("0".equals(code)) {
					nearbyView.showErrorView();
					nearbyView.setErrorText(getResources().getString(R.string.global_generic_error));
					nearbyView.setRetryListener(retryClickListener);
				} else if ("-1".equals(code)) {
					nearbyView.showErrorView();
					nearbyView.setErrorText(getResources().getString(R.string.global_generic_error));
					nearbyView.setRetryListener(retryClickListener);
				} else {
					code = code == null ? "" : code;
					message = message == null ? "" : message;
					String msg = code + " " + message;
					nearbyView.showErrorView();
					nearbyView.setErrorText(msg);
					nearbyView.setRetryListener(retryClickListener);
				}
			}
		}

		@Override
		public void onFailure() {
			nearbyView.onRefreshComplete();
			if (userList.isEmpty()) {
				nearbyView.showErrorView();
				nearbyView.setErrorText(getResources().getString(R.string.lbs_get_nearby_user_fail));
				nearbyView.setRetryListener(retryClickListener);
			} else {
				new HintDialogBuilder(activity).setIcon(R.drawable.course_labelzy)
						.setMessage(R.string.lbs_pull_to_refresh_footer_refreshing_fail).show();
			}
		}
	};

	/** 再次获取数据的点击事件 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			if (NetworkUtil.isConnected(activity)) {
				nearbyView.showLoading();
				nearbyView.setLoadingText(getResources().getString(R.string.lbs_is_getting_location));
				locationHelper.start();
			} else {
				new HintDialogBuilder(activity).setIcon(R.drawable.course_labelzy).setMessage(R.string.global_no_internet).show();
			}
		}
	};

	/**
	 * Only logs the upload response. A JSONException from a missing field is printed and ignored.
	 */
	private ResultCallback<JSONObject> saveLocationCallback = new ResultCallback<JSONObject>() {

		@Override
		public void onSuccess(JSONObject jsonObj) {
			if (jsonObj != null) {
				try {
					LogUtil.info("info", jsonObj.toString());
					String code = jsonObj.getString("code");
					String msg = null;
					if ("1".equals(code)) {// 保存位置信息成功
						msg = jsonObj.getString("msg");
					} else if ("0".equals(code)) {
						msg = jsonObj.getString("msg");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void onFailure() {
			LogUtil.info("info", "存储自己位置失败：");
		}
	};

	/** 释放资源 */
	@Override
	public void onDestroy() {
		StatisticsAgent.onEvent(activity, "Discover_LBSReturn");
		if (locationHelper != null) {
			locationHelper.stop();
		}
		super.onDestroy();

		if (praiseTask != null) {
			praiseTask.cancel(true);
		}
		praiseTask = null;
	}

	@TargetApi(android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void buildAlertDialog() {
		// Picks a dialog theme by platform level: device default dark from API 14, holo dark on 11
		// to 13, the plain builder below that.
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		AlertDialog.Builder builder = null;
		if (sdkVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		} else if (sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		} else {
			builder = new AlertDialog.Builder(this);
		}
	}

	@TargetApi(android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void showGpsDialog() {
		// 添加选择对话框
		int sdkVersion = android.os.Build.VERSION.SDK_INT;
		AlertDialog.Builder builder = null;
		if (sdkVersion >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		} else if (sdkVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
		} else {
			builder = new AlertDialog.Builder(this);
		}
		builder.setTitle("提示").setMessage(R.string.lbs_is_open_gps)
				// 点击“是”，打开GPS设置界面
				.setPositiveButton("是", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						openLocationSettings(NearbyUserActivity.this);
					}
				}).setNegativeButton("否", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						nearbyView.showLoading();
						nearbyView.setLoadingText(getResources().getString(R.string.lbs_is_getting_location));
						locationHelper.start();
					}
				}).create().show();
	}

	/**
	 * 打开系统定位设置界面
	 */
	public void openLocationSettings(Context context) {
		try {
			// Request code 0 is what onActivityResult matches. If no settings screen exists, the
			// exception is printed and no result comes back, so nothing restarts.
			startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 0);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 重新获取
		if (requestCode == 0) {
			nearbyView.showLoading();
			nearbyView.setLoadingText(getResources().getString(R.string.lbs_is_getting_location));
			locationHelper.start();
		}
	}

	/**
	 * At most one praise fetch is tracked here. loadPraiseMessages cancels the previous one before
	 * replacing it, and onDestroy cancels the current one.
	 */
	private AsyncTask<String, Void, GsonInteractResult> praiseTask;

	/**
	 * Newest updatetime from the last praise fetch. It is held in memory and persisted only when
	 * the user opens the message entry.
	 */
	protected Date lastMsgTime;

	/**
	 * Re-sorts the whole userList after each page, so seeded and earlier users are interleaved
	 * with the new ones.
	 */
	class NearUserComparator implements Comparator {

		// 用户信息排序
		@Override
		public int compare(Object o1, Object o2) {
			Topic item1 = (Topic) o1;
			Topic item2 = (Topic) o2;
			return compareByDistance(item1, item2);
		}

		public int compareByDistance(Topic o1, Topic o2) {
			int ret = 0;
			try {
				// Higher count comes first; on equal counts the nearer user comes first. Equal
				// items report 0, and a summary that fails to parse sorts after every number.
				if (o1.count <= o2.count) {
					if (o1.count < o2.count) {
						ret = 1;
					} else {// 如果是点赞数相同的，按距离排序
						// Example: two users both with count 2 and summaries "120" and "80"
						// compare as 1, so the one at 80 is placed first.
						int distance1 = parseDistance(o1);
						int distance2 = parseDistance(o2);
						if (distance1 > distance2) {
							ret = 1;
						} else if (distance1 < distance2) {
							ret = -1;
						}
					}
				} else {
					ret = -1;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
		}

		private int parseDistance(Topic topic) {
			try {
				return Integer.parseInt(topic.getSummary());
			} catch (Exception e) {
				return Integer.MAX_VALUE;
			}
		}
	}

	/**
	 * Fetches praise messages newer than the stored time for this user. The stored time is parsed
	 * as yyyy-MM-dd HH:mm:ss and moved forward one second, so 10:00:00 is sent as 10:00:01 and the
	 * message at that time is not fetched again. If parsing fails, the stored text is sent
	 * unchanged.
	 */
	private void loadPraiseMessages() {
		if (praiseTask != null) {
			praiseTask.cancel(true);
		}
		praiseTask = null;
		praiseTask = new AsyncTask<String, Void, GsonInteractResult>() {

			@Override
			protected GsonInteractResult doInBackground(String... params) {
				// Runs on the background thread. The four params are the device id, uid, "1" and
				// the since-time, in the order passed to execute.
				return fetchInteractResult(params);
			}

			@Override
			protected void onPostExecute(GsonInteractResult result) {
				handleResult(result);
			}

			protected GsonInteractResult fetchInteractResult(String... params) {
				ClassroomSdk sdk = ClassroomSdk.getInstance();
				return sdk.getInteractResult(params[0], params[1], params[2], params[3]);
			}

			protected void handleResult(GsonInteractResult result) {
				super.onPostExecute(result);
				if (result != null) {
					List<GsonInteractItem> list = result.praiseList;
					// A non-empty list lights the dot, marks hasNewMsg for the popup, and writes
					// one provider row per item.
					if (list != null && !list.isEmpty()) {
						nearbyView.showMsgPoint();
						hasNewMsg = true;
						for (GsonInteractItem interactItem : list) {
							ContentValues values = new ContentValues();
							values.put("my_uid", Long.valueOf(interactItem.userID));
							Calendar updateTime = Calendar.getInstance();
							updateTime.setTime(interactItem.updatetime);
							values.put("date", updateTime.getTimeInMillis());
							values.put("her_icon", interactItem.iconurl);
							values.put("her_name", interactItem.username);
							values.put("type", Integer.valueOf(interactItem.actiontype));
							values.put("her_uid", Long.valueOf(interactItem.praiseUserID));
							getContentResolver().insert(NearMsgContentProvider.contentUri, values);
						}

						// Sorting by updatetime in descending order puts the newest item at index
						// 0. For example, items at 10:05 and 10:01 become [10:05, 10:01], so
						// lastMsgTime is set to 10:05.
						Collections.sort(list, new Comparator() {
							@Override
							public int compare(Object o1, Object o2) {
								return compareByUpdateTime((GsonInteractItem) o1, (GsonInteractItem) o2);
							}

							public int compareByUpdateTime(GsonInteractItem item1, GsonInteractItem item2) {
								return item2.updatetime.compareTo(item1.updatetime);
							}
						});
						lastMsgTime = list.get(0).updatetime;
					} else {
						// An empty or null list hides the dot. A null result leaves the dot as it
						// was.
						Log.e("near", "列表为空或null");
						nearbyView.hideMsgPoint();
					}
				}
			}
		};
		// 最后更新时间
		String lastMsgTime = getLastMsgTime(UserSession.getUid());
		try {
			Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(lastMsgTime);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.add(Calendar.SECOND, 1);
			lastMsgTime = DateUtil.formatDateTime(cal.getTime());
		} catch (ParseException e) {
			Log.e(TAG, e.toString());
		}
		praiseTask.execute(DeviceInfo.getDeviceId(getApplicationContext()), UserSession.getUid(), "1", lastMsgTime);
	}

	/**
	 * 根据用户id获取上次更新时间，用户id为空时返回默认时间
	 * 
	 * @param uid
	 * @return
	 */
	protected String getLastMsgTime(String uid) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(2015, 3, 7, 0, 0, 0);

		return TextUtils.isEmpty(uid) ? DateFormatter.format(calendar.getTime())
				: getSharedPreferences("nearmsg", Context.MODE_PRIVATE).getString("lasttime_" + uid,
						DateFormatter.format(calendar.getTime()));
	}

	/**
	 * 保存更新时间,只有登录用户才保存
	 * 
	 * @param uid
	 * @param lastTime
	 */

	protected void saveLastMsgTime(String uid, Date lastTime) {
		// Nothing is stored for an empty uid or a null time. commit writes synchronously before
		// returning.
		if (TextUtils.isEmpty(uid) || lastTime == null)
			return;
		getSharedPreferences("nearmsg", Context.MODE_PRIVATE).edit()
				.putString("lasttime_" + uid, DateFormatter.format(lastTime)).commit();
	}

	private PopupWindow popupWindow;

	/**
	 * Builds a new popup on each tap, with its dot reflecting hasNewMsg at that moment.
	 */
	private void showPopup(View view) {

		View popupView = LayoutInflater.from(this).inflate(R.layout.nearby_user_pop, null);
		RelativeLayout msgLayout = (RelativeLayout) popupView.findViewById(R.id.rl_msg);
		final ImageView pointView = (ImageView) popupView.findViewById(R.id.iv_msg_point);
		pointView.setVisibility(hasNewMsg ? View.VISIBLE : View.INVISIBLE);
		msgLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Saving the newest time here is what moves the next fetch's since-time past the
				// messages about to be shown.
				if (lastMsgTime != null) {
					saveLastMsgTime(UserSession.getUid(), lastMsgTime);
				}

				nearbyView.hideMsgPoint();

				pointView.setVisibility(View.INVISIBLE);
				hasNewMsg = false;
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}

				Intent intent = new Intent(getApplicationContext(), NearMsgActivity.class);
				startActivity(intent);
			}
		});
		TextView tvPrivacy = (TextView) popupView.findViewById(R.id.tv_privacy_setting);

		View.OnClickListener privacyClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(activity, FangDaRaoActivity.class);
				startActivity(intent);
				if (popupWindow != null && popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		};
		tvPrivacy.setOnClickListener(privacyClickListener);

		// The popup is 90dp square and is dropped 50dp left and 12dp below the anchor.
		int width = DeviceInfo.dpToPx(this, 90);
		int height = DeviceInfo.dpToPx(this, 90);
		popupWindow = new PopupWindow(popupView, width, height);
		// Being focusable and outside-touchable with a background set lets a tap outside dismiss
		// the popup.
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setTouchable(true);
		popupWindow.setContentView(popupView);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.pop_bg));
		int x = DeviceInfo.dpToPx(this, -50);
		int y = DeviceInfo.dpToPx(this, 12);
		popupWindow.showAsDropDown(view, x, y);
	}

	/**
	 * Set by the praise fetch, cleared when the message entry is tapped, and read each time the
	 * popup is built.
	 */
	private boolean hasNewMsg = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reports the same statistics event as onDestroy when back is pressed.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// 按返回键，结束统计
			StatisticsAgent.onEvent(activity, "Discover_LBSReturn");
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 获取用户数据
	 */
	public void loadUserInfo() {
		String url = CourseApi.getInstance().buildUrl(RequestType.UserData);
		LogUtil.debug("Request", TAG + " 获取用户信息 url = " + url);
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject json = new JSONObject(result);
					String resultCode = json.getString("code");
					if (resultCode.equals("1")) {
						String userData = json.getString("userdata");
						if (!userData.equals("")) {
							JSONObject userJson = new JSONObject(userData);
							String sex = userJson.optString("sex");
							saveUserLocation(currentLocation, sex);
						}

					}
				} catch (JSONException e) {
					saveUserLocation(currentLocation, "");
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				saveUserLocation(currentLocation, "");
			}
		});

		// Queued on the application's shared request queue; Volley delivers the listeners on the
		// main thread.
		BaseApplication.getInstance().addRequest(request);
	}

	/**
	 * 保存用户位置
	 * 
	 * @param location
	 */
	private void saveUserLocation(BDLocation location, String sex) {
		String lbs = new DeviceCollector(getApplicationContext()).getLocationString();
		String[] lbsArr = lbs.split(",");
		if (lbsArr == null || lbsArr.length < 2) {
			lbsArr = new String[] { "0", "0" };
		}
		if (location != null) {
			lbsArr[0] = String.valueOf(location.getLongitude());
			lbsArr[1] = String.valueOf(location.getLatitude());
		}
		nearbyRequest.uploadLocationWithSex(lbsArr[0], lbsArr[1], this, lbsConfig, sex);
		nearbyRequest.setJsonCallback(saveLocationCallback);
	}

}
