/*
 * Carries a parsed class catalogue between screens as plain settable fields. The lists are stored
 * and returned by reference, so a caller that edits a list it got here edits the catalogue's own
 * list.
 */
package com.obdera.chinaacc.phone.course.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A class catalogue: its chapters, its lessons and (as title) the catalogue's update time.
 */
public class CourseChapters implements Serializable {
    private ArrayList<Unit> units;
    private List<Lesson> lessons;
    private String title;

    public ArrayList<Unit> getUnits() {
        return units;
    }

    public void setUnits(ArrayList<Unit> units) {
        this.units = units;
    }

    public List<Lesson> getLessons() {
        return lessons;
    }

    public void setLessons(List<Lesson> lessons) {
        this.lessons = lessons;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the same list object as getUnits, not a copy, and null until setUnits is called;
     * getVideos works the same way for lessons.
     */
    public ArrayList<Unit> getVideoParts() {
        return getUnits();
    }

    public List<Lesson> getVideos() {
        return getLessons();
    }

}
