/*
 * Abstract RelativeLayout base whose constructors all run init, which stores the context, calls
 * initLayoutParams and then createView, so subclasses build their content during construction. It
 * also offers helpers to show, hide or attach click listeners to groups of views, plus empty
 * refresh and paging hooks for subclasses to override.
 */
package com.obdera.chinaacc.phone.faq.view2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * 页面布局抽象化，从而使得compose View的时候只需要依赖于BaseRelative
 */
public abstract class BaseRelative extends RelativeLayout {

	protected RelativeLayout.LayoutParams layoutParams;
	protected Context context;

	public BaseRelative(Context context) {
		super(context);
		init(context);

	}

	public BaseRelative(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public BaseRelative(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	protected abstract void createView(Context context);

	/** 初始化各种数据 */
	protected void initLayoutParams() {
		// 子类重写
	};

	/**
	 * Overridden as a no-op, so a listener set on this view itself is ignored unless a subclass
	 * overrides it again.
	 */
	public void setOnClickListener(OnClickListener l) {
		// 子类应该重写
	}

	/** 包装layoutparams */
	protected void createLayoutParams(int width, int height, int rule) {
		// Each call replaces the shared layoutParams and adds exactly one rule.
		layoutParams = new RelativeLayout.LayoutParams(width, height);
		layoutParams.addRule(rule);
	}

	/** 设置textview text */
	public void setText(TextView view, String content) {
		view.setText(content);
	}

	/** 隐藏一个或多个view */
	public void hideViews(View... views) {
		applyVisibility(View.GONE, views);
	}

	public void showViews(View... views) {
		applyVisibility(View.VISIBLE, views);
	}

	private void applyVisibility(int visibility, View... views) {
		// A null or empty array does nothing; a null element inside it would throw.
		if (views != null && views.length > 0) {
			for (View view : views) {
				view.setVisibility(visibility);
			}
		}
	}

	protected void setListener(View... views) {
		if (views != null && views.length > 0) {
			for (View view : views) {
				// Requires the context to implement OnClickListener; otherwise the cast throws
				// ClassCastException.
				view.setOnClickListener((OnClickListener) context);

			}
		}
	}

	/** 刷新 */
	public void refresh() {
	}

	// 设置是否可用下拉刷新
	public void setPullRefreshEnable(boolean isPullRefreshEnable) {

	}

	// 设置是否可用上拉加载更多
	public void setPullLoadEnable(boolean isPullLoadEnable) {
	}

	/** 加载更多 */
	public void loadMore() {

	}

	/** 停止刷新 */
	public void stopRefresh() {
	}

	/** 停止加载更多 */
	public void stopLoadMore() {
	}

	public void setLoadImage(int resid) {
	}

	/**
	 * Runs inside the superclass constructor, before subclass field initializers, so a subclass
	 * field with an initializer would overwrite what createView set.
	 */
	private void init(Context context) {
		this.context = context;
		initLayoutParams();
		this.createView(context);
	}
}
