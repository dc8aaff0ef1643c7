/*
 * Base for message pages: it keeps a Context given at construction and requires subclasses to
 * handle page show, hide and destroy callbacks and their own clicks.
 */
package com.obdera.frame.jpush.ui;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

/**
 * 消息页面基类：保存创建时的context（baseContext）；页面显示、隐藏、销毁时回调，并处理自身的点击
 */
public abstract class BaseMsgFragment extends Fragment implements View.OnClickListener {

	/**
	 * Null when the no-argument constructor was used, which is the one the platform calls when it
	 * re-creates a fragment.
	 */
	protected Context baseContext;

	/**
	 * The public no-argument constructor is required so the system can re-create the fragment
	 * after its state is restored.
	 */
	public BaseMsgFragment() {
	}

	public BaseMsgFragment(Context context) {
		this.baseContext = context;
	}

	public abstract void onPageShow();

	public abstract void onPageHide();

	public abstract void onPageDestroy();
}
