/*
 * Serializable record of one question's right answer, the user's answer, an explanation, a score
 * and two flags, from which it derives the question's status code. getStatus is the only computed
 * method; getResultType, getUserScore, isSubjective, setComposite and setStatus are aliases onto
 * the same fields or onto getStatus.
 */
package com.obdera.chinaacc.phone.exam.newexam.data.entities;

import android.text.TextUtils;

import java.io.Serializable;

public class QuestionAnswer implements Serializable {

    private String questionId;
    private String rightAnswer;
    private String userAnswer;

    private String explanation;

    /**
     * True for a subjective answer, which the user scores himself.
     */
    private boolean submitted = false;
    private float score;

    /**
     * 0 means no override; any other value is returned by getStatus unchanged.
     */
    private int forcedStatus;

    public float getScore() {
        return score;
    }

    public void setScore(float score) {
        this.score = score;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public String getRightAnswer() {
        return rightAnswer;
    }

    public void setRightAnswer(String rightAnswer) {
        this.rightAnswer = rightAnswer;
    }

    public String getUserAnswer() {
        return this.userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public QuestionAnswer() {
    }

    public QuestionAnswer(String questionId, String rightAnswer, String userAnswer, boolean submitted) {
        this.questionId = questionId;
        this.rightAnswer = rightAnswer;
        this.userAnswer = userAnswer;
        this.submitted = submitted;
    }

    public void setSubmitted(boolean submitted) {
        this.submitted = submitted;
    }

    public boolean isSubmitted() {
        return submitted;
    }

    public void setForcedStatus(int forcedStatus) {
        this.forcedStatus = forcedStatus;
    }

    public int getStatus() {
        int questionState;
        // Checked first, so a status set through setForcedStatus or setStatus wins over any answer
        // comparison.
        if (this.forcedStatus != 0) {
            questionState = this.forcedStatus;
        } else if (TextUtils.isEmpty(rightAnswer)) {
            if (this.forcedStatus == 1) {
                questionState = 1;
            } else {
                questionState = -1;
            }
        } else {
            // With a right answer present: an empty user answer gives 2, a submitted answer gives
            // 12 without comparing, otherwise a case-sensitive String.equals decides 1 or -1; e.g.
            // right "AB", user "BA" gives -1.
            String answer = getUserAnswer();
            if (TextUtils.isEmpty(answer)) {
                questionState = 2;
            } else if (submitted) {
                questionState = 12;
            } else if (answer.equals(rightAnswer)) {
                questionState = 1;
            } else {
                questionState = -1;
            }
        }
        return questionState;
    }

    public float getUserScore() {
        return score;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = explanation;
    }

    public void setComposite(boolean composite) {
        setSubmitted(composite);
    }

    /**
     * Returns the same flag that setSubmitted and setComposite write.
     */
    public boolean isSubjective() {
        return submitted;
    }

    public void setStatus(int status) {
        setForcedStatus(status);
    }

    /**
     * Same as getStatus: 1 right, -1 wrong.
     */
    public int getResultType() {
        // Besides 1 and -1 this can return 2, 12 or any forced status.
        return getStatus();
    }

}
