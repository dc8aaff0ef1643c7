package com.obdera.analytics;

import android.content.Context;

import com.analytics.agent.StatisticsAgent;
import com.obdera.analytics.constants.Platform;
import com.obdera.analytics.constants.Site;

/**
 * Stand-in for the outside analytics agent's big-data uploader (com.obdera.analytics; the same
 * agent as com.analytics.agent.StatisticsAgent). It has no server: submit, once the agent is
 * initialised and enabled, marks the events StatisticsAgent has recorded so far as submitted.
 */
public class BigDataAgent {
    private static Site site;
    private static Platform platform;
    private static boolean enabled;
    private static int submitted;

    public static synchronized void init(Context context, Site forSite, Platform onPlatform) {
        site = forSite;
        platform = onPlatform;
    }

    public static synchronized void setEnabled(boolean enable) {
        enabled = enable;
    }

    public static synchronized void submit() {
        if (enabled && platform != null) {
            submitted = StatisticsAgent.getEvents().size();
        }
    }

    /** How many of the recorded events the last submit covered. */
    public static synchronized int getSubmittedCount() {
        return submitted;
    }
}
