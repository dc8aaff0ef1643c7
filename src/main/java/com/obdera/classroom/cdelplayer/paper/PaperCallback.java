/*
 * Receives paper-loading results: the paper HTML or a failure, and separately the time-node list
 * or a failure.
 */
package com.obdera.classroom.cdelplayer.paper;

import java.util.List;

public interface PaperCallback {

	void onGetPaperSuccess(String paperHtml);

	void onGetPaperFail();



	void onTimeListSuccess(List<PaperTimeNode> list);

	void onTimeListFail();

}
