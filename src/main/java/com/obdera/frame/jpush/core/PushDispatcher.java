/*
 * Turns a JPush broadcast bundle into a PushMessage and then routes the message to a screen by its
 * action string. fromBundle reads title and content from the bundle, falling back from
 * custom-message keys to notification keys, and reads action plus the nested data object from the
 * extras JSON. dispatch picks a web, update, text or short-content handler and launches the app
 * for unknown actions. It then marks the message read through PushHistoryStore. The detail
 * handlers open MsgDetailActivity with the message as the Serializable extra push_info.
 */
package com.obdera.frame.jpush.core;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.obdera.frame.jpush.model.PushMessage;
import com.obdera.frame.jpush.ui.MsgDetailActivity;
import com.obdera.frame.jpush.update.DownLoadDailog;
import com.obdera.frame.jpush.util.AppUtils;
import com.obdera.frame.log.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送分发器
 *
 */
public class PushDispatcher {

    /**
     * 把推送data转化为PushMessage
     */
    public static PushMessage fromBundle(Bundle data, String msgId) {
        // Both the bundle and the message id are required; if either is null the result is null
        // instead of a partial message.
        if (data != null && msgId != null) {
            return parseMessage(data, msgId);
        } else {
            return null;
        }
    }

    private static PushMessage parseMessage(Bundle data, String msgId) {
        PushMessage message = new PushMessage();
        String title = data.getString(JPushInterface.EXTRA_TITLE);
        // A custom message carries EXTRA_TITLE and a notification carries
        // EXTRA_NOTIFICATION_TITLE; the first non-empty one wins, and content falls back from
        // EXTRA_MESSAGE to EXTRA_ALERT the same way.
        if (TextUtils.isEmpty(title)) {
            title = data.getString(JPushInterface.EXTRA_NOTIFICATION_TITLE);
        }
        message.setPushTitle(title);
        String content = data.getString(JPushInterface.EXTRA_MESSAGE);
        if (TextUtils.isEmpty(content)) {
            content = data.getString(JPushInterface.EXTRA_ALERT);
        }
        message.setPushContent(content);
        message.setMsgId(msgId);

        String extras = data.getString(JPushInterface.EXTRA_EXTRA);
        Log.i("test", "extraJson=" + extras);
        try {
            // The extras hold action at the top level and a data field whose value is itself a
            // JSON string. If data is missing, optString gives an empty string and parsing it
            // throws, so the message keeps only title, content and id.
            JSONObject extrasJson = new JSONObject(extras);
            String dataStr = extrasJson.optString("data");
            JSONObject dataJson = new JSONObject(dataStr);
            if (dataJson != null) {
                // optString with a fallback of an empty string yields the extras action or an
                // empty string, and dispatch sends an empty action to the short-content screen.
                String action = extrasJson.optString("action", "");
                if (action != null)
                    message.setAction(action);
                else
                    message.setAction("command_action_short");
                // Missing keys become empty strings, so the later TextUtils.isEmpty checks treat
                // absent and blank values alike.
                message.setUrl(dataJson.optString("url", ""));
                message.setPushId(dataJson.optString("pushID", ""));
                message.setPushDate(dataJson.optString("pushDate", ""));
                message.setPushCategory(dataJson.optString("pushCategory", ""));
                message.setCategoryName(dataJson.optString("categoryName", ""));
                message.setPushStyle(dataJson.optString("pushStyle", ""));
                message.setPublisher(dataJson.optString("publisher", ""));
                message.setMsg(dataJson.optString("msg", ""));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return message;
    }

    @SuppressWarnings("deprecation")
    public static boolean dispatch(Context context, PushMessage message) {
        // Returns false only for a null context or message; otherwise it returns true even when
        // the chosen handler opened nothing because a required field was empty.
        if (context != null && message != null) {
            String action = message.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals("command_action_web")) {
                    openUrlDetail(context, message);
                } else if (action.equals("command_action_open_app")) {
                    launchApp(context);
                } else if (action.equals("command_action_update")) {
                    downloadUpdate(context, message);
                } else if (action.equals("command_action_text")) {
                    openIdDetail(context, message);
                } else if (action.equals("command_action_short")) {
                    openContentDetail(context, message);
                } else {
                    // Any unrecognised non-empty action just starts the app.
                    launchApp(context);
                }
            } else {
                openContentDetail(context, message);
            }
            // Runs after every routed message, so the stored row is flagged read whether or not a
            // screen opened; PushHistoryStore skips the write for open-app and update actions.
            PushHistoryStore.updateReadState(context, message, true);
            return true;
        }
        return false;
    }

    private static void launchApp(Context context) {
        AppUtils.launchSelf(context);
    }

    /**
     * 下载更新提醒
     */
    private static void downloadUpdate(Context context, PushMessage message) {
        if (message != null) {
            String downLoadUrl = message.getUrl();
            String msg = message.getMsg();
            String title = message.getPushTitle();
            // Both the download URL and the message text are required, while the title may be
            // missing; otherwise the values are only logged.
            if (!TextUtils.isEmpty(downLoadUrl) && !TextUtils.isEmpty(msg)) {
                Intent intent = new Intent(context, DownLoadDailog.class);
                // NEW_TASK is required by Android when the context passed in is not an Activity,
                // such as a broadcast receiver's context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("NOTIFICATION_URI", downLoadUrl);
                intent.putExtra("NOTIFICATION_TITLE", title);
                intent.putExtra("NOTIFICATION_MESSAGE", msg);
                context.startActivity(intent);
            } else {
                LogUtil.error("JPUSH", String.format("url=%s,title=%s,msg=%s", downLoadUrl, title, msg));
            }
        } else {
            LogUtil.error("JPUSH", "PushMessage == null");
        }
    }

    /**
     * 网页
     */
    private static void openUrlDetail(Context context,PushMessage message) {
        // The three detail openers differ only in the field they require: url here, pushContent
        // for short text and pushId for long text.
        if (message != null && !TextUtils.isEmpty(message.getUrl())) {
            Intent intent = new Intent(context, MsgDetailActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("push_info", message);
            context.startActivity(intent);
        }
    }

    /**
     * 短文本
     */
    private static void openContentDetail(Context context,
                                          PushMessage message) {
        if (message != null && !TextUtils.isEmpty(message.getPushContent())) {
            Intent intent = new Intent(context, MsgDetailActivity.class);
            intent.putExtra("push_info", message);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 长文本
     */
    private static void openIdDetail(Context context,
                                     PushMessage message) {
        if (message != null && !TextUtils.isEmpty(message.getPushId())) {
            Intent intent = new Intent(context, MsgDetailActivity.class);
            intent.putExtra("push_info", message);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
