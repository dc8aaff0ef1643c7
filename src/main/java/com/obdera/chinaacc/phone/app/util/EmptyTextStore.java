/*
 * Stores the given text in AppPreferences under the key "empty_text", overwriting any earlier
 * value.
 */
package com.obdera.chinaacc.phone.app.util;

import com.obdera.chinaacc.phone.app.settings.AppPreferences;

public class EmptyTextStore {

    public static void saveEmptyText(String text) {
        AppPreferences.getInstance().putString("empty_text", text);
    }
}
