/*
 * A bottom bar that inflates view_parent_ques_bottom. When tapped, it builds a
 * ParentQuestionFragment whose arguments carry the parent question's total text, subject code and
 * sub-question count under the keys "type", "content" and "subQuesCount". It then hands the
 * fragment to a ParentQuestionListener to show, so the panel builds the dialog and the listener's
 * owner decides how to display it.
 */
package com.obdera.chinaacc.phone.exam.newexam.view;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.newexam.ui.question.ParentQuestionFragment;

public class ParentQuestionLittlePanel extends LinearLayout {

	private TextView parentContentView;
	private TextView indexView;

	private ExamPaper parentQuestion;
	/**
	 * Stays 4 because this class never changes it, and it is passed to the fragment unchanged.
	 */
	private int subQuesCount = 4;
	private ParentQuestionListener listener;

	/**
	 * The only constructor takes an AttributeSet, so the panel is meant to be inflated from a
	 * layout.
	 */
	public ParentQuestionLittlePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.view_parent_ques_bottom, this, true);
		parentContentView = (TextView) findViewById(R.id.tv_parent_content);
		indexView = (TextView) findViewById(R.id.tv_current_ques_index);

		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (parentQuestion == null) {
					return;
				}
				// A new fragment is built on each tap. Its arguments are set before it is handed
				// off, since Fragment.setArguments must be called before the fragment is attached.
				ParentQuestionFragment questionDialog = new ParentQuestionFragment();
				Bundle args = new Bundle();
				args.putString("type", parentQuestion.getTotalText());
				args.putString("content", parentQuestion.getSubjectCode());
				args.putInt("subQuesCount", subQuesCount);
				questionDialog.setArguments(args);
		        // Needs both parentQuestion and listener to be set; parentQuestion is never
		        // assigned here, so the tap does nothing as written.
		        listener.showParentQuestion(questionDialog);
			}
		});

	}
	
	/**
	 * Must be called before the panel handles a tap that reaches the listener call, or that call
	 * throws NullPointerException.
	 */
	public void setParentQuestionListener(ParentQuestionListener listener){
		this.listener=listener;
	}
	public interface ParentQuestionListener{
		void showParentQuestion(ParentQuestionFragment questionDialog);
	}
	
	

}
