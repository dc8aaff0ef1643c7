/*
 * Plain mutable holder pairing a question's type string with its content string, with no logic of
 * its own.
 */
package com.obdera.chinaacc.phone.exam.newexam.data.entities;

public class QuestionContent {
    private String type;
    private String content;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
