/*
 * Shows one tab of FAQ questions in an XListView with pull-to-refresh and load-more both turned
 * off. setData must run before the fragment resumes. On each resume, the source "other" fetches
 * the board's questions from the network and drops the current user's own; any other source reads
 * the local database through FaqDao. The fragment also serves as the adapter's voice listener. It
 * keeps a single playing question and icon, so starting a clip resets the one before it.
 */
package com.obdera.chinaacc.phone.faq.ui.widget;

import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.faq.adapter.FaqChildAdapter;
import com.obdera.chinaacc.phone.faq.adapter.FaqVoiceListener;
import com.obdera.chinaacc.phone.faq.entity.FaqEntity;
import com.obdera.chinaacc.phone.faq.entity.FaqQuestion;
import com.obdera.chinaacc.phone.faq.dao.FaqDao;
import com.obdera.chinaacc.phone.faq.image.AudioPlayer;
import com.obdera.chinaacc.phone.faq.image.FaqRequest;
import com.obdera.chinaacc.phone.faq.task.FaqCategoryListRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.XListView;

import java.util.ArrayList;
import java.util.List;

public class QuestionListFragment extends Fragment implements FaqVoiceListener {
	private LoadErrLayout loadErrLayout;
	private XListView listView;
	private FaqChildAdapter adapter;
	private String tabName;
	private FaqDao faqDao;
	private FaqEntity faqEntity;
	/**
	 * Filled by the local load. The remote URL is also built from this list, which stays empty
	 * unless a local load has run.
	 */
	private ArrayList<FaqQuestion> questions = new ArrayList<FaqQuestion>();
	private String source;
	/**
	 * Playback state shared by both voice methods and their player listeners. At most one question
	 * is marked playing at a time.
	 */
	private FaqQuestion playingQuestion;
	private ImageView playingIcon;
	private AnimationDrawable playingAnimation;

	public void setData(String tabName, FaqEntity data, String source) {
		this.tabName = tabName;
		this.faqEntity = data;
		this.source = source;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle bundle) {
		// faqDao is created here, so loadLocalQuestions must not run before the view is created.
		View view = inflater.inflate(R.layout.faq_myinfo_layout, null);
		faqDao = new FaqDao();
		initViews(view);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the list is rebuilt each time the tab becomes visible.
		if ("other".equals(source)) {
			loadRemoteQuestions();
		} else {
			loadLocalQuestions();
		}
	}

	/**
	 * 加载远程
	 */
	private void loadRemoteQuestions() {
		String uid = faqEntity.getUid();
		// A uid that StringUtil.isEmpty flags becomes an empty string before the checks below.
		if (StringUtil.isEmpty(uid)) {
			uid = "";
		}

		if (!NetworkUtil.isConnected(getContext())) {

		} else if (uid == null || uid.equals("null")) {

		} else {
			String url = new FaqRequest().getCourseListUrl(questions,
					true, 20, faqEntity.getBoardId(), uid);
			FaqCategoryListRequest request = new FaqCategoryListRequest(
					getContext(), url,
					new Response.Listener<List<FaqQuestion>>() {
						@Override
						public void onResponse(List<FaqQuestion> response) {
							// Refreshing stops on every response. A null or empty result leaves
							// the current adapter in place.
							listView.stopRefresh();
							if (response != null && response.size() > 0) {
								// 过滤掉当前用户自己的问题
								ArrayList<FaqQuestion> otherQuestions = new ArrayList<FaqQuestion>();
								// The user's own questions are dropped; getUid() must not be
								// null, or this throws.
								for (FaqQuestion question : response) {
									if (!question.getUid().equals(
											UserSession.getUid())) {
										otherQuestions.add(question);
									}
								}

								// A new adapter replaces the old one on each successful load, so
								// list position is not kept.
								adapter = new FaqChildAdapter(getActivity(), otherQuestions,
										false);
								adapter.setItemListener(QuestionListFragment.this);
								listView.setAdapter(adapter);
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {

						}
					});
			BaseApplication.getInstance().addRequest(request, "myfaqfrag");
		}

	}

	private void initViews(View view) {
		loadErrLayout = (LoadErrLayout) view.findViewById(R.id.LoadErrLayout);
		listView = (XListView) view.findViewById(R.id.myfaqListView);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(false);
	}

	// 加载本地
	public void loadLocalQuestions() {
		// The tab titled 我的问题 passes 1 to loadQuestions; every other tab passes 2.
		if ("我的问题".equals(tabName)) {
			questions = faqDao.loadQuestions(faqEntity, 1);
		} else {
			questions = faqDao.loadQuestions(faqEntity, 2);
		}

		// With no rows, the list is hidden and the error layout shows a no-data message with retry
		// hidden.
		if (questions != null && questions.size() > 0) {
			loadErrLayout.setErrVisible(false);
			listView.setVisibility(View.VISIBLE);
			LogUtil.info("我的问题:", questions.get(0).getTitle());
			adapter = new FaqChildAdapter(getActivity(), questions, false);
			adapter.setItemListener(this);
			listView.setAdapter(adapter);
		} else {
			listView.setVisibility(View.GONE);
			loadErrLayout.setErrVisible(true);
			loadErrLayout.setErrText("没有找到数据");
			loadErrLayout.setRetryVisible(false);
		}
	}

	@Override
	public void onVoiceClick(int groupPosition, int childPosition,
							 final FaqQuestion question, final View view) {
		// Returns the previous icon to its idle image and clears the previous question's flag
		// before the new clip starts.
		if (playingIcon != null) {
			playingIcon.setImageResource(R.drawable.faq_voice_img3);
			playingIcon = null;
		}

		if (playingQuestion != null) {
			playingQuestion.playing = false;
			playingQuestion = null;
		}

		playingQuestion = question;

		// The UI changes only once the player is prepared, so a clip that never prepares leaves
		// the row idle.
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

						// The duration is in milliseconds and integer division drops the
						// remainder, so 12500 ms is shown as 12'.
						int time = player.getDuration() / 1000;
						playingQuestion.voiceLength = time;

						TextView timeView = (TextView) view
								.findViewById(R.id.faq_mian_child_question_palyer_time);
						timeView.setText(time + "'");
					}
				}, new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer player) {
						// Null checks are needed because another click may already have cleared
						// the shared state.
						if (playingQuestion != null)
							playingQuestion.playing = false;

						if (playingIcon != null)
							playingIcon
									.setImageResource(R.drawable.faq_voice_img3);
					}
				});
	}

	@Override
	public void onVoicePlay(int groupPosition, int childPosition,
							FaqQuestion question, View view) {
		if (playingIcon != null) {
			playingIcon.setImageResource(R.drawable.faq_voice_img3);
			playingIcon = null;
		}

		if (playingQuestion != null) {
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

		AudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				// The fields are read when playback completes, so whichever question and icon are
				// current at that moment get reset.
				playingQuestion.playing = false;
				playingAnimation.stop();
				playingIcon.setImageResource(R.drawable.faq_voice_img3);
			}
		});
	}
}
