/*
 * Process-wide singleton holding session state: the current course, its network lines, and an
 * online user list whose additions and removals keep Global.onlineNum in step. It also classifies
 * the device's active connection into a short label. Callers reach it through getInstance.
 */
package com.obdera.webcast;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.obdera.webcast.consts.Global;
import com.obdera.webcast.vo.CourseVO;
import com.obdera.webcast.vo.NetLineInfoVO;
import com.obdera.webcast.vo.UserVO;

import java.util.ArrayList;
import java.util.List;

public class PritarenApp {
	public final String TAG = PritarenApp.class.getSimpleName();

	private CourseVO					courseInfo;								// 课程信息
	private List<NetLineInfoVO>			netlineList;							// 线路信息
	/** 在线用户列表 */
	private ArrayList<UserVO>			userList;

	public List<NetLineInfoVO> getNetlineList() {
		return netlineList;
	}

	public void setNetlineList(List<NetLineInfoVO> netlineList) {
		this.netlineList = netlineList;
	}

	public CourseVO getCourseInfo() {
		return courseInfo;
	}

	public void setCourseInfo(CourseVO courseInfo) {
		this.courseInfo = courseInfo;
	}

	public void setUserList(ArrayList<UserVO> userList) {
		this.userList = userList;
	}

	/**
	 * Scans the list for an exact userName match; returns false when no list has been set or added
	 * to yet.
	 */
	public boolean checkHasUser(String userNameCmp) {
		if (null != userList) {
			for (int i = 0; i < userList.size(); i++) {
				if (userList.get(i).userName.equals(userNameCmp)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Creates the list lazily on first add. Duplicates are not checked, so each call raises
	 * Global.onlineNum by one.
	 */
	public void addUser(UserVO user) {
		if (null == userList) {
			userList = new ArrayList<UserVO>();
		}
		userList.add(user);
		Global.onlineNum++;
	}

	/**
	 * Removes entries whose userName matches and lowers Global.onlineNum once for each entry it
	 * removes; does nothing if no list exists.
	 */
	public void removeUser(String userName) {
		if (null != userList) {
			for (int i = 0; i < userList.size(); i++) {
				if (userList.get(i).userName.equals(userName)) {
					userList.remove(i);
					Global.onlineNum--;
				}
			}
		}
	}

	/**
	 * Returns "wifi", "2g", "3g" or "4g". It returns "null" when there is no active network or the
	 * type is neither Wi-Fi nor mobile. A mobile subtype outside the listed ones leaves the empty
	 * string.
	 */
	public String getCurrentNetType(Context context) {
		String netType = "";
		ConnectivityManager cn = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = cn.getActiveNetworkInfo();
		if (networkInfo == null) {
			netType = "null";
		} else {
			int nType = networkInfo.getType();
			if (nType == ConnectivityManager.TYPE_WIFI) {
				netType = "wifi";
			} else if (nType == ConnectivityManager.TYPE_MOBILE) {
				int nSubType = networkInfo.getSubtype();
				if (nSubType == TelephonyManager.NETWORK_TYPE_GPRS
						|| nSubType == TelephonyManager.NETWORK_TYPE_CDMA
						|| nSubType == TelephonyManager.NETWORK_TYPE_EDGE) {
					netType = "2g";
				} else if (nSubType == TelephonyManager.NETWORK_TYPE_UMTS
						|| nSubType == TelephonyManager.NETWORK_TYPE_HSDPA
						|| nSubType == TelephonyManager.NETWORK_TYPE_EVDO_A
						|| nSubType == TelephonyManager.NETWORK_TYPE_EVDO_0
						|| nSubType == TelephonyManager.NETWORK_TYPE_EVDO_B) {
					netType = "3g";
				} else if (nSubType == TelephonyManager.NETWORK_TYPE_LTE) {// LTE是3g到4g的过渡，是3.9G的全球标准
					netType = "4g";
				}
			} else {
				netType = "null";
			}
		}
		return netType;
	}

	private static PritarenApp	instance	= null;

	/**
	 * Lazily creates the single shared instance; synchronized so concurrent first calls cannot
	 * create two.
	 */
	public static synchronized PritarenApp getInstance() {
		if (instance == null) {
			instance = new PritarenApp();
		}
		return instance;
	}

}
