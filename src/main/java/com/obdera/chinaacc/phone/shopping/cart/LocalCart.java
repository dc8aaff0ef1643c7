/*
 * Cart for a user who is not signed in, backed by the PrefCourseStore under key "unload". Every
 * call reads or rewrites that store, so nothing is held in memory. ServerSyncCart opens the same
 * key when constructed and moves these items into the signed-in user's cart.
 */
package com.obdera.chinaacc.phone.shopping.cart;

import android.content.Context;

import java.util.List;

/**
 * 未登录状态下的购物车，用户进入系统后，读取该内容，并合并到服务器端。
 * 
 */
public class LocalCart extends CartBase {

    private PrefCourseStore store;
    private CartSyncCallback listener;

    public LocalCart(Context context) {
        store = PrefStoreFactory.create(context, "unload");
    }

    /**
     * 添加课程 流程： 如果List没有该item则添加，
     * 
     */
    public void addItem(CourseItem item) {

        store.addItem(item);

    }

    /**
     * 移除课程 流程： 如果存在该item，则移除
     * 
     */
    public void removeItem(CourseItem item) {
        store.removeItem(item);
    }

    public List<CourseItem> getItems() {
        return store.getItems();
    }

    public boolean containsId(String courseId) {
        // A null or empty id is never contained; otherwise a linear scan over a fresh read
        // compares the untrimmed argument with the stored ids.
        if (courseId != null && !"".equals(courseId)) {
            for (CourseItem item : getItems()) {
                if (courseId.equals(item.getCourseId())) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void saveItemAsync(final CourseItem item) {
        if (item != null) {
            // Each call starts a new thread that removes the item from the store and then calls
            // flush if a listener is set.
            Thread saveThread = new Thread() {
                public void run() {
                    store.removeItem(item);
                    if (listener != null)
                        listener.flush();
                }
            };
            saveThread.start();
        }
    }

    @Override
    public void syncToServer() {
        // Without a listener nothing happens. With one, onSynced receives the stored items
        // synchronously on the calling thread, and no save or merge callback is made.
        if (listener != null) {

            List<CourseItem> items = getItems();
            listener.onSynced(items);
        }
    }

    @Override
    public void setListener(CartSyncCallback listener) {
        this.listener = listener;
    }
}
