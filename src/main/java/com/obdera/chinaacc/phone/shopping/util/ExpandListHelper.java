/*
 * Expands every group of an expandable list view, using the adapter for the group count; a null
 * view or adapter does nothing.
 */
package com.obdera.chinaacc.phone.shopping.util;

import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

public class ExpandListHelper {
    public static void expandAll(ExpandableListView expandableListView,
                                 ExpandableListAdapter listAdapter) {
        if (expandableListView != null) {
            if (listAdapter != null) {
                for (int i = 0; i < listAdapter.getGroupCount(); i++) {
                    expandableListView.expandGroup(i);
                }
            }
        }
    }
}
