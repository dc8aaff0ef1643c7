/*
 * Lists hot events in a pull-to-refresh XListView. initViews loads at once when online and
 * otherwise shows a network notice; a pull refresh and the retry button also go through
 * requestEvents, which sends a Volley ActivityListRequest. A reply whose title is "1" fills the
 * list, any other title shows the empty state, and a failure either toasts or swaps the list for a
 * retry layout. Tapping a row opens EventDetailActivity and posts a click record for that event.
 */
package com.obdera.chinaacc.phone.single.ui;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.app.util.ToastHelper;
import com.obdera.chinaacc.phone.single.adapter.HeatEventAdapter;
import com.obdera.chinaacc.phone.single.model.LessonItem;
import com.obdera.chinaacc.phone.single.model.Section;
import com.obdera.chinaacc.phone.single.request.ActivityListRequest;
import com.obdera.chinaacc.phone.single.support.ChatRequestParams;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.frame.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// 热门活动列表
public class EventsActivity extends BaseActivity {

	private static final String TAG = EventsActivity.class.getSimpleName();
	private TextView backButton;
	private TextView titleView;
	private LoadErrLayout errorLayout;
	private List<LessonItem> events;
	private HeatEventAdapter adapter;

	private LoadingLayout loadingLayout;

	private XListView listView;
	/**
	 * Passed to updateItems; refreshEvents sets it to false before each request.
	 */
	private boolean refreshing = false;

	@Override
	protected void setupLayout() {
		setContentView(R.layout.events_list);
	}

	@Override
	protected void initData() {
		events = new ArrayList<LessonItem>();
	}

