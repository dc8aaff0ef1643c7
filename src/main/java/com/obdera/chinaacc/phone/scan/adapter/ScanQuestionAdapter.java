/*
 * Shows each question as a numbered row rendered from HTML. A view holder kept in the row's tag
 * saves the text view lookup, so a recycled row goes straight to setText.
 */
package com.obdera.chinaacc.phone.scan.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.scan.model.ScanQuestionAnalysis;

import java.util.List;

/**
 * 扫描结果中的试题列表：每行一道题（序号与题干）。
 */
public class ScanQuestionAdapter extends BaseAdapter {

	private List<ScanQuestionAnalysis> questions;
	private Context context;

	public ScanQuestionAdapter(List<ScanQuestionAnalysis> questions, Context context) {
		this.questions = questions;
		this.context = context;
	}

	public void setData(List<ScanQuestionAnalysis> questions) {
		this.questions = questions;
	}

	@Override
	public int getCount() {
		return questions == null ? 0 : questions.size();
	}

	@Override
	public Object getItem(int position) {
		return questions.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScanQuestionViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_scan_question_list, parent, false);
			holder = new ScanQuestionViewHolder();
			holder.questionText = (TextView) convertView.findViewById(R.id.scan_item_question_txt);
			convertView.setTag(holder);
		} else {
			// Works because each row this adapter inflates carries a holder in its tag; a row from
			// any other source passed in would fail this cast.
			holder = (ScanQuestionViewHolder) convertView.getTag();
		}
		String content = questions.get(position).getQuestionName();
		// The number is one-based and goes into the HTML together with the text: position 0 with
		// "<b>Tax</b>" shows "1. " followed by a bold "Tax", and a null question name leaves just
		// "1. ".
		holder.questionText.setText(Html.fromHtml((position + 1) + ". " + (content == null ? "" : content)));
		return convertView;
	}

	public static class ScanQuestionViewHolder {
		public TextView questionText;
	}
}
