/*
 * Generic callback for a result value or a failure, used by ChapterSelector's network loads.
 */
package com.obdera.chinaacc.phone.faq.ui.widget;

public interface ResultCallback<T> {
	public void onSuccess(T result);

	public void onFailure();
}
