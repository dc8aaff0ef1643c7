/*
 * One home row holding a course, a review or a topic, with type telling which. HomeDataParser sets
 * type "0" with a course, "1" with a review and "2" with a topic, and leaves the other two fields
 * null.
 */
package com.obdera.chinaacc.phone.home.model;

import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.chinaacc.phone.faq.entity.QuestionDetail;

import java.io.Serializable;

public class HomeSectionItem implements Serializable {

    private CwareInfo course;

    private ReviewExp review;

    private QuestionDetail topic;

    public CwareInfo getCourse() {
        return course;
    }

    public void setCourse(CwareInfo course) {
        this.course = course;
    }

    public ReviewExp getReview() {
        return review;
    }

    public void setReview(ReviewExp review) {
        this.review = review;
    }

    public QuestionDetail getTopic() {
        return topic;
    }

    public void setTopic(QuestionDetail topic) {
        this.topic = topic;
    }

    /**
     * Readers should check this before choosing a getter, since the fields for the other kinds
     * stay null.
     */
    private String type;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


}
