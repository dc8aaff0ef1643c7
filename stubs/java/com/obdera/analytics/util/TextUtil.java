package com.obdera.analytics.util;

/**
 * Stand-in for the outside analytics agent's TextUtil (com.obdera.analytics).
 */
public class TextUtil {

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
