/*
 * Builds the home column page from the user's checked videos and shows either a HomeIndicatorView
 * of them or a refresh layout when there are none. The host activity must implement
 * SelectableItem, which receives the selected state and supplies the indicator layout. On each
 * view creation, initColumnTitles first seeds default subscribed topics for a user who has none,
 * picking the title set by email domain, and then loadColumns rebuilds the indicator. onPageShown
 * repeats loadColumns, and onActivityResult moves the indicator to a returned position.
 */
package com.obdera.chinaacc.phone.home.ui.banner;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.ModelApplication;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.chinaacc.phone.home.dao.SubscribeStore;
import com.obdera.chinaacc.phone.home.index.SelectableItem;
import com.obdera.chinaacc.phone.home.ui.HomeIndicatorView;
import com.obdera.frame.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class HomeThirdFragment extends Fragment {

	private FrameLayout rootView;
	private FrameLayout pageLayout;
	private RelativeLayout netErrorLayout;
	private LoadingLayout loadingLayout;
	private LoadErrLayout loadErrLayout;

	private List<CategoryItem> indicatorItems = new ArrayList<CategoryItem>();
	private HomeIndicatorView indicatorView = null;
	private SelectableItem callback;

	// 以下是子页面的标题
	private String[] defaultTitles = new String[] { "兴趣课程推荐","复习经验", "答疑精华" };
	private String[] g12eTitles = new String[] { "兴趣课程推荐" };
	private String[] for68Titles = new String[] { "兴趣课程推荐", "复习经验" };
	private String[] zikaoTitles = new String[] { "兴趣课程推荐" };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast is checked here so that a host that does not implement SelectableItem fails
			// at attach time rather than at the first callback use in loadColumns.
			callback = (SelectableItem) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement DataTransferListener");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reuses the previously inflated view across view recreation, detaching it from its old
		// parent before it is returned again.
		if (rootView == null) {
			rootView = (FrameLayout) inflater.inflate(
					R.layout.activity_home_column_layout, container, false);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		initViews();
		return rootView;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
	 * 初始化视图
	 */
	private void initViews() {
		// initColumnTitles runs before loadColumns, so a user with no subscriptions gets default
		// topics saved first.
		pageLayout = (FrameLayout) rootView.findViewById(R.id.pageLayout);
		loadErrLayout = (LoadErrLayout) rootView.findViewById(R.id.load_err);
		loadingLayout = (LoadingLayout) rootView.findViewById(R.id.layerProgress);
		netErrorLayout = (RelativeLayout) rootView.findViewById(R.id.net_error_layout);

		// 初始化选中的标题
		initColumnTitles();
		// 在显示的时候加载数据
		loadColumns(getActivity());
	}

	/**
	 * 加载列
	 */
	private void loadColumns(Context context) {
		// 初始化列表数据
		indicatorItems.clear();
		// Each checked video becomes one indicator item, mapping title to code, subtitle to name
		// and thumbnail to type; a null or empty result leaves the list empty.
		List<Video> videoList = CourseDao.listCheckedVideos(UserSession.getUid());
		if (videoList != null && videoList.size() > 0) {
			for (Video video : videoList) {
				CategoryItem indicatorItem = new CategoryItem();
				indicatorItem.setCode(video.getTitle());
				indicatorItem.setName(video.getSubtitle());
				indicatorItem.setType(video.getThumbnail());
				indicatorItems.add(indicatorItem);
			}
		}
		// 当选择的标题为空的时候，需要显示刷新界面
		if (indicatorItems == null || indicatorItems.isEmpty()) {
			// With no items, the page is hidden, the error layout is shown and the host is told
			// nothing is selected.
			pageLayout.setVisibility(View.GONE);
			netErrorLayout.setVisibility(View.VISIBLE);
			callback.setSelected(false);
		} else {
			loadErrLayout.setErrVisible(false);
			// 添加Layout布局
			pageLayout.removeAllViews();
			// Old indicator views are removed just above, so repeated calls such as from
			// onPageShown do not stack pages; a new HomeIndicatorView replaces indicatorView each
			// time.
			pageLayout.setVisibility(View.VISIBLE);
			netErrorLayout.setVisibility(View.GONE);
			callback.setSelected(true);
			indicatorView = new HomeIndicatorView(getActivity(), indicatorItems,
					callback.getIndicatorLayout());
			pageLayout.addView(indicatorView.getView());
		}
	}

	/**
	 * 初始化选中的标题
	 */
	private void initColumnTitles() {

		// 根据渠道设置默认标题
		if ("@for68.com".equals(ModelApplication.emailDomain)) {
			// Domains not listed keep the three default titles.
			defaultTitles = for68Titles;
		} else if ("@g12e.com".equals(ModelApplication.emailDomain)) {
			defaultTitles = g12eTitles;
		}else if("@zikao365.com".equals(ModelApplication.emailDomain)){
			defaultTitles = zikaoTitles;
		}

		List<Topic> topicLists = SubscribeStore.loadSubscribed(UserSession
				.getUid());
		// Defaults are written only when the store returns null or no topics; existing
		// subscriptions are left alone.
		if (topicLists == null || topicLists.size() == 0) {
			if (topicLists == null) {
				topicLists = new ArrayList<Topic>();
			}
			// 如果没有选择的栏目，保存默认栏目
			for (int i = 0; i < defaultTitles.length; i++) {
				Topic topic = new Topic();
				// i + 1 is added as an int before concatenation, so the three default titles get
				// ids "1", "2" and "3".
				topic.setTopicId(i + 1 + "");
				topic.setTopicName(defaultTitles[i]);
				topic.setChecked(true);
				topicLists.add(topic);
				SubscribeStore.saveSubscribe(UserSession.getUid(), topic);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 1 is handled; a missing "position" extra selects page 0.
		switch (resultCode) {
		case 1:
			if (data != null) {
				int position = data.getIntExtra("position", 0);
				if (this.indicatorView != null) {
					this.indicatorView.setCurrentPage(position);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 重新加载栏目
	 * 
	 * @param context
	 *            传入的上下文
	 */
	public void onPageShown(Context context, View view) {
		loadColumns(context);
	}

	/**
	 * Does nothing unless the network is connected and an indicator has already been built by
	 * loadColumns.
	 */
	public void refreshIfVisible() {
		if (NetworkUtil.isNetworkConnected(getActivity()) && this.indicatorView != null) {
			this.indicatorView.release();
		}
	}

}
