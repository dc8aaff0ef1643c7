/*
 * Shows one piece of exam text either as a plain TextView or, when it looks like markup or holds a
 * link, in an ExamImageView that renders it as HTML. Text color, size and initial content can come
 * from XML attributes; each setContent call clears the previous child and adds the one view
 * chosen.
 */
package com.obdera.chinaacc.phone.scan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.util.StringUtil;

/**
 * 实现考试详情
 */
public class SearchExamContentView extends LinearLayout {

	private TextView textView;// 文本对象
	private ExamImageView examImageView;// 显示图片的对象

	private String content;
	private int textColor;
	private float textSize;

	/**
	 * The plain constructor reads no attributes, so textColor and textSize stay 0 until the
	 * setters are called.
	 */
	public SearchExamContentView(Context context) {
		super(context);
	}

	public SearchExamContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(attrs);
	}

	private void initAttributes(AttributeSet attrs) {
		Context context = getContext();
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SearchExamContentView, 0, 0);

		try {
			textColor = a.getColor(0, Color.BLACK);
			// Converted from pixels back to scaled units because TextView.setTextSize reads sp;
			// e.g. 28px at scaledDensity 2 gives 14. An unset size stays 0, which leaves the
			// TextView's default size.
			textSize = a.getDimension(1, 0) / context.getResources().getDisplayMetrics().scaledDensity;
			content = a.getString(2);
		} catch (Exception e) {
			a.recycle();
		}
		if (!StringUtil.isEmpty(content)) {
			setContent(content);
		}
	}

	public void setContent(String rawContent) {
		// Empty input returns before removeAllViews, so the earlier content stays shown.
		if (StringUtil.isEmpty(rawContent)) {
			return;
		}
		this.removeAllViews();
		String content = rawContent.trim();
		// Markup is detected by a closing tag, a self-closing tag or the text "http:/"; e.g.
		// "a<br/>b" goes to the HTML view while "x > y" stays plain text.
		if ((content.contains(">") && content.contains("</")) || (content.contains("<") && content.contains("/>"))
				|| content.contains("http:/")) {
			if (examImageView == null) {
				examImageView = new ExamImageView(getContext());
			}
			examImageView.setContent(content);
			examImageView.loadHtml("", content, "text/html", "UTF-8", "");
			addView(examImageView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		} else {
			// Child views are created once and reused, so at most one instance of each exists.
			if (textView == null) {
				textView = new TextView(getContext());
			}
			textView.setTextColor(textColor);
			if (textSize > 0) {
				textView.setTextSize(textSize);
			}
			textView.setText(Html.fromHtml(content));
			addView(textView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		}
	}

	/**
	 * Applies only at the next setContent; the current TextView is not updated.
	 */
	public void setTextColor(int color) {
		this.textColor = color;
	}

	public void setTextSize(int size) {
		this.textSize = size;
	}

}
