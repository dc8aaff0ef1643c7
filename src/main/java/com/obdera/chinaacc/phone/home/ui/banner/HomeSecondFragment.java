/*
 * Shows the exam countdown for the user's current major together with a list of headlines followed
 * by banners. onCreateView runs initViews and then initData, which picks the major from the user's
 * checked subjects and the saved preference and calls loadCountDown to send a Volley request. The
 * response path and the error path both send the handler either message 1, holding a HomeCategory,
 * or the error signal 0; the handler fills the countdown text and sizes and fills the list.
 * majorId, majorName, category and the reused courses list are fields shared by the request
 * callbacks, the handler and the click handlers. onActivityResult and refreshData send the request
 * again after a new major is picked or when a refresh is asked for.
 */
package com.obdera.chinaacc.phone.home.ui.banner;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.StatisticsAgent;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.BannerActivity;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.faq.image.RapidClickGuard;
import com.obdera.chinaacc.phone.home.adapter.HomeInforAdapter;
import com.obdera.chinaacc.phone.home.dao.TopInfoStore;
import com.obdera.chinaacc.phone.home.index.HomeUrlBuilder;
import com.obdera.chinaacc.phone.home.model.CourseBrief;
import com.obdera.chinaacc.phone.home.model.HomeCategory;
import com.obdera.chinaacc.phone.home.ui.ExamTimeActivity;
import com.obdera.chinaacc.phone.home.ui.InforActivity;
import com.obdera.chinaacc.phone.home.ui.SubjectSelectActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页资讯以及广告模块
 */
public class HomeSecondFragment extends Fragment implements OnClickListener,OnItemClickListener {

	/**
	 * Inflated once and returned again on each view creation, so the views found in initViews
	 * always belong to this one tree.
	 */
	private FrameLayout rootView = null;
	protected String logTag = "InfoFragment";
	private TextView leftText,rightText;
	private LinearLayout inforLayout;
	private RelativeLayout navigationBar,listLayout,netErrorLayout;
	private View lineView;
	private ListView inforListView;
	private HomeInforAdapter adapter;
	/**
	 * The empty string means no major has been picked yet, and refreshData tests for it; majorName
	 * stays null until a subject is chosen.
	 */
	private String majorId = "",majorName;
	/**
	 * The checked majors of the current uid; onActivityResult reloads this list before indexing
	 * into it.
	 */
	private ArrayList<Subject> subjects = null;
	private boolean matched;
	/**
	 * The category built from the last response, loaded from the cache, or received by the
	 * handler; message 1 replaces it each time.
	 */
	private HomeCategory category = null;
	/**
	 * Holds headlines first and then banners from the latest response, in that order, because
	 * loadCountDown adds them in two passes.
	 */
	List<CourseBrief> courses=new ArrayList<CourseBrief>();
	private int rowIndex;
	/**
	 * initViews and initData run on every view creation, so each return to this fragment repeats
	 * the subject lookup and starts a new countdown request.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across onCreateView calls; a reused one must be detached from
		// its old parent first, or adding it to the new container throws.
		if (rootView == null) {
			rootView = (FrameLayout) inflater.inflate(
					R.layout.activity_home_infor_layout, container, false);
		} else {
			ViewGroup parent = (ViewGroup) rootView.getParent();
			if (parent != null) {
				parent.removeView(rootView);
			}
		}
		initViews();
		initData();		
		return rootView;
	}

	/**
	 * Finds the views and wires the clicks: the navigation bar and the right text go to onClick,
	 * and list rows go to onItemClick.
	 */
	private void initViews() {
		inforLayout=(LinearLayout) rootView.findViewById(R.id.infor_layout);
		netErrorLayout=(RelativeLayout) rootView.findViewById(R.id.net_error_layout);
		navigationBar=(RelativeLayout) rootView.findViewById(R.id.navigation_bar);
		navigationBar.setOnClickListener(this);
		leftText=(TextView) rootView.findViewById(R.id.bar_left);
		// setCompoundDrawables draws nothing unless the drawable has bounds, so the icon is first
		// sized to its own minimum width and height.
		Drawable drawable= getResources().getDrawable(R.drawable.icon_daojishi);
		drawable.setBounds(0, 0,  drawable.getMinimumWidth(),  drawable.getMinimumHeight());
		leftText.setCompoundDrawables(drawable, null, null, null);
		leftText.setCompoundDrawablePadding(20);
		leftText.setPadding(10, 0, 0, 0);
		// The shared bar's right button is hidden and the right text view takes its place; the
		// text's touch area is widened by 100 on each side.
		View rightBtn = rootView.findViewById(R.id.bar_right);
		rightBtn.setVisibility(View.GONE);
		rightText=(TextView) rootView.findViewById(R.id.bar_right_tv);
		ViewUtil.expandTouchArea(rightText,100,100,100,100);
		rightText.setVisibility(View.VISIBLE);
		rightText.setOnClickListener(this);
		lineView=rootView.findViewById(R.id.line);
		listLayout=(RelativeLayout) rootView.findViewById(R.id.infor_relayout);
		inforListView=(ListView) rootView.findViewById(R.id.infor_listview);
		inforListView.setOnItemClickListener(this);
	}

