/*
 * Lists user records for a history screen, using one row per entry and showing each record's user
 * name. The caller's list is used as given, and rows are reused through a ViewHolder kept in each
 * view's tag.
 */
package com.obdera.chinaacc.phone.personal.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserProfile;

import java.util.ArrayList;
import java.util.List;

public class DeviceHistoryAdapter extends BaseAdapter {
    private Context context;
    private List<UserProfile> devices = new ArrayList<UserProfile>();

    /**
     * The passed list replaces the empty default by reference, so later edits to the caller's list
     * change what getCount and getView report.
     */
    public DeviceHistoryAdapter(Context context, List<UserProfile> list) {
        this.context = context;
        this.devices = list;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated and its child views looked up only when convertView is null; a
        // recycled row reuses the holder stored in its tag, which skips the findViewById calls.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context,
                    R.layout.his_device_list_item, null);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tv_first_sb_name);
            holder.infoView = (TextView) convertView
                    .findViewById(R.id.tv_first_sb_info);
            holder.selfView = (TextView) convertView
                    .findViewById(R.id.tv_self);
            holder.line = convertView.findViewById(R.id.line);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        UserProfile record = devices.get(position);
        // Only the name text is written per position; other holder views keep whatever the layout
        // or a previous binding left.
        holder.nameView.setText(record.getUserName());

        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView infoView;
        TextView selfView;
        View line;
    }
}
