/*
 * Runs as an Android service that cannot be bound and listens for connectivity changes and the
 * login action. On either event it starts a bulk upload of stored records, but only when a network
 * is available and a user id is set. The receiver is registered in onCreate and removed in
 * onDestroy, which also empties the upload manager's waiting queue. The network fields are re-read
 * on every broadcast.
 */
package com.obdera.cdel.datamanager;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.obdera.cdel.datamanager.analysis.AnalysisConfig;
import com.obdera.frame.log.LogUtil;

public class CdelDataService extends Service {
	
	/**
	 * Action other code can broadcast after login so that pending records are retried without
	 * waiting for a connectivity change; the same field is read both when the filter is built and
	 * when each broadcast is matched.
	 */
	public static String loginAction="com.obdera.data.action.login";
	private DataBroadCastReceiver receiver;
	private ConnectivityManager connectivityManager;
	private NetworkInfo activeNetworkInfo;

	@Override
	public IBinder onBind(Intent intent) {
		// Null tells the system there is no interface to bind to, so the service can only be
		// started.
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		receiver=new DataBroadCastReceiver();
		IntentFilter filter=new IntentFilter();
		filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		filter.addAction(loginAction);
		registerReceiver(receiver, filter);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(receiver!=null){
			receiver.clearAbortBroadcast();
			unregisterReceiver(receiver);
		}
		// Waiting batches are dropped along with the service, while the records stay in the
		// database for the next startUpload run.
		UploadManager.getInstance().clearQueue();
	}

	public class DataBroadCastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// CONNECTIVITY_ACTION is matched ignoring case and the login action exactly; both lead
			// to the same network and user check.
			if (action.equalsIgnoreCase(ConnectivityManager.CONNECTIVITY_ACTION)||action.equals(loginAction)){
				try{
					connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
					activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
					// 如果有可用网络
					if (activeNetworkInfo != null && activeNetworkInfo.isAvailable()) {
						// 并且用户已登录
						if(!AnalysisConfig.getInstance().getUid().equals("")){
							// startUpload then reads only the current uid's records, so rows saved
							// under another user are not sent here.
							UploadManager.getInstance().startUpload();
						}
						LogUtil.info("upload", "net 1");
					}else{
						LogUtil.info("uploadData", "net offline");
					}
				}catch(Exception e){
					// Any failure while reading the network state or starting the upload ends
					// here, so the broadcast does not crash the app and only a log line records
					// it.
					LogUtil.info("uploadData", "net update error");
				}
			}
		}
	}
}
