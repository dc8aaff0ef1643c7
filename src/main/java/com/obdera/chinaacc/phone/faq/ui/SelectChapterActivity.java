/*
 * Chapter-selection step of the FAQ ask flow. It reads the FaqCategory passed in the intent and
 * asks ChapterSelector for that category's ChapterInfo. It then shows only the inputs its mode
 * list names: chapter, page, question number or section. On next, submitCheck validates each
 * visible input, and startFaqAsk packs the values into a ChapterInput and opens
 * FaqAskPortraitActivity; an empty mode list opens that page automatically. A RESULT_OK coming
 * back from it is passed on and this page closes, and initData must set category before loadData
 * or loadChapters run.
 */
package com.obdera.chinaacc.phone.faq.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.entity.ChapterInfo;
import com.obdera.chinaacc.phone.faq.entity.ChapterInput;
import com.obdera.chinaacc.phone.faq.entity.ChapterItem;
import com.obdera.chinaacc.phone.faq.entity.ChapterItem2;
import com.obdera.chinaacc.phone.faq.entity.FaqCategory;
import com.obdera.chinaacc.phone.faq.entity.FaqQuestion;
import com.obdera.chinaacc.phone.faq.ui.widget.ChapterPanel;
import com.obdera.chinaacc.phone.faq.ui.widget.ChapterSelector;
import com.obdera.chinaacc.phone.faq.ui.widget.ResultCallback;
import com.obdera.chinaacc.phone.faq.view2.ChapterPopupWindow;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.List;

/**
 * 答疑--选择章节页面
 */
@SuppressLint("HandlerLeak")
public class SelectChapterActivity extends BaseUIActivity {
	private FaqCategory category;
	private List<ChapterItem2> chapters;
	private List<ChapterItem> sections;
	private ChapterPanel mChapterPanel;
	private ChapterPopupWindow chapterPopup;
	private ChapterSelector chapterSelector;
	/**
	 * chapterTitle starts as "" so the empty check in startFaqAsk adds no breadcrumb suffix when
	 * no chapter was chosen; faqTitle holds the "course>category" breadcrumb and faqCode the code
	 * returned with the chapter info.
	 */
	private String chapterTitle = "", faqTitle, faqCode;
	private String chapterName, pageNum, questionNum, sectionNum;
	/**
	 * Runs after the 300 ms delay posted when nothing needs filling in: it opens the ask page,
	 * then marks this page RESULT_OK and finishes it. The message code is not read.
	 */
	private Handler finishHandler = new Handler() {
		public void handleMessage(Message msg) {
			startFaqAsk();
			SelectChapterActivity.this.setResult(RESULT_OK);
			SelectChapterActivity.this.finish();
		};
	};
	private ResultCallback<ChapterInfo> chapterCallback = new ResultCallback<ChapterInfo>() {

		@Override
		public void onSuccess(ChapterInfo info) {
			hideLoading();
			faqCode = info.getCode();
			LogUtil.info(logTag, "code " + faqCode);
			chapters = info.getModeList();
			if (chapters != null && chapters.size() > 0) {
				for (int i = 0; i < chapters.size(); i++) {
					applyChapterTab(i, info);
				}
			} else {
				// 没有需要填写的项时直接进入提问页
				finishHandler.sendEmptyMessageDelayed(65, 300L);
			}
		}

		@Override
		public void onFailure() {
			// A failed load shows the error view, whose retry listener from bindListeners calls
			// loadChapters again.
			hideLoading();
			setLoadErrVisible(true);
		}
	};

	private ResultCallback<String> checkCallback = new ResultCallback<String>() {

		@Override
		public void onSuccess(String result) {
			dismissProgressDialog();
			if ("1".equals(result)) {
				startFaqAsk();
			} else {
				ToastUtil.showWarning(activity, "题号不合法，请重新输入");
			}
		}

		@Override
		public void onFailure() {
			dismissProgressDialog();
			ToastUtil.showWarning(activity, "题号不合法，请重新输入");
		}
	};

