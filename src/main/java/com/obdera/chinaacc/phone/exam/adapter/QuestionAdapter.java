/*
 * Fills each page of the exam pager with one question: a topic, a list of options with a header
 * and footer, the user's result, and the answer and analysis sections. The activity holds the
 * selection state. In network mode the state is the activity's optionSelections map, which links a
 * paper id to a list of option indices. In the other mode it comes from the QuestionResult found
 * at the question's place in doneQuestionIds. Each bind writes that state into the AnswerItem
 * status values and builds a new OptionAdapter3 over the items. Row clicks reach onItemClick and
 * icon clicks reach OptionAdapter3; both end in selectOption, which edits the map and the
 * statuses, refreshes the option list and may post an auto-advance message to the activity.
 */
package com.obdera.chinaacc.phone.exam.adapter;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.entity.AnswerItem;
import com.obdera.chinaacc.phone.exam.entity.ExamHistoryItem;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.entity.QuestionResult;
import com.obdera.chinaacc.phone.exam.ui.selfhelp.TaskExamActivity;
import com.obdera.chinaacc.phone.exam.widget.ExamView;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.FileDownloader;
import com.obdera.frame.util.FileSpaceUtil;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 答题数据加载适配器
 *
 */
public class QuestionAdapter extends BaseAdapter implements android.widget.AdapterView.OnItemClickListener {

    /**
     * Supplies the mode flag, the selection collections, answerShownIndex, messageHandler and the
     * keyboard service.
     */
    private TaskExamActivity activity;
    private ArrayList<ExamPaper> questions;
    /**
     * Maps a paper id to the history item whose getScore value is placed before the topic text.
     */
    private HashMap<String, ExamHistoryItem> parentMap;

    private String imageDir;
    private Html.ImageGetter imageGetter;
    /**
     * Attached to every ExamView this adapter creates for a topic, answer or analysis.
     */
    ExamView.ExamTouchListener touchListener;

    /**
     * When true, choosing an option in a single-answer question sends message 1 to the activity
     * after 300 ms.
     */
    public boolean autoAdvance = true;

