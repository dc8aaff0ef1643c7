/*
 * Checks that the portal chosen from BaseApplication's static mail domain follows that domain,
 * also when the domain is cut out of a login address: one domain selects the second upload key,
 * another the site id "2".
 */
package com.obdera.cdel.datamanager.util;

import static org.junit.Assert.assertEquals;

import com.obdera.acc.classroom.sdk.ClassroomApi;
import com.obdera.chinaacc.phone.app.service.SyncTestApp;
import com.obdera.frame.activity.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The portal's upload key and site id follow the mail domain, also one read from a login address. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SyncTestApp.class)
public class ApiKeyProviderTest {

	@Test
	public void aDomainTakenFromTheLoginAddressPicksThatPortal() {
		// The mail domain is a static that every test in the run shares, so it is saved here and
		// put back in the finally block even when an assertion fails.
		String domain = BaseApplication.emailDomain;
		try {
			String login = "student@portal2.example";
			BaseApplication.emailDomain = login.substring(login.indexOf('@'));
			assertEquals("API_KEY_2", ApiKeyProvider.keyForDomain());
			login = "student@law.example";
			BaseApplication.emailDomain = login.substring(login.indexOf('@'));
			assertEquals("2", ClassroomApi.getSiteId());
		} finally {
			BaseApplication.emailDomain = domain;
		}
	}
}
