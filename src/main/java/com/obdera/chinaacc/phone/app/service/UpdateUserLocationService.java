/*
 * Takes one location fix, uploads it, then stops itself. When a network is available, onCreate
 * starts a LocationClient configured for a single GPS-enabled fix. The registered listener hands
 * the result to submitLocation, which stops the client and passes the location and the
 * configuration properties to NearbyPeopleService. The service stops once the upload reports
 * success or failure, at once when the fix is null, and already in onCreate when there is no
 * network.
 */
package com.obdera.chinaacc.phone.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.obdera.chinaacc.phone.faq.ui.widget.ResultCallback;
import com.obdera.chinaacc.phone.single.view.NearbyPeopleService;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.util.NetworkUtil;

import java.util.Properties;

import org.json.JSONObject;

public class UpdateUserLocationService extends Service {

	/**
	 * 百度定位管理类实例
	 */
	private LocationClient locationClient;

	/**
	 * 简介：定位结果监听，收到位置后提交用户位置信息
	 */
	private BDLocationListener locationListener = new BDLocationListener() {
		public void onReceiveLocation(final BDLocation location) {
			submitLocation(location);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		throw new UnsupportedOperationException("Not yet implemented");
	}

	/**
	 * 简介：上传用户位置信息
	 * 
	 * @param location
	 *            定位结果
	 */
	protected void submitLocation(final BDLocation location) {
		// 停止定位
		locationClient.stop();
		// A null location cannot be uploaded, so it is logged as a failure and the service ends.
		if (location != null) {
			Properties prop = ConfigManager.getInstance().getProperties();

			NearbyPeopleService service = new NearbyPeopleService();
			service.uploadLocation(location, this, prop);
			service.setJsonCallback(new ResultCallback<JSONObject>() {

				@Override
				public void onSuccess(JSONObject result) {
					Log.v("GPS", "提交用户位置信息,成功");
					UpdateUserLocationService.this.stopSelf();

				}

				@Override
				public void onFailure() {
					Log.v("GPS", "提交用户位置信息,失败");
					UpdateUserLocationService.this.stopSelf();
				}

			});

		} else {
			Log.v("GPS", "提交用户位置信息,失败");
			this.stopSelf();
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		if (NetworkUtil.isNetworkAvailable(this)) {
			Log.v("GPS", "提交用户位置信息");
			// 实例化定位客户端
			locationClient = new LocationClient(this);
			// 为定位客户端注册监听
			locationClient.registerLocationListener(locationListener);
			// The options are applied before start, so the first request already uses them.
			LocationClientOption option = buildLocationOption();
			locationClient.setLocOption(option);
			// 启动定位
			locationClient.start();
		} else {
			this.stopSelf();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// locationClient stays null when onCreate found no network, hence the check.
		if (locationClient != null) {
			locationClient.stop();
		}
	}

	/**
	 * 简介：构造定位客户端配置对象
	 * 
	 * @return 客户端配置对象
	 */
	private LocationClientOption buildLocationOption() {
		// 设置定位参数
		LocationClientOption option = new LocationClientOption();
		// 开启GPS
		option.setOpenGps(true);
		option.setAddrType("all");
		// 设置坐标类型
		option.setCoorType("gcj02");
		// 定位间隔为0，只定位一次
		option.setScanSpan(0);
		return option;
	}
}
