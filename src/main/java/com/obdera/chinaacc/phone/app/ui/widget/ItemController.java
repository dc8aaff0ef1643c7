/*
 * Declares operations on a set of positioned items: per-position checked, enabled, visible, weight
 * and expanded state, moving, ordering and removing items, plus selectAll, clearSelection,
 * collapseAll, refresh and release.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

public interface ItemController {
    void clearSelection();

    int getItemState(int position);

    void moveItem(int from, int to, boolean animate);

    void refresh();

    void release();

    void selectAll();

    void setItemChecked(int position, boolean checked);

    void setItemEnabled(int position, boolean enabled);

    void setItemOrder(int[] order);

    void setItemVisible(int position, boolean visible);

    void setItemWeight(int position, float weight);

    void collapseAll();

    void removeItem(int position);

    void setItemExpanded(int position, boolean expanded);
}
