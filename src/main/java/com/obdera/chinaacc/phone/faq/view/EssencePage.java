/*
 * One category page of questions. It fetches chapters of questions from the network in pages,
 * shows them in an expandable pull-to-refresh list, and plays voice clips attached to questions.
 * loadPage builds the URL from categoryId, startIndex and pageSize and queues a request whose
 * response goes to updateList. updateList appends on load-more and replaces on refresh or first
 * load. isRefreshing and isLoadingMore record which kind of load is in flight, while playingItem,
 * playingImage and playingAnimation track the clip being played.
 */
package com.obdera.chinaacc.phone.faq.view;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.faq.adapter.EssenceAdapter;
import com.obdera.chinaacc.phone.faq.adapter.FaqVoiceListener;
import com.obdera.chinaacc.phone.faq.base.CountListener;
import com.obdera.chinaacc.phone.faq.entity.ChapterQuestion;
import com.obdera.chinaacc.phone.faq.entity.FaqQuestion;
import com.obdera.chinaacc.phone.faq.image.AudioPlayer;
import com.obdera.chinaacc.phone.faq.image.FaqRequest;
import com.obdera.chinaacc.phone.faq.indicator.BaseIndicatorPage;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.chinaacc.phone.faq.task.FaqQuestionListRequest;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.EListView;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能 为每个类目的精华问答创建一个View
 */
