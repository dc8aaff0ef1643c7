/*
 * Top toolbar used while answering. It inflates a layout holding back and more icons, a
 * SupportAntiChronometer clock, and wrappers for the answer card, submit, analysis, mistake
 * record, delete and restore. Each tap goes to one DoQuestionBarCallback method, and taps on
 * submit and on the clock pause the clock first. The clock reports back through
 * timeCompleteListener: completion becomes a forced submit request and each tick becomes
 * onClockTick. setDoQuestionMode and the two visibility setters choose which wrappers show, and
 * the getters read timing values straight from the clock.
 */
package com.obdera.chinaacc.phone.exam.newexam.view.bar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.newexam.widget.SupportAntiChronometer;

/**
 * 做题的时候的工具条
 *
 */
public class DoQuestionBar extends LinearLayout {

    /**
     * Null until setDoQuestionBarCallback runs. Every listener, including the clock's, calls it
     * without a null check, so it has to be set before any tap or clock event.
     */
    DoQuestionBarCallback callback;
    private String tag = "DoQuestionBar";
    public DoQuestionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initViews comes first because bindListeners dereferences the views it finds.
        initViews(context);
        bindListeners();
    }

    private void initViews(Context with) {
        LayoutInflater.from(with).inflate(R.layout.view_doquestion_bar, this, true);
        backIcon = (ImageView) findViewById(R.id.tv_back);
        moreIcon = (ImageView) findViewById(R.id.tv_more);
        clock = (SupportAntiChronometer) findViewById(R.id.tv_clock);
        clockWrapper = (LinearLayout) findViewById(R.id.wrapper_clock);
        answerCardWrapper = (LinearLayout) findViewById(R.id.wrapper_answercard);
        submitWrapper = (LinearLayout) findViewById(R.id.wrapper_submit);
        analysisWrapper = (LinearLayout) findViewById(R.id.wrapper_open_close_analysis);
        mistakeRecordWrapper = (LinearLayout) findViewById(R.id.wrapper_mistake_record);
        deleteWrapper = (LinearLayout) findViewById(R.id.wrapper_delete);
        restoreWrapper = (LinearLayout) findViewById(R.id.wrapper_resore);
    }

    private void bindListeners() {

        backIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onBackClicked();
            }
        });
        answerCardWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAnswerCardClicked();
            }
        });
        submitWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clock is paused before the caller is told. Passing false marks this user tap
                // apart from the timer-completion path, which passes true.
                clock.pause();
                callback.onSubmitRequested(false);
            }
        });
        moreIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onMoreClicked();
            }
        });
        clockWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the clock before notifying, in the same order as the submit tap.
                clock.pause();
                callback.onClockClicked();
            }
        });
        analysisWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onAnalysisToggled();
            }
        });
        mistakeRecordWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onMistakeRecordClicked();
            }
        });
        clock.setOnTimeCompleteListener(timeCompleteListener);

        deleteWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
               callback.onDeleteClicked();
            }
        });

        restoreWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onRestoreClicked();
            }
        });
    }

    /**
     * With false, analysisWrapper and mistakeRecordWrapper are left untouched and keep whatever
     * visibility they last had, so callers set them through the two setters below.
     */
    public void setDoQuestionMode(boolean mode){
        if(mode) {//做题模式：显示计时、答题卡、提交和答案解析，隐藏错题记录
            clockWrapper.setVisibility(View.VISIBLE);
            answerCardWrapper.setVisibility(View.VISIBLE);
            submitWrapper.setVisibility(View.VISIBLE);
            analysisWrapper.setVisibility(View.VISIBLE);
            mistakeRecordWrapper.setVisibility(View.GONE);
        }else {//非做题模式：显示答题卡，隐藏计时和提交
            answerCardWrapper.setVisibility(View.VISIBLE);
            clockWrapper.setVisibility(View.GONE);
            submitWrapper.setVisibility(View.GONE);
        }
    }

    /**
     * 设置答案解析的显示与隐藏
     * @param isVisible 可见性，如 View.VISIBLE 或 View.GONE
     */
    public void setAnswerAnalysisVisibleGone(final int isVisible){
        this.analysisWrapper.setVisibility(isVisible);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE and applies it to the
     * mistake-record wrapper as given.
     */
    public void setShowMistakeRecordVisibleGone(final int isVisible){
        this.mistakeRecordWrapper.setVisibility(isVisible);
    }

    public void setDoQuestionBarCallback(DoQuestionBarCallback c) {
        this.callback = c;
    }

    public static interface DoQuestionBarCallback {
        void onClockClicked();

        /**
         * force is true when the clock completes and false when the submit wrapper is tapped.
         */
        void onSubmitRequested(boolean force);

        void onBackClicked();

        void onAnswerCardClicked();

        void onMoreClicked();

        void onAnalysisToggled();

        /**
         * Receives the value the clock passes to onTick, which is named seconds there.
         */
        void onClockTick(long now);

        void onMistakeRecordClicked();
        void onDeleteClicked();
        void onRestoreClicked();
    }

    /**
     * Built by an instance field initializer, which runs right after super() and before the rest
     * of the constructor, so it is already set when bindListeners registers it.
     */
    private SupportAntiChronometer.OnTimeCompleteListener timeCompleteListener = new SupportAntiChronometer.OnTimeCompleteListener() {
        @Override
        public void onComplete() {
            callback.onSubmitRequested(true);
        }

        @Override
        public void onTick(long seconds) {
            callback.onClockTick(seconds);
        }
    };

    /**
     * These three getters hand back the clock's values with no conversion, so their units are the
     * clock's.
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

    //////views//////
    private ImageView backIcon;
    private SupportAntiChronometer clock;
    private LinearLayout clockWrapper;
    private LinearLayout answerCardWrapper;
    private LinearLayout submitWrapper;
    private ImageView moreIcon;
    private LinearLayout analysisWrapper;
    private LinearLayout mistakeRecordWrapper;
    private LinearLayout restoreWrapper;
    private LinearLayout deleteWrapper;

}
