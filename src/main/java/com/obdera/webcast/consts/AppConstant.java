/*
 * Holds app-wide static state: the list of network lines, the current course and the list of
 * online users, plus a helper that classifies the active connection. Users are added and removed
 * by name through addUser and removeUser, which also move Global.onlineNum up or down with the
 * list. addUser does not check for duplicates, so callers can test with checkHasUser first. Every
 * member is static, so all callers share one copy.
 */
package com.obdera.webcast.consts;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.obdera.webcast.vo.CourseVO;
import com.obdera.webcast.vo.NetLineInfoVO;
import com.obdera.webcast.vo.UserVO;

import java.util.ArrayList;
import java.util.List;

public class AppConstant {

	/** 网络列表 */
	private static List<NetLineInfoVO> netlineList;
	
	private static CourseVO courseInfo;
	
	/** 用户列表  */
	private static ArrayList<UserVO> userList;
	
	/**
	 * 网络列表
	 */
	public static List<NetLineInfoVO> getNetlineList() {
		return netlineList;
	}

	/**
	 * 网络列表
	 */
	public static void setNetlineList(List<NetLineInfoVO> netlineList) {
		AppConstant.netlineList = netlineList;
	}
	
	public static CourseVO getCourseInfo() {
		return courseInfo;
	}

	public static void setCourseInfo(CourseVO courseInfo) {
		AppConstant.courseInfo = courseInfo;
	}

	/**
	 * 设置 用户列表
	 */
	public static void setUserList(ArrayList<UserVO> userList) {
		AppConstant.userList = userList;
	}
	
	/**
	 * Scans the list in order, comparing each stored userName with equals, and returns false when
	 * no list has been set.
	 */
	public static boolean checkHasUser(String userName){
		boolean found = false;
		if(userList!=null){
			for(int i=0;i<userList.size();i++){
				if(userList.get(i).userName.equals(userName)) {
					found = true;
					break;
				}
			}
		}
		return found;
	}
	
	/**
	 * Creates the list on first use, so adding works before setUserList is ever called.
	 */
	public static void addUser(UserVO user){
		if(userList == null){
			userList = new ArrayList<UserVO>();
		}
		userList.add(user);
		Global.onlineNum ++;
	}
	
	/**
	 * Removes entries whose userName matches and decrements the counter once per removal; does
	 * nothing when no list exists.
	 */
	public static void removeUser(String userName){
		if(userList!=null){
			for(int i=0;i<userList.size();i++){
				if(userList.get(i).userName.equals(userName)) {
					userList.remove(i);
					Global.onlineNum --;
				}
			}
		}
	}
	
	/**
	 * Returns "wifi", "2g", "3g" or "4g"; the literal string "null" when there is no active
	 * network or it is neither Wi-Fi nor mobile; and an empty string for a mobile subtype not
	 * listed below.
	 */
	public static String getCurrentNetType(Context context){
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo info = connectivity.getActiveNetworkInfo();
	    String netType = "";
	    if (info != null) {
	        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
	            netType = "wifi";
	        } else if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
	            int networkType = info.getSubtype();
	            switch (networkType) {
	            case TelephonyManager.NETWORK_TYPE_GPRS:
	            case TelephonyManager.NETWORK_TYPE_EDGE:
	            case TelephonyManager.NETWORK_TYPE_CDMA:
	                netType = "2g";
	                break;
	            case TelephonyManager.NETWORK_TYPE_UMTS:
	            case TelephonyManager.NETWORK_TYPE_HSDPA:
	            case TelephonyManager.NETWORK_TYPE_EVDO_0:
	            case TelephonyManager.NETWORK_TYPE_EVDO_A:
	            case TelephonyManager.NETWORK_TYPE_EVDO_B:
	            	netType = "3g";
	                break;
	            case TelephonyManager.NETWORK_TYPE_LTE:
	            	netType = "4g";
	                break;
	            default:
	            	netType = "";
	                break;
	            }
	        } else {
	        	netType = "null";
	        }
	    }else{
	    	netType = "null";
	    }
		return netType;
	}

}
