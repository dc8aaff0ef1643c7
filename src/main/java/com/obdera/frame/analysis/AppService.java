/*
 * Binding yields no binder; subclasses are used only through started-service commands.
 */
package com.obdera.frame.analysis;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 应用后台服务基类：只可启动，不可绑定
 */
public class AppService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