public class EssencePage extends BaseIndicatorPage implements
		FaqVoiceListener, EListView.LoadListener {

	private EListView listView;
	private EssenceAdapter adapter;
	private FaqRequest urlBuilder;
	private String versionName;
	/**
	 * These paging values are sent with each request. Refresh and retry reset them to 0 and 20,
	 * and each load-more moves startIndex to pageSize + 1 and adds 20 to pageSize, e.g. 0/20, then
	 * 21/40, then 41/60.
	 */
	private int startIndex = 0;
	private int pageSize = 20;
	/**
	 * When true, the first render whose first chapter holds more than one question selects that
	 * chapter's last question. The flag is then flipped so later renders don't jump.
	 */
	boolean selectLast;
	/**
	 * Accumulates every loaded page; updateList always renders this same list.
	 */
	private List<ChapterQuestion> items = new ArrayList<ChapterQuestion>();
	private boolean isRefreshing = false;
	private boolean isLoadingMore = false;
	private ImageView playingImage;
	private FaqQuestion playingItem;
	private AnimationDrawable playingAnimation;
	private LoadErrLayout errLayout;
	private LoadingLayout loadingLayout;

	// 返回条数不足一页时关闭上拉加载
	private CountListener loadMoreListener = new CountListener() {
		@Override
		public void onCountLoaded(int count) {
			if (count < 20 && isLoadingMore) {
				listView.post(new Runnable() {
					@Override
					public void run() {
						listView.setPullLoadEnable(false);
					}
				});
			}
		}
	};
	private String requestUrl;
	private String categoryId;

	public EssencePage(Context context, CategoryItem item, boolean selectLast) {
		super(context, item);
		this.selectLast = selectLast;
	}


	/**
	 * Releases the shared AudioPlayer and restores the idle voice icon. The two play paths assign
	 * playingImage and playingAnimation together, so the animation is only stopped when an image
	 * is set.
	 */
	public void stopPlaying() {
		AudioPlayer.release();
		if (playingItem != null) {
			playingItem.playing = false;
		}
		if (playingImage != null) {
			playingAnimation.stop();
			playingImage.setImageResource(R.drawable.faq_voice_img3);
			playingImage = null;
			playingItem = null;
		}
	}

	@Override
	public void initData() {
		// The category code keys both the request URL and the list's load listener. Pages built by
		// BaseIndicatorAcitivty get the topic id string here. If the package lookup fails,
		// versionName stays null.
		categoryId = item.getCode();
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			 versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		urlBuilder = new FaqRequest();
	}

	@Override
	public View createView() {
		essenceLayout = (LinearLayout) View.inflate(context, R.layout.faq_essence_activity, null);
		return essenceLayout;
	}

	@Override
	public void reload() {
		// Clearing both flags makes loadPage treat this as a first load: it shows the loading
		// layout, and updateList replaces items.
		isLoadingMore = isRefreshing = false;
		loadPage();
	}

	@Override
	public boolean isPreloadEnabled() {
		// When items already hold data, this returns false and ends any visible pull-refresh so
		// the header does not stay open.
		if (items != null && !items.isEmpty()) {
			listView.stopRefresh();
			return false;
		}
		return true;
	}

	private LinearLayout essenceLayout;
	
	/**
	 * The adapter is created only on the first call. Later calls just notify it and do not pass in
	 * the new chapters argument, which works because updateList always passes the same items list.
	 */
	public void renderList(List<ChapterQuestion> chapters) {
		if (adapter == null) {
			adapter = new EssenceAdapter(context, chapters, true);
			adapter.setVoiceListener(this);
			listView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		adapter.expandAllGroups(listView, chapters);
		// Counts the questions in the first chapter; for example, 5 questions selects child index
		// 4 of group 0.
		int childCount = 0;
		if(chapters != null){
			if(chapters.get(0) != null)
				if(chapters.get(0).getQuestions() != null)
					childCount = chapters.get(0).getQuestions().size();
		}
		if (selectLast && childCount > 1) {
			listView.setSelectedChild(0, childCount-1, true);
			selectLast = !selectLast;
		}
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onVoiceClick(int groupPosition, int childPosition,
                             final FaqQuestion item, final View view) {
		// Marks the clicked item not playing before playback. onPrepared then sets it playing,
		// animates the icon found in the row view, and stores the clip length in whole seconds,
		// e.g. 65400 ms gives 65, shown as 65'.
		playingItem = item;
		if (playingImage != null) {
			playingImage.setImageResource(R.drawable.faq_voice_img3);
			playingImage = null;
		}
		if (playingItem != null) {
			playingItem.playing = false;
			playingItem = null;
		}
		playingItem = item;
		AudioPlayer.play(item.getVoiceUrl(), new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				playingItem.playing = true;
				playingImage = (ImageView) view
						.findViewById(R.id.faq_mian_child_question_palyer_state);
				playingImage.setImageResource(R.drawable.faq_voice_bt);
				playingAnimation = (AnimationDrawable) playingImage
						.getDrawable();
				playingAnimation.start();
				int duration = mp.getDuration() / 1000;
				item.voiceLength = duration;
				TextView timeView = (TextView) view
						.findViewById(R.id.faq_mian_child_question_palyer_time);
				timeView.setText(duration + "'");
			}
		}, new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				if (playingItem != null)
					playingItem.playing = false;
				playingAnimation.stop();
				playingImage.setImageResource(R.drawable.faq_voice_img3);
			}
		});
	}

	@Override
	public void initViews() {
		listView = (EListView) rootView
				.findViewById(R.id.content_view);
		errLayout = (LoadErrLayout)rootView.findViewById(R.id.LoadErrLayout);
		loadingLayout = (LoadingLayout)rootView.findViewById(R.id.LoadingLayout);
		listView.setPullLoadEnable(true);
		listView.setPullRefreshEnable(true);
	}

	@Override
	public void onVoicePlay(int groupPosition, int childPosition,
                            FaqQuestion item, final View view) {
		// Unlike onVoiceClick, this starts no playback. It updates the row at once and only
		// registers a completion listener that restores the idle icon.
		if (playingImage != null) {
			playingImage.setImageResource(R.drawable.faq_voice_img3);
			playingImage = null;
		}

		if (playingItem != null) {
			playingItem.playing = false;
			playingItem = null;
		}

		playingImage = (ImageView) view
				.findViewById(R.id.faq_mian_child_question_palyer_state);
		playingImage.setImageResource(R.drawable.faq_voice_bt);
		playingAnimation = (AnimationDrawable) playingImage.getDrawable();
		playingAnimation.start();

		playingItem = item;
		playingItem.playing = true;
		
		AudioPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				playingItem.playing = false;
				playingAnimation.stop();
				playingImage.setImageResource(R.drawable.faq_voice_img3);
			}
		});

	}

	/**
	 * Load-more appends and refresh replaces, each first clearing its own flag and ending the
	 * matching list animation. A first load replaces without touching any animation.
	 */
	private void updateList(List<ChapterQuestion> newItems) {
		if (isLoadingMore) {
			listView.stopLoadMore();
			isLoadingMore = false;
			items.addAll(newItems);
			renderList(items);
		} else if (isRefreshing) {
			isRefreshing = false;
			listView.stopRefresh();
			items.clear();
			items.addAll(newItems);
			renderList(items);
		} else {
			items.clear();
			items.addAll(newItems);
			renderList(items);
		}
	}

	@Override
	public void initListeners() {
		listView.setLoadListener(this, "essence" + categoryId);
		errLayout.setRetryClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Restarts from the first page and hides the error before loading.
				startIndex = 0;
				pageSize = 20;
				errLayout.setErrVisible(false);
				loadPage();
			}
		});
	}

	@Override
	public void onRefresh() {
		// Re-enables pull-to-load, which loadMoreListener or an empty first load may have turned
		// off, and stops any playing clip.
		isRefreshing = true;
		isLoadingMore = false;
		startIndex = 0;
		pageSize = 20;
		listView.setPullLoadEnable(true);
		loadPage();
		stopPlaying();
	}

	@Override
	public void onLoadMore() {
		// Starting from 0/20, this requests startIndex 21 with pageSize 40.
		isLoadingMore = true;
		isRefreshing = false;
		startIndex = pageSize + 1;
		pageSize += 20;
		loadPage();
	}

	private void loadPage() {
		// 要考虑没网的问题，从网络请求中取数据，没有则展示数据不可用界面
		if (NetworkUtil.isNetworkAvailable(context)) {
			// The full-page spinner appears only for first loads; pull actions keep their own list
			// animation.
			if(!isRefreshing && !isLoadingMore){
				loadingLayout.show();
			}
			requestUrl = urlBuilder.getEssentialUrl(
					categoryId, startIndex+"", pageSize+"", UserSession.isBought());
			FaqQuestionListRequest questionRequest = new FaqQuestionListRequest(
					requestUrl,
					new Response.Listener<List<ChapterQuestion>>() {
						@Override
						public void onResponse(List<ChapterQuestion> chapters) {
							loadingLayout.hide();
							// An empty result leaves items unchanged. On a first load it disables
							// pull-to-load; during refresh or load-more it only ends the animation
							// and leaves the flag set.
							if (chapters != null && !chapters.isEmpty()) {
								updateList(chapters);
							} else {
								if (!isLoadingMore && !isRefreshing) {
									listView.setPullLoadEnable(false);
								}
								if (isRefreshing) {
									listView.stopRefresh();
								}
								if (isLoadingMore) {
									listView.stopLoadMore();
								}
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError arg0) {
							// Both flags are cleared, so a retry after an error runs as a first
							// load.
							loadingLayout.hide();
							if (isRefreshing) {
								listView.stopRefresh();
							}
							if (isLoadingMore) {
								listView.stopLoadMore();
							}
							isLoadingMore = isRefreshing = false;
							showLoadError();
						}
					}, context, categoryId, loadMoreListener);
			// Every EssencePage queues its requests under this same tag.
			BaseApplication.getInstance().addRequest(questionRequest, "EssenceActivity");
		} else {
			// Offline, the retry view and a toast are shown, and no flag or list animation is
			// changed.
			showLoadError();
			ToastUtil.showText(context, "请连接网络");
		}
	}
	
	/**
	 * Same retry look as the activity's showRetryView, but this one also makes the layout visible.
	 */
	protected void showLoadError(){
		errLayout.setLoadImage(R.drawable.expression_cry);
		errLayout.setErrText("点击刷新，重新加载");
		errLayout.setRetryImage(R.drawable.btn_refresh);
		errLayout.setRetryVisible(true);
		errLayout.setRetryTextColorSelector(R.color.daytext_refresh_selector);
		errLayout.setRetryText("刷新");
		errLayout.setErrVisible(true);
	}
}
