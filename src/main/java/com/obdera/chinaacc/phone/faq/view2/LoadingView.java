/*
 * Loading placeholder that inflates one layout holding a loading block, a failure block with a
 * retry text, and a no-network text, and switches which of them are visible. BaseRelative's
 * constructor calls initLayoutParams before createView, so the params exist before the inflated
 * view uses them.
 */
package com.obdera.chinaacc.phone.faq.view2;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

/**
 * Loading画面
 */
public class LoadingView extends BaseRelative {

	protected TextView loadingText;
	private LinearLayout loadingLayout;
	private LinearLayout failLayout;
	protected TextView retryText;
	private TextView noNetText;
	private View contentView;

	public LoadingView(Context context) {
		super(context);
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initLayoutParams() {
		super.initLayoutParams();
		// Full width and content height, centred horizontally in this layout.
		createLayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT, RelativeLayout.CENTER_HORIZONTAL);
	}

	@Override
	protected void createView(Context context) {
		contentView = View.inflate(context, R.layout.faq_loading_dialog, null);
		contentView.setLayoutParams(layoutParams);
		// Added before initViews because findViewById on this view searches only its attached
		// children.
		this.addView(contentView);
		initViews();
	}

	private void initViews() {
		loadingLayout = (LinearLayout) findViewById(R.id.faq_loadding);
		failLayout = (LinearLayout) findViewById(R.id.faq_loadFail);
		this.retryText = (TextView) findViewById(R.id.faq_loadFail_reTry);
		noNetText = (TextView) findViewById(R.id.faq_isnot_net);
		loadingText = (TextView) findViewById(R.id.faq_text_loading);
	}

	public void showLoading(String loadingString) {
		showViews(loadingLayout);
		// Showing the loading block also hides the failure and no-network views.
		hideViews(failLayout, this.noNetText);
		setText(loadingText, loadingString);
	}

	public void hideAll() {
		this.hideViews(loadingLayout, failLayout, this.noNetText);
	}

	public void showLoadFailed() {
		hideViews(loadingLayout, this.noNetText);
		showViews(failLayout);
	}

	public void setRetryListener(OnClickListener l) {
		// retryText is assigned in createView during construction, so this works on any
		// constructed instance.
		retryText.setOnClickListener(l);
	}
}
