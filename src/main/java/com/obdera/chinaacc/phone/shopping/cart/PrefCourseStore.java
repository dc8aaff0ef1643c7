/*
 * Keeps a set of CourseItem in SharedPreferences as JSON text. Each operation reads and parses the
 * whole set, changes it, and serializes it back. Every call therefore sees the latest saved state,
 * and only the six fields that CourseJson writes survive.
 */
package com.obdera.chinaacc.phone.shopping.cart;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.List;
import java.util.Set;

/**
 * 提供对shareprefence的操作，其他对Set<CourseItem>格式的操作需要走这个类
 */
public class PrefCourseStore {
    private SharedPreferences prefs;
    private String key;

    public PrefCourseStore(Context context, String key) {
        // The key names both the private preferences file and the entry inside it.
        prefs = context.getSharedPreferences(key, Context.MODE_PRIVATE);
        this.key = key;
    }

    /**
     * 从SharedPrefrence中获取已经序列化的Set<CourseItem>
     */
    private Set<CourseItem> readSet() {
        String result = prefs.getString(key, "");
        Log.i("JSON read", result);
        return CourseJson.parseCourseItems(result);
    }

    private void writeSet(Set<CourseItem> set) {
        String json = CourseJson.toJson(set);
        // commit writes synchronously, so the next readSet sees this set.
        prefs.edit().putString(key, json).commit();
    }

    public void addItem(CourseItem item) {
        Set<CourseItem> items = readSet();
        items.add(item);

        writeSet(items);
    }

    public void removeItem(CourseItem item) {
        Set<CourseItem> items = readSet();
        // Matching is by course id; the set is written back even when nothing was removed.
        if (items.contains(item))
            items.remove(item);

        writeSet(items);
    }

    public void clear() {
        writeSet(null);
    }

    public List<CourseItem> getItems() {
        return CourseJson.toArrayList(readSet());
    }

    public boolean isEmpty() {
        return readSet().isEmpty();
    }

    public boolean contains(CourseItem item) {
        return readSet().contains(item);
    }

}
