/*
 * Shows HTML exam content in an embedded WebView and caps its height at 180 dp once the rendered
 * page grows past that, then reveals a "more detail" label. Tapping either the clicker overlay or
 * that label opens ShowImageActivity with the string stored through setContent. That string is
 * independent of the HTML passed to loadHtml, so callers set both separately, and the content
 * should be set before the user can tap.
 */
package com.obdera.chinaacc.phone.scan.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Picture;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.newexam.util.ShowImageActivity;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.log.LogUtil;

@SuppressLint("NewApi")
public class ExamImageView extends LinearLayout {

	private WebView webView;
	private View clicker;
	private Paint paint;
	private Rect clipRect;

	private int maxHeight = 0;

	private TextView moreDetailView;
	private String content;

	public ExamImageView(Context context) {
		super(context);
		initView();
	}

	public ExamImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public ExamImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	/**
	 * inflateViews has to run first, because bindListeners and the WebView settings both use the
	 * fields it assigns.
	 */
	private void initView() {
		paint = new Paint();
		paint.setColor(ThemeColor.themeColor);
		clipRect = new Rect();

		inflateViews();
		bindListeners();

		setBackgroundResource(android.R.color.transparent);

		// WebView 设置
		WebSettings settings = webView.getSettings();
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setSupportZoom(false);
		settings.setLoadWithOverviewMode(true);

	}

	private void bindListeners() {
		clicker.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openDetail();
			}
		});

		moreDetailView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openDetail();
			}
		});

		// 设置网页加载完成时候的回调
		webView.setPictureListener(new WebView.PictureListener() {

			@Override
			public void onNewPicture(WebView view, Picture picture) {
				LogUtil.debug("onNewPicture", webView.getContentHeight() + "");
				// Each new picture compares the content height with 180 dp converted to pixels.
				// For example, at density 2 the limit is 360 px, so 400 px of content is clamped
				// to a 360 px view and the label is shown. Shorter content leaves the layout
				// untouched, and nothing here shrinks the label away again.
				if (webView.getContentHeight() > DeviceInfo.dpToPx(getContext(), 180)) {
					FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, DeviceInfo.dpToPx(
							getContext(), 180));
					webView.setLayoutParams(params);
					webView.invalidate();
					moreDetailView.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	/**
	 * The string goes under the extra key "content". It is null if setContent was never called.
	 */
	private void openDetail() {
		Intent intent=new Intent(getContext(), ShowImageActivity.class);
		intent.putExtra("content", content);
		getContext().startActivity(intent);

	}


	private void inflateViews() {
		LayoutInflater inflater = LayoutInflater.from(getContext());
		// Inflating with a null root ignores the layout's root layout attributes, so addView gives
		// it this LinearLayout's default parameters.
		View contentView = inflater.inflate(R.layout.view_exam_image_view, null);
		addView(contentView);

		webView = (WebView) contentView.findViewById(R.id.exam_image_view_webview);
		clicker = contentView.findViewById(R.id.exam_image_view_clicker);
		moreDetailView = (TextView) contentView.findViewById(R.id.more_detail_clicker);
	}

	public void loadHtml(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
		// A picture produced by this load fires the height check registered in bindListeners.
		webView.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.drawRect(clipRect, paint);
	}

	public void setInitialScale(int scale) {
		webView.setInitialScale(scale);
	}



	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

}
