/*
 * Shows the current user's questions and answers, either as chapter groups in an expandable list
 * or as a flat list, and lets the user play voice answers, ask follow-ups, resend and delete
 * questions. onResume picks a start path from the session user id, the push extra and a stored
 * per-user flag. Loads go through the ChapterSelector, whose results come back to loadHandler as
 * numbered messages or to the list, string and map callbacks. The paging flags and page fields are
 * shared state: every refresh, load-more and content-change path sets them first, and the result
 * handlers read them to decide which indicator to stop and how to render.
 */
package com.obdera.chinaacc.phone.faq.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.chinaacc.phone.faq.adapter.EssenceAdapter;
import com.obdera.chinaacc.phone.faq.adapter.FaqChildAdapter;
import com.obdera.chinaacc.phone.faq.adapter.FaqVoiceListener;
import com.obdera.chinaacc.phone.faq.entity.ChapterQuestion;
import com.obdera.chinaacc.phone.faq.entity.FaqQuestion;
import com.obdera.chinaacc.phone.faq.dao.FaqDao;
import com.obdera.chinaacc.phone.faq.image.AudioPlayer;
import com.obdera.chinaacc.phone.faq.ui.widget.ChapterSelector;
import com.obdera.chinaacc.phone.faq.ui.widget.FaqMainView;
import com.obdera.chinaacc.phone.faq.ui.widget.OnContinueAskListener;
import com.obdera.chinaacc.phone.faq.ui.widget.ResultCallback;
import com.obdera.chinaacc.phone.faq.view2.CustomAlertDialog;
import com.obdera.chinaacc.phone.login.LoginActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.EListView;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.frame.widget.XListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Serves as the voice listener for both adapters and as the load listener of the expandable list,
 * while the flat list reports to pullListener.
 */
