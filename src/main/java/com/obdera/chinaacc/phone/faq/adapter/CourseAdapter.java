/*
 * Shows one row per FAQ course, titled with the course's board name. getView builds or reuses a
 * row via the tag-held ViewHolder, then looks up the course at that position and fills in the
 * title.
 */
package com.obdera.chinaacc.phone.faq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.entity.FaqCourse;

import java.util.List;

public class CourseAdapter extends BaseAdapter {
    private List<FaqCourse> items;
    private LayoutInflater inflater;

    public CourseAdapter(Context context, List<FaqCourse> items) {
        this.items = items;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {

        // Reads the shared list each time, so the count follows whatever the caller's list holds
        // now.
        return items.size();
    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // New rows inflate faq_course_item and cache the title view in a holder tag; reused rows
        // take that holder back.
        if (convertView == null) {
            view = inflater.inflate(R.layout.faq_course_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.faq_course_title);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        // The item is read after the row is ready, and the title is set on every bind so a reused
        // row never shows a stale name.
        FaqCourse course = items.get(position);
        holder.title.setText(course.getBoardName());
        return view;
    }

    static class ViewHolder {
        TextView title;
    }

}
