/*
 * Provides two key lookups: a value read from ConfigManager under "examapi" when the class loads,
 * and keyForDomain, which maps the application's email domain to one of several key names.
 */
package com.obdera.cdel.datamanager.util;

import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;

public class ApiKeyProvider {
    /**
     * Read once, on first use of the class, and not refreshed if the configuration changes later.
     */
    public static String apiKey = ConfigManager.getInstance().getString("examapi");

    /**
     * Several domains share a key name, e.g. portal1 and portal4 both give API_KEY_1, as does a
     * null domain because equals(null) is false.
     */
    public static String keyForDomain() {
        // The domain is compared by its text, so one built at runtime matches too. Any other
        // domain falls back to "API_KEY_1".
        return "@portal1.example".equals(BaseApplication.emailDomain) ? "API_KEY_1"
                : "@portal2.example".equals(BaseApplication.emailDomain) ? "API_KEY_2"
                : "@portal3.example".equals(BaseApplication.emailDomain) ? "API_KEY_3"
                : "@portal4.example".equals(BaseApplication.emailDomain) ? "API_KEY_1"
                : "@portal5.example".equals(BaseApplication.emailDomain) ? "API_KEY_4"
                : "@portal6.example".equals(BaseApplication.emailDomain) ? "API_KEY_5"
                : "@portal7.example".equals(BaseApplication.emailDomain) ? "API_KEY_6"
                : "@portal8.example".equals(BaseApplication.emailDomain) ? "API_KEY_7"
                : "@portal9.example".equals(BaseApplication.emailDomain) ? "API_KEY_8"
                : "API_KEY_1";
    }
}
