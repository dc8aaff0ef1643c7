/*
 * OptionAdapter2 calls this when an option's icon is tapped, passing the tapped row's position.
 */
package com.obdera.chinaacc.phone.exam.adapter;

import com.obdera.chinaacc.phone.exam.entity.ExamPaper;

public interface OptionClickListener {

	/**
	 * 选项点击时调用
	 */
	void onOptionSelected(OptionAdapter2 adapter, ExamPaper question, int position);
	
}
