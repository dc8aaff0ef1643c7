/*
 * Renders a list of answer options, one row per AnswerItem, with the row text built from each
 * item's analysis and answer joined by a dot and shown through Html.fromHtml. Before rendering,
 * any "<" directly followed by a digit is escaped so it shows as literal text. Each row's icon and
 * background depend on two inputs: the item's status (0 or not), and whether the CourseExam passed
 * in has the title "2", which picks the icons without the "_single" suffix.
 */
package com.obdera.chinaacc.phone.exam.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.entity.AnswerItem;
import com.obdera.chinaacc.phone.exam.entity.CourseExam;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 选项Adapter
 */
@SuppressLint("ViewHolder")
public class OptionAdapter extends BaseAdapter {
    private List<AnswerItem> options;
    private LayoutInflater inflater;
    private CourseExam paperInfo;
    private Context context;
    // 判断html标签 ps:<1>
    private Pattern htmlTagPattern = Pattern.compile("<\\d");

    public OptionAdapter(List<AnswerItem> options, Context context,
                         CourseExam paperInfo) {
        this.options = options;
        this.context = context;
        this.paperInfo = paperInfo;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return options == null ? 0 : options.size();
    }

    @Override
    public Object getItem(int position) {
        return options.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a layout is inflated only when the list hands back no old view, and
        // afterwards the holder stored in the view's tag is reused instead of repeating the
        // lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.exam_opions_item, null);

        }
        OptionViewHolder holder = (OptionViewHolder) convertView.getTag();
        if (holder == null) {
            holder = new OptionViewHolder();
            holder.text = (TextView) convertView.findViewById(R.id.valueTextView);
            holder.container = convertView
                    .findViewById(R.id.RelativeLayout01);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.iconImageview);
            convertView.setTag(holder);
        }

        holder.icon.setTag(position);
        // Example: analysis "A" and answer "x<1y" give "A.x<1y". Every "\n\t" pair is removed
        // before escaping.
        String html = (options.get(position).getAnalysis()+"."+options.get(position).getAnswer()).replace("\n\t","");
        // 对含有<数字的标签进行处理
        Matcher matcher = htmlTagPattern.matcher(html);
        // String.replace swaps every copy of the matched text at once while the matcher keeps
        // scanning the unchanged original, so "x<1y" becomes "x&lt;1y". A later match of the same
        // "<1" finds nothing left to replace.
        while (matcher.find()) {
            html = html.replace(matcher.group(),
                    "&lt;" + matcher.group().replace("<", ""));
        }
        holder.text.setText(Html.fromHtml(html));
        // getStatus must hold an integer string, because Integer.valueOf throws
        // NumberFormatException otherwise. A value of 0 selects the unchecked icon and the
        // drawable background; any other number selects the checked icon and a flat grey.
        if (Integer.valueOf(options.get(position).getStatus()) == 0) {
            if ("2".equals(paperInfo.getTitle())) {
                holder.icon.setImageResource(R.drawable.exam_icon_uncheckd);
            } else {
                holder.icon
                        .setImageResource(R.drawable.exam_icon_uncheckd_single);
            }
            holder.container
                    .setBackgroundResource(R.drawable.exam_center_item_bg);
        } else {
            if ("2".equals(paperInfo.getTitle())) {
                holder.icon.setImageResource(R.drawable.exam_icon_checked);
            } else {
                holder.icon.setImageResource(R.drawable.exam_icon_checked_single);
            }
            holder.container.setBackgroundColor(0xffeaeaea);
        }
        return convertView;
    }

    private class OptionViewHolder {
        public ImageView icon;
        public TextView text;
        public View container;

    }
}
