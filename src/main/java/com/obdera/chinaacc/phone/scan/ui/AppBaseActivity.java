/*
 * Gives scan screens a shared base. On destroy it removes the activity from the application's
 * cache manager. A static flag records whether one of these activities is in the foreground. Each
 * activity lazily creates one loading dialog. The lifecycle hooks the base class requires are left
 * empty, so subclasses override only what they need.
 */
package com.obdera.chinaacc.phone.scan.ui;

import android.os.Bundle;

import com.obdera.chinaacc.phone.scan.view.dialog.LoadingDialog;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;

public class AppBaseActivity extends BaseActivity {

	protected LoadingDialog loadingDialog;

	/**
	 * Set in onResume and cleared in onPause. Being static, it is shared by all subclasses and
	 * holds whatever the last resumed or paused instance wrote.
	 */
	public static boolean resumed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Activity销毁
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		((BaseApplication) getApplication()).getCacheManager().removeActivity(this);
	}

	/**
	 * Activity恢复，在这里标记程序的切入（占据了整个屏幕）
	 */
	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	/**
	 * Activity暂停，这里标记程序的切出（没有占据整个屏幕）
	 */
	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	protected void setupLayout() {

	}

	@Override
	protected void initData() {

	}

	@Override
	protected void initViews() {

	}

	@Override
	protected void bindListeners() {

	}

	@Override
	protected void loadData() {

	}

	@Override
	protected void releaseResources() {

	}
	
	public void showLoadingDialog(int messageRes) {
		// The first call fixes the message; later calls with another message reuse the existing
		// dialog.
		if (loadingDialog == null)
			loadingDialog = new LoadingDialog(this, messageRes, android.R.style.Theme_Translucent_NoTitleBar);
		// Skips showing while the activity is finishing, and never calls show on a dialog that is
		// already visible.
		if (!isFinishing() && !loadingDialog.isShowing())
			loadingDialog.show();
	}

	public void hideLoadingDialog() {
		// 取消已经弹出的对话框
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
	}

}
