package com.obdera.analysis.prefs;

/**
 * 收集常量类
 */
public class CollectConstants {
	// 收集数据存放文件夹
	public static String collectDirName = "collectdata";

}
