package cn.jpush.android.api;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stand-in for JPush's JPushInterface (cn.jpush.android.api), the push service's client. It keeps
 * this device's alias, tags, push hours and started/stopped state in memory and answers every
 * alias and tag call with success (code 0); it has no push server, so it delivers no pushes by
 * itself. The EXTRA_ keys are the ones a push intent carries.
 */
public class JPushInterface {
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    /** The actions of the intents a push comes in (JPush sends them to the app's receiver). */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    private static boolean started;
    private static String alias;
    private static Set<String> tags = Collections.emptySet();
    private static Set<Integer> pushDays;
    private static int pushStartHour = 0;
    private static int pushEndHour = 23;

    /** The stand-in writes no log of its own. */
    public static void setDebugMode(boolean debug) {
    }

    public static synchronized void init(Context context) {
        started = true;
    }

    public static synchronized void stopPush(Context context) {
        started = false;
    }

    public static synchronized boolean isPushStopped(Context context) {
        return !started;
    }

    /** Push needs no runtime permission here. */
    public static void requestPermission(Context context) {
    }

    /**
     * Does nothing; JPush's onResume and onPause report the screen's use to its statistics.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    /**
     * Keeps the tags JPush accepts: 1 to 40 bytes of letters, digits, '_' and the marks
     * !@#$&*+=.| (letters include Chinese characters).
     */
    public static Set<String> filterValidTags(Set<String> given) {
        Set<String> valid = new LinkedHashSet<String>();
        if (given != null) {
            for (String tag : given) {
                if (tag != null && !tag.isEmpty() && tag.getBytes(StandardCharsets.UTF_8).length <= 40
                        && tag.matches("[\\p{L}\\p{N}_!@#$&*+=.|]+")) {
                    valid.add(tag);
                }
            }
        }
        return valid;
    }

    public static void setAliasAndTags(Context context, String newAlias, Set<String> newTags,
            TagAliasCallback callback) {
        synchronized (JPushInterface.class) {
            if (newAlias != null) {
                alias = newAlias;
            }
            if (newTags != null) {
                tags = new LinkedHashSet<String>(newTags);
            }
        }
        if (callback != null) {
            // Answers at once, with success, on the caller's thread; JPush answers later, after
            // its server replies, and may give an error code.
            callback.gotResult(0, newAlias, newTags);
        }
    }

    public static void setAlias(Context context, String newAlias, TagAliasCallback callback) {
        setAliasAndTags(context, newAlias, null, callback);
    }

    public static void setTags(Context context, Set<String> newTags, TagAliasCallback callback) {
        setAliasAndTags(context, null, newTags, callback);
    }

    /** Days are 0 (Sunday) to 6; null means every day. */
    public static synchronized void setPushTime(Context context, Set<Integer> days, int startHour, int endHour) {
        pushDays = days == null ? null : new LinkedHashSet<Integer>(days);
        pushStartHour = startHour;
        pushEndHour = endHour;
    }

    public static synchronized String getAlias() {
        return alias;
    }

    public static synchronized Set<String> getTags() {
        return Collections.unmodifiableSet(tags);
    }

    /** Whether a push may be shown on the given day (0 = Sunday) and hour. */
    public static synchronized boolean isPushTime(int day, int hour) {
        return (pushDays == null || pushDays.contains(day)) && hour >= pushStartHour && hour <= pushEndHour;
    }
}
