package com.obdera.analytics;

import com.analytics.agent.StatisticsAgent;

/**
 * Stand-in for the outside analytics agent's play tracker (com.obdera.analytics; the same agent
 * as com.analytics.agent.StatisticsAgent): a video play is recorded as one event there.
 */
public class PlayTracker {

    public static void trackPlay(String uid, String cwareId, String videoId, boolean bought,
            String startSecond, String videoUrl) {
        StatisticsAgent.onEvent(null, "play:" + cwareId + "/" + videoId + (bought ? ":bought" : ":free")
                + "@" + startSecond);
    }
}
