package com.obdera.chinaacc.phone.single.model;

import java.util.Calendar;
import java.util.List;

/**
 * The month's sign-in reply as SignInParser fills it.
 */
public class ExamSchedule {
	public int code;
	public String message;
	/**
	 * Stays null until the parser fills it.
	 */
	public List<Calendar> signedDates;
	public String topMessage;
	public String bottomMessage;
	public int monthSignNumber;
}
