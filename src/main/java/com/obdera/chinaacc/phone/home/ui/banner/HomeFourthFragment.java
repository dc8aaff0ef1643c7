/*
 * Shows a home-screen panel with links to a major chooser, a bookstore web page, a teacher list
 * and a fixed promotional page, and adapts it to the build's email domain. Each view creation runs
 * initViews, which wires clicks and sets the bookstore title, then loadBottomInfo, which fetches a
 * message over Volley. The response is packed into a '#'-separated string in AppPreferences.
 * messageHandler later unpacks that string to set whether the bookstore is clickable, the
 * description text and bookstoreUrl, which onClick passes to WebDetailActivity.
 */
package com.obdera.chinaacc.phone.home.ui.banner;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.analytics.agent.StatisticsAgent;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.FamousTeacherListActivity;
import com.obdera.chinaacc.phone.app.ui.WebDetailActivity;
import com.obdera.chinaacc.phone.home.index.HomeUrlBuilder;
import com.obdera.chinaacc.phone.shopping.ui.ChooseMajorActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeFourthFragment extends Fragment implements View.OnClickListener {
	/**
	 * Tag used only for the request-failure log line in loadBottomInfo.
	 */
	protected String logTag = "BottomFragment";

	private RelativeLayout rootView;
	private LinearLayout chooseLayout;
	private RelativeLayout bookstoreLayout;
	private RelativeLayout teacherLayout;
	private TextView bookTv;
	private TextView describeTv;
	private LinearLayout bottomLayout;

	/**
	 * Starts empty and is set only by messageHandler from field 4 of the stored message, so a
	 * bookstore tap before any message is handled opens WebDetailActivity with an empty url.
	 */
	private String bookstoreUrl = "";

	@Override
	public View onCreateView(LayoutInflater inflater,
							 ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept across view destruction and reused. When reused, it is first
		// detached from its previous parent, because a view can have only one parent and the
		// container could not add it while it is still attached elsewhere.
		if (rootView == null) {
			rootView = (RelativeLayout) View.inflate(getActivity(), R.layout.activity_home_bottom_layout, null);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		// Both calls run on every view creation, so listeners are rewired and a new request is
		// sent each time the fragment's view is rebuilt.
		initViews();
		loadBottomInfo();
		return rootView;
	}

	/**
	 * 初始化视图
	 */
	private void initViews() {
		chooseLayout = (LinearLayout) rootView.findViewById(R.id.choose_layout);
		bookstoreLayout = (RelativeLayout) rootView
				.findViewById(R.id.bookstore_layout);
		teacherLayout = (RelativeLayout) rootView.findViewById(R.id.teacher_layout);
		bookTv = (TextView) rootView.findViewById(R.id.book_tv);
		describeTv = (TextView) rootView.findViewById(R.id.discribie_tv);
		bottomLayout = (LinearLayout) rootView.findViewById(R.id.rl_bottom);
		bottomLayout.setOnClickListener(this);
		chooseLayout.setOnClickListener(this);
		bookstoreLayout.setOnClickListener(this);
		teacherLayout.setOnClickListener(this);
		// Must stay after the lookups above, because getBookstoreTitle hides bookstoreLayout and
		// bottomLayout for some domains and needs them resolved.
		bookTv.setText(getBookstoreTitle());
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		// Taps are routed by view id: choose records one statistics event, bookstore and teacher
		// record two each, and the fixed bottom banner records none.
		switch (v.getId()) {
			case R.id.choose_layout:
				StatisticsAgent.onEvent(getActivity(), "tabindexChoose");
				intent = new Intent(getActivity(), ChooseMajorActivity.class);
				startActivity(intent);
				break;
			case R.id.bookstore_layout:
				StatisticsAgent.onEvent(getActivity(), "Main_Bookshop");
				StatisticsAgent.onEvent(getActivity(), "Accounting Bookstore");
				intent = new Intent(getActivity(), WebDetailActivity.class);
				// Uses whatever url the last handled message stored, possibly empty; the title and
				// share text both come from the domain-dependent bookstore title.
				intent.putExtra("url", bookstoreUrl);
				intent.putExtra("title", getBookstoreTitle());
				intent.putExtra("shareContent", getBookstoreTitle());
				startActivity(intent);
				break;
			case R.id.teacher_layout:
				StatisticsAgent.onEvent(getActivity(), "Main_Teacher");
				StatisticsAgent.onEvent(getActivity(), "School teacher");
				Intent teacherIntent = new Intent(getActivity(), FamousTeacherListActivity.class);
				startActivity(teacherIntent);
				break;
			case R.id.rl_bottom:
				intent = new Intent(getActivity(), WebDetailActivity.class);
				intent.putExtra("url", "http://m.edu-portal.example/zhuanti/mxcz2014/index.shtml?gg=sydzs");
				intent.putExtra("shareContent", "会计移动课堂");
				startActivity(intent);
				break;
		}
	}

	/**
	 * 获取下方底部推送消息
	 */
	private void loadBottomInfo() {
		String url = HomeUrlBuilder.getHeadRootUrl(getActivity());
		StringRequest request = new StringRequest(url, new Response.Listener<String>() {
			@Override
			public void onResponse(String result) {
				try {
					JSONObject object = new JSONObject(result);
					// Only code "1" stores a new message. Any other code, like a network error,
					// still posts message 1, so the handler applies the string saved by an earlier
					// run.
					if ("1".equals(object.getString("code"))) {
						JSONArray array = object.optJSONArray("headRootMessageList");
						// An absent or empty list returns without posting, so the views keep their
						// current state.
						if (array == null || array.length() == 0) {
							return;
						}
						// Only the first entry is used, and its five fields are appended in a
						// fixed order. For openStatus "1", an empty icon, discribie "abc", an
						// empty functionName and url "u", the result is "1#*#abc#*#u#".
						StringBuffer buffer = new StringBuffer();
						JSONObject jsonObject = array.getJSONObject(0);
						String openStatus = jsonObject.optString("openStatus");
						if ("".equals(openStatus)) {//如果获取到的数据为空，则拼接"*"，然后拼接#号，方便按#号截获每一个数据
							buffer.append("*#");
						} else {
							buffer.append(openStatus + "#");
						}
						String icon = jsonObject.optString("icon");
						if ("".equals(icon)) {
							buffer.append("*#");
						} else {
							buffer.append(icon + "#");
						}
						String describe = jsonObject.optString("discribie");
						if ("".equals(describe)) {
							buffer.append("*#");
						} else {
							buffer.append(describe + "#");
						}
						String functionName = jsonObject.optString("functionName");
						if ("".equals(functionName)) {
							buffer.append("*#");
						} else {
							buffer.append(functionName + "#");
						}
						String pageUrl = jsonObject.optString("url");
						if ("".equals(pageUrl)) {
							buffer.append("*#");
						} else {
							buffer.append(pageUrl + "#");
						}
						AppPreferences.getInstance().setRootMsg(buffer.toString());
						messageHandler.sendEmptyMessage(1);
					} else {
						messageHandler.sendEmptyMessage(1);
					}
				} catch (JSONException e) {
					System.out.print("e--->" + e.toString());
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.info(logTag, "获取听课记录失败" + error.toString());
				messageHandler.sendEmptyMessage(1);
			}
		});
		// The request is queued through the application's shared request queue; the listeners run
		// later, after onCreateView has already returned.
		BaseApplication.getInstance().addRequest(request, null);
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment, so sendEmptyMessage from the
	 * Volley listeners runs handleMessage on that thread.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					String rootMsg = AppPreferences.getInstance().getRootMsg();
					if (!"".equals(rootMsg)) {
						// split drops trailing empty strings, so "1#*#abc#*#u#" yields five nodes,
						// indexes 0 to 4. Only 0, 2 and 4 are read, and a '*' node leaves the view
						// unchanged except at index 4, where it clears bookstoreUrl.
						String[] rootMsgs = rootMsg.split("#");
						int length = rootMsgs.length;
						for (int i = 0; i < rootMsgs.length; i++) {
							String node = rootMsgs[i];
							switch (i) {
								case 0:
									if (!"*".equals(node)) {
										// Any openStatus other than "1" marks the bookstore area
										// not clickable.
										if("1".equals(node)){
											bookstoreLayout.setClickable(true);
										}else {
											bookstoreLayout.setClickable(false);
										}
									}
									break;
								case 2:
									if (!"*".equals(node)) {
										describeTv.setText(node);
									}
									break;
								case 4:
									if (!"*".equals(node)) {
										bookstoreUrl = node;
									}else{
										bookstoreUrl = "";
									}
									break;
								default:
									break;
							}
						}
					}
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};


	/**
	 * 根据渠道的不同，设置书店的显示
	 */
	private String getBookstoreTitle() {
		// 默认显示会计的内容
		String bookTitle = "财会书店";

		// emailDomain is compared by its text, so one built at runtime matches too; any other
		// domain falls through to the default accounting title.
		if (("@chinaacc.com".equals(BaseApplication.emailDomain))) {
			bookTitle = "财会书店";
		} else if ("@for68.com".equals(BaseApplication.emailDomain)) {
			// For this and the other branches that hide bookstoreLayout, the default title is
			// still returned but never seen. Branches with their own bookstore title only hide the
			// bottom banner.
			bookstoreLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		} else if ("@med66.com".equals(BaseApplication.emailDomain)) {
			bookTitle = "医学书店";
			bottomLayout.setVisibility(View.GONE);
		} else if ("@jianshe99.com".equals(BaseApplication.emailDomain)) {
			bookTitle = "建筑书店";
			bottomLayout.setVisibility(View.GONE);
		} else if ("@g12e.com".equals(BaseApplication.emailDomain) ) {
			bookstoreLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}else if ("@cnedu.cn".equals(BaseApplication.emailDomain)) {
			bookTitle = "考研书店";
			bottomLayout.setVisibility(View.GONE);
		} else if ("@chinatat.com".equals(BaseApplication.emailDomain)) {
			bookstoreLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}else if("@zikao365.com".equals(BaseApplication.emailDomain)){
			bookstoreLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}else if("@chinalawedu.com".equals(BaseApplication.emailDomain)){
			bookstoreLayout.setVisibility(View.GONE);
			bottomLayout.setVisibility(View.GONE);
		}
		// Besides returning the title, each call reapplies the visibility changes, including the
		// two calls made when the bookstore is tapped.
		return bookTitle;
	}
}
