/*
 * Holds one self-check point of a courseware video: its name, test id, open type, start time,
 * remark, note and courseware and course ids. It is filled through setters and passed between
 * Android components as a Parcelable. getBizType turns the open type into the numeric code that
 * saveErrorQuestions sends as bizType.
 */
package com.obdera.chinaacc.phone.course.player.pointtest;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 自检点测试实体类
 */
public class PointTest implements Parcelable {
    private String name;

    private String testId;

    private String openType;

    private int startTime;

    private String remark;

    private String note;

    private String cwId;

    private String siteCourseId;

    public String getCwId() {
        return cwId;
    }

    public void setCwId(String cwId) {
        this.cwId = cwId;
    }

    public String getSiteCourseId() {
        return siteCourseId;
    }

    public void setSiteCourseId(String siteCourseId) {
        this.siteCourseId = siteCourseId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTestId() {
        return testId;
    }

    public void setTestId(String testId) {
        this.testId = testId;
    }

    public String getOpenType() {
        return openType;
    }

    public void setOpenType(String openType) {
        this.openType = openType;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    /**
     * Maps openType "d" to 1, "z" to 2 and "t" to 3. Any other value, null included, falls back to
     * 1, so the result is always 1, 2 or 3.
     */
    public int getBizType() {
        if ("d".equals(openType)) return 1;
        else if ("z".equals(openType)) return 2;
        else if ("t".equals(openType)) return 3;
        return 1;
    }

    public PointTest() {

    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and one int, with no special objects
        // such as file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the fields in a fixed order, with startTime as an int between the strings. The
        // Parcel constructor reads them back in exactly this order, so adding or moving a field
        // means changing both methods together.
        dest.writeString(name);
        dest.writeString(testId);
        dest.writeString(openType);
        dest.writeInt(startTime);
        dest.writeString(remark);
        dest.writeString(note);
        dest.writeString(cwId);
        dest.writeString(siteCourseId);
    }

    public static final Creator<PointTest> CREATOR = new Creator<PointTest>() {
        @Override
        public PointTest createFromParcel(Parcel source) {
            return new PointTest(source);
        }

        @Override
        public PointTest[] newArray(int size) {
            return new PointTest[size];
        }
    };

    protected PointTest(Parcel in) {
        // CREATOR calls this constructor. Each read must match writeToParcel one for one, or
        // values land in the wrong fields and the int read shifts.
        name = in.readString();
        testId = in.readString();
        openType = in.readString();
        startTime = in.readInt();
        remark = in.readString();
        note = in.readString();
        cwId = in.readString();
        siteCourseId = in.readString();
    }
}
