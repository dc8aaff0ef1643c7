/*
 * Hooks a cart calls while syncing: the save and merge calls return results the cart acts on, and
 * onSynced receives the final list.
 */
package com.obdera.chinaacc.phone.shopping.cart;

import java.util.List;

/**
 * 本地购物车与服务器同步的监听
 * 
 */
public interface CartSyncCallback {

    List<? extends CourseItem> mergeItems(String key, List<CourseItem> items);

    boolean saveItems(String key, List<CourseItem> items);

    boolean saveItem(String key, CourseItem item);

    void onSynced(List<CourseItem> items);

    void flush();
}
