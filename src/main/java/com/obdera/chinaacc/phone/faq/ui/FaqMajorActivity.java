/*
 * Lists subjects, each with its topics, in an expandable list and opens the question-category
 * screen for the topic the user taps. Loading starts through faqLoader, and the outcome comes back
 * to messageHandler as message 1101 with the subject list or 1102 on failure. The first failure
 * starts a network request whose success asks faqLoader again, and any later failure shows the
 * error view. When the opened screen returns RESULT_OK, this screen closes as well.
 */
package com.obdera.chinaacc.phone.faq.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.request.ObjectRequest;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.faq.adapter.MajorAdapter;
import com.obdera.chinaacc.phone.faq.ui.widget.ChapterSelector;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.request.DataObserver;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.List;

/**
 * 所有科目
 * 
 * 
 */

public class FaqMajorActivity extends BaseUIActivity {

	private ExpandableListView majorListView;
	private MajorAdapter majorAdapter;
	private ChapterSelector faqLoader;
	/**
	 * Starts true so that only the first 1102 failure starts a network fetch; later failures show
	 * the error view and a toast.
	 */
	private boolean loadingFirst = true;

	@SuppressLint("InflateParams")
	@Override
	protected View createBodyView() {
		return this.inflater.inflate(R.layout.faq_layout_try_listen, null);
	}

	/**
	 * Sends a Major request. Its success handler reads no data here and instead asks faqLoader to
	 * load again, so the result still arrives at messageHandler. Its error handler hides the
	 * spinner and shows the retry view, whose listener calls this method again.
	 */
	protected void loadMajors() {
		ObjectRequest<?> request = new ObjectRequest<List<?>>(RequestType.Major);
		request.setDataObserver(new DataObserver() {

			@Override
			public void onError(Throwable exception) {
				LogUtil.error(logTag, exception.toString());
				hideLoading();
				setLoadErrVisible(true);
			}

			@Override
			public void onSuccess() {
				try {
					// Exceptions from the reload are only logged; no error view is shown for them.
					faqLoader.loadMajors(messageHandler);
				} catch (Exception e) {
					LogUtil.error(logTag, e.toString());
				}
			}
		});
		request.start();
	}

	@Override
	protected void initData() {
		faqLoader = new ChapterSelector(activity);
	}

	@Override
	protected void initViews() {
		majorListView = (ExpandableListView) findViewById(R.id.faq_all_major);
	}

	@Override
	protected void bindListeners() {
		setLoadErrRetryListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadMajors();
			}
		});
	}

	@Override
	protected void loadData() {// 绑定数据并显示
		titleView.setTitle("提问");
		titleView.hideRightButton();
		// First load attempt, with the result delivered to messageHandler; it uses the faqLoader
		// created in initData.
		faqLoader.loadMajors(messageHandler);
	}

	@Override
	protected void onBackClick() {
		finish();
		overridePendingTransition(0, R.anim.activity_down_out);
	}

	/**
	 * Receives faqLoader results on the main thread: 1102 reports a failed load and 1101 a loaded
	 * list. Any other code is ignored.
	 */
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1102:
				if (loadingFirst) {
					showLoading();
					loadingFirst = false;
					loadMajors();
				} else {
					setLoadErrVisible(true);
					ToastUtil.showToast(activity, "获取数据失败");
				}
				break;
			// 1101 carries the List<Subject> in obj; the spinner and error view are cleared before
			// the list is built.
			case 1101:
				hideLoading();
				setLoadErrVisible(false);
				@SuppressWarnings("unchecked")
				List<Subject> majors = (List<Subject>) msg.obj;
				showMajors(majors);
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Builds a new adapter on every call, and the child-click listener indexes into this same
	 * majors list.
	 */
	private void showMajors(final List<Subject> majors) {
		majorAdapter = new MajorAdapter(activity, majors);
		majorListView.setAdapter(majorAdapter);
		majorListView
				.setOnChildClickListener(new OnChildClickListener() {
					@Override
					public boolean onChildClick(ExpandableListView parent,
							View v, int groupPosition, int childPosition,
							long id) {
						// groupPosition picks the subject and childPosition the topic inside it;
						// for example, group 1 and child 0 is the first topic of the second
						// subject.
						Topic topic = (Topic) majors.get(groupPosition).getTopics()
								.get(childPosition);
						Intent intent = new Intent(activity,
								FaqCategoryActivity.class);
						intent.putExtra("topic", topic);
						intent.putExtra("from", "FaqMajorActivity");
						// onActivityResult checks only the result code, not this request code, and
						// closes this screen on RESULT_OK.
						startActivityForResult(intent, 500);
						overridePendingTransition(R.anim.activity_left_in, 0);
						return false;
					}
				});
	}

	@Override
	protected void releaseResources() {// 释放资源
		// Cancels queued requests tagged with logTag.
		BaseApplication.getInstance().cancelRequests(logTag);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consumes the back key so that it plays the same slide-down exit as the title bar's back
		// button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(0, R.anim.activity_down_out);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
