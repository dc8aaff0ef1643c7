/*
 * Shows one cell per question id, in the order of questionIds. Each cell's text is the saved
 * record's score, followed by "<count>" when its question count is positive; score 3 and count 5
 * give "3<5>", and a count of 0 gives just "3". Ids also present in doneIds get the done
 * background with white text, and the rest get the undo background with grey text.
 */
package com.obdera.chinaacc.phone.exam.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.entity.ExamHistoryItem;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 题目列表Adapter
 */
public class QuestionListAdapter extends BaseAdapter {
    // 题id集合
    private ArrayList<String> questionIds;
    // 已做的题id集合
    private ArrayList<String> doneIds;
    private LayoutInflater inflater;
    // 保存的Map 规则集合
    private HashMap<String, ExamHistoryItem> savedMap;

    public QuestionListAdapter(ArrayList<String> questionIds, Context context,
                               ArrayList<String> doneIds,
                               HashMap<String, ExamHistoryItem> savedMap) {
        // The three collections are kept by reference, so changes the caller makes appear on the
        // next bind after notifyDataSetChanged.
        this.questionIds = questionIds;
        this.doneIds = doneIds;
        inflater = LayoutInflater.from(context);
        this.savedMap = savedMap;
    }

    @Override
    public int getCount() {
        return questionIds.size();
    }

    @Override
    public Object getItem(int position) {
        return questionIds.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A view is inflated only when none is recycled, and the holder stored in its tag saves
        // repeating the two lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.exam_questionlist_item,
                    null);
        }
        QuestionViewHolder holder = (QuestionViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new QuestionViewHolder();
            holder.doneImage = convertView
                    .findViewById(R.id.itemDoneImage);
            holder.text = (TextView) convertView.findViewById(R.id.itemText);
            convertView.setTag(holder);
        }

        // 题记录
        ExamHistoryItem item = savedMap.get(questionIds.get(position));
        // Every id must have an entry in savedMap: a missing key leaves item null, and this line
        // throws.
        String number = "" + item.getScore();
        int totalNum = item.getQuestionCount();
        if (totalNum > 0) {
            number += "<" + totalNum + ">";
        }
        // doneIds.contains compares strings with equals, so an id must match exactly to count as
        // done.
        if (doneIds.contains(questionIds.get(position))) {
            holder.doneImage.setBackgroundResource(R.drawable.exam_done_button);
            holder.text.setTextColor(Color.WHITE);
        } else {
            holder.doneImage.setBackgroundResource(R.drawable.exam_undo_button);
            holder.text.setTextColor(0xff555555);
        }
        holder.text.setText(number);
        return convertView;
    }

    final class QuestionViewHolder {
        View doneImage;
        TextView text;
    }
}
