/*
 * Shows the analysis of one scanned question that is loaded over the network. When a network is
 * available, loadData shows a loading dialog and sends a QuestionAnalysisRequest for the given
 * question. The request reports back through loadCallback, which always dismisses the dialog. On
 * code 0 the callback stores the returned analysis and its points, and fillContent then shows the
 * question HTML, answer, explanation, attempt count, accuracy, error-prone option and the point
 * list. Tapping a list row opens the detail screen for the point at that position.
 */
package com.obdera.chinaacc.phone.scan.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.scan.adapter.ScanOptionAdapter;
import com.obdera.chinaacc.phone.scan.callback.ScanCallback;
import com.obdera.chinaacc.phone.scan.model.ScanPaper;
import com.obdera.chinaacc.phone.scan.model.ScanPoint;
import com.obdera.chinaacc.phone.scan.model.ScanQuestionAnalysis;
import com.obdera.chinaacc.phone.scan.request.QuestionAnalysisRequest;
import com.obdera.chinaacc.phone.scan.ui.ScanPointDetailActivity;
import com.obdera.chinaacc.phone.scan.view.dialog.LoadingDialog2;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.List;

/**
 * 题目分析页面
 * 
 */
public class ScanQuestionAnalysisView {
	private View rootView;

	public View getRootView() {
		return rootView;
	}

	/** 上下文 */
	private Context context;

	/**
	 * Shown when a request is sent and dismissed in the callback whatever the result code.
	 */
	private LoadingDialog2 loadingView;

	/**
	 * 题目显示的view
	 */
	private SearchExamContentView questionContentView;

	/**
	 * 正确答案显示的view
	 */
	private SearchExamContentView correctAnswerView;

	/**
	 * 答案解析显示的view
	 */
	private SearchExamContentView answerAnalysisView;

	/**
	 * 作答次数
	 */
	private TextView respondCountText;

	/**
	 * 正确率
	 */
	private TextView percentCorrectText;

	/**
	 * 易错选项列表显示的view
	 */
	private ListView optionListView;

	/**
	 * 易错选项列表适配器
	 */
	private ScanOptionAdapter optionAdapter;

	/** 请求题目分析数据的model */
	private QuestionAnalysisRequest loader;

	/**
	 * 构造函数，初始化相关类
	 * 
	 * @param context
	 */
	public ScanQuestionAnalysisView(Context context) {
		this.context = context;
		this.loadingView = new LoadingDialog2(context);
		initViews();
		bindListeners();
	}

	/**
	 * UI组件实例化
	 */
	private void initViews() {
		rootView = LayoutInflater.from(context).inflate(
				R.layout.view_scan_question_analysis, null);
		questionContentView = (SearchExamContentView) rootView
				.findViewById(R.id.question_content_view);
		correctAnswerView = (SearchExamContentView) rootView
				.findViewById(R.id.correct_answer_view);
		answerAnalysisView = (SearchExamContentView) rootView
				.findViewById(R.id.answer_analysis_view);
		respondCountText = (TextView) rootView
				.findViewById(R.id.respond_count_txt);
		percentCorrectText = (TextView) rootView
				.findViewById(R.id.percent_correct_txt);
		// This field is declared further down the class but is looked up here like the others.
		easyWrongOptionText = (TextView) rootView
				.findViewById(R.id.easywrong_option_txt);
		optionListView = (ListView) rootView
				.findViewById(R.id.scan_option_listView);
	}

