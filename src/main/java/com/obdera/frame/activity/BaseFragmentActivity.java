/*
 * Base for fragment screens that fixes the order of subclass setup hooks and reports resume and
 * pause to the analytics agent. onCreate calls initLayout before logTag and hostContext are set,
 * then calls initViews, initData, initListeners and initRequests. hostContext is cleared in
 * onDestroy.
 */
package com.obdera.frame.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.analytics.agent.StatisticsAgent;

/**
 * 通用导航实现
 * 
 */
public abstract class BaseFragmentActivity extends FragmentActivity {
	/** 子类标识 activity */
	protected String logTag = "BaseFragmentActivity";
	/** 引用上下文 */
	protected Context hostContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 1. 初始化主布局
		initLayout();

		// 2. 初始化变量
		logTag = this.getClass().getName();
		// initLayout runs before this line, so hostContext is still null inside it.
		hostContext = this;

		// 3. 初始化控件
		initViews();
		// 4. 加载数据
		initData();
		// 5. 初始化监听
		initListeners();
		// 6. 初始化请求
		initRequests();

	}

	/** 初始化控件 */
	protected abstract void initViews();

	/** 初始化监听 */
	protected abstract void initListeners();

	/** 加载数据 */
	protected abstract void initData();

	/** 初始化主布局 */
	protected abstract void initLayout();

	/** 初始化请求 */
	protected abstract void initRequests();

	@Override
	protected void onResume() {
		super.onResume();
		// 统计分析
		StatisticsAgent.onResume(hostContext);

	}

	@Override
	protected void onPause() {
		super.onPause();
		StatisticsAgent.onPause(hostContext);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		hostContext = null;
	}

}
