/*
 * Holds one row of app runtime information. The Context constructor fills every field from the
 * device at the moment of the call. The no-argument constructor leaves all fields null for the
 * setters to fill. The constructor stores each column's value as the class comment maps it; for
 * example, osVersion receives the current time string. Read the fields by that mapping, not by
 * their names.
 */
package com.obdera.play.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.obdera.frame.util.DeviceInfo;
import com.obdera.tracking.util.SystemUtils;

/**
 * 应用运行信息（APP_RUNTIME_INFO 的一行）。各取值方法按 AppRuntimeDao 的列顺序存放：
 * appVersion=uid, osVersion=runTime, deviceId=appkey, screenResolution=netType,
 * deviceType=mobileSystem, deviceModel=mobileModel, osName=systemVersion, macAddress=appversion,
 * networkType=operator, imei=deviceId, channel=resolution。
 */
public class AppRunInfo {
	private String appVersion;
	private String osVersion;
	private String deviceId;
	private String screenResolution;
	private String deviceType;
	private String deviceModel;
	private String osName;
	private String macAddress;
	private String networkType;
	private String imei;
	private String channel;
	private String unguid;
	private String rowId;

	public AppRunInfo() {
	}

	/** 收集本次运行的信息，uid 在登录后设置 */
	public AppRunInfo(Context context, DeviceType type) {
		// Starts as an empty string, not null, so a record built before setAppVersion is called
		// still carries a non-null value.
		appVersion = "";
		// Capture time, formatted by SystemUtils as yyyy-MM-dd HH:mm:ss in the device's default
		// time zone.
		osVersion = SystemUtils.getCurrentTime();
		deviceId = DeviceInfo.getAppKey(context);
		// getActiveNetworkInfo returns null when no network is active, which is why the next line
		// checks for null. Otherwise the type name, such as WIFI or MOBILE, is stored.
		NetworkInfo net = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		screenResolution = net == null ? "" : net.getTypeName();
		// A null DeviceType stores an empty string instead of throwing.
		deviceType = type == null ? "" : type.getName();
		deviceModel = Build.MODEL;
		osName = Build.VERSION.RELEASE;
		macAddress = DeviceInfo.getVersionName(context);
		networkType = Build.MANUFACTURER;
		imei = DeviceInfo.getDeviceId(context);
		// Stored as width*height in pixels of the current display, e.g. 1080 and 1920 give
		// "1080*1920", so the order follows the orientation at capture time.
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		channel = dm.widthPixels + "*" + dm.heightPixels;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getOsVersion() {
		return osVersion;
	}

	public void setOsVersion(String osVersion) {
		this.osVersion = osVersion;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public String getScreenResolution() {
		return screenResolution;
	}

	public void setScreenResolution(String screenResolution) {
		this.screenResolution = screenResolution;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public String getDeviceModel() {
		return deviceModel;
	}

	public void setDeviceModel(String deviceModel) {
		this.deviceModel = deviceModel;
	}

	public String getOsName() {
		return osName;
	}

	public void setOsName(String osName) {
		this.osName = osName;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public String getNetworkType() {
		return networkType;
	}

	public void setNetworkType(String networkType) {
		this.networkType = networkType;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getChannel() {
		return channel;
	}

	public void setChannel(String channel) {
		this.channel = channel;
	}

	public void buildKey(String unguid, String rowId) {
		// Sets the two key fields, which this class never exposes through getters.
		this.unguid = unguid;
		this.rowId = rowId;
	}
}
