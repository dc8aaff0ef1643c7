/*
 * Walks one cache key through CacheUtils' expiry queries at four stages: never saved, just saved,
 * saved two days ago, and after everything is cleared.
 */
package com.obdera.frame.account;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CacheUtilsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // init runs before any query. The saved times live in the "cache_time" preferences that
        // the test edits directly further down.
        CacheUtils.init(context);
    }

    @Test
    public void aKeyNeedsRefreshUntilSavedAndAfterItsDaysPass() {
        assertTrue(CacheUtils.isExpired(1, "url"));
        CacheUtils.saveCache("url");
        assertFalse(CacheUtils.isExpired(1, "url"));
        assertTrue(CacheUtils.isCacheValid(0, "url"));
        // Back-dates the key to now minus 172,800,000 ms (2 × 24 × 3600 × 1000). A 1-day lifetime
        // has then passed, while a 3-day one has not.
        context.getSharedPreferences("cache_time", 0).edit()
                .putLong("url", System.currentTimeMillis() - 2 * 24 * 3600 * 1000L).commit();
        assertTrue(CacheUtils.isCacheExpired(1, "url"));
        // shouldFetch is false for 3 days because only 2 have passed.
        assertFalse(CacheUtils.shouldFetch(3, "url"));
        CacheUtils.clearAll();
        // After clearAll the key counts as never saved again.
        assertTrue(CacheUtils.isExpired(3, "url"));
    }
}
