/*
 * Binds a list of ClockItem rows to list entries showing a shortened name, the time and an on/off
 * switch. getView reuses a ClockViewHolder stored as the view tag, so each child view is looked up
 * only when a row view is first inflated. Tapping the switch flips the item's open flag between
 * "1" and "0" in memory, changes the button background to match, and writes the new flag through
 * ClockDao.updateOpen. Rows are matched by their time string, so the item list and the stored rows
 * share that value as their key.
 */
package com.obdera.chinaacc.phone.personal.clock.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.personal.clock.db.ClockDao;
import com.obdera.chinaacc.phone.personal.clock.db.ClockItem;

import java.util.List;

public class ClockListAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    /**
     * Held by reference rather than copied, so changes the caller makes to this list show up at
     * the next redraw.
     */
    private List<ClockItem> items;
    private Context context;

    public ClockListAdapter(Context context, List<ClockItem> items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled convertView already carries its holder as its tag, so the holder is fetched
        // rather than rebuilt; a new holder is filled in only in the branch below.
        final ClockViewHolder viewHolder = convertView == null ? new ClockViewHolder() : (ClockViewHolder) convertView.getTag();
        if (convertView == null) {
            // Inflated with a null parent, so the root view is not attached here and BaseAdapter's
            // caller adds it to the list.
            convertView = inflater.inflate(R.layout.personal_clock_item, null);
            viewHolder.itemLayout = (RelativeLayout) convertView
                    .findViewById(R.id.personal_clock_listview_item);
            viewHolder.timeText = (TextView) convertView
                    .findViewById(R.id.personal_clock_time);
            viewHolder.nameText = (TextView) convertView
                    .findViewById(R.id.personal_clock_name);
            viewHolder.switchButton = (Button) convertView
                    .findViewById(R.id.item_openChBox);
            convertView.setTag(viewHolder);
        }
        final ClockItem item = items.get(position);
        String name;
        // A null entry leaves the row showing whatever text a recycled view held before.
        if (item != null) {
            name = item.getName();
            // Names of ten or more characters keep their first nine plus "...". For example, a
            // 12-character name shows 9 characters and the dots, while a 9-character name is shown
            // whole.
            if (name.length() >= 10) {
                viewHolder.nameText.setText(name.substring(0, 9) + "...");
            } else {
                viewHolder.nameText.setText(name);
            }
            viewHolder.timeText.setText(item.getTime());
            // Only "1" and "0" set a background; equals is called on getOpen(), so a null open
            // value throws here.
            if (item.getOpen().equals("1")) {
                viewHolder.switchButton
                        .setBackgroundResource(R.drawable.setting_icon_on);
            } else if (item.getOpen().equals("0")) {
                viewHolder.switchButton
                        .setBackgroundResource(R.drawable.setting_icon_off);
            }
            // A new listener is set on every bind because recycled views would otherwise keep a
            // listener tied to an item from an earlier position.
            viewHolder.switchButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The literal comes first in equals, so a null open value matches neither
                    // branch and the click does nothing.
                    if ("1".equals(item.getOpen())) {
                        viewHolder.switchButton
                                .setBackgroundResource(R.drawable.setting_icon_off);
                        item.setOpen("0");
                        // The update is keyed by clockTime, so every stored row with the same time
                        // string gets the new flag.
                        ClockDao.updateOpen("0", item.getTime());
                    } else if ("0".equals(item.getOpen())) {
                        viewHolder.switchButton
                                .setBackgroundResource(R.drawable.setting_icon_on);
                        item.setOpen("1");
                        ClockDao.updateOpen("1", item.getTime());
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated view; itemLayout is
     * filled in but not read in this adapter.
     */
    class ClockViewHolder {
        public RelativeLayout itemLayout;
        public TextView timeText;
        public TextView nameText;
        public Button switchButton;
    }

}
