/*
 * Callback reporting the result of an update check: details found, or none.
 */
package com.obdera.frame.update;

public interface UpdateListener {
	 void onUpdateFound(UpdateInfo updateInfo);
	 void onNoUpdate();
}
