/*
 * Shows the user's FAQ questions in an XListView with pull-to-refresh and pull-to-load, placed
 * beneath BaseFragment's loading and error layouts. A logged-in user first sees rows read from
 * FaqDao; a guest gets a fixed message instead of the list. Each onResume and each pull-down
 * resets paging and requests the first page, and each pull-up requests further rows. showResult
 * then replaces or appends to faqList according to loadMode. Scrolling up calls listener.onCancel,
 * refreshing calls listener.onConfirm, and an OK result for request code 100 removes the
 * long-pressed row.
 */
package com.obdera.chinaacc.phone.app.ui.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.course.ui.CwareActivity;
import com.obdera.chinaacc.phone.faq.adapter.QuestionAdapter;
import com.obdera.chinaacc.phone.faq.entity.FaqEntity;
import com.obdera.chinaacc.phone.faq.dao.FaqDao;
import com.obdera.chinaacc.phone.faq.image.FaqRequest;
import com.obdera.chinaacc.phone.faq.task.FaqBoardListRequest;
import com.obdera.chinaacc.phone.faq.ui.FaqInfoActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.analysis.TokenFetcher;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.frame.widget.XListView;
import com.obdera.tracking.util.NetworkUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SubjectFragment2 extends BaseFragment {
	/**
	 * Static, so the value is shared by all instances; requestList retries while it equals 101.
	 */
	public static int mode = 100;
	private Context context;
	private FaqDao faqDao;
	private ArrayList<FaqEntity> faqList = new ArrayList<FaqEntity>();
	private XListView listView;
	private QuestionAdapter adapter;
	private int longClickPosition;
	private LoadErrLayout errLayout;
	private FaqRequest faqRequest;
	private String lastId, faqIds;
	private final int modeRefresh = 0;
	private final int modeLoadMore = 1;
	/**
	 * Holds modeRefresh or modeLoadMore and decides whether showResult replaces or appends rows.
	 */
	private int loadMode = 0;
	/**
	 * Counts consecutive responses received while mode is 101; any other response resets it to 0.
	 */
	private int retryCount = 0;
	/**
	 * startIndex and pageSize are sent with each request; a refresh sets them to 0 and 10.
	 */
	private int startIndex = 0;
	private int pageSize = 10;
	CwareActivity.CwareListener listener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LinearLayout parent = (LinearLayout) super.onCreateView(inflater,
				container, savedInstanceState);
		parent.setBackgroundResource(R.color.white);
		context = getActivity();
		faqRequest = new FaqRequest();
		faqDao = new FaqDao();

		initListView(parent);
		setupContent(parent);
		initListeners();

		return parent;
	}

	@SuppressWarnings("deprecation")
	private void setupContent(LinearLayout parent) {

		// Guests never reach loadLocal; the list stays hidden and a message TextView fills the
		// parent.
		if (UserSession.isLoggedIn()) {
			loadLocal();
		} else {
			hideLoading();
			errLayout.setErrVisible(false);
			listView.setVisibility(View.GONE);
			TextView tv = new TextView(getActivity());
			tv.setText("抱歉，该功能暂不提供试用。网校交费学员，请登录后使用");
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(16);
			tv.setPadding(20, 10, 20, 10);
			LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			parent.addView(tv, p);
		}

	}

	private void initListView(LinearLayout parent) {
		errLayout = getErrLayout();
		listView = new XListView(getActivity());
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setFadingEdgeLength(0);
		listView.setDivider(null);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		parent.addView(listView);

		// 设置适配器
		adapter = new QuestionAdapter((Activity) context, faqList);
		listView.setAdapter(adapter);
		// 向上滑动时通知回调
		listView.setOnScrollListener(scrollListener);
		// A pull-down resets paging to the first page and notifies listener before reloading.
		listView.setRefreshListener(new XListView.LoadListener() {
			@Override
			public void onRefresh() {
				loadMode = modeRefresh;
				startIndex = 0;
				pageSize = 10;
				listener.onConfirm();
				reload();
			}

			@Override
			public void onLoadMore() {
				loadMode = modeLoadMore;
				// Each pull-up moves the window by ten: after a refresh, startIndex becomes 11 and
				// pageSize 20, and a second pull-up gives 21 and 30.
				startIndex = pageSize + 1;
				pageSize = pageSize + 10;
				reload();
			}
		}, new String[] { "FaqFragment" });
		// The list stays hidden behind the loading layout until loadLocal or showResult has rows
		// to show.
		showLoading();
		errLayout.setErrVisible(false);
		listView.setVisibility(View.GONE);
	}

	private void loadLocal() {
		// Rows cached in FaqDao for the current bid and uid are shown before any network request.
		faqList = (ArrayList<FaqEntity>) faqDao.loadFaqList(
				UserSession.getBid(), UserSession.getUid());
		if (faqList != null || faqList.size() > 0) {
			hideLoading();
			listView.setVisibility(View.VISIBLE);
			refreshAdapter();
			updatePullLoadState(faqList);
		}
	}

	private void reload() {
		requestList();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume requests the first page again, and a non-empty answer replaces any rows
		// added by pull-up.
		loadMode = modeRefresh;
		startIndex = 0;
		pageSize = 10;
		reload();
	}

	private void requestList() {
		if (NetworkUtils.isConnected(context)) {
			// faqIds is read from FaqDao only when rows are already loaded; otherwise it is empty.
			if (faqList != null && faqList.size() > 0) {
				faqIds = faqDao.getFaqIds(UserSession.getBid());
			} else {
				faqIds = "";
			}
			// Load-more sends the question id of the last loaded row as lastId, which requires a
			// non-empty faqList.
			if (loadMode == modeLoadMore) {
				lastId = faqList.get(faqList.size() - 1).getQuestionId();
			} else {
				lastId = "";
			}
			String url = faqRequest.getMyFaqListUrl(context,
					UserSession.getSubjectId(), UserSession.getBid(), lastId,
					faqIds, startIndex, pageSize);
			FaqBoardListRequest listRequest = new FaqBoardListRequest(url,
					new Response.Listener<List<FaqEntity>>() {
						@Override
						public void onResponse(List<FaqEntity> list) {
							// The response is shown before the mode check. While mode is 101, the
							// first three such responses request a token and reload, and the
							// fourth shows a failure toast.
							stopRefresh();
							showResult((ArrayList<FaqEntity>) list);
							if (mode == 101) {
								if (retryCount < 3) {
									retryCount++;
									TokenFetcher.requestToken(context);
									reload();
								} else {
									ToastUtil.show(context, "获取数据失败");
								}
							} else {
								retryCount = 0;
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							stopRefresh();
							ToastUtil.show(context, "获取数据失败");
							showErrorState(false);

						}
					}, context);

			BaseApplication.getInstance().addRequest(listRequest, "FaqFragment");
		} else {
			// When offline, the indicators stop, and the error view with retry appears only if no
			// rows are loaded.
			stopRefresh();
			showErrorState(true);
			ToastUtil.show(context, "请连接网络");
		}
	}

	private void updatePullLoadState(List<FaqEntity> list) {
		// A page with fewer than ten rows is treated as the last one, so pull-up is disabled; for
		// example, 7 rows disable it and 10 keep it enabled.
		if (list.size() < 10) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
	}

	private void showResult(ArrayList<FaqEntity> list) {

		// An empty or null response returns here without touching faqList; showErrorState shows
		// the error only when nothing is loaded, and otherwise disables pull-up.
		if (list == null || list.size() == 0) {
			showErrorState(false);
			return;
		}

		if (list != null && list.size() > 0) {
			hideLoading();
			errLayout.setErrVisible(false);
			listView.setVisibility(View.VISIBLE);
			switch (loadMode) {
			case modeRefresh:
				faqList.clear();
				faqList.addAll(list);
				refreshAdapter();
				break;
			case modeLoadMore:
				faqList.addAll(list);
				refreshAdapter();
				break;
			default:
				break;
			}
			// This uses the size of the page just received, not the size of faqList.
			updatePullLoadState(list);
		}
	}

	private void refreshAdapter() {
		// The adapter is created in initListView, so normally the existing adapter is given
		// faqList again and notified.
		if (adapter == null) {
			adapter = new QuestionAdapter((Activity) context, faqList);
			listView.setAdapter(adapter);
		} else {
			adapter.setItems(faqList);
			adapter.notifyDataSetChanged();
		}
	}

	private void stopRefresh() {
		listView.finishRefresh();
		listView.stopLoadMore();
	}

	private void showErrorState(Boolean noNetwork) {
		hideLoading();
		if (noNetwork) {
			// Both branches show the error only when nothing is loaded, so loaded rows stay
			// visible; retry is offered only for the no-network case.
			if (faqList == null || faqList.size() <= 0) {
				errLayout.setErrVisible(true);
				errLayout.setRetryVisible(true);
				errLayout.setErrText(" 请连接网络");
			}
		} else {
			if (faqList == null || faqList.size() <= 0) {
				errLayout.setErrVisible(true);
				errLayout.setRetryVisible(false);
				errLayout.setErrText(" 没有找到数据");
			} else {
				listView.setPullLoadEnable(false);
			}
		}

	}

	private void initListeners() {
		errLayout.setRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(context, FaqInfoActivity.class);
				// position - 1 indexes faqList, so list positions are taken as one more than the
				// matching faqList index.
				intent.putExtra("faqEntity",
						(Serializable) faqList.get(position - 1));
				context.startActivity(intent);
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Remembers the row for onActivityResult; returning true consumes the long press.
				longClickPosition = position - 1;
				FaqEntity entity = faqList.get(position - 1);
				return true;
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The size check keeps a stale longClickPosition from indexing past the list. The row is
		// then removed from faqList and deleted in FaqDao both as an entity and by question id.
		if (resultCode == Activity.RESULT_OK && requestCode == 100
				&& faqList.size() > longClickPosition) {
			// 删除问答后的返回值 处理逻辑
			FaqEntity removed = faqList.get(longClickPosition);
			faqList.remove(removed);
			faqDao.deleteFaqInfo(removed, UserSession.getUid());
			faqDao.deleteQuestionById(removed.getQuestionId());
			refreshAdapter();
		}

	}

	AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

		private int lastFirstVisible = 0;
		private int lastTop = 0;
		private boolean scrolled = false;

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {
			try {
				// Direction comes from the first visible index when it changes; otherwise it comes
				// from the on-screen y of the child at that index. A smaller y than last time
				// means scrolling up: y 300 followed by 250 sets scrollUp. Any exception is logged
				// and ignored.
				boolean scrollUp = false;
				boolean scrollDown = false;
				if (listView.getChildCount() > 0) {
					View firstVisibleChild = listView.getChildAt(firstVisibleItem);
					int[] location = new int[2];
					firstVisibleChild.getLocationOnScreen(location);
					Log.d("onScroll", "firstVisibleItem= " + firstVisibleItem + " , y=" + location[1]);
					if (firstVisibleItem != lastFirstVisible) {
						// 如果移动整个item实现
						if (firstVisibleItem > lastFirstVisible) {
							Log.i("--->", "向上滑动");
							scrollUp = true;
						} else {
							Log.i("--->", "向下滑动");
							scrollUp = false;
						}
						lastFirstVisible = firstVisibleItem;
						lastTop = location[1];
					} else {
						if (lastTop > location[1]) {
							Log.i("--->", "->向上滑动");
							scrollUp = true;
						} else if (lastTop < location[1]) {
							Log.i("--->", "->向下滑动");
							scrollUp = false;
						}
						lastTop = location[1];
					}

					// Only upward scrolling notifies listener, through onCancel.
					if (scrollUp && !scrollDown) {
						listener.onCancel();
					}
				}
			} catch (Exception e) {
				LogUtil.error("FaqFragment", e.toString());
			}
		}
	};

}
