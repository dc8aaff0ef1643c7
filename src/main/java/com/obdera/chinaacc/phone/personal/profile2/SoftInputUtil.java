package com.obdera.chinaacc.phone.personal.profile2;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Hides the soft keyboard of a screen before it sends what was typed.
 */
public class SoftInputUtil {

    public static void hideSoftInput(Activity activity) {
        View focus = activity.getCurrentFocus();
        // Without a focused view there is no window token, and nothing is hidden. HIDE_NOT_ALWAYS
        // leaves a keyboard that was forced open showing.
        if (focus != null) {
            InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
