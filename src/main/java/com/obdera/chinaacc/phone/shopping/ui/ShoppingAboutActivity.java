/*
 * Compares the class offerings of one major by showing each returned web page in its own tab.
 * setupLayout sets the layout and, when online, shows a progress dialog and sends a Volley GET for
 * the major id taken from the launching intent. The response is parsed into a map; when its code
 * is "1", the list of URLs drives buildTabs, which creates a title TextView and a WebView per URL,
 * linked by a shared index tag. Tab clicks, the chrome client's progress callback and the back key
 * all act on currentWebView, the one visible page. The progress dialog is created and torn down by
 * showProgress, dismissProgress and onStop.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.shopping.parser.ShoppingJsonParser;
import com.obdera.chinaacc.phone.shopping.request.ShoppingApi;
import com.obdera.chinaacc.phone.shopping.util.ToastHelper;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ProgressDialogFactory;

import java.util.List;
import java.util.Map;

public class ShoppingAboutActivity extends BaseActivity {
    private static final String TAG = ShoppingAboutActivity.class.getSimpleName();
    private TextView backButton;

    private LinearLayout titleLayout;

    private FrameLayout contentLayout;

    private ProgressBar progressBar;

    /**
     * Handler built in loadData; it turns messages carrying a result map into tabs or a failure
     * toast.
     */
    private Handler resultHandler;
    /**
     * Major id read from the intent extra Major_Id, kept as a string.
     */
    private String majorId;

    /**
     * Page URLs from the last successful response; buildTabs makes one tab per entry, in list
     * order.
     */
    private List<String> urls;

    /**
     * Parallel to tabTitles: webViews[i] and tabTitles[i] belong to the same tab, and both carry i
     * as their tag.
     */
    private WebView[] webViews;

    private TextView[] tabTitles;

    private ProgressDialog progressDialog;

    /**
     * The visible tab's page; the progress bar and the back key follow only this view.
     */
    private WebView currentWebView;
    /**
     * Handles the recruit-plan response on the main thread: it closes the dialog, then builds tabs
     * when the code is "1" and shows a failure toast otherwise.
     */
    Response.Listener<String> responseListener = new Response.Listener<String>() {

        @Override
        public void onResponse(String response) {
            dismissProgress();
            // 解析返回的json
            Map<String, Object> resultMap = ShoppingJsonParser.parseClassUrls(response);

            // Any code other than the string "1", including a missing one, takes the failure
            // branch.
            String code = (String) resultMap.get("code");
            // 成功
            if (code != null && ("1").equals(code)) {

                // The parser's urls entry is cast unchecked to a List of String.
                urls = (List<String>) resultMap.get("urls");
                buildTabs();
            } else {// 失败
                if (resultMap != null && resultMap.get("msg") != null) {
                    ToastHelper.showText(getApplicationContext(), "数据获取失败!");
                } else {
                    ToastHelper.showText(getApplicationContext(), "数据获取失败!");
                }
            }
        }
    };
    /**
     * A network or server error only logs and closes the dialog; no tabs are built and no toast is
     * shown.
     */
    Response.ErrorListener errorListener = new Response.ErrorListener() {

        @Override
        public void onErrorResponse(VolleyError error) {
            LogUtil.info(TAG, "获取课程介绍,onErrorResponse:" + error.toString());
            dismissProgress();
        }
    };

    @Override
    protected void loadData() {
        // A message whose what is 159 carries a result map and builds the tabs from its urls
        // entry; 357 shows a failure toast; any other value is ignored.
        resultHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Map<String, Object> resultMap = null;
                switch (msg.what) {
                    case 159:

                        resultMap = (Map<String, Object>) msg.obj;
                        urls = (List<String>) resultMap.get("urls");
                        buildTabs();

                        break;
                    case 357:
                        resultMap = (Map<String, Object>) msg.obj;

                        if (resultMap != null && resultMap.get("msg") != null) {
                            ToastHelper.showText(getApplicationContext(), "数据获取失败!");
                        } else {
                            ToastHelper.showText(getApplicationContext(), "数据获取失败!");
                        }

                        break;
                }
            }
        };
    }

    @Override
    protected void initData() {
        majorId = getIntent().getStringExtra("Major_Id");
    }

    @Override
    protected void initViews() {
        TextView title=(TextView)findViewById(R.id.titlebarTextView);
        title.setText("班次对比");
        findViewById(R.id.rightButton).setVisibility(View.GONE);
        backButton = (TextView) findViewById(R.id.leftButton);
        backButton.setVisibility(View.VISIBLE);
        ViewUtil.expandTouchArea(backButton, 0, 0, 0, 100);
        titleLayout = (LinearLayout) findViewById(R.id.web_title);
        contentLayout = (FrameLayout) findViewById(R.id.web_content);

        progressBar = (ProgressBar) findViewById(R.id.progressbar);
    }

    /**
     * Requires a connection; offline it only shows a toast, no request is sent, and the screen
     * stays without tabs.
     */
    private void loadCourseIntro() {
        // 课程介绍
        if (NetworkUtil.isConnected(getApplicationContext())) {
            showProgress("正在加载,请稍后...");
            requestCourseIntro();
        } else {
            Toast.makeText(getApplicationContext(), "请检查网络是否连接", Toast.LENGTH_SHORT).show();
        }
    }

    private void requestCourseIntro() {
        LogUtil.info(TAG, "获取课程介绍");
        // Re-reads Major_Id from the intent rather than relying on the field set in initData.
        majorId = getIntent().getStringExtra("Major_Id");
        String url = ShoppingApi.getRecruitPlan(majorId, this);
        Log.v("shop","班次对比url="+url);
        StringRequest request = new StringRequest(Request.Method.GET, url, responseListener,
                errorListener);
        // Queued on the application's shared Volley queue; the result arrives in responseListener
        // or errorListener.
        BaseApplication.getInstance().getRequestQueue().add(request);
    }

    /**
     * Each call creates new arrays and adds new child views to the title and content layouts
     * without removing existing ones. With three URLs, for example, three tabs and three WebViews
     * are created: view 0 stays visible and highlighted, while views 1 and 2 are INVISIBLE but
     * still load their pages.
     */
    private void buildTabs() {

        if (urls != null) {
            int length = urls.size();
            tabTitles = new TextView[length];
            webViews = new WebView[length];

            LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            tvParams.setMargins(10, 0, 10, 0);
            for (int i = 0; i < length; i++) {
                tabTitles[i] = new TextView(ShoppingAboutActivity.this);
                tabTitles[i].setTextSize(20);
                tabTitles[i].setGravity(Gravity.CENTER_VERTICAL);
                tabTitles[i].setTextColor(getResources().getColor(R.color.gray));
                tabTitles[i].setBackgroundResource(R.drawable.buy_tab_bg);
                tabTitles[i].setOnClickListener(tabClickListener);

                webViews[i] = new WebView(ShoppingAboutActivity.this);

                titleLayout.addView(tabTitles[i], tvParams);
                // Inserting at index 0 places each new WebView beneath the ones added before it in
                // drawing order; visibility, not stacking, decides which page is seen.
                contentLayout.addView(webViews[i], 0, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                // The index tag is how the click listener and the chrome client find the matching
                // tab for a view.
                tabTitles[i].setTag(i);
                webViews[i].setTag(i);
                webViews[i].setWebChromeClient(webChromeClient);
                webViews[i].setWebViewClient(webViewClient);
                webViews[i].loadUrl(urls.get(i));

                if (i != 0) {
                    // INVISIBLE keeps the hidden page's layout space, and its URL is loaded all
                    // the same.
                    webViews[i].setVisibility(View.INVISIBLE);
                } else {
                    currentWebView = webViews[i];
                    tabTitles[i].setTextColor(ThemeColor.themeColor);
                }
            }

        }

    }

    /**
     * Switches tabs by index tag: it shows the chosen WebView, syncs the progress bar to that
     * page's current progress, and greys and hides every other tab.
     */
    View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            int index = (Integer) v.getTag();

            for (int i = 0; i < webViews.length; i++) {
                if (i == index) {
                    currentWebView = webViews[i];
                    int prog = currentWebView.getProgress();
                    // A page still below 100 shows the bar at its progress, and a finished page
                    // hides the bar; switching to a tab at 40, for example, shows the bar at 40.
                    if (prog < 100) {
                        progressBar.setProgress(prog);
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }

                    currentWebView.setVisibility(View.VISIBLE);
                    tabTitles[i].setTextColor(ThemeColor.themeColor);
                } else {
                    tabTitles[i].setTextColor(getResources().getColor(R.color.gray));
                    webViews[i].setVisibility(View.INVISIBLE);
                }
            }

        }
    };

    /**
     * Shared by all the tabs' WebViews; the view's tag tells which tab a callback belongs to.
     */
    WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            int index = (Integer) view.getTag();
            // The bounds check skips titles from a view whose index lies outside the current
            // tabTitles array.
            if (tabTitles != null && tabTitles.length > index && tabTitles[index] != null) {
                tabTitles[index].setText(title);
            }
            super.onReceivedTitle(view, title);
        }

        // Background tabs report progress too but are ignored here, so the bar reflects only the
        // visible page and hides once it reaches 100.
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // 当前选中的web view
            if (currentWebView != null && currentWebView == view) {
                progressBar.setProgress(newProgress);

                if (newProgress >= 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
            super.onProgressChanged(view, newProgress);
        }

    };
    /**
     * Returning true for every link stops the WebView from navigating, and nothing else is done
     * with the URL, so links clicked inside a page leave it where it is.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            return true;
        };
    };

    @Override
    protected void bindListeners() {
        backButton.setOnClickListener(backClickListener);
    }

    private View.OnClickListener backClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();

        }
    };

    /**
     * The back key first walks back through the visible tab's history; only when that tab cannot
     * go back does the activity close, unlike the title-bar button, which finishes at once.
     */
    public void onBackPressed() {
        if (currentWebView != null && currentWebView.canGoBack()) {
            currentWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected void setupLayout() {
        setContentView(R.layout.shopping_introduce);

        loadCourseIntro();
    }

    /**
     * Cancels and clears the dialog so a later showProgress starts fresh; it does nothing when no
     * dialog is held or when activity is null.
     */
    private void dismissProgress() {
        if (activity != null && progressDialog != null) {
            progressDialog.cancel();
            progressDialog = null;
        }
    }

    /**
     * Cancels any dialog already open before creating a new one, so this activity holds at most
     * one progress dialog.
     */
    private void showProgress(String message) {
        if (activity != null) {
            if (progressDialog != null) {
                progressDialog.cancel();
                progressDialog = null;
            }
            progressDialog = ProgressDialogFactory.create(ShoppingAboutActivity.this, message);
            progressDialog.show();
        }
    }

    @Override
    protected void onStop() {
        // The dialog is dropped when the activity stops, so a response arriving later finds
        // nothing to dismiss.
        if (progressDialog != null && activity != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onStop();
    }
}
