/*
 * Shows, for one course or fixed subject, the knowledge points that hold a user's wrong questions
 * (queryType "0") or favourite questions ("1"). A coloured count header sits above a
 * pull-to-refresh list. reload picks an ErrorStoreLoader method from the host activity's fixed
 * subject and the query type. taskCallback turns the result into a retry error, an empty message
 * or a call to showPoints. showPoints fills the header and merges pages into the list shared with
 * the adapter, steered by the refreshing and loadingMore flags that onRefresh and onLoadMore set
 * before reloading.
 */
package com.obdera.chinaacc.phone.exam.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.exam.adapter.PointWithCountAdapter;
import com.obdera.chinaacc.phone.exam.entity.ErrorStoreTotalInfo;
import com.obdera.chinaacc.phone.exam.entity.PointWithCount;
import com.obdera.chinaacc.phone.exam.newexam.ui.DoQuestionActivity;
import com.obdera.chinaacc.phone.exam.task.ErrorStoreLoader;
import com.obdera.chinaacc.phone.exam.ui.ErrorOrStoreTransitActivity;
import com.obdera.chinaacc.phone.exam.ui.base.BaseErrorOrStoreActivity;
import com.obdera.chinaacc.phone.faq.indicator.BaseIndicatorPage;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.XListView;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class ErrorOrStorePager extends BaseIndicatorPage {

	/** "0"为错题集，"1"为收藏夹 */
	private String queryType;
	private XListView listView;
	/**
	 * Set by onRefresh and cleared in showPoints. While set, it makes showPoints drop the old
	 * points before adding the new page.
	 */
	private boolean refreshing;
	/**
	 * Set by onLoadMore and cleared in showPoints, after the adapter has been notified and the
	 * scroll position restored.
	 */
	private boolean loadingMore;
	private TextView countView;
	private LoadingLayout loadingLayout;
	/**
	 * pageIndex and pageSize are passed to every loader call. onRefresh resets them to 0 and 50,
	 * and onLoadMore moves both forward.
	 */
	private int pageIndex = 0;
	private int pageSize = 50;
	private PointWithCountAdapter adapter;
	private ErrorStoreTotalInfo totalInfo;
	/**
	 * Backing list shared with the adapter, so changes made here appear after notifyDataSetChanged
	 * or setAdapter.
	 */
	private List<PointWithCount> points = new ArrayList<PointWithCount>();
	private LoadErrLayout errorLayout;
	private boolean bySubject;
	private String pendingText = null;
	/**
	 * Question total parsed from the last loaded result. It is 0 when that text is empty, and it
	 * keeps its previous value when the text is not a number.
	 */
	private int totalCount;
	private String courseId;

	/**
	 * 错题集或收藏夹数据的加载结果回调
	 */
	ErrorStoreLoader.ResultCallback taskCallback = new ErrorStoreLoader.ResultCallback() {
		@Override
		public void onResult(Message msg) {
			listView.stopRefresh();
			hideLoading();
			switch (msg.what) {
			case 0:
				showRetryError();
				errorLayout.setErrVisible(true);
				ToastUtil.showMessage(context, "获取数据失败");
				break;
			case 1:
				Object infos = msg.obj;
				if (infos == null) {
					errorLayout.setErrVisible(true);
					errorLayout.setRetryVisible(false);
					if ("0".equals(queryType)) {
						errorLayout.setErrText("该课程下无错题");
					} else if ("1".equals(queryType)) {
						errorLayout.setErrText("该课程下无收藏题");
					}

					if (points != null) {
						points.clear();
					}
					points = null;
					countView.setVisibility(View.GONE);
					listView.setVisibility(View.GONE);
				} else {
					countView.setVisibility(View.VISIBLE);
					totalInfo = (ErrorStoreTotalInfo) infos;
					showPoints(totalInfo.getTotalNum(), totalInfo.getDoneNum(),
							totalInfo.getPointInfos());
				}
				break;
			}
		}
	};

	public ErrorOrStorePager(Context context, CategoryItem item,
			String queryType, boolean bySubject) {
		super(context, item);
		this.queryType = queryType;
		this.bySubject = bySubject;
	}

	@Override
	public void onClick(View v) {
	}

	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
	}

	@Override
	public void initViews() {
		listView = (XListView) rootView.findViewById(R.id.lv_point_ques);
		listView.setPullLoadEnable(false);

		countView = (TextView) rootView.findViewById(R.id.tv_typeques_count);
		errorLayout = (LoadErrLayout) rootView.findViewById(R.id.load_err);
		loadingLayout = (LoadingLayout) rootView
				.findViewById(R.id.layerProgress);
	}

	@Override
	public void initListeners() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				openQuestion(position);
			}
		});

		countView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startQuiz();
			}
		});

		listView.setXListViewListener(this, 1112211);

		errorLayout.setRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});
	}

	/**
	 * 打开某个知识点下的题
	 */
	protected void openQuestion(int position) {
		Intent intent = new Intent(context, DoQuestionActivity.class);
		// The position is reduced by one before indexing points, so list position 1 opens the
		// first point. A point without its own site course id falls back to the pager's courseId.
		PointWithCount point = points.get(position - 1);
		if (StringUtil.isEmpty(point.getSiteCourseId())) {
			intent.putExtra("siteCourseID", courseId);
		} else {
			intent.putExtra("siteCourseID", point.getSiteCourseId());
		}
		intent.putExtra("pointID", point.getPointId());
		intent.putExtra("pointName", point.getPointName());
		if ("0".equals(queryType)) {
			intent.putExtra("cmd", 6); // 错题集该知识点
		} else {
			intent.putExtra("cmd", 8); // 收藏集该知识点
		}
		intent.putExtra("class", context.getClass());

		intent.putExtra("quesTotalNum", totalInfo.getTotalNum());
		((Activity) context).startActivityForResult(intent, 147);
	}

	/** 开始本次测试 */
	protected void startQuiz() {
		// numCount decides the target screen. With a total of "80", the quiz opens
		// DoQuestionActivity directly for rows 1 to 80. With "150", it goes to
		// ErrorOrStoreTransitActivity without row extras. If the total is not a number, the
		// exception is caught and nothing is started.
		try {
			Class<?> clz = ErrorOrStoreTransitActivity.class;
			int numCount = Integer.parseInt(totalInfo.getTotalNum());
			// 题数不超过100，直接进入单个做题，不加载
			if (numCount <= 100) {
				clz = DoQuestionActivity.class;
			}
			Intent intent = new Intent(context, clz);
			if (numCount <= 100) {
				intent.putExtra("fromRow", "1");
				intent.putExtra("toRow", totalInfo.getTotalNum());
			}
			intent.putExtra("siteCourseID", courseId);
			if ("0".equals(queryType)) {
				intent.putExtra("cmd", 5); // 错题集本课程所有题
			} else {
				intent.putExtra("cmd", 7);
			}
			if (bySubject) {
				intent.putExtra("source", "by_subjectid_reques_all"); // 根据是否根据科目id进行查询
			}
			intent.putExtra("class", context.getClass());
			intent.putExtra("quesTotalNum", totalInfo.getTotalNum());

			((Activity) context).startActivityForResult(intent, 258);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void initData() {
		// The category item's code becomes the course id used for loading, for starting a quiz and
		// as the fallback when opening a point.
		courseId = item.getCode();
	}

	@SuppressLint("InflateParams")
	@Override
	public View createView() {
		this.rootView = LayoutInflater.from(context).inflate(
				R.layout.error_or_store_pager, null);
		return rootView;
	}

	@Override
	public void reload() {
		// The full loading layout appears only for a plain load. Pull-to-refresh and load-more
		// skip it.
		if (!refreshing && !loadingMore) {
			showLoading();
		}
		// The hosting context must be a BaseErrorOrStoreActivity, or this cast throws
		// ClassCastException.
		BaseErrorOrStoreActivity errorStoreActivity = (BaseErrorOrStoreActivity) context;
		LogUtil.debug("ErrorOrStorePager", "getNetData...");
		// A fixed subject takes precedence over courseId. A queryType other than "0" or "1" starts
		// no load in either branch.
		if (errorStoreActivity.hasFixedSubject()) {
			// 如果有固定的科目Id绑定
			if ("0".equals(queryType)) {
				new ErrorStoreLoader(context, queryType, taskCallback)
						.loadNewErrorQuestions(
								errorStoreActivity.getFixedSubject(), pageIndex,
								pageSize);
			} else if ("1".equals(queryType)) {
				new ErrorStoreLoader(context, queryType, taskCallback)
						.loadNewFavorites(errorStoreActivity.getFixedSubject(),
								pageIndex, pageSize);
			}
		} else {
			// 根据课程Id加载数据
			if ("0".equals(queryType)) {
				new ErrorStoreLoader(context, queryType, taskCallback)
						.loadErrorQuestions(courseId, pageIndex, pageSize);
			} else if ("1".equals(queryType)) {
				new ErrorStoreLoader(context, queryType, taskCallback)
						.loadFavorites(courseId, pageIndex, pageSize);
			}
		}
	}

	public int getTotalCount() {
		return totalCount;
	}

	private void showPoints(String questionCount, String pointCount,
			ArrayList<PointWithCount> newPoints) {
		try {
			totalCount = StringUtil.isEmpty(questionCount) == true ? 0
					: Integer.valueOf(questionCount);
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		// Captured before the list changes, so that a load-more can scroll back to where the user
		// was.
		int selection = listView.getFirstVisiblePosition();
		// 设置中间的文字，做样式处理,错题或收藏夹中的数字改变颜色
		StringBuffer sb = new StringBuffer();
		// questionCount and pointCount are wrapped by highlight and rendered through
		// Html.fromHtml, so only the numbers take the theme colour.
		if ("0".equals(queryType)) {
			sb.append("错题集：（错题" + highlight(questionCount + "") + "道；");
		} else if ("1".equals(queryType)) {
			sb.append("收藏题：（" + highlight(questionCount + "") + "题；");
		}
		sb.append("涉及知识点" + highlight(pointCount + "") + "个）");
		String result = sb.toString();
		Spanned sp = Html.fromHtml(result);
		countView.setText(sp);
		if (refreshing) {
			refreshing = false;
			points.clear();
		}
		// A page with fewer than 50 points is treated as the last one, which turns pulling to load
		// more off. A page of 50 or more turns it on.
		if (newPoints.size() < 50) {
			listView.setPullLoadEnable(false);
		} else {
			listView.setPullLoadEnable(true);
		}
		points.addAll(newPoints);
		// The adapter is created once around the shared points list and reused after that.
		if (adapter == null) {
			adapter = new PointWithCountAdapter(context, points);
		}
		// Load-more only notifies the adapter and restores the saved position. Every other load
		// attaches the adapter to the list again.
		if (loadingMore) {
			adapter.notifyDataSetChanged();
			listView.setSelection(selection); // 保存滚动的条目
			loadingMore = false;
		} else {
			listView.setAdapter(adapter);
		}
	}

	/**
	 * 根据主题，高亮显示数字
	 */
	private String highlight(String content) {
		// ThemeColor.getThemeColorHex supplies the colour attribute, so the result is an HTML font
		// element for Html.fromHtml to render.
		return "<font color=" + ThemeColor.getThemeColorHex() + ">" + content
				+ "</font>";
	}

	/** 显示重试提示 */
	private void showRetryError() {
		errorLayout.setErrText("点击刷新，重新加载");
		errorLayout.setRetryImage(R.drawable.btn_refresh);
		errorLayout.setRetryVisible(true);
		errorLayout.setRetryTextColorSelector(R.color.daytext_refresh_selector);
		errorLayout.setRetryText("刷新");
	}

	@Override
	public void onRefresh() {
		// Resets paging to the first 50 entries. The refreshing flag makes showPoints replace the
		// list instead of appending to it.
		refreshing = true;
		pageIndex = 0;
		pageSize = 50;
		reload();
	}

	@Override
	public void onLoadMore() {
		// Each call moves pageIndex to one past the current pageSize and widens pageSize by 50.
		// Starting from 0 and 50, the first call gives 51 and 100, and the next gives 101 and 150.
		loadingMore = true;
		pageIndex = pageSize + 1;
		pageSize = pageSize + 50;
		reload();
	}

	@Override
	public boolean isPreloadEnabled() {
		// Preloading stays enabled until a non-empty result has been stored in totalInfo.
		return totalInfo != null ? false : true;
	}
}
