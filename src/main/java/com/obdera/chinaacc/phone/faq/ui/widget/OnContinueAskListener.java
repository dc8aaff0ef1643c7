/*
 * Callback for a continue-ask tap on a child row, given its group and child positions.
 */
package com.obdera.chinaacc.phone.faq.ui.widget;

import android.view.View;

/**
 * 继续咨询按钮点击
 */
public interface OnContinueAskListener {
	void onContinueAsk(View view, int groupPosition, int childPosition);
}
