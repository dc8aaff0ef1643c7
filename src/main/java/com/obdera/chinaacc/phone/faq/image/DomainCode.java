/*
 * Maps the configured domain property to a numeric code, and uses kind only for the second domain.
 */
package com.obdera.chinaacc.phone.faq.image;

import com.obdera.frame.account.ConfigManager;

public class DomainCode {
	public static int getDomainCode(String kind) {
		int code = -1;
		String domain = ConfigManager.getInstance().getConfig()
				.getProperty("domain");
		// 按配置的域名返回代码
		if (domain.equals("@domain-one.example")) {
			code = 26;
		} else if (domain.equals("@domain-two.example")) {
			// Any other kind keeps the -1 default, so kind "300" on that domain returns -1.
			if (kind.equals("200")) {
				code = 3;
			} else if (kind.equals("100")) {
				code = 2;
			}
		} else if (domain.equals("@domain-three.example")
				|| domain.equals("@domain-four.example")) {
			code = 9;
		} else {
			code = 16;
		}
		return code;
	}
}
