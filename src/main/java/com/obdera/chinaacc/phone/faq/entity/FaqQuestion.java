/*
 * Holds one question as a wide plain bean: ids, board and course details, text, images, voice,
 * flags, an attached FaqAnswer and local status. Every id is a String except the int faqId and id,
 * and two setQuestionId overloads feed the same String field. Apart from that overload, no setter
 * touches a second field, so related values such as isAnswer, answered and answer are kept in step
 * only by the callers. ChapterQuestion extends it. With no serialVersionUID declared, Java derives
 * one from the class shape, so changing fields stops earlier serialized instances from being read
 * back.
 */
package com.obdera.chinaacc.phone.faq.entity;

import java.io.Serializable;
import java.util.List;

/**
 * A question of the Q&A: what the user asked, where from, its answer and its local state (submitStatus: "1" sent, "2" a draft); playing and voiceLength are the voice bar's state in the lists.
 */
public class FaqQuestion implements Serializable {

	/**
	 * Filled by either setQuestionId overload; the int one stores its decimal text, so
	 * setQuestionId(42) makes getQuestionId() return "42" and setQuestionId(-1) gives "-1". There
	 * is no int getter, so a caller needing a number parses the string.
	 */
	private String questionId;
	/**
	 * questionIdRaw is a separate field; neither setQuestionId overload writes it, so the two can
	 * differ.
	 */
	private String questionIdRaw;
	/**
	 * faqId and id are the two int ids; each reads 0 until set, so 0 also stands for an unset
	 * value.
	 */
	private int faqId;
	private int id;
	private String topicId;
	/**
	 * parentId, replyId and answerId are strings, so an empty string and null are distinct, and
	 * neither case is checked here.
	 */
	private String parentId;
	private String replyId;
	private String answerId;
	private String categoryId;
	private String courseId;
	private String courseName;
	private String boardId;
	private String boardName;
	private String siteCourseId;
	private String majorId;
	private String subjectId;
	private String paperId;
	/**
	 * The field name begins with a capital, as do CNo, CNoName, QNo and QNoName below; the
	 * accessors put get or set in front without changing the case.
	 */
	private String QPaperId;
	private String sceneCode;
	private String sceneTitle;
	private String questionSource;
	private String questionPic;
	/**
	 * difficulty reads 0 until set, and nothing here bounds its range.
	 */
	private int difficulty;
	private String domain;
	private String widgetCode;
	private String chapterId;
	private String displayMode;
	private String questionType;
	/**
	 * uid and userId are separate fields; each setter writes only its own, so they can hold
	 * different values.
	 */
	private String uid;
	private String userId;
	private String title;
	private String content;
	private String questionContext;
	private String note;
	/**
	 * Both lists are stored and returned by reference with no copy, so a caller adding to
	 * getImages() changes this question; each is null until set, and neither setter keeps the
	 * other in step.
	 */
	private List<String> images;
	private List<String> imageUrls;
	/**
	 * questionImage and armImage are single strings kept apart from the two lists; setting a list
	 * does not fill them.
	 */
	private String questionImage;
	private String armImage;
	/**
	 * voicePath and voiceUrl are independent; nothing here derives one from the other.
	 */
	private String voicePath;
	private String voiceUrl;
	private String CNo;
	private String CNoName;
	private String QNo;
	private String QNoName;
	private String source;
	/**
	 * flag, faqFlag and questionFlag are three independent strings; each setter writes only its
	 * own field.
	 */
	private String flag;
	private String faqFlag;
	private String faqType;
	private String questionFlag;
	private String faqFloor;
	/**
	 * isTopic and essential are strings while isAnswer below is an int, so the first two are
	 * compared with equals and the third with ==.
	 */
	private String isTopic;
	private String essential;
	/**
	 * isAnswer reads 0 until set and has no link to answer or answered: setting answer leaves
	 * isAnswer and answered unchanged.
	 */
	private int isAnswer;
	/**
	 * Holds a FaqAnswer by reference; it is null until setAnswer runs, so callers check it before
	 * reading its fields, and answerCount is not derived from it.
	 */
	private FaqAnswer answer;
	private int answerCount;
	private String answered;
	/**
	 * submitStatus is a String while updateStatus is an int, in line with the faq_question table,
	 * which declares submitStatus TEXT and updateStatus INTEGER.
	 */
	private String submitStatus;
	private int updateStatus;
	private String readFlag;
	private String daily;
	/**
	 * createTime and updateTime are plain strings with no parsing or format check here; the
	 * faq_question table declares its updatetime column as DATE.
	 */
	private String createTime;
	private String updateTime;
	private String code;
	/**
	 * playing and voiceLength are public with no accessors; they start false and 0 and, unlike the
	 * private fields, any code holding the object writes them directly.
	 */
	public boolean playing;
	public int voiceLength;

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public String getQuestionIdRaw() {
		return questionIdRaw;
	}

