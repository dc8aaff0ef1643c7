/*
 * Footer view for a list that loads more items. It inflates a layout that holds a content area
 * with a progress bar and a hint text, and it exposes calls that switch what is shown by state,
 * set the content's bottom margin, and collapse or restore the content's height. Both constructors
 * run initView, so the child references are set before any other method is called. hintText is the
 * default hint; setFootText replaces it, and the new text shows on the next setState with a state
 * other than 1 or 2.
 */
package com.obdera.frame.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.AppResources;

public class XListViewFooter extends LinearLayout {
	private Context viewContext;

	private View contentView;
	private View progressBar;
	private TextView hintTextView;
	// 添加默认提示文字
	private String hintText = "\u70b9\u51fb\u67e5\u770b\u66f4\u591a";

	public XListViewFooter(Context context) {
		super(context);
		initView(context);
	}

	public XListViewFooter(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 设置当前刷新状态
	 * 
	 * @param state
	 */
	public void setState(int state) {
		// Everything is hidden first so that one element shows afterwards: state 1 shows the ready
		// hint, 2 shows the progress bar, and any other value shows the stored hintText.
		hintTextView.setVisibility(View.INVISIBLE);
		progressBar.setVisibility(View.INVISIBLE);
		hintTextView.setVisibility(View.INVISIBLE);
		if (state == 1) {
			hintTextView.setVisibility(View.VISIBLE);
			hintTextView.setText(AppResources.Strings.xlistview_footer_hint_ready);

		} else if (state == 2) {
			progressBar.setVisibility(View.VISIBLE);

		} else {
			hintTextView.setVisibility(View.VISIBLE);
			hintTextView.setText(hintText);
		}
	}

	/**
	 * Negative heights are ignored and leave the margin unchanged; the cast requires the content
	 * view to sit in a LinearLayout in the inflated layout.
	 */
	public void setBottomMargin(int height) {
		if (height < 0)
			return;
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.bottomMargin = height;
		contentView.setLayoutParams(lp);
	}

	public int getBottomMargin() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		return lp.bottomMargin;
	}

	/**
	 * 隐藏
	 */
	public void hideContent() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = 0;
		contentView.setLayoutParams(lp);
	}

	/**
	 * show
	 */
	public void showContent() {
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = LayoutParams.WRAP_CONTENT;
		contentView.setLayoutParams(lp);
	}

	private void initView(Context context) {
		this.viewContext = context;
		LinearLayout moreView = (LinearLayout) LayoutInflater.from(this.viewContext).inflate(
				AppResources.Layout2.xlistview_footer, null);
		addView(moreView);
		moreView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		contentView = moreView.findViewById(AppResources.Id.xlistview_footer_content);
		progressBar = moreView.findViewById(AppResources.Id.xlistview_footer_progressbar);
		hintTextView = (TextView) moreView.findViewById(AppResources.Id.xlistview_footer_hint_textview);
	}

	/**
	 * 设置Foot提示文字
	 * 
	 * @param footText
	 */
	public void setFootText(String footText) {
		hintText = footText;
	} 
	
	/** 
	 * 直接设置提示文字
	 * @param text
	 */
	public void setFootViewText(String text){
		hintTextView.setText(text);
	}
}
