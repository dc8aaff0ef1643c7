/*
 * Abstract base for dialogs whose onCreate runs setupContent, then setupWindow, and only then
 * Dialog's own onCreate, so each subclass supplies its layout and window settings through those
 * two hooks.
 */
package com.obdera.chinaacc.phone.faq.view2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

/**
 * 对话框基类
 *
 */
public abstract class BaseDialog extends Dialog {

	public BaseDialog(Context context, int theme) {
		super(context, theme);
	}

	// 第三个参数不被使用
	public BaseDialog(Context context, int theme, int flag) {
		super(context, theme);
	}

	/**
	 * 设置内容布局View
	 */
	public abstract void setupContent();

	/**
	 * 设置环境,比如背景,动画等
	 */
	public abstract void setupWindow();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setupContent();
		setupWindow();
		super.onCreate(savedInstanceState);
	}

}
