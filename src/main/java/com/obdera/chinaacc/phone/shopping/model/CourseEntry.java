package com.obdera.chinaacc.phone.shopping.model;

import com.obdera.chinaacc.phone.shopping.cart.CourseItem;

/**
 * 课程的实体对象
 * 
 */
public class CourseEntry extends CourseItem {

    /** The major (edu) name, shown after the subject as the cart row's second name. */
    public void setEduName(String eduName) {
        setSubCourseName(eduName);
    }

    /** The card's description, shown in brackets after the course title. */
    public void setCardDescription(String cardDescription) {
        setExtraInfo(cardDescription);
    }
}