	@Override
	protected void initViews() {
		backButton = (TextView) findViewById(R.id.bar_left);
		backButton.setVisibility(View.VISIBLE);
		ViewUtil.setPadding(backButton, 100, 100, 100, 100);
		titleView = (TextView) findViewById(R.id.bar_title);
		titleView.setText("热门活动");
		titleView.setVisibility(View.VISIBLE);

		loadingLayout = (LoadingLayout) findViewById(R.id.layerProgress);
		errorLayout = (LoadErrLayout) findViewById(R.id.load_err);
		listView = (XListView) findViewById(R.id.lv);
		listView.setPullRefreshEnable(true);
		// Only pull refresh is used, and onLoadMore does nothing.
		listView.setPullLoadEnable(false);
		listView.setPullListener(new XListView.LoadListener() {
			@Override
			public void onRefresh() {
				refreshEvents();
			}

			@Override
			public void onLoadMore() {
			}
		}, new String[] { TAG });
		// When offline, the error has no retry button, so only a pull refresh can load the list.
		if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			loadEvents();
		} else {
			com.obdera.chinaacc.phone.shopping.util.ToastHelper.showWarn(getApplicationContext(),
					com.obdera.chinaacc.phone.shopping.util.ToastHelper.WarnType.NET_WARN);
			errorLayout.setErrVisible(true);
			errorLayout.setRetryVisible(false);
			errorLayout.setErrText("请检查您的网络是否连接");
		}
	}

	@Override
	protected void bindListeners() {
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void loadData() {
	}

	public void loadEvents() {
		showLoading();
		refreshEvents();
	}

	public void refreshEvents() {
		// Offline, requestEvents stops the spinner and shows the error state.
		refreshing = false;
		requestEvents();
	}

	private void requestEvents() {
		if (NetworkUtil.isNetworkAvailable(activity)) {
			// ChatRequestParams builds the list URL, and the request is queued under TAG.
			String url = new ChatRequestParams(this).buildHeatEventsUrl();
			Log.v(TAG, url);
			ActivityListRequest request = new ActivityListRequest(Request.Method.GET, url,
					new Response.Listener<Section>() {
						@Override
						public void onResponse(Section section) {

							hideLoading();
							// 请求成功
							if ("1".equals(section.getTitle())) {
								events = section.getItems();
								showEvents(events);
							} else {
								// 请求失败
								showEmpty();
							}
							// The refresh indicator is stopped in both branches, so a pull never
							// stays spinning.
							stopRefresh();
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							hideLoading();
							disableLoadMore();
							showLoadError();
							stopRefresh();
						}
					});
			BaseApplication.getInstance().addRequest(request, TAG);
		} else {
			hideLoading();
			showLoadError();
			stopRefresh();
		}
	}

	private void showEvents(final List<LessonItem> events) {
		if (events.size() != 0 && !events.isEmpty()) {
			// The adapter is created on the first non-empty result; later results go through
			// updateItems.
			if (this.adapter == null) {
				this.adapter = new HeatEventAdapter(activity, events);
				listView.setAdapter(this.adapter);
			} else {
				this.adapter.updateItems(events, refreshing);
			}
			this.listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Rows are read at position-1, so tapping row 1 opens events.get(0); the date
					// field holds the page URL and the author field holds the name.
					String url = events.get(position-1).getDate();

					// A count of 3 is handled as an expired event: a toast is shown and nothing
					// opens.
					if (events.get(position-1).getCount()==3) {
						ToastUtil.show(EventsActivity.this, "活动已经过期");
					}else if (url != null && !"null".equals(url)) {
						Intent intent = new Intent(activity, EventDetailActivity.class);
						intent.putExtra("activityUrl", ""+events.get(position-1).getDate());
						intent.putExtra("actName", ""+events.get(position-1).getAuthor());
						startActivity(intent);
						// The item's status value is sent as the event id in the click record.
						postRecord(events.get(position-1).getStatus() + "");
					}  else {
						ToastUtil.show(EventsActivity.this, "暂未有详细信息");
					}
				}
			});
		} else {
			showEmpty();
		}
		disableLoadMore();
	}

	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
	}

	private void stopRefresh() {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	private void disableLoadMore() {
		listView.setPullLoadEnable(false);
	}

	private void showLoadError() {
		// 如果列表已经有数据，只显示刷新提示
		if (adapter != null && adapter.items.size() > 0) {
			// 提示更新失败
			ToastHelper.showToastResource(activity, ToastHelper.ToastType.WARNING, R.string.global_loading_error_retry);
		} else {
			errorLayout.setRetryListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Showing the list and starting a pull refresh, then calling loadEvents,
					// sends two requests.
					showList();
					loadEvents();
				}
			});
			listView.setVisibility(View.GONE);
			errorLayout.setLoadImage(R.drawable.expression_cry);
			errorLayout.setErrText("点击刷新，重新加载");
			errorLayout.setRetryImage(R.drawable.btn_refresh);
			errorLayout.setRetryVisible(true);
			errorLayout.setRetryTextColorSelector(R.color.daytext_refresh_selector);
			errorLayout.setRetryText("刷新");
			errorLayout.setErrVisible(true);
		}
	}

	private void showList() {
		// 恢复错误提示
		listView.setVisibility(View.VISIBLE);
		errorLayout.setErrVisible(false);
		// 启动自动刷新
		listView.startRefresh();
	}

	private void showEmpty() {
		listView.setVisibility(View.GONE);
		errorLayout.setErrVisible(true);
		errorLayout.setRetryVisible(false);
		errorLayout.setErrText("请耐心等待，精彩活动即将揭晓哦。");
	}

	// 记录热门活动点击量
	private void postRecord(final String id) {

		// params is final because getParams reads it when Volley builds the POST body.
		final ChatRequestParams params = new ChatRequestParams(activity);

		String url = params.getSaveHeatEventsUrl();

		StringRequest stringRequest = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					Log.v(TAG, response);
				} catch (Exception e) {
				}
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return params.buildActivityParams(id);
			}
		};
		// This request is queued without the TAG used for the list request.
		BaseApplication.getInstance().addRequest(stringRequest);
	}
}
