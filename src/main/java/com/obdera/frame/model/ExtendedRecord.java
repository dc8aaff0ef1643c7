package com.obdera.frame.model;

/**
 * A {@link BaseRecord} with a label and a note (the real name and mobile number of a registration).
 */
public class ExtendedRecord extends BaseRecord {

    /**
     * Adds fields only; code reading a BaseRecord ignores label and note.
     */
    public String label;
    public String note;
}
