package com.obdera.chinaacc.phone.course.model;

import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import java.io.Serializable;

/**
 * A home banner category: its code and label (the faq indicator's category item; label is its name).
 */
public class Category extends CategoryItem implements Serializable {

    /**
     * label and name are one value; setting either changes both.
     */
    public String getLabel() {
        return getName();
    }

    public void setLabel(String value) {
        setName(value);
    }

}
