package com.obdera.frame.model;

/**
 * A key and a value.
 */
public class StringPair {

    /**
     * Mutable public fields; every holder sees changes made through any reference.
     */
    public String key;
    public String value;

    public StringPair(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
