package com.obdera.chinaacc.phone.course.model;

import java.io.Serializable;

/**
 * Study info texts shown on the study report card.
 */
public class DefaultValues implements Serializable {

    /**
     * Public fields, null until assigned. progress and duration are display text, not numbers.
     */
    public String author;

    public String title;

    public String progress;

    public String extra;

    public String subtitle;

    public String duration;
}
