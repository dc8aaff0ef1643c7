/*
 * Shows download records as rows, each with an icon chosen from the record's completion state and
 * sort order plus its file name. The list comes from setItems and has no default.
 */
package com.obdera.chinaacc.phone.personal.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.personal.profile.DownloadRecord;

import java.util.ArrayList;

public class FileListAdapter extends BaseAdapter {
    private ArrayList<DownloadRecord> items;
    private Context context;

    /**
     * Stores the caller's list by reference; it must be set before the adapter is attached,
     * because getCount reads items directly and items starts as null.
     */
    public void setItems(ArrayList<DownloadRecord> items) {
        this.items = items;
    }

    public FileListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Object getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.flie_item_layout, null);
        TextView iconView = (TextView) itemView.findViewById(R.id.tv_desc);
        TextView nameView = (TextView) itemView.findViewById(R.id.tv_content);
        // With an empty list the bare inflated row is returned without any icon or name.
        if (items.size() > 0) {
            DownloadRecord record = items.get(position);
            // Completed records always get the folder icon. Otherwise sortOrder 0 to 3 selects a
            // platform menu or media icon: for example, an unfinished record with order 2 gets the
            // alphabetical-sort icon, and any other value leaves the layout's default background.
            if (record.isCompleted()) {
                setIconBackground(iconView, R.drawable.folder);
            } else {
                if (record.getSortOrder() == 0) {
                    setIconBackground(iconView, android.R.drawable.ic_menu_slideshow);

                } else if (record.getSortOrder() == 1) {

                    setIconBackground(iconView, android.R.drawable.ic_menu_save);

                } else if (record.getSortOrder() == 2) {

                    setIconBackground(iconView, android.R.drawable.ic_menu_sort_alphabetically);

                } else if (record.getSortOrder() == 3) {
                    setIconBackground(iconView, android.R.drawable.ic_media_play);
                }
            }
            nameView.setText(record.getFileName());
        }
        return itemView;
    }

    private void setIconBackground(TextView view, int background) {
        view.setBackgroundResource(background);
    }
}
