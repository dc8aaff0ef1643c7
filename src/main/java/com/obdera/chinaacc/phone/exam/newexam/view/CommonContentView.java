/*
 * Shows a piece of question or option text in one of two modes: an inflated TextView, or an
 * ExamWebView that replaces it whenever the content contains a '<' character. setContent picks the
 * mode on each call and swaps the child views, so only one of contentView and webView is non-null
 * after setContent. The font, color and tag setters check which one exists and act on it or do
 * nothing. In TextView mode the text is parsed with Html.fromHtml, and makeImagesClickable turns
 * any ImageSpan into a tap target that opens ImageZoomAct with a cache path built from the image
 * URL.
 */
package com.obdera.chinaacc.phone.exam.newexam.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.newexam.util.HtmlImageGetter;
import com.obdera.chinaacc.phone.exam.newexam.util.ImageZoomAct;
import com.obdera.chinaacc.phone.exam.newexam.util.UiHelper;

public class CommonContentView extends LinearLayout {

	private TextView contentView;
	private ExamWebView webView;
	HtmlImageGetter imageGetter = new HtmlImageGetter(this.getContext(),
			contentView);

	public CommonContentView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CommonContentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	public void setFontSize(int fontSizeInPx) {
		if (contentView != null) {
			// TextView path: the size is applied in pixels, with extra line spacing from
			// UiHelper.scaleValue of the same size.
			float fontLineSpaceExtra = UiHelper.scaleValue(fontSizeInPx);
			contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeInPx);
			contentView.setLineSpacing(fontLineSpaceExtra, 1.0f);
		} else if (webView != null) {
			float density = UiHelper.getDensity(getContext());
			// Web path: pixels are turned back into density-independent units. For example, 48 px
			// at density 3 gives 16, which ExamWebView.setFontSize then raises to 17.
			float realFontSize = fontSizeInPx / density;
			webView.setFontSize((int) realFontSize);
		}
	}

	public CommonContentView(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.view_question_common_content, this, true);
		contentView = (TextView) findViewById(R.id.tv_question_content);
		// Scrolling is the starting movement method; the plain-text branch of setContent replaces
		// it with LinkMovementMethod.
		contentView.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	public void setTextColorValue(int color) {
		if (contentView == null) {
			return;
		}
		contentView.setTextColor(this.getContext().getResources()
				.getColor(color));
	}

	public void setTextTagValue(String skinStr) {
		if (contentView == null) {
			return;
		}
		contentView.setTag(skinStr);
	}

	public void setContent(String content) {
		setContent(content, null);
	}

	/**
	 * After switching to web mode contentView stays null, so the text setters turn into no-ops
	 * until a later plain-text call restores the TextView.
	 */
	public void setContent(String content, String contentColor) {
		if (isHtml(content)) {
			// Clears every child, whichever mode was active before, so each HTML call starts with
			// a fresh ExamWebView.
			removeAllViews();
			contentView = null;
			webView = new ExamWebView(this.getContext());
			addView(webView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);
			// contentColor goes into the page's body CSS; null or empty falls back to
			// ExamWebView's default color.
			webView.loadContent(null, content, "text/html", "UTF-8", null,
					contentColor);
		} else {
			// The layout is re-inflated only when coming back from web mode, so repeated
			// plain-text calls reuse the same TextView.
			if (contentView == null) {
				removeAllViews();
				webView = null;
				initView(getContext());
			}
			Spanned spanned;
			if (content.contains("<span")) {
				spanned = Html
						.fromHtml(
								"<div style='text-indent:3.5em;'>&nbsp;</div>"
										+ content, imageGetter, null);
			} else {
				spanned = Html.fromHtml(content, imageGetter, null);
			}
			// LinkMovementMethod is what delivers touches to ClickableSpan.onClick, so the image
			// spans added below react to taps.
			contentView.setMovementMethod(LinkMovementMethod.getInstance());
			contentView.setText(makeImagesClickable(spanned),
					TextView.BufferType.SPANNABLE);
		}

	}

	/**
	 * Any '<' counts as HTML, so text such as "a<b" also goes to the web view.
	 */
	private boolean isHtml(String content) {
		return content.contains("<");
	}

	@Override
	public void setOnClickListener(OnClickListener l) {
		// The listener reaches the container and the current TextView only. A TextView re-created
		// later by setContent does not get it, and in web mode only the container has it.
		super.setOnClickListener(l);
		if (contentView != null) {
			contentView.setOnClickListener(l);
		}
	}

	private SpannableStringBuilder makeImagesClickable(Spanned content) {
		// The cast relies on Html.fromHtml returning a SpannableStringBuilder; the click spans are
		// added to that same object, which is then returned.
		SpannableStringBuilder style = (SpannableStringBuilder) content;
		ImageSpan[] imageSpans = content.getSpans(0, content.length(),
				ImageSpan.class);
		for (int i = 0; i < imageSpans.length; i++) {
			final ImageSpan imageSpan = imageSpans[i];
			int start = content.getSpanStart(imageSpan);
			int end = content.getSpanEnd(imageSpan);
			// Each click span covers the same range as its image and captures that ImageSpan, so a
			// tap opens the zoom screen for the tapped image only.
			ClickableSpan clickSpan = new ClickableSpan() {

				@Override
				public void onClick(View widget) {
					Intent intent = new Intent(getContext(),
							ImageZoomAct.class);
					intent.putExtra("path",
							getLocalImagePath(imageSpan.getSource()));
					intent
							.setFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
									| Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				}
			};
			style.setSpan(clickSpan, start, end, 0);
		}
		return style;
	}

	private String getLocalImagePath(String remoteUrl) {
		// Builds "<cache dir>/<md5 of url>.<text after the last dot>". For example, a URL ending
		// in "pic.png" gives "<cache dir>/<md5>.png". A URL with no dot gives the whole URL as the
		// extension.
		String urlMd5 = UiHelper.md5(remoteUrl);
		String basePath = StorageUtils.getCacheDirectory(getContext()).getAbsolutePath();
		String[] splitStr = remoteUrl.split("\\.");
		String extension = splitStr[splitStr.length - 1]; // file extension
		StringBuffer sb = new StringBuffer();
		sb.append(basePath).append("/").append(urlMd5).append(".").append(extension);
		return sb.toString();
	}
}