	/**
	 * Whichever branch runs, preferences end up holding the chosen code; they are rewritten only
	 * when the saved code was missing or did not match any subject.
	 */
	private void initData() {
		// 优先使用上次保存的专业，找不到则取第一个
		String savedMajorId = AppPreferences.getInstance().getMajorId();

		subjects = CourseDao.listCheckedMajors(UserSession.getUid());
		if (subjects != null && subjects.size() > 0) {
			if (savedMajorId != null && !"".equals(savedMajorId)) {
				for (Subject subject : subjects) {
					if (savedMajorId.equals(subject.getSubjectCode())) {
						majorId = subject.getSubjectCode();
						majorName = subject.getSubjectName();
						matched = true;
						break;
					}
				}
				if (!matched) {
					majorId = subjects.get(0).getSubjectCode();
					majorName = subjects.get(0).getSubjectName();
					AppPreferences.getInstance().setMajorId(majorId);
				}

			} else {
				majorId = subjects.get(0).getSubjectCode();
				majorName = subjects.get(0).getSubjectName();
				AppPreferences.getInstance().setMajorId(majorId);

			}
			// matched is reset so the next initData call searches afresh; without this a stale
			// true would skip the fallback to the first subject.
			this.matched = false;
			loadCountDown();
		} else {
			// No subjects for this user: go straight to the error layout, leaving majorId empty so
			// refreshData calls initData again instead of requesting.
			handler.sendEmptyMessage(0);
		}
	}

