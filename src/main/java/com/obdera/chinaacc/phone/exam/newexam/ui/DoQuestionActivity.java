/*
 * Runs one exam-question session from start to finish. initViews reads the launch intent into
 * fields according to the integer command cmd, and initRequests shows a loading layer and starts
 * loadRunnable on a background thread. That thread fills questionIds, questionDetails and related
 * maps from ExamDao, QuestionDao or remote loaders, then posts a message to messageHandler whose
 * what is usually cmd. messageHandler binds the ids to a FilterableViewPager of QuestionFragment
 * pages through QuestionPagerAdapter. Answers come back through questionCallback into userAnswers
 * and answeredIds, which feed the answer card, the result sheet and submission. displayMode moves
 * from 256, where the clock runs, to 257 after a submit or when viewing a record, and it changes
 * what back, the card button and the pager do.
 */
package com.obdera.chinaacc.phone.exam.newexam.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Filter;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.analytics.agent.StatisticsAgent;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.ModelApplication;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.app.util.GuideHelper;
import com.obdera.chinaacc.phone.app.util.PaperSubmitHelper;
import com.obdera.chinaacc.phone.course.player.pointtest.PointTest;
import com.obdera.chinaacc.phone.exam.db.ExamDao;
import com.obdera.chinaacc.phone.exam.entity.ExamHistoryItem;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.chinaacc.phone.exam.entity.QuestionInfo2;
import com.obdera.chinaacc.phone.exam.entity.QuestionResult;
import com.obdera.chinaacc.phone.exam.entity.ScoreDetail;
import com.obdera.chinaacc.phone.exam.entity.SubjectInfo;
import com.obdera.chinaacc.phone.exam.newexam.adapter.QuestionPagerAdapter;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.ExamRecord;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.ExamResultBean;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.QuestionAnswer;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.QuestionContent;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.QuestionState;
import com.obdera.chinaacc.phone.exam.newexam.data.database.QuestionDao;
import com.obdera.chinaacc.phone.exam.newexam.data.remote.questions.QuestionListLoader;
import com.obdera.chinaacc.phone.exam.newexam.data.remote.questions.QuestionService;
import com.obdera.chinaacc.phone.exam.newexam.ui.question.AnswerCardFragment;
import com.obdera.chinaacc.phone.exam.newexam.ui.question.AnswerSheetFragment;
import com.obdera.chinaacc.phone.exam.newexam.ui.question.QuestionFragment;
import com.obdera.chinaacc.phone.exam.newexam.util.ExamApiUrls;
import com.obdera.chinaacc.phone.exam.newexam.util.ExamPaperBuilder;
import com.obdera.chinaacc.phone.exam.newexam.util.ExamUtils;
import com.obdera.chinaacc.phone.exam.newexam.util.QuestionTypeCheck;
import com.obdera.chinaacc.phone.exam.newexam.util.SubmitExamUtil;
import com.obdera.chinaacc.phone.exam.newexam.util.UiHelper;
import com.obdera.chinaacc.phone.exam.newexam.view.answercard.AnswerItemView;
import com.obdera.chinaacc.phone.exam.newexam.view.bar.QuestionActionBar;
import com.obdera.chinaacc.phone.exam.newexam.view.bar.QuestionInfoBar;
import com.obdera.chinaacc.phone.exam.newexam.view.bar.QuestionTitleBar;
import com.obdera.chinaacc.phone.exam.newexam.widget.FilterableViewPager;
import com.obdera.chinaacc.phone.exam.request.ExamPrefs;
import com.obdera.chinaacc.phone.exam.task.PointTestQuestionLoader;
import com.obdera.chinaacc.phone.exam.widget.CalcActivity;
import com.obdera.frame.account.CacheUtils;
import com.obdera.frame.account.DialogUtil;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseFragmentActivity;
import com.obdera.frame.analysis.TokenRefresher;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.NumberUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

/**
 * 答题界面
 */
public class DoQuestionActivity extends BaseFragmentActivity {

    /**
     * Result code that setActivityResult sets when this session removed questions and
     * remainingCount is still above zero, so the caller can offer the next batch.
     */
    private static final int REQUEST_FOR_NEXT = 365;
    /**
     * Result code set instead when removals have brought remainingCount to zero or below.
     */
    private static final int REQUEST_EXIT_ALL = 369;
    /**
     * Used both as the cmd value for point-test sessions and as the message what that carries the
     * loaded point-test question list into messageHandler.
     */
    public static final int POINT_TEST_QUESTIONS = 10;
    /**
     * In mode 256 the clock runs and the card button opens AnswerSheetFragment. setDisplayMode
     * moves to 257, the result mode, where the card button opens AnswerCardFragment and its
     * filters drive the pager.
     */
    private int displayMode = 256;
    /** 缓存用户对题目的作答情况 */
    private HashMap<String, QuestionAnswer> userAnswers = new HashMap<String, QuestionAnswer>();
    /** 缓存用户在每道题上花费的时间 */
    private HashMap<String, Integer> timeSpent = new HashMap<String, Integer>();
    // 接收上一个界面传递过来的命令
    public int cmd = -1;
    // 状态栏
    private QuestionTitleBar titleBar;
    // 试题信息栏
    private QuestionInfoBar infoBar;
    // 底部操作栏
    private QuestionActionBar actionBar;
    // 试卷试题
    private FilterableViewPager viewPager;
    // 根布局
    private RelativeLayout rootLayout;
    // 传递过来的试卷
    public QuestionDetail paper = null;
    // 试卷信息
    public PaperInfo examCenter = null;
    /**
     * Read from the intent only in the paper branch of initViews, that is, for commands outside
     * the advanced group, 9 and the point test.
     */
    private String flag;
    /**
     * Query source for the cached-list commands. It is also the key used by clearQuestionCache
     * when cached error or favourite rows are deleted. The value "by_subjectid_reques_all"
     * switches loadQuestionList to subject-wide queries.
     */
    private String source;
    /**
     * Row bounds passed unchanged to QuestionListLoader.loadQuestions together with the source,
     * course id and point id.
     */
    private String fromRow;
    private String toRow;
    // 站点课程ID
    private String siteCourseId;
    // 章节id
    private String pointId;
    // 章节名称
    private String pointName;
    /**
     * Read from the intent only when cmd is 1.
     */
    private ScoreDetail recordEntity;
    /**
     * Set whenever answers or the question list change. getAnswerItems rebuilds the section list
     * and clears the flag. While it is set, showAnswerSheet adds a new AnswerCardFragment instead
     * of showing the old one.
     */
    private boolean needRefresh;
    // 试题列表
    private ArrayList<ExamPaper> questionList;
    // 题目详情
    private HashMap<String, ExamHistoryItem> questionDetails;
    // 试题ID集合
    private ArrayList<String> questionIds;
    // Fragment Adapter
    private QuestionPagerAdapter pagerAdapter;
    /**
     * Maps question id to ExamPaper. It is built from the loaded list for point tests and for
     * messages 14 and 15. findQuestion reads it for commands outside the cached groups, the basic
     * group and 1. Submission passes it on for cmd 9 and point tests.
     */
    private HashMap<String, ExamPaper> questionMap;
    /**
     * Section list for both the answer card and the result sheet, built lazily by getAnswerItems
     * and rebuilt while needRefresh is set.
     */
    private QuestionState[] answerItems;
    /**
     * One progress cell per question for AnswerSheetFragment. The cells are built once on first
     * use, and each cell's state is reset on every read.
     */
    private AnswerItemView.ProgressAnswerItem[] answerViews;
    /**
     * One result cell per question for AnswerCardFragment, built once by buildAnswerStatusViews.
     */
    private AnswerItemView.QuestionAnswerItem[] answerStatusViews;
    // 对话框
    private ProgressDialog progressDialog;
    // 上一次的过滤文字-->如果再次过滤这些文字，不应该再次进行过滤
    private String lastFilterText;
    /**
     * Stored results of a finished record, read from ExamDao by recordId and turned into
     * userAnswers by buildUserAnswers.
     */
    public ArrayList<QuestionResult> resultList;
    /**
     * Built only by the cached branch of loadQuestionList, with one entry per question id.
     */
    ArrayList<SubjectInfo> questionInfos;
    // 记录ID
    private int recordId;
    /**
     * Read with pointTest from the intent and handed to PointTestQuestionLoader.
     */
    private String isMobileClass;
    // 从课程中跳转来时携带的一个测试对象
    private PointTest pointTest;
    private int remainingCount;
    /**
     * Parameters for cmd 9. setupClockTime parses its point name as a number of minutes.
     */
    private QuestionInfo2 selfExam;
    /**
     * Non-null from setupLoadingLayout until the first bind hides the layer. onBackPressed treats
     * a non-null value as still loading and simply finishes.
     */
    private LoadingLayout loadingLayout;
    /** 是否已经接收到所有数据 */
    private boolean dataLoaded = false;
    /** 能否反复加载试题 */
    private boolean canRetryLoad = true;
    /**
     * Resume snapshot that loadLocalPaper reads for cmd 0. When it is present, handler case 0
     * restores userAnswers from it and bindQuestionList restores the clock and the page.
     */
    private ExamRecord savedRecord;

