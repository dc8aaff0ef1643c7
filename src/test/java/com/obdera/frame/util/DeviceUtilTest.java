/*
 * Checks that DeviceUtil.getCpuFrequency returns either N/A or a value ending in MHz. The returned
 * string is used as the assertion message, so a failure shows the value.
 */
package com.obdera.frame.util;

import static org.junit.Assert.assertTrue;

import com.obdera.frame.account.AccountTestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class DeviceUtilTest {

    @Test
    public void cpuFrequencyIsMegahertzOrNotAvailable() {
        String frequency = DeviceUtil.getCpuFrequency();
        assertTrue(frequency, frequency.equals("N/A") || frequency.endsWith("MHz"));
    }
}
