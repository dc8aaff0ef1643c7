/*
 * Shows one essence page for each topic the user has checked, inside an indicator panel, opening
 * on the page whose code matches the subjectId extra. Topics are read from CourseDao; when none
 * are stored, ExamListLoader fetches the user's exams and the topics are read from CourseDao
 * again. update is the central refresh: it clears orphan questions, rebuilds indicatorItems and
 * then rebuilds the pages. It runs from initViews when online, from the retry button, and whenever
 * the content observer on CareExamActivity.updateAllUri fires, through updateHandler. The observer
 * is registered in initData and unregistered in onDestroy, which also releases AudioPlayer.
 */
package com.obdera.chinaacc.phone.faq.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.util.ExamListLoader;
import com.obdera.chinaacc.phone.app.ui.CareExamActivity;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.faq.view.EssencePage;
import com.obdera.chinaacc.phone.faq.dao.FaqDao;
import com.obdera.chinaacc.phone.faq.image.AudioPlayer;
import com.obdera.chinaacc.phone.faq.indicator.BaseIndicatorPage;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.chinaacc.phone.faq.indicator.IndicatorPanel;
import com.obdera.chinaacc.phone.shopping.util.ToastHelper;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的答疑精华，每个科目对应一个精华页面
 * 
 */
public class FaqEssenceNoChapterActivity extends BaseActivity {

