package com.obdera.frame.data;

import java.io.Serializable;

/**
 * The item a user selected in a list, passed on in an intent (the device chosen for unbinding).
 */
public class SelectInfo implements Serializable {

    /**
     * Fixed so serialized instances still read back after compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    private String id;

    public SelectInfo(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
