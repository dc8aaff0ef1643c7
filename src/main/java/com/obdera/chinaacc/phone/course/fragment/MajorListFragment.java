/*
 * Shows a list of subjects for the user to pick from. A background thread reads the subjects from
 * the local database, the main-thread handler displays them, and a network request then refreshes
 * them when a connection exists. The thread, the handler and the Volley callbacks all share the
 * majors field. A tapped row is handed back to the hosting activity as its result, and the
 * activity then finishes. initViews must run before initListeners, and initHandler before the
 * loading thread starts, because the later steps use the fields those calls fill.
 */
package com.obdera.chinaacc.phone.course.fragment;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.course.adapter.MajorAdapter;
import com.obdera.chinaacc.phone.course.dao.MajorDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.request.CourseApiParams;
import com.obdera.chinaacc.phone.course.request.CourseListRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetworkUtil;

import java.util.List;

public class MajorListFragment extends Fragment {

	private View rootView;

	// 视图
	private ListView listView;
	private LoadingLayout loadingLayout;
	private LoadErrLayout errLayout;

	// 数据
	private MajorAdapter adapter;
	/**
	 * Current list backing the adapter. It is replaced first by the database result, then by any
	 * non-empty server reply.
	 */
	private List<Subject> majors;

	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = View.inflate(getActivity(), R.layout.fragment_major_list,
				null);

		initData();
		initViews(rootView);
		initListeners();
		initHandler();
		// Started last because the thread reports through handler, which initHandler has just
		// created.
		loadMajorsInBackground();

		return rootView;
	}

	private void initData() {

	}

	private void initViews(View view) {
		listView = (ListView) view.findViewById(R.id.lv_major_list);
		listView.setFadingEdgeLength(0);
		// A fully transparent cache hint, so the list does not paint a solid colour behind rows
		// while scrolling.
		listView.setCacheColorHint(Color.parseColor("#00000000"));

		errLayout = (LoadErrLayout) view.findViewById(R.id.load_err_layout);
		loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_layout);
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
					case QUERY_MAJORS_SUCCESS :
						hideLoading();
						showMajors();
						// After the local rows are shown, the server is still asked for a fresh
						// list. With no rows and no network, the network error text replaces the
						// no-data text that was just set.
						loadMajorsWithNetworkCheck();
						break;
				}
			}
		};
	}

	private void showMajors() {
		// Null and empty both show the error layout with the no-data text. An adapter that already
		// exists keeps its old rows.
		if (majors == null || majors.size() == 0) {
			errLayout.setVisibility(View.VISIBLE);
			errLayout.setErrText("暂无数据！");
		} else {
			if (adapter == null) {
				adapter = new MajorAdapter(getActivity(), majors);
				adapter.setMajors(majors);
				listView.setAdapter(adapter);
			} else {
				adapter.setMajors(majors);
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * 从本地数据库加载专业列表
	 */
	private static final int QUERY_MAJORS_SUCCESS = 21;

	private void loadMajorsInBackground() {
		new Thread() {
			public void run() {
				// Runs off the main thread. The assignment is only read after the message arrives
				// on the handler's thread.
				majors = MajorDao.listMajors();
				handler.sendEmptyMessage(QUERY_MAJORS_SUCCESS);
			}
		}.start();
	}

	private void loadMajorsWithNetworkCheck() {
		// With no cached rows, a missing network is reported to the user. With cached rows, the
		// refresh is attempted only when online, and nothing is shown otherwise.
		if (majors == null || majors.isEmpty()) {
			if (!NetworkUtil.isNetworkAvailable(getActivity())) {
				hideLoading();
				errLayout.setVisibility(View.VISIBLE);
				errLayout.setErrText("网络断开,请连接后重试");
			} else {
				requestMajorList();
			}
		} else {
			if (NetworkUtil.isNetworkAvailable(getActivity())) {
				requestMajorList();
			}
		}
	}

	private void requestMajorList() {
		String url = CourseApiParams.buildSignedUrl("MajorList", getActivity());
		CourseListRequest request = new CourseListRequest(getActivity(), url,
				new Response.Listener<List<Subject>>() {
					@Override
					public void onResponse(List<Subject> majorList) {
						// A null or empty reply keeps the previous list, so a blank server answer
						// never wipes rows already read from the database.
						if (majorList != null && majorList.size() != 0) {
							majors = majorList;
						}
						hideLoading();
						showMajors();
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failure is shown only when there is nothing else to display; otherwise the
				// cached list stays on screen.
				if (majors == null || majors.isEmpty()) {
					hideLoading();
					errLayout.setVisibility(View.VISIBLE);
					errLayout.setErrText("数据加载失败,请稍后重试");
				}
			}
		});
		BaseApplication.getInstance().addRequest(request, "MajorListFragment");
	}

	private void hideLoading() {
		// Hides both overlays. Callers that need the error layout must set it visible again after
		// calling this, as the network and error paths do.
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
		if (errLayout != null) {
			errLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 监听函数
	 */
	private void initListeners() {
		// listView点击时间监听
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent();
				// The position indexes majors directly, so it must follow the adapter's order. The
				// chosen subject goes back under the "major" key with result code 1227.
				intent.putExtra("major", majors.get(position));
				getActivity().setResult(1227, intent);
				getActivity().finish();
			}
		});
		// 重新加载
		errLayout.setRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Retry shows the loading layout and asks only the server. The database is not
				// read again.
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					loadingLayout.setVisibility(View.VISIBLE);
					requestMajorList();
				} else {
					if (getActivity() != null) {
						Toast.makeText(getActivity(), "请连接网络", Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
	}
}
