/*
 * Shows the signed-in or local course cart, keeps it in step with the server, and starts checkout.
 * When the screen resumes it shows a loading view, takes a snapshot of the items and asks the cart
 * store to sync. The store's callback does the network work: merging, deleting and starting the
 * voucher request. It then rebuilds the list on the UI thread and updates the count and price bar,
 * with checked voucher amounts taken off the total. At checkout the items are turned into JSON and
 * the page goes either to a promotion check or straight to the order page, with the voucher list
 * attached.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.ExitDialog;
import com.obdera.chinaacc.phone.app.ui.widget.HintDialogBuilder;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.faq.image.RapidClickGuard;
import com.obdera.chinaacc.phone.shopping.adapter.ShoppingCartAdapter;
import com.obdera.chinaacc.phone.shopping.model.DownloadTask;
import com.obdera.chinaacc.phone.shopping.cart.CartBase;
import com.obdera.chinaacc.phone.shopping.cart.CartSyncCallback;
import com.obdera.chinaacc.phone.shopping.cart.CourseItem;
import com.obdera.chinaacc.phone.shopping.cart.CourseJson;
import com.obdera.chinaacc.phone.shopping.cart.LocalCart;
import com.obdera.chinaacc.phone.shopping.cart.ServerSyncCart;
import com.obdera.chinaacc.phone.shopping.util.ToastHelper;
import com.obdera.chinaacc.phone.shopping.parser.ShoppingJsonParser;
import com.obdera.chinaacc.phone.shopping.request.ShoppingApi;
import com.obdera.chinaacc.phone.shopping.request.UrlFetcher;
import com.obdera.chinaacc.phone.shopping.widget.YiXuanGongJiBar;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.tracking.TrackingAgent;
import com.analytics.agent.StatisticsAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 已选课程
 * 
 */