	public void setQuestionIdRaw(String questionIdRaw) {
		this.questionIdRaw = questionIdRaw;
	}

	public int getFaqId() {
		return faqId;
	}

	public void setFaqId(int faqId) {
		this.faqId = faqId;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTopicId() {
		return topicId;
	}

	public void setTopicId(String topicId) {
		this.topicId = topicId;
	}

	public String getParentId() {
		return parentId;
	}

	public void setParentId(String parentId) {
		this.parentId = parentId;
	}

	public String getReplyId() {
		return replyId;
	}

	public void setReplyId(String replyId) {
		this.replyId = replyId;
	}

	public String getAnswerId() {
		return answerId;
	}

	public void setAnswerId(String answerId) {
		this.answerId = answerId;
	}

	public String getCategoryId() {
		return categoryId;
	}

	public void setCategoryId(String categoryId) {
		this.categoryId = categoryId;
	}

	public String getCourseId() {
		return courseId;
	}

	public void setCourseId(String courseId) {
		this.courseId = courseId;
	}

	public String getCourseName() {
		return courseName;
	}

	public void setCourseName(String courseName) {
		this.courseName = courseName;
	}

	public String getBoardId() {
		return boardId;
	}

	public void setBoardId(String boardId) {
		this.boardId = boardId;
	}

	public String getBoardName() {
		return boardName;
	}

	public void setBoardName(String boardName) {
		this.boardName = boardName;
	}

	public String getSiteCourseId() {
		return siteCourseId;
	}

	public void setSiteCourseId(String siteCourseId) {
		this.siteCourseId = siteCourseId;
	}

	public String getMajorId() {
		return majorId;
	}

	public void setMajorId(String majorId) {
		this.majorId = majorId;
	}

	public String getSubjectId() {
		return subjectId;
	}

	public void setSubjectId(String subjectId) {
		this.subjectId = subjectId;
	}

	public String getPaperId() {
		return paperId;
	}

	public void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public String getQPaperId() {
		return QPaperId;
	}

	public void setQPaperId(String QPaperId) {
		this.QPaperId = QPaperId;
	}

	public String getSceneCode() {
		return sceneCode;
	}

	public void setSceneCode(String sceneCode) {
		this.sceneCode = sceneCode;
	}

	public String getSceneTitle() {
		return sceneTitle;
	}

	public void setSceneTitle(String sceneTitle) {
		this.sceneTitle = sceneTitle;
	}

	public String getQuestionSource() {
		return questionSource;
	}

	public void setQuestionSource(String questionSource) {
		this.questionSource = questionSource;
	}

	public String getQuestionPic() {
		return questionPic;
	}

	public void setQuestionPic(String questionPic) {
		this.questionPic = questionPic;
	}

	public int getDifficulty() {
		return difficulty;
	}

	public void setDifficulty(int difficulty) {
		this.difficulty = difficulty;
	}

	public String getDomain() {
		return domain;
	}

	public void setDomain(String domain) {
		this.domain = domain;
	}

	public String getWidgetCode() {
		return widgetCode;
	}

	public void setWidgetCode(String widgetCode) {
		this.widgetCode = widgetCode;
	}

	public String getChapterId() {
		return chapterId;
	}

	public void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public String getDisplayMode() {
		return displayMode;
	}

	public void setDisplayMode(String displayMode) {
		this.displayMode = displayMode;
	}

	public String getQuestionType() {
		return questionType;
	}

	public void setQuestionType(String questionType) {
		this.questionType = questionType;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getQuestionContext() {
		return questionContext;
	}

	public void setQuestionContext(String questionContext) {
		this.questionContext = questionContext;
	}

	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	public List<String> getImages() {
		return images;
	}

	public void setImages(List<String> images) {
		this.images = images;
	}

	public List<String> getImageUrls() {
		return imageUrls;
	}

	public void setImageUrls(List<String> imageUrls) {
		this.imageUrls = imageUrls;
	}

	public String getQuestionImage() {
		return questionImage;
	}

	public void setQuestionImage(String questionImage) {
		this.questionImage = questionImage;
	}

	public String getArmImage() {
		return armImage;
	}

	public void setArmImage(String armImage) {
		this.armImage = armImage;
	}

	public String getVoicePath() {
		return voicePath;
	}

	public void setVoicePath(String voicePath) {
		this.voicePath = voicePath;
	}

	public String getVoiceUrl() {
		return voiceUrl;
	}

	public void setVoiceUrl(String voiceUrl) {
		this.voiceUrl = voiceUrl;
	}

	public String getCNo() {
		return CNo;
	}

	public void setCNo(String CNo) {
		this.CNo = CNo;
	}

	public String getCNoName() {
		return CNoName;
	}

	public void setCNoName(String CNoName) {
		this.CNoName = CNoName;
	}

	public String getQNo() {
		return QNo;
	}

	public void setQNo(String QNo) {
		this.QNo = QNo;
	}

	public String getQNoName() {
		return QNoName;
	}

	public void setQNoName(String QNoName) {
		this.QNoName = QNoName;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public String getFaqFlag() {
		return faqFlag;
	}

	public void setFaqFlag(String faqFlag) {
		this.faqFlag = faqFlag;
	}

	public String getFaqType() {
		return faqType;
	}

	public void setFaqType(String faqType) {
		this.faqType = faqType;
	}

	public String getQuestionFlag() {
		return questionFlag;
	}

	public void setQuestionFlag(String questionFlag) {
		this.questionFlag = questionFlag;
	}

	public String getFaqFloor() {
		return faqFloor;
	}

	public void setFaqFloor(String faqFloor) {
		this.faqFloor = faqFloor;
	}

	public String getIsTopic() {
		return isTopic;
	}

	public void setIsTopic(String isTopic) {
		this.isTopic = isTopic;
	}

	public String getEssential() {
		return essential;
	}

	public void setEssential(String essential) {
		this.essential = essential;
	}

	public int getIsAnswer() {
		return isAnswer;
	}

	public void setIsAnswer(int isAnswer) {
		this.isAnswer = isAnswer;
	}

	public FaqAnswer getAnswer() {
		return answer;
	}

	public void setAnswer(FaqAnswer answer) {
		this.answer = answer;
	}

	public int getAnswerCount() {
		return answerCount;
	}

	public void setAnswerCount(int answerCount) {
		this.answerCount = answerCount;
	}

	public String getAnswered() {
		return answered;
	}

	public void setAnswered(String answered) {
		this.answered = answered;
	}

	public String getSubmitStatus() {
		return submitStatus;
	}

	public void setSubmitStatus(String submitStatus) {
		this.submitStatus = submitStatus;
	}

	public int getUpdateStatus() {
		return updateStatus;
	}

	public void setUpdateStatus(int updateStatus) {
		this.updateStatus = updateStatus;
	}

	public String getReadFlag() {
		return readFlag;
	}

	public void setReadFlag(String readFlag) {
		this.readFlag = readFlag;
	}

	public String getDaily() {
		return daily;
	}

	public void setDaily(String daily) {
		this.daily = daily;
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

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	/**
	 * Takes an int and stores String.valueOf of it in the same questionId field, so
	 * setQuestionId(7) and setQuestionId("7") leave equal state. A call with an int argument picks
	 * this overload; a call with a String picks the other.
	 */
	public void setQuestionId(int questionId) {
		this.questionId = String.valueOf(questionId);
	}

}
