/*
 * Lets the user pick an area from a list fetched from the server and returns the choice to the
 * caller. loadCityList parses the response into areaInfos and areaNames and posts messages to
 * areaHandler, which switches between the grouped list, the error view and the result; both
 * adapters are also given this handler. A letter sidebar jumps to a group and shows the touched
 * letter in a popup. Tapping the search bar swaps to a search mode whose results searchWatcher
 * recomputes from areaInfos on every edit.
 */
package com.obdera.chinaacc.phone.home.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.home.adapter.ChatGroupAdapter;
import com.obdera.chinaacc.phone.home.adapter.ChatNameAdapter;
import com.obdera.chinaacc.phone.home.index.HomeUrlBuilder;
import com.obdera.chinaacc.phone.home.model.HomeEntry;
import com.obdera.chinaacc.phone.home.widget.AssortView;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.EListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AreaSelectActivity extends BaseActivity {
	private TextView titleView, leftButton, cancelView, cityNameView;
	private EListView areaList;
	/**
	 * areaInfos and areaNames are filled together, so index i of each refers to the same area;
	 * areaNames feeds the grouped list.
	 */
	private List<HomeEntry> areaInfos = new ArrayList<HomeEntry>();
	private List<String> areaNames = new ArrayList<String>();
	private AssortView assortView;
	private ChatGroupAdapter areaAdapter;
	private RelativeLayout firstRelayout, secondRelayout, searchLayout,
			listLayout;
	private ImageView deleteImage;
	private LinearLayout locationLayout;
	private ListView searchList;
	private ChatNameAdapter searchAdapter;
	private EditText contentEdit;
	private String cityName;
	private View headView;
	private LoadErrLayout loadErrLayout;
	private LoadingLayout loadingLayout;
	/**
	 * Holds the display names that match the current search text; it is rebuilt on every edit, and
	 * this same list instance is what searchAdapter shows.
	 */
	private List<String> searchResults = new ArrayList<String>();

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_search_city_layout);
	}

	@Override
	protected void initData() {
		// initViews puts this in the header, so this must run before it.
		this.cityName = getIntent().getStringExtra("city");
	}

	@Override
	protected void initViews() {
		listLayout = (RelativeLayout) findViewById(R.id.list_layout);
		titleView = (TextView) findViewById(R.id.bar_title);
		titleView.setText("选择地区");
		leftButton = (TextView) findViewById(R.id.bar_left);
		ViewUtil.expandTouchArea(leftButton, 100, 100, 100, 100);
		areaList = (EListView) findViewById(R.id.elist);
		areaList.setPullRefreshEnable(false);
		areaList.setPullLoadEnable(false);
		assortView = (AssortView) findViewById(R.id.assort);
		searchList = (ListView) findViewById(R.id.search_list);
		headView = View.inflate(this, R.layout.activity_search_head_layout,
				null);
		areaList.addHeaderView(headView);
		cancelView = (TextView) findViewById(R.id.cancelview);
		locationLayout = (LinearLayout) headView.findViewById(R.id.location_layout);
		loadErrLayout = (LoadErrLayout) findViewById(R.id.load_err);
		loadingLayout = (LoadingLayout) findViewById(R.id.layerProgress);
		firstRelayout = (RelativeLayout) headView.findViewById(
				R.id.first_relayout);
		secondRelayout = (RelativeLayout) findViewById(
				R.id.secend_relayout);
		searchLayout = (RelativeLayout) headView.findViewById(
				R.id.search_relayout);
		contentEdit = (EditText) findViewById(R.id.content_edittext);
		deleteImage = (ImageView) findViewById(R.id.dele_imageview);
		cityNameView = (TextView) headView.findViewById(R.id.city_name_tview);
		cityNameView.setText(cityName);
		contentEdit.addTextChangedListener(searchWatcher);
		searchAdapter = new ChatNameAdapter(this, searchResults, areaHandler);
		searchList.setAdapter(searchAdapter);
		// After the header's first layout, moves the letter sidebar down by the header's height so
		// the sidebar starts below it. The listener then unregisters itself, so this runs only
		// once.
		headView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) assortView
								.getLayoutParams();
						params.topMargin = headView.getMeasuredHeight();
						assortView.setLayoutParams(params);
						headView.getViewTreeObserver()
								.removeGlobalOnLayoutListener(this);
					}
				});
	}

	@Override
	protected void bindListeners() {
		leftButton.setOnClickListener(this);
		firstRelayout.setOnClickListener(this);
		cancelView.setOnClickListener(this);
		deleteImage.setOnClickListener(this);
		loadErrLayout.setRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows the loading view again before retrying; message 1 or 4 hides it.
				loadingLayout.setVisibility(View.VISIBLE);
				loadCityList();
			}
		});
	}

	@Override
	protected void loadData() {
		loadCityList();
	}

	/**
	 * Requests the city list; every outcome ends in an areaHandler message (1 shows the list, 4 shows
	 * the error view), except a JSON parse error, which leaves the loading view up.
	 */
	private void loadCityList() {
		String requestUrl = HomeUrlBuilder.getCityListUrl(activity);
		StringRequest request = new StringRequest(requestUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						try {
							JSONObject json = new JSONObject(response);
							String code = json.getString("code");
							areaHandler.sendEmptyMessage(4);
							if ("1".equals(code)) {
								JSONArray jsonArray = json
										.optJSONArray("areaList");
								// Both lists are cleared before refilling, so a retry does not
								// duplicate entries.
								areaInfos.clear();
								areaNames.clear();
								if (jsonArray != null && jsonArray.length() > 0) {
									for (int i = 0; i < jsonArray.length(); i++) {
										JSONObject jsonObject = jsonArray
												.getJSONObject(i);
										// HomeEntry fields hold the area data: title is the short
										// pinyin, url is the full pinyin, and tag is the display
										// name used for grouping and search.
										HomeEntry areaInfo = new HomeEntry();
										areaInfo.setTitle(jsonObject
												.optString("simplePin"));
										areaInfo.setUrl(jsonObject
												.optString("fullPin"));
										String areaName = jsonObject
												.optString("areaName");
										// An entry with no areaName is a province: cover gets the
										// province id, and date and tag get the province name.
										// Other entries keep the parent area id in author and
										// their own area id in summary.
										if (areaName == null
												|| "".equals(areaName)) {
											areaInfo.setCover(jsonObject
													.optString("provinceID"));
											areaInfo.setDate(jsonObject
													.optString("provinceName"));
											areaInfo.setTag(jsonObject
													.optString("provinceName"));
											if ("重庆".equals(jsonObject
													.optString("provinceName"))) {
											}
										} else {
											areaInfo.setTag(areaName);
											areaInfo.setAuthor(jsonObject
													.optString("parentAreaID"));
											areaInfo.setSummary(jsonObject
													.optString("areaID"));
										}
										areaNames.add(areaInfo.getTag());
										areaInfos.add(areaInfo);
									}
								}
								// Sent even when areaList is empty or absent, which shows an empty
								// list.
								areaHandler.sendEmptyMessage(1);
							} else {
								areaHandler.sendEmptyMessage(4);
							}
						} catch (JSONException e) {
							System.out.print("e--->" + e.toString());
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						LogUtil.info(logTag, "获取失败" + volleyError.toString());
						areaHandler.sendEmptyMessage(4);
					}
				});
		BaseApplication.getInstance().addRequest(request, null);
	}

	/**
	 * Runs on the main thread and drives the screen: 1 builds the grouped list, 2 returns a chosen
	 * area, 3 refreshes the search results, and 4 shows the error view.
	 */
	private Handler areaHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				listLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.VISIBLE);
				locationLayout.setVisibility(View.VISIBLE);
				// A new adapter is built from areaNames on each successful load; setupAssortView
				// reads its groups, so it must come after setAdapter.
				areaAdapter = new ChatGroupAdapter(AreaSelectActivity.this,
						areaNames, areaHandler);
				areaList.setAdapter(areaAdapter);
				setupAssortView();
				loadingLayout.setVisibility(View.GONE);
				loadErrLayout.setErrVisible(false);
				break;
			case 2:
				// The chosen area arrives as the message's Bundle and is handed back under
				// "mbundle" with result code 0.
				Bundle area = msg.getData();
				Intent result = new Intent();
				result.putExtra("mbundle", area);
				setResult(0, result);
				AreaSelectActivity.this.finish();
				break;
			case 3:
				// 搜索结果
				searchAdapter.setNames(searchResults);
				break;
			case 4:
				listLayout.setVisibility(View.GONE);
				searchLayout.setVisibility(View.GONE);
				locationLayout.setVisibility(View.GONE);
				loadingLayout.setVisibility(View.GONE);
				resetErrorView();
				break;
			default:
				break;
			}
			return false;
		}
	});

	/**
	 * 设置assortView
	 */
	private void setupAssortView() {
		// Expands every group so all areas are visible and setSelectedGroup can reach any of them.
		int groupCount = areaAdapter.getGroupCount();
		for (int i = 0; i < groupCount; i++) {
			areaList.expandGroup(i);
		}

		assortView.setOnTouchAssortListener(new AssortView.AssortTouchListener() {

			PopupWindow popupWindow;
			View contentView = LayoutInflater.from(AreaSelectActivity.this)
					.inflate(R.layout.alert_dialog_menu_layout, null);
			TextView contentText = (TextView) contentView
					.findViewById(R.id.content);

			@Override
			public void onTouchingLetter(String letter) {
				// Finds the group whose key equals the touched letter; -1 means no group has that
				// key, and the list then stays where it is.
				int selectPosition = areaAdapter.getStore().getCache()
						.indexOfKey(letter);
				if (selectPosition != -1) {
					areaList.setSelectedGroup(selectPosition);
				}

				// The popup is created on the first letter of a touch, 180 by 180 pixels in the
				// window centre, and is reused while the finger moves.
				if (null != popupWindow) {
					contentText.setText(letter);
				} else {
					popupWindow = new PopupWindow(contentView, 180, 180, false);
					popupWindow.showAtLocation(
							AreaSelectActivity.this.getWindow().getDecorView(),
							Gravity.CENTER, 0, 0);
				}

				contentText.setText(letter);
			}

			@Override
			public void onTouchReleased() {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
				// Dropping the reference makes the next touch create and show a fresh popup.
				popupWindow = null;
			}
		});
	}

	TextWatcher searchWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Results are rebuilt from scratch on every edit; empty text matches nothing, so
			// clearing the field empties the list.
			searchResults.clear();
			String text = s.toString();
			for (int j = 0; j < areaInfos.size(); j++) {
				HomeEntry entry = areaInfos.get(j);
				// Matches by case-sensitive substring on the display name, the short pinyin or the
				// full pinyin. optString gave "" for any missing key, so none of these is null.
				if (!text.equals("") && (entry.getTag().contains(text)
						|| entry.getTitle().contains(text)
						|| entry.getUrl().contains(text))) {
					// Adds the display name, so two areas with the same name appear twice.
					searchResults.add(areaInfos.get(j).getTag());
				}
			}
			areaHandler.sendEmptyMessage(3);
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Leaves search mode: restores the list, the sidebar and the location header, and clears
		// the query and its results.
		case R.id.cancelview:
			firstRelayout.setVisibility(View.VISIBLE);
			secondRelayout.setVisibility(View.GONE);
			searchList.setVisibility(View.GONE);
			locationLayout.setVisibility(View.VISIBLE);
			areaList.setVisibility(View.VISIBLE);
			assortView.setVisibility(View.VISIBLE);
			// setText("") also fires searchWatcher, which clears the results and posts message 3.
			contentEdit.setText("");
			searchResults.clear();
			if (searchAdapter != null) {
				searchAdapter.setNames(searchResults);
			}
			break;
		case R.id.dele_imageview:
			contentEdit.setText("");
			searchResults.clear();
			if (searchAdapter != null) {
				searchAdapter.setNames(searchResults);
			}
			break;
		// Enters search mode by swapping the grouped list for the search results and opening the
		// keyboard.
		case R.id.first_relayout:
			firstRelayout.setVisibility(View.GONE);
			secondRelayout.setVisibility(View.VISIBLE);
			searchList.setVisibility(View.VISIBLE);
			areaList.setVisibility(View.GONE);
			assortView.setVisibility(View.GONE);
			locationLayout.setVisibility(View.GONE);
			showKeyboard();
			break;
		case R.id.bar_left:
			finish();
			break;
		}
	}

	private void showKeyboard() {
		contentEdit.requestFocus();
		InputMethodManager imm = (InputMethodManager) contentEdit.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Toggles the soft keyboard for the field that now has focus.
		imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}

	private void resetErrorView() {
		loadErrLayout.setErrVisible(true);
	}
}
