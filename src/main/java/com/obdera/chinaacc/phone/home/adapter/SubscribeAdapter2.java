/*
 * Shows each Topic as a row with a name and a checkbox mark, and lets the user switch that topic's
 * subscription on or off. getView binds the row from the Topic's checked flag, records checked ids
 * in a static map shared by every instance of this adapter, and attaches a fresh CheckListener to
 * the row. The listener reads the state from the mark's tag string, then updates the map, the
 * Topic and SubscribeStore together. It refuses to uncheck when the map holds only one id.
 */
package com.obdera.chinaacc.phone.home.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.home.dao.SubscribeStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SubscribeAdapter2 extends BaseAdapter {

    private Context     context;

    /**
     * Static, so the ids outlive any one adapter and are shared by all of them. Each id is both
     * key and value. Entries are added in getView and in onClick, and removed only in onClick.
     */
    private static Map<String, String> checkedCourses = new HashMap<String, String>();

    private List<Topic> courses  = new ArrayList<Topic>();

    public SubscribeAdapter2(Context context, List<Topic> courses){
        super();
        this.context = context;
        this.courses = courses;
    }

    @Override
    public int getCount() {
        return courses.size();
    }

    @Override
    public Object getItem(int arg0) {
        return courses.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        // The row position doubles as the id, so ids shift whenever the backing list changes.
        return arg0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Holder pattern: a row is inflated only when no recycled view is passed in, and its
        // looked-up children ride along in the view's tag.
        ItemHolder holder = null;
        if (convertView == null) {
            holder = new ItemHolder();
            convertView = View.inflate(context, R.layout.home_subscribe_item, null);
            holder.layout = (RelativeLayout) convertView.findViewById(R.id.sub_item_layout);
            holder.titleView = (TextView) convertView.findViewById(R.id.tv_name);
            holder.markView = (ImageView) convertView.findViewById(R.id.iv_mark);
            convertView.setTag(holder);
        } else {
            holder = (ItemHolder) convertView.getTag();
        }
        Topic course = courses.get(position);
        String tag = course.getTopicId();
        holder.titleView.setText(course.getTopicName());
        if (course.getChecked()) {
            holder.markView.setImageResource(R.drawable.list_checkbox_selected);
            // onClick compares against exactly this string to decide the row's current state, so
            // both spellings must stay in step.
            holder.markView.setTag("checked");
            // Ids enter the map only when their row is bound. For example, with three checked
            // topics of which two rows have been shown, the map size is 2, and the one-left check
            // in onClick counts only those two.
            checkedCourses.put(tag, tag);
        } else {
            holder.markView.setImageResource(R.drawable.list_checkbox_unselected);
            holder.markView.setTag("unchecked");
        }
        // A new listener on every bind captures the Topic now at this position, so a recycled row
        // acts on the right topic.
        holder.layout.setOnClickListener(new CheckListener(course, checkedCourses));
        return convertView;
    }

    private class CheckListener implements View.OnClickListener {

        Topic              course;
        Map<String, String> checked;

        public CheckListener(Topic course, Map<String, String> checked){
            this.course = course;
            this.checked = checked;
        }

        @Override
        public void onClick(View v) {
            // The cast holds because getView attaches the listener to the sub_item_layout
            // RelativeLayout, and onClick receives that view.
            RelativeLayout layout = (RelativeLayout) v;
            ImageView imageView = (ImageView) layout.findViewById(R.id.iv_mark);
            // The state comes from the mark's tag, not from course.getChecked(). The two agree
            // only because both are set together here and in getView.
            if ("checked".equals(imageView.getTag().toString())) {
                // If the id is not in the map, an unchecking click does nothing at all: there is
                // no image change and no store update.
                if (checked.containsKey(course.getTopicId())) {
                    // For example, with map {a, b}, clicking a removes it and leaves {b}; clicking
                    // b next only shows the toast, so at least one topic stays checked.
                    if (checked.size() > 1) {
                        checked.remove(course.getTopicId());
                        imageView.setImageResource(R.drawable.list_checkbox_unselected);
                        imageView.setTag("unchecked");
                        course.setChecked(false);
                        // The new state is persisted per topic for the current user's uid.
                        SubscribeStore.updateChecked(course.getTopicId(), UserSession.getUid(), false);
                    } else {
                        Toast.makeText(context, "至少关注一个栏目", Toast.LENGTH_SHORT).show();
                    }
                }
            } else {
                // Re-adding an id already present is harmless, because the key maps to itself.
                checked.put(course.getTopicId(), course.getTopicId());
                imageView.setImageResource(R.drawable.list_checkbox_selected);
                imageView.setTag("checked");
                course.setChecked(true);
                SubscribeStore.updateChecked(course.getTopicId(), UserSession.getUid(), true);
            }

        }

    }

    /**
     * Static, so it holds no reference to the adapter; it only caches the three child views of one
     * row.
     */
    private static class ItemHolder {
        TextView          titleView;
        RelativeLayout    layout;
        ImageView         markView;
    }

}
