/*
 * Serializable bean for one question, in which many accessor names map onto few fields. paperId
 * backs getQuestionId and getQuestionCode, and paperName backs getParentId. totalCount backs
 * getQuesTypeId, getQuestionType, getType and getQuesType. subjectCode backs getContent and
 * getQuestionName, and chapterName backs getScore and getQuestionScore. A value set through any
 * name reads back through all the others, so renaming or retyping one field changes every alias of
 * it.
 */
package com.obdera.chinaacc.phone.exam.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One question of a paper, a practice list or a point test (not a whole paper).
 * Several names stand for one value: each value has one field and the other names are aliases.
 */
public class ExamPaper implements Serializable {

	/** questionID */
	private String paperId;
	/** parentID, "0" for a top-level question */
	private String paperName;
	/** quesTypeID: 1 single, 2 multiple, 3 true/false, 4 short answer, 5 composite */
	private int totalCount;
	/** quesViewType */
	private String timeLimit;
	/** content (HTML) */
	private String subjectCode;
	/** content of the parent question */
	private String creatorName;
	/** title of the part or question type */
	private String totalText;
	/** siteCourseID */
	private String title;
	/** the user's answer */
	private String remark;
	/** the right answer */
	private String sectionName;
	/** the analysis */
	private String sectionName2;
	/** the score of the question */
	private float chapterName;
	/** the split (partial) score */
	private float avgScore;
	/**
	 * description has no column comment; getLimitMinute is its alias, so one instance cannot hold
	 * a description and a separate time limit.
	 */
	private String description;
	/** createTime */
	private String examDate;
	/** status */
	private String createTime;
	/** creator */
	private String updateTime;
	/** modifyStatus */
	private String tag;
	/** how many times the question was answered */
	private String lastDoneTime;
	/** percent of right answers */
	private String lastScore;
	/**
	 * status and paperType have no aliases; started and finished start as false.
	 */
	private String status;
	private String paperType;
	private boolean started;
	private boolean finished;
	/** knowledge points of the question */
	private List faqList;
	/** the options */
	private ArrayList<AnswerItem> answerItems;

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	/**
	 * Reads the same field as getPaperId, which the field comment ties to questionID.
	 */
	public String getQuestionId() {
		return paperId;
	}

	public void setQuestionId(String paperId) {
		this.paperId = paperId;
	}

	public String getQuestionCode() {
		return paperId;
	}

	public void setQuestionCode(String paperId) {
		this.paperId = paperId;
	}

	public String getPaperName() {
		return paperName;
	}

	public void setPaperName(String paperName) {
		this.paperName = paperName;
	}

	/**
	 * Returns a String, so compare it with equals, as in "0".equals(getParentId()), not with ==.
	 */
	public String getParentId() {
		return paperName;
	}

