/*
 * Two hooks a push command supplies: parsing its payload text, and acting with a Context.
 */
package com.obdera.frame.jpush.core;

import android.content.Context;

/**
 * 推送命令：先解析推送中的数据，再执行
 */
public abstract class BasePushCommand {

	protected abstract void parseData(String payload);

	protected abstract void doAction(Context ctx);
}
