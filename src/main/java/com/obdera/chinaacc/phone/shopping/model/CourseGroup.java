/*
 * Public-field holder of a titled course list; nothing ties count to courses.size().
 */
package com.obdera.chinaacc.phone.shopping.model;

import com.obdera.chinaacc.phone.shopping.cart.CourseItem;

import java.util.List;

public class CourseGroup {

    public int count;
    public String title;
    public List<CourseItem> courses;
}
