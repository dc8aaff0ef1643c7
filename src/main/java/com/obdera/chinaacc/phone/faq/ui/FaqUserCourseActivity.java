/*
 * Shows the current user's own questions for the selected course in a pull-to-refresh list,
 * fetched page by page from the server. A long press lets the user delete an unanswered question,
 * and each row can play its voice clip. The flags firstLoad, refreshing, loadingMore and
 * reloadPending decide in showFaqs whether a response replaces or extends faqList, and stopLoading
 * stops the matching spinner. Inserts into the local question table trigger a first-page reload
 * through a content observer. Playback state is shared by onVoiceClick, onVoicePlay and onPause
 * through playingFaq, voiceIcon and playingAnimation.
 */
package com.obdera.chinaacc.phone.faq.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.analytics.agent.StatisticsAgent;
import com.obdera.tracking.util.StringChecker;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.faq.adapter.QuestionAdapter;
import com.obdera.chinaacc.phone.faq.entity.FaqEntity;
import com.obdera.chinaacc.phone.faq.dao.FaqDao;
import com.obdera.chinaacc.phone.faq.image.AudioPlayer;
import com.obdera.chinaacc.phone.faq.image.FaqRequest;
import com.obdera.chinaacc.phone.faq.task.FaqBoardListRequest;
import com.obdera.chinaacc.phone.faq.task.ParsedStringRequest;
import com.obdera.chinaacc.phone.faq.view2.FaqActionDialog;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.analysis.TokenFetcher;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.frame.widget.XListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class FaqUserCourseActivity extends BaseUIActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		QuestionAdapter.OnVoiceListener, XListView.LoadListener {

	private QuestionAdapter adapter;
	private XListView listView;
	/**
	 * Start index sent with the list request; it is reset to 0 on refresh and moved forward by
	 * onLoadMore.
	 */
	private int offset = 0;
	/**
	 * Window size sent with the list request; it starts at 20 and grows by 20 on each load-more.
	 */
	private int pageSize = 20;
	private boolean firstLoad;
	private boolean loadingMore;
	private boolean refreshing;
	private boolean reloadPending;
	/**
	 * Backing list handed to the adapter, so it is changed in place and never replaced.
	 */
	private List<FaqEntity> faqList;
	private FaqRequest urlBuilder;
	private FaqDao faqDao;
	private String courseId;
	private UiHandler uiHandler;
	private int retryCount = 0;
	/**
	 * The row whose clip is playing, with its voice icon and frame animation; all three are reset
	 * whenever another clip starts or the activity pauses.
	 */
	private FaqEntity playingFaq;
	private ImageView voiceIcon;
	private AnimationDrawable playingAnimation;
	private RefreshObserver observer;

	@Override
	protected View createBodyView() {
		// The handler holds only a weak reference to this activity, so queued work does not keep a
		// finished activity reachable.
		uiHandler = new UiHandler(this);
		urlBuilder = new FaqRequest();
		faqList = new ArrayList<FaqEntity>();
		listView = new XListView(this);
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setFadingEdgeLength(0);
		listView.setDivider(null);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
		ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		listView.setLayoutParams(lp);
		listView.setXListViewListener(this);
		// The retry action only hides the error view; it issues no new request.
		setFaqRetryListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setLoadErrVisible(false);
			}
		});
		// With notifyForDescendants set to true, an insert under FaqDao.insertUri or any child URI
		// reaches RefreshObserver.onChange.
		observer = new RefreshObserver(handler);
		// 注册监听
		getContentResolver().registerContentObserver(FaqDao.insertUri, true,
				observer);

		return listView;
	}

	@Override
	protected void initData() {
		faqDao = new FaqDao();
		// The session's bid is used as the course parameter of every list request.
		courseId = UserSession.getBid();
		titleView.setTitle("本科目答疑");
	}

	@Override
	protected void onBackClick() {
		finish();
	}

	@Override
	protected void bindListeners() {
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
	}

	@Override
	protected void loadData() {
		// firstLoad must be set before the request, so that showFaqs replaces the list and
		// stopLoading hides the loading overlay.
		firstLoad = true;
		showLoading();
		refreshList();
	}

	/**
	 * 刷新问答列表
	 */
	private void refreshList() {
		requestFaqList();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The next non-load-more response after returning to the screen replaces the list; see
		// showFaqs.
		reloadPending = true;
	}

	/**
	 * 请求问答列表
	 */
	private void requestFaqList() {
		// Without a network, stopLoading still clears whichever mode flag is set, so a pull
		// spinner does not hang.
		if (!NetworkUtil.isNetworkAvailable(activity)) {
			stopLoading();
			ToastUtil.show(activity, R.string.global_no_internet);
			return;
		}
		// Local question ids are sent only once the list already holds items, so the first load
		// sends an empty string.
		String delIds = "";
		if (this.faqList != null && this.faqList.size() > 0) {
			delIds = faqDao.getFaqIds(UserSession.getBid());
		}
		String flowId = null;
		// Load-more pages continue from the id of the last shown item. Other requests send an
		// empty flow id, and load-more on an empty list sends null.
		if (loadingMore) {
			if (faqList.size() > 0) {
				flowId = faqList.get(faqList.size() - 1).getFaqId();
			}
		} else {
			flowId = "";
		}
		String url = urlBuilder.getMyFaqListUrl(activity,
				UserSession.getSubjectId(), courseId, flowId, delIds, offset,
				pageSize);
		FaqBoardListRequest listRequest = new FaqBoardListRequest(url,
				new Response.Listener<List<FaqEntity>>() {
					@Override
					public void onResponse(List<FaqEntity> response) {
						if (response == null || response.isEmpty()) {
							// An empty page turns off pull-up loading; the toast depends on which
							// mode issued the request.
							listView.setPullLoadEnable(false);
							if (firstLoad || refreshing) {
								ToastUtil.show(activity, R.string.faq_no_ask);
							} else if (loadingMore) {
								ToastUtil.show(activity, R.string.faq_no_more);
							}
						} else {
							// A page shorter than 20 rows is treated as the last one, so pull-up
							// loading is disabled.
							if (response.size() < 20) {
								listView.setPullLoadEnable(false);
							}
							showFaqs(response);
						}
						// This runs after showFaqs because showFaqs reads refreshing and
						// loadingMore, which stopLoading clears.
						stopLoading();
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						stopLoading();
						ToastUtil.show(activity, "获取数据失败");
					}
				}, activity);
		// The request is queued under this activity's log tag.
		BaseApplication.getInstance().addRequest(listRequest, this.logTag);

	}

	/**
	 * 在列表中显示提问
	 */
	private void showFaqs(List<FaqEntity> response) {
		// More than one branch can apply to a single response; all of them leave faqList equal to
		// the response except a plain load-more, which appends.
		if (firstLoad) {
			firstLoad = false;
			reloadPending = false;
			hideLoading();
			faqList.clear();
			faqList.addAll(response);
		}
		if (refreshing) {
			faqList.clear();
			faqList.addAll(response);
		}
		if (loadingMore) {
			faqList.addAll(response);
		}
		// onResume sets reloadPending, so the next response that is not from load-more replaces
		// the list once and clears the flag.
		if (reloadPending && !loadingMore) {
			reloadPending = false;
			faqList.clear();
			faqList.addAll(response);
		}
		// The adapter is created on the first non-empty response; after that, only a notify is
		// needed because it shares faqList.
		if (adapter == null) {
			adapter = new QuestionAdapter(activity, faqList);
			adapter.setListener(this);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Each mode flag set by a request is cleared here, and the list's matching spinner or the
	 * first-load overlay is stopped.
	 */
	public void stopLoading() {
		if (loadingMore) {
			listView.stopLoadMore();
			loadingMore = false;
		}
		if (refreshing) {
			listView.stopRefresh();
			refreshing = false;
		}
		if (firstLoad) {
			firstLoad = false;
			hideLoading();
		}
	}

	@Override
	public void onRefresh() {
		refreshing = true;
		// Resets to the first page and re-enables load-more, which a short or empty page may have
		// disabled.
		offset = 0;
		pageSize = 20;
		listView.setPullLoadEnable(true);
		requestFaqList();
	}

	@Override
	public void onLoadMore() {
		loadingMore = true;
		// Traced from the start: the first load-more sends offset 21 and pageSize 40, and the
		// second sends offset 41 and pageSize 60.
		offset = pageSize + 1;
		pageSize += 20;
		requestFaqList();
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view,
			int position, long l) {
		StatisticsAgent.onEvent(activity, "tabclassroom_answerDetails");
		Intent intent = new Intent(activity, FaqInfoActivity.class);
		// Adapter position 1 maps to faqList index 0, because position 0 is the list's header row.
		intent.putExtra("faqEntity", faqList.get(position - 1));
		activity.startActivity(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the screen marks the row as not playing, resets its icon, stops the animation
		// and releases the shared player.
		if (playingFaq != null) {
			playingFaq.playing = false;
		}
		if (voiceIcon != null) {
			voiceIcon.clearAnimation();
			voiceIcon.setImageResource(R.drawable.faq_voice_img3);
		}
		if (playingAnimation != null) {
			playingAnimation.stop();
		}
		// 停止播放声音
		AudioPlayer.release();
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		final FaqEntity faqEntity = faqList.get(position - 1);
		// 判断是回答的还是未回答的问题
		if (faqEntity.getIsAnswer().equals("0")) {
			if (!NetworkUtil.isNetworkAvailable(activity)) {
				ToastUtil.show(activity, R.string.global_no_internet);
			} else {
				final FaqActionDialog faqActionDialog = new FaqActionDialog(
						activity, R.style.dia_bottom_style,
						R.layout.faq_delete_layout);
				faqActionDialog.setCanceledOnTouchOutside(true);
				faqActionDialog.getWindow().setGravity(Gravity.BOTTOM);
				// The dialog opens on its main layout; tapping delete swaps it for a confirmation
				// layout.
				faqActionDialog.show();
				final LinearLayout mainLayout = (LinearLayout) faqActionDialog
						.findViewById(R.id.delete_main_layout);
				// 删除按钮
				TextView deleteTv = (TextView) faqActionDialog
						.findViewById(R.id.delete);
				// 取消按钮
				TextView cancelTv = (TextView) faqActionDialog
						.findViewById(R.id.cancle);
				final LinearLayout deleteLayout = (LinearLayout) faqActionDialog
						.findViewById(R.id.delete_layout);
				final TextView faqDelete = (TextView) faqActionDialog
						.findViewById(R.id.faq_delete);
				final TextView faqUndelete = (TextView) faqActionDialog
						.findViewById(R.id.faq_undelete);
				// 删除按钮
				deleteTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						mainLayout.setVisibility(View.GONE);
						// The Y offset runs from 1 to 0 of the view's own height, so the
						// confirmation layout slides up from below over 500 ms.
						TranslateAnimation deleteAnim = new TranslateAnimation(
								Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
								Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
						deleteLayout.setVisibility(View.VISIBLE);
						deleteAnim.setDuration(500);
						deleteAnim.setRepeatCount(0);
						deleteLayout.startAnimation(deleteAnim);
					}
				});
				faqDelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						faqActionDialog.dismiss();
						showProgressDialog("正在删除该答疑...");
						deleteFaq(faqEntity);
					}
				});
				// 取消按钮
				cancelTv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						faqActionDialog.dismiss();
					}
				});
				faqUndelete.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						faqActionDialog.dismiss();
					}
				});
			}
		} else {
			ToastUtil.show(activity, "已经回答的答疑不能删除");
		}
		return true;
	}

	/**
	 * 删除我的答疑
	 */
	private void deleteFaq(final FaqEntity faqEntity) {
		// A response of "1" means success, and "101" refreshes the token and retries after 800 ms
		// while retryCount is below 3; any other value reports failure.
		String url = urlBuilder.getMyFaqDeleteUrl(this, faqEntity.getFaqId());
		ParsedStringRequest request = new ParsedStringRequest(url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String response) {
						if (StringChecker.isNotEmpty(response)) {
							if (response.equals("1")) {
								dismissProgressDialog();
								ToastUtil.show(activity, "删除该答疑成功");
								// The entry is removed from the shown list first, then from both
								// local tables.
								faqList.remove(faqEntity);
								adapter.notifyDataSetChanged();
								faqDao.deleteFaqInfo(faqEntity, UserSession.getUid());
								faqDao.deleteQuestionById(faqEntity.getFaqId());
							} else if (response.equals("101")
									&& retryCount < 3) {
								retryCount++;
								TokenFetcher.requestToken(activity);
								uiHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										deleteFaq(faqEntity);
									}
								}, 800);
							} else {
								dismissProgressDialog();
								ToastUtil.show(activity, "删除该答疑失败");
							}
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						dismissProgressDialog();
						ToastUtil.show(activity, "删除该答疑失败");
					}
				});
		BaseApplication.getInstance().addRequest(request, logTag);
	}

	/**
	 * 消息处理类
	 */
	private class UiHandler extends Handler {
		/**
		 * The reference is weak so the handler does not pin the activity; messages are dropped
		 * once it is collected.
		 */
		private WeakReference<Context> contextRef;

		public UiHandler(Context context) {
			contextRef = new WeakReference<Context>(context);
		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			Activity activity = (Activity) contextRef.get();
			if (activity != null) {
				// msg.obj is expected to be a List of FaqEntity; empty or null lists leave the
				// screen unchanged.
				List<FaqEntity> response = (List<FaqEntity>) msg.obj;
				if (response != null && response.size() > 0) {
					showFaqs(response);
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The observer is registered in createBodyView, so it must be unregistered here or it
		// keeps the activity alive after it is destroyed.
		if (observer != null) {
			getContentResolver().unregisterContentObserver(observer);
		}
	}

	/**
	 * 点击播放结束后  更改之前图标
	 */
	@Override
	public void onVoiceClick(final int groupPosition, final FaqEntity faqEntity,
							 final View itemView) {
		//情况之前播放的声音状态
		if (voiceIcon != null) {
			// The previously playing row is reset first, so at most one row shows the playing
			// state.
			voiceIcon.setImageResource(R.drawable.faq_voice_img3);
			voiceIcon = null;
		}
		if (playingFaq != null) {
			playingFaq.playing = false;
			playingFaq = null;
		}
		//重新赋值。
		playingFaq = faqEntity;
		AudioPlayer.play(faqEntity.voiceUrl, new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer player) {
				// The icon and animation change only once the player is prepared, so a clip that
				// never prepares leaves the row unchanged.
				playingFaq.playing = true;
				voiceIcon = (ImageView) itemView.findViewById(R.id.iv_voice);
				voiceIcon.setImageResource(R.drawable.faq_voice_bt);
				playingAnimation = (AnimationDrawable) voiceIcon.getDrawable();
				playingAnimation.start();
				// The duration in milliseconds is shown in whole seconds; for example, 7500 ms
				// becomes 7 and is shown as 7'.
				int time = player.getDuration() / 1000;
				playingFaq.voiceLength = time;
				((TextView) itemView.findViewById(R.id.tv_voice_length))
						.setText(time + "'");
			}
		}, new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				if (playingFaq != null) {
					playingFaq.playing = false;
				}
				if (voiceIcon != null) {
					voiceIcon.setImageResource(R.drawable.faq_voice_img3);
				}
			}
		});
	}

	@Override
	public void onVoicePlay(final int groupPosition,
			final FaqEntity faqEntity, View itemView) {
		// 如果语音正在播放停止之前的播放
		if (voiceIcon != null) {
			voiceIcon.setImageResource(R.drawable.faq_voice_img3);
			voiceIcon = null;
		}
		if (playingFaq != null) {
			playingFaq.playing = false;
			playingFaq = null;
		}
		playingFaq = faqEntity;
		// 显示播放动画
		voiceIcon = (ImageView) itemView.findViewById(R.id.iv_voice);
		voiceIcon.setImageResource(R.drawable.faq_voice_bt);
		playingAnimation = (AnimationDrawable) voiceIcon.getDrawable();
		playingAnimation.start();
		playingFaq.playing = true;
		AudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer player) {
				playingFaq.playing = false;
				playingAnimation.stop();
				voiceIcon.setImageResource(R.drawable.faq_voice_img3);
			}
		});
	}

	/**
	 * 监听器，监听数据表变化后刷新页面
	 */
	private class RefreshObserver extends ContentObserver {

		public RefreshObserver(Handler handler) {
			super(handler);
		}

		@Override
		public void onChange(boolean selfChange) {
			// onChange is posted to uiHandler so the reload runs on the main thread, with the same
			// first-page reset as onRefresh.
			if (uiHandler != null) {
				uiHandler.post(new Runnable() {
					@Override
					public void run() {
						refreshing = true;
						offset = 0;
						pageSize = 20;
						requestFaqList();
					}
				});
			}
		}

	}
}
