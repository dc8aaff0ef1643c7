/*
 * Shows seven weekday rows, Sunday first, as a toggle list whose starting selection is parsed from
 * the static repeatText, and returns the selected rows through getSelectedDays. loadDays turns
 * repeatText into the dayFlags "0"/"1" array and then into DayItem objects. A click flips the
 * selected state of the tapped DayItem in place, and updateAdapter pushes that same list to
 * WeekListAdapter. repeatText must be non-null before onCreateView, since loadDays calls contains
 * on it.
 */
package com.obdera.chinaacc.phone.personal.clock.fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obdera.chinaacc.phone.personal.clock.adapter.WeekListAdapter;
import com.obdera.chinaacc.phone.personal.clock.pages.DayItem;

import java.util.ArrayList;
import java.util.List;

public class RepeatFragment extends Fragment {
    LinearLayout rootLayout;
    /**
     * Shared by all instances and read only when the view is created. Substrings such as "周一"
     * select single days, while "每天" selects all seven.
     */
    public static String repeatText;
    private ListView listView;
    WeekListAdapter adapter;
    private List<DayItem> days;
    /**
     * Indexes line up with dayNames and with list positions: 0 is Sunday through 6 Saturday.
     * loadDays only ever sets entries to "1", never back to "0".
     */
    String[] dayFlags = new String[]{"0", "0", "0", "0", "0", "0", "0"};
    String[] dayNames = {"每周日", "每周一", "每周二", "每周三", "每周四", "每周五", "每周六"};

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        createRootLayout();
        createListView();
        return rootLayout;
    }


    private void createRootLayout() {
        rootLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setLayoutParams(rootParams);
        rootLayout.setBackgroundColor(Color.GRAY);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
    }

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
        rootLayout.addView(listView);
        // Needs listView to exist already, since it loads the days and attaches the adapter to it.
        setupItemClick();

    }

    // 显示重复日期列表，并且设置单击事件
    private void setupItemClick() {
        loadDays();
        updateAdapter();
        listView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                                    int position, long arg3) {
                DayItem dayItem = null;
                DayItem weekDayItem = null;
                // If days is not loaded the click changes nothing, but the adapter is still
                // refreshed.
                if (days != null) {
                    dayItem = days.get(position);
                    weekDayItem = days.get(position);

                    // 如果点击选中了,则取消选中
                    if (dayItem.isSelected()) {
                        if (weekDayItem != null) {
                            dayItem.setSelected(false);
                            weekDayItem.setSelected(false);
                        }
                    } else {
                        // 如果未选中,则设置选中
                        dayItem.setSelected(true);
                        weekDayItem.setSelected(true);
                        // Sets the name from dayNames by position, the same name loadDays gave the
                        // item.
                        weekDayItem.setName(dayNames[position]);

                    }
                }
                updateAdapter();
            }
        });
    }

    // 刷新适配器
    private void updateAdapter() {
        // The first call creates and attaches the adapter. Later calls hand back the same list and
        // notify the adapter so the rows redraw their selection.
        if (adapter != null) {
            adapter.setItems(days);
            adapter.notifyDataSetChanged();
        } else {
            adapter = new WeekListAdapter(getActivity(), days);
            listView.setAdapter(adapter);
        }
    }

    // 根据重复文本生成日期列表
    private void loadDays() {
        days = new ArrayList<DayItem>();
        // Matching is by substring. For example, repeatText "每周一 每周三" sets dayFlags[1] and
        // dayFlags[3], so the rows for Monday and Wednesday start selected.
        if (repeatText.contains("周一")) {
            dayFlags[1] = "1";
        }
        if (repeatText.contains("周二")) {
            dayFlags[2] = "1";
        }
        if (repeatText.contains("周三")) {
            dayFlags[3] = "1";
        }
        if (repeatText.contains("周四")) {
            dayFlags[4] = "1";
        }
        if (repeatText.contains("周五")) {
            dayFlags[5] = "1";
        }
        if (repeatText.contains("周六")) {
            dayFlags[6] = "1";
        }
        if (repeatText.contains("周日")) {
            dayFlags[0] = "1";
        }
        // Checked last, so "每天" marks all seven days whatever else the text contains.
        if (repeatText.contains("每天")) {
            for (int i = 0; i < dayFlags.length; i++) {
                dayFlags[i] = "1";
            }
        }

        // Always builds exactly seven items in Sunday-first order, matching the positions the
        // click handler uses.
        for (int i = 0; i < dayNames.length; i++) {
            DayItem dayItem = new DayItem();
            if (dayFlags[i].equals("1")) {
                dayItem.setSelected(true);
            } else {
                dayItem.setSelected(false);
            }
            dayItem.setName(dayNames[i]);
            days.add(dayItem);
        }
    }

    // 过滤出来选中的项目
    private List<DayItem> filterSelected(List<DayItem> items) {
        // The result holds the same DayItem objects as days, in Sunday-first order, so changing a
        // returned item changes this fragment's state. No selection gives an empty list.
        List<DayItem> result = new ArrayList<DayItem>();
        for (int i = 0; i < items.size(); i++) {
            DayItem dayItem = items.get(i);
            // 排除未选中的
            if (dayItem.isSelected()) {
                DayItem day = new DayItem();
                day.setName(dayItem.getName());
                day.setSelected(true);
                result.add(dayItem);
            }
        }
        return result;
    }

    // 获取选中的天数
    public List<DayItem> getSelectedDays() {
        // Valid only after onCreateView has loaded days.
        return filterSelected(days);
    }

}
