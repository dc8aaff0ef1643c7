package com.unionpay;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for UnionPay's UPPayAssistEx (com.unionpay): starts a payment in the UnionPay plugin
 * app. The plugin is looked up among the installed packages; it is not installed here, so
 * startPay answers PLUGIN_NOT_FOUND and nothing is paid. Where the plugin is installed (a test's
 * own setup), the order is handed to it and its answer ("pay_result") comes back to the activity.
 */
public class UPPayAssistEx {
    public static final int PLUGIN_VALID = 0;
    public static final int PLUGIN_NOT_FOUND = -1;
    private static final String PLUGIN_PACKAGE = "com.unionpay.uppay";

    public static int startPay(Activity activity, String spId, String sysProvider, String orderInfo, String mode) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(PLUGIN_PACKAGE);
        if (intent == null) {
            return PLUGIN_NOT_FOUND;
        }
        intent.putExtra("tn", orderInfo);
        intent.putExtra("mode", mode);
        activity.startActivityForResult(intent, 10);
        return PLUGIN_VALID;
    }
}
