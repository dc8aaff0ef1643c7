/*
 * Serializable entry for one answer-card part with a title, a position and a state code;
 * AnswerSheetHost.getPartQuestionCount reads position as that part's question count, so the field
 * serves as more than a page index.
 */
package com.obdera.chinaacc.phone.exam.newexam.data.entities;

import java.io.Serializable;

public class QuestionState implements Serializable
{
    private String title;
    private int position;
    private int state;

    public String getTitle()
    {
        return title;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    /**
     * 该题的页面位置
     */
    public int getPosition()
    {
        return position;
    }

    public void setPosition(int position)
    {
        this.position = position;
    }

    /**
     * 该题的状态
     */
    public int getState()
    {
        return state;
    }

    public void setState(int state)
    {
        this.state = state;
    }
}
