package com.obdera.chinaacc.phone.shopping.model;

import com.obdera.chinaacc.phone.shopping.cart.CourseItem;

/**
 * 课程的实体对象
 * 
 */
public class CourseEntry extends CourseItem {
}
