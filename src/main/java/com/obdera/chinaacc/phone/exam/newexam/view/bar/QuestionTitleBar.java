/*
 * Title bar shown above a question, with a back icon, a SupportAntiChronometer clock and a submit
 * button. Back and submit taps and each clock tick go to a QuestionTitleBarCallback if one is set,
 * while clock completion is received but does nothing here. The timer methods drive the clock
 * either as a paper countdown or counting from a given value, and the getters read timing back
 * from it.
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
import com.obdera.chinaacc.phone.exam.newexam.widget.SupportAntiChronometer;
import com.obdera.frame.log.LogUtil;

/**
 * 做题时候上方的工具条：返回、计时、提交
 */

public class QuestionTitleBar extends RelativeLayout {

    QuestionTitleBarCallback callback;
    private String tag = "QuestionTitleBar";
    public QuestionTitleBar(Context context) {
        super(context);
        initViews(context);
        initListeners();
    }

    public QuestionTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        initListeners();
    }

    private void initViews(Context with) {
        LayoutInflater.from(with).inflate(R.layout.view_question_title_bar, this, true);
        backIcon = (ImageView) findViewById(R.id.tv_back);
        clock = (SupportAntiChronometer) findViewById(R.id.tv_clock);
        submitBtn = (TextView) findViewById(R.id.tv_submit);

    }

    private void initListeners() {
        backIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (callback != null){
                    callback.onBackClicked();
                }
            }
        });
        submitBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (callback != null){
                    callback.onSubmitClicked();
                }
            }
        });

        // timeCompleteListener is set by an instance field initializer, so it already exists when
        // the constructor reaches this call, even though it is declared further down.
        clock.setOnTimeCompleteListener(timeCompleteListener);

    }

    public void setQuestionTitleBarCallback(QuestionTitleBarCallback c) {
        this.callback = c;
    }

    /**启动或继续试卷倒计时*/
    public void startPaperTimer(int totalTime){
        LogUtil.debug(tag, "startOrResumePaperTime");
        // Both calls run every time and in this order, so the countdown length is set before
        // resume.
        clock.startCountDown(totalTime);
        clock.resume();
    }


    public void startTimer(long startFrom){//从指定时间开始计时
        LogUtil.debug(tag, "startTimer");
        // Calls only startFrom, with no resume step as in startPaperTimer.
        clock.startFrom(startFrom);
    }

    /**
     * These getters pass the clock's values through unchanged, so their units are whatever the
     * clock uses.
     */
    public long getClockNowTime(){
        return this.clock.getNowTime();
    }

    public long getSpendTime(){
        return this.clock.getSpendTime();
    }
    public long getCountDownRemainTime(){
        return this.clock.getCountDownRemainTime();
    }

    /**停止计时*/
    public void stopTimer(){
        clock.stop();
    }


    public void setClockText(String time) {
        clock.setText(time);
    }


    public static interface QuestionTitleBarCallback {
        void onBackClicked();
        void onClockTick(long now);
        void onSubmitClicked();

    }

    private ImageView backIcon;
    private SupportAntiChronometer clock;
    private TextView submitBtn;

    private SupportAntiChronometer.OnTimeCompleteListener timeCompleteListener = new SupportAntiChronometer.OnTimeCompleteListener() {

        @Override
        public void onComplete() {

        }

        @Override
        public void onTick(long seconds) {
            // Ticks are dropped while no callback is set, in line with the null checks on the
            // click listeners.
            if(callback!= null) {
                callback.onClockTick(seconds);
            }
        }
    };

    /**
     * Exposes the submit button, so callers can change it outside this class, for example its text
     * or enabled state.
     */
    public TextView getSubmitView() {
        return submitBtn;
    }
}
