/*
 * Prints "tag:msg" lines to standard output; log and error use the same format.
 */
package com.obdera.acc.classroom.sdk.util;

/**
 * sdk的日志，减少对android中的log依赖。
 *
 */
public class SdkLogger {
	public static void log(String tag, String msg){
		System.out.println(String.format("%s:%s", tag, msg));
	}
	
	public static void error(String tag, String error){
		System.out.println(String.format("%s:%s", tag, error));
	}
}