    public QuestionAdapter(ArrayList<ExamPaper> questions, TaskExamActivity activity,
                           HashMap<String, ExamHistoryItem> parentMap, ExamView.ExamTouchListener touchListener) {
        this.questions = questions;
        this.activity = activity;
        this.parentMap = parentMap;
        this.touchListener = touchListener;

        imageDir = Environment.getExternalStorageDirectory()
                .getPath() + File.separator + ConfigManager.getInstance().getConfig().getProperty("imagepath");
        // Resolves images in the same way as OptionAdapter3's getter, using the same MD5-named
        // cache files under imageDir, and scales them to 3/2 size.
        imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable d = null;
                if (source.contains("http")) {// 如果包含http
                    String path = imageDir + "/" + Md5Util.md5Utf8(source) + ".gif";
                    File file = new File(path);
                    if (file.isFile()) {// 如果本地图片已经存在
                        d = Drawable.createFromPath(path);
                    } else {
                        if (FileSpaceUtil.isSdCardAvailable()) {
                            boolean downloaded = FileDownloader.download(source, file.getPath());
                            if (downloaded) {
                                d = Drawable.createFromPath(path);
                            }
                        } else {
                            try {
                                URL url = new URL(source);
                                d = Drawable.createFromStream(url.openStream(), "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                } else {
                    d = Drawable.createFromPath(source);
                }

                if (d != null) {
                    d.setBounds(0, 0, d.getIntrinsicWidth() * 3 / 2, d.getIntrinsicHeight() * 3 / 2);
                }
                return d;
            }
        };
    }

    @Override
    public int getCount() {
        return questions.size();
    }

    @Override
    public Object getItem(int position) {
        return questions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Header and footer are added only when the view is first inflated, before bindQuestion
        // calls setAdapter. The header takes list position 0, and onItemClick adjusts for that.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.task_exam_viewflow_item, null);
            ListView optionList = (ListView) convertView
                    .findViewById(R.id.question_opions_list);// 问题列表
            View header = LayoutInflater.from(activity).inflate(R.layout.task_exam_header_layout, null);
            View footer = LayoutInflater.from(activity).inflate(R.layout.task_exam_footer_layout, null);
            optionList.addHeaderView(header);
            optionList.addFooterView(footer);
            optionList.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // When the user starts dragging the option list, the list takes focus and the
                    // soft keyboard is hidden. Errors from the keyboard service are caught and
                    // printed.
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        view.setFocusable(true);
                        view.setFocusableInTouchMode(true);
                        view.requestFocus();
                        try {
                            // 为了安全,把错误捕获,不使程序Force Close
                            if (activity.getCurrentFocus() != null) {
                                InputMethodManager imm = (InputMethodManager) activity
                                        .getSystemService(Activity.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(),
                                        InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                }
            });
        }

        // 获取视图元素
        QuestionHolder questionHolder = (QuestionHolder) convertView.getTag();
        if (questionHolder == null) {
            questionHolder = new QuestionHolder();
            questionHolder.optionList = (ListView) convertView.findViewById(R.id.question_opions_list);
            questionHolder.optionList.setOnItemClickListener(this);// 选项的点击事件

            questionHolder.topicText = (TextView) convertView.findViewById(R.id.questionTopicTextView);// 问题

            questionHolder.userAnswerText = (TextView) convertView.findViewById(R.id.userAnswerTextView);
            questionHolder.answerText = (TextView) convertView.findViewById(R.id.questionanswerTextView);
            questionHolder.resolveText = (TextView) convertView.findViewById(R.id.questionResolveTextView);
            questionHolder.answerLayout = convertView.findViewById(R.id.answerLayout);
            questionHolder.resolveLayout = convertView.findViewById(R.id.resolveLayout);

            questionHolder.topicLayout = (LinearLayout) convertView.findViewById(R.id.questionTopicLayout);
            questionHolder.answerContentLayout = (LinearLayout) convertView.findViewById(R.id.questionanswerLayout);
            questionHolder.resolveContentLayout = (LinearLayout) convertView.findViewById(R.id.questionResolveLayout);

            convertView.setTag(questionHolder);
        }
        ExamPaper question = questions.get(position);
        // The question is stored on the list so that onItemClick can tell which question a tapped
        // row belongs to, even in a recycled page.
        questionHolder.optionList.setTag(question);
        bindQuestion(questionHolder, question);
        // The answer sections are hidden only in network mode for pages other than
        // answerShownIndex. For example, with answerShownIndex 2, page 2 shows them and page 3
        // does not.
        if (activity.fromNetwork && activity.answerShownIndex != position) {// 来自随机考试，且未交卷
            bindContent(questionHolder, question, false);
        } else {
            bindContent(questionHolder, question, true);
        }

        return convertView;
    }

    public void bindQuestion(QuestionHolder questionHolder, ExamPaper question) {

        // Hidden first, so a recycled page shows a result only when a finished normal-mode
        // question sets it below.
        questionHolder.userAnswerText.setVisibility(View.GONE);

        // historyItem comes from parentMap by paper id; a missing entry makes it null, and the
        // topic text below then throws, so the catch fallback throws too.
        ExamHistoryItem historyItem = parentMap.get(question.getPaperId());
        // Statuses are written straight into the question's own AnswerItem objects, which the new
        // OptionAdapter3 then reads.
        ArrayList<AnswerItem> items = (ArrayList<AnswerItem>) question.getAnswerItems();
        // With no entry for this paper id in the map, every option is reset to 0.
        if (activity.fromNetwork) {// 如果是随机考试，则选中的答案在 optionSelections集合中选择
            for (int i = 0; i < items.size(); i++) {
                AnswerItem item = items.get(i);
                if (activity.optionSelections.get(question.getPaperId()) != null) {
                    if (activity.optionSelections.get(question.getPaperId()).contains(i)) {
                        item.setStatus(3);
                    } else {
                        item.setStatus(0);
                    }
                } else {// 切换题重新选择答案时，重置item的status为未选中状态
                    item.setStatus(0);
                }
            }
        } else {// 如果是正常考试，则选中的答案在 选项的status中
            // doneQuestionIds and questionResults are read at the same index, so the result list
            // must stay in the same order as the id list.
            int index = activity.doneQuestionIds.indexOf(question.getPaperId());
            if (index >= 0) {
                QuestionResult questionResult = activity.questionResults.get(index);

                for (int i = 0; i < items.size(); i++) {
                    AnswerItem item = items.get(i);
                    String label = item.getAnalysis();
                    // This is a substring test; for example, a user answer "AC" marks the options
                    // labelled A and C as selected and B as not.
                    if (questionResult.getUserAnswer().contains(label)) {// 如果已经选中
                        item.setStatus(3);
                    } else {
                        item.setStatus(0);
                    }

                }
                questionHolder.userAnswerText.setVisibility(View.VISIBLE);
                // A correctState of 1 means correct. A state of 0 with a score above 0 means
                // partly correct, and a score that cannot be parsed counts as 0. Any other state
                // hides the result line.
                if (questionResult.getCorrectState() == 1) {
                    questionHolder.userAnswerText.setText("回答正确");
                    questionHolder.userAnswerText.setTextColor(0xff36791a);
                } else if (questionResult.getCorrectState() == 0) {
                    float score = 0;
                    try {
                        score = Float.valueOf(questionResult.getScore());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (score > 0) {
                        questionHolder.userAnswerText.setText("回答部分正确");
                        questionHolder.userAnswerText.setTextColor(0xffe0431c);
                    } else {
                        questionHolder.userAnswerText.setText("回答错误");
                        questionHolder.userAnswerText.setTextColor(0xffe0431c);
                    }

                } else {
                    questionHolder.userAnswerText.setVisibility(View.GONE);
                }

            }

        }
        // A new option adapter is built on every bind, after the statuses are set, so it picks up
        // the mode and the statuses of this question.
        OptionAdapter3 adapter = new OptionAdapter3(activity, items, question, this);
        questionHolder.optionList.setAdapter(adapter);

        if (question.getSubjectCode() != null) {
            try {
                // The topic is the history item's score, a dot, and the subject code.
                String topic = historyItem.getScore() + "." + question.getSubjectCode();
                questionHolder.topicText.setText(Html.fromHtml(topic, imageGetter, null));
                // Topics with a table or image are shown in a new ExamView that takes the place of
                // topicText in the layout; otherwise topicText, already filled above, is put back.
                if (topic.contains("<table") || topic.contains("<img") || topic.contains("<TABLE") || topic.contains("<IMG")) {// 当内容带表格时，采用WebView来加载
                    ExamView v = new ExamView(activity);
                    v.setOnExamViewTouchEvent(touchListener);
                    v.loadContent(topic);
                    questionHolder.topicLayout.removeAllViews();
                    questionHolder.topicLayout.addView(v);
                } else {
                    questionHolder.topicLayout.removeAllViews();
                    questionHolder.topicLayout.addView(questionHolder.topicText);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Sets the plain HTML text again without changing which view is in topicLayout.
                questionHolder.topicText.setText(Html.fromHtml(historyItem.getScore() + "." + question.getSubjectCode(), imageGetter, null));
            }

        }
    }

    /**
     * 选项点击事件
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tag is set in getView; a list that has no question stored on it is ignored.
        ExamPaper question = (ExamPaper) parent.getTag();
        if (question == null){
            return;
        }
        // Subtracts 1 for the header row. A click on the header gives -1 and a click on the footer
        // gives the item count; the range check in selectOption rejects both.
        int realPosition = position - 1;
        try {
            // A ListView with a header or footer wraps its adapter in a HeaderViewListAdapter, so
            // it is unwrapped to reach the OptionAdapter3. A failed cast is caught and printed.
            ListAdapter wrappedAdapter = ((HeaderViewListAdapter) parent.getAdapter()).getWrappedAdapter();
            selectOption((OptionAdapter3) wrappedAdapter, question, realPosition);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Toggles option realPosition of the question, but only in network mode and only for a valid
     * index. It then refreshes optionAdapter so the icons and colours are redrawn.
     */
    public void selectOption(OptionAdapter3 optionAdapter, ExamPaper question, int realPosition) {
        if (realPosition >= 0 && realPosition < question.getAnswerItems().size()) {
            if (activity.fromNetwork) {// 只有随机考试可以选择答案

                if (activity.optionSelections.get(question.getPaperId()) != null) {// 如果答案集合中已经包含了该问题的选项
                    // 检查该选项是否被选中
                    int index = activity.optionSelections.get(question.getPaperId()).indexOf(realPosition);
                    if (index > -1) {// 如果包含，移除者一个题目的选项，并设置对应选项实体的status 为未选中状态
                        // Integer.valueOf is needed here so that the list removes the matching
                        // value; a plain int would remove the element at that index instead.
                        activity.optionSelections.get(question.getPaperId()).remove(Integer.valueOf(realPosition));
                        question.getAnswerItems().get(realPosition).setStatus(0);
                        // The empty list is dropped from the map so that bindQuestion treats the
                        // question as having nothing selected.
                        if (activity.optionSelections.get(question.getPaperId()).isEmpty()) {
                            activity.optionSelections.remove(question.getPaperId());
                        }
                    } else {// 如果未选中，先判单是否是单选或者对错题
                        // Totals 1 and 3 allow only one answer, so the earlier choice is cleared
                        // first. For example, with selection [2], tapping option 0 sets option 2's
                        // status to 0 and leaves the selection as [0].
                        if (question.getTotalCount() == 1 || question.getTotalCount() == 3) {
                            if (!activity.optionSelections.get(question.getPaperId()).isEmpty()) {
                                question.getAnswerItems().get(activity.optionSelections.get(question.getPaperId()).get(0)).setStatus(0);
                                activity.optionSelections.get(question.getPaperId()).clear();
                            }
                        }
                        activity.optionSelections.get(question.getPaperId()).add(realPosition);
                        question.getAnswerItems().get(realPosition).setStatus(3);
                    }
                } else {// 如果答案集合中不包含该问题的答案，添加该问题答案，并设置对应选项实体的status为选中状态
                    // The first choice for a question creates its selection list.
                    ArrayList<Integer> selectItems = new ArrayList<Integer>();
                    selectItems.add(realPosition);
                    activity.optionSelections.put(question.getPaperId(), selectItems);
                    question.getAnswerItems().get(realPosition).setStatus(3);
                }

                optionAdapter.notifyDataSetChanged();// 通知options适配器更新

                if (autoAdvance) {
                    // Deselecting an option never advances; only a new choice in a question with
                    // total 1 or 3 sends the delayed message.
                    if (question.getAnswerItems().get(realPosition).getStatus() != 0) {
                        if (question.getTotalCount() == 1 || question.getTotalCount() == 3) {
                            activity.messageHandler.sendEmptyMessageDelayed(1, 300);
                        }
                    }
                }

            }
        }
    }

    /**
     * 显示答案解析
     *
     * @param holder
     * @param question
     */
    private void bindContent(QuestionHolder holder, ExamPaper question, boolean showAnswer) {
        // The user-result line is hidden only when the answers are hidden; when they are shown it
        // keeps whatever bindQuestion set.
        if (showAnswer) {
            holder.answerLayout.setVisibility(View.VISIBLE);
            holder.resolveLayout.setVisibility(View.VISIBLE);
        } else {
            holder.userAnswerText.setVisibility(View.GONE);
            holder.answerLayout.setVisibility(View.GONE);
            holder.resolveLayout.setVisibility(View.GONE);
        }
        if (question != null) {
            String s = question.getSectionName();

            // An empty section name, or the literal text "null", is shown as "无".
            if (TextUtils.isEmpty(s) || "null".equals(s)) {// 如果sectionName为空
                s = "无";
            }
            if (s.contains("<table") || s.contains("<img") || s.contains("<TABLE") || s.contains("<IMG")) {// 当内容带表格时，采用WebView来加载
                ExamView v = new ExamView(activity);
                v.setOnExamViewTouchEvent(touchListener);
                v.loadContent(s);
                holder.answerContentLayout.removeAllViews();
                holder.answerContentLayout.addView(v);

            } else {
                holder.answerText.setText(Html.fromHtml(s, imageGetter, null));
                holder.answerContentLayout.removeAllViews();
                holder.answerContentLayout.addView(holder.answerText);
                // s is cleared after the text-view path. If the first section used a WebView, s
                // still holds that content, and an empty sectionName2 then shows the same content
                // again in the second section.
                s = null;
            }
            String resolve = question.getSectionName2();

            // A non-empty sectionName2 that is not the text "null" is always used; otherwise the
            // text-view path falls back to "无".
            if (!TextUtils.isEmpty(resolve) && !"null".equals(resolve)) {
                s = resolve;
            } else if (s == null) {// 如果sectionName2为空
                s = "无";
            }

            if (s.contains("<table") || s.contains("<img") || s.contains("<TABLE") || s.contains("<IMG")) {// 当内容带表格时，采用WebView来加载
                ExamView v = new ExamView(activity);
                v.setOnExamViewTouchEvent(touchListener);
                v.loadContent(s);
                holder.resolveContentLayout.removeAllViews();
                holder.resolveContentLayout.addView(v);

            } else {
                holder.resolveText.setText(Html.fromHtml(s, imageGetter, null));
                holder.resolveContentLayout.removeAllViews();
                holder.resolveContentLayout.addView(holder.resolveText);
            }
        }
    }

    /**
     * Holds the views of one question page, with the topic, answer and analysis each shown either
     * as a TextView or as a replacing ExamView inside their layouts.
     */
    class QuestionHolder {
        public ListView optionList;// 显示题目选项的列表
        public TextView topicText;// 问题题干
        public TextView userAnswerText;// 作答结果
        public TextView answerText;// 文本形式显示答案解析
        public TextView resolveText;// 文本形式显示答案解析2
        public View answerLayout;// 答案解析布局
        public View resolveLayout;// 答案解析布局2
        public LinearLayout topicLayout;// 问题题干布局
        public LinearLayout answerContentLayout;// 文本形式显示答案解析布局
        public LinearLayout resolveContentLayout;// 文本形式显示答案解析布局2
    }
}
