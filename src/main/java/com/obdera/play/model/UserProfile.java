package com.obdera.play.model;

/**
 * 一条统计记录：字段与存取见 AnalysisRecord
 */
public class UserProfile extends AnalysisRecord {
}
