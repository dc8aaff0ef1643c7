/*
 * Lists question ranges in a RecyclerView, one row per QuestionProgress labelled with its done and
 * total counts. Tapping a row passes its item to the registered listener. Items and listener are
 * plain fields the caller sets, and the adapter never notifies itself of list changes.
 */
package com.obdera.chinaacc.phone.exam.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.entity.QuestionProgress;

import java.util.List;

/**
 * 题目区间列表
 */
public class TransitAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	public interface OnTransitClickListener {
		void onItemSelected(QuestionProgress progress);
	}

	
	private List<QuestionProgress> items;
	private OnTransitClickListener listener;

	public void setListener(OnTransitClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Stores the reference only; call a notify method after replacing or changing the list while
	 * the adapter is attached.
	 */
	public void setItems(List<QuestionProgress> items) {
		this.items = items;
	}

	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		return createTransitViewHolder(viewGroup, viewType);
	}

	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int itemPosition) {
		// The cast holds because onCreateViewHolder always builds a TransitViewHolder.
		bindItem((TransitViewHolder) holder, itemPosition);
	}

	
	public TransitViewHolder createTransitViewHolder(ViewGroup parent, int viewType) {
		View view = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.error_or_store_transit_item, parent, false);
		return new TransitViewHolder(view);
	}

	
	public void bindItem(TransitViewHolder holder, int position) {
		final QuestionProgress item = items.get(position);
		// 设置题目区间
		holder.titleText.setText("第" + item.getDoneCount() + "题~第"
				+ item.getTotalCount() + "题");
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 回调
				if (listener != null) {
					listener.onItemSelected(item);
				}
			}
		});
	}

	
	@Override
	public int getItemCount() {
		// A null list reports zero rows, so bindItem never runs before setItems.
		return items == null ? 0 : items.size();
	}

	class TransitViewHolder extends RecyclerView.ViewHolder {

		TextView titleText;

		public TransitViewHolder(View itemView) {
			super(itemView);
			titleText = (TextView) itemView.findViewById(R.id.tv_title);
		}
	}
}
