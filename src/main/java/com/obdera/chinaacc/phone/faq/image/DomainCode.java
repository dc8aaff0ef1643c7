package com.obdera.chinaacc.phone.faq.image;

import com.obdera.frame.account.ConfigManager;

public class DomainCode {
	/**
	 * Reads the "domain" config property; if it is missing, equals throws. Unknown domains give
	 * 16.
	 */
	public static int getDomainCode(String configPublic) {
		int code = -1;
		String explorerTheme = ConfigManager.getInstance().getConfig()
				.getProperty("domain");
		// 按配置的域名返回代码
		if (explorerTheme.equals("@domain-one.example")) {
			code = 26;
		} else if (explorerTheme.equals("@domain-two.example")) {
			// For the second domain only "200" and "100" map to a code; any other value leaves -1.
			if (configPublic.equals("200")) {
				code = 3;
			} else if (configPublic.equals("100")) {
				code = 2;
			}
		} else if (explorerTheme.equals("@domain-three.example")
				|| explorerTheme.equals("@domain-four.example")) {
			code = 9;
		} else {
			code = 16;
		}
		return code;
	}
}
