/*
 * Bank payment page. On start it sends a Volley request asking the server for a payment sign for
 * the amount in the orderMoneyStr extra. When the reply has code "1", it posts that sign as a form
 * inside its WebView to the URL named by the NORMAL_ENVIRONMENT config property. The WebViewClient
 * watches for the success URL, sets result 666 and closes; other URLs are offered to the keyboard
 * helper before default handling. WebChromeClient progress drives the bar and, unless titleFixed,
 * the title; a failed sign reply or a missing network shows the error view with a retry button.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cmb.pb.util.CMBKeyboardFunc;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.shopping.request.ShoppingApi;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.util.ClickUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.log.LogUtil;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class CmbWebActivity extends BaseActivity {

  // 自定义标题栏
  protected RelativeLayout titleBar;
  protected TextView leftText;
  protected TextView titleText;
  protected TextView rightText;
  protected ImageView rightIcon;
  // webView和进度条
  protected WebView webView;
  protected ProgressBar progressBar;
  // 加载错误提示
  private LinearLayout errorLayout;
  private TextView errorMessageView;
  private TextView retryButton;
  /**
   * Order amount text taken from the intent and passed unchanged to ShoppingApi.getCmbPayRequest.
   */
  String orderMoney = "";

  protected View.OnClickListener backClickListener = new View.OnClickListener() {
    // 后退事件处理
    @Override
    public void onClick(View v) {
      if (ClickUtil.isFastClick()) {
        finish();
      } else {
        finish();
      }
    }
  };
  // 标识标题是否由APP自己维护
  protected boolean titleFixed = false;
  /**
   * Would allow loading without a network, but it stays false in this class, so being offline
   * always leads to the error view.
   */
  private boolean useFallback = false;

  @Override
  protected void setupLayout() {
    setContentView(R.layout.activity_baseweb_cmb);
  }

  @Override
  protected void initData() {
    orderMoney = getIntent().getStringExtra("orderMoneyStr");

    // The sign request starts as soon as the amount is read; its reply arrives later and decides
    // what the WebView shows.
    requestPaySign();
  }

  @Override
  protected void initViews() {
    titleBar = (RelativeLayout) findViewById(R.id.base_web_title_view);
    titleBar.setBackgroundColor(ThemeColor.themeColor);
    progressBar = (ProgressBar) findViewById(R.id.web_progressBar);
    progressBar.setMax(100);
    leftText = (TextView) findViewById(R.id.web_bar_left);
    titleText = (TextView) findViewById(R.id.web_bar_title);
    rightText = (TextView) findViewById(R.id.web_bar_right);
    errorLayout = (LinearLayout) findViewById(R.id.web_error_layout);
    errorMessageView = (TextView) findViewById(R.id.web_error_msg);
    retryButton = (TextView) findViewById(R.id.web_error_retry);
    webView = (WebView) findViewById(R.id.base_web_wenView);
    ViewUtil.setTouchArea(leftText, 100, 100, 100, 100);
    rightIcon = (ImageView) findViewById(R.id.iv_right);
  }

    public void setTitleText(String text) {
        titleText.setText(text);
    }


    @Override
  protected void bindListeners() {
    leftText.setOnClickListener(backClickListener);
    WebSettings settings = webView.getSettings();
    settings.setJavaScriptEnabled(true);
    // Form data and passwords typed into the payment page are not stored by the WebView.
    settings.setSaveFormData(false);
    settings.setSavePassword(false);
    settings.setSupportZoom(false);
    // 添加WebViewClient
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
          // 招行手机银行 将自己的键盘功能类实例化
          CMBKeyboardFunc kbFunc = new CMBKeyboardFunc(CmbWebActivity.this);
          // {回调1：处理支付完成返回}

          if (url.equalsIgnoreCase("http://cmbpaysuccess/")) {
              //交易成功
              setResult(666);
              // finish() does not return from this method, so the URL still reaches the keyboard
              // check below.
              finish();

          }
          // {回调2：完成手动键盘自身的起停}
          if (kbFunc.HandleUrlCall(webView, url)) {
              // The helper reported the URL as handled, so true keeps the WebView from loading it.
              return true;
          }

        return super.shouldOverrideUrlLoading(view, url);
      }
    });
    // 添加WebChromClient
    webView.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        // At 100 the bar is hidden and the page title is applied; any lower value keeps the bar
        // visible at that progress, e.g. 40 fills it to 40 of the max 100.
        if (newProgress == 100) {
          updateProgress(false, newProgress);
          if (!titleFixed) {
            setTitleText(view.getTitle());
          }
        } else {
          updateProgress(true, newProgress);
        }
        super.onProgressChanged(view, newProgress);
      }
    });
  }

  @Override
  protected void loadData() {
    loadContent();
  }

  private String getPageUrl() {
    return "";
  }

  private void loadContent() {
    errorLayout.setVisibility(View.GONE);
    if (NetworkUtil.isNetworkAvailable(activity)) {
      LogUtil.debug("request", "H5 - 链接" + getPageUrl());
      webView.loadUrl(getPageUrl());
    } else if (useFallback) {
      LogUtil.debug("request", "H5 - 链接" + getPageUrl());
      webView.loadUrl(getPageUrl());
    } else {
      showErrorView();
    }
  }

  private void updateProgress(boolean loading, int newProgress) {
    if (loading) {
      progressBar.setVisibility(View.VISIBLE);
      webView.setVisibility(View.VISIBLE);
      progressBar.setProgress(newProgress);
    } else {
      progressBar.setVisibility(View.GONE);
      webView.setVisibility(View.VISIBLE);
    }
  }

  private void showErrorView() {
    webView.setVisibility(View.GONE);
    progressBar.setVisibility(View.GONE);
    errorLayout.setVisibility(View.VISIBLE);
    // Retry reruns loadContent only; the sign request is not repeated.
    retryButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        loadContent();
      }
    });
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
      return super.onKeyDown(keyCode, event);
  }

  public void requestPaySign()
  {
      String url = ShoppingApi.getCmbPayRequest(this,orderMoney);
      Log.v("CMBpay", (url == null) ? "" : url);
      StringRequest request = new StringRequest(url,
              new Response.Listener<String>() {
                  @Override
                  public void onResponse(String response) {
                      Log.v("CMBpay", (response == null) ? "" : response);

                      webView.loadUrl("");
                      Map<String, String> signResult = parseSignResponse(response);
                      // For a non-null reply the parsed map always has code "0" or "1"; for a null
                      // reply it is empty, and that case also falls through to the error view.
                      if ("1".equals(signResult.get("code"))) {
                          String signBack = signResult.get("signBack");

                          postPayForm(signBack);

                      }
                      else
                      {
                          showErrorView();
                      }
                  }
              }, new Response.ErrorListener() {
          @Override
          public void onErrorResponse(VolleyError volleyError) {
              // A network failure is only logged; the error view is not shown in this case.
              Log.v("Alipay", (volleyError == null) ? "err" : volleyError.toString());
          }

      });
      BaseApplication.getInstance().getRequestQueue().add(request);

  }

  private Map<String, String> parseSignResponse(String response) {
      Map<String, String> result = new HashMap<String, String>();

      if (response != null) {
          try {
              JSONObject root = new JSONObject(response);
              // getString throws if the key is missing, and Android's JSONObject converts a number
              // to text, so {"code":1} also reads as "1".
              String code = root.getString("code");

              if ("1".equals(code)) {
                  result.put("code", "1");
                  // If signBack is missing, getString throws after code "1" was stored, and the
                  // catch overwrites it with "0", so a success code without a sign is treated as
                  // failure.
                  result.put("signBack", root.getString("signBack"));
              } else {
                  result.put("code", "0");
              }

          } catch (JSONException e) {
              result.put("code", "0");
              return result;
          }


      }
      return result;
  }

  private void postPayForm(String sign)
  {
      try {
          StringBuilder form = new StringBuilder();
          // E.g. a sign of abc gives the body jsonRequestData=abc, which is sent as UTF-8 bytes.
          form.append("jsonRequestData=").append(sign);
          String postData = form.toString();

          ConfigManager mConfiguration = ConfigManager.getInstance();
          // The POST target comes from config rather than from the sign reply; any exception in
          // this block is only printed and leaves the page as it was.
          String normal = mConfiguration.getProperties().getProperty("NORMAL_ENVIRONMENT");
          LogUtil.info("CMBpay",""+postData);
          webView.postUrl(normal, EncodingUtils.getBytes(postData, "UTF-8"));
      } catch (Exception e) {
          e.printStackTrace();
      }
  }
}
