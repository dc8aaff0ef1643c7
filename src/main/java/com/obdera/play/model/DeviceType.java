package com.obdera.play.model;

/**
 * 设备类型，name 为录入运行信息的系统类型
 */
public enum DeviceType {
	/**
	 * Two device kinds, each carrying the lowercase string that AppRunInfo stores for it.
	 */
	ANDROID_PHONE("android_phone"), ANDROID_PAD("android_pad");

	private final String name;

	DeviceType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
