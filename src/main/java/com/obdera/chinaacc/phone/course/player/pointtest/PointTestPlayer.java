/*
 * Runs a timed practice quiz over a list of ExamPaper questions inside a host ViewGroup. It first
 * collects option choices, then, after submission, shows each question again with the user's
 * marks, the reference answer and an explanation. The constructor indexes the questions by id and
 * drops composite-question stems from the list the user steps through. attachTo inflates the
 * layout once, starts a one-second timer and renders the question at currentIndex. Option taps go
 * through onItemClick into onOptionSelected, which edits selectedOptions; the post button grades
 * those choices, sets answering to false and hands the results to the bound PointTestManager, and
 * detach removes the view and stops the timer.
 */
package com.obdera.chinaacc.phone.course.player.pointtest;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.adapter.OptionAdapter2;
import com.obdera.chinaacc.phone.exam.adapter.OptionClickListener;
import com.obdera.chinaacc.phone.exam.db.ExamDao;
import com.obdera.chinaacc.phone.exam.entity.AnswerItem;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.entity.QuestionResult;
import com.obdera.frame.util.TimeUtil;
import com.obdera.chinaacc.phone.exam.widget.ExamView;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.FileDownloader;
import com.obdera.frame.util.FileSpaceUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * One object is the click, list-item and option listener for every control, so all user input is
 * routed through onClick's switch on view id or through onItemClick into onOptionSelected.
 */
