/*
 * Shows the correct answer, the user's answer and the explanation for one question, all read from
 * an ExamPaper. The constructor calls initViews, which inflates the layout and looks up the views
 * once. showSolution fills the three views and then applies the large text size. A question with
 * no answer items is treated as having no choices: the answer row is stacked vertically and any
 * user answer is coloured as right.
 */
package com.obdera.chinaacc.phone.exam.newexam.view;

import android.content.Context;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.newexam.util.UiHelper;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.util.StringUtil;

public class SolutionPanel extends LinearLayout {

    private CommonContentView rightAnswerView;

    private TextView userAnswerView;

    private CommonContentView solutionView;

    private LinearLayout answerLayout;

    /**
     * Set by showSolution when the question has no options. Nothing shown here resets it, so it
     * stays true for later calls on the same panel.
     */
    private boolean isNoChoice = false;

    public SolutionPanel(Context context) {
        super(context);
        initViews();
    }

    public void setPanelTextSize(int textSize){
        rightAnswerView.setFontSize(textSize);
        styleTextView(userAnswerView, textSize);
        solutionView.setFontSize(textSize);
    }

    /**
     * The size is in pixels, which matches getDimensionPixelSize. The extra line spacing is
     * derived from it by UiHelper.scaleValue.
     */
    private void styleTextView(TextView view, int textSize) {
        float lineSpacingExtra = UiHelper.scaleValue(textSize);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        view.setLineSpacing(lineSpacingExtra, 1.f);
    }

    private void initViews() {
        LayoutInflater
                .from(getContext())
                .inflate(R.layout.view_solution_panel, this, true);
        rightAnswerView = (CommonContentView) findViewById(R.id.tv_rightanswer);
        rightAnswerView.setTextColorValue(R.color.main_color);

        userAnswerView = (TextView) findViewById(R.id.tv_useranswer);
        solutionView = (CommonContentView) findViewById(R.id.tv_answer_solution);
        solutionView.setTextColorValue(R.color.main_color);
        solutionView.setTextTagValue("skin:do_ques_black_2:textColor");

        answerLayout = (LinearLayout) findViewById(R.id.ll_rightanswer_usreanswer);
    }

    /**
     * getSectionName is read as the right answer, getRemark as the user's answer, and
     * getSectionName2 as the explanation.
     */
    public void showSolution(ExamPaper examPaper) {
        String rightAnswer = examPaper.getSectionName(); // rightAnswer
        String userAnswer = examPaper.getRemark();
        if (examPaper.getAnswerItems().size() == 0) {
            isNoChoice = true;
            answerLayout.setOrientation(LinearLayout.VERTICAL);
        }

        // The literal text "null" is treated like an empty value, so a placeholder is shown
        // instead.
        if ("null".equals(rightAnswer) || StringUtil.isEmpty(rightAnswer)) {
            rightAnswerView.setContent("正确答案：" + "暂无", ThemeColor.getThemeColorHex());
        } else {
            rightAnswerView.setContent("正确答案：" + rightAnswer, ThemeColor.getThemeColorHex());
        }
        // With no user answer the view is hidden, so the text set here only shows if something
        // makes the view visible later.
        if ("null".equals(userAnswer) || StringUtil.isEmpty(userAnswer)) {
            userAnswerView.setVisibility(View.GONE);
            userAnswerView.setText("您的答案：" + "无");
        } else {
            userAnswerView.setVisibility(View.VISIBLE);
            // Correctness is an exact string match with the right answer, so "CA" against a right
            // answer of "AC" is coloured as wrong.
            if (isNoChoice || userAnswer.equals(rightAnswer)) {
                userAnswerView.setTextColor(getResources().getColor(R.color.do_ques_right_answer));
                // Joining the parsed HTML with a String turns it into plain text, so entities are
                // decoded but no styling is kept.
                userAnswerView.setText("您的答案：" + "" + Html.fromHtml("" + userAnswer));
            } else {
                userAnswerView.setTextColor(getResources().getColor(R.color.do_ques_wrong_answer));
                userAnswerView.setText("您的答案：" + Html.fromHtml("" + userAnswer));
            }
        }
        if ("null".equals(examPaper.getSectionName2()) || StringUtil.isEmpty(examPaper.getSectionName2())) {
            solutionView.setContent("暂无");
        }else{
            solutionView.setContent(examPaper.getSectionName2());
        }
        // Text size is applied after the content is set.
        applyLargeTextSize(getContext());
    }

    private void applyLargeTextSize(Context context) {
        int largeTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_large);
        setPanelTextSize(largeTextSize);
    }

}
