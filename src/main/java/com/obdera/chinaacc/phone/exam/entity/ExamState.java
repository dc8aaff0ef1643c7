package com.obdera.chinaacc.phone.exam.entity;

import java.io.Serializable;

/**
 * Whether a paper is locked and whether it was submitted.
 */
public class ExamState implements Serializable {


	/**
	 * Both flags start false, so a new state is unlocked and not submitted.
	 */
	private boolean locked;
	private boolean submitted;

	public boolean getLocked() {
		return locked;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public boolean getSubmitted() {
		return submitted;
	}

	public void setSubmitted(boolean submitted) {
		this.submitted = submitted;
	}

}