public class FaqMainActivity extends BaseUIActivity implements
		FaqVoiceListener, EListView.LoadListener {

	private FaqMainView mainView;
	/**
	 * The group list that the adapters and row listeners index by groupPosition; every load clears
	 * and refills it in place, so listeners read whatever was rendered last.
	 */
	private List<ChapterQuestion> faqQuestions = new ArrayList<ChapterQuestion>();                                   //问答列表数据
	/**
	 * Read from the "update" intent extra; when true, onResume sends one extra request with type
	 * "2" and then clears it so it fires only once.
	 */
	private boolean updateOnResume;

	/**
	 * Handed to ChapterSelector with each request; it is false only during load-more.
	 */
	private boolean reloadFromStart = true;
	/**
	 * loadingMore and refreshing mark which pull indicator is active, so the result and error
	 * paths know which one to stop.
	 */
	private boolean loadingMore = false;
	private boolean refreshing = false;

	/**
	 * True until the first message 10 arrives; while it holds, onResume shows the loading view and
	 * loads stored questions for a user with the subject flag.
	 */
	private boolean initialLoad = true;
	/**
	 * True until the first network result is handled; together with dataLoaded it decides whether
	 * an empty or failed result shows the empty state or the error view.
	 */
	private boolean firstPageLoad = true;
	private boolean dataLoaded = false;

	private int pageOffset = 0;
	/**
	 * Starts at 30, doubles on each load-more, and goes back to 30 on refresh, user change and
	 * content change.
	 */
	private int pageSize = 30;

	private String keyword = "";       //关键字
	private String userId = "";        //用户ID
	/**
	 * The last list delivered by loadHandler message 10; the expandable adapter expands its groups
	 * from this list.
	 */
	private List<ChapterQuestion> receivedQuestions;            // 请求返回的列表数据
	private EssenceAdapter expandAdapter;
	private FaqChildAdapter questionAdapter;
	private QuestionChangeObserver changeObserver;              //问答内容改变监听
	private SubmitResultReceiver submitReceiver;
	private ChapterSelector dataManager;
	private AnimationDrawable playingAnimation;
	private List<Video> publicObjectList;

	@Override
	protected View createBodyView() {
		mainView = new FaqMainView(this);
		return mainView;
	}

	@Override
	protected void initData() {
		// Kept so that onResume can compare it with the session and detect a user switch.
		userId = UserSession.getUid();
		changeObserver = new QuestionChangeObserver(new Handler());
		// Any notification under FaqDao.insertUri, including its descendants, triggers
		// QuestionChangeObserver until releaseResources unregisters it.
		registerDataObserver();
		dataManager = new ChapterSelector(activity);
		updateOnResume = getIntent().getBooleanExtra("update", false);
		FaqDao.deleteOrphanQuestions();
	}

	private void registerDataObserver() {
		getContentResolver().registerContentObserver(FaqDao.insertUri, true, changeObserver);
	}


	private void unregisterDataObserver() {
		if (changeObserver != null) {
			getContentResolver().unregisterContentObserver(changeObserver);
			changeObserver = null;
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void bindListeners() {
		// Both lists get the same key, built from a fixed prefix and the user id.
		mainView.setXListLoadListener(pullListener, "1103"+UserSession.getUid());
		mainView.setEListLoadListener(this, "1103"+UserSession.getUid());
		mainView.getExpandableListView().setPullRefreshEnable(true);
		mainView.getExpandableListView().setPullLoadEnable(true);
		setFaqRetryListener(retryClickListener);
	}

	@Override
	public void onRefresh() {
		mainView.getExpandableListView().setPullLoadEnable(true);
		reloadFromStart = true;
		refreshing = true;
		loadingMore = false;
		pageOffset = 0;
		pageSize = 30;
		if (NetworkUtil.isNetworkAvailable(activity)) {
			if (hasSubjectData()) {
				requestQuestions("");
			} else {
			 checkFreeTimes();	
			}
		} else {
			if (hasSubjectData()) {
				loadQuestions();
			} else {
				finishRefresh("");
				ToastUtil.showResToast(activity, R.string.global_no_internet);
			}
		}
	}

	@Override
	public void onLoadMore() {
		reloadFromStart = false;
		loadingMore = true;
		refreshing = false;
		// Each load-more asks for twice the last size, so 30 becomes 60 and then 120.
		pageSize = pageSize+pageSize;
		requestQuestions("");
	}

	@Override
	protected void loadData() {
		titleView.setRightText("提问");
		titleView.setTitle("我的答疑");
	}



	@Override
	protected void onBackClick() {
		finish();
	}

	@Override
	protected void onRightClick() {
		com.analytics.agent.StatisticsAgent.onEvent(this,"tabmyAnswerNew");
		// Users with the subject flag go straight to asking; otherwise a stored free-ask count of
		// "0" blocks with a toast and any other value opens the major picker.
		if(hasSubjectData()){
			startActivity(new Intent(activity, FaqCourseActivity.class));
			animateParentUp();
		}else{
			if ("0".equals(AppPreferences.getInstance().getFreeTimes(UserSession.getUid()))) {
				ToastUtil.showResToast(activity, R.string.faq_no_3free_ask);
			}else{
				startActivity(new Intent(activity, FaqMajorActivity.class));
				animateParentUp();
			}
		}
	}


	@Override
	protected void onResume() {
		super.onResume();
		// The empty-state arrow restarts on each resume while the empty view shows and no data has
		// arrived.
		if (mainView.isNoFaqShowing()&&!dataLoaded) {
			mainView.startArrowAnimation();
		}
		// 用户ID不同，重新初始化
		if (!UserSession.getUid().equals(userId)) {
			userId = UserSession.getUid();
			resetAndReload();
			
		} else if (isPushLaunch()) {
			if (UserSession.isLoggedIn()) {
				userId = UserSession.getUid();
				
				loadLocalData();	
			} else {
				startActivity(new Intent(activity, LoginActivity.class));
			}
		} else if (hasSubjectData()) {// 登陆状态
			if (initialLoad) {
				showLoading();
				loadQuestions();
				
			}
		} else {
			loadLocalData();
		}
		if (updateOnResume) {
			requestQuestions("2");
			updateOnResume = false;
		}
	}

	/**
	 * 检验是否推送启动
	 */
	private boolean isPushLaunch() {
		String state = getIntent().getStringExtra("isPush");
		// Only the exact value "1" counts; a missing or empty extra yields false.
		return state != null && !"".equals(state) && "1".equals(state);
	}
	
	/**
	 * 判断是否有数据
	 */
	private boolean hasSubjectData() {
		// The flag is stored per user and written by saveHasDataFlag after the course check; most
		// load paths branch on it.
		return AppPreferences.getInstance().isSubject(UserSession.getUid());
	}

	/**
	 * 判断是否有数据
	 * @param isSubject
	 */
	private void saveHasDataFlag(boolean isSubject) {
		// Writes under the cached userId while hasSubjectData reads with the live session id; the
		// two match once onResume has synced them.
		AppPreferences.getInstance().setSubject(userId,isSubject);
	}

	/**
	 * 用户ID有变化，重新初始化
	 */
	private void resetAndReload() {
		// Clears paging, load flags and the list so the next result is handled as a first load for
		// the new user.
		pageOffset = 0;
		pageSize = 30;
		firstPageLoad = true;
		dataLoaded = false;
		mainView.hideNoFaq();

		faqQuestions.clear();

		if (hasSubjectData()) {
			loadQuestions();
		} else {
			loadLocalData();
		}
	}
	
	/**
	 * 获取本地数据
	 */
	private void loadLocalData() {
		// The result arrives at loadHandler as a numbered message.
		dataManager.loadVideoList(loadHandler, userId);
	}

	/**
	 * 获取服务器数据
	 */
	private void checkPublicObjects() {
		// Online, the course lookup answers through publicObjectsCallback; offline, showLoadError
		// ends the indicators.
		if (NetworkUtil.isNetworkAvailable(activity)) {
			dataManager.setMapCallback(publicObjectsCallback);
			dataManager.loadMyCourses();
		} else {
			showLoadError();
		}
	}

	/**
	 * 获取服务器数据
	 */
	private void loadQuestions() {
		// Reads the stored questions for the current window; the list arrives at loadHandler as
		// message 10.
		dataManager.loadChapterQuestions(loadHandler, pageOffset, pageSize, userId);
	}

	/**
	 * 内容刷新
	 * @param type
	 */
	private void requestQuestions(String type) {
		// Results come back through dataListener, whose loadType decides the list: "1" fills the
		// flat list, anything else the expandable one.
		if (NetworkUtil.isNetworkAvailable(activity)) {
			dataManager
					.loadQuestionList(faqQuestions, reloadFromStart, pageSize, keyword, userId, type);
			dataManager.setListCallback(dataListener);
		} else {
			showLoadError();
		}
	}

	/**
	 * 请求免费咨询
	 */
	private void checkFreeTimes() {
		if (NetworkUtil.isNetworkAvailable(activity)) {
			dataManager.loadFreeCount(userId);
			dataManager.setStringCallback(freeTimesCallback);
		} else {
			showLoadError();
		}
	}

	/**
	 * 回调解析服务器返回数据
	 */
	private Handler loadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10:
				if (initialLoad) {
					// Only reached while initialLoad is true, so this sets it to false and the
					// loading view is hidden once.
					initialLoad = !initialLoad ? true : false;
					hideLoading();
				}
				// Message 10 carries the question list; it is kept in receivedQuestions for group
				// expansion before rendering.
				receivedQuestions=(List<ChapterQuestion>) msg.obj;
				dataLoaded = true;
				onQuestionsReceived(receivedQuestions);
				break;
			case 20:
				// Message 20 marks data as not loaded and falls back to a network request.
				dataLoaded = false;
				requestQuestions("");    	//更新界面的刷新
				break;
			case 50:
				// Message 50 carries a video list; the subject flag is saved as true and stored
				// questions load next.
				publicObjectList = (List<Video>) msg.obj;
				saveHasDataFlag(true);
				loadQuestions();
				break;
			case 60:
				// Message 60 starts the online course check.
				checkPublicObjects();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 接受服务器数据
	 * @param questions
	 */
	private void onQuestionsReceived(List<ChapterQuestion> questions) {
		// Results from here always replace the whole list. On the first load a network request
		// follows, so stored data shows first and the network result arrives after it.
		String loadType = "";
		if (loadingMore) {
			mainView.stopAllLoadMore();
			loadingMore = false;
			faqQuestions.clear();
			faqQuestions.addAll(questions);
			renderQuestions(faqQuestions, loadType);
		} else {
			finishRefresh(loadType);
			faqQuestions.clear();
			faqQuestions.addAll(questions);
			renderQuestions(faqQuestions, loadType);
			// 第一次加载时再请求一次
			if (firstPageLoad) {
				requestQuestions("");
			}
		}
	}

	/**
	 * 加载数据
	 * @param questions
	 * @param loadType
	 */
	private void onQuestionsLoaded(List<ChapterQuestion> questions,
								   String loadType) {
		// 说明数据已经完全显示
		if (questions.size() == 0) {
			finishRefresh(loadType);
			finishLoadMore(loadType);
			if (firstPageLoad) {
				// firstPageLoad is true here, so this clears it.
				firstPageLoad = !firstPageLoad ? true : false;
				if (!dataLoaded) {
					renderQuestions(faqQuestions, loadType);
					mainView.getXListView().setVisibility(View.GONE);
					mainView.getExpandableListView().setVisibility(View.GONE);
					mainView.showNoFaq();
					mainView.startArrowAnimation();
				}
			}
			if (loadingMore) {
				// A load-more that returns nothing falls back to reading stored questions.
				mainView.stopAllLoadMore();
				loadQuestions();
			}
		} else {
			if (loadingMore) {
				mainView.stopAllLoadMore();
				faqQuestions.clear();
				faqQuestions.addAll(questions);
				renderQuestions(faqQuestions, loadType);
			} else if (refreshing || firstPageLoad) {
				if (firstPageLoad) {
					firstPageLoad = false;
				}
				// For a logged-in user the network result only triggers a reload from the local
				// store, and that reload reaches the screen through loadHandler message 10. Returning
				// here keeps the list from being rendered twice.
				if (hasSubjectData()) {
					loadQuestions();
					return;
				} else {
					faqQuestions.clear();
					finishRefresh(loadType);
				}
				faqQuestions.clear();
				faqQuestions.addAll(questions);
				renderQuestions(faqQuestions, loadType);
			} else {
				// Results that arrive while neither paging nor refreshing replace the list as they
				// are.
				faqQuestions.clear();
				faqQuestions.addAll(questions);
				renderQuestions(faqQuestions, loadType);
			}
		}
	}

	/**
	 * 加载更多
	 * @param loadType
	 */
	private void finishLoadMore(String loadType) {
		// loadType "1" stops the flat list's footer; other types call stopAllLoadMore.
		if (loadingMore) {
			if ("1".equals(loadType)) {
				mainView.stopLoadMore();
			} else {
				mainView.stopAllLoadMore();
			}
		}
	}

	/**
	 * 刷新
	 * @param loadType
	 */
	private void finishRefresh(String loadType) {
		// Acts only while refreshing and clears the flag, so a second call in the same cycle does
		// nothing; "1" picks the flat list's header.
		if (refreshing) {
			if ("1".equals(loadType)) {
				mainView.stopRefresh();
			} else {
				mainView.stopExpandableRefresh();
			}
			refreshing = false;
		}
	}
	
	/**
	 * 解锁免费试用
	 */

	private void onFreeTimesUnlocked() {
		// Shows the free-ask view and fills the flat list with a type "1" request.
		mainView.showFreeTimes();
		requestQuestions("1");	
	}
	
	/**
	 * 判断和加载请求回来的数据
	 */
	private void renderQuestions(List<ChapterQuestion> questions,
			String loadType) {
		// The empty view is hidden even when the list is null or empty, in which case nothing else
		// changes.
		mainView.hideNoFaq();
		if (questions != null && questions.size() > 0) {
			if ("1".equals(loadType)) {
				mainView.getXListView().setVisibility(View.VISIBLE);
				mainView.getXListView().setPullLoadEnable(true);
				mainView.getExpandableListView().setVisibility(View.GONE);
				if (questionAdapter == null) {
					// This local list shadows the field; it copies the ChapterQuestion rows into a
					// list of FaqQuestion for the flat adapter and leaves the field untouched.
					ArrayList<FaqQuestion> faqQuestions = new ArrayList<FaqQuestion>();
					for (FaqQuestion faqQuestion : questions) {
						faqQuestions.add(faqQuestion);
					}
					questionAdapter = new FaqChildAdapter(activity,
							faqQuestions, false);
					mainView.getXListView().setAdapter(questionAdapter);
					questionAdapter.setItemListener(this);
				} else {
					ArrayList<FaqQuestion> faqQuestions = new ArrayList<FaqQuestion>();
					for (FaqQuestion faqQuestion : questions) {
						faqQuestions.add(faqQuestion);
					}
					questionAdapter.setQuestions(faqQuestions);
					questionAdapter.notifyDataSetChanged();
				}
			} else {
				mainView.getXListView().setVisibility(View.GONE);
				mainView.getExpandableListView().setVisibility(View.VISIBLE);

				// Every caller passes the faqQuestions field, which is cleared and refilled in
				// place, so after the adapter is built once a notify is enough to show new rows.
				if (expandAdapter == null) {
					expandAdapter = new EssenceAdapter(activity, questions,
							false);
					expandAdapter.setVoiceListener(this);
					mainView.getExpandableListView().setAdapter(expandAdapter);
					// Groups are expanded from receivedQuestions, the last list handed over by
					// loadHandler, not from the questions parameter.
					expandAdapter.expandAllGroups(mainView.getExpandableListView(),receivedQuestions);
				} else {
					// No case in loadHandler handles message 1111, so the delayed message reaches the
					// default branch and does nothing.
					loadHandler.sendEmptyMessageDelayed(1111, 1000);
					expandAdapter.notifyDataSetChanged();
					expandAdapter.expandAllGroups(mainView.getExpandableListView(),receivedQuestions);
				}
				// The row listeners are attached again on each render; they read rows from
				// faqQuestions by group and child position.
				expandAdapter.setGroupClickListener(detailListener);
				expandAdapter.setContinueAskListener(askListener);
				expandAdapter.setResendListener(uploadListener);
				expandAdapter.setDeleteListener(deleteListener);
			}
		}
	}

	/**
	 * The row being played and its views; each new play resets the previous ones so only one row
	 * shows as playing.
	 */
	private FaqQuestion playingQuestion;
	private ImageView playingIcon;
	private TextView playingTimeView;
	
	@Override
	public void onVoiceClick(int groupPosition, int childPosition,
			FaqQuestion question, final View view) {
		// Resets the previous row first, then AudioPlayer prepares the URL; the icon animation and
		// length text change only once the player is prepared.
		if (playingIcon != null) {
			playingIcon.setImageResource(R.drawable.faq_voice_img3);
			playingIcon = null;
		}
		if (playingQuestion != null) { 
			playingQuestion.playing = false;
			playingQuestion = null;
		}	
		playingQuestion = question;
		AudioPlayer.play(question.getVoiceUrl(),
				new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer player) {
						playingQuestion.playing = true;
						playingIcon = (ImageView) view
								.findViewById(R.id.faq_mian_child_question_palyer_state);
						playingIcon.setImageResource(R.drawable.faq_voice_bt);
						playingAnimation = (AnimationDrawable) playingIcon
								.getDrawable();
						playingAnimation.start();

						int duration = player.getDuration();
						// The duration in milliseconds is cut to whole seconds, e.g. 12750 ms
						// gives 12, shown as "12'" and stored on the question.
						int second = duration / 1000;
						playingQuestion.voiceLength = second;
						playingTimeView = (TextView) view
								.findViewById(R.id.faq_mian_child_question_palyer_time);
						playingTimeView.setText(second + "'");
					}

				}, new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						// A later play may have cleared these fields, hence the null checks.
						if (playingQuestion != null)
							playingQuestion.playing = false;
						if (playingIcon != null)
							playingIcon.setImageResource(R.drawable.faq_voice_img3);
					}
				});
	}

	@Override
	public void onVoicePlay(int groupPosition, int childPosition,
			FaqQuestion question, final View view) {
		// Unlike onVoiceClick, this shows the playing state at once and only swaps the completion
		// listener on AudioPlayer; it starts no playback itself.
		if (playingIcon != null) {
			playingIcon.setImageResource(R.drawable.faq_voice_img3);
			playingIcon = null;
		}
		if (playingQuestion != null) { // 首先恢复上一次的状态
			playingQuestion.playing = false;
			playingQuestion = null;
		}
		playingQuestion = question;
		playingIcon = (ImageView) view
				.findViewById(R.id.faq_mian_child_question_palyer_state);
		playingIcon.setImageResource(R.drawable.faq_voice_bt);
		playingAnimation = (AnimationDrawable) playingIcon.getDrawable();
		playingAnimation.start();
		playingQuestion.playing = true;
		AudioPlayer
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

					@Override
					public void onCompletion(MediaPlayer mp) {
						playingQuestion.playing = false;
						playingAnimation.stop();
						playingIcon.setImageResource(R.drawable.faq_voice_img3);
					}
				});
	}

	/**
	 * 加载失败时结束刷新和加载更多
	 */
	private void showLoadError() {
		// Ends whichever indicator is active; the full error view shows only when the first load
		// fails with nothing shown.
		if (refreshing) {
			mainView.stopRefresh();
			refreshing = false;
		}
		if (loadingMore) {
			mainView.stopLoadMore();
			loadingMore = false;
		}
		if (firstPageLoad && !dataLoaded) {
			setLoadErrVisible(true);
		}
	}

	/**
	 * 刷新监听
	 */
	private XListView.LoadListener pullListener = new XListView.LoadListener() {

		@Override
		public void onRefresh() {
			// Same decision as onRefresh, but the offline case without the flag stops the flat
			// list's header with "1".
			reloadFromStart = true;
			refreshing = true;
			loadingMore = false;
			pageOffset = 0;
			pageSize = 30;
			
			if (NetworkUtil.isNetworkAvailable(activity)) {
				if (hasSubjectData()) {
					requestQuestions("");
				} else {
					checkFreeTimes();
				}
			} else {
				if (hasSubjectData()) {
					loadQuestions();
				} else {
					finishRefresh("1");
					ToastUtil.showResToast(activity, R.string.global_no_internet);
				}
			}
		}

		@Override
		public void onLoadMore() {
			reloadFromStart = false;
			loadingMore = true;
			refreshing = false;
			// The list variant also reads from the start and doubles the size. For example
			// offset 0 and size 30 become offset 0 and size 60.
			pageOffset = 0;
			pageSize = pageSize +pageSize;
			requestQuestions("1");
		}
	};

	/**
	 * 加载数据
	 */
	private ChapterSelector.ListCallback dataListener = new ChapterSelector.ListCallback() {

		@Override
		public void onSuccess(List<ChapterQuestion> chapters,
									String loadType) {
			// A null list is handled like a failure.
			if (chapters != null) {
				onQuestionsLoaded(chapters, loadType);
			} else {
				showLoadError();
			}
		}

		@Override
		public void onFailure() {
			showLoadError();
		}
	};

	/**
	 * 3次免费咨询
	 */
	private ResultCallback<String> freeTimesCallback = new ResultCallback<String>() {
		@Override
		public void onSuccess(String result) {
			// Null or empty fails the load; "0" stores a zero count so onRightClick blocks new
			// asks, "1" to "3" unlock the free view with that count, and any other value is an
			// error. Every valid case requests the flat list.
			if (result == null || "".equals(result)) {
				showLoadError();
			} else {
				if ("0".equals(result)) {
					AppPreferences.getInstance().setFreeTimes(userId,"0");
					mainView.showToastFreeTimes();
					requestQuestions("1");
				} else if ("1".equals(result)) {
					onFreeTimesUnlocked();
					mainView.setFreeTimes("1");
				} else if ("2".equals(result)) {
					onFreeTimesUnlocked();
					mainView.setFreeTimes("2");
				} else if ("3".equals(result)) {
					onFreeTimesUnlocked();
					mainView.setFreeTimes("3");
				} else {
					showLoadError();
				}
			}
		}

		@Override
		public void onFailure() {
			showLoadError();
		}
	};

	/**
	 *  判断是否已试听
	 */
	private ResultCallback<Map<String, Object>> publicObjectsCallback = new ResultCallback<Map<String, Object>>() {
		@Override
		public void onSuccess(Map<String, Object> result) {
			// The map's "code" must be "1"; then a non-empty "publicObjects" list sets the subject
			// flag and loads stored questions, while an empty or missing one clears the flag and
			// checks free asks.
			String code = (String) result.get("code");
			if ("1".equals(code)) {
				publicObjectList = (List<Video>) result
						.get("publicObjects");

				if (publicObjectList != null && publicObjectList.size() > 0) {
					saveHasDataFlag(true);
					loadQuestions();
				} else {
					saveHasDataFlag(false);
					checkFreeTimes();
				}
			} else {
				showLoadError();
			}
		}

		@Override
		public void onFailure() {
			showLoadError();
		}
	};

	/**
	 * 重新加载
	 */
	private View.OnClickListener retryClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Both flags are cleared just above, so a user with the flag always gets the loading
			// text on retry; others restart from loadLocalData.
			refreshing = false;
			loadingMore = false;
			reloadFromStart = true;
			if (hasSubjectData()) {
				if (!refreshing && !loadingMore) {
					setLoadingText(getResources().getString(R.string.global_loading));
				}
				requestQuestions("");
			} else {
				loadLocalData();
			}
		}
	};

	/**
	 * 继续提问的监听器
	 */
	private OnContinueAskListener askListener = new OnContinueAskListener() {
		@Override
		public void onContinueAsk(View view, int groupPosition, int childPosition) {
			// groupPosition indexes faqQuestions, so it must match the rendered list; on
			// RESULT_OK, onActivityResult scrolls the expandable list to the top.
			ChapterQuestion catalog = faqQuestions.get(groupPosition);
			Intent intent = new Intent(activity, FaqAskPortraitActivity.class);
			if (catalog != null) {
				intent.putExtra("type", 4);
				intent.putExtra("question", catalog);
				intent.putExtra("title", stripSiteName(catalog.getTitle()));
			}
			startActivityForResult(intent, 2222);
			overridePendingTransition(R.anim.zoom_enter, 0);
		}
	};

	/**
	 * 查看全部咨询的监听器
	 */
	private OnContinueAskListener detailListener = new OnContinueAskListener() {
		@Override
		public void onContinueAsk(View view, int groupPosition, int childPosition) {
			ChapterQuestion catalog = faqQuestions.get(groupPosition);
			if (catalog != null) {
				Intent i = new Intent(activity, FaqNewInfoActivity.class);         //faq 详细
				i.putExtra("question", catalog);
				i.putExtra("isessence", false);								  	//是否是精华
				catalog.getReplyState();
				// A reply state of "0" opens the detail as a question; every other state opens it
				// as not one.
				if("0".equals(catalog.getReplyState())){
					i.putExtra("isquestion", true);
				}else
				{
					i.putExtra("isquestion", false);
				}
				startActivity(i);
			}
		}
	};

	/**
	 * 上传监听
	 */
	private OnContinueAskListener uploadListener = new OnContinueAskListener() {
		@Override
		public void onContinueAsk(View view, int groupPosition, int childPosition) {
			// The row is resent through the submit service; the receiver is registered on first
			// use and its broadcasts dismiss the progress dialog shown here.
			FaqQuestion question = faqQuestions.get(groupPosition).getQuestions().get(childPosition);
			if (question != null) {
				showProgressDialog(getResources().getString(
						R.string.global_uploading));
				if (submitReceiver == null) {
					submitReceiver = new SubmitResultReceiver();
					registerReceiver(submitReceiver, new IntentFilter(
							"com.obdera.faq.submit"));
				}
				dataManager.startSubmitService(question, null, "1", null, 4);
			}
		}
	};
	
	
	private OnContinueAskListener deleteListener = new OnContinueAskListener() {
		@Override
		public void onContinueAsk(View view, int groupPosition, int childPosition) {
			FaqQuestion question = faqQuestions.get(groupPosition).getQuestions().get(childPosition);
			// Only questions with submit status "2" can be deleted.
			if (question != null&&"2".equals(question.getSubmitStatus())) {
				confirmDelete(question);
			}
		}
	};

	private void animateParentUp() {
		// getParent is null unless this activity is embedded in a parent activity, which then gets
		// the slide-up transition.
		Activity parent = getParent();
		if (parent != null) {
			parent.overridePendingTransition(R.anim.activity_up_in, 0);
		}
	};
	
	
	 @Override
     protected void onPause() {
         super.onPause();
         // Resets the playing row and stops its animation before audio stops, so the row does not
         // still show as playing on return.
         if (playingQuestion != null && playingIcon != null
                 && playingQuestion.playing == true) {
             playingQuestion.playing = false;
             playingIcon.setImageResource(R.drawable.faq_voice_img3);
             playingAnimation.stop();
         }
         AudioPlayer.stop();
     }
	 
	 
     @Override
     protected void onDestroy() {
         AudioPlayer.release();
         super.onDestroy();
     }


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on the result code only, so any child activity finishing with RESULT_OK scrolls
		// the expandable list to the top.
		switch (resultCode) {
		case RESULT_OK:
			mainView.getExpandableListView().setSelection(0);
			break;
		}
	};
	
	protected String stripSiteName(String name) {
    	// Every occurrence of the site name followed by a space is removed from the title. A null
    	// name is returned as it is.
    	if (name != null && name.contains(getSiteName() + " "))
    		return name.replace(getSiteName() + " ", "");
    	return name;
    }
    
    public String getSiteName() {
    	return getResources().getString(R.string.site_name);
    }
    
	/**
	 * 删除提问
	 * @param question
	 */
	private void confirmDelete(final FaqQuestion question){
		 // Only the button with id is deletes, through ChapterSelector with the current userId;
		 // either button closes the dialog.
		 final CustomAlertDialog dialog = new CustomAlertDialog(activity,R.style.MyDialogStyle);
		 dialog.show();
		 dialog.setButtons(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (v.getId() == R.id.is) {
							dialog.cancel();
							dataManager.removeSubmittedQuestion(question,userId);
						} else if (v.getId() == R.id.no) {
							dialog.cancel();
						}
					}
				},"确定删除该条提问吗？","取消","确定");
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
       // Back finishes the activity, and the event still goes to super.
       if (keyCode == KeyEvent.KEYCODE_BACK) {
           finish();
       }
       return super.onKeyDown(keyCode, event);
	}
	
    @Override
    protected void releaseResources() {
        // Cancels pending requests tagged with logTag, then drops the observer, audio and
        // receiver; nulling the receiver lets a later upload register a new one.
        BaseApplication.getInstance().cancelRequests(logTag);
        unregisterDataObserver();
        AudioPlayer.release();
        if (submitReceiver != null) {
            unregisterReceiver(submitReceiver);
        }
        this.submitReceiver = null;
    }

	/**
	 * 接收发送状态的广播
	 */
	private class SubmitResultReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent intent) {
			if (intent != null) {
				// Each listed type dismisses the progress dialog from uploadListener; an unknown
				// or missing type, read as 0, leaves it open.
				switch (intent.getIntExtra("type", 0)) {
				case 257:// 提问成功
					dismissProgressDialog();
					ToastUtil.showResToast(activity, R.string.faq_ask_success);
					break;
				case 258:// 提问失败
					ToastUtil.showResToast(activity, R.string.faq_ask_fault_saved);
					dismissProgressDialog();
					break;
				case 259:
					dismissProgressDialog();
					ToastUtil.showTextToast(getApplicationContext(), "网络错误，请检查网络重试");
					break;
				case 260:
					dismissProgressDialog();
					// Type 260 shows the text from the "msg" extra.
					String info = intent.getStringExtra("msg");
					ToastUtil.showTextToast(FaqMainActivity.this, info);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * 数据改变监听
	 */
	private class QuestionChangeObserver extends ContentObserver {
		public QuestionChangeObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// Resets paging like a refresh, then after 100 ms makes the same online and offline
			// choice as onRefresh, except that offline without the flag only shows a toast.
			reloadFromStart = true;
			refreshing = true;
			loadingMore = false;
			pageOffset = 0;
			pageSize = 30;
			
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if (NetworkUtil.isNetworkAvailable(activity)) {
						if (hasSubjectData()) {
							requestQuestions("");
							// Counts network reloads caused by content changes, for logging only.
							onChangeCount++;
							LogUtil.info("onChangeTime=", onChangeCount + "次");
						} else {
							checkFreeTimes();
						}
					} else {
						if (hasSubjectData()) {
							loadQuestions();
						} else {
							ToastUtil.showResToast(activity, R.string.global_no_internet);
						}
					}
				}
			}, 100);
			super.onChange(selfChange);
		}
	}

	/**
	 * Only incremented and logged by QuestionChangeObserver.
	 */
	int onChangeCount = 0;

}
