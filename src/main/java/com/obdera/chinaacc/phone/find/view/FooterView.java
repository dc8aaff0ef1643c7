/*
 * Result footer for an answered question: it inflates a layout into itself, keeps the text views
 * for correct answer, user answer, verdict and analysis, and each setter writes straight into one
 * of them.
 */
package com.obdera.chinaacc.phone.find.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

public class FooterView extends LinearLayout {
    private TextView rightAnswerView, userAnswerView, isRightView, analysisView;

    public FooterView(Context context) {
        super(context);
        initViews();
    }

    public FooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public FooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initViews();
    }

    /**
     * Called from every constructor; inflating with this as root attaches the layout as children,
     * so the lookups below search that subtree, and nothing in this class shows the census view
     * again after hiding it.
     */
    private void initViews() {
        View v = View.inflate(getContext(), R.layout.widget_quesfooter, this);
        rightAnswerView = (TextView) v.findViewById(R.id.tv_right_answer);
        userAnswerView = (TextView) v.findViewById(R.id.tv_your_answer);
        isRightView = (TextView) v.findViewById(R.id.tv_isright);
        v.findViewById(R.id.tv_ques_census).setVisibility(GONE);
        analysisView = (TextView) v.findViewById(R.id.tv_ques_analysis);
    }

    public void setRightAnswer(CharSequence answer) {
        rightAnswerView.setText(answer);
    }

    public void setUserAnswer(CharSequence answer) {
        userAnswerView.setText(answer);
    }

    /**
     * Green "回答正确" (answered correctly) for true, red "回答错误" (answered wrongly) for false; text
     * and colour are both set on each call, so a later call fully replaces the earlier verdict.
     */
    public void setIsRight(boolean isRight) {
        if (isRight) {
            isRightView.setText("回答正确");
            isRightView.setTextColor(Color.GREEN);
        } else {
            isRightView.setText("回答错误");
            isRightView.setTextColor(Color.RED);
        }
    }

    public void setAnalysis(CharSequence analysis) {
        analysisView.setText(analysis);
    }
}
