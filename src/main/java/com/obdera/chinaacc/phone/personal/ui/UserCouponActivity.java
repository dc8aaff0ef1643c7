/*
 * Shows a coupon web page in a WebView, filtered by a category or a coupon state that the user
 * picks from two drop-down popups in the title bar. requestData starts a load through
 * couponLoader, which receives the handler and the two lists. On message 2000 the handler shows
 * the stored or the first category; on message 20001 it shows the error layout. Choices from
 * either popup are saved in UserSession and turned into a URL by couponLoader: the category label
 * goes in the second argument and the coupon label in the first. The loading view and the web view
 * swap visibility as the page reports its load progress.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.personal.profile.OptionItem;
import com.obdera.chinaacc.phone.personal.settings.PersonalRequest;
import com.obdera.chinaacc.phone.personal.settings.ResultCallback;
import com.obdera.chinaacc.phone.personal.widget.StatePopup;
import com.obdera.chinaacc.phone.personal.widget.TypePopup;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class UserCouponActivity extends BaseActivity {

	private WebView webView;

	private LoadingLayout loadingLayout;
	private LoadErrLayout errorLayout;

	private RelativeLayout titleLayout;
	private ImageView arrowIcon, backButton;
	private LinearLayout rightLayout;
	private TextView titleText;

	/**
	 * Holds the account read back from UserSession when message 2000 arrives; only that handler
	 * case writes it.
	 */
	private OptionItem selectedCoupon;
	/**
	 * Created empty in initData and shared by reference with couponLoader and each popup, so a
	 * popup lists whatever the lists hold when it is built.
	 */
	private List<OptionItem> coupons, categories;

	private TypePopup categoryPopup;
	private StatePopup couponPopup;

	private PersonalRequest couponLoader;

	/**
	 * Bound to the looper of the thread that creates the activity, so handleMessage runs there and
	 * may touch views.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 2000: // 一切加载成功后
				// The title and right layout become clickable only here; showLoadError turns them
				// off again so the popups cannot open after a failed load.
				titleText.setClickable(true);
				rightLayout.setClickable(true);
				selectedCoupon = UserSession.getLoginAccount();
				if (selectedCoupon != null) {
					showCoupon(selectedCoupon);
				} else if (!categories.isEmpty()) {
					// With no stored selection, the first category becomes the default.
					UserSession.setLoginAccount(categories.get(0));
					showCoupon(UserSession.getLoginAccount());
				} else {
					// With no stored account and no categories, both filters are empty, which
					// gives the same URL as the "all" case.
					webView.loadUrl(couponLoader.buildRequestUrl("", ""));
					webView.setVisibility(View.VISIBLE);
				}
				hideLoading();
				break;
			case 20001: // 失败后
				showLoadError();
				break;
			}
		}
	};

	/**
	 * A non-null category is stored as the login account and shown. The arrow goes back to the up
	 * icon in every case, including a null result, because the popup has closed.
	 */
	private ResultCallback<OptionItem> categoryListener = new ResultCallback<OptionItem>() {

		@Override
		public void onResult(OptionItem t) {
			if (t != null) {
				UserSession.setLoginAccount(t);
				showCoupon(t);
			}
			arrowIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.title_error_up));
		}
	};

	/**
	 * A coupon choice is stored as the current account instead, and loadCouponUrl puts its label
	 * in the first URL argument rather than the second.
	 */
	private ResultCallback<OptionItem> couponListener = new ResultCallback<OptionItem>() {

		@Override
		public void onResult(OptionItem t) {
			if (t != null) {
				UserSession.setCurrentAccount(t);
				loadCouponUrl(t);
			}
			arrowIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.title_error_up));
		}

	};

	// 个人中心Url加载类
	private WebViewClient urlClient = new WebViewClient() {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads every link inside this WebView; returning true keeps the system from handing
			// the URL to another app.
			view.loadUrl(url);
			return true;
		}
	};

	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_user_coupon);
	}

	@Override
	protected void initData() {
		coupons = new ArrayList<OptionItem>();
		categories = new ArrayList<OptionItem>();
		// Both lists must exist before the loader is built, since the loader receives them along
		// with the handler.
		couponLoader = new PersonalRequest(activity, handler, coupons,
				categories);
	}

	@Override
	protected void initViews() {
		loadingLayout = (LoadingLayout) findViewById(R.id.user_coupon_loadding); // 加载动画
		errorLayout = (LoadErrLayout) findViewById(R.id.user_coupon_loaderror); // 加载失败提示
		titleLayout = (RelativeLayout) findViewById(R.id.coupon_title_layout);
		backButton = (ImageView) findViewById(R.id.coupon_title_left);
		rightLayout = (LinearLayout) findViewById(R.id.coupon_title_right);
		titleText = (TextView) findViewById(R.id.coupon_title);
		webView = (WebView) findViewById(R.id.user_coupon_web);
		arrowIcon = (ImageView) findViewById(R.id.coupon_title_arrow);

		ViewUtil.expandTouchArea(arrowIcon, 20, 20, 20, 20);
		WebSettings ws = webView.getSettings();
		ws.setJavaScriptEnabled(true); // 支持js脚本
		ws.setSaveFormData(false); // 不缓存表单数据
		ws.setSavePassword(false); // 不缓存密码信息
		ws.setSupportZoom(true);
		arrowIcon.setImageDrawable(getResources().getDrawable(
				R.drawable.title_error_up));

		webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
		// LOAD_NO_CACHE sends every load to the network, so the page is never served from cache.
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.setWebViewClient(urlClient);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int progress) {

				// Until the page reports 100, the web view stays hidden behind the loading layout,
				// and each progress step below 100 shows the loader again.
				if (progress == 100) {
					webView.setVisibility(View.VISIBLE);
					setLoading(false);
				} else {
					setLoading(true);
					webView.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, progress);
			}
		});

		titleText.setText("优惠券");
	}

	/**
	 * Shown both on a failed request and when there is no network. Its retry listener runs the
	 * same requestData path as the first load.
	 */
	private void showLoadError() {
		loadingLayout.setVisibility(View.GONE);
		errorLayout.setVisibility(View.VISIBLE);
		errorLayout.setErrText("加载失败...");
		titleText.setClickable(false);
		rightLayout.setClickable(false);
		errorLayout.setRetryListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				requestData();
			}
		});
	}

	@Override
	protected void bindListeners() {
		backButton.setOnClickListener(this);
		rightLayout.setOnClickListener(this);
		titleText.setOnClickListener(this);
		arrowIcon.setOnClickListener(this);
	}

	@Override
	protected void loadData() {
		requestData();
	}

	private void requestData() {
		// The error layout is hidden first, so a retry switches straight back to the loading view.
		errorLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.VISIBLE);
		// Without a network the request is skipped and the error layout, with its retry button,
		// appears at once.
		if (NetworkUtil.isNetworkAvailable(activity)) {
			couponLoader.loadStateAndType();
		} else {
			showLoadError();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.coupon_title_left:
			closeActivity();
			break;
		case R.id.coupon_title:
		case R.id.coupon_title_arrow:
			// The title and the arrow open the category popup, and a second tap closes it. An open
			// coupon popup is dismissed first, so at most one drop-down shows at a time.
			if (couponPopup != null) {
				if (couponPopup.isShowing()) {
					couponPopup.dismiss();
					toggleCategoryPopup();
				} else {
					toggleCategoryPopup();
				}
			} else {
				toggleCategoryPopup();
			}
			break;

		case R.id.coupon_title_right:
			// Mirrors the title case: an open category popup is closed here directly, which skips
			// toggleCategoryPopup, so its arrow must be reset by hand before the coupon popup
			// toggles.
			if (categoryPopup != null) {
				if (categoryPopup.isShowing()) {
					categoryPopup.dismiss();
					arrowIcon.setImageDrawable(getResources().getDrawable(
							R.drawable.title_error_up));
					toggleCouponPopup();
				} else {
					toggleCouponPopup();
				}
			} else {
				toggleCouponPopup();
			}
			break;
		}
	}

	private void toggleCategoryPopup() {
		if (categoryPopup != null) {
			if (categoryPopup.isShowing()) {
				categoryPopup.dismiss();
				arrowIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.title_error_up));
			} else {
				// A fresh popup is built on every open, so it reflects the current contents of
				// categories; the arrow points down while it shows.
				categoryPopup = new TypePopup(activity, categories,
						categoryListener);
				categoryPopup.showAsDropDown(titleLayout);
				arrowIcon.setImageDrawable(getResources().getDrawable(
						R.drawable.title_error_down));
			}
		} else {
			categoryPopup = new TypePopup(activity, categories, categoryListener);
			categoryPopup.showAsDropDown(titleLayout);
			arrowIcon.setImageDrawable(getResources().getDrawable(
					R.drawable.title_error_down));
		}
	}

	private void toggleCouponPopup() {
		if (couponPopup != null) {
			if (couponPopup.isShowing()) {
				couponPopup.dismiss();
			} else {
				// Rebuilt on each open from coupons, like the category popup, but the arrow icon
				// is left unchanged.
				couponPopup = new StatePopup(activity, coupons, couponListener);
				couponPopup.showAsDropDown(titleLayout);

			}
		} else {
			couponPopup = new StatePopup(activity, coupons, couponListener);
			couponPopup.showAsDropDown(titleLayout);

		}
	}

	/**
	 * 按所选分类加载优惠券页面
	 * 
	 * @param state 所选分类
	 */
	private void showCoupon(OptionItem state) {

		// Example: label "all" builds buildRequestUrl("", "") and restores the default title. A
		// label "x" with value "X" builds buildRequestUrl("", "x") and sets the title to "X".
		if (state.getLabel().equals("all")) {
			webView.loadUrl(couponLoader.buildRequestUrl("", ""));
			webView.setVisibility(View.VISIBLE);
			titleText.setText("优惠券");
		} else {
			webView.loadUrl(couponLoader.buildRequestUrl("", state.getLabel()));
			webView.setVisibility(View.VISIBLE);
			titleText.setText(state.getValue());
		}
	}

	private void loadCouponUrl(OptionItem coupon) {
		// Follows the same "all" rule as showCoupon, but puts the label in the first argument and
		// leaves the title text as it is.
		if (coupon.getLabel().equals("all")) {
			webView.loadUrl(couponLoader.buildRequestUrl("", ""));
			webView.setVisibility(View.VISIBLE);
		} else {
			webView.loadUrl(couponLoader.buildRequestUrl(coupon.getLabel(), ""));
			webView.setVisibility(View.VISIBLE);
		}
	}

	private void closeActivity() {
		finish();
	}

	/**
	 * Keeps the loading layout and the web view mutually exclusive; only the progress callback
	 * calls it.
	 */
	private void setLoading(boolean loading) {
		if (loading) {
			loadingLayout.setVisibility(View.VISIBLE);
			webView.setVisibility(View.GONE);
		} else {
			loadingLayout.setVisibility(View.GONE);
			webView.setVisibility(View.VISIBLE);
		}
	}

	private void hideLoading() {
		// Hides only the loader and leaves the web view's visibility to the handler or the
		// progress callback.
		loadingLayout.setVisibility(View.GONE);
	}

}
