/*
 * Shows one FAQ entry in detail: a collapsible area with the question, its options and the answer
 * or analysis, above a two-tab pager of question lists. The overridden setup hooks read the
 * FaqEntity extra, build the views and pager, wire the clicks, and then call loadDetail.
 * loadDetail relies on initData having already created the views. loadDetail first takes the
 * locally stored analysis, then fetches the question (unless the display mode is 1) and the answer
 * over the network. Results pass through handleResult, and question rendering goes through the
 * handler's message codes 10001 to 10003. The numeric displayMode chooses the layout, whether the
 * question is fetched, and whether the network answer replaces the local text.
 */
package com.obdera.chinaacc.phone.faq.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.adapter.FaqPagerAdapter;
import com.obdera.chinaacc.phone.app.ui.widget.IndicatorLinearLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.exam.widget.ExamView;
import com.obdera.chinaacc.phone.faq.entity.AnswerOption;
import com.obdera.chinaacc.phone.faq.entity.FaqEntity;
import com.obdera.chinaacc.phone.faq.entity.FaqQuestion;
import com.obdera.chinaacc.phone.faq.entity.QuestionDetail;
import com.obdera.chinaacc.phone.faq.dao.FaqDao;
import com.obdera.chinaacc.phone.faq.dao.QuestionDao;
import com.obdera.chinaacc.phone.faq.image.AudioPlayer;
import com.obdera.chinaacc.phone.faq.image.FaqRequest;
import com.obdera.chinaacc.phone.faq.parser.FaqInfoNewParser;
import com.obdera.chinaacc.phone.faq.task.ParsedContextRequest;
import com.obdera.chinaacc.phone.faq.task.RawStringRequest;
import com.obdera.chinaacc.phone.faq.ui.widget.QuestionListFragment;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseFragmentActivity;
import com.obdera.frame.analysis.TokenFetcher;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.List;

/**
 * Single screen that displays one FaqEntity and handles the back, collapse and ask-again buttons
 * itself.
 */
public class FaqInfoActivity extends BaseFragmentActivity implements View.OnClickListener {
	/** 答疑信息 */
	private FaqEntity faqEntity;
	/** requestFactory功能类 */
	private FaqRequest requestFactory;
	/** contentHelper功能类 */
	private FaqDao contentHelper;
	/** 问题的id */
	private String questionId;
	/** 问题的answerTxt */
	private String answerText;
	/** 试题id */
	private String subjectId;
	/** 试题详情 */
	private QuestionDetail detailEntity;
	/**
	 * Holds two QuestionListFragment pages, index 0 for "my" questions and index 1 for "other".
	 * The current page is reloaded after an answer arrives and on resume after asking again.
	 */
	private ViewPager viewPager;
	/** 标题 */
	private TextView titleView;
	/** 跳转到继续提问页面的按钮 */
	private TextView askView;
	/** 试题内容、答案的容器 */
	private LinearLayout infoLayout;
	/** scollview */
	private ScrollView scrollView;
	/* 回退按钮 */
	private TextView backButton;
	/** 是否隐藏了答案的标记 */
	private boolean answerHidden = false;
	/** faq状态 */
	private String displayMode;
	/** 隐藏答案的按钮 **/
	private TextView hideButton;
	/** 大家的问题 **/
	private QuestionListFragment otherQuestionFragment;
	/** 自己提的问题 **/
	private QuestionListFragment myQuestionFragment;
	/**
	 * 加载框
	 */
	private LoadingLayout loadingLayout;

	/**
	 * Shared by every instance and starts at 100. If it reads 101 when the answer response
	 * arrives, a token refresh is requested and loadDetail runs again.
	 */
	public static int resultCode = 100;
	
	/** 是否需要刷新：继续提问后返回时刷新 **/
	private Boolean needRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initLayout() {
		setContentView(R.layout.faq_info_layout);
	}

	@Override
	protected void initViews() {

		// The caller must put a serialized FaqEntity under "faqEntity". Its flag, subject id,
		// question id, board id and topic id feed every later request.
		faqEntity = (FaqEntity) getIntent().getSerializableExtra("faqEntity");
		requestFactory = new FaqRequest();
		detailEntity = new QuestionDetail();
		contentHelper = new FaqDao();
		// The flag is kept as a string and parsed with Integer.valueOf wherever it is used, so a
		// non-numeric flag throws NumberFormatException.
		displayMode = faqEntity.getFaqFlag();
		if (faqEntity != null) {
			subjectId = faqEntity.getSubjectId();
			questionId = faqEntity.getQuestionId();
		} else {
			questionId = "0";
		}

	}

	@Override
	protected void initRequests() {
		loadDetail();
	}

