/*
 * Shows the list of open exam papers for one subject, read from the local exam database by subject
 * id and user id. The subject comes from the launching intent, with the session's subject as the
 * fallback. Once the handler exists, loadData creates a CenterController with it. Messages posted
 * to that handler decide how the list is redrawn. The message for a server reply also clears the
 * cached reply when the server sent back an empty list.
 */
package com.obdera.chinaacc.phone.exam.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.exam.db.ExamDbReader;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;
import com.obdera.chinaacc.phone.exam.ui.controller.CenterController;
import com.obdera.chinaacc.phone.exam.widget.ActivityStack;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;

/**
 * 全部试卷
 * 
 */
@SuppressLint("HandlerLeak")
public class CenterActivity extends BaseActivity {
	private CenterActivity thisActivity;
	private Handler dataHandler;
	private CenterController controller;

	private LoadingLayout loadingLayout;

	/**
	 * Starts empty and is replaced in setupLayout; every database query in the handler filters by
	 * this value.
	 */
	private String subjectId = "";

	@Override
	protected void onDestroy() {
		// Balances the add in setupLayout so the shared stack does not keep a reference to a
		// destroyed activity.
		ActivityStack.activities.remove(this);
		super.onDestroy();
	}

	@Override
	protected void setupLayout() {
		setContentView(R.layout.exam_center_layout);
		ActivityStack.activities.add(this);
		// The intent key is spelled "subjectID"; when it is missing or empty, the current session
		// subject is used instead.
		subjectId = getIntent().getStringExtra("subjectID");
		if (StringUtil.isEmpty(subjectId)) {
			subjectId = UserSession.getSubjectId();
		}
		// Result code 4098 is set up front, so the caller receives it whenever this screen
		// finishes, unless another setResult call replaces it.
		setResult(4098);
	}

	@Override
	protected void initData() {
		initHandler();

	}

	@Override
	protected void initViews() {

		((TextView) findViewById(R.id.titlebarTextView)).setText("全部习题");
		loadingLayout = (LoadingLayout) this.findViewById(R.id.loading_center);
		loadingLayout.setVisibility(View.GONE);

		View leftButton = findViewById(R.id.leftButton);
		// Enlarges the back button's touch area around its visible bounds so it is easier to tap.
		ViewUtil.expandTouchArea(leftButton, 20, 20, 80, 80);
		leftButton.setVisibility(View.VISIBLE);
		findViewById(R.id.rightButton).setVisibility(View.GONE);
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

	@Override
	protected void bindListeners() {

	}

	@Override
	protected void loadData() {
		thisActivity = this;
		// dataHandler must already exist here; initData runs initHandler first, otherwise the
		// controller would receive a null handler and its results would go nowhere.
		controller = new CenterController(thisActivity, dataHandler, "1");
	}

	protected void initHandler() {
		dataHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				// Each handled code rebuilds the list from the local database rather than from the
				// message payload, so the database is the single source of what is displayed.
				switch (msg.what) {
				// Code -1 redraws from the database and ends any pull-to-refresh or load-more
				// animation in progress.
				case -1:
					controller.showCenters(ExamDbReader.queryOpenCenters(subjectId, UserSession.getUid()));
					controller.listView.stopRefresh();
					controller.listView.stopLoadMore();
					break;
				case 1:
					// 服务器返回空，则清缓存
					@SuppressWarnings("unchecked")
					ArrayList<PaperInfo> paperlist = (ArrayList<PaperInfo>) msg.obj;
					// Only a non-null empty list clears the cache. A null payload leaves it in
					// place. The cache key is the configured interface property plus the session
					// subject id and uid.
					if (paperlist != null && paperlist.isEmpty()) {
						CacheUtils.remove(ConfigManager.getInstance().getProperties().getProperty("EXAM_QZ_CENTER_INTERFACE") + UserSession.getSubjectId() + UserSession.getUid());
					}

					// 从数据库读取
					ArrayList<PaperInfo> nets = ExamDbReader.queryOpenCenters(subjectId, UserSession.getUid());

					controller.showCenters(nets);
					// The toast appears only when the local database has no papers, even if the
					// server sent a non-empty list.
					if (nets.isEmpty()) {
						ToastUtil.show(thisActivity, R.string.exam_center_null);
					}
					controller.listView.stopRefresh();
					controller.listView.stopLoadMore();
					break;
				// Code 21 redraws the list but leaves the refresh and load-more indicators
				// untouched.
				case 21:
					controller.showCenters(ExamDbReader.queryOpenCenters(subjectId, UserSession.getUid()));
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	@Override
	protected void releaseResources() {

	}

}
