/*
 * Question-entry view: the constructor inflates faq_ask_titlelayout once and keeps its scene
 * label, source label and question field. The setters and getter read or write those three views.
 * setHint and setQuesHint both set the hint of the same question field.
 */
package com.obdera.chinaacc.phone.faq.view2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

public class QuestionEditText extends RelativeLayout {
	private TextView sceneText;
	private TextView sourceText;
	private EditText questionEdit;
	// 上下文
	private Context context;

	public QuestionEditText(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	@SuppressLint("InflateParams")
	private void initViews() {
		// Inflating with a null parent drops the layout_ attributes on the layout's root. addView
		// then gives the root this RelativeLayout's default params.
		View titleView = LayoutInflater.from(context).inflate(R.layout.faq_ask_titlelayout, null);
		sceneText = (TextView) titleView.findViewById(R.id.faq_scece);
		sourceText = (TextView) titleView.findViewById(R.id.tv_source);
		questionEdit = (EditText) titleView.findViewById(R.id.faq_ask_question);
		addView(titleView);
	}

	public String getQuestion() {
		// A question of only whitespace comes back as an empty string.
		return questionEdit.getText().toString().trim();
	}

	public void setQuestion(String question) {
		questionEdit.setText(question);
	}

	public void setQuesHint(String hint) {
		questionEdit.setHint(hint);
	}

	public void setScene(CharSequence scene) {
		if (scene != null) {
			// A scene of 20 or more characters keeps its first 20 plus "...", so 25 characters
			// show as 23, and exactly 20 also become 23. A null scene leaves the label unchanged.
			if (scene.length() >= 20) {
				scene = scene.subSequence(0, 20) + "...";
			}
			sceneText.setText(scene);
		}
	}

	public void setAim(String aim) {
		sourceText.setText(aim);
	}

	public void setHint(String hintHasTitle) {
		questionEdit.setHint(hintHasTitle);
	}

}