	@Override
	protected void initData() {
		/* 左侧按钮 */
		backButton = (TextView) findViewById(R.id.bar_left);
		

		/* 标题 */
		titleView = (TextView) findViewById(R.id.bar_title);
		titleView.setVisibility(View.VISIBLE);
		infoLayout = (LinearLayout) findViewById(R.id.question_info);
		scrollView = (ScrollView) findViewById(R.id.question_scrollview);
		titleView.setText("答疑详情");
		hideButton = (TextView) findViewById(R.id.question_info_hide);

		// In mode 1 the answer area wraps its content and cannot be collapsed. In any other mode
		// it has a fixed height of 400 pixels and shows the collapse button.
		if (Integer.valueOf(displayMode) == 1) {
			LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// 状态为1时把scrollview的高度设成wrap_content的
			scrollView.setLayoutParams(scrollParams);
			// 状态为1时隐藏折叠按钮
			hideButton.setVisibility(View.GONE);
		} else {
			// 设置答案框的高度
			LinearLayout.LayoutParams scrollParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 400);
			scrollView.setLayoutParams(scrollParams);
			hideButton.setVisibility(View.VISIBLE);
		}

		// Pages are added in order, so "my" is page 0 and "other" is page 1. Each fragment
		// receives the same FaqEntity with its own "my" or "other" tag.
		FaqPagerAdapter adapter = new FaqPagerAdapter(this,
				getSupportFragmentManager());

		// 添加 我的问题 fragmnet
		myQuestionFragment = new QuestionListFragment();
		otherQuestionFragment = new QuestionListFragment();

		adapter.addPage(new FaqPagerAdapter.PageInfo("我的问题", myQuestionFragment,
				Bundle.EMPTY));
		myQuestionFragment.setData("我的问题", faqEntity, "my");

		adapter.addPage(new FaqPagerAdapter.PageInfo("大家的问题", otherQuestionFragment,
				Bundle.EMPTY));
		otherQuestionFragment.setData("大家的问题", faqEntity, "other");

		viewPager = (ViewPager) findViewById(R.id.faqPager);
		viewPager.setAdapter(adapter);

		IndicatorLinearLayout indicatorLayout = (IndicatorLinearLayout) findViewById(R.id.indicator);
		indicatorLayout.setViewPager(viewPager);

		loadingLayout = (LoadingLayout) findViewById(R.id.LoadingLayout);
		// Stays visible until handleResult or showLocalContent hides it.
		loadingLayout.show();

