/*
 * Keeps the site code in a public static field that any code may set; get and getSiteCode both
 * read it.
 */
package com.obdera.frame.config;

/**
 * 当前站点代码，应用启动时设置
 */
public class CurrentSiteCode {

	public static String code;

	public static String getSiteCode() {
		return code;
	}

	public static String get() {
		return getSiteCode();
	}

	/**
	 * 由邮箱域名（如"@site7.example"）得出站点代码：域名第一段里的数字（"7"），没有数字时为第一段本身
	 */
	public static String resolveSiteCode(String emailDomain) {
		// Null gives an empty string. Example: "mail.x.org" has no @ and keeps "mail", which has
		// no digits, so "mail" is returned.
		if (emailDomain == null) {
			return "";
		}
		String name = emailDomain.startsWith("@") ? emailDomain.substring(1) : emailDomain;
		int dot = name.indexOf('.');
		if (dot >= 0) {
			name = name.substring(0, dot);
		}
		String digits = name.replaceAll("\\D", "");
		return digits.length() > 0 ? digits : name;
	}
}
