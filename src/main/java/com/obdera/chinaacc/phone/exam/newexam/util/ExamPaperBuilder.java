/*
 * Turns a flat list of exam questions into navigation structures. Top-level items have paperName
 * "0", and an item with totalCount 5 is a parent whose children name its paperId in their
 * paperName. buildSlotMap gives each displayable question a slot holding its section number
 * (duration), its position in the section (score) and the section title (examDate). buildSections
 * then sorts those slots by section and folds each run into one QuestionState whose position ends
 * as the row count. attachChildQuestions, buildQuestionMap and getUniqueIds build the matching
 * question list and lookups.
 */
package com.obdera.chinaacc.phone.exam.newexam.util;

import com.obdera.chinaacc.phone.exam.db.ExamDao;
import com.obdera.chinaacc.phone.exam.entity.ExamHistoryItem;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.QuestionState;
import com.obdera.frame.log.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

public class ExamPaperBuilder {

	public static QuestionState[] buildSections(
			HashMap<String, ExamHistoryItem> slotMap,
			HashMap<String, ExamPaper> questionMap) {

		ArrayList<ExamHistoryItem> slots = new ArrayList<ExamHistoryItem>();
		for (Map.Entry<String, ExamHistoryItem> entry : slotMap.entrySet()) {
			slots.add(entry.getValue());
		}

		// The raw Comparator sorts by section number in ascending order, and the subtraction
		// cannot overflow because buildSlotMap numbers sections upward from 1. Order within a
		// section follows the HashMap's iteration order.
		Collections.sort(slots, new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				return compareByDuration((ExamHistoryItem) lhs,
						(ExamHistoryItem) rhs);
			}

			public int compareByDuration(ExamHistoryItem lhs,
					ExamHistoryItem rhs) {
				return lhs.getDuration() - rhs.getDuration();
			}

		});

		return buildSectionsFromSlots(slots, questionMap);
	}

	/**
	 * Precondition: slots must already be grouped by duration, because a new section starts
	 * whenever the value differs from the previous slot's. For example, durations 1,1,2 yield two
	 * sections with positions 2 and 1.
	 */
	public static QuestionState[] buildSectionsFromSlots(
			ArrayList<ExamHistoryItem> slots,
			HashMap<String, ExamPaper> questionMap) {
		ArrayList<QuestionState> sectionList = new ArrayList<QuestionState>();

		int lastSection = -1, currSection = -1;
		int sectionIndex = -1;
		int currRow = 0;

		for (ExamHistoryItem slot : slots) {

			currSection = slot.getDuration();

			if (currSection != lastSection) {
				lastSection = currSection;

				// Without a question map the state comes from the database. With one, the map must
				// contain every slot's examName, or get returns null and the call throws. Only the
				// first slot of each section supplies its title and state.
				float stateCode = (questionMap == null) ? ExamDao
						.queryFloat(slot.getExamName()) : questionMap.get(
						slot.getExamName()).getChapterName();

				QuestionState paperSection = new QuestionState();
				paperSection.setTitle(slot.getExamDate());
				paperSection.setState((int) stateCode);
				paperSection.setPosition(1);
				sectionList.add(paperSection);
				sectionIndex++;

				currRow = 1;
			} else {
				currRow++;
				// Overwriting the position with the running row count leaves it equal to the
				// number of slots in the section.
				sectionList.get(sectionIndex).setPosition(currRow);
			}

		}

		QuestionState[] sectionArray = new QuestionState[sectionList.size()];
		sectionList.toArray(sectionArray);
		return sectionArray;
	}

	public static ArrayList<ExamPaper> getTopLevelQuestions(
			ArrayList<ExamPaper> list) {
		ArrayList<ExamPaper> questionList = new ArrayList<ExamPaper>();
		try {

			for (ExamPaper question : list) {
				if ("0".equals(question.getPaperName()))
					questionList.add(question);
			}

		} catch (Exception e) {
			// A null list, or a failure while reading items, ends the scan, and the items gathered
			// so far are still returned, possibly none.
			LogUtil.debug("getQuestionUnContainChild", e.getMessage());
		}
		return questionList;
	}

	/**
	 * 返回唯一的Map<questionNo,slot>
	 * 
	 */
	public static HashMap<String, ExamHistoryItem> buildSlotMap(
			ArrayList<ExamPaper> list) {
		HashMap<String, ExamHistoryItem> slotMap = new HashMap<String, ExamHistoryItem>();
		// @添加类型标题@ 1,2,3,4....共用标题的时候 将子类别按照第所属的大类Id进行映射。
		String name = null, questionId = null;
		// currBranch counts sections and currNode counts positions within one. A new section
		// starts whenever totalText differs from the previous question's text, so the texts
		// X,X,Y,X give sections 1,1,2,3.
		int currBranch = 0, currNode = 0;

		ArrayList<ExamPaper> questionList = getTopLevelQuestions(list); // 去mixed
																		// questions里面的重复题目

		for (int i = 0; i < questionList.size(); i++) {
			ExamPaper question = questionList.get(i);
			questionId = question.getPaperId();
			String totalText = question.getTotalText();
			currNode++;

			// A type-5 parent gets no slot of its own. Instead, each child found by scanning the
			// whole list gets a slot that shares the parent's position, and questionCount records
			// 1, 2, 3 for successive children. For example, A (text X) followed by parent B (text
			// X) with children c1 and c2 gives A section 1 position 1, and gives both c1 and c2
			// section 1 position 2.
			if (question.getTotalCount() == 5) {
				ArrayList<ExamPaper> mixedQuestions = new ArrayList<ExamPaper>();
				for (ExamPaper temp : list) {
					if (questionId.equals(temp.getPaperName())) {
						if (name == null || !name.equals(totalText)) {
							currNode = 1;
							currBranch++;
							name = totalText;
						}
						mixedQuestions.add(temp);

						ExamHistoryItem slot = new ExamHistoryItem();

						slot.setExamName(temp.getPaperId());
						slot.setExamDate(name);
						slot.setQuestionCount(mixedQuestions.size());
						slot.setDuration(currBranch);
						slot.setScore(currNode);
						slotMap.put(temp.getPaperId(), slot);
					}
				}
			} else {
				if (name == null || !name.equals(totalText)) {
					currNode = 1;
					currBranch++;
					name = totalText;
				}
				ExamHistoryItem slot = new ExamHistoryItem();

				slot.setExamName(questionId);
				slot.setExamDate(name);
				slot.setQuestionCount(0);
				slot.setDuration(currBranch);
				slot.setScore(currNode);
				slotMap.put(questionId, slot);
			}
		}

		return slotMap;
	}

	/**
	 * 把复杂模式的子节点试题加入试题集
	 */
	public static ArrayList<ExamPaper> attachChildQuestions(
			ArrayList<ExamPaper> list) {
		ArrayList<ExamPaper> allquestionList = new ArrayList<ExamPaper>();
		for (ExamPaper question : list) {
			// Integer.parseInt throws on a null or non-numeric paperName, so every item must carry
			// a numeric parent reference. Children are reached only through their top-level
			// parent.
			if (Integer.parseInt(question.getPaperName()) == 0) {
				if (question.getTotalCount() == 5) {
					for (ExamPaper temp : list) {
						if (temp.getPaperName().equals(question.getPaperId())) {

							// Children are modified in place, so the objects in the caller's list
							// also take on the parent's totalText and subject code.
							temp.setTotalText(question.getTotalText());
							temp.setCreatorName(question.getSubjectCode());
							allquestionList.add(temp);
						}
					}
				} else {
					allquestionList.add(question);
				}
			}
		}
		return allquestionList;
	}

	// questionMap 获取所有试题 试题ID 对应试题
	public static HashMap<String, ExamPaper> buildQuestionMap(
			ArrayList<ExamPaper> list) {
		HashMap<String, ExamPaper> questionMap = new HashMap<String, ExamPaper>();
		for (ExamPaper question : list) {
			// When two items share a paperId, the later one replaces the earlier.
			questionMap.put(question.getPaperId(), question);
		}
		return questionMap;
	}

	// questionIds所有试题ID,包括子节点
	public static ArrayList<String> getUniqueIds(ArrayList<ExamPaper> questions) {
		ArrayList<String> questionIds = new ArrayList<String>(); // 试卷试题编号
		for (ExamPaper question : questions) {
			// Ids keep the order in which they are first seen, and because contains scans the
			// list, the loop takes time quadratic in the list size.
			if (!questionIds.contains(question.getPaperId()))
				questionIds.add(question.getPaperId());
		}
		return questionIds;
	}

}
