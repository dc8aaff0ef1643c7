/*
 * Static helpers that count unread push messages and mark question messages as read, where state 0
 * means unread. Each method rejects a null context with a RuntimeException.
 */
package com.obdera.chinaacc.phone.jpush;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obdera.frame.account.ConfigManager;

/**
 * 极光 消息推送帮助类
 *
 */
public class JpushUtils {
    /**
     * 获取未读的答疑消息数
     */
    public static int getNewAskMsgCount(Context ctx) {
        int result = 0;
        if (ctx == null) {
            throw new RuntimeException("the param of getNewAskMsgCount is null");
        }
        // Counts rows with action CAU_ASK and state 0 through the resolver; the result stays 0
        // when no cursor or no row comes back.
        Cursor c = ctx
                .getContentResolver()
                .query(JPushHistoryContentProvider.URI_JPUSH_HISTORY,
                        new String[]{"count(_id)"}, "action=? AND state=?",
                        new String[]{"CAU_ASK", "0"}, JPushHistoryContentProvider.DATE + " DESC");
        if (c != null && c.moveToFirst()) {
            result = c.getInt(0);
            c.close();
        }
        return result;
    }

    public static int getNewAllMsgNum(Context ctx) {
        if (ctx == null) {
            throw new RuntimeException("the param of getNewAllMsgNum is null");
        }
        int count = 0;
        Cursor c = null;
        String historyUri = ConfigManager.getInstance().getProperties().getProperty("URI_JPUSH_HISTORY");
        try {
            // Calls the provider object directly rather than through a resolver and counts every
            // unread row of any action. The URI comes from configuration and yields a cursor only
            // if it equals the provider's URI; failures are printed and give 0.
            c = JPushHistoryContentProvider.getInstance().query(Uri.parse(historyUri), new String[]{"count(_id)"}, "state=?", new String[]{"0"}, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    count = c.getInt(0);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return count;
    }

    public static void updateAllAskMsgState(Context ctx) {
        if (ctx == null) {
            throw new RuntimeException(
                    "the param of updateAllAskMsgState is null");
        }
        ContentValues values = new ContentValues();
        // The boolean is stored as 1, so updated rows no longer match the state 0 filters above.
        values.put(JPushHistoryContentProvider.STATE, true);
        ctx.getContentResolver().update(
                JPushHistoryContentProvider.URI_JPUSH_HISTORY,
                values,
                JPushHistoryContentProvider.ACTION + "=? AND "
                        + JPushHistoryContentProvider.STATE + "=?",
                new String[]{"CAU_ASK", "0"});
    }
}