    @Override
    protected void initLayout() {
        setContentView(R.layout.activity_do_question);
    }

    @Override
    protected void initViews() {
        // The default 0 means an intent without a "cmd" extra takes the paper branch here and case
        // 0 in loadRunnable.
        cmd = getIntent().getIntExtra("cmd", 0);
        // Each branch reads only the extras its command group uses; the fields of the other
        // branches keep their defaults.
        if (QuestionTypeCheck.isAdvancedCode(cmd)) {
            siteCourseId = getIntent().getStringExtra("siteCourseID");
            pointId = getIntent().getStringExtra("pointID");
            pointName = getIntent().getStringExtra("pointName");
            source = getIntent().getStringExtra("source");
            fromRow = getIntent().getStringExtra("fromRow");
            toRow = getIntent().getStringExtra("toRow");
            // The caller's count of the whole error or favourite list; each removal takes one off.
            remainingCount = NumberUtil.parseInt(getIntent().getStringExtra("quesTotalNum"));
        } else if (cmd == 9) {
            selfExam = (QuestionInfo2) getIntent().getSerializableExtra("self");
        } else if (POINT_TEST_QUESTIONS == cmd) {
            pointTest = (PointTest) getIntent().getParcelableExtra("pointTest");
            isMobileClass = getIntent().getStringExtra("isMobileClass");
        } else {
            // Every remaining command reads the paper and its center, including 0 to 4. Their
            // loaders call methods on both objects.
            paper = (QuestionDetail) getIntent().getSerializableExtra("paper");
            examCenter = (PaperInfo) getIntent().getSerializableExtra("center");
            flag = getIntent().getStringExtra("flag");
            if (cmd == 1) {
                recordEntity = (ScoreDetail) getIntent().getSerializableExtra("recordEntity");
            }
        }
    }

    @Override
    protected void initData() {
        // These lookups must finish before setClockTextForMode and initListeners, which both use
        // the bars found here.
        rootLayout = (RelativeLayout) findViewById(R.id.question_root);
        titleBar = (QuestionTitleBar) findViewById(R.id.question_title_bar);
        infoBar = (QuestionInfoBar) findViewById(R.id.question_info_bar);
        actionBar = (QuestionActionBar) findViewById(R.id.question_action_bar);
        viewPager = (FilterableViewPager) findViewById(R.id.question_viewpager);
        // 隐藏收藏入口
        if (cmd == 9 || cmd == POINT_TEST_QUESTIONS) {
            actionBar.setCanSupportCollect(false);
        }
        // Only commands 5 to 8 set a title here; 6 and 8 show the point name from the intent.
        setClockTextForMode(cmd);
    }

    @Override
    protected void initListeners() {
        // Title-bar back and submit, and the action-bar buttons, all route through the two
        // callback objects defined below.
        titleBar.setQuestionTitleBarCallback(titleBarCallback);
        actionBar.setQuestionActionBarCallback(actionBarCallback);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops messages that the background loaders have queued but not yet delivered, so no bind
        // runs after destroy.
        messageHandler.removeCallbacksAndMessages(null);
        // 清除本地缓存的章节题目
        clearQuestionCache(source);
    }

    private void clearQuestionCache(String source) {
        // Deletes the rows the cached-list loaders stored for this course, user, point and source;
        // other commands delete nothing. The same call also runs before the first load of commands
        // 5 to 8.
        if (QuestionTypeCheck.isFirstGroupCode(cmd)) {
            QuestionDao.deleteErrorQuestions(siteCourseId, UserSession.getUid(), pointId, source);
        } else if (QuestionTypeCheck.isSecondGroupCode(cmd)) {
            QuestionDao.deleteFavQuestions(siteCourseId, UserSession.getUid(), pointId, source);
        }
    }

    @Override
    protected void initRequests() {
        // 初始化Loading动画
        setupLoadingLayout();
        // 根据数据加载命令执行相应的加载操作
        startLoading();
    }

    private void setupLoadingLayout() {
        // The submit view stays hidden while loading. bindQuestionList makes it visible on the
        // first bind, except for cmd 1.
        titleBar.getSubmitView().setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        // Placing the layer below the title bar leaves the title bar and its back control
        // uncovered during the load.
        params.addRule(RelativeLayout.BELOW, R.id.question_title_bar);
        loadingLayout = UiHelper.showLoadingLayout(rootLayout, loadingLayout, params);
    }

    private void startLoading() {
        // Each call runs loadRunnable on a new thread. Messages 11 and 13 and the empty-list retry
        // in bindQuestionList call it again.
        new Thread(loadRunnable).start();
    }

    /**
     * Runs off the UI thread and writes the shared fields that messageHandler reads afterwards.
     * Each case ends by posting a message, either directly or through a loader.
     */
    Runnable loadRunnable = new Runnable() {
        @Override
        public void run() {
            switch (cmd) {
                case 0:
                    // The resume record is read before loadPaperAndQuestions, so it is already in
                    // savedRecord when handler case 0 binds.
                    loadLocalPaper();
                    loadPaperAndQuestions();
                    break;
                case 1:
                    loadRecordQuestions();
                    break;
                case 2:
                    loadAllQuestions();
                    break;
                case 3:
                    loadWrongQuestions();
                    break;
                case 4:
                    loadFavoriteQuestions();
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                    // On the first pass dataLoaded is false, so stale cached rows are deleted
                    // before QuestionListLoader fetches again. After message 13 sets dataLoaded,
                    // the next pass reads the freshly cached ids.
                    if (!dataLoaded) clearQuestionCache(source);
                    loadQuestionList();
                    break;
                case 9:
                    // The self-exam loader and the point-test loader below both report through
                    // messageHandler.
                    ExamUtils.loadSelfExamQuestions(ModelApplication.appContext, selfExam, messageHandler);
                    break;
                case POINT_TEST_QUESTIONS:
                    new PointTestQuestionLoader<>(ViewUtil.getContext(), messageHandler)
                            .requestPointTestQuestions(pointTest, isMobileClass);
                    break;
                default:
                    break;
            }
        }
    };

    private void removeQuestion(int position) {
        // The id is read while questionIds still holds the entry at this position.
        String questionId = pagerAdapter.getQuestionId(position);
        // Dropping the answer keeps the card's answered and unanswered counts in step with the
        // shrinking list.
        if (userAnswers.containsKey(questionId)) {
            userAnswers.remove(questionId);
            answeredIds.remove(questionId);
        }
        // remainingCount decides between REQUEST_FOR_NEXT and REQUEST_EXIT_ALL in
        // setActivityResult. It starts at the caller's total and decreases here.
        remainingCount--;
        questionIds.remove(position);
        // 标识试题已经移走
        questionRemoved = true;
        // Removing the last question ends the screen with a result for the caller. Otherwise the
        // detail entry is dropped, the card data is marked stale, and cmd is posted so the bind
        // branch refreshes the existing adapter in place.
        if (questionIds.size() == 0) {
            setActivityResult();
            finish();
        } else {
            questionDetails.remove(questionId);
            needRefresh = true;
            messageHandler.sendEmptyMessage(cmd);
        }
    }

    /** 设置回退的请求 */
    private boolean setActivityResult() {
        // Returns true only when all three hold: the caller passed a return class, cmd is in the
        // advanced group, and this session removed at least one question. In every other case no
        // result is set.
        boolean result = false;
        // The caller names the class to return to in the "class" extra. Without it, no result is
        // set.
        Class<?> returnClass = (Class<?>) getIntent().getSerializableExtra("class");
        if (returnClass != null) {
            if (QuestionTypeCheck.isAdvancedCode(cmd) && questionRemoved) {
                Intent intent = new Intent(this, returnClass);
                // With quesTotalNum 5 and one removal, remainingCount is 4 and REQUEST_FOR_NEXT is
                // set. After five removals it is 0 and REQUEST_EXIT_ALL is set.
                if (remainingCount > 0) {
                    setResult(REQUEST_FOR_NEXT, intent);
                } else {
                    setResult(REQUEST_EXIT_ALL, intent);
                }
                result = true;
            }
        }
        return result;
    }

