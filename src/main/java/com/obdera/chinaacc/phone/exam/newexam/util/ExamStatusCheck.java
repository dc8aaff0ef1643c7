package com.obdera.chinaacc.phone.exam.newexam.util;

/**
 * Maps raw integer status codes to named checks; each matches exactly one value.
 */
public class ExamStatusCheck {

	public static boolean isCompleteStatus(int mode) {
		return mode == 12;
	}

	public static boolean isPendingStatus(int mode) {
		return mode == 2;
	}

	public static boolean isCorrectedStatus(int mode) {
		return mode == 11;
	}

	public static boolean isDoneStatus(int mode) {
		return mode == 1;
	}

	public static boolean isUnknownStatus(int mode) {
		return mode == -1;
	}

	public static boolean isZeroStatus(int mode) {
		return mode == 0;
	}
}
