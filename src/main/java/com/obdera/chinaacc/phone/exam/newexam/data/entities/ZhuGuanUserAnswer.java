package com.obdera.chinaacc.phone.exam.newexam.data.entities;

/**
 * 主观题的用户答案：分数由用户自己打（submitted 为 true）。
 */
public class ZhuGuanUserAnswer extends QuestionAnswer {
}