	private LoadingLayout loadingLayout;
	/** 加载或者重试的布局文件 */
	private LoadErrLayout loadErrLayout;
	/** 数据库改变监听 */
	private ContentChangeObserver chapterObserver;
	/**
	 * Last topics read from CourseDao; indicatorItems mirrors them as code/name pairs, the code
	 * being the topic id as a string.
	 */
	private List<Topic> courseObjects;
	private List<CategoryItem> indicatorItems;
	private FrameLayout pageLayout;
	private IndicatorPanel indicatorView;
	/**
	 * Rebuilt on each buildPages, one page per indicator item in the same order, so a page index
	 * equals an item index.
	 */
	private ArrayList<BaseIndicatorPage> pageViews;
	/** 从上级传过来的subjectId */
	private String subjectId;
	/** 刷新handler */
	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Only message 0, sent by ContentChangeObserver, triggers update; any other code is
			// ignored.
			switch (msg.what) {
			case 0:
				update();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void initData() {
		chapterObserver = new ContentChangeObserver(updateHandler);
		// notifyForDescendants is true, so changes to URIs below updateAllUri also trigger an
		// update.
		getContentResolver().registerContentObserver(CareExamActivity.updateAllUri,
                true, chapterObserver);
		indicatorItems = new ArrayList<CategoryItem>();
	}

	/** 设置监听 */
	@Override
	protected void bindListeners() {
		loadErrLayout.setRetryClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				update();
			}
		});
	}

	/** 释放资源 */
	@Override
	protected void releaseResources() {
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (chapterObserver != null) {
			getContentResolver().unregisterContentObserver(chapterObserver);
		}
		// Releases the player the essence pages use, so audio does not outlive this screen.
		AudioPlayer.release();
	}

	private void update() {
		Log.v(logTag, "update");
		// Runs before the items and pages are rebuilt, so the new pages are built after the
		// cleanup.
		FaqDao.deleteOrphanQuestions();
		loadIndicatorItems();
		buildPages();
	}

	/** 创建每一个页面的内容，并按照顺序和对应的科目名称放到里面 */
	private void buildPages() {
		// Stays 0 when no item code equals subjectId; if several match, the last one wins.
		// Example: codes "11","12" with subjectId "12" give page 1, and that page is built with
		// true.
		int page = 0;
		if (indicatorItems == null || indicatorItems.isEmpty()) {
			loadErrLayout.setErrVisible(true);
			loadErrLayout.setRetryVisible(true);
			loadErrLayout.setErrText("数据获取失败");
		} else {
			loadErrLayout.setErrVisible(false);
			pageViews = new ArrayList<BaseIndicatorPage>();
			for (int i = 0; i < indicatorItems.size(); i++) {
				// Codes come from String.valueOf, so they are never null; a null subjectId simply
				// matches nothing.
				if (indicatorItems.get(i).getCode().equals(subjectId)) {
					pageViews.add(new EssencePage(this, indicatorItems
							.get(i), true));
					page = i;
				} else {
					pageViews.add(new EssencePage(this, indicatorItems
							.get(i), false));
				}
			}
			// Detaches the old panel so repeated updates do not stack panels in pageLayout.
			if (indicatorView != null) {
				pageLayout.removeView(indicatorView.getRootView());
			}
			indicatorView = new IndicatorPanel(this, pageViews,
					indicatorItems, page) {
				@Override
				public boolean hasAddButton() {
					return true;
				}
			};
			// The previous panel, if any, is removed above before the new one is added.
			pageLayout.addView(indicatorView.getRootView());
			// Applied after the panel is attached, switching off editing even though the panel
			// reports an add button.
			indicatorView.setEditable(false);
		}
	}

	private void loadIndicatorItems() {
		// Cleared first so repeated updates do not duplicate items.
		indicatorItems.clear();
		courseObjects = CourseDao.listCheckedTopics(UserSession
				.getUid());
		// No local topics: the loading view is shown and the exam list is fetched from the
		// network.
		if (courseObjects == null || courseObjects.isEmpty()) {
			showLoading();
			requestCourses();
		} else {
			for (Topic course : courseObjects) {
				CategoryItem item = new CategoryItem();
				item.setCode(String.valueOf(course
						.getTopicId()));
				item.setName(course.getTopicName());
				indicatorItems.add(item);
			}
		}
		Log.v(logTag,
				String.format("publicObjects size is %d.", indicatorItems == null? 0 : indicatorItems.size()));
	}

	private void requestCourses() {
		ExamListLoader.loadMyExams(this, new ResultCallback<List<Subject>>() {
			@Override
			public void onSuccess(List<Subject> list) {
				hideLoading();
				// The callback ignores the returned subjects and reads the checked topics from
				// CourseDao again.
				List<Topic> topics = CourseDao.listCheckedTopics(
						UserSession.getUid());
                // A null result leaves indicatorItems empty.
                if(topics!=null){
				for (Topic course : topics) {
					CategoryItem item = new CategoryItem();
					item.setCode(String.valueOf(course.getTopicId()));
					item.setName(course.getTopicName());
					indicatorItems.add(item);
				}
                }
				Log.v(logTag, String.format("publicObjects size is %d.",indicatorItems == null? 0 : indicatorItems.size()));
			}

			@Override
			public void onStart() {
			}

			@Override
			public void onError(String msg) {
				// Shows the error layout with its retry button, whose click runs update again.
				hideLoading();
				showLoadError();
				loadErrLayout.setErrVisible(true);
			}
		});
	}

	private class ContentChangeObserver extends ContentObserver {
		private Handler handler;

		public ContentChangeObserver(Handler handler) {
			super(handler);
			this.handler = handler;
		}

		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			// Both overloads post message 0, so update runs in handleMessage on the handler's
			// thread whichever overload the platform calls.
			handler.sendEmptyMessage(0);
		}

		/**
		 * The two-argument overload exists only from API 16, hence the annotation; it forwards
		 * exactly like the one-argument form.
		 */
		@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		@Override
		public void onChange(boolean selfChange, Uri uri) {
			super.onChange(selfChange, uri);
			handler.sendEmptyMessage(0);
		}
	}

	private void showLoading() {
		loadingLayout.setVisibility(View.VISIBLE);
	}

	private void hideLoading() {
		loadingLayout.setVisibility(View.GONE);
	}

	private void showLoadError() {
		loadErrLayout.setLoadImage(R.drawable.expression_cry);
		loadErrLayout.setErrText("点击刷新，重新加载");
		loadErrLayout.setRetryImage(R.drawable.btn_refresh);
		loadErrLayout.setRetryVisible(true);
		loadErrLayout
				.setRetryTextColorSelector(R.color.daytext_refresh_selector);
		loadErrLayout.setRetryText("刷新");
	}

    /** 设置当前Activity的布局文件 */
	@Override
	protected void setupLayout() {
		setContentView(R.layout.faq_essence_baseactivity);
	}

	@Override
	protected void initViews() {
        // Read before update runs, so buildPages can pick the starting page.
        subjectId = getIntent().getStringExtra("subjectId");
        TextView baseTitle = (TextView) findViewById(R.id.bar_title);
        TextView right = (TextView) findViewById(R.id.bar_right);
        TextView left = (TextView) findViewById(R.id.bar_left);
		pageLayout = (FrameLayout) findViewById(R.id.pageLayout);
		loadErrLayout = (LoadErrLayout) findViewById(R.id.load_err);
		loadingLayout = (LoadingLayout) findViewById(R.id.layerProgress);
		baseTitle.setText("答疑精华");
        left.setCompoundDrawablePadding(10);
        left.setText("  ");
        // Enlarges the touch area of the near-empty back label.
        ViewUtil.expandTouchArea(left,0,0,80,80);
        left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		right.setVisibility(View.GONE);
		// When offline, update does not run and the error text is shown without a retry button.
		if (NetworkUtil.isNetworkAvailable(getApplicationContext())) {
			update();
		} else {
			ToastHelper.showWarn(getApplicationContext(), ToastHelper.WarnType.NET_WARN);
			loadErrLayout.setErrVisible(true);
			loadErrLayout.setRetryVisible(false);
			loadErrLayout.setErrText("请检查您的网络是否连接");
		}
	}

    @Override
    protected void loadData() {

    }

    /**
	 * 下级界面返回选中的页面位置时切换到该页面
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 1 means the child screen sent back a page position; a missing "position"
		// extra gives page 0.
		if (1 == resultCode) {
			if (data != null) {
				int page = data.getIntExtra("position", 0);
				// The panel exists only after a successful buildPages, so a result can arrive
				// before there is anything to select.
				if (indicatorView != null) {
					indicatorView.selectPage(page);
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
