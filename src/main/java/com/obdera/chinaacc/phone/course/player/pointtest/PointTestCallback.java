/*
 * Contract through which a point-test panel reports its show, dismiss, confirm and paper-selection
 * events.
 */
package com.obdera.chinaacc.phone.course.player.pointtest;

import com.obdera.chinaacc.phone.exam.entity.ExamPaper;

public interface PointTestCallback {
	
	public void onShow();
	
	public void onDismiss();
	
	public void onConfirm();
	
	public void onPaperSelected(ExamPaper examPaper);

}
