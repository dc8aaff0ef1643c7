/*
 * Bottom action bar with five text buttons for collect, analysis, ask, answer card and calculator,
 * inflated from one layout. Each tap reaches a QuestionActionBarCallback method only when one has
 * been set, so taps before setQuestionActionBarCallback are ignored. setCollected swaps the
 * collect button's top icon and label and stores the state as a Boolean tag, which isCollected
 * reads back.
 */
package com.obdera.chinaacc.phone.exam.newexam.view.bar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

/**
 * 做题时候的动作工具条：收藏、答案解析、问老师、答题卡、计算器
 *
 */

public class QuestionActionBar extends RelativeLayout {

    QuestionActionBarCallback callback;

    public QuestionActionBar(Context context) {
        super(context);
        initViews(context);
        // initListeners needs the buttons that initViews looks up, so both constructors keep this
        // order.
        initListeners();
    }

    public QuestionActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        initListeners();
    }

    private void initViews(Context with) {
        LayoutInflater.from(with).inflate(R.layout.view_question_action_bar, this, true);
        collectBtn = (TextView) findViewById(R.id.btn_collect);
        analysisBtn = (TextView) findViewById(R.id.btn_show_analysis);
        askBtn = (TextView) findViewById(R.id.btn_ask);
        answerCardBtn = (TextView) findViewById(R.id.btn_answercard);
        calcBtn = (TextView) findViewById(R.id.btn_calc);

    }

    private void initListeners() {
        collectBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The null check makes a tap a no-op while no callback is set; each listener below
                // repeats it.
                if (callback != null)
                    callback.onCollectClicked();
            }
        });
        analysisBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onAnalysisClicked();
            }
        });
        askBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onAskClicked();
            }
        });

        answerCardBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onAnswerCardClicked();
            }
        });
        calcBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null)
                    callback.onCalcClicked();
            }
        });
    }

    /**
     * Passing null turns every tap back into a no-op, since each listener checks for null.
     */
    public void setQuestionActionBarCallback(QuestionActionBarCallback c) {
        this.callback = c;
    }

    public void setCollected(boolean collect) {
        if (collect) {
            Drawable topDrawable = getResources().getDrawable(
                    R.drawable.error_or_store_favorate_collect_selector);
            // The icon goes in the top slot.
            collectBtn.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
            collectBtn.setText(R.string.exam_cancel_favorite);
            // isCollected reads this tag, not the label or the icon, so the state set here is the
            // state it reports.
            collectBtn.setTag(true);
        } else {
            Drawable topDrawable = getResources().getDrawable(
                    R.drawable.error_or_store_favorate_uncollect_selector);
            collectBtn.setCompoundDrawablesWithIntrinsicBounds(null, topDrawable, null, null);
            collectBtn.setText(R.string.exam_do_favorite);
            collectBtn.setTag(false);
        }
    }

    public boolean isCollected() {
       // Before setCollected has run, the tag is null and this returns false. After that the
       // Boolean is unboxed, so setCollected(true) followed by isCollected() gives true.
       return collectBtn.getTag()==null?false:(boolean) collectBtn.getTag();
    }

    /**
     * Exposes the collect button itself, so callers can change it outside setCollected.
     */
    public TextView getBtnCollect() {
        return collectBtn;
    }
    /**
     * A GONE button takes no space, and setCollected and isCollected still work on it while it is
     * hidden.
     */
    public void setCanSupportCollect(boolean canSupport){
        if(canSupport) {
            collectBtn.setVisibility(View.VISIBLE);
        }else{
            collectBtn.setVisibility(View.GONE);
        }
    }


    /////inner class////
    public static interface QuestionActionBarCallback {
        void onCollectClicked();

        void onAnalysisClicked();

        void onAskClicked();

        void onAnswerCardClicked();

        void onCalcClicked();

    }


    ////views
    private TextView collectBtn;
    private TextView analysisBtn;
    private TextView askBtn;
    private TextView answerCardBtn;
    private TextView calcBtn;


}
