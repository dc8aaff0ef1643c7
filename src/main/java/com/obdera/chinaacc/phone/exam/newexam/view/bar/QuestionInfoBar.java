/*
 * Shows a question's type and an index/count string in two text views inflated from one layout.
 * setInfo writes both at once, and the class offers no other way to change them.
 */
package com.obdera.chinaacc.phone.exam.newexam.view.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

public class QuestionInfoBar extends RelativeLayout{

    public QuestionInfoBar(Context context) {
        super(context);
        initViews(context);
    }

    public QuestionInfoBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context with){
        LayoutInflater.from(with).inflate(R.layout.view_questioninfo_bar, this, true);
        typeText = (TextView) findViewById(R.id.tv_questionType);
        indexCountText = (TextView) findViewById(R.id.tv_index_count);
    }

    /**
     * indexCount is shown exactly as given, so the caller formats the index and the total into one
     * string.
     */
    public void setInfo(String type, String indexCount){
        typeText.setText(type);
        indexCountText.setText(indexCount);
    }

    private TextView typeText;
    private TextView indexCountText;
}
