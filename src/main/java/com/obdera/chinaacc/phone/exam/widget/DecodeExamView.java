package com.obdera.chinaacc.phone.exam.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obdera.chinaacc.phone.faq.ui.TouchActivity;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.crypto.UrlCodec;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.FileDownloader;
import com.obdera.frame.util.FileSpaceUtil;
import com.obdera.frame.util.NetworkUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

@SuppressLint("HandlerLeak")
public class DecodeExamView extends WebView {
	/**
	 * Runs on the thread that created the view. what 1 re-enters loadContent and 2 re-enters
	 * loadParent, so a deferred call either runs or schedules itself again.
	 */
	private Handler messageHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				loadContent((String)msg.obj);
				break;
			case 2:
				loadParent((String)msg.obj);
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	private JavaScriptInterface javaScriptInterface;
	/**
	 * Set only by onPageFinished and never cleared in this class. It decides whether
	 * setContent/setParent can be called yet.
	 */
	private boolean pageLoaded=false;
	/**
	 * External-storage root plus the configured "imagepath" property, or "Android" when that
	 * property is missing or empty. Download, interception and openImage all build the same cache
	 * path from it.
	 */
	private String imageDirectory;
	private Context context;
	private ExamView.ExamTouchListener examTouchListener;

	public DecodeExamView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		init();
	}

	public DecodeExamView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		init();
	}

	public DecodeExamView(Context context) {
		super(context);
		this.context = context;
		init();
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	public void init() {
		WebSettings settings = this.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setSaveFormData(false);
		settings.setSavePassword(false);
		settings.setSupportZoom(true);
		this.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY); // 滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
		
		this.setWebViewClient(new DecodeWebViewClient());
		this.setWebChromeClient(new DecodeChromeClient());
		
		javaScriptInterface = new JavaScriptInterface();
		this.addJavascriptInterface(javaScriptInterface, "demo");
		this.loadUrl("file:///android_asset/DecodeExamView.html");
		
		String imagePath="";
		// A failure reading the config is only printed, leaving imagePath empty so the "Android"
		// fallback below applies.
		try {
			imagePath = ConfigManager.getInstance().getProperties().getProperty("imagepath");
		} catch (Exception e1) {

			e1.printStackTrace();
		}
		if(TextUtils.isEmpty(imagePath)){
			imagePath = "Android";
		}
		
		imageDirectory =Environment.getExternalStorageDirectory().getPath()+File.separator+imagePath;
		
	}
	
	public void loadContent(String content) {
		if(pageLoaded){
			// The text is encoded with UrlCodec before going inside the single-quoted script
			// literal. The bridge's unescape reverses it with UrlCodec.decode. Image handlers are
			// attached again after each call so that img elements in the new text also respond to
			// taps.
			this.loadUrl("javascript:setContent('" + UrlCodec.encode(content) + "')");
			addImageClickListener();
		}else{
			// Example: loadContent("A") before the page has loaded posts what=1 with "A". After
			// 100 ms, handleMessage calls loadContent("A") again, and this repeats until
			// pageLoaded is true.
			Message message = messageHandler.obtainMessage(1, content);
			messageHandler.sendMessageDelayed(message, 100);
		}
	}

	public void loadParent(String parentContent) {
		if(pageLoaded){
			this.loadUrl("javascript:setParent('" + UrlCodec.encode(parentContent)+ "')");
			addImageClickListener();
		}else{
			Message message = messageHandler.obtainMessage(2, parentContent);
			messageHandler.sendMessageDelayed(message, 100);
		}
	}
	
	/**
	 * 监听图片点击
	 */
	private void addImageClickListener(){   
		
		// Gives every img present at the moment this runs an onclick that passes its src to the
		// bridge's openImage.
		this.loadUrl("javascript:(function(){"+
		  	"var objs = document.getElementsByTagName(\"img\"); "+
			"for(var i=0;i<objs.length;i++)  "+
			"{    "+
				"objs[i].onclick=function()      "+
				"{          "+
					"window.demo.openImage(this.src);      "+
				"}  "+
			"}"+
		"})()");   
	}  
	
	class DecodeWebViewClient extends WebViewClient{
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			pageLoaded=true;
		}
		
		@Override
		public void onLoadResource(WebView view, String url) {
			
			LogUtil.verbose("ExamView", "thread:"+Thread.currentThread());
			LogUtil.verbose("ExamView", "ExamView---image------url:"+url);
			if(url.contains("http://")){
					
						// The cache key is md5Utf8 of the full URL, so the same URL always maps to
						// the same file.
						String imagePathName = imageDirectory + "/"+ Md5Util.md5Utf8(url)
								+ ".gif";
						File imageFile = new File(imagePathName);
						if (imageFile.isFile()) {
							// The rewritten file URL reaches only the log line and
							// super.onLoadResource; the cached image is actually served in
							// shouldInterceptRequest.
							url = "file://" + imagePathName;
						} else {
							boolean connected = NetworkUtil
									.isNetworkAvailable(context);
							
							// A download starts only when both network and SD card are available;
							// otherwise nothing is cached and the image loads from the network as
							// usual.
							if (connected) {
								boolean sdCardAvailable = FileSpaceUtil.isSdCardAvailable();
								if (sdCardAvailable) {
									final String remoteUrl = url;
									final String localPath = imagePathName;
									// The download runs off the WebView callback thread and its
									// result is ignored, so the cached copy is used only by a
									// later request for the same URL.
									new Thread(new Runnable() {
										@Override
										public void run() {
											FileDownloader.download(
													remoteUrl, localPath);
										}
									}).start();
								}
							}
						}
					LogUtil.verbose("ExamView", "ExamView---image------url:"+url);
				}
			
			super.onLoadResource(view, url);
		}
		
		@Override
		public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			// A cached file answers the request as image/gif with no encoding; otherwise the
			// default handling fetches the URL.
			if (url.contains("http://")) {
				File imageFile = new File(imageDirectory + "/" + Md5Util.md5Utf8(url) + ".gif");
				if (imageFile.isFile()) {
					try {
						return new WebResourceResponse("image/gif", null, new FileInputStream(imageFile));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			}
			return super.shouldInterceptRequest(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	
		@Override
		@SuppressLint("SetJavaScriptEnabled")
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Turns JavaScript on again at the start of every page load.
			WebSettings settings = view.getSettings();
			settings.setJavaScriptEnabled(true);
			super.onPageStarted(view, url, favicon);
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}
	
	final class DecodeChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				final JsResult result) {
			// Confirms alerts at once, so no dialog is shown and the page script continues.
			result.confirm();
			return true;
		}
	}
	
	final class JavaScriptInterface {
			@JavascriptInterface
		    public void clickOnAndroid() {
		        // Bridge methods are invoked off the UI thread, so the loadUrl is posted to
		        // messageHandler rather than called directly.
		        messageHandler.post(new Runnable() {
		            @Override
		            public void run() {
		                loadUrl("javascript:setContent()");
		            }
		        });
		    }
			
			@JavascriptInterface
			public String unescape(String str) {
				// Returns an empty string when decoding throws.
				String result="";
				try {
					result=UrlCodec.decode(str);
				} catch (Exception e) {
					e.printStackTrace();
				}
				return result;
			}
		    
			@JavascriptInterface
			public void openImage(String url){
				System.out.println(url);
				if(url.contains("http://")){
				String imagePathName = imageDirectory + "/"+ Md5Util.md5Utf8(url)
						+ ".gif";
				File imageFile = new File(imagePathName);
				if (imageFile.isFile()) {
					url = imagePathName;
				}
				}
				Intent intent = new Intent();
				intent.putExtra("image", url);
				intent.setClass(context, TouchActivity.class);
				context.startActivity(intent);
				System.out.println(url);
			}
		}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (examTouchListener != null) {
				examTouchListener.onTouchDown();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (examTouchListener != null) {
				examTouchListener.onTouchUp();
			}
			break;
		default:
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (examTouchListener != null) {
				examTouchListener.onTouchDown();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (examTouchListener != null) {
				examTouchListener.onTouchUp();
			}
			break;
		default:
			break;
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Replaces any earlier listener; null stops reporting.
	 */
	public void setOnExamViewTouchEvent(ExamView.ExamTouchListener listener) {
		this.examTouchListener = listener;
	}
	
}