public class HasSelectedActivity extends BaseActivity implements
		CartListVoucherView.VoucherChangeListener{
	private static final String logTag = HasSelectedActivity.class
			.getSimpleName();
	// 判断模式,1判断盟校商品过来的
	public static int mode = 0;

	/**
	 * Hint text shown in place of checkout when mode is 1; an empty value means no hint is shown.
	 */
	public static String sourceValue = "";
	private TextView leftButton;
	/** 去结算按钮 */
	private TextView rightButton;
	/**
	 * Chosen in initData and used from onResume onward, so it must be set before onResume runs.
	 */
	private CartBase cartStore;
	/** 已选课程容器 */
	private ListView courseListView;
	private YiXuanGongJiBar suggestedBar;
	/**
	 * The list last delivered by onSynced or flush; refreshSummary uses it for the count and
	 * total.
	 */
	private List<CourseItem> courses;
	private ShoppingCartAdapter courseAdapter;
	private ProgressDialog progressDialog;
	/**
	 * JSON of the cart built at checkout; the promotion response handler reads it again, so it
	 * must be set before requestCourseTips.
	 */
	private String selectedCourses = "";
	private TextView titleView;
	/** 包含购物车和课程表的容器 */
	private View listContainer;
	/** 没有数据的对象 */
	private View emptyTipsView;
	private View scrollView;
	private LoadingLayout loadingLayout;
	private LoadErrLayout loadErrLayout;
	/** 优惠券 */
	private CartListVoucherView voucherView;
	// 优惠券的列表
	private ArrayList<DownloadTask> vouchers;
	/**
	 * Items taken before a sync starts; notifyAutoCombine compares them with the items after the
	 * sync.
	 */
	private List<CourseItem> previousCourses;

	/**
	 * 返回按钮点击事件
	 */
	private View.OnClickListener leftClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			StatisticsAgent.onEvent(HasSelectedActivity.this, "trolley_ Return");
			finish();
		}
	};

	@Override
	protected void setupLayout() {
		this.setContentView(R.layout.shopping_has_selected);
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void initViews() {
		leftButton = (TextView) findViewById(R.id.bar_left);
		leftButton.setVisibility(View.VISIBLE);
		// Widens the back button's touch target by 100 on each side.
		ViewUtil.expandTouchArea(leftButton, 100, 100, 100, 100);
		courseListView = (ListView) findViewById(R.id.class_list);

		rightButton = (TextView) findViewById(R.id.bar_right);
		rightButton.setVisibility(View.VISIBLE);
		rightButton.setText("去交费");

		suggestedBar = (YiXuanGongJiBar) findViewById(R.id.suggested);

		// 标题
		titleView = (TextView) findViewById(R.id.bar_title);
		titleView.setText("已选课程");
		titleView.setVisibility(View.VISIBLE);

		listContainer = findViewById(R.id.view_list);

		// 没有课程的时候显示的界面
		emptyTipsView = findViewById(R.id.v_tips_noclass);
		// The "buy more" button on the empty-cart view simply closes this screen.
		Button buyMore = (Button) findViewById(R.id.btn_golooklook);
		// 初始化时候隐藏
		emptyTipsView.setVisibility(View.GONE);
		buyMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		scrollView = findViewById(R.id.scrollView);
		loadingLayout = (LoadingLayout) findViewById(R.id.loading);
		loadErrLayout = (LoadErrLayout) findViewById(R.id.loading_err);
		voucherView = (CartListVoucherView) findViewById(R.id.widgetVoucher);
		// Stays hidden until requestVouchers finds at least one voucher.
		voucherView.setVisibility(View.GONE);
	}

	@Override
	protected void bindListeners() {
		leftButton.setOnClickListener(leftClickListener);
		voucherView.setOnChangeListener(this);
		rightButton.setOnClickListener(checkoutClickListener);
		courseListView
				.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
					@Override
					public boolean onItemLongClick(AdapterView<?> parent,
							View view, int position, long id) {
						// toDelete stays null when the row at this position is not a CourseItem.
						Object course = parent.getItemAtPosition(position);
						CourseItem toDelete = null;
						if (course instanceof CourseItem) {
							toDelete = (CourseItem) course;
						}
						showItemMenu(toDelete);
						// Returning false means the long press is not reported as consumed.
						return false;
					}
				});
	}

	/**
	 * 选择window
	 * 
	 * @param item
	 */
	protected void showItemMenu(final CourseItem item) {
		// Asks whether to delete the item. With no network it only warns and leaves the dialog
		// open. Otherwise it hands the item to saveItemAsync, which reaches the server through the
		// callback's saveItem, and shows the loading view until a callback calls hideLoading.
		final ExitDialog dialog = new ExitDialog(this);
		dialog.show();
		final ExitDialog.ExitDialogView dialogView = dialog.getContentView();
		dialogView.messageView.setText("请选择操作");
		dialogView.cancelView.setText("取消");
		dialogView.cancelView.setTextColor(Color.parseColor("#585858"));
		dialogView.cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialogView.exitView.setText("删除");
		dialogView.exitView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!NetworkUtil.isNetworkAvailable(HasSelectedActivity.this)) {
					ToastHelper.showWarn(getApplicationContext(),
							ToastHelper.WarnType.NET_WARN);
				} else {
					cartStore.saveItemAsync(item);
					dialog.dismiss();
					setLoadingState(null);
				}
			}
		});
		return;
	}

	@Override
	protected void releaseResources() {
	}

	@Override
	protected void initData() {
		// Logged-in users get a server-synced cart keyed by their uid; everyone else gets a local
		// cart. Both report back through the same callback.
		if (UserSession.isLoggedIn()) {
			cartStore = new ServerSyncCart(this.getApplicationContext(),
					UserSession.getUid());
		} else {
			cartStore = new LocalCart(this.getApplicationContext());
		}
		cartStore.setListener(cartCallback);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading is shown first. The snapshot is taken before the sync so that items the sync
		// drops can be found later.
		setLoadingState(null);
		previousCourses = cartStore.getItems();
		cartStore.syncToServer();
	}

	@Override
	public void onBackPressed() {
		 StatisticsAgent.onEvent(this, "trolley_ Return");
		super.onBackPressed();
	}

	/**
	 * 向服务器获取接口
	 */
	private void requestCourseTips() {
		LogUtil.info(logTag, "获取课程提示");
		// Relies on selectedCourses set by the checkout click. Errors are only logged and change
		// no view.
		String url = ShoppingApi.getCoursePromotion(this.selectedCourses,this.activity);

		StringRequest request = new StringRequest(url, responseListener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						LogUtil.info(logTag, error.toString());
					}
				});
		BaseApplication.getInstance().getRequestQueue().add(request);
	}

	/**
	 * 解析数据,并且判断
	 */
	Response.Listener<String> responseListener = new Response.Listener<String>() {
		@Override
		public void onResponse(String response) {
			// Code "1" opens the promotion prompt with the server's content. Code "-1" goes
			// straight to the order page. Any other code shows the server's msg as a toast, or the
			// error state if there is none.
			Map<String, Object> map = ShoppingJsonParser.parseContent(response);
			String code = (String) map.get("code");
			if (code != null && "1".equals(code)) {// 通过
				String content = (String) map.get("content");
				hideLoading();
				Intent intent = new Intent(HasSelectedActivity.this,
						PromptActivty.class);
				intent.putExtra("content", content);
				intent.putExtra("selectCourse", selectedCourses);
				putVoucherExtras(intent);
				HasSelectedActivity.this.startActivity(intent);
			} else if (code != null && "-1".equals(code)) {// 直接进行购买
				StatisticsAgent.onEvent(HasSelectedActivity.this, "trolley_Confirm");
				hideLoading();
				Intent intent = new Intent(HasSelectedActivity.this,
						OrderWebActivity.class);
				intent.putExtra("selectCourse", selectedCourses);
				putVoucherExtras(intent);
				HasSelectedActivity.this.startActivity(intent);
			} else {
				hideLoading();
				if (map != null && map.get("msg") != null) {
					ToastHelper.showText(getApplicationContext(), (String) map.get("msg"));
				} else {
					setLoadingState("error");
				}
			}
		}
	};
	
	/**
	 * 去交费点击事件
	 */
	private android.view.View.OnClickListener checkoutClickListener = new android.view.View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Taps that come within 2000 ms of the last one are ignored.
			if (RapidClickGuard.isRapidClickWithin(2000)) {
				return;
			}
			// In mode 1, checkout only shows the hint text and never leaves this screen.
			if (HasSelectedActivity.mode == 1) {// 盟校购买
				if (StringUtil.isNotEmpty(HasSelectedActivity.sourceValue)) {
					showHint(getApplicationContext(), "" + HasSelectedActivity.sourceValue);
				}
			} else {// 直接购买
				if (!NetworkUtil.isNetworkAvailable(HasSelectedActivity.this)) {
					ToastHelper.showWarn(getApplicationContext(),
							ToastHelper.WarnType.NET_WARN);
					return;
				}
				// An empty or null JSON result means there is nothing to buy, so a warning is
				// shown instead.
				selectedCourses = CourseJson.toJson(cartStore.getItems());// 已选课程就是获取所购买的
				if (selectedCourses == null || selectedCourses.length() == 0) {
					ToastHelper.showWarn(getApplicationContext(),
							ToastHelper.WarnType.NO_SELECT_COURSE);
					return;
				}
				// appName is only logged. The configured domain decides whether the promotion
				// check runs.
				String appName = ConfigManager.getInstance().getConfig().getProperty("appname");
				LogUtil.info(logTag, "appname=" + appName);
				// 只有正好的才判断
				if ("@school.example".equals(ConfigManager.getInstance().getConfig().get("domain")))
					requestCourseTips();
				else {
					// For any other domain the promotion check is skipped and the order page opens
					// with the same extras as a "-1" response.
					StatisticsAgent.onEvent(HasSelectedActivity.this, "trolley_Confirm");
					// 隐藏加载
					hideLoading();
					Intent intent = new Intent(HasSelectedActivity.this,OrderWebActivity.class);
					intent.putExtra("selectCourse", selectedCourses);
					putVoucherExtras(intent);
					startActivity(intent);
				}
			}
		}
	};

	/**
	 * 附加优惠券数据
	 * 
	 * @param intent
	 */
	public void putVoucherExtras(Intent intent) {
		// The whole voucher list, with each voucher's checked flag, goes into a Bundle under
		// "voucherData", which is stored as the "cartData" extra. An empty or null list adds
		// nothing.
		if (vouchers != null && vouchers.size() > 0) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("voucherData", vouchers);
			intent.putExtra("cartData", bundle);
		}
	}

	/***
	 * 回调接口
	 */
	private CartSyncCallback cartCallback = new CartSyncCallback() {

		@Override
		public boolean saveItems(String uid, List<CourseItem> items) {
			// Removes the given items by sending their JSON to the delete endpoint; any non-null
			// response counts as success.
			String result = UrlFetcher.fetch(ShoppingApi.deleteSelectCourse(uid,
					CourseJson.toJson(items),activity));
			return result != null;
		}

		@Override
		public boolean saveItem(String uid, CourseItem item) {
			// Same as saveItems but for a single course id.
			String result = UrlFetcher.fetch(ShoppingApi.deleteSelectCourse(uid,
					item.getCourseId(),activity));
			return result != null;
		}

		@Override
		public void onSynced(List<CourseItem> items) {
			// courses is assigned before the UI work is posted, and the adapter is then rebuilt
			// from it on the UI thread.
			courses = items;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					courseAdapter = new ShoppingCartAdapter(courses);
					courseAdapter
							.setDeleteListener(new ShoppingCartAdapter.OnItemDeleteListener() {
								@Override
								public void onItemDelete(CourseItem item) {
									showItemMenu(item);
								}
							});
					courseListView.setAdapter(courseAdapter);
					courseAdapter.notifyDataSetChanged();
					refreshSummary();
					hideLoading();
					// In mode 1 the hint text is shown after each sync; otherwise items the sync
					// dropped are reported.
					if (HasSelectedActivity.mode == 1) {
						if (StringUtil.isNotEmpty(HasSelectedActivity.sourceValue)) {
							showHint(activity, sourceValue);
						}
					} else
						// 当课程提示已经在已开通列表中时消息提示
						notifyAutoCombine();
				}
			});

		}

		@Override
		public List<? extends CourseItem> mergeItems(final String uid, List<CourseItem> items) {
			// The voucher list is cleared in place and a new voucher request is queued. Until that
			// reply arrives, totals ignore vouchers. The items then come from the sync endpoint's
			// parsed reply.
			String courseIds = CourseJson.toJson(items);
			// 清空集合
			if (vouchers != null)
				vouchers.clear();
			// 显示优惠券
			requestVouchers(uid, courseIds);

			String jsonResult = UrlFetcher.fetch(ShoppingApi.syncSelectCourse(uid,
					courseIds,activity));
			return ShoppingJsonParser.parseSelectedCourses(jsonResult);
		}

		@Override
		public void flush() {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					LogUtil.debug("delete done", CourseJson.toJson(cartStore.getItems()));
					// Both branches call syncToServer on the concrete store type.
					if (cartStore instanceof ServerSyncCart) {
						((ServerSyncCart) cartStore).syncToServer();
					} else if (cartStore instanceof LocalCart) {
						((LocalCart) cartStore).syncToServer();
					}
					// Unlike onSynced, the list here is read back from the store rather than
					// passed in.
					courses = cartStore.getItems();
					courseAdapter = new ShoppingCartAdapter(courses);
					courseAdapter
							.setDeleteListener(new ShoppingCartAdapter.OnItemDeleteListener() {
								@Override
								public void onItemDelete(CourseItem item) {
									showItemMenu(item);
								}
							});
					courseListView.setAdapter(courseAdapter);
					courseAdapter.notifyDataSetChanged();
					refreshSummary();
					hideLoading();
				}
			});
		}
	};

	/**
	 * Totals the prices of all items and subtracts the checked vouchers. Example: items at 100 and
	 * 50 with one checked voucher of "20" give count 2 and a price of 130. An empty list sets the
	 * bar to 0 and then switches to the empty view. A null list leaves the bar as it was.
	 */
	private void refreshSummary() {
		if (courses != null) {
			double total = 0.0;
			int count = 0;
			for (CourseItem item : courses) {
				total += item.getPrice();
				count++;
			}

			// 获取优惠券的优惠总额
			float otherSale = 0;
			if (vouchers != null && vouchers.size() > 0) {
				for (int i = 0; i < vouchers.size(); i++) {
					if (vouchers.get(i).isChecked())
						otherSale += Float.parseFloat(vouchers.get(i).getPrice());

				}
			}
			suggestedBar.setCountAndPrice(count, total - otherSale);
			showCourseList();
		}
		if (courses == null || courses.size() == 0) {
			showEmptyState();
		}
	}

	/********************* showState ***********************/

	private void showCourseList() {
		listContainer.setVisibility(View.VISIBLE);
		emptyTipsView.setVisibility(View.GONE);
	}

	private void showEmptyState() {
		emptyTipsView.setVisibility(View.VISIBLE);
		listContainer.setVisibility(View.GONE);
	}

	/**
	 * "error" shows the error layout, whose retry only switches back to the loading view. null
	 * shows the default loading text, and any other string is used as the loading text. The
	 * content is hidden in every case.
	 */
	private void setLoadingState(String state) {
		if ("error".equals(state)) {
			loadErrLayout.setOnRetryClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setLoadingState(null);
				}
			});
			loadErrLayout.setLoadImage(R.drawable.load_err);
			loadErrLayout.setErrText(R.string.global_loading_error_retry);
			loadErrLayout.setVisibility(View.VISIBLE);
			loadingLayout.setVisibility(View.GONE);
		} else {
			if (state == null) {
				loadingLayout.setLoadText(R.string.global_loading);
			} else {
				loadingLayout.setLoadText(state);
			}
			loadErrLayout.setVisibility(View.GONE);
			loadingLayout.setVisibility(View.VISIBLE);
		}
		scrollView.setVisibility(View.GONE);
	}

	/**
	 * Undoes setLoadingState by hiding both overlays and showing the content.
	 */
	private void hideLoading() {
		loadErrLayout.setVisibility(View.GONE);
		loadingLayout.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onStop() {
		if (progressDialog != null && activity != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		super.onStop();
	}

	/**
	 * 课程提示
	 */
	public void showHint(Context context, String result) {
		// Builds a hint dialog with a fixed icon and style and shows the given text.
		HintDialogBuilder builder = new HintDialogBuilder(context);
		builder.setIconResource(R.drawable.course_labelzy).setStyle(1).setText(result)
				.show();
	}

	/**
	 * 当课程提示已经在已开通列表中时消息提示
	 */
	private void notifyAutoCombine() {
		// Example: before [A, B], after [A, C]. B is missing and the list is not empty, so the
		// snapshot is cleared and the hint shows once; later syncs find nothing to compare until
		// onResume takes a new snapshot. Matching uses CourseItem.equals. If the current list is
		// empty, no hint is shown.
		List<CourseItem> currentList = cartStore.getItems();
		if (previousCourses == null) {
			return;
		}
		for (CourseItem course : previousCourses) {
			if (!currentList.contains(course)) {
				if (currentList.size() != 0) {
					previousCourses.clear();
					showHint(getApplicationContext(), (getResources()
							.getString(R.string.buy_auto_combine)));
				}
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Each remaining item with a positive subject id and a non-empty course id is reported to
		// the tracking agent.
		if (cartStore != null) {
			List<CourseItem> listData = cartStore.getItems();
			if (listData != null && !listData.isEmpty()) {
				int subjectId;
				String courseId;
				for (CourseItem model : listData) {
					subjectId = model.getSubjectId();
					courseId = model.getCourseId();
					if (subjectId > 0 && !TextUtils.isEmpty(courseId)) {
						TrackingAgent.courseUserBuy(UserSession.getUid(),
								subjectId + "", courseId);
					}
				}
			}
		}
		super.onDestroy();
	}

	@Override
	public void onVoucherChecked(boolean isChecked, DownloadTask voucher) {
		// Both the boolean and the numeric check state are kept in step, and then the total is
		// recomputed.
		if (isChecked) {
			voucher.setChecked(true);
			voucher.setCheckState(1);
		} else {
			voucher.setChecked(false);
			voucher.setCheckState(0);
		}
		refreshSummary();
	}

	/**
	 * 获取优惠券
	 */
	public void requestVouchers(String uid, String courseIds) {
		// On code 1 with a non-empty priceList, each entry becomes a voucher that is checked by
		// default. A different code, an empty array, a missing array or a parse exception, or a
		// network error all hide the voucher view.
		String requestUrl = ShoppingApi.getShopVoucher(activity,uid, courseIds);
		Log.i("request", "获取优惠券的url=" + requestUrl);
		StringRequest request = new StringRequest(requestUrl,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String returnJson) {

						try {
							JSONObject json = new JSONObject(returnJson);
							int code = json.optInt("code", 0);
							if (code == 1) {
								JSONArray array = json.getJSONArray("priceList");
								if (array == null || array.length() <= 0) {
									voucherView.setVisibility(View.GONE);
								} else { // 存在优惠券
									// A new list replaces the one mergeItems cleared, and
									// putVoucherExtras and refreshSummary read it afterward.
									vouchers = new ArrayList<DownloadTask>();
									DownloadTask voucher = null;
									for (int i = 0; i < array.length(); i++) {
										JSONObject object = array
												.getJSONObject(i);
										voucher = new DownloadTask();
										int voucherId = object.optInt(
												"voucherId", 0);
										String voucherName = object.optString(
												"voucherName", "");
										String price = object.optString(
												"price", "");
										voucher.setVoucherId(voucherId);
										voucher.setVoucherName(voucherName);
										voucher.setPrice(price);
										voucher.setChecked(true);
										voucher.setCheckState(1);
										vouchers.add(voucher);
									}
									// 默认勾选上
									voucherView.setVisibility(View.VISIBLE);
									// The view is bound to the last voucher parsed in the loop.
									voucherView.setVoucherBean(voucher);
									voucherView.setVoucherName(voucher
											.getVoucherName());
									voucherView.setVoucherPrice(Float
											.parseFloat(voucher.getPrice()));
									refreshSummary();
								}

							} else {
								voucherView.setVisibility(View.GONE);
							}
						} catch (Exception e) {
							voucherView.setVisibility(View.GONE);
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError volleyError) {
						voucherView.setVisibility(View.GONE);
					}
				});
		BaseApplication.getInstance().getRequestQueue().add(request);
	}
}
