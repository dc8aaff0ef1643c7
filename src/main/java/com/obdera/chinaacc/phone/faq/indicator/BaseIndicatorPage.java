/*
 * Base class for the pages IndicatorPanel shows. The two-argument constructor stores the context
 * and category, then calls createView, initViews, initData and initListeners in that order, so
 * data setup may rely on the views already existing. Subclasses load data in reload, which the
 * panel calls when a page is selected and isPreloadEnabled returns true.
 */
package com.obdera.chinaacc.phone.faq.indicator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.obdera.frame.widget.XListView;

/**
 * 这是滑动页面里面的内容页面的基类,IndicatorPanel内的每一页都要继承自这个类
 * 要做到页面数据的延迟加载，可以在reload()中加载数据并标记数据是否加载过，页面选中时会调用reload()
 */
public abstract class BaseIndicatorPage implements View.OnClickListener, XListView.LoadListener {
	// 当前上下文
	protected Context context;
	// 该页面对应的分类项
	protected CategoryItem item;
	// 填充器
	protected LayoutInflater inflater;
	// 根布局
	protected View rootView;

	/**
	 * Leaves every field null and calls none of the init methods, so a subclass using it must set
	 * them up itself.
	 */
	public BaseIndicatorPage() {
	}

	public BaseIndicatorPage(Context context, CategoryItem item) {
		this.context = context;
		this.item = item;
		inflater = LayoutInflater.from(context);
		// These abstract calls run inside the superclass constructor, before the subclass's own
		// field initializers, so overrides must not rely on subclass fields.
		rootView = createView();
		initViews();
		initData();
		initListeners();
	}

	public View getRootView() {
		return rootView;
	}

	/**
	 * 默认返回true，页面被选中时调用reload()
	 * 
	 * @return
	 */
	public boolean isPreloadEnabled() {
		return true;
	};

	/** 根据该页面的分类项初始化数据 */
	public abstract void initData();

	/** 加载该页面的布局 */
	public abstract View createView();

	/** 初始化页面里面的各个布局 */
	public abstract void initViews();

	/** 对页面的布局控件进行监听设置 */
	public abstract void initListeners();

	/** 重新加载 */
	public abstract void reload();

	/** 页面显示、隐藏 */
	public void onResume() {
	}

	public void onPause() {
	}

	@Override
	public void onRefresh() {

	};

	@Override
	public void onLoadMore() {

	};

}
