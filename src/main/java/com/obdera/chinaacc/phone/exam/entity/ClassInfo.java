/*
 * Serializable bean of five String fields with plain getters and setters and no checks. Each
 * field's comment names the option column it carries, which is not the field's name; className,
 * for example, carries updateTime.
 */
package com.obdera.chinaacc.phone.exam.entity;

import java.io.Serializable;

/**
 * One option row of a question.
 */
public class ClassInfo implements Serializable {

	/** questionID */
	private String teacher;
	/** quesOption */
	private String school;
	/** sequence */
	private String subject;
	/** quesValue */
	private String grade;
	/** updateTime */
	private String className;

	public String getTeacher() {
		return teacher;
	}

	public void setTeacher(String teacher) {
		this.teacher = teacher;
	}

	public String getSchool() {
		return school;
	}

	public void setSchool(String school) {
		this.school = school;
	}

	public String getSubject() {
		return subject;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public String getGrade() {
		return grade;
	}

	public void setGrade(String grade) {
		this.grade = grade;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

}
