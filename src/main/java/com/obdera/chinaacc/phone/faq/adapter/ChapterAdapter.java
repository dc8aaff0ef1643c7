/*
 * Backs a list of chapters for selection, turning each entry into a row that shows its chapter
 * name. A tag-stored ViewHolder lets reused rows skip the view lookup, and every bind overwrites
 * the title with the current chapter.
 */
package com.obdera.chinaacc.phone.faq.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.entity.ChapterItem;

import java.util.List;

public class ChapterAdapter extends BaseAdapter {
    /**
     * The caller's list is shared by reference, and getCount and getView read it on each call.
     */
    private List<ChapterItem> items;

    private LayoutInflater inflater;

    public ChapterAdapter(Context context, List<ChapterItem> items) {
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

        // The row position doubles as the id, so ids shift whenever entries are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ChapterItem chapter = items.get(position);
        ViewHolder holder;
        View view;
        // Only a fresh row inflates the layout and finds chapter_name; a reused row gets its
        // holder back from the tag set here.
        if (convertView == null) {
            view = inflater.inflate(R.layout.select_chapter_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) view.findViewById(R.id.chapter_name);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // Always rewritten, since a reused row still carries an earlier chapter's text.
        holder.title.setText(chapter.getChapterName());

        return view;
    }

    static class ViewHolder {
        TextView title;
    }

}
