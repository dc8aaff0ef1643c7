/*
 * Shows HTML text in a short and a long TextView that hold the same text, with a button that
 * switches which one is visible. setContent resets to the short view and shows the button only for
 * text over 80 characters. On the next draw, the pre-draw listener runs checkExpandable once and
 * sets the button label. The flags expanded and measured are shared by setContent, that listener
 * and the click handler, and init must run first so the views exist.
 */
package com.obdera.chinaacc.phone.faq.view2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.util.StringUtil;

/**
 * 描述：可收缩弹开的文字长度 1、首次显示为收缩的
 */
public class CollapsibleTextView extends RelativeLayout {
	private FrameLayout descLayout;
	private TextView shortText;
	private TextView longText;
	private boolean measured = false;
	private boolean expanded = false;
	private String content;
	private TextView moreButton;
	private Context context;

	public CollapsibleTextView(Context context) {
		super(context);
		this.context = context;
		init();
	}

	public CollapsibleTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public CollapsibleTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	/**
	 * Delegates to the two-argument constructor first, so the views and listeners exist before
	 * setContent uses them.
	 */
	public CollapsibleTextView(Context context, AttributeSet attrs,
			String content) {
		this(context, attrs);
		this.context = context;
		setContent(content);
	}

	public CollapsibleTextView(Context context, String content) {
		this(context, null, content);
	}

	private void init() {
		initViews();
		setupPreDraw();
		setupToggle();
	}

	private void setupToggle() {
		moreButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only visibility changes; both views already hold the same text from setContent.
				if (!expanded) {
					expanded = true;
					shortText.setVisibility(View.GONE);
					longText.setVisibility(View.VISIBLE);
				} else {
					expanded = false;
					shortText.setVisibility(View.VISIBLE);
					longText.setVisibility(View.GONE);
				}
				toggleButtonText(moreButton);

			}
		});
	}

	public void setContent(String content) {
		this.content = content;
		expanded = false;
		// Clearing measured makes the pre-draw listener recompute the button label for the new
		// text.
		measured = false;
		shortText.setVisibility(View.VISIBLE);
		longText.setVisibility(View.GONE);
		if (StringUtil.isEmpty(content)) {
			shortText.setText("");
			longText.setText("");
			moreButton.setVisibility(View.GONE);
		} else {
			// Example: 81 characters shows the button, 80 hides it.
			if (content.length() > 80) {
				moreButton.setVisibility(View.VISIBLE);
			} else {
				moreButton.setVisibility(View.GONE);
			}
			// Paragraph tags are stripped before Html.fromHtml parses the text, so they produce no
			// paragraph breaks; e.g. "<p>hi</p>" is shown as "hi".
			if (this.content.contains("<p>") && this.content.contains("</p>")) {
				shortText.setText(Html.fromHtml(this.content.replace("<p>", "")
						.replace("</p>", "")));
				longText.setText(Html.fromHtml(this.content.replace("<p>", "")
						.replace("</p>", "")));
			} else {
				shortText.setText(Html.fromHtml(this.content));
				longText.setText(Html.fromHtml(this.content));
			}
		}
	}

	/**
	 * 首次绘制前根据内容长度设置按钮文字
	 */
	private void setupPreDraw() {
		descLayout.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					public boolean onPreDraw() {
						// The listener fires before every draw but acts only once per setContent;
						// returning true lets the draw go ahead.
						if (!measured) {
							// Long text gets a visible button labelled 查看全部; short text gets the
							// label 收起, while setContent has already hidden the button.
							if (!checkExpandable(shortText, longText, content)) {
								moreButton.setVisibility(View.VISIBLE);
								moreButton.setText("查看全部");
							} else {
								moreButton.setText("收起");
							}
							measured = true;
						}
						return true;
					}
				});
	}

	/***
	 * 内容超过80个字符时显示收缩的文字，否则显示完整的文字
	 * 
	 * @return 是否为展开状态
	 */
	private boolean checkExpandable(TextView shortView, TextView longView,
			String content) {
		// Null content counts as expanded and leaves visibility unchanged.
		if (content == null) {
			expanded = true;
			return expanded;
		} else {
			if (content.length() > 80) {
				expanded = false;
				shortView.setVisibility(View.VISIBLE);
				longView.setVisibility(View.GONE);
			} else {
				expanded = true;
				shortView.setVisibility(View.GONE);
				longView.setVisibility(View.VISIBLE);
			}
			return expanded;
		}
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflated without a parent and then added, so the root's layout attributes from XML are
		// not applied.
		View layout = inflater.inflate(R.layout.collapsible_textview, null);
		addView(layout);
		descLayout = (FrameLayout) layout.findViewById(R.id.fl_desc);
		shortText = (TextView) layout.findViewById(R.id.tv_desc_short);
		longText = (TextView) layout.findViewById(R.id.tv_desc_long);
		moreButton = (TextView) layout.findViewById(R.id.bt_more);
	}

	private void toggleButtonText(TextView view) {
		// Decides from the trimmed label itself, so it stays in step with whatever setupPreDraw
		// set.
		if ("查看全部".equals(view.getText().toString().trim())) {
			view.setText("收起");
		} else {
			view.setText("查看全部");
		}
	}
}
