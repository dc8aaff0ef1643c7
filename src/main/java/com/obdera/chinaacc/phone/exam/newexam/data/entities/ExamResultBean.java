/*
 * Holds a finished exam's result (counts of right, wrong and undone questions, score, total score,
 * duration, answers, remark and paper details) and passes it between Android components as a
 * Parcelable. Several methods are aliases onto the same field: setTitle writes paperName,
 * setSpendTime and getUsedTime use duration, and getRightRate reads accuracy. writeToParcel and
 * the Parcel constructor must list fields in the same order, and only nine fields travel through a
 * Parcel.
 */
package com.obdera.chinaacc.phone.exam.newexam.data.entities;

import android.os.Parcel;
import android.os.Parcelable;

public class ExamResultBean implements Parcelable {

    private int totalCount;
    private int rightCount;
    private int wrongCount;
    private int undoCount;
    private double score;
    private double totalScore;
    private int duration;
    private String userAnswers;
    private String remark;
    private String paperName;
    private String paperId;
    private String useTime;
    private int answeredCount;
    private double accuracy;

    /**
     * 设置试卷名称
     */
    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public void setTitle(String title) {
        setPaperName(title);
    }

    public void setPaperId(String paperId) {
        this.paperId = paperId;
    }

    public void setUseTime(String useTime) {
        this.useTime = useTime;
    }

    public void setAnsweredCount(int answeredCount) {
        this.answeredCount = answeredCount;
    }

    /** 正确率，百分数 */
    public void setAccuracy(double accuracy) {
        this.accuracy = accuracy;
    }

    /**
     * Returns whatever setAccuracy stored; nothing here derives it from rightCount and totalCount.
     */
    public double getRightRate() {
        return accuracy;
    }

    /** 用时（秒） */
    public void setSpendTime(int spendTime) {
        // Alias of setDuration, so getUsedTime and getDuration return the same value.
        setDuration(spendTime);
    }

    public int getUsedTime() {
        return duration;
    }

    public int getRightCount() {
        return rightCount;
    }

    public void setRightCount(int rightCount) {
        this.rightCount = rightCount;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setUserAnswers(String userAnswers) {
        this.userAnswers = userAnswers;
    }

    public int getWrongCount() {
        return wrongCount;
    }

    public void setWrongCount(int wrongCount) {
        this.wrongCount = wrongCount;
    }

    public double getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(double totalScore) {
        this.totalScore = totalScore;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getUndoCount() {
        return undoCount;
    }

    public void setUndoCount(int undoCount) {
        this.undoCount = undoCount;
    }

    public ExamResultBean() {
    }

    /**
     * Rebuilds instances through the protected Parcel constructor; newArray only allocates an
     * array of nulls.
     */
    public static final Creator<ExamResultBean> CREATOR = new Creator<ExamResultBean>() {
        @Override
        public ExamResultBean createFromParcel(Parcel in) {
            return new ExamResultBean(in);
        }

        @Override
        public ExamResultBean[] newArray(int size) {
            return new ExamResultBean[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Nine fields are written, ints and doubles first and the two strings last; paperName,
        // paperId, useTime, answeredCount and accuracy are not written, so an instance read back
        // has them null or zero.
        dest.writeInt(this.totalCount);
        dest.writeInt(this.rightCount);
        dest.writeInt(this.wrongCount);
        dest.writeInt(this.undoCount);
        dest.writeDouble(this.score);
        dest.writeDouble(this.totalScore);
        dest.writeInt(this.duration);
        dest.writeString(this.userAnswers);
        dest.writeString(this.remark);
    }

    protected ExamResultBean(Parcel in) {
        // Reads in exactly the order writeToParcel wrote; adding, removing or reordering a field
        // on one side only shifts every later value.
        this.totalCount = in.readInt();
        this.rightCount = in.readInt();
        this.wrongCount = in.readInt();
        this.undoCount = in.readInt();
        this.score = in.readDouble();
        this.totalScore = in.readDouble();
        this.duration = in.readInt();
        this.userAnswers = in.readString();
        this.remark = in.readString();
    }
}
