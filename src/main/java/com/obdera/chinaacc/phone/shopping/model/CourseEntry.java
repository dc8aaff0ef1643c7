package com.obdera.chinaacc.phone.shopping.model;

import com.obdera.chinaacc.phone.shopping.cart.CourseItem;

/**
 * 课程的实体对象
 * 
 */
public class CourseEntry extends CourseItem {

    private String eduName;
    private String cardDescription;

    public void setEduName(String eduName) {
        this.eduName = eduName;
    }

    public void setCardDescription(String cardDescription) {
        this.cardDescription = cardDescription;
    }
}