		askView = (TextView) findViewById(R.id.faq_ask_info);
	}

	@Override
	protected void initListeners() {

		askView.setOnClickListener(this);
		hideButton.setOnClickListener(this);
		backButton.setOnClickListener(this);
		
		// Enlarges the back button's touch target by 100 on each side.
		ViewUtil.expandTouchArea(backButton, 100, 100, 100, 100);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		/* 回退按钮 */
		case R.id.bar_left:
			this.finish();
			break;
		case R.id.question_info_hide:
			// Collapsing hides both the content container and its scroll view and swaps the button
			// drawable. answerHidden records the state so the next click reverses it.
			if (!answerHidden) {
				infoLayout.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
				answerHidden = true;
				hideButton.setBackgroundResource(R.drawable.faq_hide);
			} else {
				infoLayout.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.VISIBLE);
				answerHidden = false;
				hideButton.setBackgroundResource(R.drawable.faq_show);
			}
			break;
		case R.id.faq_ask_info:
			// 跳转到继续提问页面
			needRefresh = true; 
			com.analytics.agent.StatisticsAgent.onEvent(hostContext, "tabclassroom_answerDetails Continuequestion");
			
			intent = new Intent(hostContext, FaqAskPortraitActivity.class);			
			// Copies the current entry into a FaqQuestion for the ask screen. The entry's board id
			// becomes the course id, and type 5 is passed as an extra.
			FaqQuestion question = new FaqQuestion();// 传递当前问题的信息
			question.setTitle(faqEntity.getTitle()); 
			question.setChapterId(faqEntity.getChapterId()); 
			question.setCourseId(faqEntity.getBoardId()); 
			question.setTopicId(faqEntity.getTopicId());
			question.setDisplayMode(faqEntity.getFaqFlag());
			intent.putExtra("question", question);
			intent.putExtra("faqTitle",faqEntity.getTitle());
			
			intent.putExtra("type", 5);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Runs in three steps: take the local analysis, fetch the question unless the mode is 1, then
	 * fetch the answer. On a network error or with no connection it falls back to showLocalContent
	 * and shows a toast.
	 */
	private void loadDetail() {
		// 先显示本地信息
		handleResult(0, "");

		if (Integer.valueOf(displayMode) != 1) {// 状态不为1时才加载试题
			loadQuestion();
		}

		if (NetworkUtil.isConnected(this)) {

			String url = requestFactory.getMyFaqInfoUrl(this, faqEntity.getBoardId(), faqEntity.getTopicId()+ "",
					faqEntity.getFaqFlag()+ "", faqEntity.getQuestionId());
			ParsedContextRequest request = new ParsedContextRequest(url,
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							handleResult(1, response); // 显示答案
							// Rerunning loadDetail re-reads the local text and issues both
							// requests again.
							if(resultCode == 101){// 重新获取token后再次加载
								TokenFetcher.requestToken(FaqInfoActivity.this);//重新获取token
								loadDetail();
							}
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							showLocalContent(); // 显示内容
							ToastUtil.show(FaqInfoActivity.this, "获取数据失败");
						}
					}, this, faqEntity.getSubjectId());
			// Only this request is tagged with logTag. The question request below is added without
			// a tag.
			BaseApplication.getInstance().addRequest(request, logTag);
		} else {
			showLocalContent();
			ToastUtil.show(this, "请连接网络");
		}
	}

	/**
	 * 网络请求 应答处理
	 * 
	 * @param type
	 *            （0：本地解析，1：老师答案，2：试题内容）
	 */
	private void handleResult(int type, String result) {
		// type 0 only reads local analysis for subjectId. type 2 parses the question and posts
		// 10001 so showDetail renders it. type 1 replaces answerText with the response only in
		// mode 1, so other modes keep the local text.
		loadingLayout.hide();
		// 0:代表显示本地内容
		if (type == 0) {// 从本地获取解析
			answerText = contentHelper.getQuestionContext(subjectId);
		} else if (type == 2) {// 加载试题信息
			detailEntity = new FaqInfoNewParser().parseFaqInfoNew(result);
			handler.sendEmptyMessage(10001);
		} else if (type == 1) {// 得到的网络数据是解析
			if (Integer.valueOf(displayMode) == 1) {
				answerText = result;
			}
		}
		// Only after a network answer with non-empty text, the adapter's instantiateItem supplies
		// the current page, which is cast to QuestionListFragment and reloaded.
		if (StringUtil.isNotEmpty(answerText) && type == 1) {  //刷新页面
			QuestionListFragment currentPage = (QuestionListFragment) viewPager
					.getAdapter().instantiateItem(viewPager,
							viewPager.getCurrentItem());
			currentPage.loadLocalQuestions();
		}
	}

	private void loadQuestion() {
		// Without a connection or with an empty questionId, and also on a request error, code
		// 10002 makes the handler try the locally stored question instead.
		if (NetworkUtil.isConnected(this) && !questionId.equals("")) {
			RawStringRequest request = new RawStringRequest(
					requestFactory.getQuestionDetailUrl(questionId, this),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							handleResult(2, response); // 显示试题
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							handler.sendEmptyMessage(10002);
						}
					}, this, questionId);
			BaseApplication.getInstance().addRequest(request);
		} else {
			handler.sendEmptyMessage(10002);
		}
	}
	/**
	 * 继续提问返回时需要刷新页面
	 */
	@Override
	protected void onResume(){
		super.onResume();
		// Reloads whichever page is current, using the same instantiateItem lookup as
		// handleResult.
		if(needRefresh == true){
			QuestionListFragment currentPage = (QuestionListFragment) viewPager.getAdapter().instantiateItem(viewPager, viewPager.getCurrentItem());
			currentPage.loadLocalQuestions();
		}
	}
	
	/**
	 * 10001 renders detailEntity. 10002 loads the question from QuestionDao by questionId and
	 * renders it if found, otherwise it posts 10003. 10003 hides the collapse button because there
	 * is no question to fold.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 10001:// 显示试题
				showDetail();
				break;
			case 10002:// 从本地加载试题信息
				detailEntity = QuestionDao.getQuestion(questionId);
				if (detailEntity != null) {
					showDetail();
				} else {
					handler.sendEmptyMessage(10003);
				}
				break;
			case 10003:// 没有试题时隐藏折叠按钮
				hideButton.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

	private void showLocalContent() {
		loadingLayout.hide();
		// Only mode 1 uses the local analysis here. If it is empty, the whole answer area and its
		// button are hidden. In other modes this only hides the loading view.
		if (Integer.valueOf(displayMode) == 1) {// 状态为1时加载本地解析
			answerText = contentHelper.getQuestionContext(subjectId);
			if (!StringUtil.isNotEmpty(answerText)) {
				infoLayout.setVisibility(View.GONE);
				scrollView.setVisibility(View.GONE);
				hideButton.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Appends to infoLayout in this order: an optional header, the stem, one row per option, the
	 * "答案解析" title and the analysis. Without options it appends the title and the answer instead.
	 */
	private void showDetail() {// 显示试题、选项、解析
		if (!detailEntity.getHeader().equals("")) {// 通用导入的头部
			addContent(detailEntity.getHeader(), infoLayout);
		}
		addContent(detailEntity.getContent(), infoLayout);// 题干
		LogUtil.info("info", detailEntity.getContent());
		if (detailEntity.getOptions().size() > 0) {// 有选项
			List<AnswerOption> optionList = detailEntity.getOptions();
			if (optionList.size() > 0) {
				for (int i = 0; i < optionList.size(); i++) {// 参数一选项，参数二正确答案
					addOption(optionList.get(i), detailEntity.getAnswer());
				}
			}
			// 解析
			String analysis = detailEntity.getAnalysis(); // 解析
			addAnswerTitle();
			addContent(analysis, infoLayout);

		} else {// 无选项
			String answer = detailEntity.getAnswer();
			addAnswerTitle();
			addContent(answer, infoLayout);
		}
	}

	private void addOption(AnswerOption option, String key) {
		View optionLayout = LayoutInflater.from(this).inflate(
				R.layout.faq_option_layout, null);
		ImageView chooseImage = (ImageView) optionLayout
				.findViewById(R.id.faq_option_choose);
		TextView optionTextView = (TextView) optionLayout
				.findViewById(R.id.faq_question_option);// 选项
		LinearLayout valueContentLayout = (LinearLayout) optionLayout
				.findViewById(R.id.faq_question_value);// 选项内容
		// An option is marked as chosen when the answer key contains its label. For example, key
		// "AC" marks options A and C.
		if (key.contains(option.getQuesOption())) {
			chooseImage.setBackgroundResource(R.drawable.radiobutton_selected);
		} else {
			chooseImage.setBackgroundResource(R.drawable.radiobutton_unselected);
		}
		optionTextView.setText(option.getQuesOption());
		String value = option.getQuesValue();
		if (!value.equals("") || !value.equals(null)) {
			// Values containing table or image tags, in all-lower or all-upper case, are rendered
			// by ExamView. Everything else goes through Html.fromHtml into a black 16sp TextView.
			if (value.contains("<table") || value.contains("<img")
					|| value.contains("<TABLE") || value.contains("<IMG")) {
				valueContentLayout.removeAllViews();
				ExamView examView = new ExamView(this);
				examView.loadParent(value);
				valueContentLayout.addView(examView);
			} else {
				valueContentLayout.removeAllViews();
				TextView textView = new TextView(this);
				textView.setTextColor(Color.BLACK);
				textView.setTextSize(16);
				textView.setText(Html.fromHtml(value));
				valueContentLayout.addView(textView);
			}
		}
		infoLayout.addView(optionLayout);
	}

	private void addContent(String s, LinearLayout layout) {
		// An empty string or the literal text "null" hides the whole target layout, including
		// anything added to it earlier.
		if ("".equals(s) || "null".equals(s)) {
			layout.setVisibility(View.GONE);
		} else if (containsHtmlTable(s)) {
			ExamView view = new ExamView(FaqInfoActivity.this);
			view.loadParent(s);
			layout.addView(view);
		} else {
			TextView tv = new TextView(FaqInfoActivity.this);
			// 5dp of bottom padding separates consecutive text blocks.
			final int padding = ViewUtil.dpToPx(5);
			tv.setPadding(0, 0, 0, padding);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(16);
			tv.setText(Html.fromHtml(s));
			layout.addView(tv);
		}
	}

	/**
	 * 判断该文本是否含有表格或图片
	 */
	private boolean containsHtmlTable(String s) {
		// Only the exact lower-case and upper-case forms match, so a mixed-case tag such as
		// "<Table" is treated as plain HTML text.
		return s.contains("<table") || s.contains("<img")
				|| s.contains("<TABLE") || s.contains("<IMG");
	}

	@Override
	protected void onDestroy(){
		super.onDestroy();
		// Releases the shared AudioPlayer when this screen is destroyed.
		AudioPlayer.release();
	}
	
	private void addAnswerTitle() {
		// Wraps its content so the white label on its drawable background does not stretch across
		// the row. It has 5dp padding on every side.
		TextView tv = new TextView(FaqInfoActivity.this);
		tv.setText("答案解析");
		tv.setTextColor(Color.WHITE);
		tv.setTextSize(16);
		tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		tv.setBackgroundResource(R.drawable.faq_info_answer_bg);
		int padding = ViewUtil.dpToPx(5);
		tv.setPadding(padding, padding, padding, padding);
		infoLayout.addView(tv);
	}
}
