package com.obdera.frame.model;

/**
 * A record of a key and a value (a user name and password for a login request).
 */
public class BaseRecord {

    /**
     * Plain public fields; readers must handle null in either.
     */
    public String key;
    public String value;
}