	public void setParentId(String paperName) {
		this.paperName = paperName;
	}

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}

	/**
	 * Four getters return totalCount: getTotalCount, getQuesTypeId, getQuestionType and getType.
	 * The value is 0 until one of their setters runs.
	 */
	public int getQuesTypeId() {
		return totalCount;
	}

	public void setQuesTypeId(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getQuestionType() {
		return totalCount;
	}

	public void setQuestionType(int totalCount) {
		this.totalCount = totalCount;
	}

	public int getType() {
		return totalCount;
	}

	public void setType(int totalCount) {
		this.totalCount = totalCount;
	}

	public String getTimeLimit() {
		return timeLimit;
	}

	public void setTimeLimit(String timeLimit) {
		this.timeLimit = timeLimit;
	}

	/**
	 * Reads timeLimit, the field that holds quesViewType.
	 */
	public String getQuesViewType() {
		return timeLimit;
	}

	public void setQuesViewType(String timeLimit) {
		this.timeLimit = timeLimit;
	}

	public String getSubjectCode() {
		return subjectCode;
	}

	public void setSubjectCode(String subjectCode) {
		this.subjectCode = subjectCode;
	}

	/**
	 * Content and question name share subjectCode, so setQuestionName overwrites the HTML content.
	 */
	public String getContent() {
		return subjectCode;
	}

	public void setContent(String subjectCode) {
		this.subjectCode = subjectCode;
	}

	public String getQuestionName() {
		return subjectCode;
	}

	public void setQuestionName(String subjectCode) {
		this.subjectCode = subjectCode;
	}

	public String getCreatorName() {
		return creatorName;
	}

	public void setCreatorName(String creatorName) {
		this.creatorName = creatorName;
	}

	/**
	 * setCreatorName and setParentContent write the same field.
	 */
	public String getParentContent() {
		return creatorName;
	}

	public void setParentContent(String creatorName) {
		this.creatorName = creatorName;
	}

	public String getTotalText() {
		return totalText;
	}

	public void setTotalText(String totalText) {
		this.totalText = totalText;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * title holds the siteCourseID, so getTitle and getSiteCourseId return the same string.
	 */
	public String getSiteCourseId() {
		return title;
	}

	public void setSiteCourseId(String title) {
		this.title = title;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * The user's answer lives in remark, so getRemark and getUserAnswer return one value.
	 */
	public String getUserAnswer() {
		return remark;
	}

	public void setUserAnswer(String remark) {
		this.remark = remark;
	}

	public String getSectionName() {
		return sectionName;
	}

	public void setSectionName(String sectionName) {
		this.sectionName = sectionName;
	}

	/**
	 * getSectionName, getAnswer and getRightAnswer all read sectionName, the right answer. The
	 * user's answer is kept apart in remark, which lets the two be compared.
	 */
	public String getAnswer() {
		return sectionName;
	}

	public void setAnswer(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getRightAnswer() {
		return sectionName;
	}

	public void setRightAnswer(String sectionName) {
		this.sectionName = sectionName;
	}

	public String getSectionName2() {
		return sectionName2;
	}

	public void setSectionName2(String sectionName2) {
		this.sectionName2 = sectionName2;
	}

	/**
	 * The analysis text lives in sectionName2.
	 */
	public String getAnalysis() {
		return sectionName2;
	}

	public void setAnalysis(String sectionName2) {
		this.sectionName2 = sectionName2;
	}

	public float getChapterName() {
		return chapterName;
	}

	public void setChapterName(float chapterName) {
		this.chapterName = chapterName;
	}

	/**
	 * The score is a float kept in chapterName; after setScore(2.5f), getChapterName and
	 * getQuestionScore also return 2.5.
	 */
	public float getScore() {
		return chapterName;
	}

	public void setScore(float chapterName) {
		this.chapterName = chapterName;
	}

	public float getQuestionScore() {
		return chapterName;
	}

	public void setQuestionScore(float chapterName) {
		this.chapterName = chapterName;
	}

	public float getAvgScore() {
		return avgScore;
	}

	public void setAvgScore(float avgScore) {
		this.avgScore = avgScore;
	}

	/**
	 * The split score shares avgScore and is 0.0 until set.
	 */
	public float getSplitScore() {
		return avgScore;
	}

	public void setSplitScore(float avgScore) {
		this.avgScore = avgScore;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLimitMinute() {
		return description;
	}

	public void setLimitMinute(String description) {
		this.description = description;
	}

	public String getExamDate() {
		return examDate;
	}

	public void setExamDate(String examDate) {
		this.examDate = examDate;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(String updateTime) {
		this.updateTime = updateTime;
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public String getLastDoneTime() {
		return lastDoneTime;
	}

	public void setLastDoneTime(String lastDoneTime) {
		this.lastDoneTime = lastDoneTime;
	}

	public String getLastScore() {
		return lastScore;
	}

	public void setLastScore(String lastScore) {
		this.lastScore = lastScore;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getPaperType() {
		return paperType;
	}

	public void setPaperType(String paperType) {
		this.paperType = paperType;
	}

	public boolean getStarted() {
		return started;
	}

	public void setStarted(boolean started) {
		this.started = started;
	}

	public boolean getFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	/**
	 * A raw List, so element types are not checked and callers cast what they read.
	 */
	public List getFaqList() {
		return faqList;
	}

	public void setFaqList(List faqList) {
		this.faqList = faqList;
	}

	public ArrayList<AnswerItem> getAnswerItems() {
		return answerItems;
	}

	/**
	 * Alias of getAnswerItems; both return the stored list itself.
	 */
	public ArrayList<AnswerItem> getOptions() {
		return answerItems;
	}

	public void setAnswerItems(List<AnswerItem> answerItems) {
		// A null list stays null, and an ArrayList is kept by reference. Any other List, such as
		// an Arrays.asList result, is copied into a new ArrayList so the getters can return
		// ArrayList. A copied list no longer follows the caller's later changes.
		this.answerItems = answerItems == null || answerItems instanceof ArrayList ? (ArrayList<AnswerItem>) answerItems
				: new ArrayList<AnswerItem>(answerItems);
	}

	/**
	 * Delegates so both setter names get the same null and copy handling.
	 */
	public void setOptions(List<AnswerItem> options) {
		setAnswerItems(options);
	}

	/** quesType as text, as the submit payloads send it */
	public String getQuesType() {
		// Text form of totalCount: type 2 gives "2", and a type never set gives "0".
		return String.valueOf(totalCount);
	}

}
