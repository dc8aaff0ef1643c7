/*
 * Backs an answer-card grid where each key in keys becomes one cell. The cell's label comes from
 * the ExamHistoryItem stored under that key in stateMap. Its look depends on which of rightKeys,
 * wrongKeys or doneKeys holds the key. The lists and map are stored by reference, so changes the
 * caller makes to them appear the next time cells are bound.
 */
package com.obdera.chinaacc.phone.exam.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.entity.ExamHistoryItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 答题卡Adapter
 * 
 */
public class AnswerCardAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private ArrayList<String> keys;
	private ArrayList<String> rightKeys;
	private ArrayList<String> wrongKeys;
	private ArrayList<String> doneKeys;
	private HashMap<String, ExamHistoryItem> stateMap;

	/**
	 * Stores the caller's lists and map without copying them; keys decides the cell count and
	 * order.
	 */
	public AnswerCardAdapter(ArrayList<String> keys, Context context, ArrayList<String> rightKeys, ArrayList<String> wrongKeys, ArrayList<String> doneKeys,
			HashMap<String, ExamHistoryItem> stateMap) {
		this.keys = keys;
		this.rightKeys = rightKeys;
		this.wrongKeys = wrongKeys;
		this.doneKeys = doneKeys;
		inflater = LayoutInflater.from(context);
		this.stateMap = stateMap;
	}

	@Override
	public int getCount() {

		return keys.size();
	}

	@Override
	public Object getItem(int position) {

		return keys.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.exam_questionlist_item, null);
		}

		// The holder kept in the view tag avoids repeating findViewById when a view is reused.
		AnswerCardViewHolder holder = (AnswerCardViewHolder) view.getTag();
		if (holder == null) {
			holder = new AnswerCardViewHolder();
			holder.doneImage = view.findViewById(R.id.itemDoneImage);
			holder.numberText = (TextView) view.findViewById(R.id.itemText);
			holder.answerImage = (ImageView) view.findViewById(R.id.itemAnswerImage);
			holder.divider = view.findViewById(R.id.divider_btn_answercard);
			view.setTag(holder);
		}

		// stateMap must hold an entry for every key; a missing one returns null and the getScore
		// call throws NullPointerException.
		ExamHistoryItem state = stateMap.get(keys.get(position));
		String number = state.getScore() + "";
		// Label example: a score of 3 with a question count of 5 gives "3<5>"; with a count of 0
		// or less it is just "3".
		if (state.getQuestionCount() > 0) {
			number = number + "<" + state.getQuestionCount() + ">";
		}

		// Checks run right, then wrong, then done, so a key found in several lists takes the first
		// matching look.
		if (rightKeys.contains(keys.get(position))) {
			// 做对了
			holder.doneImage.setBackgroundResource(R.drawable.exam_undo_button);
			holder.numberText.setTextColor(0xff555555);
			holder.answerImage.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
			holder.answerImage.setImageResource(R.drawable.exam_image_right);
		} else if (wrongKeys.contains(keys.get(position))) {
			// 做错了
			holder.doneImage.setBackgroundResource(R.drawable.exam_undo_button);
			holder.numberText.setTextColor(0xff555555);
			holder.answerImage.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
			holder.answerImage.setImageResource(R.drawable.exam_image_error);
		} else if (doneKeys.contains(keys.get(position))) {
			// 已做
			holder.doneImage.setBackgroundResource(R.drawable.exam_done_button);
			holder.numberText.setTextColor(Color.WHITE);
			holder.answerImage.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		} else {
			// 未做
			holder.doneImage.setBackgroundResource(R.drawable.exam_undo_button);
			holder.numberText.setTextColor(0xff555555);
			holder.answerImage.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		}

		holder.numberText.setText(number);

		return view;
	}

	final class AnswerCardViewHolder {
		View doneImage;
		TextView numberText;
		ImageView answerImage;
		View divider;
	}

}
