/*
 * Builds the scan-result summary screen from an inflated layout and fills it from a ScanPaper
 * passed to setResult. setResult stores the paper and shows the highlighted scan count, the total
 * count and the ring progress. It then adds up to three chapter lines, or the paper name, and
 * hands the question-analysis and point lists to two adapters, hiding each section when its list
 * is empty. The click listeners set in the constructor read those stored lists and the stored
 * paper. A tap opens a detail screen when logged in, or otherwise the login screen with the same
 * extras.
 */
package com.obdera.chinaacc.phone.scan.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.login.LoginActivity;
import com.obdera.chinaacc.phone.scan.adapter.ScanPointAdapter;
import com.obdera.chinaacc.phone.scan.adapter.ScanQuestionAdapter;
import com.obdera.chinaacc.phone.scan.model.ScanPaper;
import com.obdera.chinaacc.phone.scan.model.ScanPoint;
import com.obdera.chinaacc.phone.scan.model.ScanQuestion;
import com.obdera.chinaacc.phone.scan.model.ScanQuestionAnalysis;
import com.obdera.chinaacc.phone.scan.ui.ScanPointDetailActivity;
import com.obdera.chinaacc.phone.scan.ui.ScanQuestionDetailActivity;
import com.obdera.frame.config.ThemeColor;

import java.util.List;

/**
 * 扫描结果综述业面
 */

public class ScanDataView {
	/** 内容项 */
	private View rootView;

	/**
	 * Returns the view inflated in initViews; it has no parent until the caller adds it to a
	 * container.
	 */
	public View getRootView() {
		return rootView;
	}

	private Context context;

	/** 已经扫描的总次数 */
	private TextView scanCountText;

	/**
	 * 滚动视图
	 */
	private ScrollView scrollView;

	/** 总体情况 */
	private TextView pageIndexText;
	
	
	private CycleBgView progressView;
	
	private LinearLayout chapterLayout;
	/**
	 * Question list from the last result; at most its first three entries become lines in
	 * chapterLayout.
	 */
	private List<ScanQuestion> chapterPoints;
	
	private LinearLayout scanQuestionTitle;
	/**
	 * 扫描的模考测试题
	 */
	private List<ScanQuestionAnalysis> scanQuestions;

	/**
	 * 扫描的模考测试题列表
	 */
	private ListView scanQuestionListView;

	/**
	 * 扫描的模考测试题请求适配器
	 */
	private ScanQuestionAdapter scanQuestionAdapter;

	/**
	 * 考点标题
	 */
	private LinearLayout scanPointTitle;

	/**
	 * 考点列表
	 */
	private List<ScanPoint> scanPoints;

	/**
	 * 考点列表
	 */
	private ListView scanPointListView;

	/**
	 * 考点适配器
	 */
	private ScanPointAdapter scanPointAdapter;

	/**
	 * 构造函数，放置一些初始化内容.
	 */
	public ScanDataView(Context context) {
		// The context must be set before initViews inflates with it, and initViews must run before
		// bindListeners, which attaches listeners to the list views it finds.
		this.context = context;
		initViews();
		bindListeners();
	}

	/**
	 * UI组件实例化
	 */
	private void initViews() {
		rootView = LayoutInflater.from(context).inflate(
				R.layout.view_scan_data, null);

		scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
		scrollView.smoothScrollTo(0, 20);
		
		scanCountText = (TextView) rootView.findViewById(R.id.scanCountView);
		pageIndexText = (TextView) rootView.findViewById(R.id.page_index_txt);
		chapterLayout = (LinearLayout) rootView.findViewById(R.id.chapterNameLay);
		
		scanQuestionListView = (ListView) rootView
				.findViewById(R.id.scan_question_listView);
		progressView = (CycleBgView) rootView.findViewById(R.id.pageProgress);
		scanQuestionTitle = (LinearLayout) rootView
				.findViewById(R.id.scan_question_title);
		scanPointTitle = (LinearLayout) rootView
				.findViewById(R.id.scan_point_title);
		scanPointListView = (ListView) rootView
				.findViewById(R.id.scan_point_listView);

	}

