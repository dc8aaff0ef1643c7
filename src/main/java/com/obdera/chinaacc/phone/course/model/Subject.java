/*
 * Holds one major and the list of topics under it; several alias getters and setters read and
 * write the same three fields under other names. id and name are fields of their own and are not
 * tied to subjectCode or subjectName.
 */
package com.obdera.chinaacc.phone.course.model;

import java.io.Serializable;
import java.util.List;

/**
 * A major with its subjects (topics); id and name serve the callers that list other items.
 */
public class Subject implements Serializable {
    private String subjectCode;
    private String subjectName;
    private int sequence;
    private List<Topic> topics;
    private String id;
    private String name;

    public String getSubjectCode() {
        return subjectCode;
    }

    public void setSubjectCode(String subjectCode) {
        this.subjectCode = subjectCode;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * getMajorId, getMajorID and both of their setters all read or write subjectCode; getMajorName
     * reads subjectName. So setting any one of them changes what the others return.
     */
    public String getMajorId() {
        return getSubjectCode();
    }

    public void setMajorId(String value) {
        setSubjectCode(value);
    }

    public String getMajorID() {
        return getSubjectCode();
    }

    public void setMajorID(String value) {
        setSubjectCode(value);
    }

    public String getMajorName() {
        return getSubjectName();
    }

    public void setMajorName(String value) {
        setSubjectName(value);
    }

    /**
     * getSortOrder, setSortOrder and setOrder all act on sequence; setOrder has no matching
     * getter.
     */
    public int getSortOrder() {
        return getSequence();
    }

    public void setSortOrder(int value) {
        setSequence(value);
    }

    public void setOrder(int value) {
        setSequence(value);
    }

}
