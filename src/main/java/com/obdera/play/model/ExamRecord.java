package com.obdera.play.model;

/**
 * 一条统计记录：字段与存取见 ClassInfo（同样的列）
 */
public class ExamRecord extends ClassInfo {
}