	@Override
	protected View createBodyView() {
		mChapterPanel = new ChapterPanel(this);
		return mChapterPanel.getRootView();
	}

	@Override
	protected void initData() {
		chapterSelector = new ChapterSelector(activity);
		// category must be in the intent, because the next line and loadData both dereference it;
		// course "Tax" with category "VAT" gives the breadcrumb "Tax>VAT".
		category = (FaqCategory) getIntent().getSerializableExtra("category");
		faqTitle = getIntent().getStringExtra("CourseName") + ">"
				+ category.getCategoryName();
	}

	@Override
	protected void bindListeners() {
		mChapterPanel.onViewReady();
		setLoadErrRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLoadErrVisible(false);
				loadChapters();
			}
		});
	}

	@Override
	protected void loadData() {
		titleView.setTitle(category.getCategoryName());
		titleView.hideRightButton();
		loadChapters();
	}

	@Override
	protected void onBackClick() {
		finish();
		hideSoftKeyboard();
		overridePendingTransition(0, R.anim.activity_left_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_select_chapter:
			hideSoftKeyboard();
			showChapterPopup();
			break;
		case R.id.bt_next:
			submitCheck();
			break;
		}
		// super.onClick still runs after either case, so the base class also sees these clicks.
		super.onClick(v);
	}

	private void loadChapters() {
		// Without a network no request is made, and the load-error view with its retry button
		// appears instead.
		if (NetworkUtil.isNetworkAvailable(activity)) {
			showLoading();
			chapterSelector.setChapterCallback(chapterCallback);
			chapterSelector.loadChapterInfo(category);
		} else {
			hideLoading();
			setLoadErrVisible(true);
		}
	}

	private void showChapterPopup() {
		// Any earlier popup is dismissed if showing and then dropped, so each open builds a fresh
		// popup over the current sections list.
		if (chapterPopup != null) {
			if (chapterPopup.isShowing()) {
				chapterPopup.dismiss();
				chapterPopup = null;
			}
			chapterPopup = null;
		}
		if (chapterPopup == null) {
			chapterPopup = new ChapterPopupWindow(activity, sections,
					new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Picking a row closes the popup and stores both the chapter name and
							// its display title; only the title is written into the panel.
							chapterPopup.dismiss();
							chapterPopup = null;
							ChapterItem item = (ChapterItem) parent
									.getItemAtPosition(position);
							chapterName = item.getChapterName();
							chapterTitle = item.getChapterTitle();
							mChapterPanel.setChapterText(chapterTitle);
						}
					});
			if (!chapterPopup.isShowing()) {
				chapterPopup.showAsDropDown(mChapterPanel.getChapterContainer());
			}
		}
	}

	/**
	 * Turns on the panel inputs for one mode entry. modeView 0 enables the chapter picker and
	 * takes its rows from the chapter list in chapterInfo. modeName "页码", "题号" or "节" enables the
	 * page, question-number or section input, and any other name adds nothing.
	 */
	private void applyChapterTab(int index, ChapterInfo chapterInfo) {
		// 章
		if (chapters.get(index).getModeView() == 0) {
			sections = chapterInfo.getChapterList();
			mChapterPanel.showChapter();
		}
		String type = chapters.get(index).getModeName();
		if (type != null && !"".equals(type)) {
			if ("页码".equals(type)) {
				mChapterPanel.showPage();
			} else if ("题号".equals(type)) {
				mChapterPanel.showNumber();
			} else if ("节".equals(type)) {
				mChapterPanel.showMeasure();
			}
		}
	}

	private void startFaqAsk() {
		// Extends the breadcrumb: "Tax>VAT" with chapter title "Ch 1" becomes "Tax>VAT>Ch 1".
		if (!"".equals(chapterTitle)) {
			faqTitle = faqTitle + ">" + chapterTitle;
		}
		FaqQuestion question = new FaqQuestion();
		// The ids become strings by concatenation with "", and the question type is passed as the
		// fixed value "1".
		question.setCategoryId(category.getCategoryId() + "");
		question.setCourseId(category.getListId() + "");
		question.setQuestionType("1");
		ChapterInput chapterInput = buildChapterInput();
		Intent intent = new Intent(this, FaqAskPortraitActivity.class);
		intent.putExtra("type", 0);
		intent.putExtra("chapterInput", chapterInput);
		intent.putExtra("question", question);
		intent.putExtra("code", faqCode);
		intent.putExtra("faqTitle", faqTitle);
		// Started for a result so that onActivityResult can close this page once the ask page
		// reports RESULT_OK.
		startActivityForResult(intent, 1234);
		overridePendingTransition(R.anim.zoom_enter, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code is accepted, and only RESULT_OK is forwarded so the caller of this page
		// closes too; other results leave the user here to edit.
		if (resultCode == RESULT_OK) {
			setResult(resultCode);
			finish();
		}
	}

	private ChapterInput buildChapterInput() {

		// Null or empty values become "", so the ask page always receives non-null strings; with
		// only a page typed, every other field is "".
		ChapterInput input = new ChapterInput();

		if (StringUtil.isNotEmpty(chapterTitle)) {
			input.setChapterTitle(chapterTitle);
		} else {
			input.setChapterTitle("");
		}

		if (StringUtil.isNotEmpty(chapterName)) {
			input.setChapterName(chapterName);
		} else {
			input.setChapterName("");
		}
		if (StringUtil.isNotEmpty(pageNum)) {
			input.setPageNum(pageNum);
		} else {
			input.setPageNum("");
		}
		if (StringUtil.isNotEmpty(questionNum)) {
			input.setQuestionNum(questionNum);
		} else {
			input.setQuestionNum("");
		}
		if (StringUtil.isNotEmpty(sectionNum)) {
			input.setSectionNum(sectionNum);
		} else {
			input.setSectionNum("");
		}
		return input;
	}

	/**
	 * 检测用户填写的数据是否正确
	 */
	private void submitCheck() {
		// Checks run in the order chapter, page, question number, section and stop at the first
		// failure with a toast; only inputs that are currently visible are read.
		if (mChapterPanel.getChapterLayout().getVisibility() == View.VISIBLE) {
			chapterTitle = mChapterPanel.getChapter();
			if (!StringUtil.isNotEmpty(chapterTitle)) {
				ToastUtil.showToast(activity, "请选择章节");
				return;
			}
		}
		if (mChapterPanel.getPageInput().getVisibility() == View.VISIBLE) {
			pageNum = mChapterPanel.getPage();
			// A page longer than 5 characters, such as "123456", is rejected; an empty string
			// passes this length test and is caught by the next branch.
			if (pageNum.length() < 0 || pageNum.length() > 5) {
				ToastUtil.showToast(activity, "请输入正确的页码");
				return;
			} else if (!StringUtil.isNotEmpty(pageNum)) {
				ToastUtil.showToast(activity, "请输入页码");
				return;
			}
		}
		if (mChapterPanel.getNumberInput().getVisibility() == View.VISIBLE) {
			questionNum = mChapterPanel.getNumber();
			// Same pattern as the page check, with a limit of 6 characters for the question
			// number.
			if (questionNum.length() < 0 || questionNum.length() > 6) {
				ToastUtil.showToast(activity, "请输入正确的题号");
				return;
			} else if (!StringUtil.isNotEmpty(questionNum)) {
				ToastUtil.showToast(activity, "请输入题号");
				return;
			}
		}
		// The section number has no length limit, only a non-empty check.
		if (mChapterPanel.getMeasureInput().getVisibility() == View.VISIBLE) {
			sectionNum = mChapterPanel.getMeasure();
			if (!StringUtil.isNotEmpty(sectionNum)) {
				ToastUtil.showToast(activity, "请输入小节号");
				return;
			}
		}
		hideSoftKeyboard();
		startFaqAsk();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is handled the same way as onBackClick and consumed, so the default back handling
		// does not run.
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			hideSoftKeyboard();
			handled = true;
			overridePendingTransition(0, R.anim.activity_left_out);
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}
