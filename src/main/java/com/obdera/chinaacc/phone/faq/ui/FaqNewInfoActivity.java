/*
 * Shows one question with the answers posted for it, and offers pull-to-refresh, a follow-up ask
 * button and voice playback of answers. The question comes from the "question" extra. When
 * "isquestion" is true, its full detail is looked up in QuestionDao on a pool thread and, if
 * absent there, fetched and parsed from the network; detailHandler brings each outcome back to the
 * main thread, where it is rendered as a list header. Answers are fetched separately, one page of
 * 20, and each non-empty result replaces the list. A content observer on FaqDao.insertUri reloads
 * answers when inserted data changes, and onDestroy tears down the handler, observer and player.
 */
package com.obdera.chinaacc.phone.faq.ui;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.widget.ExamView;
import com.obdera.chinaacc.phone.faq.adapter.FaqChildAdapter;
import com.obdera.chinaacc.phone.faq.adapter.FaqVoiceListener;
import com.obdera.chinaacc.phone.faq.entity.AnswerOption;
import com.obdera.chinaacc.phone.faq.entity.ChapterQuestion;
import com.obdera.chinaacc.phone.faq.entity.FaqQuestion;
import com.obdera.chinaacc.phone.faq.entity.QuestionDetail;
import com.obdera.chinaacc.phone.faq.dao.FaqDao;
import com.obdera.chinaacc.phone.faq.dao.QuestionDao;
import com.obdera.chinaacc.phone.faq.image.AudioPlayer;
import com.obdera.chinaacc.phone.faq.image.FaqRequest;
import com.obdera.chinaacc.phone.faq.image.HtmlUtils;
import com.obdera.chinaacc.phone.faq.image.PoolManager;
import com.obdera.chinaacc.phone.faq.parser.FaqInfoNewParser;
import com.obdera.chinaacc.phone.faq.task.FaqCategoryListRequest;
import com.obdera.chinaacc.phone.faq.task.RawStringRequest;
import com.obdera.chinaacc.phone.faq.ui.widget.ChapterSelector;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.frame.widget.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 答疑详情界面(服务器)
 * 
 * @ClassName: FaqNewInfoActivity
 * 
 */

public class FaqNewInfoActivity extends BaseUIActivity implements FaqVoiceListener, XListView.LoadListener {

	private ScrollView titleScrollView;

	private ChapterQuestion question;

	private LinearLayout answerLayout;

	private LinearLayout answerContentLayout;

	private LinearLayout optionLayout;

	private LinearLayout smallTitleLayout;

	private LinearLayout titleLayout;

	private String questionId;

	private FaqChildAdapter answerAdapter;

	private View headerView;

	private XListView listView;

	private String questionSource;

	/**
	 * Cleared and refilled in place by loadAnswers, and passed to answerAdapter when that adapter
	 * is first created.
	 */
	private List<FaqQuestion> answerList = new ArrayList<FaqQuestion>();

	/**
	 * Passed to the answer-list URL builder. Pull-to-refresh and retry set it, and while it is
	 * true a successful answer load also calls showFaqLoading.
	 */
	private boolean refreshing = false;

	/**
	 * True while a pull-to-refresh is in flight. finishLoading reads it to choose between stopping
	 * the list header and hiding the full-screen loading view.
	 */
	private boolean loadingMore = false;

	private ChapterSelector faqLoader;

	private QuestionDetail detail;

	/**
	 * Taken from the "isquestion" extra; only when it is true are the detail header views looked
	 * up.
	 */
	private boolean fromQuestion;

	private Button continueAskButton;

	private FaqRequest requestBuilder;

	/**
	 * Set whenever the detail could not be obtained; the retry button refetches the detail only
	 * while it is true.
	 */
	private boolean loadFailed;

	private ContentRefreshObserver contentObserver;

	/**
	 * Voice
	 */
	private FaqQuestion currentAnswer;

	/**
	 * Icon of the row whose voice is playing; it is reset to the idle image before another row
	 * starts playing.
	 */
	private ImageView playerStateView;

	private AnimationDrawable playAnimation;

