/*
 * A content observer that, on each change, reads unread counts from JpushUtils and posts a message
 * to the given Handler. The message has what 9876 when something is unread and 6576 otherwise. The
 * single-category methods send the same codes with an obj of 9530 for the all-messages count or
 * 9532 for the ask count, so the handler can tell them apart.
 */
package com.obdera.chinaacc.phone.app.util;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.obdera.chinaacc.phone.jpush.JpushUtils;

/** 消息计数的内容观察者类 */

public class MsgCountObserver extends ContentObserver {
	Context context;
	Handler handler;

	public MsgCountObserver(Context context, Handler handler) {
		super(handler);
		this.handler = handler;
		this.context = context;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		notifyBadgeStatus(context, handler);
	}

	public void notifyBadgeStatus(Context context, Handler handler) {
		// Either count above zero is enough; for example, an ask count of 0 and an all count of 3
		// still send 9876.
		if ((JpushUtils.getNewAskMsgCount(context) > 0) || (JpushUtils.getNewAllMsgNum(context) > 0)) {
			handler.obtainMessage(9876).sendToTarget();
		} else {
			handler.obtainMessage(6576).sendToTarget();
		}
	}

	public void notifyAllMsgStatus(Context context, Handler handler) {
		if (JpushUtils.getNewAllMsgNum(context) > 0) {
			handler.obtainMessage(9876, Integer.valueOf(9530)).sendToTarget();
		} else {
			handler.obtainMessage(6576, Integer.valueOf(9530)).sendToTarget();
		}
	}

	public void notifyAskMsgStatus(Context context, Handler handler) {
		if (JpushUtils.getNewAskMsgCount(context) > 0) {
			handler.obtainMessage(9876, Integer.valueOf(9532)).sendToTarget();
		} else {
			handler.obtainMessage(6576, Integer.valueOf(9532)).sendToTarget();
		}
	}
}
