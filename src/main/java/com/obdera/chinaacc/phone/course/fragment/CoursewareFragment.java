/*
 * Shows a two-level course-ware list in which each group holds CwareInfo children. The list is
 * filled first from the local CourseCwareDao on a background thread, then from a signed network
 * request. onCreateView sets up views, listeners and the main-thread handler before loadData
 * starts, because the worker thread posts message 21 to that handler when the local read ends. The
 * shared subjects list is the one data source: a network result replaces it only when non-empty.
 * Clicking an openable child records its position and cwId, which onResume uses once to fetch and
 * store that item's progress.
 */
package com.obdera.chinaacc.phone.course.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.Toast;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.app.ui.widget.MessageDialog;
import com.obdera.chinaacc.phone.app.util.MobclickClickListener;
import com.obdera.chinaacc.phone.course.adapter.CourseCwareListAdapter;
import com.obdera.chinaacc.phone.course.dao.CourseCwareDao;
import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.chinaacc.phone.course.model.CwareList;
import com.obdera.chinaacc.phone.course.request.CourseApiParams;
import com.obdera.chinaacc.phone.course.request.CwareListRequest;
import com.obdera.chinaacc.phone.course.request.ProgressRequest;
import com.obdera.chinaacc.phone.course.ui.ChapterActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.EListView;

import java.util.List;

/**
 * 班级-课件Fragment
 */

public class CoursewareFragment extends Fragment {

	private View rootView;
	private EListView listView;
	private LoadErrLayout errLayout;
	private CourseCwareListAdapter adapter;
	private List<CwareList> subjects;
	@SuppressLint("HandlerLeak")
	private Handler handler;
	private String cwareType;
	private LoadingLayout loadingLayout;
	/**
	 * Starts at -1,-1 so onResume skips the progress request until a child has been opened; it is
	 * set back to -1 after a progress reply is applied.
	 */
	Position position = new Position(-1, -1);
	/**
	 * cwId of the last opened item; it is sent with the progress request and used as the key when
	 * the new duration is written to the database.
	 */
	String cwareId;

	/**
	 * 记录被点击课件所在的分组和子项位置
	 */
	private class Position {
		public int groupIndex = 0;
		public int childIndex = 0;

		public Position(int groupIndex, int childIndex) {
			this.groupIndex = groupIndex;
			this.childIndex = childIndex;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// resolveCwareType must run before loadData because the local read and requestCwareList
		// both branch on cwareType. initHandler must run before loadData so the worker thread
		// finds a handler to post to.
		rootView = View.inflate(getActivity(), R.layout.fragment_courseware, null);
		resolveCwareType();
		initViews(rootView);
		setListeners();
		initHandler();
		loadData();
		return rootView;
	}

	private void resolveCwareType() {
		// Bought users get the "Cware" list and others get "Free_Cware". The value is passed as
		// the request type to the URL builder and to CwareListRequest.
		cwareType = UserSession.isBought() ? "Cware" : "Free_Cware";
	}

