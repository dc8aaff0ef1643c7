/*
 * Lists the tagged clocks from ClockDao in a ListView, or shows a centered placeholder text when
 * there are none, rebuilding the content on every onResume through refresh. Tapping a row opens a
 * ClockOptionDialog. Its edit button starts PersonalClockSettingActivity with the clock's time
 * string as the "clockPosition" extra. Its delete button removes the clock by time, refreshes the
 * list, cancels the alarm request codes no longer backed by a clock, and starts
 * PersonalClockService. The clocks field is shared between refresh and the click handlers, which
 * index it by the tapped row position.
 */
package com.obdera.chinaacc.phone.personal.clock.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.personal.clock.PersonalClockService;
import com.obdera.chinaacc.phone.personal.clock.PersonalClockSettingActivity;
import com.obdera.chinaacc.phone.personal.clock.adapter.ClockListAdapter;
import com.obdera.chinaacc.phone.personal.clock.db.ClockDao;
import com.obdera.chinaacc.phone.personal.clock.db.ClockItem;
import com.obdera.chinaacc.phone.personal.clock.pages.ClockOptionDialog;

import java.util.ArrayList;
import java.util.List;

public class ClockListFragment extends Fragment {

    private LinearLayout rootLayout;
    ClockDao storage;
    private ListView listView;
    /**
     * Replaced by each loadClocks call; the click handlers read it at click time, so a row
     * position always refers to the list loaded by the latest refresh.
     */
    private List<ClockItem> clocks;
    ClockListAdapter adapter;
    TextView emptyView;

    /**
     * storage is created here and used by refresh, which first runs from onResume after this
     * method in the fragment lifecycle.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootLayout = new LinearLayout(getActivity());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setBackgroundColor(Color.WHITE);
        storage = new ClockDao();
        createListView();
        return rootLayout;
    }

    /**
     * Appends a new ListView to rootLayout; refresh calls it again after removeAllViews, so each
     * refresh gets a fresh list with a new adapter.
     */
    private void createListView() {
        listView = new ListView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        listView.setLayoutParams(params);
        listView.setBackgroundColor(Color.WHITE);
        listView.setCacheColorHint(Color.WHITE);

        listView.setSelector(new ColorDrawable(Color.WHITE));
        listView.setDivider(new ColorDrawable(Color.GRAY));
        listView.setVerticalScrollBarEnabled(true);
        rootLayout.addView(listView);
    }

    /**
     * Fills the root with a gray centered message in place of the list when there are no clocks.
     */
    private void createEmptyView() {
        emptyView = new TextView(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        emptyView.setLayoutParams(params);
        emptyView.setText("未设置学习闹钟");
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setTextSize(16);
        emptyView.setTextColor(Color.parseColor("#999999"));
        rootLayout.addView(emptyView);

    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }


    /**
     * Rebuilds the whole root layout. It shows either the list with a new adapter and the item
     * click listener, or the placeholder when the query returned zero clocks.
     */
    public void refresh() {
        loadClocks();
        if (clocks.size() != 0) {
            rootLayout.removeAllViews();
            createListView();
            adapter = new ClockListAdapter(getActivity(), clocks);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(itemClickListener);
        } else {
            rootLayout.removeAllViews();
            createEmptyView();
        }
    }


    private void loadClocks() {
        clocks = new ArrayList<ClockItem>();
        clocks = storage.queryTagged();
    }

    private OnItemClickListener itemClickListener = new OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position,
                                long id) {
            // 弹出选择框
            final ClockOptionDialog dialog = new ClockOptionDialog(getActivity());
            // The dialog is shown first; the labels, button listeners, hidden middle view and
            // title size are then applied to its views.
            dialog.show();
            dialog.setEditLabel("修改闹钟");
            dialog.getEditButton().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // position was captured when the row was tapped, and the item is looked up
                    // only when the button is pressed.
                    ClockItem item = clocks.get(position);
                    String time = item.getTime();
                    Intent intent = new Intent(getActivity(), PersonalClockSettingActivity.class);
                    // The extra named "clockPosition" carries the clock's time string, not a list
                    // index.
                    intent.putExtra("clockPosition", time);
                    startActivity(intent);
                    dialog.dismiss();
                }
            });
            dialog.setDeleteLabel("删除闹钟");
            dialog.getDeleteButton().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog is closed before the list is rebuilt.
                    dialog.dismiss();
                    ClockItem item = clocks.get(position);
                    // The size is taken before deleting so the loop below can cover the freed
                    // numbers. For example, with 3 clocks, deleting one leaves 2 after refresh, so
                    // only request code 2 is cancelled.
                    int before = clocks.size();
                    ClockDao.deleteByTime(item.getTime());
                    refresh();
                    // The service numbers the alarms 0..n-1 in list order: cancel the numbers left
                    // without a clock and schedule the rest again.
                    AlarmManager alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
                    for (int i = clocks.size(); i < before; i++) {
                        // AlarmManager.cancel matches a pending alarm by request code and an equal
                        // Intent, so this action string has to be the one the alarms were
                        // scheduled with.
                        alarmManager.cancel(PendingIntent.getBroadcast(getActivity().getApplicationContext(), i,
                                new Intent("com.obdera.chinaacc.phone.personal.clock.action.PROCESS_ALARM"), PendingIntent.FLAG_IMMUTABLE));
                    }
                    getActivity().startService(new Intent(getActivity(), PersonalClockService.class));
                }
            });
            // Only the edit and delete buttons stay visible in the dialog.
            dialog.getMiddleView().setVisibility(View.GONE);
            dialog.getTitleView().setTextSize(17);
        }
    };
}
