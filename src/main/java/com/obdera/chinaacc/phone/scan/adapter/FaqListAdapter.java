/*
 * Binds each question-and-answer record to a row showing the asker, the question, the answering
 * teacher and the answer, with the question and answer text rendered from HTML. The row's
 * ask-again button passes its record to the FaqAdapterListener given through setListener. setData
 * swaps the list and redraws.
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
import com.obdera.chinaacc.phone.scan.model.ScanFaq;

import java.util.List;

/**
 * 试题/知识点的相关答疑：提问人与问题、老师与回答，点一条继续提问。
 */
public class FaqListAdapter extends BaseAdapter {

	private Context context;
	private List<ScanFaq> faqs;
	private FaqAdapterListener listener;

	public FaqListAdapter(Context context, List<ScanFaq> faqs) {
		this.context = context;
		this.faqs = faqs;
	}

	public void setData(List<ScanFaq> faqs) {
		this.faqs = faqs;
		// Needed because ListView re-reads getCount and getView only after a change notice.
		notifyDataSetChanged();
	}

	public void setListener(FaqAdapterListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return faqs == null ? 0 : faqs.size();
	}

	@Override
	public Object getItem(int position) {
		return faqs.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_scan_faq_list, parent, false);
		}
		// Final so the click listener below captures this row's record. The listener is set again
		// on every bind, so a recycled row never keeps the previous record.
		final ScanFaq faq = faqs.get(position);
		((TextView) convertView.findViewById(R.id.item_scan_faq_ask_username)).setText(faq.getUserName());
		((TextView) convertView.findViewById(R.id.item_scan_faq_ask_content)).setText(Html.fromHtml(faq.getContent()));
		((TextView) convertView.findViewById(R.id.item_scan_faq_teacher_name)).setText(faq.getAnswererName());
		((TextView) convertView.findViewById(R.id.item_scan_faq_answer_content)).setText(Html.fromHtml(faq.getAnswer()));
		convertView.findViewById(R.id.item_scan_faq_again_ask).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Read at click time, so a listener set after the rows were built still gets the
				// click. With none set, the click does nothing.
				if (listener != null) {
					listener.onFaqClick(faq);
				}
			}
		});
		return convertView;
	}

	public interface FaqAdapterListener {
		void onFaqClick(ScanFaq faq);
	}
}
