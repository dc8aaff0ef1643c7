/*
 * Submit area of the FAQ ask page, with its views bound from faq_ask_layout through ViewInject
 * annotations. It holds an image grid, a recorded-voice row with a length label and a delete icon,
 * and photo and voice buttons. The host screen supplies the voice button's long-click and touch
 * listeners and fills in the counts. onViewReady hands the photo button, the voice delete icon and
 * the voice row to the base click handling.
 */
package com.obdera.chinaacc.phone.faq.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui2.BaseInjectView;
import com.obdera.chinaacc.phone.app.ui2.ContentView;
import com.obdera.chinaacc.phone.app.ui2.ViewInject;

/**
 * 答疑--提问页面提交区域
 */

@ContentView(layoutId = R.layout.faq_ask_layout)
public class FaqAskView extends BaseInjectView {
	@ViewInject(viewId = R.id.faq_ask_head)
	private LinearLayout headLayout;
	@ViewInject(viewId = R.id.faq_ask_image_gride)
	private GridView imageGrid;
	@ViewInject(viewId = R.id.faq_ask_voicelayout)
	private RelativeLayout voiceLayout;
	@ViewInject(viewId = R.id.faq_ask_viocelenth)
	private TextView voiceLength;
	@ViewInject(viewId = R.id.faq_ask_voicedelete)
	private ImageView voiceDelete;
	@ViewInject(viewId = R.id.faq_iv_voice)
	private ImageView voiceIcon;
	@ViewInject(viewId = R.id.ll_media)
	private LinearLayout mediaLayout;
	@ViewInject(viewId = R.id.faq_ask_photo_button)
	private LinearLayout photoButton;
	@ViewInject(viewId = R.id.faq_ask_voice_button)
	private LinearLayout voiceButton;
	@ViewInject(viewId = R.id.faq_ask_imagesize)
	private TextView imageSizeText;
	@ViewInject(viewId = R.id.faq_ask_viocesize)
	private TextView voiceSizeText;

	public FaqAskView(Context context) {
		super(context);
		createView(context);
	}

	@Override
	protected boolean usesActivityLayout() {
		return false;
	}

	@Override
	public void onViewReady() {
		setClickListeners(photoButton, voiceDelete, voiceLayout);
	}

	public void setVoiceLongClickListener(View.OnLongClickListener listener) {
		voiceButton.setOnLongClickListener(listener);
	}

	public void setVoiceTouchListener(View.OnTouchListener listener) {
		voiceButton.setOnTouchListener(listener);
	}

	public void showVoiceButton() {
		showViews(voiceButton);
	}

	public void hideVoiceButton() {
		hideViews(voiceButton);
		// With the voice button hidden, the photo button's right margin is cleared; its layout
		// params must be LinearLayout params or the cast fails.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) photoButton
				.getLayoutParams();
		lp.rightMargin = 0;
		photoButton.setLayoutParams(lp);
	}

	public void hideMediaLayout() {
		mediaLayout.setVisibility(View.GONE);
	}

	public LinearLayout getHeadLayout() {
		return headLayout;
	}

	public ImageView getVoiceIcon() {
		return voiceIcon;
	}

	public void showVoiceLayout() {
		voiceLayout.setVisibility(View.VISIBLE);
	}

	public void hideVoiceLayout() {
		voiceLayout.setVisibility(View.GONE);
	}

	public GridView getImageGrid() {
		return imageGrid;
	}

	/**
	 * Shown as a count in full-width brackets: 3 gives "（3张）".
	 */
	public void setImageSize(int size) {
		imageSizeText.setText("（" + String.valueOf(size) + "张）");
	}

	/**
	 * 12 gives "12s"; setVoiceSize wraps the value in brackets instead, so 60 gives "（60s）".
	 */
	public void setVoiceLength(int length) {
		voiceLength.setText(String.valueOf(length) + "s");
	}

	public void setVoiceSize(int size) {
		voiceSizeText.setText("（" + String.valueOf(size) + "s）");
	}
}
