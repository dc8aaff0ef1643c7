package com.obdera.chinaacc.phone.course.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Lessons of a class and the index to start playing at.
 */
public class LessonGroup implements Serializable {

    /**
     * Defaults to 0, which starts at the first lesson; lessons stays null until assigned.
     */
    public int count;

    public ArrayList<Lesson> lessons;
}
