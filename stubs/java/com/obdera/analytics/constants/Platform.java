package com.obdera.analytics.constants;

/**
 * Stand-in for the outside analytics agent's Platform constants (com.obdera.analytics): the kind
 * of client that sends the data.
 */
public enum Platform {
    ANDROID_MOBILE
}