	/**
	 * 请求倒计时接口
	 * 
	 */
	private void loadCountDown() {
		// The URL depends on the current majorId, so majorId must be set before this method is
		// called.
		String url=HomeUrlBuilder.getCountDownUrl(getActivity(), majorId);
		StringRequest request = new StringRequest(url,new Response.Listener<String>() {

			@Override
			public void onResponse(String response) {
				try {
					// getString and getJSONObject throw when a key is missing, which sends a
					// response without code, majorMessage or countDownInfo to the catch block. The
					// two lists use optJSONArray and are simply skipped when absent, and optString
					// gives "" for a missing field.
					JSONObject root = new JSONObject(response);
					String code = root.getString("code");
					if ("1".equals(code)) {						
						// rowIndex restarts per response and ends as the last headline's row;
						// banners are then placed one row after it, e.g. last row 3 gives banners
						// row 4.
						rowIndex=0;
						category=new HomeCategory();
						JSONObject majorMessage = root.getJSONObject("majorMessage");

						JSONObject countDownInfo = majorMessage.getJSONObject("countDownInfo");
						category.setDistanceTime(countDownInfo.optString("distanceTime"));
						category.setExamStatus(countDownInfo.optString("examStatus"));
						category.setExamName(countDownInfo.optString("examName"));
						category.setCountDownMsg(countDownInfo.optString("countDownMsg"));

						JSONArray topLines = majorMessage.optJSONArray("topLineList");
						// courses is reused across responses, so it is cleared before refilling;
						// the same list object becomes the category's info list.
						courses.clear();
						if (topLines != null) {
							for (int i = 0; i < topLines.length(); i++) {
								JSONObject topLine = topLines.getJSONObject(i);
								CourseBrief course = new CourseBrief();
								course.setId(topLine.optString("id"));
								course.setUrl(topLine.optString("filepath"));
								course.setTitle(topLine.optString("title"));
								// Headlines carry type "0" and no image; onItemClick uses the type
								// to open the headline list instead of a link.
								course.setImageUrl("");
								course.setType("0");
								course.setClassName(topLine.optString("classname"));
								course.setUpTime(topLine.optString("uptime"));
								// optInt gives 0 when row is missing, so headlines without it sit
								// at row 0 and the banners after them at row 1.
								rowIndex=topLine.optInt("row");
								course.setRow(rowIndex);
								courses.add(course);
								// Each item is cached with the countdown fields so the error path
								// can rebuild the category when the request fails.
								TopInfoStore.saveTopInfo(majorId, course, category.getDistanceTime(),category.getExamStatus(), category.getExamName());
							}
						}
						
						
						JSONArray activities = majorMessage.optJSONArray("activityList");
						if (activities != null) {
							for (int i = 0; i < activities.length(); i++) {
								
								CourseBrief banner=new CourseBrief();
								// Banners get their list index as id, since the response gives
								// them none.
								banner.setId(""+i);
								JSONObject activity = activities.getJSONObject(i);
								banner.setTitle(activity.optString("activityName"));
								banner.setUrl(activity.optString("phoneLinkUrl"));
								banner.setImageUrl(activity.optString("imageUrl"));
								banner.setType("1");
								banner.setRow(rowIndex+1);
								courses.add(banner);	
								TopInfoStore.saveTopInfo(majorId, banner, category.getDistanceTime(),category.getExamStatus(), category.getExamName());
							}
						}
						category.setInfoList(courses);
						

						// Message 1 carries the category under "infor", the same shape the error
						// path uses for cached data, so the handler renders both the same way.
						Bundle bundle = new Bundle();
						bundle.putSerializable("infor", category);
						Message msg = new Message();
						msg.what = 1;
						msg.setData(bundle);
						handler.sendMessage(msg);
					} else {
						// Any code other than "1" shows the error layout; a JSONException only
						// logs and leaves the view unchanged.
						handler.sendEmptyMessage(0);
					}
				} catch (JSONException e) {
					LogUtil.error(logTag,e.getMessage());
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				LogUtil.warn(logTag, "获取资讯倒计时数据失败" + error.toString());
				// On network failure, fall back to cached data for the current user and major;
				// with nothing cached, show the error layout.
				category = TopInfoStore.loadTopInfo(UserSession.getUid(),majorId);
				if (category != null) {
					Bundle bundle = new Bundle();
					bundle.putSerializable("infor", category);
					Message msg = new Message();
					msg.what = 1;
					msg.setData(bundle);
					handler.sendMessage(msg);
				}else {	
					handler.sendEmptyMessage(0);
				}
			}
		});
		// Responses arrive on the main thread, yet results still pass through the handler as a
		// serialized HomeCategory, so both paths share one render.
		BaseApplication.getInstance().addToRequestQueue(request, null);
	}

	/**
	 * After the rapid-click check, taps are routed by view id. Both countdown paths need a network
	 * connection and show a toast without one, while subject selection opens even when offline.
	 */
	@Override
	public void onClick(View v) {
		// Rapid repeated taps are dropped so a screen is not opened twice.
		if (RapidClickGuard.isRapidClick()) {
			return;
		} else {
			switch (v.getId()) {
			case R.id.navigation_bar:
				if (NetworkUtil.isNetworkAvailable(this.getActivity())) {
					StatisticsAgent.onEvent(this.getActivity(), "Main_Countdown");
					Intent countDownIntent = new Intent(getActivity(), ExamTimeActivity.class);
					countDownIntent.putExtra("majorID", majorId);
					countDownIntent.putExtra("majorName", majorName);
					// The bar opens the countdown screen for a result, while the left text opens
					// it without one; both pass the current major.
					getActivity().startActivityForResult(countDownIntent, 1);
				} else {
					Toast.makeText(getActivity(), "网络不给力哦...", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.bar_left:
				if (NetworkUtil.isNetworkAvailable(this.getActivity())) {
					StatisticsAgent.onEvent(this.getActivity(), "Main_Countdown");
					Intent intent = new Intent(getActivity(), ExamTimeActivity.class);
					intent.putExtra("majorID", majorId);
					intent.putExtra("majorName", majorName);
					getActivity().startActivity(intent);
				} else {
					Toast.makeText(getActivity(), "网络不给力哦...", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.bar_right_tv:
				Intent subjectIntent = new Intent(this.getActivity(), SubjectSelectActivity.class);
				subjectIntent.putExtra("flag", "0");
				subjectIntent.putExtra("category", "0");
				// Results are requested through the activity, so whether onActivityResult here
				// receives them depends on the host activity.
				this.getActivity().startActivityForResult(subjectIntent, 0);
				break;
			default:
				break;
			}
		}
	}
	/**
	 * msg.what 0 shows the error layout; 1 carries a HomeCategory under "infor" and renders it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // 显示网络错误界面
				inforLayout.setVisibility(View.GONE);
				netErrorLayout.setVisibility(View.VISIBLE);
				break;
			case 1:
				Bundle data = msg.getData();
				// The field is overwritten with the category from the message; a null payload
				// leaves both layouts as they were.
				category = (HomeCategory) data.getSerializable("infor");
				if (category != null) {
					inforLayout.setVisibility(View.VISIBLE);
					netErrorLayout.setVisibility(View.GONE);
					String distanceTime = category.getDistanceTime();
					String examStatus = category.getExamStatus();
					String examName = category.getExamName();

					// examStatus "1" shows days plus exam name as HTML with the theme color, "2"
					// shows not-yet-announced, anything else the server's countdown message.
					if ("1".equals(examStatus)) {
						// 显示倒计时
						String text = null;
						if (distanceTime != null && !distanceTime.equals("")) {
							// For example, distanceTime "30" gives the text 30天 enlarged in the
							// theme color, followed by the exam name; an empty distanceTime drops
							// the day count.
							text = "<big><font color='" + ThemeColor.getColor()
									+ "'> " + distanceTime + "天      </font></big>"
									+ "          倒计时        " + examName;
						} else {
							text = " 倒计时 " + examName;
						}
						leftText.setText(Html.fromHtml(text));
					} else if ("2".equals(examStatus)) {
						String text = " 暂未公布 倒计时 " + examName;
						leftText.setText(text);
					} else {
						leftText.setText(category.getCountDownMsg());
					}
					
					// An empty or missing info list hides the divider and the list area but keeps
					// the countdown line shown.
					List<CourseBrief> list=category.getInfoList();
					if(list!=null&&list.size()>0){
						lineView.setVisibility(View.VISIBLE);
						listLayout.setVisibility(View.VISIBLE);
						if(inforListView!=null){
							ViewGroup.LayoutParams params = inforListView.getLayoutParams();  
							// The list is sized to its items at 40dp each, e.g. 5 items give
							// 200dp, so it is fully shown without scrolling inside its parent.
							params.height=ViewUtil.dipToPx(list.size()*40);
							inforListView.setLayoutParams(params);
						}
						// A new adapter is built on every render instead of updating the old one,
						// so each message shows exactly the list it carries.
						adapter=new HomeInforAdapter(getActivity(),list);
						inforListView.setAdapter(adapter);
					}else{
						lineView.setVisibility(View.GONE);
						listLayout.setVisibility(View.GONE);
					}					
				}

			}
			// The base handleMessage runs after the switch for every message, including what
			// values that match neither case.
			super.handleMessage(msg);
		}
	};
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Any row click needs a connection; offline it only shows the toast, whatever the row
		// type.
		if (NetworkUtil.isNetworkAvailable(this.getActivity())) {
			StatisticsAgent.onEvent(this.getActivity(), "Main_Topnews");
			// The cast assumes the adapter returns CourseBrief items, the type of the list the
			// handler gives HomeInforAdapter.
			CourseBrief item=(CourseBrief) parent.getItemAtPosition(position);
			// Type "0" is a headline and opens the full list; any other type is a banner, opened
			// only if it has a URL.
			if("0".equals(item.getType())){
				Intent intent=new Intent(getActivity(),InforActivity.class);
				intent.putExtra("majorID", majorId);
				intent.putExtra("name", majorName);
				getActivity().startActivityForResult(intent, 2);
			} else {				
				if (item.getUrl() != null && !"".equals(item.getUrl())) {
					Intent bannerIntent = new Intent(getActivity(), BannerActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("url", item.getUrl());
					bannerIntent.putExtras(bundle);
					this.getActivity().startActivity(bannerIntent);
				} else {
					Toast.makeText(getActivity(), "暂无手机活动详细介绍", Toast.LENGTH_SHORT).show();
				}
			}
			
		} else {
			Toast.makeText(this.getActivity(), "网络不给力哦...", Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Only a non-null intent with result code 2 is acted on; any other result code is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			switch (resultCode) {
			// Result code 2 carries the index of the chosen subject; it indexes a freshly loaded
			// subject list, and the default 0 picks the first.
			case 2:
				// If reading the subject throws, for example when position is past the end of the
				// reloaded list, the catch leaves before loadCountDown, so majorId keeps its old
				// value. When the reloaded list is empty, loadCountDown still runs with the
				// previous major.
				try {
					int position = data.getIntExtra("position", 0);
					subjects = CourseDao.listCheckedMajors(UserSession.getUid());
					if (subjects != null && subjects.size() > 0) {
						majorId = subjects.get(position).getSubjectCode();
						majorName = subjects.get(position).getSubjectName();
						AppPreferences.getInstance().setMajorId(majorId);
					}
					loadCountDown();
				} catch (Exception e) {
					break;
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Does nothing offline; with no major chosen yet it reruns the full subject selection instead
	 * of only the request.
	 */
	public void refreshData() {		
		if (NetworkUtil.isNetworkAvailable(getActivity())) {
			if (!"".equals(majorId)) {
				loadCountDown();
			} else {
				initData();
			}
		}
	}
	
}
