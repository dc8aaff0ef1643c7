/*
 * Lists news topics the user can subscribe to, with one checkbox per topic. Topics come from local
 * storage first; only when none are stored are they fetched from the network, and only if a
 * network is available. Ticking a checkbox toggles that topic's stored subscription and sets
 * resultCode to 1, which both the title-bar back button and the hardware back key return to the
 * caller. Network requests carry the activity's tag, so releaseResources can cancel any that are
 * still pending.
 */
package com.obdera.chinaacc.phone.single.ui;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.ModelApplication;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.util.ToastHelper;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.single.adapter.SubjectAdapter;
import com.obdera.chinaacc.phone.single.request.NewsSubscribeRequest;
import com.obdera.chinaacc.phone.single.support.NewsSubscribeUtils;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ViewUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 资讯订阅
 * 
 */
public class NewsSubscribeActivity extends BaseActivity {

	private ListView subscribeList;
	private List<Topic> subscribeItems;
	private SubjectAdapter adapter;
	private TextView backView;
	private LoadErrLayout loadErrLayout;
	private ModelApplication app;
	/**
	 * Holds the activity itself; it is used as the context for the adapter, the network check and
	 * toasts.
	 */
	private Context context;
	/**
	 * Starts at 0 and becomes 1 after any subscription change, so the caller can tell whether to
	 * reload.
	 */
	private int resultCode = 0;

	@Override
	protected void setupLayout() {
		setContentView(R.layout.news_subscribe);
	}

	@Override
	protected void initData() {
		context = this;
		app = (ModelApplication) getApplication();
		subscribeItems = new ArrayList<Topic>();
	}

	@Override
	protected void initViews() {
		loadErrLayout = (LoadErrLayout) findViewById(R.id.load_err);
		backView = (TextView) findViewById(R.id.bar_left);
		findViewById(R.id.bar_right).setVisibility(View.GONE);
		subscribeList = (ListView) findViewById(R.id.subscribe_list);
		TextView title = (TextView) findViewById(R.id.bar_title);
		title.setText("管理资讯订阅");
		ViewUtil.expandTouchArea(backView, 0, 0, 0, 100);
	}

	@Override
	protected void bindListeners() {
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setResult(resultCode, new Intent());
				NewsSubscribeActivity.this.finish();
			}
		});

		// 重新加载按钮事件
		loadErrLayout.setOnRetryClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Restores the list and hides the error view before retrying, because showError
				// hid them.
				showList();
				showLoading();
				requestTopics();
			}
		});
	}

	@Override
	protected void loadData() {
		// Any stored topics are shown without contacting the network, so a fresh list is only
		// fetched when storage is empty or the user taps retry.
		if (!loadLocalTopics()) {
			if (NetworkUtil.isNetworkAvailable(context)) {
				showLoading();
				requestTopics();
			} else {
				showError();
				ToastHelper.showToastResource(context,
						ToastHelper.ToastType.WARNING, R.string.global_no_internet);
			}
		}
	}

	// 初始化订阅科目信息，如果数据库没有就重新获取网络数据
	private boolean loadLocalTopics() {
		subscribeItems = NewsSubscribeUtils.loadLocalSubjects();
		// The adapter is set even when storage is empty, so the list exists before any network
		// result arrives.
		initList();
		return subscribeItems.size() > 0;
	}

	@Override
	protected void releaseResources() {
		BaseApplication.getInstance().cancelPendingRequests("NewsSubscribeActivity");
	}

	// 请求订阅科目列表
	private void requestTopics() {
		// The request is signed with an MD5 digest of the current timestamp joined with the
		// PERSONAL_KEY3 config value, and the same timestamp is sent as "time".
		String currentDate = DateUtil.formatDateTime(new Date());
		String pkey = Md5Util
				.md5Utf8(currentDate+ ConfigManager.getInstance().getConfig().getProperty("PERSONAL_KEY3"));

		Map<String, String> params = new HashMap<String, String>();
		params.put("time", currentDate);
		params.put("pkey", pkey);
		// NewsSubscribeRequest takes the error listener before the success listener.
		NewsSubscribeRequest req = new NewsSubscribeRequest(params,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
						showError();
					}
				}, new Response.Listener<List<Topic>>() {
					@Override
					public void onResponse(List<Topic> result) {
						// The server list replaces whatever was loaded locally, and the adapter is
						// rebuilt around it.
						subscribeItems = result;
						initList();
						hideLoading();
					}
				});
		// The tag must match the one in releaseResources for the cancel to take effect.
		BaseApplication.getInstance().addToRequestQueue(req,
				"NewsSubscribeActivity");
	}

	// 初始化列表
	private void initList() {
		// Builds a new adapter on each call, so the check listener always reads from the current
		// subscribeItems.
		adapter = new SubjectAdapter(context, subscribeItems,
				UserSession.getUid());
		adapter.setOnCheckChangeListener(new SubjectAdapter.OnCheckChangeListener() {
			@Override
			public void onCheckChanged(int position, boolean isChecked) {
				LogUtil.info(
						"the topic"
								+ subscribeItems.get(position).getCourseName(),
						isChecked + "");
				// isChecked is only logged: toggleSubscribe flips the stored state by course id,
				// so the list and storage stay in step only while each change goes through this
				// callback.
				NewsSubscribeUtils.toggleSubscribe(subscribeItems
						.get(position).getCourseId());
				resultCode = 1;
			}
		});
		subscribeList.setAdapter(adapter);
	}

	private void showError() {
		loadErrLayout.setErrorVisible(true);
		subscribeList.setVisibility(View.GONE);
		findViewById(R.id.driver_line_top).setVisibility(View.GONE);
	}

	private void showList() {
		loadErrLayout.setErrorVisible(false);
		subscribeList.setVisibility(View.VISIBLE);
		findViewById(R.id.driver_line_top).setVisibility(View.VISIBLE);
	}

	private void showLoading() {
		findViewById(R.id.loading_bar).setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		findViewById(R.id.loading_bar).setVisibility(View.GONE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key reports resultCode just as the title-bar back button does.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(resultCode, new Intent());
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
