/*
 * Loading dialog whose layout id comes from the constructor. setupWindow starts the loading
 * animation on its image view, and setLoadingMessage updates the message text. Both look views up
 * in the content set by setupContent, so they need that layout in place first.
 */
package com.obdera.chinaacc.phone.faq.view2;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.util.AnimationHelper;

/**
 * 加载中对话框
 * 
 */
public class LoadingDialog2 extends BaseDialog {
	private Context context;
	private int layoutId;

	public LoadingDialog2(Context context, int themeResId, int layoutId) {
		super(context, themeResId, layoutId);
		this.context = context;
		this.layoutId = layoutId;

	}

	@Override
	public void setupContent() {
		setContentView(layoutId);
	}

	@Override
	public void setupWindow() {
		ImageView animationImageView = (ImageView) findViewById(R.id.loadingImageView);
		AnimationHelper.startLoadingAnimation(context, animationImageView);

	}

	public void setLoadingMessage(CharSequence msg) {
		TextView messageText = (TextView) findViewById(R.id.id_tv_loadingmsg);
		messageText.setText(msg);
	}

}