	/**
	 * 绑定监听
	 */
	private void bindListeners() {

		scanQuestionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Position indexes the same list that refreshQuestions gave the adapter, because
				// setResult replaces both together.
				ScanQuestionAnalysis scanQuestion = scanQuestions
						.get(position);
		
				// The bundle is built before the login check, so both branches send the same
				// extras.
				Bundle bundle = new Bundle();
				bundle.putSerializable("scanQuestion", scanQuestion);
				bundle.putSerializable("scanResult", scanResult);
			
				if(UserSession.isLoggedIn()){	
					// The row's tag holds the adapter's view holder; the question text is
					// recolored only on the logged-in path, and the null checks skip rows without
					// a holder or text view.
					ScanQuestionAdapter.ScanQuestionViewHolder holder = (ScanQuestionAdapter.ScanQuestionViewHolder)view.getTag();  
					//改变view里面组件的属性  
					if(null != holder && null != holder.questionText){
						holder.questionText.setTextColor(context.getResources().getColor(R.color.scan_result_question_item));
					}	
					
					
					Intent intent = new Intent(context,
							ScanQuestionDetailActivity.class);//解答界面
					intent.putExtras(bundle);
					context.startActivity(intent);
				}else{
					Intent intentLogin = new Intent(context, LoginActivity.class);
					// CLASS_EXTRA carries the detail activity class next to the original extras,
					// so the login screen receives both the destination and its data.
					intentLogin.putExtra("CLASS_EXTRA", ScanQuestionDetailActivity.class);
					intentLogin.putExtras(bundle);
	            	context.startActivity(intentLogin);
				}
			}

		});

		scanPointListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Bundle bundle = new Bundle();
				// Same flow as the question list, but the point comes from scanPoints by position
				// and no row is recolored.
				bundle.putSerializable("scanPoint", scanPoints.get(position));
				bundle.putSerializable("scanResult", scanResult);
				if(UserSession.isLoggedIn()){	
					Intent intent = new Intent(context,
							ScanPointDetailActivity.class);
					intent.putExtras(bundle);
					context.startActivity(intent);
				}else{
					Intent intentLogin = new Intent(context, LoginActivity.class);
					intentLogin.putExtra("CLASS_EXTRA", ScanPointDetailActivity.class);
					intentLogin.putExtras(bundle);
	            	context.startActivity(intentLogin);
				}
			}
		});
	}

	/**
	 * 扫描结果
	 */
	private ScanPaper scanResult;

	/**
	 * 设置扫描结果并刷新页面内容
	 * 
	 * @param scanResult
	 */
	public void setResult(ScanPaper scanResult) {
		// A null result is ignored, leaving the previous content and the stored lists unchanged.
		if (scanResult != null) {
			this.scanResult = scanResult;
			String text = "您是第" + scanResult.getPageSize() + "次扫描的学员，继续加油！";
			// 把扫描次数改成其它颜色
			SpannableStringBuilder ssb = new SpannableStringBuilder(text);
			
			// The highlighted range runs from just after '第' up to '次', which covers the digits of
			// the scan count. For example, with a count of 12, '第' is at index 2 and '次' at index
			// 5, so the span is [3,5) and covers "12". The flag 33 is
			// Spanned.SPAN_EXCLUSIVE_EXCLUSIVE.
			ssb.setSpan(new ForegroundColorSpan(ThemeColor.PRIMARY), text.indexOf('第')+1, text.indexOf('次'), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			scanCountText.setText(ssb);
			
			// Concatenating with "" turns the count into text before it reaches setText.
			pageIndexText.setText(scanResult.getTotalCount()+"");
			
			// A pageIndex of zero skips the update and leaves the ring as it was; for example,
			// totalCount 3 and pageIndex 12 give 0.25.
			if( scanResult.getPageIndex() != 0 ){
				progressView.setProgress((float)scanResult.getTotalCount() / (float)scanResult.getPageIndex()  );
			}
			
			//章节赋值
			chapterPoints = scanResult.getQuestions();
			// Cleared on every call so that repeated results do not stack up chapter lines.
			chapterLayout.removeAllViews();
			if(null != chapterPoints && chapterPoints.size() > 0){
				int size = 0;
				// Caps the lines at three: a list of 5 shows indices 0 to 2, and a list of 2 shows
				// both.
				if(chapterPoints.size() > 3){
					size = 3;
				}else{
					size = chapterPoints.size();
				}
				// The TextViews are added to chapterLayout after it has been cleared.
				for(int index = 0 ; index < size; index++){
					TextView txt = new TextView(context);
					txt.setSingleLine(true);  
					txt.setEllipsize(TextUtils.TruncateAt.END);  
					txt.setTextSize(15);
					txt.setTextColor(context.getResources().getColor(R.color.black));
					txt.setText(chapterPoints.get(index).getImageUrl());
					chapterLayout.addView(txt);
				}
			}else{
				// With no questions, one smaller 12sp line shows the paper name so the area is not
				// empty.
				TextView txt = new TextView(context);
				txt.setSingleLine(true);  
				txt.setEllipsize(TextUtils.TruncateAt.END);  
				txt.setTextSize(12);
				txt.setTextColor(context.getResources().getColor(R.color.black));
				
				txt.setText(scanResult.getPaperName());
				chapterLayout.addView(txt);
			}

			/**
			 * 1.测试题
			 */
			scanQuestions = scanResult.getQuestionAnalyses();
			// The list is stored in a field before the refresh because the click listener reads by
			// position from this same field.
			refreshQuestions();

			/**
			 * 2.考点
			 */
			scanPoints = scanResult.getPoints();
			refreshPoints();
		}
	}

	/**
	 * 刷新模考测试题
	 */
	private void refreshQuestions() {
		// A null or empty list hides both the section title and its list; otherwise both are made
		// visible.
		if (scanQuestions != null && scanQuestions.size() != 0) {
			// 显示测试题
			scanQuestionListView.setVisibility(View.VISIBLE);
			scanQuestionTitle.setVisibility(View.VISIBLE);

			// The adapter is created once from the first list; later results swap in new data and
			// notify, so the ListView keeps the same adapter.
			if (scanQuestionAdapter == null) {
				scanQuestionAdapter = new ScanQuestionAdapter(scanQuestions,
						context);
				scanQuestionListView.setAdapter(scanQuestionAdapter);
			} else {
				scanQuestionAdapter.setData(scanQuestions);
				scanQuestionAdapter.notifyDataSetChanged();
			}
		} else {
			// 不显示测试题
			scanQuestionTitle.setVisibility(View.GONE);
			scanQuestionListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Works like refreshQuestions for the points section: hidden when null or empty, with the
	 * adapter created once and given new data afterwards.
	 */
	private void refreshPoints() {
		if (scanPoints != null && scanPoints.size() != 0) {
			scanPointTitle.setVisibility(View.VISIBLE);
			scanPointListView.setVisibility(View.VISIBLE);
			if (scanPointAdapter == null) {
				scanPointAdapter = new ScanPointAdapter(scanPoints, context);
				scanPointListView.setAdapter(scanPointAdapter);
			} else {
				scanPointAdapter.setData(scanPoints);
				scanPointAdapter.notifyDataSetChanged();
			}

		} else {
			scanPointTitle.setVisibility(View.GONE);
			scanPointListView.setVisibility(View.GONE);
		}

	}

}
