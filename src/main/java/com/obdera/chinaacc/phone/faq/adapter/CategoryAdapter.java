/*
 * Feeds a list widget with one text row per FAQ category, showing each category's name. Rows are
 * inflated once and then reused, with a ViewHolder cached in the row's tag so the title view is
 * looked up only when the row is first built.
 */
package com.obdera.chinaacc.phone.faq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.entity.FaqCategory;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

    /**
     * Keeps the caller's list reference rather than a copy, so changes the caller makes to that
     * list affect what this adapter reports.
     */
    private List<FaqCategory> items;
    private LayoutInflater inflater;

    public CategoryAdapter(Context context, List<FaqCategory> items) {
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when the list is reordered or shrunk.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FaqCategory category = items.get(position);
        ViewHolder holder;
        View view;
        // A null convertView means no row is available for reuse, so a new row is built and its
        // holder stored in the tag; otherwise the holder is read back from the reused row's tag.
        if (convertView == null) {
            view = inflater.inflate(R.layout.faq_category_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.faq_course_title);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // Set on every call because a reused row still shows the previous category's name.
        holder.title.setText(category.getCategoryName());
        return view;
    }

    static class ViewHolder {
        TextView title;
    }

}
