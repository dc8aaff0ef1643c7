/*
 * Shows a fixed list of seven weekday labels, each with a check icon whose visibility follows the
 * DayItem at the same position. The row count and labels come from dayNames, while the checked
 * state comes from items. Position 0 pairs the first DayItem with the Sunday label, so items needs
 * at least seven entries in that order. setItems swaps in a new list, which appears when rows are
 * next bound.
 */
package com.obdera.chinaacc.phone.personal.clock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.personal.clock.pages.DayItem;

import java.util.List;

public class WeekListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Read only for each entry's checked state; the labels never come from here.
     */
    private List<DayItem> items;
    private Context context;

    public WeekListAdapter(Context context, List<DayItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }

    /**
     * Only replaces the reference. Rows already drawn keep their old state until the list rebinds
     * them, for example after notifyDataSetChanged.
     */
    public void setItems(List<DayItem> items) {
        this.items = items;
    }

    /**
     * Labels from Sunday through Saturday, indexed by position; the row count is also taken from
     * this array.
     */
    String[] dayNames = {"每周日", "每周一", "每周二", "每周三", "每周四", "每周五",
            "每周六"};

    @Override
    public int getCount() {
        return dayNames.length;
    }

    @Override
    public Object getItem(int position) {
        return dayNames.length;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WeekViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new WeekViewHolder();
            convertView = inflater.inflate(R.layout.personal_week_list_item,
                    null);
            viewHolder.dayText = (TextView) convertView
                    .findViewById(R.id.personal_clock_week);
            viewHolder.checkIcon = (ImageView) convertView
                    .findViewById(R.id.personal_week_choose);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (WeekViewHolder) convertView.getTag();
        }
        // Throws IndexOutOfBoundsException if items is shorter than seven entries.
        DayItem dayItem = items.get(position);
        viewHolder.dayText.setText(dayNames[position]);
        // Both branches set visibility because a recycled view may carry the icon state of another
        // day.
        if (dayItem.isChecked()) {
            viewHolder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.checkIcon.setVisibility(View.GONE);

        }
        return convertView;
    }

    final class WeekViewHolder {
        public TextView dayText;
        public ImageView checkIcon;

    }

}
