package com.analytics.agent;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the outside analytics agent, which the code calls under several names
 * (com.statistics.agent, com.stats.agent, com.analytics.sdk, com.analytics.event StatisticsAgent,
 * com.analytics.agent.EventAgent and the renamed com.c.a.c_2); its callers are pointed here. It
 * records in memory, and sends nowhere: each event in order, and the time spent on each screen
 * (onResume to onPause) and each named page (onPageStart to onPageEnd), in milliseconds.
 */
public class StatisticsAgent {
    private static final List<String> events = new ArrayList<String>();
    private static final Map<String, Long> started = new HashMap<String, Long>();
    private static final Map<String, Long> durations = new HashMap<String, Long>();

    public static synchronized void onEvent(Context context, String eventId) {
        events.add(eventId);
    }

    public static void onResume(Context context) {
        start("screen:" + context.getClass().getName());
    }

    public static void onPause(Context context) {
        end("screen:" + context.getClass().getName());
    }

    public static void onPageStart(String page) {
        start("page:" + page);
    }

    public static void onPageEnd(String page) {
        end("page:" + page);
    }

    private static synchronized void start(String key) {
        started.put(key, System.currentTimeMillis());
    }

    private static synchronized void end(String key) {
        Long since = started.remove(key);
        if (since != null) {
            Long total = durations.get(key);
            durations.put(key, (total == null ? 0L : total) + System.currentTimeMillis() - since);
        }
    }

    /** The events recorded so far, oldest first. */
    public static synchronized List<String> getEvents() {
        return new ArrayList<String>(events);
    }

    /** Time spent on a screen ("screen:" + class name) or page ("page:" + name), in ms. */
    public static synchronized long getDuration(String key) {
        Long total = durations.get(key);
        return total == null ? 0L : total;
    }
}
