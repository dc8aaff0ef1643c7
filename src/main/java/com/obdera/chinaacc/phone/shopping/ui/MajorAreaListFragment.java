/*
 * Lists the areas for a major, downloaded as JSON with Volley, in an indexed list with a letter
 * side bar. onActivityCreated attaches the adapter and the side-bar listener before the first
 * load, because the response handler writes into that adapter. Tapping an area starts
 * ChooseSubjectAndCourseActivity for it and also reports the chosen area to the server, logging
 * only the outcome. The list request is kept in a field so that a reload or onDestroy can cancel
 * it.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.acc.classroom.sdk.gson.GsonMajorAreaItem;
import com.obdera.acc.classroom.sdk.gson.GsonMajorAreaResult;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.shopping.adapter.MajorAreaAdapter;
import com.obdera.chinaacc.phone.shopping.model.IndexedMajorItem;
import com.obdera.chinaacc.phone.shopping.request.ShoppingApi;
import com.obdera.chinaacc.phone.shopping.util.ToastHelper;
import com.obdera.chinaacc.phone.shopping.widget.SideBar;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;

public class MajorAreaListFragment extends ListFragment {

	private SideBar sideBar;
	private TextView dialogText;
	private MajorAreaAdapter majorAdapter;
	private StringRequest request;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View root = inflater.inflate(R.layout.activity_major_area_list, null);
		sideBar = (SideBar) root.findViewById(R.id.sidrbar);
		dialogText = (TextView) root.findViewById(R.id.dialog);
		sideBar.setTextView(dialogText);
		return root;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setupAdapter();
		setupSideBar();
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			loadMajorAreas();
		} else {
			ToastHelper.showWarn(getActivity(), ToastHelper.WarnType.NET_WARN);
		}
	}

	private void setupSideBar() {
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

					@Override
					public void onTouchingLetterChanged(String s) {
						// 该字母首次出现的位置
						int position = majorAdapter.getPositionForSection(s.charAt(0));
						// -1 means no item falls under the touched letter, so the list stays where
						// it is.
						if (position != -1) {
							getListView().setSelection(position);
						}
					}
				});
	}

	private void setupAdapter() {
		majorAdapter = new MajorAreaAdapter(getActivity());
		getListView().setAdapter(majorAdapter);
	}

	/**
	 * Cancels any request still in flight, so only the newest response reaches the adapter, then
	 * queues a request keyed by the device's unique id on the app-wide queue. An empty body,
	 * unparsable JSON and a network error all end in the same failure toast.
	 */
	public void loadMajorAreas() {
		if (request != null) {
			request.cancel();
		}
		request = null;
		String url = ShoppingApi.getMajorArea(DeviceInfo.getUniqueId(getActivity()));
		Log.v("shop", url);
		request = new StringRequest(url, new Response.Listener<String>() {

			@Override
			public void onResponse(String responseString) {
				if (!TextUtils.isEmpty(responseString)) {
					GsonMajorAreaResult result = null;
					try {
						// The body is trimmed before parsing; a syntax error is logged and leaves
						// result null, which takes the toast branch.
						result = new Gson().fromJson(
								responseString.trim(), GsonMajorAreaResult.class);
					} catch (JsonSyntaxException e) {
						Log.e("shop", "response is not valid JSON", e);
					}

					if (result != null) {
						List<IndexedMajorItem> majorItems = toMajorAreaList(result.selectMajor);
						majorAdapter.setItems(majorItems);
					} else {
						Log.e("shop", "result is null");
						ToastHelper.showText(getActivity().getApplicationContext(),
								"数据获取失败");
					}
				} else {
					Log.e("shop", "result is null");
					ToastHelper.showText(getActivity().getApplicationContext(),
							"数据获取失败");
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				Log.e("shop", error.toString());
				ToastHelper.showText(getActivity().getApplicationContext(),
						"数据获取失败");
			}
		});
		BaseApplication.getInstance().addRequest(request);
	}

	/**
	 * A null list yields an empty list, so setItems never receives null. Each item is wrapped in
	 * an IndexedMajorItem.
	 */
	protected List<IndexedMajorItem> toMajorAreaList(List<GsonMajorAreaItem> majorItems) {
		List<IndexedMajorItem> majorList = new ArrayList<IndexedMajorItem>();
		if (majorItems != null) {
			for (GsonMajorAreaItem item : majorItems) {
				majorList.add(new IndexedMajorItem(item));
			}
		}
		return majorList;
	}

	/**
	 * Cancelling keeps the Volley listeners, which call getActivity(), from running after the
	 * fragment is destroyed. The request made in submitAddress is local and is not cancelled here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (request != null) {
			request.cancel();
		}
		request = null;

	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// The cast requires the adapter's items to be GsonMajorAreaItem objects.
		GsonMajorAreaItem item = (GsonMajorAreaItem) l.getItemAtPosition(position);
		Bundle args = getArguments();
		// Reads the argument key "MajorName" but writes the extra "Major_Name". For major "X" and
		// area "Y" the extra is "X[Y]"; with no arguments it is "[Y]".
		String majorName = "";
		if (args != null) {
			majorName = args.getString("MajorName");
		}
		Intent intent = new Intent(getActivity(), ChooseSubjectAndCourseActivity.class);
		intent.putExtra("Major_Id", item.courseEduID);
		intent.putExtra("Major_Name",
				String.format("%s[%s]", majorName, item.courseEduName));
		submitAddress(item.courseEduName);
		startActivity(intent);
	}

	/** 选择地区之后，需要提交到服务器 */
	private void submitAddress(String addressName) {
		String url = ShoppingApi.putMajorArea(addressName,
				DeviceInfo.getUniqueId(getActivity()));
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LogUtil.info("MajorAreaListFragment", "地址提交成功" + response);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.info("MajorAreaListFragment", "地址提交失败" + error);
					}
				});

		BaseApplication.getInstance().addRequest(request);
	}
}
