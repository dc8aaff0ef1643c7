/*
 * Shows one news article in a web view, using the News passed in the "NEWS" intent extra or a
 * placeholder whose source "-1" suppresses any network request. onCreate sets up the title bar and
 * then calls requestDetail, which asks the classroom API for the article body by its source id.
 * The response is parsed with Gson, and the first content entry's HTML has its quoted
 * root-relative image paths rewritten to absolute URLs on the site chosen by getSiteUrl. The
 * single pending request is held in detailRequest so a repeat call or onDestroy can cancel it.
 */
package com.obdera.chinaacc.phone.single.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.acc.classroom.sdk.ClassroomApi;
import com.obdera.acc.classroom.sdk.gson.GsonInfoDetail;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.personal.widget.ShareBoardView;
import com.obdera.chinaacc.phone.shopping.ui.BaseTitleActivity;
import com.obdera.chinaacc.phone.single.model.News;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.web.widget.X5ProgressWebView;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 资讯详情
 * 
 */
public class InfoDetailActivity extends BaseTitleActivity {
	/**
	 * Never null after onCreate: it falls back to a placeholder whose content is a fixed caption
	 * and whose source is "-1".
	 */
	private News newsInfo;
	private X5ProgressWebView detailWebView;
	/**
	 * Holds the in-flight detail request, or null when none is pending.
	 */
	private StringRequest detailRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_detail);
		detailWebView = (X5ProgressWebView) findViewById(R.id.detail);
		detailWebView.setJsFunction(null);
		newsInfo = (News) getIntent().getSerializableExtra("NEWS");
		if (newsInfo == null) {
			newsInfo = new News();
			newsInfo.setContent("资讯详情");
			newsInfo.setSource("-1");
		}
		initTitleBar();// init title bar
		requestDetail();// detail
	}

	/**
	 * 初始化titleBar
	 */

	@SuppressWarnings("deprecation")
	private void initTitleBar() {
		titleBar.setTitle(newsInfo.getTitle());
		titleBar.setRightBtnBackgroundRes(0);
		titleBar.setRightBtnText("分享");
		// The share payload swaps the fields: the article's content becomes the shared title and
		// its title becomes the shared content.
		titleBar.setRightOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (newsInfo != null) {
					News newsShare = new News();
					newsShare.setUrl(newsInfo.getUrl());
					newsShare.setTitle(newsInfo.getContent());
					newsShare.setContent(newsInfo.getTitle());
					ShareBoardView.show(InfoDetailActivity.this, newsShare);
				}
			}
		});
	}

	/**
	 * 请求详情
	 */
	private void requestDetail() {
		// The placeholder has no real source id, so only the progress bar is hidden and nothing is
		// fetched.
		if ("-1".equals(newsInfo.getSource())) {
			detailWebView.progressBar.setVisibility(View.GONE);
			return;
		}

		// Cancels any earlier request first so two responses never race to fill the same web view.
		if (detailRequest != null) {
			detailRequest.cancel();
		}
		detailRequest = null;
		detailWebView.progressBar.setVisibility(View.VISIBLE);
		String url = ClassroomApi.getSubscribeContent(newsInfo.getSource(),
				DeviceInfo.getDeviceParam(this.getApplicationContext()));
		Log.v("InfoDetailActivity",url);
		detailRequest = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(
							String response) {
						detailWebView.progressBar.setVisibility(View.GONE);
						// An empty body leaves the web view untouched, though the progress bar is
						// already hidden.
						if(TextUtils.isEmpty(response)) return;
						Log.v("InfoDetailActivity", response);
						GsonInfoDetail content = null;
						Gson gson = new Gson();
						try {
							content = gson.fromJson(response, GsonInfoDetail.class);
						} catch (JsonSyntaxException e){
							Log.e("InfoDetailActivity", e.toString());
						}
						// A parse failure leaves content null and falls through to the failure
						// page, like a reply with no entries. Only the first entry of contentList
						// is shown.
						if (content != null && content.contentList != null &&
								!content.contentList.isEmpty() &&
								content.contentList.get(0) != null) {
							String html = replaceSingleQuotedImages(
									content.contentList.get(0).content, getSiteUrl());
							Log.v("info-ex", html);
							// The base URL is null, so root-relative image paths could not
							// resolve; that is why they were made absolute just above.
							detailWebView.webView.loadDataWithBaseURL(null, html, "text/html",
									"UTF-8", null);
						} else {
							detailWebView.webView.loadData("页面请求失败!",
									"text/html; charset=UTF-8", null);
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(
							VolleyError error) {
						Log.e("InfoDetailActivity", error.toString());
						detailWebView.progressBar.setVisibility(View.GONE);
						detailWebView.webView.loadData("页面请求失败,请检查网络是否异常!",
								"text/html; charset=UTF-8", null);
					}
				});
		BaseApplication.getInstance().addToRequestQueue(detailRequest);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Volley does not deliver callbacks for a cancelled request, so no late response can reach
		// the web view of a destroyed activity.
		if (detailRequest != null) {
			detailRequest.cancel();
		}
		detailRequest = null;
	}

	/**
	 * 置顶
	 * @param v 被点击的视图
	 */
	public void onBtnClick_Ding(View v) {
		detailWebView.webView.scrollTo(0, 0);
	}

	/**
	 * 将单引号包围的图片相对路径替换为带站点地址的完整路径
	 * @param content 页面内容
	 * @param baseUrl 站点地址
	 * @return String
	 */
	private static String replaceSingleQuotedImages(String content,String baseUrl) {
		Pattern p = Pattern.compile("('/([^>]+.[g|j][i|p][f|g])')");
		Matcher m = p.matcher(content);
		while (m.find()) {
			// String.replace swaps every occurrence of the matched text at once. The matcher is
			// rebuilt because it still points at the old string, and the loop ends once no quoted
			// path starting with a slash remains.
			content = content.replace(m.group(1), "\"" + baseUrl
					+ m.group(2) + "\"");
			m = p.matcher(content);
		}
		// The double-quote pass runs second; the paths this pass produced now begin with the site
		// URL rather than a slash, so it does not match them again.
		return replaceDoubleQuotedImages(content,baseUrl);
	}

	// 将双引号包围的图片相对路径替换为带站点地址的完整路径
	private static String replaceDoubleQuotedImages(String content,String baseUrl) {
		Pattern p = Pattern.compile("(\"/([^>]+.[g|j][i|p][f|g])\")");
		Matcher m = p.matcher(content);
		while (m.find()) {
			// Double-quoted paths get single quotes around the absolute URL, the reverse of the
			// first pass.
			content = content.replace(m.group(1), "'" + baseUrl
					+ m.group(2) + "'");
			m = p.matcher(content);
		}
		return content;
	}
	
	/**
	 * Maps BaseApplication.domainSuffix to the site's mobile root, which ends in a slash so it can
	 * be joined directly to a path without its leading slash. An unknown suffix falls back to the
	 * portal-one site.
	 */
	protected String getSiteUrl(){
		return 				
				"@portal-one.example".equals(BaseApplication.domainSuffix) ? "http://m.portal-one.example/":
					"@portal-two.example".equals(BaseApplication.domainSuffix) ? "http://m.portal-two.example/" : 
					"@portal-three.example".equals(BaseApplication.domainSuffix) ? "http://m.portal-three.example/":
					"@portal-four.example".equals(BaseApplication.domainSuffix) ? "http://m.portal-four.example/":
					"@portal-five.example".equals(BaseApplication.domainSuffix) ? "http://m.portal-five.example/":
					"@portal-six.example".equals(BaseApplication.domainSuffix) ? "http://m.portal-six.example/":
					"@portal-seven.example".equals(BaseApplication.domainSuffix) ? "http://m.portal-eight.example/":
					"@portal-nine.example".equals(BaseApplication.domainSuffix) ? "http://m.portal-ten.example/":
					"@portal-eleven.example".equals(BaseApplication.domainSuffix) ? "http://m.portal-eleven.example/":
					"http://m.portal-one.example/";
	}
}
