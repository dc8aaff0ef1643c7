/*
 * Builds a tabbed pager: it inflates the layout, ties a PagerSlidingTabStrip to a ViewPager that
 * shows each BaseIndicatorPage's root view, and adds a pop-up title list that slides in over the
 * content. The constructors call setPages, setCategories, initViews and bindListeners in that
 * order, because initViews reads the categories and bindListeners needs the views. Selecting a
 * page reloads it and stops neighbouring EssencePage playback. Hiding the pop-up plays the
 * slide-out animation and posts delayed messages to the handler, which finish the hide 500 ms
 * later.
 */
package com.obdera.chinaacc.phone.faq.indicator;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.CareExamActivity;
import com.obdera.chinaacc.phone.faq.view.EssencePage;
import com.obdera.chinaacc.phone.faq.view2.PagerSlidingTabStrip;
import com.obdera.chinaacc.phone.home.ui.SubjectSelectActivity;
import com.obdera.frame.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 这是显示在tabs那些指示器及其内部内容的类（包括标题滑动栏，滑动页面内容以及展开标题列表按钮）
 */
@SuppressLint("InflateParams")
public abstract class IndicatorPanel implements ViewPager.OnPageChangeListener,
		View.OnClickListener, AdapterView.OnItemClickListener {

	// 点击编辑按钮时是否弹出标题选择框
	private boolean editable = true;
	// 是否是为更换分类
	private boolean isForCategoryChange = false;

	private Context context;
	private View rootView;
	// 布局的上边界线（即放在indicatorLayout上面的线）
	private View topLine;
	// 指示器布局
	private LinearLayout indicatorLayout;
	// 滑动页面的标题布局
	private LinearLayout rootLayout;
	// 滑动表格的标题
	private PagerSlidingTabStrip tabStrip;
	// 内容区
	private ViewPager viewPager;
	// 展开按钮
	private ImageView editButton;
	// 内容区外层布局
	private FrameLayout contentLayout;
	// 用于弹出标题选择的蒙板
	private View maskView;
	// 弹出标题选择栏中标题列表和取消按钮的布局
	private RelativeLayout dialogRoot;
	// 标题结合显示和取消按钮外的背景的布局
	private LinearLayout outLayout;
	// 弹出的标题布局
	private RelativeLayout titleLayout;
	// 弹出的标题类型列表
	private ListView titleList;
	// 弹出标题列表栏消失按钮
	private ImageView closeButton;
	// 编辑按钮
	private TextView editText;
	// 弹出的分类选择窗
	private PopupWindow popupWindow;
	// 还原原位置的移动动画
	private TranslateAnimation hideAnimation;
	// 弹出选择窗的移动动画
	private TranslateAnimation showAnimation;
	// 标题适配器，方便改变当前类型时改变状态
	private TitleAdapter titleAdapter;
	// 滑动页面
	private List<BaseIndicatorPage> pages;
	/**
	 * Matched to pages by index: category i names page i, and a null or shorter list gives an
	 * empty title.
	 */
	private List<CategoryItem> categories;
	/** 延迟标题隐藏 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Both messages are posted 500 ms after a hide, the animation's length: 11 dismisses
			// the pop-up, 22 swaps the title layout back to the tab row.
			if (msg.what == 11) {
				if (popupWindow != null)
					popupWindow.dismiss();
			} else if (msg.what == 22) {
				titleLayout.setVisibility(View.INVISIBLE);
				indicatorLayout.setVisibility(View.VISIBLE);
			}
		};
	};

	/**
	 * Index of the selected page; 0 unless the second constructor sets it.
	 */
	private int currentPage;

	public IndicatorPanel(Context context, List<BaseIndicatorPage> pages,
			List<CategoryItem> categories) {
		this.context = context;
		setPages(pages);
		setCategories(categories);
		initViews();
		bindListeners();
		// Page 0 is reloaded directly here because the pager starts on it without a selection
		// change.
		pages.get(0).reload();
	}

	public IndicatorPanel(Context context, List<BaseIndicatorPage> pages,
			List<CategoryItem> categories, int currentPage) {
		this.currentPage = currentPage;
		this.context = context;
		setPages(pages);
		setCategories(categories);
		initViews();
		bindListeners();
		// currentPage must be a valid index into pages, or get throws before the pager is moved.
		pages.get(this.currentPage).reload();
		viewPager.setCurrentItem(this.currentPage);
	}

	// 设置点击编辑按钮时是否弹出标题选择框
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	// 设置点击的时候是否为分类模式
	public void setCategoryMode(boolean isCategory) {
		this.isForCategoryChange = isCategory;
	}

	/** 绑定监听器 */
	private void bindListeners() {
		viewPager.setAdapter(new PageAdapter(pages, categories));
		tabStrip.setViewPager(viewPager);

		editButton.setOnClickListener(this);
		closeButton.setOnClickListener(this);
		// 添加点击事件响应点击提问和取消按钮
		editText.setOnClickListener(this);
		titleList.setOnItemClickListener(this);
		maskView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideTitleDialog();
			}
		});
		// popupWindow弹出时监听返回按钮，点击返回时popupwindow消失
		dialogRoot.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if (popupWindow != null && popupWindow.isShowing()
						&& KeyEvent.KEYCODE_BACK == keyCode
						&& event.getAction() == KeyEvent.ACTION_DOWN)
					hideTitleDialog();
				return false;
			}
		});
		tabStrip.setOnPageChangeListener(this);
	}

	/**
	 * 设置当前页面
	 */
	public void selectPage(int index) {
		if (viewPager != null) {
			viewPager.setCurrentItem(index);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Reloads the page when allowed, then, only when the new page is an EssencePage, stops its
		// direct neighbours that are EssencePages. With pages [Essence, Essence, other], selecting
		// 1 stops page 0, while selecting 2 stops nothing.
		currentPage = position;
		if (pages.get(position).isPreloadEnabled()) {
			pages.get(position).reload();
		}
		if (pages.get(position) instanceof EssencePage) {
			if (position > 0 && pages.get(position - 1) instanceof EssencePage) {
				stopPage((EssencePage) pages.get(position - 1));
			}
			if (position < pages.size() - 1 && pages.get(position + 1) instanceof EssencePage) {
				stopPage((EssencePage) pages.get(position + 1));
			}
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public void resumeCurrentPage() {
		// Refreshing the page goes through its onRefresh, not reload.
		pages.get(currentPage).onRefresh();
	}

	/**
	 * 精华页面点击切换到其他页面停止播放
	 * 
	 * @param essencePage
	 */
	private void stopPage(EssencePage essencePage) {
		if (essencePage != null) {
			essencePage.stopPlaying();
		}
	}

	/** 设置当前的滑动页面 */
	public void setPages(List<BaseIndicatorPage> pages) {
		this.pages = pages;
	}

	/** 设置当前的分类项，即一级选项 */
	public void setCategories(List<CategoryItem> categories) {
		this.categories = categories;
	}

	/** 初始化Views控件 */
	@SuppressLint("NewApi")
	private void initViews() {
		rootView = View.inflate(context, R.layout.indicator_layout, null);
		topLine = rootView.findViewById(R.id.line_top);
		indicatorLayout = (LinearLayout) rootView
				.findViewById(R.id.ll_indicator);
		rootLayout = (LinearLayout) rootView.findViewById(R.id.ll_root_layout);
		tabStrip = (PagerSlidingTabStrip) rootView.findViewById(R.id.indicator);
		viewPager = (ViewPager) rootView.findViewById(R.id.pager);
		editButton = (ImageView) rootView.findViewById(R.id.iv_edit_cate);
		// 扩大点击区域
		ViewUtil.expandTouchArea(editButton, 20, 20, 20, 20);
		contentLayout = (FrameLayout) rootView.findViewById(R.id.fl_layout);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		maskView = inflater.inflate(R.layout.indicator_title_dialog, null);
		outLayout = (LinearLayout) maskView.findViewById(R.id.ll_out);
		dialogRoot = (RelativeLayout) maskView.findViewById(R.id.root_layout);
		dialogRoot.setFocusable(true);
		dialogRoot.setFocusableInTouchMode(true);
		closeButton = (ImageView) maskView.findViewById(R.id.iv_edit_cate2);
		// 扩大点击区域
		ViewUtil.expandTouchArea(closeButton, 10, 10, 10, 10);
		editText = (TextView) maskView.findViewById(R.id.tv_edit);
		titleLayout = (RelativeLayout) maskView.findViewById(R.id.rl_layout);
		titleList = (ListView) maskView.findViewById(R.id.gv_title_container);
		// overscroll效果设为NEVER，去掉到顶或到底时的发光
		if (Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.FROYO) {
			viewPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
			titleList.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		// Null or empty categories give an empty list, which then shows only the edit entry, if
		// any.
		List<String> titles = new ArrayList<String>();
		// 分类为空时传递空列表
		if (categories != null && categories.size() > 0) {
			for (int i = 0; i < categories.size(); i++) {
				titles.add(categories.get(i).getName());
			}
		}
		// hasAddButton is abstract and runs inside the constructor, so an override must not rely
		// on its subclass's fields.
		titleAdapter = new TitleAdapter(titles, context, 0, hasAddButton());
		titleList.setAdapter(titleAdapter);
		// 设置弹出窗口样式
		popupWindow = new PopupWindow(maskView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		// 设置点击外部时消失
		popupWindow.setOutsideTouchable(true);
		// 每行4项，每行150像素，用于计算动画的位移
		int count = titles.size();
		// The edit entry takes a slot in the grid too.
		if (hasAddButton())
			count++;
		// The slide height is rows times 150 px at 4 per row: 6 titles plus the edit entry make 7,
		// ceil(7/4) = 2 rows, 300 px. contentLayout was just inflated and not yet laid out, so
		// getTop is 0 here.
		showAnimation = new TranslateAnimation(0, 0, contentLayout.getTop()
				- (int) Math.ceil(((double) count) / 4) * 150,
				contentLayout.getTop());
		// 500 ms matches the delay of the messages posted in hideTitleDialog.
		showAnimation.setDuration(500);
		hideAnimation = new TranslateAnimation(0, 0, contentLayout.getTop(),
				contentLayout.getTop()
						- (int) Math.ceil(((double) count) / 4) * 150);
		hideAnimation.setDuration(500);
	}

	/**
	 * 用于调用者获取标题编辑按钮
	 * 
	 * @return
	 */
	public TextView getEditText() {
		return editText;
	}

	/**
	 * 用于调用者获取根布局
	 * 
	 * @return
	 */
	public LinearLayout getRootLayout() {
		return rootLayout;
	}

	/**
	 * 
	 * @return 返回当前的整体布局
	 */
	public View getRootView() {
		return rootView;
	}

	/**
	 * 本界面链接点击事件接口实现
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 点击标题区域对应的编辑按钮
		case R.id.iv_edit_cate:
			if (editable) {
				// Marks the current page in the list before it slides in.
				selectAdapterItem(viewPager.getCurrentItem());
				showTitleDialog();
			} else {
				// When not editable it opens SubjectSelectActivity instead, with category "0" in
				// category mode and "1" otherwise, and request code 1 for the host's result;
				// context must be an Activity or the cast throws.
				Intent intent = new Intent(context,
						SubjectSelectActivity.class);
				if (isForCategoryChange) {
					intent.putExtra("category", "0");
				} else {
					intent.putExtra("category", "1");
				}
				intent.putExtra("flag", "0");
				((Activity) context).startActivityForResult(intent, 1);
			}
			break;
		// 点击弹出框的编辑按钮
		case R.id.tv_edit:
			// 隐藏标题选择框
			hideTitleDialog();
			Intent intent = new Intent((Activity) context,
					CareExamActivity.class);
			((Activity) context).startActivity(intent);
			((Activity) context).overridePendingTransition(
					R.anim.indicator_activity_in,
					R.anim.indicator_activity_out);
			break;
		// 点击隐藏按钮
		case R.id.iv_edit_cate2:
			// 隐藏标题选择框
			hideTitleDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * 隐藏标题选择框
	 */
	public void hideTitleDialog() {
		// The slide-out and the cleared background start now; the title layout is hidden and the
		// pop-up dismissed only after 500 ms, once the animation is over.
		titleList.startAnimation(hideAnimation);
		handler.sendEmptyMessageDelayed(22, 500);
		maskView.setBackgroundColor(Color.TRANSPARENT);
		handler.sendEmptyMessageDelayed(11, 500);
	}

	/**
	 * 滑出标题选择框
	 */
	public void showTitleDialog() {
		// Sets a translucent grey backdrop and swaps the layouts before the pop-up drops down
		// below topLine.
		maskView.setBackgroundColor(0xa0b2b2b2);
		outLayout.setVisibility(View.GONE);
		titleLayout.setVisibility(View.VISIBLE);
		titleList.startAnimation(showAnimation);
		popupWindow.showAsDropDown(topLine);
	}

	/**
	 * 将标题列表的选中项设为指定位置
	 */
	private void selectAdapterItem(int position) {
		if (titleAdapter != null) {
			titleAdapter.setSelectedPosition(position);
			titleAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * “标题”点击事件
	 * 
	 * @param position
	 *            点击的项的位置，超出分类数量时为编辑按钮
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Every tap hides the list first. A position inside the category list switches pages; any
		// other position, including every tap when categories is null, is the edit entry.
		hideTitleDialog();
		if (categories != null && position < categories.size()) {
			// 点击的是分类项
			viewPager.setCurrentItem(position);
			selectAdapterItem(position);
		} else {
			// 标题区点击的是编辑按钮
			Intent intent = new Intent((Activity) context,
					CareExamActivity.class);
			((Activity) context).startActivity(intent);
			((Activity) context).overridePendingTransition(
					R.anim.indicator_activity_in,
					R.anim.indicator_activity_out);
		}
	}

	/** 隐藏indicator */
	public void hideTabs() {
		// Hides the tab row and top line; the pager stays visible.
		indicatorLayout.setVisibility(View.GONE);
		topLine.setVisibility(View.GONE);
	}

	/** 主界面需要返回是否有增加提问的按钮，有这个按钮则设置为true没有就设置为false */
	public abstract boolean hasAddButton();

	/** 当前的整体布局（同getRootView） */
	public View getView() {
		return rootView;
	}

	/** 标题栏布局，调用者可在其中加入提示 */
	public LinearLayout getTabLayout() {
		return rootLayout;
	}

	/** 刷新当前页 */
	public void refresh() {
		resumeCurrentPage();
	}

	/** 弹出的标题列表适配器，分类之后可有一项编辑按钮 */
	static class TitleAdapter extends BaseAdapter {
		private List<String> titles;
		private Context context;
		private int selectedPosition;
		private boolean addButton;

		TitleAdapter(List<String> titles, Context context, int selectedPosition, boolean addButton) {
			this.titles = titles;
			this.context = context;
			this.selectedPosition = selectedPosition;
			this.addButton = addButton;
		}

		void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		@Override
		public int getCount() {
			// The count includes the edit entry when there is one, so 3 titles give 4 rows;
			// getItem returns null for that last row.
			return titles.size() + (addButton ? 1 : 0);
		}

		@Override
		public Object getItem(int position) {
			return position < titles.size() ? titles.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled view is reused only if it is a TextView.
			TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
			text.setPadding(30, 30, 30, 30);
			text.setText(position < titles.size() ? titles.get(position)
					: context.getString(R.string.faq_indicator_edit));
			// The selected row is blue and the rest dark grey.
			text.setTextColor(position == selectedPosition ? 0xff2a8ee8 : 0xff333333);
			return text;
		}
	}

	/** 滑动页面适配器，标题取自分类名 */
	static class PageAdapter extends PagerAdapter {
		private List<BaseIndicatorPage> pages;
		private List<CategoryItem> categories;

		PageAdapter(List<BaseIndicatorPage> pages, List<CategoryItem> categories) {
			this.pages = pages;
			this.categories = categories;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The key object is the page's view itself, as instantiateItem returns it.
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page owns one root view that is added here and removed in destroyItem; since a
			// view can have only one parent, the removal is what lets it be added again later.
			View view = pages.get(position).getRootView();
			container.addView(view);
			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Positions beyond the category list get an empty title.
			return categories != null && position < categories.size()
					? categories.get(position).getName() : "";
		}
	}

}
