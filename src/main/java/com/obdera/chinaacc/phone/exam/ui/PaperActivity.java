/*
 * Shows the paper list for the subject in the PaperInfo passed as the "center" intent extra. A
 * PaperController is built with this activity and dataHandler, and it posts paper lists back as
 * messages. The handler sorts and marks a received list, or queries the local database when the
 * list is null or empty, then passes it to the controller and hides the loading layer. The
 * controller's download receiver is registered in onStart and unregistered in onStop. A position
 * stored through setPendingPosition is refreshed on the next onResume.
 */
package com.obdera.chinaacc.phone.exam.ui;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.exam.db.ExamDbReader;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.chinaacc.phone.exam.ui.controller.PaperController;
import com.obdera.chinaacc.phone.exam.widget.ActivityStack;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * 章节Activity
 */
@SuppressLint("HandlerLeak")
public class PaperActivity extends BaseActivity {

	/* 从中心传过来对象 */
	protected PaperInfo center;
	/* 上下文 */
	private PaperActivity thisActivity;
	/* 加载层 */
	private LoadingLayout loadingLayout;
	/* 控制器 */
	private PaperController controller;
	/* 数据的Handler */
	private Handler dataHandler;
	/* 待刷新的试卷位置 */
	public int pendingPosition = -1;

	@Override
	protected void onDestroy() {
		// Pairs with the add in setupLayout, so ActivityStack stops holding this instance once it
		// is destroyed.
		ActivityStack.activities.remove(this);
		super.onDestroy();
	}

	@Override
	protected void setupLayout() {
		setContentView(R.layout.exam_paperlist_layout);
		ActivityStack.activities.add(this);
	}

	@Override
	protected void initData() {
		initHandler();
	}

	@Override
	protected void initViews() {
		loadingLayout = (LoadingLayout) findViewById(R.id.loading);
		// 初始化时隐藏加载层
		loadingLayout.setVisibility(View.GONE);
	}

	@Override
	protected void bindListeners() {

	}

	@Override
	protected void loadData() {
		// Every handler case reads center.getSubjectName(), so a message handled before this line
		// runs would dereference null.
		center = (PaperInfo) getIntent().getSerializableExtra("center");
		thisActivity = this;
		// The controller gets dataHandler as it is at this moment, so initHandler must already
		// have run or the controller holds null.
		controller = new PaperController(thisActivity, dataHandler);
	}

	@Override
	protected void releaseResources() {
		super.releaseResources();

	}

	/*
	 * 加载完成后隐藏加载层
	 */
	public void hideLoading() {
		loadingLayout.hide();
		loadingLayout.setVisibility(View.GONE);
	}

	@Override
	protected void onStart() {
		// Registration and unregistration are paired with onStart and onStop, so the receiver is
		// only active while the activity is visible.
		controller.registerDownloadReceiver();
		super.onStart();
	}

	@Override
	protected void onStop() {
		controller.unregisterDownloadReceiver();
		super.onStop();
	}

	/**
	 * 查询章节列表
	 */
	protected void initHandler() {
		dataHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// A non-empty list is sorted by count, each paper that has local questions for
				// this subject is marked, and the cached response for the paper interface plus
				// subject name is cleared. A null or empty list is replaced by the local papers
				// for the current uid.
				case 2:
					ArrayList<QuestionDetail> list = (ArrayList<QuestionDetail>) msg.obj;
					if (list == null || list.isEmpty()) {
						list = ExamDbReader.queryPapers(center.getSubjectName(),
								UserSession.getUid());
					} else {
						// 对试卷进行排序
						Collections.sort(list,
								new Comparator<QuestionDetail>() {
							@Override
							public int compare(
									QuestionDetail paperObj1,
									QuestionDetail paperObj2) {
								// Orders papers ascending by count: counts 3 and 1 compare to 1,
								// so the paper with count 1 comes first.
								return compareInts(
										paperObj1.getCount(),
										paperObj2.getCount());
							}
								});

						// 列表中已经做过的试卷，在本地设置次数
						for (QuestionDetail paperVo : list) {
							// 在本地查询是不是在做过的试卷列表中
							if (ExamDbReader.hasPaperQuestions(
									"" + paperVo.getSort(),
									center.getSubjectName())) {
								paperVo.setUserAnswer(true ? "1" : "0");
							}
						}
						// 清cache
						CacheUtils
								.clearCache(ConfigManager
										.getInstance()
										.getProperties()
										.getProperty(
												"EXAM_QZ_PAPER_INTERFACE")
										+ center.getSubjectName());
					}
					controller.refreshPapers(center.getSubjectName(), list);
					controller.paperListView.notifyDataSetChanged();
					// 控制布局
					hideLoading();
					break;
				// Same local fallback as case 2, but a received list is passed on without sorting,
				// marking or clearing the cache.
				case -2:
					ArrayList<QuestionDetail> listPapers = (ArrayList<QuestionDetail>) msg.obj;
					if (listPapers == null || listPapers.isEmpty()) {
						listPapers = ExamDbReader.queryPapers(
								center.getSubjectName(), UserSession.getUid());
					}
					controller.refreshPapers(center.getSubjectName(),
							listPapers);
					controller.paperListView.notifyDataSetChanged();
					hideLoading();
					break;
				// Only reloads from the local database; unlike the other cases it neither notifies
				// the list view nor hides the loading layer.
				case 22:
					// 本地查询试卷
					ArrayList<QuestionDetail> localpaperVoList = ExamDbReader
							.queryPapers(center.getSubjectName(),
									UserSession.getUid());
					controller.refreshPapers(center.getSubjectName(),
							localpaperVoList);
				}
				super.handleMessage(msg);
			}
		};

	}

	/**
	 * Returns only -1, 0 or 1, which avoids the overflow that first - second could give at extreme
	 * values. For example, compareInts(2, 5) is -1.
	 */
	public int compareInts(final int first, final int second) {
		return (first == second) ? 0 : ((first > second) ? 1 : -1);
	}

	public void setPendingPosition(final int position) {
		this.pendingPosition = position;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// -1 means nothing is pending. Resetting it after one update makes each setPendingPosition
		// call refresh exactly one item.
		if (pendingPosition >= 0) {
			controller.updatePaperItem(pendingPosition);
			pendingPosition = -1;
		}
	}
}