	@Override
	protected View createBodyView() {
		Bundle bundle = getIntent().getExtras();
		// The starting intent must carry a ChapterQuestion under "question".
		question = (ChapterQuestion) bundle.getSerializable("question");
		questionSource = question.getQuestionSource();
		fromQuestion = getIntent().getBooleanExtra("isquestion", false);
		requestBuilder = new FaqRequest();
		View view = inflater.inflate(R.layout.faq_info_newlayout, null);
		continueAskButton = (Button) view.findViewById(R.id.continuAsk);
		listView = (XListView) view.findViewById(R.id.faq_info_list);
		listView.setPullRefreshEnable(true);
		// Only pull-to-refresh is used; loading more is turned off, so the empty onLoadMore is
		// never needed.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this, "faqinfonew");
		// setOverScrollMode exists only on versions after Froyo.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.FROYO) {
			listView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		// In this mode the detail views live in headerView, which showQuestionDetail adds to the
		// list once it has filled them.
		if (fromQuestion) {
			titleLayout = (LinearLayout) view.findViewById(R.id.faq_info_miantitle);
			titleScrollView = (ScrollView) view.findViewById(R.id.faq_info_maintitleRoot);
			headerView = inflater.inflate(R.layout.faq_info_list_headlayout, null);
			smallTitleLayout = (LinearLayout) headerView.findViewById(R.id.faq_small_title);
			optionLayout = (LinearLayout) headerView.findViewById(R.id.faq_info_option);
			answerContentLayout = (LinearLayout) headerView.findViewById(R.id.faq_info_answer);
			answerLayout = (LinearLayout) headerView.findViewById(R.id.faq_ask_answer);
		} else {
			// Shows the question's title as a source header unless the title is null or the
			// literal text "null" or "NULL".
			if (question.getTitle() != null && !"NULL".equals(question.getTitle())
					&& !"null".equals(question.getTitle())) {
				TextView textView = new TextView(this);
				textView.setTextColor(Color.BLACK);
				textView.setTextSize(16f);
				textView.setPadding(ViewUtil.dip2px(15), ViewUtil.dip2px(10), ViewUtil.dip2px(10),
						ViewUtil.dip2px(6));
				textView.setText("问题来源：" + question.getTitle());
				listView.addHeaderView(textView);
			}
		}
		continueAskButton.setOnClickListener(this);
		setFaqRetryListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setLoadErrVisible(false);
				loadingMore = false;
				refreshing = true;
				// Retry reloads the detail after a detail failure, and always reloads answers.
				if (loadFailed) {
					requestDetailFromNetwork();
				}
				loadAnswers();
			}
		});
		// The observer is registered with descendant notifications on and is unregistered in
		// onDestroy.
		contentObserver = new ContentRefreshObserver(detailHandler);
		getContentResolver().registerContentObserver(FaqDao.insertUri, true,
				contentObserver);
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.continuAsk:
			Intent intent = new Intent(activity, FaqAskPortraitActivity.class);
			// Without a question, the ask screen opens with no extras. Otherwise it receives type
			// 4, the question, and the title with the site name removed.
			if (question != null) {
				intent.putExtra("type", 4);
				intent.putExtra("question", question);
				intent.putExtra("title", removeSiteName(question.getTitle()));

			}
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_enter, 0);
			break;

		default:
			break;
		}
	}

	@Override
	protected void initData() {
		this.titleView.setTitle("答疑详情");
	}

	@Override
	protected void bindListeners() {

	}

	/**
	 * Posts an answer reload through detailHandler, so any insert under FaqDao.insertUri refreshes
	 * the answer list on the main thread.
	 */
	private class ContentRefreshObserver extends ContentObserver {

		public ContentRefreshObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// detailHandler is set to null in onDestroy, so a late change notification is dropped.
			if (detailHandler != null) {
				detailHandler.post(new Runnable() {

					@Override
					public void run() {
						loadAnswers();
					}
				});
			}
		}
	}

	@Override
	protected void onBackClick() {
		finish();
	}

	@Override
	protected void loadData() {
		{
			// loadingMore is false on first load, so the full-screen spinner shows here.
			startLoadingIfIdle();
			faqLoader = new ChapterSelector(this);
			this.questionId = question.getQuestionId();
			// Reads questionId, which both loads below need, before starting them.
			loadDetailAndAnswers();
		}
	}

	/**
	 * Renders only in "isquestion" mode, where titleScrollView was found. The main content shows
	 * only when it is non-empty, and the subtitle and answer go into their own layouts.
	 */
	private void showQuestionDetail(final QuestionDetail detail) {
		if (titleScrollView == null) {
			return;
		}
		String titleContent = detail.getContent();
		if (!StringUtil.isEmpty(titleContent)) {
			titleScrollView.setVisibility(View.VISIBLE);
			fillTitle(titleContent, titleLayout);
		} else {
			titleScrollView.setVisibility(View.GONE);
		}
		fillTitle(detail.getSubTitle(), smallTitleLayout);
		// Type "4" shows only the answer. Every other type first lists each option, marked against
		// the answer, and then the answer itself.
		if ("4".equals(detail.getQuesTypeId())) {
			fillTitle(detail.getAnswer(), answerLayout);
		} else {
			List<AnswerOption> list = detail.getOptions();
			if (list != null && list.size() > 0) {
				for (int i = 0; i < list.size(); i++) {
					AnswerOption option = list.get(i);
					View optionView = createOptionView(option, detail.getAnswer());
					optionLayout.addView(optionView);
				}
			}
			fillTitle(detail.getAnswer(), answerLayout);
		}
        
        // The header is attached only after all of its child layouts are filled.
        listView.addHeaderView(headerView);
	}

	private void loadDetailFromLocal() {
		PoolManager.ThreadPool pool = PoolManager.getDefaultPool();
		pool.execute(new Runnable() {

			@Override
			public void run() {
				// Runs on a pool thread; the result is handed back through detailHandler, 1115 when
				// found locally and 1114 when it must be fetched.
				detail = QuestionDao.getQuestion(questionId);
				if (detail == null) {
					detailHandler.sendEmptyMessage(1114);
				} else {
					detailHandler.sendEmptyMessage(1115);
				}
			}
		});
	}

	/**
	 * 1115, a local hit, and 1112, a network parse, both render the detail already stored in the
	 * field; 1114, a local miss, falls through to the network.
	 */
	private Handler detailHandler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1115:
				showQuestionDetail(detail);
				break;
			case 1112:
				showQuestionDetail(detail);
				break;
			case 1114:
				requestDetailFromNetwork();
				break;
			}
		};
	};

	/**
	 * Both loads start at once. The local lookup runs on a pool thread, so neither load waits for
	 * the other.
	 */
	private void loadDetailAndAnswers() {
		loadDetailFromLocal();
		loadAnswers();
	}

	/**
	 * Fetches the raw detail text and parses it with FaqInfoNewParser. A null parse result counts
	 * as a failure and sets loadFailed, so the retry button refetches the detail.
	 */
	private void requestDetailFromNetwork() {
		if (NetworkUtil.isNetworkAvailable(this)) {
			RawStringRequest detailRequest = new RawStringRequest(
					requestBuilder.getQuestionDetailUrl(questionId, this),
					new Response.Listener<String>() {

						@Override
						public void onResponse(String response) {
							FaqInfoNewParser faqInfoParser = new FaqInfoNewParser();
							detail = faqInfoParser.parseFaqInfoNew(response);
							if (detail != null) {
								loadFailed = false;
								detailHandler
										.sendEmptyMessage(1112);
							} else {
								loadFailed = true;
								detailHandler
										.sendEmptyMessage(1113);
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							// A request error sets loadFailed and shows the retry view, whose
							// listener reloads both the detail and the answers.
							loadFailed = true;
							setLoadErrVisible(true);
							ToastUtil.showToast(getApplicationContext(), "获取题目失败");
						}
					}, this, questionId);
			BaseApplication.getInstance().addRequest(detailRequest);
		} else {
			// When offline, only a toast is shown, but loadFailed is still set so that a later
			// retry refetches the detail.
			loadFailed = true;
			ToastUtil.showToast(getApplicationContext(),
					"请检查网络连接");
		}

	}

	/**
	 * Marks an option as chosen when the answer string contains its letter; for example, the
	 * answer "AC" marks options A and C.
	 */
	private View createOptionView(AnswerOption answerOption,
			String userChooseAnswers) {
		View optionView = LayoutInflater.from(this).inflate(
				R.layout.faq_option_layout, null);
		ImageView chooseImage = (ImageView) optionView
				.findViewById(R.id.faq_option_choose);
		TextView optionTextView = (TextView) optionView
				.findViewById(R.id.faq_question_option);
		LinearLayout valueContentLayout = (LinearLayout) optionView
				.findViewById(R.id.faq_question_value);
		if (userChooseAnswers.contains(answerOption.getQuesOption())) {
			chooseImage
					.setBackgroundResource(R.drawable.radiobutton_selected);
		} else {
			chooseImage
					.setBackgroundResource(R.drawable.radiobutton_unselected);
		}
		optionTextView
				.setText(answerOption.getQuesOption());
		String value = answerOption.getQuesValue();
		if (!value.equals("") || !value.equals(null)) {
			// Values containing table or image tags, in either case, go to an ExamView; other
			// values are rendered as HTML text.
			if (value.contains("<table") || value.contains("<img")
					|| value.contains("<TABLE") || value.contains("<IMG")) {
				valueContentLayout.removeAllViews();
				ExamView examView = new ExamView(this);
				examView.loadParent(value);
				valueContentLayout.addView(examView);
			} else {
				valueContentLayout.removeAllViews();
				TextView textView = new TextView(this);
				textView.setTextColor(Color.BLACK);
				textView.setTextSize(16f);
				textView.setText(Html.fromHtml(value));
				valueContentLayout.addView(textView);
			}
		}
		return optionView;
	}

	private void loadAnswers() {
		// With no network or no questionId, loading stops and a no-internet notice is shown
		// instead of a request.
		if (!NetworkUtil.isNetworkAvailable(this) || questionId == null) {
			if (loadingMore) {
				this.listView.stopRefresh();
			}
			loadingMore = loadingMore ? false : true;
			hideFaqLoading();
			ToastUtil.showNotice(activity, R.string.global_no_internet);
			hideLoading();
			return;
		}

		// Asks for a page of 20 answers for this question within its category.
		String listUrl = new FaqRequest().getCourseListUrl(new ArrayList<FaqQuestion>(), refreshing, 20,
				question.getCategoryId(), questionId);
		FaqCategoryListRequest faqListRequest = new FaqCategoryListRequest(activity, listUrl,
				new Response.Listener<List<FaqQuestion>>() {

					@Override
					public void onResponse(List<FaqQuestion> list) {
						listView.stopRefresh();
						finishLoading("");
						// An empty page keeps the current answers and only shows a toast.
						if (list.size() > 0) {
							answerList.clear();
							answerList.addAll(list);
							refreshAnswerList();
						} else {
							ToastUtil.showToast(getApplicationContext(), "暂无相关答疑");
						}
						if (refreshing) {
							showFaqLoading();
						}
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						finishLoading("1");
					}
				});
		BaseApplication.getInstance().addRequest(faqListRequest, logTag);
	}

	/**
	 * The adapter is created only once, on the first non-empty page; later pages refill answerList
	 * in place and just notify the adapter.
	 */
	private void refreshAnswerList() {
		if (answerAdapter == null) {
			answerAdapter = new FaqChildAdapter(activity, answerList,
					true);
			answerAdapter.setItemListener(this);
			listView.setAdapter(answerAdapter);
		} else {
			answerAdapter.notifyDataSetChanged();
		}
	}

	private void startLoadingIfIdle() {
		if (!loadingMore) {
			this.showLoading();
		}
	}

	/**
	 * State "1" means failure. During a pull-to-refresh, failure stops the header and shows a
	 * server-down toast; otherwise the full-screen loading view is hidden. In both cases the error
	 * view is shown only on failure.
	 */
	private void finishLoading(String state) {
		if (loadingMore) {
			listView.stopRefresh();
			loadingMore = false;
			if ("1".equals(state)) {
				setLoadErrVisible(true);
				ToastUtil.showToast(activity, R.string.global_generic_server_down);
			} else {
				this.setLoadErrVisible(false);
			}
		} else {
			this.hideLoading();
			if ("1".equals(state)) {
				setLoadErrVisible(true);
			} else {
				setLoadErrVisible(false);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Pending detail messages are dropped and the handler is nulled before the observer is
		// unregistered.
		AudioPlayer.release();
		if (detailHandler != null) {
			detailHandler.removeCallbacksAndMessages(null);
			detailHandler = null;
		}
		if (contentObserver != null) {
			getContentResolver().unregisterContentObserver(contentObserver);
		}
		super.onDestroy();
	}

	/**
	 * Resets any previous row's icon and playing flag, then starts playback of the new voice URL.
	 * The animation and duration appear only once the player is prepared, and completion restores
	 * the idle icon.
	 */
	@Override
	public void onVoiceClick(int groupPosition, int childPosition,
			FaqQuestion faqQuestion, final View view) {

		if (playerStateView != null) { // 将前一个播放器动画复原
			playerStateView.setImageResource(R.drawable.faq_voice_img3);
			playerStateView = null;
		}

		if (currentAnswer != null) {// 将前一个语音播放动画状态复原
			currentAnswer.playing = false;
			currentAnswer = null;
		}

		currentAnswer = faqQuestion;
		AudioPlayer.play(faqQuestion.getVoiceUrl(), new OnPreparedListener() {

			@Override
			public void onPrepared(MediaPlayer player) {

				currentAnswer.playing = true;
				playerStateView = (ImageView) view
						.findViewById(R.id.faq_mian_child_question_palyer_state);
				playerStateView.setImageResource(R.drawable.faq_voice_bt);

				playAnimation = (AnimationDrawable) playerStateView
						.getDrawable();
				playAnimation.start();
				// Duration is in milliseconds and is truncated to whole seconds; for example,
				// 65400 gives 65, shown as "65'".
				int seconds = player.getDuration() / 1000;
				currentAnswer.voiceLength = seconds;
				TextView timeTextView = (TextView) view
						.findViewById(R.id.faq_mian_child_question_palyer_time);
				timeTextView.setText(seconds + "'");

			}
		}, new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {

				if (null != currentAnswer) {
					currentAnswer.playing = false;
				}
				if (null != playerStateView) {
					playerStateView
							.setImageResource(R.drawable.faq_voice_img3);
				}
			}
		});

	}

	/**
	 * Resets the previous row and immediately starts this row's animation and playing flag without
	 * calling play. It only installs a completion listener that stops the animation and restores
	 * the idle icon.
	 */
	@Override
	public void onVoicePlay(int groupPosition, int childPosition,
			FaqQuestion faqQuestion, View view) {

		if (playerStateView != null) { // 将前一个播放器动画复原
			playerStateView.setImageResource(R.drawable.faq_voice_img3);
			playerStateView = null;
		}

		if (currentAnswer != null) {// 将前一个语音播放动画状态复原
			currentAnswer.playing = false;
			currentAnswer = null;
		}

		this.currentAnswer = faqQuestion;

		playerStateView = (ImageView) view
				.findViewById(R.id.faq_mian_child_question_palyer_state);
		playerStateView.setImageResource(R.drawable.faq_voice_bt);

		playAnimation = (AnimationDrawable) playerStateView.getDrawable();
		playAnimation.start();

		currentAnswer.playing = true;

		AudioPlayer.setOnCompletionListener(new OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
				currentAnswer.playing = false;
				playAnimation.stop();
				playerStateView.setImageResource(R.drawable.faq_voice_img3);
			}
		});
	}

	/**
	 * Marks a pull-to-refresh, so that finishLoading stops the list header instead of hiding the
	 * full-screen spinner.
	 */
	@Override
	public void onRefresh() {
		loadingMore = true;
		refreshing = true;
		loadAnswers();
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Hides the layout when content is empty; otherwise it appends either an HTML TextView or, for
	 * content with tables or images, an ExamView.
	 */
	private void fillTitle(String content, LinearLayout addLayout) {

		if (StringUtil.isEmpty(content)) {
			addLayout.setVisibility(View.GONE);
			return;
		}
		if (!HtmlUtils.hasTableOrImg(content)) {
			TextView textView = new TextView(this);
			textView.setPadding(0, 0, 0, ViewUtil.dip2px(5));
			textView.setTextColor(Color.BLACK);
			textView.setTextSize(16f);
			textView.setText(Html.fromHtml(content));
			addLayout.addView(textView);
		} else {
			ExamView examView = new ExamView(this);
			examView.loadParent(content);
			addLayout.addView(examView);
		}
	}

	/**
	 * Removes every occurrence of the site name followed by a space; for example, with site name
	 * S, "S Tax question" becomes "Tax question".
	 */
	protected String removeSiteName(String title) {
		if (title != null && title.contains(getSiteName() + " ")) {
			title = title
					.replace(getSiteName() + " ", "");
		}

		return title;
	}

	public String getSiteName() {
		return getResources().getString(R.string.site_name);
	}
}
