/*
 * Predicates that each compare a status code with one fixed value. The six values are distinct, so
 * no code satisfies two of them and any other code satisfies none.
 */
package com.obdera.chinaacc.phone.exam.newexam.util;

public class ExamStatusCheck {

	public static boolean isCompleteStatus(int status) {
		return status == 12;
	}

	public static boolean isPendingStatus(int status) {
		return status == 2;
	}

	public static boolean isCorrectedStatus(int status) {
		return status == 11;
	}

	public static boolean isDoneStatus(int status) {
		return status == 1;
	}

	public static boolean isUnknownStatus(int status) {
		return status == -1;
	}

	public static boolean isZeroStatus(int status) {
		return status == 0;
	}
}
