/*
 * Gives every FAQ screen the same frame. setupLayout inflates a container, makes it the content
 * view, puts a TitleView into its title frame, finds the error and loading views, and appends
 * whatever view createBodyView returns into the body frame. Taps on the title bar are sorted by
 * view id and passed to the onBackClick and onRightClick hooks, which do nothing unless
 * overridden. The show and hide helpers below work through fields that setupLayout assigns, so
 * they must only be called after it has run.
 */
package com.obdera.chinaacc.phone.faq.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.faq.ui.widget.TitleView;
import com.obdera.chinaacc.phone.faq.view2.LoadingDialog2;
import com.obdera.chinaacc.phone.faq.view2.LoadingView;
import com.obdera.frame.activity.BaseActivity;

public abstract class BaseUIActivity extends BaseActivity
{
	/**
	 * 布局管理器
	 */
	protected LayoutInflater inflater;

	/**
	 * 标题栏
	 */
	protected TitleView titleView;

	/**
	 * 载入错误
	 */
	protected LoadErrLayout loadErrView;

	/**
	 * 载入中
	 */
	private LoadingLayout loadingLayout;

	/**
	 * faq 专有 载入中
	 */
	private LoadingView loadingView;

	/**
	 * 进度对话框
	 */
	private LoadingDialog2 progressDialog;

	/**
	 * Set to true as soon as a dialog is asked for, even when the activity is finishing and no
	 * dialog is created, and set back to false by every dismiss call.
	 */
	protected boolean progressShowing = false;

	/**
	 * 创建主体布局
	 */
	protected abstract View createBodyView();

	@Override
	protected void setupLayout()
	{
		// The inflater must be set before createBodyView runs, since subclasses inflate their body
		// with it.
		inflater = LayoutInflater.from(this);
		// 载入容器布局
		View root = inflater.inflate(R.layout.faq_container, null);
		setContentView(root);

		// 设置标题
		LinearLayout titleFrame = (LinearLayout) root
				.findViewById(R.id.frame_title);
		// The TitleView's root view is added into the container frame, and its bar clicks go to
		// titleClickListener below.
		titleView = new TitleView(this);
		titleFrame.addView(titleView.getRootView());
		titleView.setBarClickListener(titleClickListener);

		// 载入loadErrView
		loadErrView = (LoadErrLayout) root.findViewById(R.id.LoadErrLayout);
		loadingLayout = (LoadingLayout) root.findViewById(R.id.LoadingLayout);
		loadingView = (LoadingView) root.findViewById(R.id.faq_LoadingView);

		// 载入布局
		LinearLayout frame_body = (LinearLayout) root
				.findViewById(R.id.frame_body);
		// The subclass builds its body after the container is already the content view, so the
		// body ends up under the title bar and next to the loading and error views.
		View bodyView = createBodyView();
		frame_body.addView(bodyView);
	}

	@Override
	protected void initViews()
	{

	}

	@Override
	protected void releaseResources()
	{

	}

	private OnClickListener titleClickListener = new OnClickListener()
	{
		@Override
		public void onClick(View v)
		{
			// Only the left and right bar ids are passed on; clicks on any other view in the bar
			// are ignored.
			switch (v.getId())
			{
				case R.id.bar_left:
					onBackClick();
					break;
				case R.id.bar_right:
					onRightClick();
					break;
				default:
					break;
			}
		}
	};

	protected void onBackClick()
	{
	}

	protected void onRightClick()
	{

	}

	/**
	 * These helpers use loadErrView, loadingLayout and loadingView, which setupLayout assigns, so
	 * calling one before setupLayout fails with a null reference.
	 */
	protected void setLoadErrRetryListener(OnClickListener onClickListener)
	{
		loadErrView.setRetryClickListener(onClickListener);
	}

	protected void setLoadErrVisible(boolean visible)
	{
		loadErrView.setErrVisible(visible);
	}

	protected void showLoading()
	{
		loadingLayout.show();
	}

	protected void hideLoading()
	{
		loadingLayout.hide();
	}

	protected void setLoadingText(String text)
	{
		loadingView.showLoading(text);
	}

	protected void showFaqLoading()
	{
		loadingView.showLoading(getString(R.string.global_loading));
	}

	protected void hideFaqLoading()
	{
		loadingView.hideAll();
	}

	protected void setFaqRetryListener(OnClickListener onClickListener)
	{
		loadingView.setRetryListener(onClickListener);
	}

	public void showProgressDialog(String message)
	{
		progressShowing = true;

		// Each call builds a new dialog and replaces the stored reference. Cancelable is false, so
		// the back key does not close it, and the message is set after show().
		if (activity != null && !this.isFinishing())
		{
			progressDialog = new LoadingDialog2(activity,
					R.style.MyDialogStyle, R.layout.custom_progress_dialog);
			progressDialog.show();

			progressDialog.setCancelable(false);
			progressDialog.setLoadingMessage(message);
		}
	}

	public void dismissProgressDialog()
	{
		progressShowing = false;
		// The dialog is cancelled and its reference cleared only while the activity is alive and a
		// dialog exists. Otherwise the method only resets the flag.
		if (activity != null && progressDialog != null
				&& !this.isFinishing())
		{
			progressDialog.cancel();
			progressDialog = null;
		}
	}

	public void hideSoftKeyboard()
	{
		InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		View focusView = getCurrentFocus();
		// With no focused view there is no window token to pass, so the keyboard is left alone.
		// HIDE_NOT_ALWAYS keeps a keyboard that was opened with SHOW_FORCED.
		if (focusView != null)
		{
			manager.hideSoftInputFromWindow(focusView
					.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
}
