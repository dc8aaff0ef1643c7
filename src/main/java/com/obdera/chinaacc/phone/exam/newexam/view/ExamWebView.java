/*
 * Wraps a WebView inside a padded LinearLayout to show HTML question content. loadContent wraps
 * the body in a minimal page that sets the text color and loads it. After each page finishes, the
 * client injects a script that sends every image tap to the "imagelistner" JavaScript interface.
 * Both an image tap and a long press on the web view open ShowImageActivity with the stored
 * content string. onDraw paints a shadowed rectangle at the web view's bounds, and setFontSize
 * drives the web settings' default font size.
 */
package com.obdera.chinaacc.phone.exam.newexam.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.newexam.util.ShowImageActivity;
import com.obdera.chinaacc.phone.exam.newexam.util.UiHelper;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;

@SuppressLint("NewApi")
public class ExamWebView extends LinearLayout
{

	/**
	 * Set by loadContent only while it is still empty. Once it holds a body, later loads leave it
	 * unchanged, and ShowImageActivity receives that earlier body.
	 */
	private String content;
	private WebSettings webSettings;
	private Context context;
	private Paint shadowPaint;
	private Rect bounds;
	private WebView webView;
	/**
	 * The web view's edges, refreshed on every onDraw pass.
	 */
	int left;
	int top;
	int right;
	int bottom;
	private String baseColor = null;

	public ExamWebView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}

	public ExamWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
		initView();
	}

	public ExamWebView(Context context)
	{
		super(context);
		this.context = context;
		initView();
	}

	private void initView()
	{
		shadowPaint = new Paint();
		bounds = new Rect();
		createWebView();
		initHook();

		setBackgroundResource(R.color.trans);
		// Padding is converted from dp, 12 vertical and 10 horizontal, so the inset has the same
		// physical size on any density.
		int vPadding = UiHelper.dipToPx(getContext(), 12);
		int hPadding = UiHelper.dipToPx(getContext(), 10);
		setPadding(hPadding, vPadding, hPadding, vPadding);

		webSettings = webView.getSettings();
		// 设置不保存表单数据
		webSettings.setSaveFormData(false);
		// 设置可以支持缩放
		webSettings.setSupportZoom(true);
		// setInitialScale takes a percentage, and this is integer arithmetic: with densityDpi 320
		// the result is 200, with 480 it is 300.
		webView.setInitialScale(ViewUtil.densityDpi * 10 / 16);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setJavaScriptEnabled(true);
		// The name must match window.imagelistner in the script built by injectImageClickScript.
		webView.addJavascriptInterface(new JavaScriptInterface(),
				"imagelistner");
		webView.setWebViewClient(new ExamWebViewClient());
	}

	private void initHook()
	{
	}

	private void createWebView()
	{
		webView = new WebView(context);
		webView.setBackgroundColor(getResources().getColor(
				R.color.common_content_bg_color));
		webView.setTag("skin:common_content_bg_color:background");
		webView.setOnLongClickListener(new View.OnLongClickListener()
		{

			@Override
			public boolean onLongClick(View v)
			{
				Intent intent = new Intent(context, ShowImageActivity.class);
				intent.putExtra("content", content);
				context.startActivity(intent);
				// Returning true consumes the long press, so the WebView's own long-click handling
				// does not run.
				return true;
			}
		});
		addView(webView);
	}

	public WebSettings getSettings()
	{
		return webView.getSettings();
	}

	public void loadContent(String baseUrl, String data, String mimeType, String encoding, String historyUrl, String contentColor)
	{
		if (StringUtil.isEmpty(this.content))
		{
			this.content = data;
		}
		this.baseColor = contentColor;
		// The page gets the wrapped HTML, while content keeps the unwrapped data.
		webView.loadDataWithBaseURL(baseUrl, wrapHtml(data, contentColor), mimeType, encoding, historyUrl);
	}

	/**
	 * 阴影效果
	 */
	@Override
	protected void onDraw(Canvas canvas)
	{
		// Blur radius 8 and offset (5, 2) in black, recomputed from the web view's current
		// position on every draw. The children are drawn after this, so only the shadow around the
		// rectangle stays visible.
		shadowPaint.setShadowLayer(8.0f, 5.0f, 2.0f,
				context.getResources().getColor(R.color.black));// 设置阴影效果
		left = webView.getLeft();
		top = webView.getTop();
		right = webView.getRight();
		bottom = webView.getBottom();
		bounds.set(left, top, right, bottom);
		canvas.drawRect(bounds, shadowPaint);
		super.onDraw(canvas);

	}

	public void setFontSize(int fontSize)
	{

		if (webSettings != null)
		{
			// Adds one to the given size; for example, 16 becomes a default font size of 17.
			webSettings.setDefaultFontSize(fontSize + 1);
		}
	}

	private String wrapHtml(String body, String color)
	{
		String bodyColor = "#666666";
		// Null or empty gives #666666; any other string is placed into the CSS unchanged.
		bodyColor = StringUtil.isEmpty(color) ? "#666666" : color;
		return "<html><head><style type=\"text/css\">" + "body{" + "color: " + bodyColor + ";" + "}" + "</style></head>" + "<body>" + body
				+ "</body>" + "</html>";
	}

	/**
	 * Android calls methods exposed through addJavascriptInterface on a WebView background thread,
	 * not the UI thread.
	 */
	public class JavaScriptInterface
	{

		// 此方法用于点击查看大图
		@JavascriptInterface
		@SuppressWarnings("unused")
		public void openImage(String img)
		{
			// The tapped image's src is only printed; the activity gets the stored content, not
			// the single image.
			System.out.println(img);

			Intent intent = new Intent(context, ShowImageActivity.class);
			intent.putExtra("content", content);
			context.startActivity(intent);
		}
	}

	@Override
	public void setBackground(Drawable background)
	{
		super.setBackground(background);
		onBackgroundChanged();
	}

	@Override
	public void setBackgroundDrawable(Drawable d)
	{
		super.setBackgroundDrawable(d);
		onBackgroundChanged();
	}

	private void onBackgroundChanged()
	{
	}

	/**
	 * 页面加载完成后调用，为图片绑定点击事件
	 */
	private void injectImageClickScript()
	{
		// Sets onclick on each img present when the page finishes, each calling
		// window.imagelistner.openImage with its src; images added to the page afterwards get no
		// handler.
		String imageClick = "javascript:(function(){"
				+ "var objs = document.getElementsByTagName(\"img\"); "
				+ "for(var i=0;i<objs.length;i++) " + " {" + "    objs[i].onclick=function()  "
				+ "    {  " + "        window.imagelistner.openImage(this.src);  "
				+ "    }" + "  }" + "})()";
		webView.loadUrl(imageClick);
	}

	private class ExamWebViewClient extends WebViewClient
	{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url)
		{
			// JavaScript is switched on again at both page start and finish, which the injected
			// javascript: URL needs in order to run.
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageFinished(view, url);
			/** 注入图片点击脚本 */
			injectImageClickScript();
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon)
		{
			view.getSettings().setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

}
