/*
 * Static accessors for playback preferences stored through AppPreferences; each getter supplies a
 * default when its key is unset.
 */
package com.obdera.classroom.cdelplayer;

import com.obdera.frame.account.AppPreferences;

/**
 * 播放配置参数
 */
public class PlayerConfig extends AppPreferences {

	/**
	 * 试卷字体大小，默认100
	 */
	public static int getPaperTextSize() {
		return getPreferences().getInt("paper_text_size", 100);
	}

	public static void setPaperTextSize(int size) {
		getPreferences().putInt("paper_text_size", size);
	}

	/**
	 * 背景色
	 */
	public static void setBackgroundColor(String color) {
		getPreferences().putString("background_color", color);
	}

	public static String getBackgroundColor() {
		return getPreferences().getString("background_color", "#ecedee");
	}
	
	/**
	 * 设置是否走域名播放
	 */
	public static void setPlayVideoDomain(boolean isOn){
		getPreferences().putBoolean("play_video_domain",isOn);
	}
	
	/**
	 * 是否走域名播放
	 * @return true 走域名播放   false不走  走IP播放
	 */
	public static boolean isPlayVideoDomain(){
		// False by default, so ClassroomPlayer.startPlay asks the line server for an IP unless
		// domain play has been turned on.
		return getPreferences().getBoolean("play_video_domain", false);
	}
	
	/**
	 * 设置是否使用代理模式
	 */
	public static void setProxyPlay(boolean isOn){
		getPreferences().putBoolean("proxy_play",isOn);
	}
	
	/**
	 * 是否使用代理模式
	 */
	public static boolean isProxyPlay(){
		// True by default, which sends playLocal down its proxy branch and keeps resetEncodeFile
		// from deleting anything.
		return getPreferences().getBoolean("proxy_play", true);
	}
	
}
