/*
 * Callback that receives a count once it has been loaded.
 */
package com.obdera.chinaacc.phone.faq.base;

public interface CountListener {
	void onCountLoaded(int count);
}
