/*
 * Base adapter for answer-card grids: subclasses supply the count, a model per position, a column
 * count and click handling, and getView binds an AnswerItemView through getItemModel.
 */
package com.obdera.chinaacc.phone.exam.newexam.view.answercard;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class AnswerCardAdapter extends BaseAdapter {

	public AnswerCardAdapter(Context context) {
		this.context = context;
	}

	private Context context;

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(final int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		AnswerItemView itemView = (AnswerItemView) convertView;
		if (itemView == null) {
			itemView = new AnswerItemView(context);
		}

		// A new listener is set on every bind, so a reused view reports its current position, not
		// the one it was first built for.
		itemView.setItem(this, position);
		itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onItemClick(position);
			}
		});
		return itemView;
	}

	public abstract AnswerItemView.AnswerItemModel getItemModel(int position);
	
	public abstract int getColumnCount();

	public abstract void onItemClick(int position);
}
