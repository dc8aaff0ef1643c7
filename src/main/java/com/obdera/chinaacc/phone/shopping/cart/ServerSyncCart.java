/*
 * Signed-in cart that tracks server state and pending edits in three per-user PrefCourseStores.
 * normal holds the last synced list, deleted holds normal items removed since then, and added
 * holds items added since then. The visible cart is normal minus deleted plus added. syncToServer
 * runs on a background thread: it hands the deletions to saveItems, merges the visible list
 * through mergeItems, and stores the result as the new normal set. setListener must be called
 * first; saveItemAsync does not check for a missing listener.
 */
package com.obdera.chinaacc.phone.shopping.cart;

import android.content.Context;

import java.util.List;

/**
 * 用于存放用户的购物清单
 * 
 */

public class ServerSyncCart extends CartBase {

    private PrefCourseStore normalStore;
    private PrefCourseStore deletedStore;
    private PrefCourseStore addedStore;
    private PrefCourseStore unloadStore;
    private CartSyncCallback listener;
    private String userKey;

    public ServerSyncCart(Context context, String userId) {

        // Keys are the user id plus a suffix, each followed by an underscore, so user 42 gets
        // stores 42_N_, 42_D_ and 42_A_.
        normalStore = PrefStoreFactory.create(context,
                CourseJson.joinUnderscore(userId, "N"));
        deletedStore = PrefStoreFactory.create(context,
                CourseJson.joinUnderscore(userId, "D"));
        addedStore = PrefStoreFactory.create(context,
                CourseJson.joinUnderscore(userId, "A"));
        unloadStore = PrefStoreFactory.create(context, "unload");

        // 如果用户登录时原有未提交的课程，要加到用户的课程单子上
        if (!unloadStore.isEmpty()) {
            // Anonymous items go through addItem, so any already in this user's cart are skipped.
            // The anonymous store is then emptied so the items move only once.
            List<CourseItem> unload = unloadStore.getItems();
            addAll(unload);
            unloadStore.clear();
        }

        this.userKey = userId;
    }

    public void setListener(CartSyncCallback listener) {
        this.listener = listener;
    }

    /**
     * This method and removeItem put an item in deleted only when normal has it, and in added only
     * when normal lacks it. Re-adding an item marked deleted just clears the mark: with normal {1}
     * and deleted {1}, addItem(1) leaves deleted empty and the cart shows 1.
     */
    public void addItem(CourseItem item) {

        // 如果待删除的区域中有该课程，则将其删除。
        // 如果normal中已经有相关课程 或者 add区域已经有相关的课程，
        // 则不再添加
        if (deletedStore.contains(item)) {
            deletedStore.removeItem(item);
        } else if (!normalStore.contains(item) && !addedStore.contains(item)) {
            addedStore.addItem(item);
        }
    }

    public void addAll(List<CourseItem> items) {
        for (CourseItem item : items) {
            this.addItem(item);
        }
    }

    public void removeItem(CourseItem item) {
        // 如果normal中有该课程，则将其加入待删除的区域。
        // 否则如果add区域中有该课程，则将其删除

        if (normalStore.contains(item)) {
            deletedStore.addItem(item);
        } else if (addedStore.contains(item)) {
            addedStore.removeItem(item);
        }
    }

    public List<CourseItem> getItems() {

        List<CourseItem> normal = normalStore.getItems();
        List<CourseItem> deleted = deletedStore.getItems();
        List<CourseItem> added = addedStore.getItems();

        // removeAll matches by course id: normal {1,2}, deleted {2} and added {3} yield [1,3].
        normal.removeAll(deleted);
        normal.addAll(added);
        return normal;
    }

    public void syncToServer() {
        if (listener != null) {

            // All sync work runs on a new thread, so every listener callback below runs off the
            // caller's thread.
            Thread syncThread = new Thread() {
                public void run() {

                    // 将要删除的服务器课程删除掉
                    List<CourseItem> deleted = deletedStore.getItems();
                    // If saving the deletions fails, the pending stores stay unchanged and
                    // onSynced receives the current visible cart, so a later sync sends them
                    // again.
                    if (!listener.saveItems(userKey, deleted)) {
                        listener.onSynced(getItems());
                        return;
                    }

                    List<CourseItem> added = addedStore.getItems();
                    List<CourseItem> items = getItems();
                    // 由调用者实现，返回值是CourseItem类型的List
                    List<? extends CourseItem> list = listener.mergeItems(userKey, items);

                    // 清除已同步的本地存储，并将新的收藏夹保存
                    for (CourseItem i : added) {
                        addedStore.removeItem(i);
                    }
                    normalStore.clear();
                    for (CourseItem i : deleted) {
                        deletedStore.removeItem(i);
                    }

                    // The merged result becomes the only normal set; the added and deleted sets
                    // keep only edits made while the sync ran.
                    for (CourseItem i : list) {
                        normalStore.addItem(i);
                    }

                    // onSynced receives the merged list itself rather than a reread of getItems,
                    // so edits made during the sync are not in it.
                    listener.onSynced((List<CourseItem>) list);
                }
            };

            syncThread.start();
        }
    }

    public boolean containsId(String courseId) {
        // Same id scan as LocalCart, but over the visible cart, so items pending deletion count as
        // absent.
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

            Thread saveThread = new Thread() {
                public void run() {
                    // When saveItem reports success, the item leaves the cart through removeItem;
                    // flush runs whether or not the save succeeded.
                    if (listener.saveItem(userKey, item))
                        removeItem(item);
                    listener.flush();
                }
            };

            saveThread.start();

        }
    }
}
