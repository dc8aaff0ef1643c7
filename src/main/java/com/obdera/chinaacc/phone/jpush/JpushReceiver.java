/*
 * Each broadcast's extras, with its message id, are turned into a PushMessage by PushDispatcher. A
 * broadcast that yields no message is dropped. Otherwise the message is saved to the push history
 * first, and for an opened notification it is then dispatched.
 */
package com.obdera.chinaacc.phone.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.obdera.frame.jpush.core.PushDispatcher;
import com.obdera.frame.jpush.core.PushHistoryStore;
import com.obdera.frame.jpush.model.PushMessage;

/**
 * 极光推送接收器：收到的消息存入推送历史（未读）；点开通知时分发消息
 */
public class JpushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // The id is read only when there are extras. A broadcast without extras passes null for
        // both arguments.
        PushMessage message = PushDispatcher.fromBundle(bundle,
                bundle == null ? null : bundle.getString(JPushInterface.EXTRA_MSG_ID));
        if (message == null) {
            return;
        }
        PushHistoryStore.save(context, message, false);
        if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
            PushDispatcher.dispatch(context, message);
        }
    }
}
