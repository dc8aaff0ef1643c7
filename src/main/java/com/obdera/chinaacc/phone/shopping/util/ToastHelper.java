/*
 * Shows messages as hint dialogs built with HintDialogBuilder, all with the same icon, rather than
 * as toasts. showWarn maps each WarnType to a fixed string resource, while showText and showResId
 * take the message directly as text or as a resource id.
 */
package com.obdera.chinaacc.phone.shopping.util;

import android.content.Context;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.HintDialogBuilder;

public class ToastHelper {
    public enum WarnType {
        NET_WARN,
        UNLOAD_WARN,
        NO_SELECT_COURSE,
        DELETE_COURSE_FAIL,
    }

    public static void showWarn(Context context, WarnType type) {
        // Every current WarnType has a case; a constant added without one would show nothing.
        switch (type) {
            case NET_WARN:
                new HintDialogBuilder(context)
                        .setIcon(R.drawable.course_labelzy)
                        .setMessageRes(R.string.global_no_internet)
                        .show();
                break;
            case UNLOAD_WARN:
                new HintDialogBuilder(context)
                        .setIcon(R.drawable.course_labelzy)
                        .setMessageRes(R.string.global_please_login)
                        .show();
                break;
            case NO_SELECT_COURSE:
                new HintDialogBuilder(context)
                        .setIcon(R.drawable.course_labelzy)
                        .setMessageRes(R.string.buy_no_course)
                        .show();
                break;
            case DELETE_COURSE_FAIL:
                new HintDialogBuilder(context)
                        .setIcon(R.drawable.course_labelzy)
                        .setMessageRes(R.string.buy_delete_course_fault)
                        .show();
                break;
        }
    }

    public static void showText(Context context, String msg) {
        // Same dialog as showWarn, for messages that have no WarnType.
        new HintDialogBuilder(context)
                .setIcon(R.drawable.course_labelzy)
                .setMessage(msg)
                .show();
    }

    public static void showResId(Context context, int resId) {
        new HintDialogBuilder(context)
                .setIcon(R.drawable.course_labelzy)
                .setMessageRes(resId)
                .show();
    }
}
