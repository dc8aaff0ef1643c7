/*
 * Hosts one CommonContentView for a question's text, colored do_ques_black_1 and tagged for
 * skinning when it is inflated. setContent passes the text with a fixed #333333 color and then
 * resets the font to the text_large dimension. Because of that, a size set earlier through
 * setFontSize is overwritten each time new content arrives.
 */
package com.obdera.chinaacc.phone.exam.newexam.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.obdera.chinaacc.phone.R;

public class QuestionContentPanel extends LinearLayout {

	private CommonContentView contentView;

	public QuestionContentPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public QuestionContentPanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void setFontSize(int fontSizeInPx) {
		contentView.setFontSize(fontSizeInPx);
	}

	public QuestionContentPanel(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_question_panel, this, true);
		contentView = (CommonContentView) findViewById(R.id.question_content);
		// This color applies to the inflated TextView only; it is lost once HTML content switches
		// the view to web mode.
		contentView.setTextColorValue(R.color.do_ques_black_1);
		contentView.setTextTagValue("skin:do_ques_black_1:textColor");
	}

	/**
	 * Always applies the text_large dimension in pixels.
	 */
	private void applyLargeTextSize(Context context) {
		int largeTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_large);
		setFontSize(largeTextSize);
	}

	public void setContent(String content) {
		// #333333 is used only when the content goes to the web view; the TextView path ignores
		// the color argument.
		contentView.setContent(content, "#333333");
		// The size is applied after setContent, because an HTML call creates the web view inside
		// setContent and it must exist to receive the size.
		applyLargeTextSize(getContext());
	}
}
