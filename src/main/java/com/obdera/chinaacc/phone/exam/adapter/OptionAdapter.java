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
    /**
     * Holds the options shown for one question; getView reads each item's analysis, answer and
     * status text.
     */
    private List<AnswerItem> options;
    private LayoutInflater inflater;
    private CourseExam paperInfo;
    private Context context;
    // 判断html标签 ps:<1>
    private Pattern htmlTagPattern = Pattern.compile("<\\d");

    /**
     * The list is kept as given, not copied, so later changes to it show after
     * notifyDataSetChanged.
     */
    public OptionAdapter(List<AnswerItem> mOptions, Context context,
                         CourseExam paperInfo) {
        this.options = mOptions;
        this.context = context;
        this.paperInfo = paperInfo;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the list view shows no rows.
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
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.exam_opions_item, null);

        }
        // The holder is looked up on the tag, whether or not the view was just inflated, so
        // recycled and new rows go through one path.
        OptionViewHolder item = (OptionViewHolder) convertView.getTag();
        if (item == null) {
            item = new OptionViewHolder();
            item.text = (TextView) convertView.findViewById(R.id.valueTextView);
            item.container = (View) convertView
                    .findViewById(R.id.RelativeLayout01);
            item.icon = (ImageView) convertView
                    .findViewById(R.id.iconImageview);
            convertView.setTag(item);
        }

        // The icon is tagged with the row position so other code can tell which option a tap
        // belongs to.
        item.icon.setTag(position);
        // The text joins analysis and answer with a dot. For example "A" and "yes" give "A.yes".
        String html = (options.get(position).getAnalysis()+"."+options.get(position).getAnswer()).replace("\n\t","");
        // 对含有<数字的标签进行处理
        Matcher find = htmlTagPattern.matcher(html);
        while (find.find()) {
            html = html.replace(find.group(),
                    "&lt;" + find.group().replace("<", ""));
        }
        item.text.setText(Html.fromHtml(html));
        // Status must be a decimal integer string, or Integer.valueOf throws. Zero draws the
        // unchecked style and any other value draws the checked style.
        if (Integer.valueOf(options.get(position).getStatus()) == 0) {
            // A title of "2" selects the non-"single" icon set. Every other title, including null,
            // uses the "single" icons.
            if ("2".equals(paperInfo.getTitle())) {
                item.icon.setImageResource(R.drawable.exam_icon_uncheckd);
            } else {
                item.icon
                        .setImageResource(R.drawable.exam_icon_uncheckd_single);
            }
            item.container
                    .setBackgroundResource(R.drawable.exam_center_item_bg);
        } else {
            if ("2".equals(paperInfo.getTitle())) {
                item.icon.setImageResource(R.drawable.exam_icon_checked);
            } else {
                item.icon.setImageResource(R.drawable.exam_icon_checked_single);
            }
            item.container.setBackgroundColor(0xffeaeaea);
        }
        return convertView;
    }

    private class OptionViewHolder {
        public ImageView icon;
        public TextView text;
        public View container;

    }
}
