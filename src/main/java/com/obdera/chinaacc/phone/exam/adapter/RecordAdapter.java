/*
 * Lists score records as expandable rows, showing a date header only where a row's date differs
 * from the row above. Tapping a row copies that row's detail area, action bar, toggle icon and
 * progress bar into shared fields, which toggleExpand, fetchRecord and the handler act on, so the
 * fields must be set before those run. In review mode the detail comes from the local database or,
 * when absent, from a Volley request whose result returns through the handler; otherwise it is
 * read from a serialized file on external storage. Every record shown is cached in recordMap for
 * the review button.
 */
package com.obdera.chinaacc.phone.exam.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.exam.db.ExamDao;
import com.obdera.chinaacc.phone.exam.db.ExamDbReader;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.chinaacc.phone.exam.entity.QuestionInfo;
import com.obdera.chinaacc.phone.exam.entity.ScoreDetail;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.ExamRecord;
import com.obdera.chinaacc.phone.exam.newexam.ui.DoQuestionActivity;
import com.obdera.chinaacc.phone.exam.request.ExamApiParams;
import com.obdera.chinaacc.phone.exam.request.TimeFormatter;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.FileSpaceUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提分记录适配器
 */
public class RecordAdapter extends BaseAdapter {
    private Context context;
    // 成绩列表
    private ArrayList<QuestionInfo> scoreInfos;
    // 记录请求接口封装类
    private ExamApiParams requestHelper;
    /**
     * Records shown so far, keyed by getExamName. The map is null until fillRecordViews first
     * runs, and the review button reads it with info.getQuestionKey() as the key.
     */
    private HashMap<String, ScoreDetail> recordMap;
    // 是否是复习记录
    private boolean isReviewMode;
    // 操作区域
    private RelativeLayout operationLayout;
    // 详情视图区域
    private LinearLayout contentLayout;
    // 切换按钮
    private ImageView toggleImage;
    // 进度条
    private ProgressBar progressBar;
    // 选中的分值
    private QuestionInfo selectedScore;
    /**
     * Runs on the thread that created the adapter. This moves the network result from fetchRecord
     * back onto the views of the row that started the request.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // fetchRecord posts message 1101 on success and its error listener posts 1102; other
            // codes are ignored.
            switch (msg.what) {
                case 1101:
                    // The message data must be a Bundle holding "recordEntity" and "scoreInfo", and
                    // msg.obj the row's views, as built in fetchRecord.
                    Bundle bundle = msg.getData();
                    View[] views = (View[]) msg.obj;
                    // The fields are overwritten with the views captured at request time before
                    // toggleExpand runs, because toggleExpand works on the fields; otherwise a tap
                    // on another row during the request would send the result to that row.
                    contentLayout = (LinearLayout) views[0];
                    operationLayout = (RelativeLayout) views[1];
                    toggleImage = (ImageView) views[2];
                    progressBar = (ProgressBar) views[3];
                    ScoreDetail exerciseDetail = (ScoreDetail) bundle
                            .getSerializable("recordEntity");
                    QuestionInfo scoreInfo = (QuestionInfo) bundle
                            .getSerializable("scoreInfo");
                    // Fills the row that started the request.
                    fillRecordViews(contentLayout,
                            exerciseDetail);
                    // Expands the row if it is collapsed, or collapses it if it is open.
                    toggleExpand(scoreInfo);
                    progressBar.setVisibility(View.GONE);
                    break;
                case 1102:
                    ((View) msg.obj).setVisibility(View.GONE);
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * @param scoreInfos 成绩记录
     * @param context     上下文
     * @param isReview    是否是复习
     */
    public RecordAdapter(ArrayList<QuestionInfo> scoreInfos,
                         Context context, boolean isReview) {
        // The list is kept by reference; getCount treats a null list as empty.
        this.scoreInfos = scoreInfos;
        this.context = context;
        this.isReviewMode = isReview;
        // 实例化请求接口封装工具类
        requestHelper = new ExamApiParams(
                context);
    }

