/*
 * Shows an exam center list through a CenterController and handles that controller's messages on
 * the main thread. onCreateView inflates the layout, sets up the loading and error views and
 * creates the Handler. onActivityCreated then builds the controller with that handler. Messages 1,
 * -1 and 21 reread the open centers for the current subject and user from ExamDbReader and pass
 * them to the controller; message 2 shows the error view instead.
 */
package com.obdera.chinaacc.phone.app.ui.fragments;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.course.ui.CwareActivity;
import com.obdera.chinaacc.phone.exam.db.ExamDbReader;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;
import com.obdera.chinaacc.phone.exam.ui.controller.CenterController;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;

public class ExamCenterFragment extends Fragment {
	private CenterController centerController;
	private LoadErrLayout errLayout;
	private LoadingLayout loadingLayout;
	private Activity activity;
	CwareActivity.CwareListener listener;
	private Handler handler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		activity = getActivity();
		View view = inflater.inflate(R.layout.exam_center_listview, null);
		initViews(view);
		initHandler();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// This runs after onCreateView, which is what ensures handler is non-null when it is
		// passed to the controller.
		centerController = new CenterController(getActivity(), handler, "1");
		centerController.setCallback(listener);
	}

	private void initViews(View view) {
		loadingLayout = (LoadingLayout) view.findViewById(R.id.loading_center);
		loadingLayout.setVisibility(View.GONE);
		errLayout = (LoadErrLayout) view.findViewById(R.id.load_err_layout);
		// The error text is fixed to a no-data message and retry is hidden, so this layout only
		// reports empty results.
		errLayout.setErrText("没有找到数据");
		errLayout.setRetryVisible(false);
	}

	@SuppressLint("HandlerLeak")
	protected void initHandler() {
		handler = new Handler() {

			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				ArrayList<PaperInfo> centers;
				switch (msg.what) {
				// Shows the error view and hides the controller's list without querying the
				// database.
				case 2: {
					errLayout.setVisibility(View.VISIBLE);
					centerController.listView.setVisibility(View.INVISIBLE);
				}
					break;
				// Reloads from the database and ends both the load-more and refresh animations.
				case -1:
					centers = ExamDbReader.queryOpenCenters(
							UserSession.getSubjectId(), UserSession.getUid());
					centerController.showCenters(centers);
					centerController.listView.stopLoadMore();
					centerController.listView.stopRefresh();
					break;
				// Reloads from the database but leaves any list animations running.
				case 21:
					centers = ExamDbReader.queryOpenCenters(
							UserSession.getSubjectId(), UserSession.getUid());
					centerController.showCenters(centers);
					break;
				case 1: {
					// msg.obj must hold an ArrayList of PaperInfo; the cast is unchecked. A
					// non-empty list saves a cache entry keyed by the configured
					// EXAM_QZ_CENTER_INTERFACE property joined with subject id and uid.
					ArrayList<PaperInfo> paperInfos = (ArrayList<PaperInfo>) msg.obj;
					if (null != paperInfos && !paperInfos.isEmpty()) {
						ConfigManager cManager = ConfigManager.getInstance();
						String cacheKey = cManager.getProperties()
								.getProperty("EXAM_QZ_CENTER_INTERFACE")
								+ UserSession.getSubjectId()
								+ UserSession.getUid();
						CacheUtils.saveCache(cacheKey);
					}
					centers = ExamDbReader.queryOpenCenters(
							UserSession.getSubjectId(), UserSession.getUid());
					centerController.showCenters(centers);
					// The toast depends on the rows read back from the database, not on the list
					// carried by the message.
					if (centers.isEmpty()) {
						ToastUtil.show(activity, R.string.exam_center_null);
					}
					centerController.listView.stopLoadMore();
					centerController.listView.stopRefresh();
				}
					break;
				}
				super.handleMessage(msg);
			}
		};
	}
}
