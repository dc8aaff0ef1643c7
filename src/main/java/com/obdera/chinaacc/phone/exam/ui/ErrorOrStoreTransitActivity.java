/*
 * Splits a question total received by intent into 100-question ranges, lists them vertically, and
 * opens DoQuestionActivity for the tapped range with the course id, cmd, total and the range's
 * first and last row. The total, cmd, source and course id are read from the intent in initData
 * and used by loadData and openQuestion. Results from the question screen are passed on to the
 * class named in this screen's own "class" extra: one code rebuilds the list and stays, another
 * passes the result on and closes.
 */
package com.obdera.chinaacc.phone.exam.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.adapter.TransitAdapter;
import com.obdera.chinaacc.phone.exam.entity.QuestionProgress;
import com.obdera.chinaacc.phone.exam.newexam.ui.DoQuestionActivity;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ErrorOrStoreTransitActivity extends BaseActivity{

	private RecyclerView recyclerView;
	private TransitAdapter adapter;
	private List<QuestionProgress> items;
	private TextView titleView;
	private TextView backView;
	private int command;
	private String source;
	private String totalQuestionNum;
	/**
	 * Number of ranges; loadData sets it with computePageCount before buildItems loops over it.
	 */
	int pageCount;
	private String siteCourseId;


	@Override
	protected void setupLayout() {
		setContentView(R.layout.activity_error_or_store_transit);
	}

	@Override
	protected void initData() {
		command = this.getIntent().getIntExtra("cmd", 0);
		source = this.getIntent().getStringExtra("source");
		totalQuestionNum = this.getIntent().getStringExtra("quesTotalNum");
		siteCourseId = this.getIntent().getStringExtra("siteCourseID");
	}

	@Override
	protected void initViews() {
		recyclerView = (RecyclerView) this.findViewById(R.id.rv_transit);
		titleView = (TextView) this.findViewById(R.id.bar_title);
		titleView.setText("分段做题");
		backView = (TextView) this.findViewById(R.id.bar_left);
		
	}

	@Override
	protected void bindListeners() {
		backView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void loadData() {
		LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
		recyclerView.setLayoutManager(layoutManager);
		// Must come before buildItems, which builds one item per range.
		pageCount = computePageCount();
		items = buildItems();
		adapter = new TransitAdapter();
		adapter.setListener(new TransitAdapter.OnTransitClickListener() {
			@Override
			public void onItemSelected(QuestionProgress quesPro) {
				openQuestion(quesPro);
			}
		});
		recyclerView.setAdapter(adapter);
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
	}

	protected void openQuestion(QuestionProgress pro) {
		
		Intent intent = new Intent(activity, DoQuestionActivity.class);
		intent.putExtra("siteCourseID", siteCourseId);
		intent.putExtra("cmd", command);
		// Any non-empty incoming source is replaced by this fixed value; an empty one sends no
		// source extra.
		if (!StringUtil.isEmpty(source)){
			intent.putExtra("source", "by_subjectid_reques_all"); 
		}
		intent.putExtra("class", activity.getClass());
		intent.putExtra("quesTotalNum", totalQuestionNum);
		// Rows go as strings; the second range sends "101" and "200".
		intent.putExtra("fromRow", pro.getDoneCount() + "");
		intent.putExtra("toRow", pro.getTotalCount() + "");
		startActivityForResult(intent, 0x102);
	}

	private List<QuestionProgress> buildItems() {
		List<QuestionProgress> data = new ArrayList<QuestionProgress>();

		for (int i = 0; i < pageCount; i++) {
			QuestionProgress qp = new QuestionProgress();
			// The last range ends at the real total, so 250 questions give 1-100, 101-200 and
			// 201-250.
			if (i == (pageCount - 1)) {
				try {
					qp.setDoneCount((i * 100) + 1);
					qp.setTotalCount(Integer.parseInt(totalQuestionNum));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			} else {
				qp.setDoneCount((i * 100) + 1);
				qp.setTotalCount((i + 1) * 100);
			}
			data.add(qp);
		}
		return data;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Builds an intent aimed at the class the caller put under "class" and forwards the result
		// code to it; other result codes are ignored.
		Class<?> extra  = (Class<?>) getIntent().getSerializableExtra("class");
		Intent intent = new Intent(ErrorOrStoreTransitActivity.this, extra);
		if (resultCode == 0x171) {
			// Recomputes the ranges from the same total and replaces the adapter.
			loadData();
			setResult(resultCode,intent);
		}else if(resultCode == 0x16d){
			setResult(resultCode,intent);
			finish();
		}
		
	}
	
	/**
	 * 按每100题一段计算分段数
	 */
	private int computePageCount() {
		int pageCount = 0;
		// An empty or unparsable total gives 0 ranges and an empty list.
		if(StringUtil.isEmpty(totalQuestionNum)){
			return pageCount;
		}
		try {
			int totalNum = Integer.parseInt(totalQuestionNum);
			if (totalNum == 0) {
				return 0;
			} if (totalNum < 100){
				return 1;
			}else {
				return (int) Math.ceil((double) totalNum / 100);
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		return pageCount;
	}
	
	
}
