/*
 * Starts the native proxy from Encode on a background thread, calling the online or the local
 * start depending on fields that must be set before startProxy. The run body calls the start
 * method, sleeps one second and returns. stopProxy calls the native stop directly on the caller's
 * thread.
 */
package com.obdera.encode;

import android.content.Context;
import android.util.Log;

public class ProxyThread implements Runnable {

	private boolean online = false;
	private String localPath = "";
	private String onlineUrl;
	private boolean running = true;
	private Context context;

	public ProxyThread(Context context) {
		this.context = context;

	}

	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}

	public void setOnlineUrl(String onlineUrl) {
		this.onlineUrl = onlineUrl;
	}

	public void setOnline(boolean online) {
		this.online = online;
	}

	public void startProxy() {
		running = true;
		new Thread(this).start();
	}

	public void stopProxy() {
		running = false;
		Encode.stopHProxy();
		Log.d("thread", "stopHProxy");
		Thread.currentThread().interrupt();
	}

	@Override
	public void run() {
		Log.d("thread", "proxy Start");
		if (online) {
			Encode.startHProxyOnLine(onlineUrl);
		} else {
			Encode.startHProxyOnLocal(localPath);
		}
		try {
			Thread.sleep(1 * 1000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		Log.d("thread", "proxy stop");

	}
}
