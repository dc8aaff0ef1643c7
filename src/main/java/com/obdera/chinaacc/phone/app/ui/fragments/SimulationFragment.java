/*
 * Lists the question sets of one paper in a pull-to-refresh XListView placed under BaseFragment's
 * loading and error layouts. Opening the view first runs a Query_Paper request. Non-empty results
 * are shown at once and may trigger a network refresh; an empty result falls back to loadPapers.
 * On resume, the item the host activity marks in selectedPosition has its counts recomputed from
 * ExamDbReader.
 */
package com.obdera.chinaacc.phone.app.ui.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obdera.chinaacc.phone.app.adapter.PrgrsSimulationAdapter;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.request.CourseApi;
import com.obdera.chinaacc.phone.app.request.ListRequest;
import com.obdera.chinaacc.phone.app.request.QueryType;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.app.ui.PrgrsAndSimulationActivity;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.exam.db.ExamDbReader;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.request.DataObserver;
import com.obdera.frame.request.RequestListenerAdapter;
import com.obdera.frame.data.RequestData;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class SimulationFragment extends BaseFragment {

	XListView listView;
	PrgrsSimulationAdapter adapter;
	LoadErrLayout errLayout;
	String cacheKey = "";
	PaperInfo paperInfo;
	List<QuestionDetail> questionList = new ArrayList<QuestionDetail>();
	RequestData requestParams;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LinearLayout parent = (LinearLayout) super.onCreateView(inflater,
				container, savedInstanceState);
		// Requires arguments holding a PaperInfo under "center"; its subject name keys both the
		// request parameters and the cache key.
		paperInfo = (PaperInfo) getArguments()
				.getSerializable("center");
		requestParams = new RequestData.Builder().setSubjectName(
				paperInfo.getSubjectName()).build();
		errLayout = getErrLayout();
		listView = new XListView(getActivity());
		listView.setPullLoadEnable(false);
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setFadingEdgeLength(0);
		listView.setDivider(null);
		parent.addView(listView);
		loadPaperList();
		initListeners();
		return parent;
	}

	private void initListeners() {
		errLayout.setRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					// Retry only acts when a network is available; otherwise the click does
					// nothing.
					errLayout.setVisibility(View.GONE);
					loadPapers(false);
				}
			}
		});
		listView.setRefreshListener(new XListView.LoadListener() {
			@Override
			public void onRefresh() {
				if (NetworkUtil.isNetworkAvailable(getActivity())) {
					loadPapers(true);
				} else {
					listView.stopRefresh();
				}
			}

			@Override
			public void onLoadMore() {
			}
		}, 230907);
	}

	private void loadPaperList() {
		showLoading();
		adapter = new PrgrsSimulationAdapter(getActivity());
		listView.setAdapter(adapter);
		// The cache key joins the PrgrsAndSimulationTest endpoint, the user id and the subject
		// name, so each user and subject pair has its own entry.
		cacheKey = CourseApi.getInstance().getEndpoint(RequestType.PrgrsAndSimulationTest)
				+ UserSession.getUid() + paperInfo.getSubjectName();
		final ListRequest<QuestionDetail> request = new ListRequest<QuestionDetail>(QueryType.Query_Paper);
		request.setListener(new RequestListenerAdapter(){
			@Override
			public void onSuccess() {
				super.onSuccess();
				List<QuestionDetail> list = request.getData();
				if(list!=null&&!list.isEmpty()){
					hideLoading();
					showList(list);
					// With data already shown, a network refresh runs only when
					// CacheUtils.isCacheValid(1, cacheKey) returns true.
					if(NetworkUtil.isNetworkAvailable(getActivity())){
						if(CacheUtils.isCacheValid(1, cacheKey)){
							loadPapers(true);
						}
					}
				}else{
					// With nothing to show, this either fetches over the network behind the full
					// loading layout or reports the disconnection.
					if(NetworkUtil.isNetworkAvailable(getActivity())){
						loadPapers(false);
					} else {
						hideLoading();
						showError("网络断开,请连接后重试");
					}
				}
			}
		});
		request.setParams(requestParams);
		request.execute();
	}

	private void showError(String message) {
		errLayout.setErrVisible(true);
		errLayout.setErrText(message);
	}

	private void loadPapers(final boolean refresh) {
		// A refresh keeps the list visible and uses the pull-down header; a first load shows the
		// loading layout instead.
		if (refresh) {
			listView.startRefresh();
		} else {
			showLoading();
		}
		RequestType requestType = RequestType.PrgrsAndSimulationTest;
		// dataSource is a field on the enum constant itself, so this value is shared by every user
		// of PrgrsAndSimulationTest until it is set again.
		requestType.dataSource = requestParams;
		final ListRequest<QuestionDetail> request = new ListRequest<QuestionDetail>(
				requestType);
		request.setListener(new DataObserver(){
			@Override
			public void onSuccess() {
				listView.stopRefresh();
				hideLoading();
				List<QuestionDetail> list = request.getData();
				// An empty or null result shows an error but is still passed to showList and
				// becomes questionList; only a non-empty result saves the cache entry.
				if(list == null||list.isEmpty()){
					showError("没有试卷列表");
				}else{
					CacheUtils.saveCache(cacheKey);
				}
				showList(list);
			}

			@Override
			public void onError(Throwable arg0) {
				hideLoading();
				listView.stopRefresh();
				// An error after a list is already shown leaves that list in place and only stops
				// the indicators.
				if (questionList == null || questionList.isEmpty()){
					showError("数据加载失败,请稍后重试");
					Toast.makeText(getActivity(), "数据加载失败,请稍后重试", Toast.LENGTH_SHORT).show();
				}
			}
		});
		request.setParams(requestParams);
		request.execute();
	}
	private void showList(List<QuestionDetail> list){
		// questionList holds the same list object that is passed in, so refreshItem edits the list
		// handed to the adapter.
		questionList = list;
		adapter.setData(questionList, paperInfo);
		adapter.notifyDataSetChanged();
	}

	private void refreshItem(int refreshPosition) {
		QuestionDetail questionDetail;
		try {
			// The position indexes both the adapter and questionList. Each count is recomputed
			// from ExamDbReader using the current uid and the item's getAnalysis value. wrongNum
			// becomes rightNum minus countDoneQuestions; for example, 20 and 12 give 8.
			questionDetail = (QuestionDetail) adapter.getItem(refreshPosition);
			questionDetail.setWrongNum(questionDetail.getRightNum()
					- ExamDbReader.countDoneQuestions(UserSession.getUid(),
							questionDetail.getAnalysis()));
			questionDetail.setBlankNum(ExamDbReader.countErrorQuestions(
					UserSession.getUid(), questionDetail.getAnalysis()));
			questionDetail.setDoneNum(ExamDbReader.countFavQuestions(
					UserSession.getUid(), questionDetail.getAnalysis()));
			// Removing and inserting at the same index replaces the element in place before
			// rebinding; any exception, such as an index out of range, is only printed.
			questionList.remove(refreshPosition);
			questionList.add(refreshPosition, questionDetail);
			showList(questionList);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// The host activity must be PrgrsAndSimulationActivity; resetting selectedPosition to -1
		// means each selection is recounted only once.
		int refreshPosition = ((PrgrsAndSimulationActivity) getActivity()).selectedPosition;
		if (refreshPosition >= 0) {
			refreshItem(refreshPosition);
			((PrgrsAndSimulationActivity) getActivity()).selectedPosition = -1;
		}
	}
}
