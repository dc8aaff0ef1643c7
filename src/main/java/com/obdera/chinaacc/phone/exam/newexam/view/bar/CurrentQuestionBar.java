/*
 * Shows the current question's type, its index and the total count, plus collect and ask icons,
 * all inflated from one layout into this RelativeLayout. Taps on the two icons go to a
 * CurrentQuestionBarCallback, which has to be set before the user can tap them. The collect icon's
 * image and tag follow setCollected.
 */
package com.obdera.chinaacc.phone.exam.newexam.view.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;

/**
 * 当前题目工具条
 */
public class CurrentQuestionBar extends RelativeLayout {

    /**
     * Set only through setCurrentQuestionBarCallback and null until then; the click listeners call
     * it without a null check.
     */
    CurrentQuestionBarCallback callback;

    public CurrentQuestionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews must run before bindListeners, because the listeners are attached to the views
        // that initViews looks up.
        initViews(context);
        bindListeners();
    }

    public CurrentQuestionBar(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
        bindListeners();
    }

    private void initViews(Context with) {
        // With attachToRoot true, the layout's views become children of this bar, so findViewById
        // on this view finds them.
        LayoutInflater.from(with).inflate(R.layout.view_current_question_bar, this, true);
        collectIcon = (ImageView) findViewById(R.id.iv_collect);
        askIcon = (ImageView) findViewById(R.id.iv_ask);
        quesTypeText = (TextView) findViewById(R.id.tv_question_type);
        indexText = (TextView) findViewById(R.id.tv_tv_currentIndex);
        totalCountText = (TextView) findViewById(R.id.tv_totalQuesCount);
        splitLine = (TextView) findViewById(R.id.split_line);
    }

    private void bindListeners() {
        collectIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onCollectClicked();
            }
        });
        askIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAskClicked();
            }
        });
    }

    public void setCurrentQuestionBarCallback(CurrentQuestionBarCallback c) {
        this.callback = c;
    }

    /**
     * These getters read the text back from the views, since no separate field holds the values.
     */
    public String getCurrentQuesType() {
        return quesTypeText.getText().toString();
    }

    public String getCurrentQuesIndex() {
        return indexText.getText().toString();
    }

    public String getTotalQuesCount() {
        return totalCountText.getText().toString();
    }

    public void setCollect(ExamPaper examPaper) {
        collectIcon.setImageResource(R.drawable.doques_btn_collected);
    }

    public void setCollected(boolean isCollect){
        if(isCollect){
            collectIcon.setImageResource(R.drawable.doques_btn_collected);
        }else {
            collectIcon.setImageResource(R.drawable.doques_btn_collect);
        }
        // The Boolean tag stores the shown state on the icon itself, so it can be read back with
        // getTag.
        collectIcon.setTag(isCollect);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden icon takes no space in the layout.
     */
    public void setCanSupportCollect(boolean isCollect){
        if(isCollect) {
            collectIcon.setVisibility(View.VISIBLE);
        }else{
            collectIcon.setVisibility(View.GONE);
        }
    }


    /////inner class//////
    public static interface CurrentQuestionBarCallback {
        void onCollectClicked();

        void onAskClicked();
    }

    private TextView quesTypeText;
    private TextView indexText;
    private TextView totalCountText;
    private ImageView collectIcon;
    private ImageView askIcon;
    private TextView splitLine;

}
