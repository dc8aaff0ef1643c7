/*
 * Panel for subjective questions. initView must be called first, once: it inflates the layout,
 * stores the type and the callback, and for type 256 looks up the answer box, the score seek bar
 * and the buttons. For other types it only looks up a read-only score line and hides the question
 * layout. bindQuestion then loads a question and any saved answer, and getZhuGuanUserAnswer reads
 * the entered text and score back into a submission object. The seek bar holds scores in tenths of
 * a point.
 */
package com.obdera.chinaacc.phone.exam.newexam.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.QuestionAnswer;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.ZhuGuanUserAnswer;
import com.obdera.chinaacc.phone.exam.newexam.ui.question.QuestionFragment;
import com.obdera.chinaacc.phone.exam.widget.MySeekBar;
import com.obdera.frame.util.StringUtil;

public class SubjectiveQuestionPanel extends LinearLayout {

    public SubjectiveQuestionPanel(Context context) {
        super(context);
    }

    private LinearLayout questionLayout;
    private int questionType;
    private ExamPaper question;
    private QuestionFragment.QuestionCallback listener;

    /**
     * The views below, except myScoreView, are looked up only for type 256 and stay null for other
     * types. myScoreView is looked up only for other types.
     */
    private LinearLayout scoreLayout;
    private Button scoreButton;
    private Button helpButton;
    private MySeekBar scoreSeekBar;
    private TextView questionScoreView;
    private EditText answerEditText;
    private TextView myScoreView;

    public void initView(int questionType, QuestionFragment.QuestionCallback listener) {
        LayoutInflater.from(getContext()).inflate(R.layout.view_zhuguan_ques_exam, this, true);
        this.questionType = questionType;
        this.listener = listener;
        questionLayout = (LinearLayout) findViewById(R.id.do_ques_ll);

        if (questionType == 256) { // 主观题
            scoreLayout = (LinearLayout) findViewById(R.id.scoreLayout);
            scoreButton = (Button) findViewById(R.id.btnFraction);
            helpButton = (Button) findViewById(R.id.btnHelp);
            scoreSeekBar = (MySeekBar) findViewById(R.id.scoreSeekBar);
            questionScoreView = (TextView) findViewById(R.id.questionScoreTextView);
            answerEditText = (EditText) findViewById(R.id.inputAnswerEditText);
            setClickListeners();
        } else {
            myScoreView = (TextView) findViewById(R.id.myScoreTextView);
            questionLayout.setVisibility(GONE);
        }
    }

    /**
     * getChapterName() is used as the question's full score. The seek bar works in tenths, so a
     * 2.5-point question gets max 25 and a saved score of 1.5 sets progress 15. The int casts
     * truncate any further fraction.
     */
    public void bindQuestion(ExamPaper question, QuestionAnswer savedAnswer) {
        this.question = question;
        if (questionType == 256) {         // 主观题
            scoreLayout.setVisibility(View.GONE);
            questionScoreView.setText(question.getChapterName() + "");
            scoreSeekBar.setMax((int) (question.getChapterName() * 10));
            // Scoring controls start hidden even when a saved answer exists; the score button
            // reveals them.
            if (savedAnswer != null) { // 已经打过分
                scoreSeekBar.setProgress((int) (savedAnswer.getScore() * 10));
                answerEditText.setText(savedAnswer.getUserAnswer());
            }
        } else {
            // For other types the score line stays hidden unless a saved, non-zero score exists.
            if (savedAnswer == null) return;
            if (savedAnswer.getScore() == 0) return;
            myScoreView.setText("我的打分：" + savedAnswer.getScore());
            myScoreView.setVisibility(VISIBLE);
        }
    }

    /**
     * The result always carries the right answer and the question id and is always marked as
     * submitted. For type 256, the text and score are added only when the answer is not empty, so
     * a blank entry returns an object without them.
     */
    public ZhuGuanUserAnswer getZhuGuanUserAnswer() {
        ZhuGuanUserAnswer zhuGuanUserAnswer = new ZhuGuanUserAnswer();
        zhuGuanUserAnswer.setRightAnswer(question.getSectionName());
        zhuGuanUserAnswer.setQuestionId(question.getPaperId());
        zhuGuanUserAnswer.setSubmitted(true);
        if (questionType == 256) {
            String userAnswer = answerEditText.getText().toString();
            float score = scoreSeekBar.getSeekBarValue();
            if (isAnswerEmpty(userAnswer, score)) {
                return zhuGuanUserAnswer;
            }
            zhuGuanUserAnswer.setUserAnswer(userAnswer);
            zhuGuanUserAnswer.setScore(score);
        }
        return zhuGuanUserAnswer;
    }

    /**
     * An answer counts as empty only when the text is empty and the score is zero: empty text with
     * a score of 1.5 still counts as an answer.
     */
    private boolean isAnswerEmpty(String userAnswer, float score) {
        return StringUtil.isEmpty(userAnswer)
                && (StringUtil.isEmpty("" + score)
                || score == 0 || score == 0D);
    }

    /**
     * Needs the type-256 controls looked up by initView. The score button shows or hides the score
     * controls and the answer box together, and the help button calls onLoadComplete on the
     * callback when one is set.
     */
    public void setClickListeners() {
        scoreButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (scoreLayout.getVisibility() == View.VISIBLE) {
                    scoreLayout.setVisibility(View.GONE);
                    answerEditText.setVisibility(View.GONE);
                } else {
                    scoreLayout.setVisibility(View.VISIBLE);
                    answerEditText.setVisibility(View.VISIBLE);
                }

            }
        });
        helpButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                if (listener != null) {
                    listener.onLoadComplete();
                }
            }
        });
    }


}