	private void initViews(View parent) {
		listView = (EListView) parent.findViewById(R.id.expand_listview_courseware);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setGroupIndicator(null);// 去掉展开的小箭头
		listView.setFadingEdgeLength(0);// 去掉滑动到最上面或最下面时的阴影
		listView.setCacheColorHint(Color.parseColor("#00000000"));

		errLayout = (LoadErrLayout) parent.findViewById(R.id.load_err_layout);
		loadingLayout = (LoadingLayout) parent.findViewById(R.id.loading_layout);
	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Runs on the main thread after the worker in loadData finishes. It shows the
				// local result, then decides whether to go to the network.
				switch (msg.what) {
				case 21:// 获取数据
					hideLoading();
					updateList();
					loadOrShowError();
					break;
				}
			}
		};

	}

	/**
	 * 将数据放入到adapter中更新或者创建adapter
	 */
	private void updateList() {
		// Missing or empty data shows the error layout and leaves any existing adapter unchanged.
		if (subjects == null || subjects.size() == 0) {
			errLayout.setVisibility(View.VISIBLE);
			errLayout.setErrText("\u6682\u65e0\u6570\u636e\uff01");
			return;
		}
		// The first data creates the adapter and expands group 0, which exists because the list
		// was just checked non-empty. Later data reuses the adapter and only notifies it, so
		// expanded groups stay as the user left them.
		if (adapter == null) {
			adapter = new CourseCwareListAdapter(getActivity());
			adapter.setCourses(subjects);
			listView.setAdapter(adapter);
			listView.expandGroup(0);
		} else {
			adapter.setCourses(subjects);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取课件列表
	 */
	private void loadData() {
		new Thread() {
			@Override
			public void run() {
				// Only the bought type reads chapters from the local database by subject id and
				// uid. For "Free_Cware", subjects stays as it was, so the handler sees no local
				// data and goes to the network.
				if ("Cware".equals(cwareType)) {
					subjects = CourseCwareDao.buildChapterList(UserSession.getSubjectId(), UserSession.getUid());
				} else if ("Free_Cware".equals(cwareType)) {
				}
				// Sent even when nothing was read, so loading is always hidden and loadOrShowError
				// always runs.
				handler.sendEmptyMessage(21);
			}
		}.start();
	}

	/**
	 * 根据数据加载情况判断加载或者显示错误页面
	 */
	private void loadOrShowError() {
		// 本地没有数据的时候,判断网络是否可用
		if (subjects == null || subjects.isEmpty()) {
			// With no local data and no network, the offline error text is shown. With local data,
			// the list stays as it is while offline and is only refreshed when a network is
			// available.
			if (NetworkUtil.isNetworkAvailable(getActivity())) {
				requestCwareList();
			} else {
				hideLoading();
				errLayout.setVisibility(View.VISIBLE);
				errLayout.setErrText("\u7f51\u7edc\u65ad\u5f00,\u8bf7\u8fde\u63a5\u540e\u91cd\u8bd5");
			}
			// 如果本地有数据,就从网络请求数据
		} else {
			if (NetworkUtil.isNetworkAvailable(getActivity())) {
				requestCwareList();
			}

		}
	}

	// 请求课件列表,有数据时替换当前列表
	private void requestCwareList() {
		String url = CourseApiParams.buildSignedUrl(cwareType, getActivity());
		CwareListRequest request = new CwareListRequest(getActivity(), url, cwareType,
				new Listener<List<CwareList>>() {
					@Override
					public void onResponse(List<CwareList> cwareLists) {
						// A null or empty reply keeps the current subjects, so a blank server
						// answer never wipes rows read from the database.
						if (cwareLists != null && cwareLists.size() != 0) {
							subjects = cwareLists;
						}
						hideLoading();
						updateList();
					}
				}, new ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
						// The failure text appears only when there is nothing to show; existing
						// rows stay visible after a failed refresh.
						if (subjects == null || subjects.isEmpty()) {
							errLayout.setVisibility(View.VISIBLE);
							errLayout.setErrText("\u6570\u636e\u52a0\u8f7d\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5");
						}

					}
				});
		// Queued on the application's shared request queue. The listeners run later, after
		// requestCwareList has returned.
		BaseApplication.getInstance().addRequest(request, "");
	}

	/**
	 * 控制隐藏加载页面
	 */
	private void hideLoading() {
		// Also hides the error layout, so a caller that needs an error must make it visible after
		// this call, as the offline branch and the error listener do.
		if (listView != null) {
			listView.stopRefresh();// 刷新完成,停止刷新;
		}
		if (loadingLayout != null) {
			loadingLayout.setVisibility(View.GONE);
		}
		if (errLayout != null) {
			errLayout.setVisibility(View.GONE);
		}
	}

	private void setListeners() {
		// 二级item点击
		listView.setOnChildClickListener(new MobclickClickListener(getActivity(), "tabclassroomSubjectSourse") {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
					long id) {
				try {
					// Every path ends in super.onChildClick, so the MobclickClickListener base
					// behaviour runs for each click, including the early returns and after a
					// caught exception.
					if (subjects == null || subjects.isEmpty()) {
						return super.onChildClick(parent, v, groupPosition, childPosition, id);
					}

					// 获取item的信息
					CwareInfo cware = subjects.get(groupPosition).getCwares().get(childPosition);
					if (cware == null) {
						return super.onChildClick(parent, v, groupPosition, childPosition, id);

					}

					// Only items whose mobile-open flag is "1" open ChapterActivity; their group
					// index, child index and cwId are saved for the progress update in onResume.
					// Other items show a dialog with the course's open explanation instead.
					if ("1".equals(cware.getMobileOpen())) {
						cwareId = cware.getCwId();
						position.groupIndex = groupPosition;
						position.childIndex = childPosition;
						Intent intent = new Intent(getActivity(), ChapterActivity.class);
						intent.putExtra("cware_extra", cware);
						startActivity(intent);
					} else {
						final MessageDialog dialog = new MessageDialog(getActivity());
						dialog.show();
						dialog.getExitView().setVisibility(View.GONE);
						dialog.getTitleView().setText(cware.getCourseOpenExplain());
						dialog.getTitleView().setGravity(Gravity.LEFT);
						// ViewUtil.dpToPx turns the 15/20/15/40 dp padding into pixels for the
						// current screen.
						dialog.getTitleView().setPadding(ViewUtil.dpToPx(15), ViewUtil.dpToPx(20),
								ViewUtil.dpToPx(15), ViewUtil.dpToPx(40));
						dialog.getMessageView().setVisibility(View.GONE);
						dialog.getConfirmView().setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View view) {
								dialog.dismiss();
							}
						});
						dialog.getExitView().setVisibility(View.GONE);
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				return super.onChildClick(parent, v, groupPosition, childPosition, id);
			}
		});

		// 下拉刷新
		listView.setLoadListener(new EListView.LoadListener() {
			@Override
			public void onRefresh() {
				// Pull-to-refresh goes straight to the network. When offline it shows a toast and
				// stops the refresh spinner through hideLoading.
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					requestCwareList();
				} else {
					Toast.makeText(getActivity(), "\u8bf7\u8fde\u63a5\u7f51\u7edc", Toast.LENGTH_SHORT).show();
					hideLoading();
				}
			}

			@Override
			public void onLoadMore() {
			}
		}, 90768);

		// 网络异常点击事件
		errLayout.setRetryClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtil.isNetworkAvailable(getActivity())) {// 如果网络可用
					// Retry shows the loading layout again; hideLoading in either request callback
					// hides it.
					loadingLayout.setVisibility(View.VISIBLE);
					requestCwareList();
				} else {
					if (getActivity() != null)
						Toast.makeText(getActivity(), "\u8bf7\u8fde\u63a5\u7f51\u7edc", Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	@Override
	public void onResume() {
		// Returns early when the user has not bought the course or no item was opened since the
		// last update, so progress is fetched at most once per opened item.
		super.onResume();
		// 未购买或没有点击过课件时,不需要更新进度
		if (getActivity() == null || !UserSession.isBought() || position.groupIndex < 0 || position.childIndex < 0)
			return;

		// Requests "Get_CwareProgress" for the saved cwareId.
		String requestUrl = CourseApiParams.buildCourseUrl("Get_CwareProgress", getActivity(), cwareId, "");
		ProgressRequest request = new ProgressRequest(getActivity(), requestUrl, new Listener<Double>() {
			@Override
			public void onResponse(Double duration) {
				try {
					// Writes the returned duration into the saved item, then removes and
					// re-inserts the item and its group at the same indexes before redrawing. Any
					// index or null exception is caught and printed.
					int childIndex = CoursewareFragment.this.position.childIndex;

					CwareList cwareList = subjects.get(CoursewareFragment.this.position.groupIndex);
					List<CwareInfo> cwares = cwareList.getCwares();
					CwareInfo info = cwares.get(childIndex);
					info.setDuration(duration);
					cwares.remove(childIndex);
					cwares.add(childIndex, info);
					cwareList.setCwares(cwares);
					subjects.remove(CoursewareFragment.this.position.groupIndex);
					subjects.add(CoursewareFragment.this.position.groupIndex, cwareList);
					hideLoading();
					updateList();
					// Setting both indexes to -1 makes the next onResume skip the request until
					// another item is opened.
					CoursewareFragment.this.position.childIndex = CoursewareFragment.this.position.groupIndex = -1;
					// 更新数据库中信息
					CourseCwareDao.updateCwareProgress(duration + "", cwareId);

				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		}, new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
			}
		});
		BaseApplication.getInstance().addRequest(request, "");
	}
}
