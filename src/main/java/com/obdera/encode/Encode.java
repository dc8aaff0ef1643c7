package com.obdera.encode;

/**
 * 视频处理的主类
 */
public class Encode {

	static {
		// Loads the native library once, when the class is first used. Every native method below
		// depends on it being loaded.
		try {
			System.loadLibrary("hproxy");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 启动代理
	 * 
	 * @param httpProxyAddress
	 *            代理地址
	 * @return 状态码
	 */
	public static native int startHProxyOnLine(String httpProxyAddress);

	/**
	 * 本地路径（本地连接）
	 */
	public static native int startHProxyOnLocal(String httpProxyAddress);

	/**
	 * 判断加密视频进程
	 */
	public static native int isEncode(String code);

	/**
	 * 停止代理
	 */
	public static native int stopHProxy();
	
	
	/**
	 * 判断代理服务启动状态
	 */
	public static native int isRun();


	/**
	 * @param videoFilePath
	 *            原视频保存路径
	 * @return 成功返回0，失败-1
	 */
	public static native int reEncodefile4self(String videoFilePath,
			String videoId);

	/**
	 * 在使用加密自己的方式加密视频后，调用此方法保存加密后的视频， 并生成此视频的解密标识
	 * 
	 * @return 成功返回0，失败-1
	 */
	public static native int Encodefile4self(String sourcefilepath,
			String destfilepath);

	/**
	 * @return 成功返回0，失败-1
	 */
	public static native int Decodefile(String sourcefilepath,
			String destfilepath);

	/**
	 * @param videoFilePath
	 *            原视频保存路径
	 * @return 成功返回0，失败-1
	 */
	public static native int reEncodefile4zip(String videoFilePath,
			String destFilePath, String videoId, String vidoexml);

}
