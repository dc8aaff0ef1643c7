/*
 * Static helpers that open the main tab screen or the chat page and broadcast cart changes. Both
 * screens are started with FLAG_ACTIVITY_NEW_TASK, so any Context, not only an activity, can call
 * them.
 */
package com.obdera.chinaacc.phone.shopping.util;

import android.content.Context;
import android.content.Intent;

import com.obdera.chinaacc.phone.app.ui.TabMainActivity;
import com.obdera.chinaacc.phone.single.ui.ChatWebActivity;

public class ShoppingNavigator {
    public static void openMainTab(Context context) {
        Intent intent = new Intent(context, TabMainActivity.class);
        intent.putExtra("EXTRA_TAB_INDEX", 1);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** Tells the screens that show the cart (its badge) that the courses changed. */
    public static void notifyCourseUpdate(Context context) {
        // BaseShoppingCartTitleActivity listens for this action and re-reads its cart size for the
        // badge.
        context.sendBroadcast(new Intent("shopping_cart_change"));
    }

    public static void openChat(Context context) {
        com.analytics.agent.StatisticsAgent.onEvent(context,"Coursecenter_Service");
        Intent intent = new Intent(context, ChatWebActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
