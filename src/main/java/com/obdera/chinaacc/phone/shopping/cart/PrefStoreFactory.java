/*
 * Creates a new PrefCourseStore for a key on each call; nothing is cached.
 */
package com.obdera.chinaacc.phone.shopping.cart;

import android.content.Context;

public class PrefStoreFactory {
    public static PrefCourseStore create(Context context, String key) {
        return new PrefCourseStore(context, key);
    }
}
