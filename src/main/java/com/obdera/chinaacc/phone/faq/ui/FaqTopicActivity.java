/*
 * Shows a pull-to-refresh list of FAQ questions tied to the question number passed in the intent,
 * fetched with Volley in pages of 20, with the current user's own questions placed ahead of others
 * in each page. The flags isReload, isLoadMore and isPullRefresh record what started a load, so
 * the response and failure handlers stop the matching indicator and either replace or append
 * items. A content observer on FaqDao.insertUri triggers a debounced reload. Voice callbacks from
 * the adapter track one playing question and its animated icon. The submit button checks purchase,
 * login and free-use settings before opening the ask screen.
 */
package com.obdera.chinaacc.phone.faq.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.util.CoursePurchaseDialog;
import com.obdera.chinaacc.phone.faq.adapter.FaqChildAdapter;
import com.obdera.chinaacc.phone.faq.adapter.FaqVoiceListener;
import com.obdera.chinaacc.phone.faq.entity.FaqQuestion;
import com.obdera.chinaacc.phone.faq.dao.CourseDao;
import com.obdera.chinaacc.phone.faq.dao.FaqDao;
import com.obdera.chinaacc.phone.faq.image.AudioPlayer;
import com.obdera.chinaacc.phone.faq.image.DomainCode;
import com.obdera.chinaacc.phone.faq.image.FaqRequest;
import com.obdera.chinaacc.phone.faq.task.FaqCategoryListRequest;
import com.obdera.classroom.faq.adapter.AdapterWrapper;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.frame.widget.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FaqTopicActivity extends BaseUIActivity implements FaqVoiceListener {
	private XListView			listView;
	private FaqChildAdapter		adapter;
	private TextView			submitButton;
	/**
	 * Accumulated list shared by reference with the adapter, so changing it and calling
	 * notifyDataSetChanged updates the rows; it is also passed into getCourseListUrl on every
	 * request.
	 */
	private List<FaqQuestion>	questions		= new ArrayList<FaqQuestion>();
	/**
	 * Reused template: requestQuestions sets its domain and course id, and openAskQuestion then
	 * overwrites the domain and sets uid and questionId before sending it to the ask screen.
	 */
	private FaqQuestion			newQuestion		= new FaqQuestion();
	private String				qNo;
	private String				qNoName;
	private String				qNoPaperName;
	/**
	 * Rebuilt at the start of every requestQuestions call; it stays null until the first load
	 * runs, and in that case openAskQuestion forwards null.
	 */
	private HashMap<String, String>			maps;
	/**
	 * True asks for a first page rather than the next one; it is passed to getCourseListUrl.
	 */
	private boolean				isReload		= false;
	/**
	 * isLoadMore and isPullRefresh mark a gesture in progress and are cleared once its indicator
	 * is stopped; when both are false, a load shows the full-screen loading view instead.
	 */
	private boolean				isLoadMore		= false;
	private boolean				isPullRefresh	= false;
	
	/**
	 * Registered in initData and unregistered in onDestroy.
	 */
	private QuestionChangeObserver observer;
	/**
	 * At most one item plays at a time; these three fields hold its icon, its animation and its
	 * question so the next click can reset them.
	 */
	private ImageView			playingImage;
	private AnimationDrawable	playingAnimation;
	private FaqQuestion			playingQuestion;
	private String				siteCourseId;
	
	@SuppressLint("InflateParams")
	@Override
	protected View createBodyView() {
		return inflater.inflate(R.layout.faq_from_layout, null);
	}
	
	@Override
	protected void initData() {
		Intent i = this.getIntent();
		qNo = i.getStringExtra("QNo");
		qNoName = i.getStringExtra("QNoName");
		qNoPaperName = i.getStringExtra("QNoPaperName");
		siteCourseId = i.getStringExtra("siteCourseID");
		// The Handler is created on the main thread, so onChange and the list updates it triggers
		// run there.
		observer = new QuestionChangeObserver(new Handler());
		registerObserver();
	}
	
	private void registerObserver() {
		// With notifyForDescendants set to true, changes to URIs under insertUri also fire the
		// observer.
		getContentResolver().registerContentObserver(FaqDao.insertUri, true,
				observer);
	}
	
	@Override
	protected void initViews() {
		listView = (XListView) findViewById(R.id.faq_from_list);
		listView.setPullRefreshEnable(true);
		// Load-more stays off until a response carries a full page.
		listView.setPullLoadEnable(false);
		submitButton = (TextView) findViewById(R.id.faq_from_submit);
	}
	
	@Override
	protected void bindListeners() {
		listView.setListViewListener(new XListView.LoadListener() {
			@Override
			public void onRefresh() {
				// Dropping the adapter makes showQuestions build a new one over the same list. The
				// list itself is cleared only when the refreshed page is non-empty.
				adapter = null;
				isReload = true;
				isPullRefresh = true;
				loadData();
			}
			
			@Override
			public void onLoadMore() {
				isReload = false;
				isLoadMore = true;
				loadData();
			}
		}, new String[] { "1100" + qNo });
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Bought users go straight to the ask screen. A logged-in user who has not bought
				// gets the buy dialog if isSubject is set or if the free-use count is "0", and
				// otherwise goes to the ask screen. A user who is not logged in gets a message
				// dialog.
				if (!UserSession.isBought()) {
					UserSession.setMid(CourseDao.getMajorId(UserSession.getTid()));
					if (UserSession.isLoggedIn()) {
						if (AppPreferences.getInstance().isSubject(UserSession.getUid())) {
							new CoursePurchaseDialog(activity).showBuyCourseDialog();
						} else {
							String times = AppPreferences.getInstance().getFreeTimes(UserSession.getUid());
							if ("0".equals(times)) {
								new CoursePurchaseDialog(activity).showBuyCourseDialog();
							} else {
								openAskQuestion();
							}
						}
					} else {
						new CoursePurchaseDialog(activity).showMessageDialog(activity.getString(R.string.course_not_buy_course_faq_download_exam));
					}
				} else {
					// 已购买
					openAskQuestion();
				}
			}
		});
		setLoadErrRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				setLoadErrVisible(false);
				// A retry behaves like a first load and shows the full-screen loading view.
				isPullRefresh = false;
				isLoadMore = false;
				isReload = true;
				loadData();
			}
		});
	}
	
	private void openAskQuestion() {
		Intent intent = new Intent(this, FaqAskPortraitActivity.class);
		// Only 99 is forwarded as given; any other value, or a missing extra, becomes 2.
		int type = getIntent().getIntExtra("type", 2);
		if (type == 99) {
			intent.putExtra("type", 99);
		} else {
			intent.putExtra("type", 2);
		}
		intent.putExtra("maps", maps);
		intent.putExtra("qNoName", qNoName);
		intent.putExtra("QNoPaperName", qNoPaperName);
		newQuestion.setUid(UserSession.getUid());
		newQuestion.setDomain("16");
		newQuestion.setSiteCourseId(siteCourseId);
		newQuestion.setQuestionId("0");
		intent.putExtra("question", newQuestion);
		startActivity(intent);
		this.overridePendingTransition(R.anim.zoom_enter, 0);
	}
	
	@Override
	protected void loadData() {
		titleView.setTitle("与本题相关的答疑");
		titleView.hideRightButton();
		requestQuestions();
	}
	
	@Override
	protected void onBackClick() {
		FaqTopicActivity.this.finish();
		overridePendingTransition(0, R.anim.activity_down_out);
	}
	
	/********************************************
	 * 
	 * 请求数据
	 * 
	 ********************************************/
	private void requestQuestions() {
		// The domain is set here for listing; openAskQuestion later replaces it with "16" on the
		// same object.
		newQuestion.setDomain("" + DomainCode.getDomainCode("200"));
		newQuestion.setSiteCourseId(siteCourseId);
		// The parameters are built before the network check, so the ask screen gets them even when
		// the device is offline.
		maps = new FaqRequest().buildFaqAskParams(UserSession.getUid(), UserSession.getCookie(), newQuestion, 20, qNo, "");

		if (NetworkUtil.isNetworkAvailable(activity)) {
			if (!isPullRefresh && !isLoadMore) {
				showLoading();
			}
			String url = new FaqRequest().getCourseListUrl(questions, isReload, 20, siteCourseId, qNo);
			FaqCategoryListRequest request = new FaqCategoryListRequest(activity, url, new Response.Listener<List<FaqQuestion>>() {
				@Override
				public void onResponse(List<FaqQuestion> response) {
					if (response != null) {
						// A page holds 20 items: a response of 20 or more enables load-more, and
						// anything shorter is treated as the last page. For example, 20 items
						// enable it and 12 items disable it.
						if (response.size() > 19) {
							listView.setPullLoadEnable(true);
						} else {
							listView.setPullLoadEnable(false);
						}
						// An empty response only stops the active indicator. On a pull refresh the
						// old items stay, and on a plain load a "no questions" toast is shown.
						if (response.size() == 0) {
							if (isLoadMore) {
								listView.stopLoadMore();
								isLoadMore = false;
							} else if (isPullRefresh) {
								listView.stopRefresh();
								isPullRefresh = false;
							} else {
								hideLoading();
								ToastUtil.show(activity, R.string.faq_ques_no_ask);
							}
						} else {
							if (isPullRefresh) {
								listView.stopRefresh();
								// The list is cleared only for a pull refresh, so the new page
								// replaces the old items; load-more appends to them.
								questions.clear();
								isPullRefresh = false;
							} else if (isLoadMore) {
								listView.stopLoadMore();
								isLoadMore = false;
							} else {
								hideLoading();
							}
							List<FaqQuestion> myQuestionList = new ArrayList<FaqQuestion>();
							List<FaqQuestion> otherQuestionList = new ArrayList<FaqQuestion>();
							// The split keeps response order within each group. For example, a
							// response of A(other), B(mine), C(other) is appended as B, A, C.
							for (FaqQuestion question : response) {
								if (question.getUid().equals(UserSession.getUid())) {
									myQuestionList.add(question);
								} else {
									otherQuestionList.add(question);
								}
							}
							questions.addAll(myQuestionList);
							questions.addAll(otherQuestionList);
							showQuestions(questions);
							hideLoading();
						}
					} else {
						// A null response is handled like a network error.
						onRequestFailed();
					}
				}
			},
					new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							onRequestFailed();
						}
					});
			// The request is tagged with logTag so that releaseResources can cancel it.
			BaseApplication.getInstance().addRequest(request, logTag);
		} else {
			hideLoading();
			setLoadErrVisible(true);
		}
	}
	
	private void onRequestFailed() {
		// A failure during a gesture keeps the current list and shows a toast. A failure on a
		// plain load turns off load-more and shows the retry error view.
		if (isPullRefresh) {
			listView.stopRefresh();
			isPullRefresh = false;
			ToastUtil.show(activity, R.string.global_generic_server_down);
		} else if (isLoadMore) {
			listView.stopLoadMore();
			isLoadMore = false;
			ToastUtil.show(activity, R.string.global_generic_server_down);
		} else {
			listView.setPullLoadEnable(false);
			hideLoading();
			setLoadErrVisible(true);
		}
	}
	
	private void showQuestions(List<FaqQuestion> questionList) {
		// The adapter reads the questions field directly. It is wrapped in AdapterWrapper, which
		// is given the list view, and only a newly built adapter is attached.
		if (adapter == null) {
			adapter = new FaqChildAdapter(this, questions, false);
			adapter.setItemListener(this);
			AdapterWrapper deleteAdapter = new AdapterWrapper(adapter);
			deleteAdapter.setListView(listView);
			listView.setAdapter(deleteAdapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onVoiceClick(int groupPosition, int childPosition, final FaqQuestion question, final View convertView) {
		// The previous icon and playing flag are reset before a new clip starts.
		if (playingImage != null) {
			playingImage.setImageResource(R.drawable.faq_voice_img3);
			playingImage = null;
		}
		if (playingQuestion != null) {
			playingQuestion.playing = false;
			playingQuestion = null;
		}
		playingQuestion = question;
		// The icon and duration are updated only after the player is prepared. The duration is
		// converted from milliseconds to whole seconds: 7450 ms is shown as 7'.
		AudioPlayer.play(question.getVoiceUrl(), new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				playingQuestion.playing = true;
				playingImage = (ImageView) convertView.findViewById(R.id.faq_mian_child_question_palyer_state);
				playingImage.setImageResource(R.drawable.faq_voice_bt);
				playingAnimation = (AnimationDrawable) playingImage.getDrawable();
				playingAnimation.start();
				int duration = mp.getDuration() / 1000;
				playingQuestion.voiceLength = duration;
				TextView time = (TextView) convertView.findViewById(R.id.faq_mian_child_question_palyer_time);
				time.setText(duration + "'");
			}
		}, new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				// These null checks cover fields that a later click may already have cleared.
				if (playingQuestion != null) {
					playingQuestion.playing = false;
				}
				if (playingImage != null) {
					playingImage.setImageResource(R.drawable.faq_voice_img3);
				}
			}
		});
	}
	
	@Override
	public void onVoicePlay(int groupPosition, int childPosition, FaqQuestion question, View convertView) {
		// Unlike onVoiceClick, this method starts the icon animation at once and only attaches a
		// completion listener; it does not start playback itself.
		if (playingImage != null) {
			playingImage.setImageResource(R.drawable.faq_voice_img3);
			playingImage = null;
		}
		if (playingQuestion != null) {
			playingQuestion.playing = false;
			playingQuestion = null;
		}
		playingImage = (ImageView) convertView.findViewById(R.id.faq_mian_child_question_palyer_state);
		playingImage.setImageResource(R.drawable.faq_voice_bt);
		playingAnimation = (AnimationDrawable) playingImage.getDrawable();
		playingAnimation.start();
		playingQuestion = question;
		newQuestion.playing = true;
		AudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playingQuestion.playing = false;
				playingAnimation.stop();
				playingImage.setImageResource(R.drawable.faq_voice_img3);
			}
		});
	}
	
	@Override
	protected void onPause() {
		// Audio is released whenever the activity leaves the foreground.
		AudioPlayer.release();
		super.onPause();
	}
	
	@Override
	protected void onDestroy() {
		// The observer field is nulled after unregistering, so a repeated call does nothing.
		unregisterObserver();
		super.onDestroy();
	}
	
	/******************************
	 * 
	 * 数据源变化时刷新列表的监听
	 * 
	 ****************************/
	private class QuestionChangeObserver extends ContentObserver {
		public QuestionChangeObserver(Handler handler) {
			super(handler);
		}
		
		@Override
		public void onChange(boolean selfChange) {
			isReload = true;
			scheduleRefresh();
			super.onChange(selfChange);
		}
	}
	
	private final Handler refreshHandler = new Handler();
	/**
	 * The scheduled reload counts as a pull refresh: no full-screen loading view is shown, and
	 * questions is cleared once a non-empty page arrives.
	 */
	private final Runnable refreshRunnable = new Runnable() {
		@Override
		public void run() {
			isReload = true;
			isPullRefresh = true;
			loadData();
		}
	};
	
	public void scheduleRefresh() {
		// Changes close together collapse into one delayed reload.
		refreshHandler.removeCallbacks(refreshRunnable);
		// Each change restarts the delay. For example, changes at 0 ms and 600 ms cause a single
		// reload at 1600 ms.
		refreshHandler.postDelayed(refreshRunnable, 1000);
	}
	
	private void unregisterObserver() {
		if (observer != null) {
			getContentResolver().unregisterContentObserver(observer);
			observer = null;
		}
	}
	
	@Override
	protected void releaseResources() {
		// Cancels every Volley request queued under logTag, including any list request still in
		// flight.
		BaseApplication.getInstance().cancelRequests(logTag);
	}
	
}
