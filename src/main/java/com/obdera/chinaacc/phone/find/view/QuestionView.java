/*
 * Renders one ExamPaper as an HTML title above a list of options, with a hidden FooterView
 * appended to the list for showing the result. Option clicks go through OptionSelector, which sets
 * each item's status to 1 or 0 and keeps the analysis strings of chosen items, and the adapter is
 * then refreshed. setData must be called before clicks have any effect, and showFooter plus the
 * footer setters display the verdict afterwards.
 */
package com.obdera.chinaacc.phone.find.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.find.adapter.ExamOptionsAdapter;

import java.util.ArrayList;
import java.util.List;

public class QuestionView extends LinearLayout {
    private final static String TAG = QuestionView.class.getSimpleName();
    private TextView titleView;
    private ListView optionsList;
    private OptionSelector selector;
    private FooterView footer;
    private BaseAdapter adapter;
    private ExamPaper question;


    public QuestionView(Context context) {
        super(context);
        initViews();
    }

    public QuestionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public QuestionView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {

        View v = View.inflate(getContext(), R.layout.view_question2, this);

        optionsList = (ListView) v.findViewById(R.id.lvOptions);

        titleView = (TextView) v.findViewById(R.id.tvTitle);

        // The footer is added before any adapter is set, which older ListView versions require; it
        // stays hidden until showFooter.
        footer = new FooterView(getContext());
        footer.setVisibility(GONE);
        optionsList.addFooterView(footer);
        selector = new OptionSelector();
    }

    /**
     * A null question is stored too, so getData returns null and later clicks change nothing in
     * OptionSelector, while the previous adapter and listener stay in place.
     */
    public void setData(ExamPaper question) {
        this.question = question;
        if (question == null) {
            Log.e(TAG, "setData param is null.");
            return;
        }


        titleView.setText(Html.fromHtml(question.getSubjectCode()));

        adapter = null;
        adapter = new ExamOptionsAdapter(getContext(), question);
        optionsList.setAdapter(adapter);

        optionsList.setOnItemClickListener(itemClickListener);
    }

    public ExamPaper getData(){return question;}

    /**
     * Returns the selector's own list rather than a copy, so it keeps changing with later clicks.
     */
    public List<String> getChosenOptions() {
        return selector.getChosenOptions();
    }

    public void showFooter() {
        footer.setVisibility(VISIBLE);
        invalidate();
    }

    public void setRightAnswer(CharSequence answer) {
        footer.setRightAnswer(answer);
    }

    public void setUserAnswer(CharSequence answer) {
        footer.setUserAnswer(answer);
    }

    public void setIsRight(boolean isRight) {
        footer.setIsRight(isRight);
    }

    public void setAnalysis(CharSequence analysis) {
        footer.setAnalysis(analysis);
    }

    // Only toggles whether option clicks are handled; the view's own clickable state is left alone.
    @Override
    public void setClickable(boolean clickable) {
        this.clickable = clickable;
    }



    /**
     * Positions index the answer items directly because the list has no header views; the footer
     * row is filtered out by identity before the index is used.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (!clickable) return;
            if (view == footer) return;
            selector.selectOption(position);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * Read by the item listener on each click; starts true so options respond as soon as data is
     * set.
     */
    private boolean clickable = true;

    private class OptionSelector {
        private List<String> chosenOptions = new ArrayList<String>();
        void selectOption(int position) {
            if (question != null) {
                // getTotalCount picks the selection mode: 1 and 3 allow a single choice, 2 toggles
                // any number of choices, and any other value only logs an error.
                switch (question.getTotalCount()) {
                    case 1:
                    case 3: {
                        // Tapping an already chosen option does nothing; tapping another clears
                        // every status, marks this one and replaces the list with its analysis
                        // string. E.g. with three items and option 0 chosen, tapping 2 leaves
                        // statuses 0,0,1 and a list holding only item 2's string.
                        if (question.getAnswerItems().get(position).getStatus() == 0) {
                            clearSelection();
                            question.getAnswerItems().get(position).setStatus(1);
                            chosenOptions.clear();
                            chosenOptions.add(question.getAnswerItems().get(position).getAnalysis());
                        }
                        break;
                    }
                    case 2:
                        // Each tap flips this item's status and adds or removes its analysis
                        // string, so the list order follows tap order.
                        if (question.getAnswerItems().get(position).getStatus() != 0) {
                            question.getAnswerItems().get(position).setStatus(0);
                            chosenOptions.remove(question.getAnswerItems().get(position).getAnalysis());
                        } else {
                            question.getAnswerItems().get(position).setStatus(1);
                            chosenOptions.add(question.getAnswerItems().get(position).getAnalysis());
                        }
                        break;
                    default:
                        Log.e(TAG, "未知题型.type=" + question.getTotalCount());
                }
            }
        }

        void clearSelection() {
            if (question != null) {
                int n = question.getAnswerItems().size();
                for (int i = 0; i < n; i++) {
                    question.getAnswerItems().get(i).setStatus(0);
                }
            }
        }


        List<String> getChosenOptions() {
            return chosenOptions;
        }

    }
}