    @Override
    public int getCount() {
        return scoreInfos == null ? 0 : scoreInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return scoreInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row already carries its RecordViewHolder in its tag, so only new rows inflate
        // the layout and look up the views.
        RecordViewHolder holder;
        if (convertView != null) {
            holder = (RecordViewHolder) convertView.getTag();
        } else {
            convertView = View.inflate(context, R.layout.exam_record__new_item,
                    null);
            holder = new RecordViewHolder();
            holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
            holder.dateLayout = (LinearLayout) convertView.findViewById(R.id.ll_date);
            holder.centerText = (TextView) convertView.findViewById(R.id.tv_center_name);
            holder.unfinishedText = (TextView) convertView.findViewById(R.id.tv_un_complete);
            holder.paperNameText = (TextView) convertView.findViewById(R.id.tv_paper_name);
            holder.opText = (TextView) convertView.findViewById(R.id.tv_op);
            holder.contentLayout = (LinearLayout) convertView.findViewById(R.id.ll_content_root);
            holder.operationLayout = (RelativeLayout) convertView.findViewById(R.id.rl_op);
            holder.toggleImage = (ImageView) convertView.findViewById(R.id.iv_plus_or_del);
            convertView.setTag(holder);
        }
        final QuestionInfo info = scoreInfos.get(position);
        // getCollected holds the expanded state set by toggleExpand, so recycled rows return to
        // that state. An empty detail area is built and filled without toggling, while a built one
        // is refilled through showRemoteRecord with isExpand false.
        if (info.getCollected()) {
            if (holder.contentLayout.getChildCount() == 0) {
                bindActionButton(holder.opText, info,
                        holder.contentLayout, holder.operationLayout, false);
            } else {
                showRemoteRecord(info, false, holder.contentLayout);
            }
            holder.toggleImage.setImageResource(R.drawable.list_btn_close);
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.operationLayout.setVisibility(View.VISIBLE);
        } else {
            holder.toggleImage.setImageResource(R.drawable.list_btn_open);
            holder.contentLayout.setVisibility(View.GONE);
            holder.operationLayout.setVisibility(View.GONE);
        }

        holder.dateText.setText(info.getScore());
        holder.centerText.setText(info.getPoint());
        holder.paperNameText.setText(info.getTip());
        // The date header shows on the first row and wherever the date text differs from the
        // previous row's. For example, dates A, A, B show headers on rows 0 and 2 only. getScore
        // must not be null on earlier rows, since equals is called on it.
        if (position == 0) {
            holder.dateLayout.setVisibility(View.VISIBLE);
        } else {
            String preDate = scoreInfos.get(position - 1).getScore();
            if (preDate.equals(info.getScore())) {
                holder.dateLayout.setVisibility(View.GONE);
            } else {
                holder.dateLayout.setVisibility(View.VISIBLE);
            }
        }
        if (isReviewMode) {
            holder.unfinishedText.setVisibility(View.GONE);
        } else {
            holder.unfinishedText.setVisibility(View.VISIBLE);
        }

        // The listener is set again on every bind so that it refers to this position's info and
        // this row view, not those of an earlier use of a recycled view.
        final View root = convertView;
        convertView.findViewById(R.id.rl_click_area).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {


                        requestHelper.requestPaperParts(info.getNote());

                        TextView opText = (TextView) root
                                .findViewById(R.id.tv_op);
                        // These assignments hand the tapped row's views to toggleExpand and
                        // fetchRecord through the shared fields. The progress bar is looked up
                        // inside the tapped area v, not the whole row.
                        contentLayout = (LinearLayout) root
                                .findViewById(R.id.ll_content_root);
                        operationLayout = (RelativeLayout) root
                                .findViewById(R.id.rl_op);
                        progressBar = (ProgressBar) v
                                .findViewById(R.id.progress_bar);
                        toggleImage = (ImageView) root
                                .findViewById(R.id.iv_plus_or_del);
                        // isExpand is true, so the row toggles once its detail is filled: at once
                        // when a local file or database record is found, or from the handler after
                        // a successful fetch.
                        bindActionButton(opText, info, contentLayout,
                                operationLayout, true);
                    }
                });
        return convertView;
    }

    /**
     * 绑定按钮事件
     */
    private void bindActionButton(TextView button, final QuestionInfo info,
                                  LinearLayout recordLayout, RelativeLayout op, boolean isExpand) {
        // 查看详情
        if (isReviewMode) {
            // Review mode builds four detail rows (counts, correctness, time, score) in the order
            // fillRecordViews reads them by index. The first row hides its v_up and the last hides
            // its v_down.
            button.setText("查看详情");
            View topView = View.inflate(context, R.layout.exam_record_view,
                    null);
            topView.findViewById(R.id.v_up).setVisibility(View.INVISIBLE);
            View stateView = View.inflate(context, R.layout.exam_record_view,
                    null);
            View timeView = View.inflate(context, R.layout.exam_record_view,
                    null);
            View scoreView = View.inflate(context, R.layout.exam_record_view,
                    null);
            scoreView.findViewById(R.id.v_down).setVisibility(View.INVISIBLE);
            // The rows are inflated on every call but added only while the area holds fewer than
            // four children, so rebinding a filled row does not stack duplicates.
            if (recordLayout.getChildCount() < 4) {
                recordLayout.addView(topView);
                recordLayout.addView(stateView);
                recordLayout.addView(timeView);
                recordLayout.addView(scoreView);
            }
            showRemoteRecord(info, isExpand, recordLayout);
        } else {
            // Outside review mode, two rows are built, counts then time, matching the indexes
            // fillRecordViews uses in that mode.
            button.setText("继续做题");
            View topView = View.inflate(context, R.layout.exam_record_view,
                    null);
            View timeView = View.inflate(context, R.layout.exam_record_view,
                    null);
            topView.findViewById(R.id.v_up).setVisibility(View.INVISIBLE);
            timeView.findViewById(R.id.v_down).setVisibility(View.INVISIBLE);
            if (recordLayout.getChildCount() < 2) {
                recordLayout.addView(topView);
                recordLayout.addView(timeView);
            }
            showLocalRecord(info, isExpand, recordLayout);
        }
        // The action bar opens the review screen with the cached record for this question key, or
        // else the continue screen. recordMap.get gives null for a key that was never filled.
        op.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isReviewMode) {
                    openReview(info,
                            recordMap.get(info.getQuestionKey()));
                } else {
                    openContinue(info);
                }
            }
        });
    }

    /**
     * 打开复习
     *
     */
    private void openReview(QuestionInfo info, ScoreDetail recordEntity) {
        // Both screens are the same DoQuestionActivity: review passes cmd 1 here, and openContinue
        // passes cmd 0.
        Intent reviewIntent = new Intent(context,
                DoQuestionActivity.class);
        QuestionDetail paper = new QuestionDetail();
        paper.setSource(info.getTip());
        paper.setQuestionTitle(info.getQuestionTitle());
        paper.setQuestionType(info.getQuestionType());
        paper.setQuestionKey(info.getQuestionKey());
        // A NumberFormatException from either call skips the rest of this block, so noteId, and
        // possibly the question count, stay unset; the activity is still started.
        try {
            paper.setQuestionCount(ExamDao.querySingleInt(info
                    .getQuestionKey()));
            paper.setNoteId(Integer.parseInt(info.getNote()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        reviewIntent.putExtra("paper", paper);
        PaperInfo center = new PaperInfo();
        center.setPoint(info.getPoint());
        center.setQuestionType(info.getQuestionType());
        center.setUserAnswer(info.getUserAnswer());
        reviewIntent.putExtra("center", center);
        reviewIntent.putExtra("cmd", 1);
        reviewIntent.putExtra("recordEntity", recordEntity);
        context.startActivity(reviewIntent);
    }

    /**
     * 继续做题
     *
     */
    private void openContinue(QuestionInfo info) {
        selectedScore = info;
        Intent continueIntent = new Intent(context,
                DoQuestionActivity.class);
        PaperInfo center = new PaperInfo();
        center.setUserAnswer(info.getUserAnswer());
        center.setPoint(info.getPoint());
        center.setQuestionType(info.getQuestionType());
        QuestionDetail paper = new QuestionDetail();
        paper.setSource(info.getTip());
        paper.setQuestionTitle(info.getQuestionTitle());
        try {
            paper.setNoteId(Integer.parseInt(info.getNote()));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        continueIntent.putExtra("center", center);
        continueIntent.putExtra("paper", paper);
        continueIntent.putExtra("cmd", 0);
        context.startActivity(continueIntent);
    }

    /**
     * 显示本地记录
     *
     */
    private void showLocalRecord(QuestionInfo info, boolean isExpand,
                                 LinearLayout recordLayout) {
        // When no local record is found, nothing is filled or toggled and the row stays as it was.
        ScoreDetail exerciseDetail = readLocalRecord(info);
        if (exerciseDetail != null) {
            fillRecordViews(recordLayout, exerciseDetail);
            if (isExpand) {
                toggleExpand(info);
            }
        }
    }

    /**
     * 查询本地保存的答题记录
     *
     * @return ScoreDetail
     */
    public static ScoreDetail readLocalRecord(QuestionInfo scoreInfo) {
        // Returns null when external storage is unavailable or no file exists at the built path;
        // the stream is opened only when the file is there.
        File cache = null;
        ScoreDetail exerciseDetail = null;
        try {
            if (FileSpaceUtil.isExternalStorageAvailable()) {
                String cachePath = Environment.getExternalStorageDirectory()
                        .getAbsolutePath() + "/";
                cachePath += ConfigManager.getInstance().getProperties()
                        .getProperty("downloadpath");
                cachePath += "/exam_temp";
                // Example: uid 5, subject 3 and tip A, title B, note 7, point P, answer U, type T
                // give <root>/<downloadpath>/exam_temp/_5/3/A_B_7_P_U_T. A change in any of those
                // values points to a different file.
                cache = new File(cachePath + "/" + "_"
                        + UserSession.getUid() + "/"
                        // 科目id
                        + UserSession.getSubjectId() + "/"
                        + scoreInfo.getTip() + "_"
                        + scoreInfo.getQuestionTitle() + "_"
                        + scoreInfo.getNote() + "_"
                        + scoreInfo.getPoint() + "_"
                        + scoreInfo.getUserAnswer() + "_"
                        + scoreInfo.getQuestionType());
            }
            if (cache != null && cache.exists()) {
                ObjectInputStream oin = openRecordStream(cache);
                // exerciseDetail is created before readObject runs, so a failed read, or a stored
                // object of another class, ends in the catch and returns this empty ScoreDetail
                // instead of null.
                exerciseDetail = new ScoreDetail();
                ExamRecord record = (ExamRecord) oin
                        .readObject();
                // Only the total count, the answered count and the total time are copied from the
                // stored ExamRecord.
                exerciseDetail.setQuestionTotalNum(record.getQuestionTotalNum());
                exerciseDetail.setAnswerNum(record.getAnswerNum());
                exerciseDetail.setTotalTime(record.getTotalTime());
                oin.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return exerciseDetail;
    }

    /**
     * 打开答题记录文件，只解析答题记录及其所用的类型
     */
    private static ObjectInputStream openRecordStream(File file) throws IOException {
        // Each class named in the stream passes through resolveClass before it is loaded, so a
        // class outside the allowed set makes readObject throw InvalidClassException.
        return new ObjectInputStream(new FileInputStream(file)) {
            @Override
            protected Class<?> resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                String name = desc.getName();
                // Array descriptors are reduced to their element type: "[[Ljava.lang.String;"
                // loses both "[" and then the "L...;" wrapper, giving "java.lang.String".
                while (name.startsWith("[")) {
                    name = name.substring(1);
                }
                if (name.startsWith("L") && name.endsWith(";")) {
                    name = name.substring(1, name.length() - 1);
                }
                // Single-letter names are primitive element codes, such as "I" from "[I". Beyond
                // these, only classes under java.lang (except java.lang.reflect), java.util and
                // com.obdera resolve.
                boolean allowed = name.length() == 1
                        || (name.startsWith("java.lang.") && !name.startsWith("java.lang.reflect."))
                        || name.startsWith("java.util.")
                        || name.startsWith("com.obdera.");
                if (!allowed) {
                    throw new InvalidClassException(desc.getName());
                }
                return super.resolveClass(desc);
            }

            @Override
            protected Class<?> resolveProxyClass(String[] interfaces)
                    throws IOException, ClassNotFoundException {
                // Proxy descriptors are rejected in every case.
                throw new InvalidClassException("proxy");
            }
        };
    }

    /**
     * 展开或收缩操作栏
     *
     */
    private void toggleExpand(QuestionInfo info) {
        // The state is read from the contentLayout field, which must already point at the intended
        // row. setCollected stores the result so getView restores it after scrolling.
        if (contentLayout.getVisibility() == View.VISIBLE) {
            info.setCollected(false);
            contentLayout.setVisibility(View.GONE);
            operationLayout.setVisibility(View.GONE);
            toggleImage.setImageResource(R.drawable.list_btn_open);
        } else {
            info.setCollected(true);
            contentLayout.setVisibility(View.VISIBLE);
            operationLayout.setVisibility(View.VISIBLE);
            toggleImage.setImageResource(R.drawable.list_btn_close);
        }
    }

    /**
     * 展示远程记录
     */
    private void showRemoteRecord(QuestionInfo info, boolean isExpand,
                                  LinearLayout recordLayout) {
        // A record stored for this question key and user is used first, and its score is written
        // back through updatePaperScore. fetchRecord goes to the network only when no such record
        // exists.
        ScoreDetail exerciseDetail = ExamDbReader
                .queryExamRecord(info.getQuestionKey(), UserSession.getUid());
        if (exerciseDetail != null) {
            ExamDbReader
                    .updatePaperScore(exerciseDetail.getResultText(),
                            exerciseDetail.getRank(), info.getQuestionKey());
            fillRecordViews(recordLayout, exerciseDetail);
            // In the fetch path, the handler toggles after a successful response whatever isExpand
            // is.
            if (isExpand) {
                toggleExpand(info);
            }
        } else {
            fetchRecord(info);
        }
    }

    /**
     * 获取答题记录
     */
    private void fetchRecord(final QuestionInfo scoreInfo) {
        // Without a connection, only a toast is shown; the progress bar stays hidden and the row
        // does not change.
        boolean isNetConnected = NetworkUtil.isNetworkAvailable(this.context);
        if (isNetConnected) {
            // 显示进度条
            progressBar.setVisibility(View.VISIBLE);
            // The current field values are copied here so the response fills the row that started
            // the request, even if later taps reassign the fields.
            final View[] targetViews = {contentLayout, operationLayout, toggleImage, progressBar};
            String recordUrl = requestHelper
                    .getPaperQuestionInfo(scoreInfo.getQuestionKey());
            StringRequest resultRequest = new StringRequest(recordUrl,
                    new Response.Listener<String>() {

                        @Override
                        public void onResponse(String response) {
                            try {
                                // The progress bar is hidden before parsing, so it also disappears
                                // when the body is not valid JSON or a key is missing.
                                targetViews[3].setVisibility(View.GONE);
                                JSONObject dataJson = new JSONObject(response);
                                String code = dataJson.optString("code");
                                ScoreDetail exerciseDetail = null;
                                // Only code "1" yields a record; any other code posts nothing and
                                // leaves the row unchanged.
                                if ("1".equals(code)) {
                                    exerciseDetail = new ScoreDetail();
                                    exerciseDetail.setAnswerNum(dataJson
                                            .getInt("quesAnswerNum"));
                                    exerciseDetail.setTotalScore(dataJson
                                            .getString("totalScore"));
                                    exerciseDetail.setTotalTime(dataJson
                                            .getInt("totalTime"));
                                    exerciseDetail.setQuestionTotalNum(dataJson
                                            .getInt("quesTotalNum"));
                                    exerciseDetail.setPaperScoreId(dataJson.getString("paperScoreID"));
                                    exerciseDetail.setRightNum(dataJson
                                            .getInt("quesRightNum"));
                                    exerciseDetail.setUid(UserSession.getUid());
                                    ExamDbReader.updatePaperScore(exerciseDetail.getResultText(), exerciseDetail.getRank(), exerciseDetail.getExamName());
                                    ExamDbReader.saveExamRecord(exerciseDetail);
                                }
                                if (exerciseDetail != null) {
                                    Message msg = Message.obtain();
                                    msg.what = 1101;
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("recordEntity",
                                            exerciseDetail);
                                    bundle.putSerializable("scoreInfo",
                                            scoreInfo);
                                    msg.setData(bundle);
                                    msg.obj = targetViews;
                                    // sendMessage hands the result to handleMessage on the
                                    // handler's thread.
                                    handler.sendMessage(msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    // Sends message 1102 so the handler hides the progress bar of the row that
                    // started the request.
                    handler.sendMessage(handler.obtainMessage(1102, targetViews[3]));
                }
            });
            // The request runs only once it is added to the application's request queue.
            BaseApplication.getInstance()
                    .addRequest(resultRequest);
        } else {
            ToastUtil.showToast(context, "请连接网络");
        }
    }

    /**
     * 填充视图
     */
    private void fillRecordViews(LinearLayout recordLayout,
                                 ScoreDetail exerciseDetail) {

        // recordMap is created on first use, and each fill replaces any earlier record with the
        // same getExamName.
        if (recordMap == null) {
            recordMap = new HashMap<>();
        }
        recordMap.put(exerciseDetail.getExamName(), exerciseDetail);
        // The child indexes below assume the rows added by bindActionButton; a null or empty
        // layout updates only recordMap.
        if (recordLayout != null && recordLayout.getChildCount() > 0) {
            // 做过几道题目
            TextView practiceText = (TextView) recordLayout.getChildAt(0)
                    .findViewById(R.id.tv_content);
            // Example: getWrongCount 20 and getTotalCount 15 give "共20题,已做15道,未做5道".
            practiceText.setText("共" + exerciseDetail.getWrongCount() + "题,"
                    + "已做" + exerciseDetail.getTotalCount() + "道,未做"
                    + (exerciseDetail.getWrongCount() - exerciseDetail.getTotalCount()) + "道");
            if (isReviewMode) {
                // 正确率
                TextView rightText = (TextView) recordLayout.getChildAt(1)
                        .findViewById(R.id.tv_content);
                // The rate divides getRightCount by getWrongCount, the same total shown on the
                // first line.
                double rate = calcCorrectRate(exerciseDetail.getWrongCount(),
                        exerciseDetail.getRightCount());
                rightText.setText("客观题答对" + exerciseDetail.getRightCount() + "题,"
                        + "正确率" + rate + "%");
                // 做题时长
                TextView timeText = (TextView) recordLayout.getChildAt(2)
                        .findViewById(R.id.tv_content);
                timeText.setText("做题时长："
                        + TimeFormatter.formatDuration(exerciseDetail.getRank()));
                // 做题得分
                TextView scoreText = (TextView) recordLayout.getChildAt(3)
                        .findViewById(R.id.tv_content);
                scoreText.setText("做题得分：" + exerciseDetail.getResultText()
                        + "分");
            } else {
                // 做题时长
                TextView timeText = (TextView) recordLayout.getChildAt(1)
                        .findViewById(R.id.tv_content);
                timeText.setText("做题时长："
                        + TimeFormatter.formatDuration(exerciseDetail.getRank()));
            }
        }
    }

    /**
     * 计算正确率
     *
     * @param totalNum 题目总数
     * @param correctNum        正确数
     * @return 正确率百分比数
     */
    private double calcCorrectRate(int totalNum, int correctNum) {
        // Rounds the percentage to two decimals. For 2 of 3: 66.666… times 100 is 6666.67, which
        // rounds to 6667, and dividing back gives 66.67. A total of 0 or less gives 0.0.
        double round = 0;
        double rate = 0;
        if (totalNum > 0) {
            rate = correctNum * 100.0 / totalNum;
        }
        round = (int) Math.round(rate * 100) / 100.0;
        return round;
    }

    /**
     * Holds one row's views so recycled rows skip the lookups. contentLayout, operationLayout and
     * toggleImage are the same views the click listener later copies into the adapter's fields.
     */
    class RecordViewHolder {
        TextView centerText;// 中心
        TextView unfinishedText;// 未做
        TextView paperNameText;// 试卷
        TextView opText;// 操作区
        TextView dateText;//日期
        LinearLayout dateLayout;
        LinearLayout contentLayout;// 详情填充区域
        RelativeLayout operationLayout;// 操作区域
        ImageView toggleImage;// 打开或收起图标
    }

}
