package com.obdera.cdel.datamanager.util;

import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;

public class ApiKeyProvider {
    public static String apiKey = ConfigManager.getInstance().getString("examapi");

    public static String keyForDomain() {
        // Comparison uses ==, which compares references, so a domain matches only if it is the
        // same String instance as the literal. Any other domain falls back to "API_KEY_1".
        return BaseApplication.emailDomain == "@portal1.example" ? "API_KEY_1"
                : BaseApplication.emailDomain == "@portal2.example" ? "API_KEY_2"
                : BaseApplication.emailDomain == "@portal3.example" ? "API_KEY_3"
                : BaseApplication.emailDomain == "@portal4.example" ? "API_KEY_1"
                : BaseApplication.emailDomain == "@portal5.example" ? "API_KEY_4"
                : BaseApplication.emailDomain == "@portal6.example" ? "API_KEY_5"
                : BaseApplication.emailDomain == "@portal7.example" ? "API_KEY_6"
                : BaseApplication.emailDomain == "@portal8.example" ? "API_KEY_7"
                : BaseApplication.emailDomain == "@portal9.example" ? "API_KEY_8"
                : "API_KEY_1";
    }
}