	private void bindListeners() {
		optionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The adapter is built from scanPoints, so position maps to the same point; no
				// login check or paper extra is used here.
				ScanPoint scanPoint = scanPoints.get(position);

				Intent intent = new Intent(context,
						ScanPointDetailActivity.class);// 考点概念解析
				Bundle bundle = new Bundle();
				bundle.putSerializable("scanPoint", scanPoint);

				intent.putExtras(bundle);
				context.startActivity(intent);
			}

		});
	}

	/**
	 * 访问网络取得数据并回调handleResult方法
	 */

	public void loadData(ScanQuestionAnalysis scanQuestion, ScanPaper scanResult) {

		// A null question skips everything, including storing the paper.
		if (scanQuestion != null) {
			this.scanResult = scanResult;
			// 有网络
			if (NetworkUtil.isNetworkAvailable(context)) {
				loadingView.show(R.string.data_loading);
				// The request object is created once and reused, with the question set again
				// before each send.
				if (loader == null) {
					loader = new QuestionAnalysisRequest(loadCallback);
				}
				loader.setAnalysis(scanQuestion);
				loader.send();

			} else {
				ToastUtil.show(context, R.string.please_online_fault);
			}
		}

	}


	/**
	 * 请求结果回调，成功则填充页面数据
	 */
	private ScanCallback loadCallback = new ScanCallback() {

		@Override
		public void handleResult(Message msg) {
			// Dismissed before the code is checked, so the dialog also closes on failure.
			loadingView.dismiss();
			// -2：请求网络异常，-1：没有数据，0：成功
			switch (msg.what) {
			case -2:
				Toast.makeText(context, "请求网络异常！", Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(context, "没有最新数据！", Toast.LENGTH_SHORT).show();
				break;
			case 0:
				// 向后台请求回来的数据
				scanQuestion = (ScanQuestionAnalysis) msg.obj;
				scanPoints = scanQuestion.getPoints();
				fillContent();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 扫描结果
	 */
	ScanPaper scanResult;

	/**
	 * 扫描的模考测试题
	 */
	private ScanQuestionAnalysis scanQuestion;

	/**
	 * 考点列表
	 */
	private List<ScanPoint> scanPoints;

	private void fillContent() {

		/**
		 * 设置题目
		 */
		questionContentView.setContent(buildAnalysisHtml());

		// An empty answer, or the text "null" in any letter case, is replaced by a placeholder;
		// the analysis below follows the same rule.
		String answer = scanQuestion.getAnswer().trim();
		if (StringUtil.isEmpty(answer)
				|| "null".equals(answer.toLowerCase())) {
			answer = "暂无内容";
		}
		correctAnswerView.setContent(answer);

		String analysis = scanQuestion.getAnalysis().trim();
		if (StringUtil.isEmpty(analysis)
				|| "null".equals(analysis.toLowerCase())) {
			analysis = "暂无内容";
		}
		answerAnalysisView.setContent(analysis);

		// The attempt count is concatenated to make it text, while the accuracy is passed on as
		// returned.
		respondCountText.setText(scanQuestion.getDoQuestionCount() + "");
		percentCorrectText.setText(scanQuestion.getAccuracy());

		String fallibilityOption = scanQuestion.getFallibilityOption();
		// An empty error-prone option shows a short placeholder instead.
		if (StringUtil.isEmpty(fallibilityOption)) {
			easyWrongOptionText.setText("暂无");
		} else {
			easyWrongOptionText.setText(scanQuestion.getFallibilityOption());
		}

		refreshOptions();

	}

	/**
	 * 易错选项
	 */
	private TextView easyWrongOptionText;

	/**
	 * 组合创建题目html
	 */
	private String buildAnalysisHtml() {
		// Both parts are trimmed and counted as missing when they are empty or the text "null".
		String parentContent = scanQuestion.getParentContent().trim();
		String questionName = scanQuestion.getQuestionName().trim();

		String html = "";
		if (!(StringUtil.isEmpty(parentContent)
				|| "null".equals(parentContent.toLowerCase()))) {
			html = parentContent + "<br/>";
		}
		// A missing question name replaces the whole result with the placeholder and drops any
		// parent content. For example, parent "A" with name "B" gives "A<br/>B", while parent "A"
		// with name "null" gives the placeholder.
		if (!(StringUtil.isEmpty(questionName)
				|| "null".equals(questionName.toLowerCase()))) {
			html += questionName;
		} else {
			html = "暂无内容";
		}

		return html;

	}

	/**
	 * The adapter is created on the first successful load and given the new point list on later
	 * loads.
	 */
	private void refreshOptions() {
		if (optionAdapter == null) {
			optionAdapter = new ScanOptionAdapter(scanPoints, context);
			optionListView.setAdapter(optionAdapter);
		} else {
			optionAdapter.setData(scanPoints);
			optionAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 获取扫描的模考测试题
	 * 
	 * @return the scanQuestion
	 */
	public ScanQuestionAnalysis getScanQuestion() {
		// Stays null until a successful response arrives, since loadData itself does not set this
		// field.
		return scanQuestion;
	}

}