    private void showCancelCollectDialog() {
        // Confirming the dialog unfavourites the current question through ExamUtils and then
        // removes it from this session's list.
        AlertDialog dialog = new AlertDialog.Builder(UiHelper.wrapDialogContext(hostContext)).setMessage("取消该题目收藏？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        // The course-id argument comes from getSiteCourseIdAt, which returns the
                        // title of the cached fragment's question.
                        ExamUtils.toggleFavoriteIfOnline(actionBar.isCollected(), getCurrentQuestionId(), getSiteCourseIdAt(viewPager.getCurrentItem()));
                        removeQuestion(viewPager.getCurrentItem());
                    }
                }).setNegativeButton("否", null).create();
        dialog.show();
    }

    /** 删除错题 */
    private void showDeleteWrongDialog(final String questionId) {
        AlertDialog dialog = new AlertDialog.Builder(UiHelper.wrapDialogContext(hostContext)).setMessage("是否删除该道错题？")
                .setPositiveButton("是", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dlg, int which) {
                        // The row is deleted by questionId. removeQuestion then drops the pager's
                        // current item rather than looking the id up.
                        QuestionService.getInstance(hostContext).removeErrorQuestion(questionId);
                        removeQuestion(viewPager.getCurrentItem());
                    }
                }).setNegativeButton("否", null).create();
        dialog.show();
    }

    /** 跳转到答疑界面 */
    private void openFaqTopic() {
        ExamUtils.openFaqTopic(hostContext, examCenter, paper, getCurrentQuestion(), cmd);
    }

    /** 【收藏】自己收藏或者取消收藏 */
    private void toggleCollect() {
        // updateCollectState always shows favourites-group pages as collected, so the button only
        // un-collects, and it needs the network. Other commands toggle through ExamUtils and
        // re-read the state from ExamDao when the toggle reports success.
        if (QuestionTypeCheck.isSecondGroupCode(cmd)) {
            if (NetworkUtil.isConnected(ModelApplication.appContext))
                showCancelCollectDialog();
            else
                ToastUtil.showShort(BaseApplication.appContext, R.string.global_no_internet);
        } else {
            if (ExamUtils.checkAndToggleFavorite(DoQuestionActivity.this, actionBar.isCollected(), getCurrentQuestionId(), examCenter,
                    paper)) {
                actionBar.setCollected(ExamDao.isFavorite(getCurrentQuestionId(), UserSession.getUid()));
            }
        }
    }

    QuestionTitleBar.QuestionTitleBarCallback titleBarCallback = new QuestionTitleBar.QuestionTitleBarCallback() {
        @Override
        public void onBackClicked() {
            // Title-bar back goes through onBackPressed so it follows the same loading, card and
            // dialog rules as the hardware key.
            onBackPressed();
        }

        @Override
        public void onSubmitClicked() {
            DoQuestionActivity.this.onSubmitClicked();
        }

        @Override
        public void onClockTick(long secondsSpent) {

        }
    };

    QuestionActionBar.QuestionActionBarCallback actionBarCallback = new QuestionActionBar.QuestionActionBarCallback() {

        @Override
        public void onCollectClicked() {
            toggleCollect();
        }

        @Override
        public void onAnalysisClicked() {
            QuestionFragment fragment = getCurrentFragment();
            if (fragment != null) {
                fragment.toggleExtraPanel();
            }
        }

        @Override
        public void onAskClicked() {
            openFaqTopic();
        }

        @Override
        public void onAnswerCardClicked() {
            // In mode 256 the open page's subjective answer is saved first so the card counts it.
            // In mode 257 the result sheet is shown instead.
            if (displayMode == 256) {
                saveCurrentAnswer();
                showAnswerCard();
            } else {
                showAnswerSheet();
            }
        }

        @Override
        public void onCalcClicked() {
            startActivity(new Intent(hostContext, CalcActivity.class));
        }
    };

    /**
     * Created while the activity is constructed, so it delivers on that thread's looper. Message
     * codes 0 to 10 match cmd values. 11 to 15 carry reload requests or loaded data.
     */
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                case 2:
                case 3:
                case 4:
                case 12:
                    // For these paper commands the loaders have already filled questionIds. A
                    // resume record, which only case 0 of loadRunnable loads, replaces userAnswers
                    // before binding so the pages show the restored answers.
                    showGuide(hostContext, questionIds);
                    if (savedRecord != null) {
                        userAnswers = savedRecord.getAnswerMap();
                        collectAnsweredIds();
                    }
                    // 加载数据
                    bindQuestionList(questionIds);
                    break;
                case 1:
                    // Record view: answers are rebuilt from the stored results, and the screen
                    // enters mode 257 before binding.
                    showGuide(hostContext, questionIds);
                    showLoadedQuestions();
                    break;
                case 5:
                case 6:
                case 7:
                case 8:
                    bindQuestionList(questionIds);
                    break;
                case POINT_TEST_QUESTIONS:
                    // The point-test loader puts the question list in msg.obj. A null or empty
                    // list closes the screen with a message.
                    questionList = (ArrayList<ExamPaper>) msg.obj;
                    if (questionList == null || questionList.size() == 0) {
                        Toast.makeText(ModelApplication.appContext, "无相关题目信息", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    // The slot map is built from the list as received, before attachChildQuestions
                    // replaces it. The question map and the unique ids come from the replaced
                    // list.
                    questionDetails = ExamPaperBuilder.buildSlotMap(questionList);
                    questionList = ExamPaperBuilder.attachChildQuestions(questionList);
                    questionMap = ExamPaperBuilder.buildQuestionMap(questionList);
                    // If the replaced list is empty, questionIds keeps its earlier value.
                    // bindQuestionList then finishes the screen when that value is null or empty.
                    if (questionList != null && questionList.size() > 0)
                        questionIds = ExamPaperBuilder.getUniqueIds(questionList);
                    bindQuestionList(questionIds);
                    break;
                case 11:
                    // 清除缓存
                    String newCachedPath = ExamApiUrls.getPaperUrl() + paper.getAnalysis() + examCenter.getSubjectName();
                    CacheUtils.clear(newCachedPath);
                    // 开始加载
                    startLoading();
                    break;
                case 13:
                    // When arg1 is 101, msg.obj holds a text that is shown before the screen
                    // closes. Any other value marks the remote list as cached, so the rerun takes
                    // the local branch of loadQuestionList.
                    if (msg.arg1 == 101) {
                        Toast.makeText(hostContext, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        dataLoaded = true;
                        startLoading();
                    }
                    break;
                case 14:
                case 15: {
                    // Messages 14 and 15 carry a map whose "questions" entry holds the list. A
                    // null map, an empty map, or a missing or empty list closes the screen with a
                    // message.
                    HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
                    if (map == null || map.size() == 0) {
                        Toast.makeText(BaseApplication.appContext, "暂无题目信息", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    questionList = (ArrayList<ExamPaper>) map.get("questions");
                    if (questionList == null || questionList.size() == 0) {
                        Toast.makeText(BaseApplication.appContext, "暂无题目信息", Toast.LENGTH_SHORT).show();
                        finish();
                        return;
                    }
                    // Same order as the point-test case: slot map first, then child questions
                    // attached, then the question map and the unique ids.
                    questionDetails = ExamPaperBuilder.buildSlotMap(questionList);
                    questionList = ExamPaperBuilder.attachChildQuestions(questionList);
                    questionMap = ExamPaperBuilder.buildQuestionMap(questionList);
                    if (questionList != null && questionList.size() > 0)
                        questionIds = ExamPaperBuilder.getUniqueIds(questionList);
                    bindQuestionList(questionIds);
                    break;
                }
                default:
                    break;
            }
        }
    };

    /**
     * Ordered ids of answered questions. The answer callbacks and removeQuestion keep it in step
     * with userAnswers, and record view also fills it from ExamDao.
     */
    public ArrayList<String> answeredIds = new ArrayList<String>();

    private void loadLocalPaper() {
        // The record is read once and then deleted from the cache, so a resume snapshot is used up
        // by the first load. A later rerun keeps the copy already held in the field.
        if (savedRecord == null) {
            savedRecord = ExamUtils.loadExamPaperCache(hostContext, paper, examCenter);
            if (savedRecord != null) ExamUtils.clearExamPaperCache(hostContext, paper, examCenter);
        }
    }

    private void loadQuestionList() {
        // Two passes. The first asks QuestionListLoader to fetch and cache the list. The second,
        // after message 13, reads the cached rows back from QuestionDao.
        if (!dataLoaded) {
            QuestionListLoader loader = new QuestionListLoader(hostContext, messageHandler, cmd);
            loader.loadQuestions(source, siteCourseId, pointId, fromRow, toRow);
        } else {
            ArrayList<QuestionContent> list = null;
            // "by_subjectid_reques_all" selects subject-wide queries; any other source queries by
            // course and point. A cmd outside both cached groups leaves list null.
            if ("by_subjectid_reques_all".equals(source)) {
                if (QuestionTypeCheck.isFirstGroupCode(cmd))
                    list = QuestionDao.loadErrorQuestionIdsBySubject(UserSession.getSubjectId(), UserSession.getUid());
                else if (QuestionTypeCheck.isSecondGroupCode(cmd))
                    list = QuestionDao.loadFavQuestionIdsBySubject(UserSession.getSubjectId(), UserSession.getUid());
            } else {
                if (QuestionTypeCheck.isFirstGroupCode(cmd))
                    list = QuestionDao.loadErrorQuestionIds(siteCourseId, UserSession.getUid(), pointId);
                else if (QuestionTypeCheck.isSecondGroupCode(cmd))
                    list = QuestionDao.loadFavQuestionIds(siteCourseId, UserSession.getUid(), pointId);
            }
            // The detail map and the id list are derived from the same rows. Posting cmd then
            // makes the handler bind them.
            questionDetails = ExamUtils.buildTypeMap(list);
            questionIds = ExamUtils.getDistinctQuestionIds(list);
            questionInfos = buildQuestionInfos(questionIds, questionDetails);
            messageHandler.sendEmptyMessage(cmd);
        }
    }

    private void ensureQuestionDetails() {
        // When no details have been loaded, it falls back to the whole paper's question map, keyed
        // by paper sort and subject name.
        if (questionDetails == null || questionDetails.size() == 0) {
            questionDetails = ExamDao.getPaperQuestionMap(paper.getSort(), examCenter.getSubjectName());
        }
    }

    private void setClockTextForMode(int cmd) {
        switch (cmd) {
            case 5:
                titleBar.setClockText("全部错题");
                break;
            case 6:
                titleBar.setClockText(pointName);
                break;
            case 7:
                titleBar.setClockText("全部收藏题");
                break;
            case 8:
                titleBar.setClockText(pointName);
                break;
            default:
                break;
        }
    }

    /**
     * Because && binds tighter than ||, the button is hidden for the error group in any mode, and
     * for the favourites group only in mode 257.
     */
    private void updateCollectVisibility(int cmd) {
        if (QuestionTypeCheck.isFirstGroupCode(cmd)
                || displayMode == 257 && QuestionTypeCheck.isSecondGroupCode(cmd)) {
            actionBar.getBtnCollect().setVisibility(View.GONE);
        }
    }

    /**
     * When the device is online and CacheUtils reports the entry under the API URL plus analysis
     * and subject name as expired, the question infos are fetched remotely and reported through
     * the handler. Otherwise cmd is posted at once and the handler binds what the local queries
     * found.
     */
    private void fetchQuestionInfosIfOnline() {
        // 调用试卷解析接口：EXAM_QZ_PAPERQUESTIONALLINFOS_INTERFACE
        if (NetworkUtil.isConnected(getApplicationContext())
                && CacheUtils.isExpired(1, ExamApiUrls.getApiUrl("examapi",
                "EXAM_QZ_PAPERQUESTIONALLINFOS_INTERFACE")
                + paper.getAnalysis() + examCenter.getSubjectName())) {
            requestQuestionInfos();
        } else {
            messageHandler.sendEmptyMessage(cmd);
        }
    }

    private void loadPaperAndQuestions() {
        // Stores this paper as the user's last exam before loading its questions.
        saveLastExamRecord();
        // The order is ids, then details, then trimming the details to those ids, then the
        // optional remote refresh. loadAllQuestions, loadWrongQuestions and loadFavoriteQuestions
        // follow the same order with different id queries.
        questionIds = ExamDao.getPaperQuestionIds(paper.getSort(), examCenter.getSubjectName());
        ensureQuestionDetails();
        retainListedDetails();
        fetchQuestionInfosIfOnline();
    }

    private void retainListedDetails() {
        // Trims only when there are fewer ids than details. For example, 5 undone ids against 40
        // paper details leaves a map with those 5 keys, so the card sections cover just the listed
        // questions. An id with no detail is still put, with a null value.
        if (questionIds != null && questionIds.size() > 0 && questionIds.size() < questionDetails.size()) {
            HashMap<String, ExamHistoryItem> details = new HashMap<String, ExamHistoryItem>();
            for (String id : questionIds)
                details.put(id, questionDetails.get(id));
            if (details.size() > 0) questionDetails = details;
        }
    }

    private void saveLastExamRecord() {
        ExamPrefs prefs = new ExamPrefs(getApplicationContext());
        // The key is "lastExam-<uid>-<subjectId>". The value joins the subject name, the paper
        // analysis and the formatted current time with hyphens.
        String key = "lastExam-" + UserSession.getUid() + "-" + UserSession.getSubjectId();
        prefs.saveString(key, examCenter.getSubjectName() + "-" + paper.getAnalysis() + "-" + DateUtil.formatDateTime(new Date()));
    }

    private void loadAllQuestions() {
        questionIds = ExamDao.getUndoneQuestionIds(paper.getSort() + "", UserSession.getUid(), examCenter.getSubjectName());
        ensureQuestionDetails();
        retainListedDetails();
        fetchQuestionInfosIfOnline();
    }

    private void loadWrongQuestions() {
        questionIds = ExamDao.getErrorQuestionIds(paper.getSort() + "", UserSession.getUid(), examCenter.getSubjectName());
        ensureQuestionDetails();
        retainListedDetails();
        fetchQuestionInfosIfOnline();
    }

    private void loadFavoriteQuestions() {
        questionIds = ExamDao.getFavQuestionIds(paper.getSort() + "", UserSession.getUid(), examCenter.getSubjectName());
        ensureQuestionDetails();
        retainListedDetails();
        fetchQuestionInfosIfOnline();
    }

    private void loadRecordQuestions() {
        // The stored record is read only on the first pass. A rerun keeps the ids, answered ids
        // and results already loaded.
        if (questionIds == null || questionIds.size() == 0) {
            // recordId comes from the paper's difficulty field. showLoadedQuestions uses the same
            // id again with getScoreQuestionIds and getQuestionResults.
            recordId = paper.getDifficulty();
            questionIds = ExamDao.getPaperQuestionIds(paper.getSort(), examCenter.getSubjectName());
            answeredIds = ExamDao.getScoreQuestionIds(recordId);
            resultList = ExamDao.getQuestionResults(recordId);
        }

        // 调用试卷解析接口：EXAM_QZ_PAPERQUESTIONALLINFOS_INTERFACE
        if (NetworkUtil.isConnected(getApplicationContext())
                && CacheUtils.isExpired(1, ExamApiUrls.getApiUrl("examapi",
                "EXAM_QZ_PAPERQUESTIONALLINFOS_INTERFACE")
                + paper.getAnalysis() + examCenter.getSubjectName())) {
            requestQuestionInfos();
        } else {
            loadFromResults(resultList);
        }
    }

    private void loadFromResults(ArrayList<QuestionResult> resultList) {
        ensureQuestionDetails();
        // Without stored answered ids or results, answers are synced through QuestionService,
        // which reports through the handler. Otherwise the answers are built locally and cmd is
        // posted.
        if (answeredIds == null || answeredIds.size() == 0 || resultList == null || resultList.size() == 0) {
            QuestionService.getInstance(getApplicationContext()).syncAnswerResults(messageHandler, paper, examCenter, cmd);
        } else {
            userAnswers = buildUserAnswers(resultList);
            messageHandler.sendEmptyMessage(cmd);
        }
    }

    private void requestQuestionInfos() {
        // The paper fetch starts only after TokenRefresher reports that a token is ready.
        new TokenRefresher() {
            @Override
            public void onTokenReady() {
                QuestionService questionService = QuestionService.getInstance(getApplicationContext());
                questionService.fetchPaperQuestions(messageHandler, paper, examCenter.getSubjectName());
            }
        }.requestToken(getApplicationContext());
    }

    private ArrayList<SubjectInfo> buildQuestionInfos(ArrayList<String> ids, HashMap<String, ExamHistoryItem> details) {
        // Returns null, not an empty list, when ids or details are null or ids is empty. Otherwise
        // it returns one entry per id, in id order.
        ArrayList<SubjectInfo> infos = null;
        if (ids != null && details != null) {
            for (String questionId : ids) {
                SubjectInfo entity = ExamUtils.toResultEntity(details.get(questionId));
                if (infos == null) infos = new ArrayList<SubjectInfo>();
                infos.add(entity);
            }
        }
        return infos;
    }

    private HashMap<String, QuestionAnswer> buildUserAnswers(ArrayList<QuestionResult> resultList) {
        // 对答案进行赋值
        HashMap<String, QuestionAnswer> answers = new HashMap<String, QuestionAnswer>();
        // Each stored result becomes one answer keyed by question id. A later result with the same
        // id replaces the earlier one.
        for (QuestionResult result : resultList) {
            QuestionAnswer answer = new QuestionAnswer();
            answer.setRightAnswer(result.getRightAnswer());
            answer.setExplanation(result.getExplanation());
            answer.setUserAnswer(result.getUserAnswer());
            answer.setScore(Float.valueOf(result.getUserScore()).floatValue());
            // Result 2 marks a composite question and leaves its status unset. Any other result
            // becomes the status, which buildExamResult reads as 1 for right and -1 for wrong.
            if (result.getResult() == 2) {
                answer.setComposite(true);
            } else {
                answer.setStatus(result.getResult());
            }
            answers.put(result.getQuestionId(), answer);
        }
        return answers;
    }

    /**
     * 从用户保存的答案中收集被答过的题目ID
     */
    private void collectAnsweredIds() {
        // Appends answered ids in questionIds order and skips ids with no answer. The list is not
        // cleared first, so existing entries stay.
        if (questionIds != null) {
            if (answeredIds == null) {
                answeredIds = new ArrayList<String>();
            }
            // 收集(有序的)答题ID
            for (String id : questionIds) {
                if (userAnswers.containsKey(id)) {
                    answeredIds.add(id);
                }
            }
        }
    }

    private void showLoadedQuestions() {
        // 展示试题
        if (questionIds.isEmpty()) {
            if (hostContext != null) ToastUtil.showShort(hostContext, R.string.exam_no_question_information);
            finish();
            return;
        }
        // Answered ids and results are read from ExamDao only if the load step did not already
        // provide them.
        if (answeredIds == null || answeredIds.size() == 0) {
            // 获取答过的题
            answeredIds = ExamDao.getScoreQuestionIds(recordId);
            resultList = ExamDao.getQuestionResults(recordId);
        }
        // An answer map that is already filled is kept; only an empty map is rebuilt from the
        // results.
        if (userAnswers.size() == 0) {
            userAnswers = buildUserAnswers(resultList); // 更新用户答案
        }
        collectAnsweredIds(); // 更新已做题目ids
        // Mode 257 is set before binding, so the adapter is created in result mode and no clock is
        // started.
        setDisplayMode(257);
        bindQuestionList(questionIds);
    }

    private void showGuide(Context context, ArrayList<String> questionIds) {
        // The guide appears only when there is at least one question and a context.
        if (questionIds != null && questionIds.size() != 0 && context != null) {
            GuideHelper.showExamGuide(context);
        }
    }

    private void bindQuestionList(ArrayList<String> questionIds) {
        if (questionIds == null || questionIds.size() == 0) {
            // Commands 0 and 2 tell an offline device apart from an empty paper. All other
            // commands show a plain message.
            if (cmd == 0 || cmd == 2) {
                if (NetworkUtil.isConnected(hostContext)) {
                    // An empty list for commands 0 and 2 triggers one more load while online: it
                    // reads the list again (fetching the paper if its cache has expired) and the
                    // screen stays open for it. canRetryLoad is cleared so that a second empty
                    // result shows a message instead of looping.
                    if (canRetryLoad) {
                        startLoading();
                        canRetryLoad = false;
                        return;
                    } else if (hostContext != null) {
                        ToastUtil.showShort(hostContext, R.string.exam_no_question);
                    }
                } else {
                    if (hostContext != null) ToastUtil.showShort(hostContext, R.string.global_no_internet);
                }
            } else {
                if (hostContext != null) ToastUtil.showShort(hostContext, "没有试题");
            }
            // finish() runs on every other empty-list path.
            finish();
            return;
        }
        int currentPosition = 0;
        // First bind: create the adapter, set up the clock or restore a snapshot, drop the loading
        // layer and show the submit view. Later binds, which follow a removal, refresh the
        // adapter's ids and keep the current page.
        if (pagerAdapter == null) {
            pagerAdapter = new QuestionPagerAdapter(getSupportFragmentManager(), questionIds, displayMode, pagerCallback, cmd);
            viewPager.setAdapter(pagerAdapter);
            if (displayMode == 256) {
                // Snapshot fields are read as saveExamRecord wrote them. remainingTime holds the
                // title bar's spent time, which the timer resumes from, and timeUsed holds the
                // pager position.
                if (savedRecord != null) {
                    // 进入恢复现场
                    titleBar.startTimer(savedRecord.getRemainingTime());
                    viewPager.setCurrentItem(savedRecord.getTimeUsed());
                    currentPosition = savedRecord.getTimeUsed();
                } else if (QuestionTypeCheck.isAdvancedCode(cmd)) {
                    // Advanced commands start no clock; only the collect button is adjusted.
                    updateCollectVisibility(cmd);
                } else if (cmd == 9) {
                    actionBar.getBtnCollect().setVisibility(View.GONE);
                    setupClockTime();
                } else {
                    setupClockTime();
                }
            }
            UiHelper.hideLoadingLayout(rootLayout, loadingLayout);
            // Nulling the layer tells onBackPressed that loading has finished.
            loadingLayout = null;
            if (cmd == 1) {
                titleBar.getSubmitView().setVisibility(View.INVISIBLE);
            } else {
                titleBar.getSubmitView().setVisibility(View.VISIBLE);
            }
        } else {
            pagerAdapter.refreshIds(questionIds);
            pagerAdapter.setCurrentPosition(viewPager.getCurrentItem());
            pagerAdapter.notifyDataSetChanged();
            currentPosition = viewPager.getCurrentItem();
        }
        // NOTE: 手动触发更新
        onPageChanged(currentPosition);
        // The listener is installed after the manual onPageChanged call above and replaced on
        // every bind, so only one listener is active.
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageSelected(int position) {
                onPageChanged(position);
            }
        });
    }

    /** 如果是在做题界面，还需要开始计时 */
    private void setupClockTime() {
        if (cmd == 9) {
            // For cmd 9 the clock starts from the self-exam's point name read as minutes, so "30"
            // gives 30 * 60 = 1800. A non-numeric value throws NumberFormatException. Every other
            // command starts at 0.
            titleBar.startTimer(Integer.valueOf(selfExam.getPointName()).intValue() * 60);
        } else {
            titleBar.startTimer(0L);
        }
    }

    /**
     * 更新信息
     */
    private void onPageChanged(int position) {
        // Called on every page change and after each bind. It refreshes the header, the collect
        // state and the stem visibility for the page at position.
        String questionId = pagerAdapter.getQuestionId(position);
        updateInfoBar(position, questionId);
        updateCollectState(questionId);
        refreshCurrentFragment();
    }

    /** 更新头部信息 */
    private void updateInfoBar(int position, String questionId) {
        // The first part is the Chinese numeral of the detail's duration field, joined by "、" to
        // its exam-date field. The second part is a 1-based counter: position 4 of 20 questions
        // gives "5/20".
        String part = ExamUtils.toChineseNumber(ExamUtils.getTypeOrDefault(questionDetails, questionId).getDuration()) + "、"
                + ExamUtils.getTypeOrDefault(questionDetails, questionId).getExamDate();
        String index = (position + 1) + "/" + pagerAdapter.getQuestionIds().size();
        infoBar.setInfo(part, index);
    }

    /** 【收藏】更新收藏状态 */
    private void updateCollectState(String questionId) {
        // Favourites-group pages always show as collected. Error-group pages leave the button as
        // it was. Other commands ask ExamDao for this user.
        if (QuestionTypeCheck.isSecondGroupCode(cmd)) {
            actionBar.setCollected(true);
        } else if (QuestionTypeCheck.isFirstGroupCode(cmd)) {
            // do nothing
        } else {
            actionBar.setCollected(ExamDao.isFavorite(questionId, UserSession.getUid()));
        }
    }

    /** 改变状态，更新当前可写状态 */
    private void refreshCurrentFragment() {
        // The stem is forced visible only when the current detail's question count is 1; other
        // counts leave the fragment unchanged.
        if (ExamUtils.getTypeOrDefault(questionDetails, getCurrentQuestionId()).getQuestionCount() == 1) {
            QuestionFragment fragment = getCurrentFragment();
            if (fragment != null) fragment.setStemVisible(true);
        }
    }

    private void goToNextQuestion() {
        // On the last page the answer card opens instead. The page move is posted, so it runs
        // after the current answer callback has returned.
        final int next = viewPager.getCurrentItem() + 1;
        if (next < pagerAdapter.getCount()) {
            viewPager.post(new Runnable() {
                @Override
                public void run() {
                    viewPager.setCurrentItem(next, true);
                }
            });
        } else showAnswerCard();
    }

    @Override
    public void onBackPressed() {
        // While the loading layer is up, back closes the screen without any dialog.
        if (loadingLayout != null) {
            finish();
            return;
        }
        // Record view (cmd 1) only closes the result sheet or finishes. In mode 256, back closes
        // the answer card or asks before quitting. In mode 257 it finishes with a caller result
        // when the result sheet is visible, and otherwise brings the sheet up.
        if (cmd == 1) {
            if (isAnswerSheetShowing()) {
                answerSheetCallback.onCloseCard();
            } else {
                finish();
            }
        } else {
            if (displayMode == 256) {
                if (isAnswerCardShowing()) {
                    answerCardCallback.onCloseSheet();
                } else {
                    showExitDialog();
                }
            } else {
                if (isAnswerSheetShowing()) {
                    setActivityResult();
                    finish();
                } else {
                    showAnswerSheet();
                }
            }
        }
    }

    /**
     * 退出做题的确认对话框
     */
    private void showExitDialog() {
        String message;
        String btnText;
        // Zero-group commands offer a pause that keeps a resume snapshot; the others only confirm
        // the exit.
        if (QuestionTypeCheck.isZeroCode(cmd)) {
            message = "您是否要停止做题?";
            btnText = "暂停做题";
        } else {
            message = "您是否要退出做题?";
            btnText = "确定";
        }

        AlertDialog dialog = new AlertDialog.Builder(UiHelper.wrapDialogContext(hostContext)).setMessage(message)
                .setPositiveButton(btnText, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // 章节
                        if (QuestionTypeCheck.isAdvancedCode(cmd)) {
                            setActivityResult();
                            DoQuestionActivity.this.finish();
                        } else {
                            // The open page's subjective answer is saved first so it is counted.
                            // With no answers the screen simply closes; a zero-group session with
                            // answers is snapshotted by saveExamRecord before closing.
                            saveCurrentAnswer();
                            if (userAnswers == null || userAnswers.size() == 0) {
                                DoQuestionActivity.this.finish();
                            } else {
                                if (QuestionTypeCheck.isZeroCode(cmd)) {
                                    saveExamRecord();
                                }
                                dialog.cancel();
                                DoQuestionActivity.this.finish();
                            }
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create();
        dialog.show();
    }

    /** 保存 做题历史记录 */
    private void saveExamRecord() {
        ExamRecord record = new ExamRecord();
        // The record's fields hold this screen's own values. totalCount holds cmd, paperId the
        // number of questions, timeUsed the pager position and remainingTime the title bar's spent
        // time. bindQuestionList reads timeUsed and remainingTime back on resume.
        record.setTotalCount(cmd);
        record.setPaperId(questionIds.size());
        record.setAnswerMap(userAnswers);
        record.setTimeUsed(viewPager.getCurrentItem());
        record.setRemainingTime((int) titleBar.getSpendTime());
        record.setSubmitTime(new Date());
        record.setAnsweredCount(userAnswers.size());
        ExamUtils.saveExamPaperCache(hostContext, examCenter, paper, record);
    }

    private void onSubmitClicked() {
        saveCurrentAnswer();
        // Advanced, self-exam and point-test sessions need at least one answer before the submit
        // dialog appears.
        if (QuestionTypeCheck.isAdvancedCode(cmd) || cmd == 9 || POINT_TEST_QUESTIONS == cmd) {
            if (userAnswers.size() > 0 || userAnswers.size() > 0) {
                showSubmitDialog();
            } else {
                ToastUtil.showShort(hostContext, R.string.exam_not_do_question);
            }
        } else if (QuestionTypeCheck.isBasicCode(cmd)) {
            // For basic commands, a positive index on the paper is a submission limit checked
            // online. With index 3, a returned count of 2 opens the dialog and 3 shows the limit
            // message. Offline, the no-network dialog offers to exit instead. Without a limit,
            // only an answer is required.
            if (paper.getIndex() > 0) {// 可以提交次数
                if (NetworkUtil.isConnected(hostContext)) {
                    PaperSubmitHelper.submitPaper(hostContext, paper.getAnalysis(), new ResultCallback<Integer>() {
                        @Override
                        public void onStart() {
                            DialogUtil.showLoading(hostContext, "加载中...");
                        }

                        @Override
                        public void onSuccess(Integer submitTimes) {
                            DialogUtil.dismissLoading(hostContext);
                            if (submitTimes < paper.getIndex()) {
                                showSubmitDialog();
                            } else {
                                ToastUtil.show(hostContext, "当前试卷已经超过了提交次数");
                            }
                        }

                        @Override
                        public void onError(String msg) {
                            DialogUtil.dismissLoading(hostContext);
                            ToastUtil.show(hostContext, "当前网络状况不佳");
                        }
                    });
                } else {
                    showNoNetSubmitDialog();
                }
            } else {
                if (userAnswers.size() > 0 || userAnswers.size() > 0) {
                    showSubmitDialog();
                } else {
                    ToastUtil.showShort(hostContext, R.string.exam_not_do_question);
                }
            }
        }
    }

    /**
     * Not cancelable, so the user must choose yes or no.
     */
    public void showSubmitDialog() {
        AlertDialog dialog = new AlertDialog.Builder(UiHelper.wrapDialogContext(hostContext)).setMessage(R.string.exam_submit_paper)
                .setCancelable(false).setPositiveButton("是", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        StatisticsAgent.onEvent(DoQuestionActivity.this, "tabclassroomQuestions_Submit");
                        progressDialog = UiHelper.showProgressDialog(hostContext, progressDialog,
                                getString(R.string.exam_result_loading));
                        // Basic commands save the answers and spent time through ExamUtils. cmd 9
                        // uploads the answers with the per-question timeSpent, and point tests
                        // submit against pointTest. Advanced commands upload nothing in this
                        // dialog. Every branch then shows the result sheet and enters mode 257,
                        // which stops the clock.
                        if (QuestionTypeCheck.isBasicCode(cmd)) {
                            ExamUtils.saveAnswersInBackground(paper, examCenter, cmd, userAnswers, (int) (titleBar.getSpendTime()),
                                    hostContext);
                        } else if (cmd == 9) {
                            SubmitExamUtil.uploadSelfExam(ModelApplication.appContext, questionMap, userAnswers, timeSpent,
                                    UserSession.getSubjectId());
                        } else if (POINT_TEST_QUESTIONS == cmd) {
                            SubmitExamUtil.submitPointTestResults(ModelApplication.appContext, pointTest, questionMap, userAnswers);
                        }
                        showAnswerSheet();
                        setDisplayMode(257);
                        UiHelper.dismissProgressDialog(progressDialog);
                        dialog.cancel();
                    }
                }).setNegativeButton("否", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create();
        dialog.show();
    }

    /**
     * Offline exit follows the exit dialog's rules, except that the open page's answer is not
     * saved first.
     */
    public void showNoNetSubmitDialog() {
        AlertDialog dialog = new AlertDialog.Builder(UiHelper.wrapDialogContext(hostContext)).setMessage(R.string.exam_submit_paper_no_net)
                .setCancelable(false).setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (userAnswers == null || userAnswers.size() == 0) {
                            DoQuestionActivity.this.finish();
                        } else {
                            if (QuestionTypeCheck.isZeroCode(cmd)) {
                                saveExamRecord();
                            }
                            dialog.cancel();
                            DoQuestionActivity.this.finish();
                        }
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                }).create();
        dialog.show();
    }

    private void setDisplayMode(int mode) {
        // The clock stops only on the change from 256 to 257. The title then shows the paper
        // source, "自助练习" for cmd 9, or nothing, and the submit view is hidden in every case.
        if (this.displayMode == 256 && mode == 257) {
            titleBar.stopTimer();
        }
        this.displayMode = mode;
        if (paper != null) {
            titleBar.setClockText(paper.getSource());
        } else if (cmd == 9) {
            titleBar.setClockText("自助练习");
        } else {
            titleBar.setClockText("");
        }
        titleBar.getSubmitView().setVisibility(View.INVISIBLE);
    }

    /**
     * Each call returns the current field, so the adapter sees a reassigned userAnswers or a
     * changed displayMode the next time it asks.
     */
    public QuestionPagerAdapter.DataProvider pagerCallback = new QuestionPagerAdapter.DataProvider() {

        @Override
        public QuestionFragment.QuestionCallback getQuestionCallback() {
            return questionCallback;
        }

        @Override
        public HashMap<String, QuestionAnswer> getQuestionMap() {
            return userAnswers;
        }

        @Override
        public int getSourceType() {
            return displayMode;
        }
    };

    /** 是否重建AnswerCard */
    private boolean questionRemoved = false;
    /**
     * Pages report answers, visibility changes and deletions here, and look up their question,
     * saved answer and detail. startTimes belongs to this callback alone.
     */
    public QuestionFragment.QuestionCallback questionCallback = new QuestionFragment.QuestionCallback() {
        @Override
        public void onSubmitAnswer(QuestionAnswer answer, boolean goNext) {
            // Any submitted answer marks the card data stale. When ExamUtils.isAnswerValid returns
            // true, the answer is removed from both collections; otherwise it is stored.
            // saveCurrentAnswer applies the same rule.
            needRefresh = true;
            if (ExamUtils.isAnswerValid(answer)) {
                userAnswers.remove(answer.getQuestionId());
                answeredIds.remove(answer.getQuestionId());
            } else {
                userAnswers.put(answer.getQuestionId(), answer);
                // The contains check keeps each id in answeredIds once, even when a page submits
                // again.
                if (!answeredIds.contains(answer.getQuestionId())) {
                    answeredIds.add(answer.getQuestionId());
                }
            }
            if (goNext) goToNextQuestion();
        }

        @Override
        public void onQuestionShown(String questionId) {
            // Records the clock reading when a page appears; onQuestionHidden turns the difference
            // into time spent.
            startTimes.put(questionId, (int) titleBar.getClockNowTime());
        }

        private HashMap<String, Integer> startTimes = new HashMap<String, Integer>();

        @Override
        public void onQuestionHidden(String questionId) {
            int cost = 0;
            // Example: shown at 30 and hidden at 75 adds 45 to the question's total. A page shown
            // and hidden within one tick still adds 1, and a hide with no recorded show measures
            // from 0.
            int startTime = startTimes.get(questionId) == null ? 0 : startTimes.get(questionId);
            startTimes.remove(questionId);
            int duration = (int) Math.abs(titleBar.getClockNowTime() - startTime);
            duration = duration == 0 ? 1 : duration;
            if (timeSpent.get(questionId) != null) {
                cost = timeSpent.get(questionId);
            }
            if ((cost + duration) > 0) {
                timeSpent.put(questionId, cost + duration);
            }
        }

        @Override
        public ExamPaper findQuestion(String questionId) {
            ExamPaper paper = null;
            // Cached groups read their rows from QuestionDao, basic commands and cmd 1 read
            // ExamDao, and all other commands read questionMap.
            if (QuestionTypeCheck.isFirstGroupCode(cmd)) {
                paper = QuestionDao.loadErrorQuestion(questionId, UserSession.getUid());
            } else if (QuestionTypeCheck.isSecondGroupCode(cmd)) {
                paper = QuestionDao.loadFavQuestion(questionId, UserSession.getUid());
            } else if (!QuestionTypeCheck.isBasicCode(cmd) && cmd != 1) {
                paper = questionMap.get(questionId);
            } else {
                paper = ExamDao.getQuestion(questionId);
            }
            return paper;
        }

        @Override
        public QuestionAnswer findUserAnswer(String questionId) {
            return (userAnswers == null) ? null : userAnswers.get(questionId);
        }

        @Override
        public void onDeleteError(String questionId) {
            showDeleteWrongDialog(questionId);
        }

        @Override
        public void onLoadComplete() {
            // 显示评分规则
            UiHelper.showScoringHint(hostContext);
        }

        @Override
        public ExamHistoryItem findQuestionDetail(String questionId) {
            // A null map gives null; otherwise the lookup goes through ExamUtils.getTypeOrDefault.
            return (questionDetails == null) ? null : ExamUtils.getTypeOrDefault(questionDetails, questionId);
        }
    };

    /**
     * buildExamResult appends judged ids to these lists on every call, and they are not cleared
     * between calls.
     */
    ArrayList<String> wrongIds = new ArrayList<String>();
    ArrayList<String> rightIds = new ArrayList<String>();

    /** 展示AnswerCard */
    AnswerSheetFragment.AnswerCardHost answerCardCallback = new AnswerSheetFragment.AnswerCardHost() {

        // Picking a cell closes the card before moving the pager, so the card no longer covers the
        // chosen page.
        @Override
        public void onItemSelected(int pos) {
            onCloseSheet();
            viewPager.setCurrentItem(pos);
        }

        @Override
        public boolean onCloseSheet() {
            // The card fragment is removed rather than hidden, so showAnswerCard adds a new one
            // the next time it runs.
            removeFragmentByClass(AnswerSheetFragment.class);
            return true;
        }

        @Override
        public void onSheetHidden() {

        }

        @Override
        public AnswerItemView.AnswerItemModel getItemView(int pos) {
            return getAnswerView(pos);
        }

        @Override
        public void onSubmit() {
            // The card is closed before the submit checks run, so any dialog they open appears
            // over the question pages.
            onCloseSheet();
            onSubmitClicked();
        }

        @Override
        public QuestionState[] getItems() {
            return getAnswerItems();
        }

        @Override
        public int getAnsweredCount() {
            return userAnswers.size();
        }

        @Override
        public int getUnansweredCount() {
            // For example, 20 questions with 7 stored answers gives 13 unanswered.
            return questionIds.size() - userAnswers.size();
        }

    };

    /**
     * Result-sheet callbacks. The sheet is hidden rather than removed, so showAnswerSheet can show
     * it again while needRefresh is clear.
     */
    AnswerCardFragment.AnswerSheetHost answerSheetCallback = new AnswerCardFragment.AnswerSheetHost() {
        @Override
        public ExamResultBean getExamResult() {
            // The result is rebuilt on every call from the paper, the current ids and the answers.
            return buildExamResult(paper, questionIds, userAnswers);
        }

        @Override
        public boolean isShowTopDesc() {
            return true;
        }

        @Override
        public boolean isShowBottom() {
            return true;
        }

        @Override
        public AnswerItemView.AnswerItemModel getItemView(int pos) {
            return getAnswerStatusView(pos);
        }

        @Override
        public QuestionState[] getItems() {
            return getAnswerItems();
        }

        @Override
        public void finishExam() {
            finish();
        }

        @Override
        public void onItemSelected(int pos) {
            onCloseCard();
            // The adapter's position is set first; the pager is then filtered with "ALL_QUES" and
            // moved to the chosen index.
            pagerAdapter.setCurrentPosition(pos);
            filterAndSelect("ALL_QUES", pos);
        }

        @Override
        public void showMistakes() {
            onCloseCard();
            // Mistakes are shown by filtering with "MIS_QUES" and starting at position 0.
            filterAndSelect("MIS_QUES", 0);
        }

        @Override
        public void showAllAnalysis() {
            onCloseCard();
            filterAndSelect("ALL_QUES", 0);
        }

        @Override
        public void onSheetHidden() {

        }

        @Override
        public boolean onCloseCard() {
            hideFragmentByClass(AnswerCardFragment.class);
            return true;
        }

    };

    /** 构建考试结果 */
    private ExamResultBean buildExamResult(QuestionDetail examPaper, ArrayList<String> questionIds,
            HashMap<String, QuestionAnswer> userAnswers) {
        ExamResultBean exam = new ExamResultBean();

        // The header fields come from the paper: id from analysis, title from content and use time
        // from optionE. Commands that read no paper in initViews skip them.
        if (examPaper != null) {
            exam.setPaperId(examPaper.getAnalysis());
            exam.setTitle(examPaper.getContent());
            exam.setUseTime(examPaper.getOptionE());
        }

        exam.setTotalCount(questionIds.size());
        exam.setAnsweredCount(userAnswers.size()); // 已答
        int judgedCount = 0;
        float score = 0;
        int right = 0;
        // Only statuses 1 and -1 are judged. Composites and other statuses count as answered but
        // as neither right nor wrong, and the score sums right answers only.
        for (String questionId : questionIds) {
            QuestionAnswer answer = userAnswers.get(questionId);
            if (answer != null) {
                if (answer.getStatus() == 1) {
                    right++;
                    score += answer.getScore();
                    judgedCount++;
                    rightIds.add(questionId);
                } else if (answer.getStatus() == -1) {
                    judgedCount++;
                    wrongIds.add(questionId);
                }
            }
        }
        exam.setRightCount(right); // 正确
        exam.setWrongCount(judgedCount - right); // 错误
        exam.setScore(score); // 分数
        // 设置正确率
        if (judgedCount > 0) {
            // Percentage rounded to two decimals. 3 right of 4 judged gives 75.0. 1 of 3 gives
            // 33.333… times 100, rounded to 3333, then 33.33. With no judged answers, accuracy
            // stays unset.
            double accuracy = (int) Math.round(right * 100.0 / judgedCount * 100) / (double) 100;
            exam.setAccuracy(accuracy);
        }
        exam.setSpendTime((int) titleBar.getSpendTime());
        return exam;
    }

    private void filterAndSelect(String filter, final int position) {
        updateCollectVisibility(cmd);
        if (filter != null) {
            // Repeating the last filter only moves the page. A new filter is applied and, in mode
            // 257, remembered. A null or empty filter does nothing.
            if (!StringUtil.isEmpty(lastFilterText) && filter.equals(lastFilterText)) {
                if (position != viewPager.getCurrentItem()) {
                    viewPager.setCurrentItem(position);
                }
            } else if (!TextUtils.isEmpty(filter)) {
                if (displayMode == 257) lastFilterText = filter;
                viewPager.filter(filter, new Filter.FilterListener() {
                    @Override
                    public void onFilterComplete(int count) {
                        // ViewPager does not call onPageSelected when the target is already
                        // current, so onPageChanged is called by hand in that case.
                        if (position == viewPager.getCurrentItem()) {
                            onPageChanged(position);
                        }
                        viewPager.setCurrentItem(position);
                    }
                });
            }
        }
    }

    /** 保存当前题目的作答 */
    private void saveCurrentAnswer() {
        QuestionFragment fragment = getCurrentFragment();
        // Only a page whose subjective input is shown is read here.
        if (fragment != null && fragment.isSubjectiveShown()) {
            needRefresh = true;
            QuestionAnswer myAnswer = fragment.getUserAnswer();
            if (ExamUtils.isAnswerValid(myAnswer)) {
                userAnswers.remove(myAnswer.getQuestionId());
                answeredIds.remove(myAnswer.getQuestionId());
            } else {
                userAnswers.put(myAnswer.getQuestionId(), myAnswer);
                if (!answeredIds.contains(myAnswer.getQuestionId())) {
                    answeredIds.add(myAnswer.getQuestionId());
                }
            }
        }
    }

    private QuestionFragment getCurrentFragment() {
        // Callers in this class null-check the result before using it.
        return (QuestionFragment) pagerAdapter.getCachedFragment(viewPager.getCurrentItem());
    }

    private String getCurrentQuestionId() {
        return pagerAdapter.getQuestionId(viewPager.getCurrentItem());
    }

    private ExamPaper getCurrentQuestion() {
        return pagerAdapter.getQuestion(viewPager.getCurrentItem());
    }

    private String getSiteCourseIdAt(int pos) {
        QuestionFragment fragment = (QuestionFragment) pagerAdapter.getCachedFragment(pos);
        return fragment.getQuestion().getTitle();
    }

    private void showAnswerCard() {
        // The card is added only if no fragment with its tag exists. The commit is skipped while
        // finishing, and it is allowed after state save so late calls do not throw.
        if (getSupportFragmentManager().findFragmentByTag(AnswerSheetFragment.class.getSimpleName()) == null) {
            AnswerSheetFragment fragment = new AnswerSheetFragment();
            answerCardCallback.attachTo(fragment);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right);
            transaction.add(R.id.question_root, fragment, AnswerSheetFragment.class.getSimpleName());
            if (!isFinishing()) transaction.commitAllowingStateLoss();
        }
    }

    private void showAnswerSheet() {
        AnswerCardFragment fragment = (AnswerCardFragment) getSupportFragmentManager().findFragmentByTag(
                AnswerCardFragment.class.getSimpleName());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A hidden sheet is reused only while needRefresh is clear. Otherwise a new one is added
        // under the same tag, without removing the old one.
        if (fragment != null && !needRefresh) {
            transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right);
            transaction.show(fragment);
        } else {
            fragment = new AnswerCardFragment();
            answerSheetCallback.attachTo(fragment);
            transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_right);
            transaction.add(R.id.question_root, fragment, AnswerCardFragment.class.getSimpleName());
        }
        if (!isFinishing()) transaction.commitAllowingStateLoss();
    }

    private void hideFragmentByClass(Class<?> clazz) {
        // Requires a fragment tagged with the class's simple name to exist, because the lookup
        // result goes straight to hide.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, R.anim.out_to_right, 0, 0);
        transaction.hide(getSupportFragmentManager().findFragmentByTag(clazz.getSimpleName()));
        if (!isFinishing()) transaction.commitAllowingStateLoss();
    }

    private void removeFragmentByClass(Class<?> clazz) {
        // Requires the tagged fragment to exist, because the lookup result goes straight to
        // remove.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(0, R.anim.out_to_right, 0, 0);
        transaction.remove(getSupportFragmentManager().findFragmentByTag(clazz.getSimpleName()));
        if (!isFinishing()) transaction.commitAllowingStateLoss();
    }

    /** 答题报告 */
    private QuestionState[] getAnswerItems() {
        // cmd 0, 1, 3 and 4 build sections from the details alone, while other commands also pass
        // questionMap. needRefresh is cleared here, so a later showAnswerSheet sees a clear flag.
        if (answerItems == null || needRefresh) {
            if (needRefresh) needRefresh = false;
            if (cmd == 0 || cmd == 4 || cmd == 3 || cmd == 1) {
                answerItems = ExamPaperBuilder.buildSections(questionDetails, null);
            } else {
                answerItems = ExamPaperBuilder.buildSections(questionDetails, questionMap);
            }
        }
        return answerItems;
    }

    /** 答题卡 */
    private AnswerItemView.ProgressAnswerItem getAnswerView(int pos) {
        // Cells are sized from questionIds when first built and are not rebuilt after removals.
        // State 1 marks a non-empty user answer; anything else gets 0.
        if (answerViews == null) buildAnswerViews();
        QuestionAnswer answer = userAnswers.get(questionIds.get(pos));
        if (answer != null && !StringUtil.isEmpty(answer.getUserAnswer())) {
            answerViews[pos].setState(1);
        } else {
            answerViews[pos].setState(0);
        }
        return answerViews[pos];
    }

    /** 载入答题卡 */
    private void buildAnswerViews() {
        int count = questionIds.size();
        answerViews = new AnswerItemView.ProgressAnswerItem[count];
        AnswerItemView.ProgressAnswerItem item;
        for (int i = 0; i < count; i++) {
            // Each cell is built from its question's detail entry, in id order.
            item = new AnswerItemView.ProgressAnswerItem(questionDetails.get(questionIds.get(i)));
            answerViews[i] = item;
        }
    }

    /** 显示题目答题状态 */
    private AnswerItemView.QuestionAnswerItem getAnswerStatusView(int pos) {
        if (answerStatusViews == null) buildAnswerStatusViews();
        QuestionAnswer answer = userAnswers.get(questionIds.get(pos));
        if (answer != null && !StringUtil.isEmpty(answer.getUserAnswer())) {
            // The cell takes the answer's status (1 right and -1 wrong, as in buildExamResult), or
            // 2 when there is no non-empty answer.
            answerStatusViews[pos].setState(answer.getStatus());
        } else {
            answerStatusViews[pos].setState(2);
        }
        return answerStatusViews[pos];
    }

    /** 载入答案状态 */
    private void buildAnswerStatusViews() {

        int count = questionIds.size();
        answerStatusViews = new AnswerItemView.QuestionAnswerItem[count];

        AnswerItemView.QuestionAnswerItem item;
        for (int i = 0; i < count; i++) {
            item = new AnswerItemView.QuestionAnswerItem(questionDetails.get(questionIds.get(i)));
            answerStatusViews[i] = item;
        }
    }

    private boolean isAnswerCardShowing() {
        AnswerSheetFragment fragment = (AnswerSheetFragment) getSupportFragmentManager().findFragmentByTag(
                AnswerSheetFragment.class.getSimpleName());
        // Visible means added and not hidden, so a card removed by removeFragmentByClass or a
        // sheet hidden by hideFragmentByClass reads as not showing.
        return (fragment != null) && fragment.isVisible();
    }

    private boolean isAnswerSheetShowing() {
        AnswerCardFragment fragment = (AnswerCardFragment) getSupportFragmentManager().findFragmentByTag(
                AnswerCardFragment.class.getSimpleName());
        return (fragment != null) && fragment.isVisible();
    }

}
