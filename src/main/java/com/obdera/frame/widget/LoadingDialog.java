/*
 * Shows a LoadingView, built in onCreate on the loading background, as the dialog's content;
 * setMessage forwards to that view and needs onCreate to have run first, because the view is null
 * until then.
 */
package com.obdera.frame.widget;

import android.content.Context;
import android.os.Bundle;

import com.obdera.AppResources;

public class LoadingDialog extends BaseDialog {
	LoadingView loadingView;

	public LoadingDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		loadingView = new LoadingView(getContext());
		loadingView.init();
		loadingView.setBackgroundResource(AppResources.Drawable2.loading_background);
		setContentView(loadingView);
	}
	
	public void setMessage(CharSequence message) {
		loadingView.setMessage(message);
	}
}