public class PointTestPlayer implements View.OnClickListener,
        AdapterView.OnItemClickListener, OptionClickListener {
    /**
     * 测试点对象
     */
    private PointTest pointTest;

    /**
     * The question on screen now; renderCurrent sets it from questionMap, and onItemClick and the
     * redo button read it.
     */
    private ExamPaper currentQuestion;
    /**
     * 图片保存路径
     */
    private String imagePath;
    /**
     * 测试点管理器回调
     */
    PointTestManager pointTestManager;
    /**
     * 测试试卷ID
     */
    private String paperId;

    /**
     * 当前测试题目index
     */
    private int currentIndex;
    /**
     * 测试题目id列表
     */
    private ArrayList<String> questionIds = new ArrayList<String>();
    /**
     * 答题状态
     */
    private boolean answering = true;
    /**
     * 存放所有答案
     */
    public HashMap<String, ArrayList<Integer>> selectedOptions = new HashMap<String, ArrayList<Integer>>();
    /**
     * 已回答过的题目id
     */
    private ArrayList<String> answeredIds = new ArrayList<String>();
    /**
     * 测试结果confirm接口
     *
     * @see PointTestCallback#onConfirm
     */
    public PointTestCallback listener;
    /**
     * 根节点view
     */
    private View rootView;
    /**
     * 父容器
     */
    private ViewGroup container;

    /**
     * Loads images referenced from question HTML for Html.fromHtml; it is built in the constructor
     * because it needs imagePath.
     */
    private Html.ImageGetter imageGetter;
    /**
     * Handed to every ExamView this player creates for content that holds tables or images.
     */
    ExamView.ExamTouchListener touchListener;
    /**
     * View references for the single inflated layout, created once in getView and kept as the root
     * view's tag so later getView calls reuse them; the timer and onOptionSelected use it with no
     * null check, so they rely on getView having run.
     */
    private ViewHolder holder;
    /**
     * Runs timerTask on the thread that first built the view; it is created together with the
     * holder, so the timer is started only once per player.
     */
    private Handler timerHandler;
    private Activity activity;
    /**
     * Graded results in the order gradeAnswers produced them; they are index-aligned with
     * answeredIds, and renderQuestion relies on that to find a question's result.
     */
    private ArrayList<QuestionResult> results = new ArrayList<QuestionResult>();
    /**
     * The results whose right state is zero or below; they go to saveErrorQuestions after
     * submission.
     */
    private ArrayList<QuestionResult> wrongResults = new ArrayList<QuestionResult>();
    /**
     * Every input question by id, stems included; stems stay here so their topic can be shown
     * above their sub-questions.
     */
    private HashMap<String, ExamPaper> questionMap = new HashMap<String, ExamPaper>();
    private HashMap<String, ExamPaper> pendingQuestions = new HashMap<String, ExamPaper>();
    /**
     * Distinct paper names that are non-empty and not "0", read as ids of stem questions; those
     * ids are removed from questionIds.
     */
    private ArrayList<String> parentIds = new ArrayList<String>();
    /**
     * True between attachTo and detach.
     */
    public boolean attached;

    public PointTestPlayer(Activity activity, ArrayList<ExamPaper> questions,
                           String paperId) {
        // initQuestions runs before anything renders. After stems are removed at least one
        // question must remain, because renderCurrent reads questionIds at currentIndex 0 with no
        // check.
        this.initQuestions(questions);
        this.paperId = paperId;
        this.activity = activity;
        // Cached images go under the external storage root, in the subdirectory named by the
        // "imagepath" config property.
        imagePath = Environment.getExternalStorageDirectory().getPath()
                + File.separator
                + ConfigManager.getInstance().getProperties()
                .getProperty("imagepath");
        /**
         * 处理题目中的图片
         */
        imageGetter = new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                Drawable drawable = null;
                if (source.contains("http")) {
                    String bitmapPath = imagePath + "/"
                            + Md5Util.md5Utf8(source) + ".gif";
                    File imageFile = new File(bitmapPath);
                    if (imageFile.isFile()) {
                        drawable = Drawable.createFromPath(bitmapPath);
                    } else {
                        if (FileSpaceUtil.hasExternalStorage()) {
                            boolean downloaded = FileDownloader.download(source,
                                    bitmapPath);
                            if (downloaded) {
                                drawable = Drawable.createFromPath(bitmapPath);
                            }
                        } else {
                            // Without external storage nothing is cached, so the image is fetched
                            // again on every call; a failure is printed and leaves the drawable
                            // null.
                            try {
                                InputStream is = new URL(source).openStream();
                                drawable = Drawable.createFromStream(is, "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } else {
                    drawable = Drawable.createFromPath(source);
                }
                // Images are drawn at 1.5 times their intrinsic size: a 40x20 image gets bounds
                // 0,0,60,30, and integer division turns a width of 41 into 61.
                if (drawable != null) {
                    drawable.setBounds(0, 0,
                            drawable.getIntrinsicWidth() * 3 / 2,
                            drawable.getIntrinsicHeight() * 3 / 2);
                }
                return drawable;
            }
        };
    }

    /**
     * A non-empty paper name other than "0" is read as the id of the stem the question belongs to.
     * Every question goes into questionMap, and its id goes into questionIds in input order. Ids
     * that some question names as its parent are then removed, so stems can't be stepped to but
     * remain available for display. Example: "10" (paper name "0") and "11" (paper name "10") give
     * questionIds ["10","11"], then ["11"].
     */
    private void initQuestions(ArrayList<ExamPaper> questions) {
        for (ExamPaper question : questions) {
            if (!TextUtils.isEmpty(question.getPaperName())
                    && !question.getPaperName().equals("0")) {
                String parentId = question.getPaperName();
                if (!parentIds.contains(parentId)) {
                    parentIds.add(parentId);
                }
            }
            questionMap.put(question.getPaperId(), question);
            questionIds.add(question.getPaperId());
        }
        if (parentIds.size() > 0) {
            // 组合题的主题不作为单独的题目
            Iterator<String> idIterator = questionIds.iterator();
            while (idIterator.hasNext()) {
                String questionId = idIterator.next();
                if (parentIds.contains(questionId)) {
                    idIterator.remove();
                }
            }
        }
    }

    /**
     * Supplies the manager and the point record used on submission; the post branch of onClick
     * calls the manager with no null check, so this must be called first.
     */
    public void bindPointTest(PointTestManager pointTestManager, PointTest pointTest) {
        this.pointTestManager = pointTestManager;
        this.pointTest = pointTest;
    }

    /**
     * Called by the confirm, continue and redo buttons, always after the view has been detached.
     */
    public void setListener(PointTestCallback listener) {
        this.listener = listener;
    }

    /**
     * Inflates the layout and installs the list decorations and touch handling on the first call
     * only. Holder creation and the timer start are keyed off the root's tag, so they also happen
     * once, but every call re-renders the current question.
     */
    private View getView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(activity).inflate(
                    R.layout.player_pointtest_layout, null);
            ListView optionsListView = (ListView) rootView
                    .findViewById(R.id.question_opions_list);

            View header = LayoutInflater.from(activity).inflate(
                    R.layout.exam_header_layout, null);
            View footer = LayoutInflater.from(activity).inflate(
                    R.layout.exam_footer_layout, null);
            // The header and footer take list positions 0 and count+1, which is why onItemClick
            // subtracts one from the position.
            optionsListView.addHeaderView(header);
            optionsListView.addFooterView(footer);
            optionsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // 开始拖动时
                    if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
                        // 让列表获取焦点
                        view.setFocusable(true);
                        // Moving focus to the list on a drag pulls it away from any text input,
                        // and getCurrentFocus then yields a view in this window whose token is
                        // used to hide the keyboard; any failure is printed and ignored.
                        view.setFocusableInTouchMode(true);
                        view.requestFocus();
                        // 隐藏软键盘
                        try {
                            if (activity.getCurrentFocus() != null) {
                                ((InputMethodManager) activity
                                        .getSystemService(Context.INPUT_METHOD_SERVICE))
                                        .hideSoftInputFromWindow(
                                                activity.getCurrentFocus().getWindowToken(),
                                                InputMethodManager.HIDE_NOT_ALWAYS);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem,
                                     int visibleItemCount, int totalItemCount) {
                }

            });
            /**
             * 设置点击事件为空，防止第一题穿透底层
             */
            rootView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning true for down and move keeps each gesture with the root view;
                    // every other action returns false.
                    int eventAction = event.getAction();
                    boolean result = false;
                    switch (eventAction) {
                        case MotionEvent.ACTION_DOWN:
                            result = true;
                            break;
                        case MotionEvent.ACTION_MOVE:
                            result = true;
                            break;
                        default:
                            result = false;
                            break;
                    }
                    return result;
                }
            });
        }

        holder = (ViewHolder) rootView.getTag();

        if (holder == null) {
            holder = this.createHolder();

            // The no-argument Handler binds to the calling thread's looper; the first tick fires
            // one second after the view is first built.
            timerHandler = new Handler() {
            };
            timerHandler.postDelayed(timerTask, 1000);
        }
        renderCurrent(holder);

        return rootView;
    }

    /**
     * Resolves the id at currentIndex, renders the question, then renders the answer panel, which
     * is hidden while answering and shown once the paper is submitted. The previous and next
     * buttons keep currentIndex inside questionIds.
     */
    private void renderCurrent(ViewHolder holder) {
        String qid = questionIds.get(currentIndex);
        currentQuestion = questionMap.get(qid);
        renderQuestion(holder, qid, currentQuestion);

        if (this.answering) {
            renderAnswer(holder, currentQuestion, false);
        } else {
            renderAnswer(holder, currentQuestion, true);
        }
    }

    /**
     * Must run after rootView is inflated. It looks up every view, hides the redo, continue,
     * parent-topic, score and input controls that only some states show, and routes the buttons
     * and list taps to this player; it also stores the holder as rootView's tag so later getView
     * calls find it.
     */
    private ViewHolder createHolder() {
        ViewHolder holder = new ViewHolder();
        holder.optionsList = (ListView) rootView
                .findViewById(R.id.question_opions_list);
        holder.partNameText = (TextView) rootView
                .findViewById(R.id.paperPartNameTextView);
        holder.topicText = (TextView) rootView
                .findViewById(R.id.questionTopicTextView);
        holder.parentTopicText = (TextView) rootView
                .findViewById(R.id.parentQuestionTopicTextView);
        holder.answerInput = (EditText) rootView
                .findViewById(R.id.inputAnswerEditText);
        holder.userAnswerText = (TextView) rootView
                .findViewById(R.id.userAnswerTextView);
        holder.answerTimesText = (TextView) rootView
                .findViewById(R.id.answer_times);
        holder.answerText = (TextView) rootView
                .findViewById(R.id.questionanswerTextView);
        holder.resolveText = (TextView) rootView
                .findViewById(R.id.questionResolveTextView);

        holder.answerLayout = rootView.findViewById(R.id.answerLayout);
        holder.resolveLayout = rootView.findViewById(R.id.resolveLayout);

        holder.autoNextLayout = rootView
                .findViewById(R.id.autoNextLinearLayout);
        holder.parentTopicLayout = (LinearLayout) rootView
                .findViewById(R.id.parentQuestionTopicLayout);
        holder.topicLayout = (LinearLayout) rootView
                .findViewById(R.id.questionTopicLayout);
        holder.answerTextLayout = (LinearLayout) rootView
                .findViewById(R.id.questionanswerLayout);
        holder.resolveTextLayout = (LinearLayout) rootView
                .findViewById(R.id.questionResolveLayout);
        holder.showParentButton = (Button) rootView
                .findViewById(R.id.showParentTitle);
        holder.showParentButton.setVisibility(View.GONE);
        holder.showParentButton.setOnClickListener(this);

        holder.optionsList.setOnItemClickListener(this);
        holder.rightButton = (Button) rootView.findViewById(R.id.rightButton);
        holder.rightButton.setOnClickListener(this);

        ViewUtil.expandTouchArea(holder.rightButton, 20, 20, 80, 80);

        holder.scoreLayout = (LinearLayout) rootView
                .findViewById(R.id.scoreLayout);
        holder.scoreLayout.setVisibility(View.GONE);
        holder.answerInput.setVisibility(View.GONE);
        holder.helpLayout = (LinearLayout) rootView
                .findViewById(R.id.helpLayout);
        holder.scoreSeekBar = (SeekBar) rootView
                .findViewById(R.id.scoreSeekBar);
        holder.userLayout = rootView.findViewById(R.id.userLayout);
        holder.userScoreText = (TextView) rootView
                .findViewById(R.id.userScoreTextView);
        holder.userShortAnswerText = (TextView) rootView
                .findViewById(R.id.userShortAnswerTextView);
        holder.questionScoreText = (TextView) rootView
                .findViewById(R.id.questionScoreTextView);
        holder.scoreSeekBar
                .setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress,
                                                  boolean fromUser) {
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
        holder.showParentButton.setTag(holder);

        holder.recordPartNameText = (TextView) rootView
                .findViewById(R.id.recordPaperPartNameTextView);
        holder.countText = (TextView) rootView.findViewById(R.id.countTextView);
        holder.timeText = (TextView) rootView.findViewById(R.id.timeTextView);
        holder.titleText = (TextView) rootView
                .findViewById(R.id.titlebarTextView);

        holder.previousButton = rootView.findViewById(R.id.Button_previous);
        holder.nextButton = rootView.findViewById(R.id.Button_next);
        holder.postButton = rootView.findViewById(R.id.Button_post);
        holder.redoButton = rootView.findViewById(R.id.Button_redo);
        holder.continueButton = rootView.findViewById(R.id.Button_continue);
        holder.redoButton.setVisibility(View.GONE);
        holder.continueButton.setVisibility(View.GONE);

        holder.previousButton.setOnClickListener(this);
        holder.nextButton.setOnClickListener(this);
        holder.postButton.setOnClickListener(this);
        holder.redoButton.setOnClickListener(this);
        holder.continueButton.setOnClickListener(this);

        rootView.setTag(holder);

        return holder;
    }

    /**
     * Setting a click listener, even an empty one, makes the parent clickable, so taps that reach
     * it are consumed there. ViewGroup.addView throws if the root view still has a parent, so
     * detach has to run between two attaches.
     */
    public void attachTo(ViewGroup parent) {
        this.container = parent;
        parent.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            }
        });
        parent.addView(getView());
        this.attached = true;
    }

    /**
     * Removes the root from the container saved by attachTo and cancels any pending tick, but
     * keeps elapsedSeconds. rootView only exists after attachTo, so container is set whenever it
     * is used here.
     */
    public void detach() {
        if (rootView != null) {
            container.removeView(rootView);
        }
        if (timerHandler != null) {
            timerHandler.removeCallbacks(timerTask);
        }
        this.attached = false;
    }

    /**
     * Updates the counter, then fills the stem, options and topic for every type code except 5,
     * the code being read from getTotalCount. Type 4 gets an empty option list and shows the user
     * layout. Other types get their answer items, marked from selectedOptions while answering or
     * from the graded result during review. Content holding table or img tags goes into a new
     * ExamView, and other HTML goes into the shared TextView. The auto-next row shows only while
     * answering, and only for types 1 and 3.
     */
    public void renderQuestion(ViewHolder holder, String questionId,
                               ExamPaper question) {
        // Index 0 of 12 questions shows "1/12"; onOptionSelected later overwrites this with the
        // answered count until the next render.
        holder.countText.setText(currentIndex + 1 + "/" + questionIds.size());
        holder.userAnswerText.setVisibility(View.GONE);
        if (question.getTotalCount() != 5) {
            // The paper name holds the stem's id, and the stem's topic is that stem entry's
            // subject code.
            String parentId = question.getPaperName();
            String parentTopic = null;
            if (questionMap.get(parentId) != null) {
                parentTopic = questionMap.get(parentId).getSubjectCode();
            }
            if (parentId != null && parentTopic != null) {
                // Only all-lowercase and all-uppercase tags are checked, so a mixed-case tag such
                // as "<Table" goes to the TextView. The stem gets the current number as its
                // prefix: with currentIndex 2 it reads "3." followed by the stem topic.
                if (parentTopic.contains("<table") || parentTopic.contains("<img")
                        || parentTopic.contains("<TABLE")
                        || parentTopic.contains("<IMG")) {
                    ExamView examView = new ExamView(this.activity);
                    examView.setOnExamViewTouchEvent(touchListener);
                    examView.loadParent(currentIndex + 1 + "."
                            + parentTopic);
                    holder.parentTopicLayout.removeAllViews();
                    holder.parentTopicLayout.addView(examView);
                } else {
                    String topicHtml = currentIndex + 1 + "."
                            + parentTopic;
                    holder.parentTopicText.setText(Html.fromHtml(topicHtml,
                            imageGetter, null));
                    holder.parentTopicLayout.removeAllViews();
                    holder.parentTopicLayout.addView(holder.parentTopicText);
                }
                holder.parentTopicLayout.setVisibility(View.VISIBLE);
                holder.showParentButton.setVisibility(View.VISIBLE);
            } else {
                holder.parentTopicLayout.setVisibility(View.GONE);
                holder.showParentButton.setVisibility(View.GONE);
            }

            ArrayList<AnswerItem> answerItems;
            // Type 4 shows no selectable options and keeps the user area visible.
            if (question.getTotalCount() == 4) {
                holder.scoreLayout.setVisibility(View.GONE);
                holder.answerInput.setVisibility(View.GONE);
                holder.helpLayout.setVisibility(View.GONE);
                holder.userLayout.setVisibility(View.VISIBLE);
                OptionAdapter2 optionsAdapter = new OptionAdapter2(
                        this.activity, new ArrayList<AnswerItem>(), question, this);
                holder.optionsList.setAdapter(optionsAdapter);
            } else {
                answerItems = (ArrayList<AnswerItem>) question
                        .getAnswerItems();
                // Status 3 marks a selected option and 0 an unselected one; the status is set on
                // the question's shared AnswerItem objects, which the adapter displays.
                if (answering) {
                    // 设置每个选项的状态
                    for (int i = 0; i < answerItems.size(); i++) {
                        AnswerItem item = answerItems.get(i);
                        if (selectedOptions.get(questionId) != null) {
                            if (selectedOptions.get(questionId).contains(i)) {
                                item.setStatus(3);
                            } else {
                                item.setStatus(0);
                            }
                        } else {
                            item.setStatus(0);
                        }
                    }
                } else {
                    // gradeAnswers appended to answeredIds and results together, so the same index
                    // finds this question's result. A question with no choice gives -1 and keeps
                    // the statuses left from answering.
                    int resultIndex = answeredIds.indexOf(questionId);
                    if (resultIndex >= 0) {
                        QuestionResult result = results.get(resultIndex);
                        for (int i = 0; i < answerItems.size(); i++) {
                            AnswerItem item = answerItems.get(i);
                            // This is a substring test on the concatenated answer: an item is
                            // marked when its value occurs anywhere in the stored answer string.
                            if (result.getUserAnswer().contains(
                                    item.getValue())) {
                                item.setStatus(3);
                            } else {
                                item.setStatus(0);
                            }
                        }
                        holder.userAnswerText.setVisibility(View.VISIBLE);
                        // Right state 1 colors the mark green and 0 colors it red; any other state
                        // shows the stored answer text and score in the short-answer views and
                        // hides the mark.
                        if (result.getRightState() == 1) {
                            holder.userAnswerText.setText("");
                            holder.userAnswerText.setTextColor(0xff36791a);
                        } else if (result.getRightState() == 0) {
                            float score = 0.0f;
                            try {
                                score = Float.valueOf(result.getScore());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (score > 0) {
                                holder.userAnswerText.setText("");
                                holder.userAnswerText.setTextColor(0xffe0431c);
                            } else {
                                holder.userAnswerText.setText("");
                                holder.userAnswerText.setTextColor(0xffe0431c);
                            }
                        } else {
                            if (result.getUserAnswer() != null) {
                                holder.userShortAnswerText.setText(result.getUserAnswer());
                                holder.userScoreText
                                        .setText(result.getScore() + "");
                            }
                            holder.userAnswerText.setVisibility(View.GONE);
                        }
                    }
                }
                // Whatever review showed above, the user, help, score and input areas stay hidden
                // for these types.
                holder.userLayout.setVisibility(View.GONE);
                holder.helpLayout.setVisibility(View.GONE);
                holder.scoreLayout.setVisibility(View.GONE);
                holder.answerInput.setVisibility(View.GONE);

                OptionAdapter2 optionsAdapter = new OptionAdapter2(
                        this.activity, answerItems, question, this);
                holder.optionsList.setAdapter(optionsAdapter);
            }
            // The part label comes from getTimeLimit, and the type label wraps ExamDao's name for
            // the type code in parentheses.
            holder.partNameText.setText(question.getTimeLimit());
            holder.recordPartNameText.setText("("
                    + ExamDao.getQuestionTypeName(question
                    .getTotalCount()) + ")");
            if (question.getSubjectCode() != null) {
                try {
                    String topicHtml;
                    // A positive numeric parent id marks a sub-question whose number already sits
                    // on the stem, so its own topic gets no prefix. A null parent, "0" or a
                    // non-positive id gets a prefix such as "3.". A non-numeric paper name throws
                    // in Integer.valueOf, and the catch sets the prefixed text instead.
                    if (parentId != null
                            && Integer.valueOf(parentId).intValue() > 0) {
                        topicHtml = question.getSubjectCode();
                        holder.topicText.setText(Html.fromHtml(topicHtml,
                                imageGetter, null));
                    } else {
                        topicHtml = currentIndex + 1 + "." + question.getSubjectCode();
                        holder.topicText.setText(Html.fromHtml(topicHtml,
                                imageGetter, null));
                    }
                    // The choice of ExamView is made on the built topic HTML, number prefix
                    // included.
                    if (topicHtml.contains("<table") || topicHtml.contains("<img")
                            || topicHtml.contains("<TABLE") || topicHtml.contains("<IMG")) {
                        ExamView examView = new ExamView(this.activity);
                        examView.setOnExamViewTouchEvent(touchListener);
                        examView.loadContent(topicHtml);
                        holder.topicLayout.removeAllViews();
                        holder.topicLayout.addView(examView);
                    } else {
                        holder.topicLayout.removeAllViews();
                        holder.topicLayout.addView(holder.topicText);
                    }
                } catch (Exception e) {
                    // This fallback only sets the text of topicText; the topic layout keeps the
                    // children it already had.
                    e.printStackTrace();
                    holder.topicText.setText(Html.fromHtml(currentIndex + 1 + "."
                                    + question.getSubjectCode(),
                            imageGetter, null));
                }

            }
        }
        // Types 1 and 3 are also the single-choice types in onOptionSelected.
        if (answering) {
            if (question.getTotalCount() == 1
                    || question.getTotalCount() == 3) {
                holder.autoNextLayout.setVisibility(View.VISIBLE);
            } else {
                holder.autoNextLayout.setVisibility(View.GONE);
            }
        } else {
            holder.autoNextLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the answer, explanation and answer-count views according to showAnswer, then
     * always fills them from the question, so the content is ready even while hidden. The answer
     * comes from getSectionName and the explanation from getSectionName2; for both, the literal
     * string "null" counts as empty.
     */
    private void renderAnswer(ViewHolder holder, ExamPaper question,
                              boolean showAnswer) {
        if (showAnswer) {
            holder.answerLayout.setVisibility(View.VISIBLE);
            holder.resolveLayout.setVisibility(View.VISIBLE);
            holder.answerTimesText.setVisibility(View.VISIBLE);
        } else {
            holder.userAnswerText.setVisibility(View.GONE);
            holder.answerTimesText.setVisibility(View.GONE);

            holder.answerLayout.setVisibility(View.GONE);
            holder.resolveLayout.setVisibility(View.GONE);
            holder.answerTimesText.setVisibility(View.GONE);
        }
        if (question != null) {
            String answers = question.getSectionName();

            if (TextUtils.isEmpty(answers) || "null".equals(answers)) {
                answers = "";
            }
            if (answers.contains("<table") || answers.contains("<img")
                    || answers.contains("<TABLE") || answers.contains("<IMG")) {
                ExamView examAnswView = new ExamView(activity);
                examAnswView.setOnExamViewTouchEvent(touchListener);
                examAnswView.loadContent(answers);
                holder.answerTextLayout.removeAllViews();
                holder.answerTextLayout.addView(examAnswView);
            } else {
                holder.answerText.setText(Html.fromHtml(answers, imageGetter,
                        null));
                holder.answerTextLayout.removeAllViews();
                holder.answerTextLayout.addView(holder.answerText);
                // Answers rendered as plain text are cleared here, so the explanation fallback
                // below can reuse only answer text that needed an ExamView.
                answers = null;
            }
            // A "%" is appended unless getLastScore already has one, so "45" and "45%" both end in
            // "45%", after getLastDoneTime.
            if (question.getLastScore().contains("%")) {
                String answerTimes = "本题已被回答" + question.getLastDoneTime()
                        + "" + question.getLastScore();
                holder.answerTimesText.setText(answerTimes);
            } else {
                String answerTimes = "本题已被回答" + question.getLastDoneTime()
                        + "" + question.getLastScore() + "%";
                holder.answerTimesText.setText(answerTimes);
            }
            String details = question.getSectionName2();

            // With no explanation, the resolve area repeats the answer if it was table or image
            // HTML and is left empty otherwise.
            if (TextUtils.isEmpty(details) || "null".equals(details)) {
                if (answers != null) {
                    details = answers;
                } else {
                    details = "";
                }
            }
            if (details.contains("<table") || details.contains("<img")
                    || details.contains("<TABLE") || details.contains("<IMG")) {
                ExamView examView = new ExamView(activity);
                examView.setOnExamViewTouchEvent(touchListener);
                examView.loadContent(details);
                holder.resolveTextLayout.removeAllViews();
                holder.resolveTextLayout.addView(examView);
            } else {
                holder.resolveText.setText(Html.fromHtml(details, imageGetter,
                        null));
                holder.resolveTextLayout.removeAllViews();
                holder.resolveTextLayout.addView(holder.resolveText);
            }
        }
    }

    /**
     * Subtracts the header to get an option index, so position 1 is option 0. The header gives -1
     * and the footer gives the option count, and onOptionSelected's range check rejects both.
     * Because a header was added, the list's adapter is a HeaderViewListAdapter, which is
     * unwrapped to the OptionAdapter2 set by renderQuestion; any exception is printed and the tap
     * ignored.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ExamPaper question = this.currentQuestion;
        if (question != null) {
            int pos = position - 1;
            try {
                HeaderViewListAdapter headerViewListAdapter = (HeaderViewListAdapter) parent.getAdapter();
                OptionAdapter2 optionAdapter2 = (OptionAdapter2) headerViewListAdapter.getWrappedAdapter();
                onOptionSelected(optionAdapter2, question, pos);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Toggles option which of question, but only while answering and only for an index inside the
     * answer items. Tapping a selected option removes it, and a question left with no options is
     * removed from the map, so the map size equals the number of questions that have a choice.
     * Types 1 and 3 allow one choice: a new tap first clears the previous one. Item status follows
     * the selection, and the adapter is refreshed.
     */
    @Override
    public void onOptionSelected(OptionAdapter2 optionAdapter,
                                 ExamPaper question, int which) {
        if (which >= 0 && which < question.getAnswerItems().size()
                && this.answering) {
            boolean isExist = selectedOptions.get(question.getPaperId()) != null
                    ? selectedOptions.get(question.getPaperId()).contains(which)
                    : false;
            if (isExist) {
                // Integer.valueOf makes remove match the element by value; remove with an int
                // would instead drop the element at position which.
                selectedOptions.get(question.getPaperId()).remove(
                        Integer.valueOf(which));
                ((AnswerItem) question.getAnswerItems().get(which)).setStatus(0);
                if (selectedOptions.get(question.getPaperId()).isEmpty()) {
                    selectedOptions.remove(question.getPaperId());
                }
            } else {
                if (question.getTotalCount() == 1
                        || question.getTotalCount() == 3) {
                    // For a type 1 question holding [2], tapping option 0 resets item 2 to status
                    // 0, clears the list and leaves [0].
                    if (selectedOptions.get(question.getPaperId()) != null
                            && !selectedOptions.get(question.getPaperId()).isEmpty()) {
                        ((AnswerItem) question.getAnswerItems().get(
                                selectedOptions.get(question.getPaperId()).get(
                                        0))).setStatus(0);
                        selectedOptions.get(question.getPaperId()).clear();
                    }
                }
                if (selectedOptions.get(question.getPaperId()) != null) {
                    selectedOptions.get(question.getPaperId()).add(which);
                } else {
                    ArrayList<Integer> items = new ArrayList<Integer>();
                    items.add(which);
                    selectedOptions.put(question.getPaperId(), items);
                }
                ((AnswerItem) question.getAnswerItems().get(which)).setStatus(3);
            }
            // With choices on 3 of 10 questions this shows "3/10".
            holder.countText.setText((selectedOptions.size()) + "/"
                    + questionIds.size());
            optionAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Counts seconds only while answering; detach leaves the value in place.
     */
    int elapsedSeconds = 0;
    /**
     * Each tick while answering adds a second, shows it formatted and schedules the next tick a
     * second later. Once submission sets answering to false it stops rescheduling, which freezes
     * the shown time.
     */
    Runnable timerTask = new Runnable() {
        @Override
        public void run() {
            if (answering) {
                elapsedSeconds++;
                holder.timeText.setText(TimeUtil.formatSeconds(elapsedSeconds));
                timerHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Confirm, continue and redo all detach before calling the listener, so the callback runs with
     * the view already removed and the timer cancelled.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rightButton:
                this.detach();
                if (listener != null) {
                    this.listener.onConfirm();
                }
                break;
            case R.id.btnFraction:
                if (holder.scoreLayout.isShown()) {
                    holder.scoreLayout.setVisibility(View.GONE);
                    holder.answerInput.setVisibility(View.GONE);
                } else {
                    holder.scoreLayout.setVisibility(View.VISIBLE);
                    holder.answerInput.setVisibility(View.VISIBLE);
                    holder.optionsList.setSelection(1);
                }
                break;
            case R.id.showParentTitle:
                if (holder.parentTopicLayout.isShown()) {
                    holder.parentTopicLayout.setVisibility(View.GONE);
                    holder.showParentButton
                            .setText("");
                } else {
                    holder.parentTopicLayout.setVisibility(View.VISIBLE);
                    holder.showParentButton
                            .setText("");
                }
                break;
            case R.id.Button_previous:
                // Stepping is bounded to 0 through questionIds.size() - 1; at either end a toast
                // is shown and the index stays.
                if (currentIndex <= 0) {
                    ToastUtil.show(activity, "");
                } else {
                    currentIndex--;
                    renderCurrent(holder);
                }
                break;
            case R.id.Button_next:
                if (currentIndex >= questionIds.size() - 1) {
                    ToastUtil.show(activity, "已是最后一题");
                } else {
                    currentIndex++;
                    renderCurrent(holder);
                }
                break;
            case R.id.Button_redo:
                this.detach();
                if (listener != null) {
                    listener.onPaperSelected(currentQuestion);
                }
                break;
            case R.id.Button_continue:
                this.detach();
                if (listener != null) {
                    listener.onConfirm();
                }
                break;
            case R.id.Button_post:
                // At least one question needs a choice. answering is set false before grading and
                // rendering, so renderCurrent takes the review path, later option taps are ignored
                // and the timer stops on its next tick. The post button is then hidden and the
                // results go to pointTestManager, which bindPointTest must have set.
                if (selectedOptions.size() == 0) {
                    ToastUtil.show(activity, "您还没有做题");
                } else {
                    answering = false;
                    gradeAnswers();
                    currentIndex = 0;// 交卷后从第一题开始查看结果
                    renderCurrent(holder);
                    holder.optionsList.setSelection(holder.optionsList
                            .getBottom());
                    holder.continueButton.setVisibility(View.VISIBLE);
                    holder.redoButton.setVisibility(View.VISIBLE);

                    holder.postButton.setVisibility(View.GONE);

                    // 保存测试点信息
                    pointTestManager.submitPointTestResult(pointTest,
                            PointTestManager.buildResultJson(results));
                    // 保存做错的题
                    pointTestManager.saveErrorQuestions(wrongResults);
                }
                break;
            default:
                break;
        }
    }

    /**
     * For each question with a choice, the option indexes are sorted ascending and those items'
     * values concatenated, so the string follows option order whatever the tap order: taps on 2
     * then 0 give item 0's value followed by item 2's. ExamDao.judgeAnswer builds the result,
     * which is then filled with the question's fields. Results follow HashMap iteration, not
     * question order. Each result and its id are appended at the same index of results and
     * answeredIds, and a right state of zero or below counts as wrong.
     */
    private void gradeAnswers() {
        float score = 0;
        for (Map.Entry<String, ArrayList<Integer>> entry : selectedOptions
                .entrySet()) {
            ArrayList<Integer> optionids = entry.getValue();
            if (!optionids.isEmpty()) {
                String questionId = entry.getKey();
                StringBuffer userAnswer = new StringBuffer();
                // The sort reorders the list stored in selectedOptions itself.
                Collections.sort(optionids);
                ExamPaper queston = questionMap.get(questionId);
                for (int id : optionids) {
                    userAnswer.append(((AnswerItem) queston.getAnswerItems().get(id))
                            .getValue());
                }
                String answerExam = userAnswer.toString();
                QuestionResult result = ExamDao.judgeAnswer(questionId, answerExam,
                        queston);
                result.setQuestionId(questionId);
                result.setUserAnswer(answerExam);
                result.setSectionName(queston.getSectionName());
                result.setChapterName(queston.getChapterName());
                result.setQuestionScore(queston.getQuestionScore());
                result.setTotalCount(queston.getTotalCount());
                try {
                    // A user score that isn't a number is printed and left out of the running
                    // total.
                    score += Float.parseFloat(result.getUserScore());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                results.add(result);
                answeredIds.add(questionId);
                if (result.getRightState() <= 0) {
                    wrongResults.add(result);
                }
            }
        }
    }

    /**
     * Has no effect before the holder exists, that is before the first attach, and the title is
     * not kept for later.
     */
    public void setTitle(String title) {
        if (holder != null) {
            holder.titleText.setText(title);
        }
    }

    /**
     * The same views are reused for every question, so each render has to set the state of every
     * view it relies on rather than assume the previous question's state.
     */
    class ViewHolder {
        public TextView countText;
        public TextView timeText;
        public TextView titleText;

        public View previousButton;
        public View nextButton;
        public View postButton;
        public View redoButton;
        public View continueButton;
        public View autoNextLayout;

        public ListView optionsList;
        public TextView partNameText;
        public TextView topicText;
        public TextView parentTopicText;
        public EditText answerInput;

        public TextView userAnswerText;
        public TextView answerTimesText;
        public TextView answerText;
        public TextView resolveText;
        public View answerLayout;
        public View resolveLayout;

        public Button showParentButton;
        public LinearLayout parentTopicLayout;
        public LinearLayout topicLayout;
        public LinearLayout answerTextLayout;
        public LinearLayout resolveTextLayout;

        public LinearLayout helpLayout;
        public LinearLayout scoreLayout;
        public TextView questionScoreText;
        public SeekBar scoreSeekBar;
        public View userLayout;
        public TextView userScoreText;
        public TextView userShortAnswerText;
        public Button rightButton;
        public TextView recordPartNameText;
    }
}
