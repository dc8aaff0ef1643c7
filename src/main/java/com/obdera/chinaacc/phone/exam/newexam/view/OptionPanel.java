/*
 * Vertical base panel that turns a list of AnswerItem options into OptionItem rows, marks the
 * user's choices, and passes selections on through OptionPanelListener. createPanel picks the
 * subclass from the question type. bindOptions then rebuilds the rows and calls the subclass hook
 * configureItem on each row before it is added. Subclass check listeners call the listener field
 * directly, so setOptionPanelListener must run before the user can tap a row. Each bind ends by
 * giving every row the large text size from resources.
 */
package com.obdera.chinaacc.phone.exam.newexam.view;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.entity.AnswerItem;
import com.obdera.chinaacc.phone.exam.newexam.util.ExamUtils;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;

public abstract class OptionPanel extends LinearLayout {

    public abstract String getOptionType();

    /**
     * Assigned through setOptionPanelListener and read by the check listeners in subclasses.
     */
    protected OptionPanelListener listener;

    /**
     * Rows from the last bindOptions, in option order. The field is null until the first bind, so
     * setItemTextSize needs bindOptions to have run first.
     */
    private ArrayList<OptionItem> items;

    public interface OptionPanelListener {
        void onOptionSelected(String text, boolean gotoNext);
    }

    public OptionPanel(Context context) {
        super(context);
        this.setBackgroundResource(R.color.transparent);
    }

    public void setItemTextSize(int size) {
        for (OptionItem item : items) {
            item.setContentFontSize(size);
        }
    }

    /**
     * Unknown question types are logged and fall back to a single-choice panel, so the method
     * always returns a panel.
     */
    public static OptionPanel createPanel(Context context, int questionType) {
        OptionPanel panel = null;
        if (ExamUtils.isSingleChoice(questionType)) {
            panel = new SingleOptionPanel(context);
        } else if (ExamUtils.isMultipleChoice(questionType)) {
            panel = new MultiOptionPanel(context);
        } else if (ExamUtils.isJudgment(questionType)) {
            panel = new TrueOrFalseOptionPanel(context);
        } else {
            LogUtil.log("OptionPanel",
                    "optionType = " + questionType);
            panel = new SingleOptionPanel(context);
        }
        return panel;
    }

    /**
     * Hook called for each new row before it is added to the layout, with itemCount as the row's
     * zero-based index. The default does nothing.
     */
    protected void configureItem(OptionItem item, int itemCount,
                                 boolean showAnswer) {
    }

    private String typeCode;

    public void setOptionPanelListener(OptionPanelListener l) {
        this.listener = l;
    }

    /**
     * Rebuilds every row on each call. An option counts as chosen when userAnswer contains that
     * option's getAnalysis() value, so with userAnswer "AC" the options whose values are "A" and
     * "C" are both marked. Wrongness compares the whole userAnswer with rightAnswer, so if the
     * combination differs, every chosen option is flagged wrong.
     */
    public void bindOptions(ArrayList<AnswerItem> optionItemList, String typeCode,
                            String userAnswer, String rightAnswer, boolean showAnswerAndAnalysis) {
        setOrientation(LinearLayout.VERTICAL);
        this.typeCode = typeCode;

        int itemCount = 0;
        // Drops old rows and the old list so that a repeated bind does not stack new rows on top
        // of old ones.
        removeAllViews();
        if (items != null) {
            items.clear();
        } else {
            items = new ArrayList<>();
        }

        // The first pass only creates and lays out the rows. Their content is filled in by the
        // second pass.
        for (AnswerItem optionItem : optionItemList) {
            OptionItem item = new OptionItem(getContext());

            configureItem(item, itemCount, showAnswerAndAnalysis);
            if (items == null) {
                items = new ArrayList<>();
            }
            LayoutParams params = new LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT);
            params.topMargin = 5;
            items.add(item);
            this.addView(item, params);
            itemCount++;
        }
        itemCount = 0;
        // Second pass reuses the same index as the first, so item i always pairs with option i; an
        // empty option list leaves items empty here and this loop does nothing.
        for (OptionItem item : items) {
            AnswerItem optionItem = optionItemList.get(itemCount);
            boolean isUserWrongAnswer = false;
            boolean isUserAnswer = false;
            if (!StringUtil.isEmpty(userAnswer) && userAnswer.contains(optionItem.getAnalysis())) { // 这个选项是用户答案的选项
                isUserAnswer = true;
                if (!userAnswer.equals(rightAnswer)) {
                    isUserWrongAnswer = true;
                }
            }
            if (showAnswerAndAnalysis) {
                item.setOptionResult(optionItem, this.typeCode, isUserAnswer, isUserWrongAnswer);
            } else {
                item.setOption(optionItem, this.typeCode);
            }
            // In answering mode, a saved answer is restored by checking the rows it contains.
            if (!showAnswerAndAnalysis) {
                if (isUserAnswer) {
                    item.check();
                }
            }
            itemCount++;
        }
        applyLargeTextSize(getContext());
    }

    private void applyLargeTextSize(Context context) {
        int largeTextSize = context.getResources().getDimensionPixelSize(R.dimen.text_large);
        setItemTextSize(largeTextSize);
    }

    /**
     * Never intercepts touches, so each OptionItem gets its own taps.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return false;
    }

}
