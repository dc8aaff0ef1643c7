/*
 * Serializable bean holding the ids that RequestUrlBuilder reads to build signed URLs for one
 * question: exam, paper, question, module and operation ids, plus the base URL the signed query is
 * appended to. Fields are set through setters and read back as stored, with no checks.
 */
package com.obdera.chinaacc.phone.train.model;

import java.io.Serializable;

public class QuestionDetail implements Serializable {
	private String name;
	/**
	 * The only numeric id. RequestUrlBuilder puts it into the target address and into the hashed
	 * sx id input.
	 */
	private int examId;
	private String paperId;
	private String questionId;
	private String moduleId;
	/**
	 * The signed query string is appended directly to this value with no '?' or '&' added, so it
	 * must already end where parameters can follow.
	 */
	private String baseUrl;
	private String operationId;
	private String extra;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setExamId(int examId) {
		this.examId = examId;
	}

	public int getExamId() {
		return examId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public String getPaperId() {
		return paperId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setModuleId(String moduleId) {
		this.moduleId = moduleId;
	}

	public String getModuleId() {
		return moduleId;
	}

	public void setBaseUrl(String baseUrl) {
		this.baseUrl = baseUrl;
	}

	public String getBaseUrl() {
		return baseUrl;
	}

	public void setOperationId(String operationId) {
		this.operationId = operationId;
	}

	public String getOperationId() {
		return operationId;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public String getExtra() {
		return extra;
	}
}
