package com.obdera.chinaacc.phone.exam.adapter;

/**
 * Declares no methods; ExamOptionAdapter takes one, possibly null, in its constructor and stores
 * it.
 */
public interface OptionCallback {
}
