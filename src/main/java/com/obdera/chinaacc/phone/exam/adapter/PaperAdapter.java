/*
 * Lists a PaperActivity's papers as collapsible rows. A paper whose isCollected is true is drawn
 * expanded, with counts freshly read from ExamDbReader for the user. When the user has not bought,
 * only the first freeCount rows can be opened. A click runs onClick, then checkAnswerLimit for the
 * attempt count, then checkUnfinished, which may ask through showContinueDialog whether to resume
 * a cached attempt. openQuestion then starts DoQuestionActivity.
 */
package com.obdera.chinaacc.phone.exam.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.ExitDialog;
import com.obdera.chinaacc.phone.app.util.CoursePurchaseDialog;
import com.obdera.chinaacc.phone.app.util.PaperSubmitHelper;
import com.obdera.chinaacc.phone.exam.db.ExamDbReader;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.chinaacc.phone.exam.newexam.data.entities.ExamRecord;
import com.obdera.chinaacc.phone.exam.newexam.ui.DoQuestionActivity;
import com.obdera.chinaacc.phone.exam.newexam.util.ExamUtils;
import com.obdera.chinaacc.phone.exam.request.ExamApiParams;
import com.obdera.chinaacc.phone.exam.ui.PaperActivity;
import com.obdera.frame.account.DialogUtil;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;
import com.analytics.agent.StatisticsAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class PaperAdapter extends BaseAdapter implements View.OnClickListener {

    private PaperActivity activity;
    private ArrayList<QuestionDetail> papers;
    private LayoutInflater inflater;
    /**
     * Set in getView to the last expanded row that was bound.
     */
    private int expandedPosition;
    private PaperInfo examCenter;
    private CoursePurchaseDialog toastHelper;
    /**
     * Rows with index below this are open without purchase. It is 3 when there are more than 5
     * papers, else 1: with 6 papers, rows 0 to 2 are free.
     */
    private int freeCount = 1;

    public PaperAdapter(PaperActivity activity, ArrayList<QuestionDetail> papers, PaperInfo center) {
        this.activity = activity;
        this.examCenter = center;
        inflater = LayoutInflater.from(activity);
        this.papers = papers;
        toastHelper = new CoursePurchaseDialog(activity);
        if (papers.size() > 5) {
            freeCount = 3;
        } else {
            freeCount = 1;
        }
    }

    @Override
    public int getCount() {
        return papers.size();
    }

    @Override
    public Object getItem(int position) {
        return papers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = inflater.inflate(R.layout.exam_paper_item, null);
        }
        PaperViewHolder holder = (PaperViewHolder) view.getTag();
        if (holder == null) {
            holder = new PaperViewHolder();
            holder.titleText = ((TextView) view.findViewById(R.id.titleTextView));
            holder.allNumText = ((TextView) view.findViewById(R.id.allNumTextView));
            holder.undoNumText = ((TextView) view.findViewById(R.id.undoNumTextView));
            holder.mistakeNumText = ((TextView) view.findViewById(R.id.mistakeNumTextView));
            holder.favoriteNumText = ((TextView) view.findViewById(R.id.favoriteNumTextView));

            holder.titleLayout = view.findViewById(R.id.title_layout);
            holder.childLayout = view.findViewById(R.id.child_layout);
            holder.arrowImage = view.findViewById(R.id.arrowImageView);

            holder.allNumLayout = view.findViewById(R.id.allNumLayout);
            holder.undoNumLayout = view.findViewById(R.id.undoNumLayout);
            holder.mistakeNumLayout = view.findViewById(R.id.mistakeNumLayout);
            holder.favoriteNumLayout = view.findViewById(R.id.favoriteNumLayout);
            holder.downloadTag = (TextView) view.findViewById(R.id.tv_is_download);
            holder.unfinishedImage = (ImageView) view.findViewById(R.id.iv_unfinished);

            holder.titleLayout.setOnClickListener(this);
            holder.allNumLayout.setOnClickListener(this);
            holder.undoNumLayout.setOnClickListener(this);
            holder.mistakeNumLayout.setOnClickListener(this);
            holder.favoriteNumLayout.setOnClickListener(this);
        }

        QuestionDetail data = papers.get(position);

        // 未完成的试卷显示标签.
        if (!ExamUtils.hasCachedPaper(data, examCenter)) {
            holder.unfinishedImage.setVisibility(View.GONE);
        } else {
            holder.unfinishedImage.setVisibility(View.VISIBLE);
        }

        // The download tag shows only when getUserAnswer equals "1".
        if ("1".equals(data.getUserAnswer())) {
            holder.downloadTag.setVisibility(View.VISIBLE);
        } else {
            holder.downloadTag.setVisibility(View.GONE);
        }

        // Expanded rows recompute their counts from the database on every bind. wrongNum is
        // getRightNum minus the done count, so 50 with 20 done gives 30. blankNum takes the error
        // count and doneNum takes the favourite count. The four texts below show rightNum,
        // wrongNum, blankNum and doneNum in that order.
        if (data.isCollected()) {
            expandedPosition = position;
            holder.arrowImage.setBackgroundResource(R.drawable.icon_arrow_down);
            holder.childLayout.setVisibility(View.VISIBLE);
            int wrongNum =
                    data.getRightNum()
                            - ExamDbReader.countDoneQuestions(UserSession.getUid(),
                            data.getAnalysis());

            data.setWrongNum(wrongNum);
            data.setBlankNum(ExamDbReader.countErrorQuestions(UserSession.getUid(),
                    data.getAnalysis()));

            // 获取该项的总收藏数
            data.setDoneNum(ExamDbReader
                    .countFavQuestions(UserSession.getUid(), data.getAnalysis()));

            holder.titleText.setTextColor(ThemeColor.themeColor);

        } else {
            holder.titleText.setTextColor(activity.getResources().getColor(R.color.exam_text));
            holder.arrowImage.setBackgroundResource(R.drawable.icon_arrow);
            holder.childLayout.setVisibility(View.GONE);
        }
        holder.titleLayout.setTag(data);
        holder.titleText.setText(data.getContent());

        holder.allNumLayout.setTag(data);
        holder.undoNumLayout.setTag(data);
        holder.mistakeNumLayout.setTag(data);
        holder.favoriteNumLayout.setTag(data);

        holder.allNumText.setText(data.getRightNum() + "");
        holder.undoNumText.setText(data.getWrongNum() + "");
        holder.mistakeNumText.setText(data.getBlankNum() + "");
        holder.favoriteNumText.setText(data.getDoneNum() + "");

        // For non-buyers, rows from index freeCount on are forced collapsed with the arrow hidden,
        // overriding the expanded state set above. With freeCount 3, rows 3 and later are locked.
        if (!UserSession.isBought() && position > freeCount - 1) {
            holder.titleText.setTextColor(activity.getResources().getColor(R.color.exam_text));
            holder.arrowImage.setBackgroundResource(R.drawable.icon_arrow);
            holder.arrowImage.setVisibility(View.GONE);
            holder.childLayout.setVisibility(View.GONE);
        } else {
            holder.arrowImage.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @SuppressLint("ShowToast")
    @Override
    public void onClick(View v) {
        // Every clickable area carries its QuestionDetail as its tag. requestPaperParts is sent
        // with the paper's sort value before the id is checked, so it runs for every click.
        QuestionDetail qd = (QuestionDetail) v.getTag();
        new ExamApiParams(activity).requestPaperParts(qd.getSort() + "");
        switch (v.getId()) {
            // Locked title rows show the purchase prompt and stop. Unlocked ones log an event and,
            // with no break, fall through to default, so title clicks also reach checkAnswerLimit.
            case R.id.title_layout: {
                int position = papers.indexOf(qd);
                if (!UserSession.isBought() && position >= freeCount) {
                    toastHelper.checkCoursePermission(false);
                    return;
                } else {
                    StatisticsAgent.onEvent(activity, "tabclassroomSubjectQuestionBankAll");
                }
            }
            default:
                // Every path through onClick passes command 0.
                checkAnswerLimit(qd, 0);
                break;
        }
    }

    /**
     * Loads the cached record; unfinished = getPaperId minus getAnsweredCount. For example, 40 and
     * 25 give 15, which opens the resume dialog. With no cache, a result of zero or less, or an
     * exception, the question opens directly.
     */
    private void checkUnfinished(QuestionDetail data, int commond) {
        try {
            ExamRecord lastExam = ExamUtils.loadExamPaperCache(activity, data, examCenter);
            if (lastExam != null) {
                // Formats the date as month and day, such as "3月7日".
                String dateText = new SimpleDateFormat("M月d日")
                        .format(lastExam.getSubmitTime());
                int unfinished = lastExam.getPaperId() - lastExam.getAnsweredCount();
                if (unfinished > 0) {
                    showContinueDialog(data, commond, unfinished + "", dateText);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.debug(PaperAdapter.class.getSimpleName() + ".junction", e.getMessage());
        }
        openQuestion(commond, data);
    }


    /**
     * qdIndex is the allowed attempt count, and 0 or less means no limit. Online, onSuccess
     * compares qdIndex with the larger of the server count userDone and the local count qdDone,
     * while onFailure falls back to the local count alone. Offline, only the local count is used.
     * With a limit of 3, a local count of 2 and a server count of 3, the larger count of 3 reaches
     * the limit and the toast shows.
     */
    private void checkAnswerLimit(final QuestionDetail qd, final int commond) {
        if (qd != null) {
            // 每套题允许做的次数
            final int qdIndex = qd.getIndex();
            // The local count is keyed by the subject name parsed as an int, and parseInt throws
            // NumberFormatException if it is not numeric. Nothing in this method catches that.
            final int qdDone = ExamDbReader.queryDoneTimes(Integer.parseInt(examCenter
                    .getSubjectName()), qd.getSort());
            if (NetworkUtil.isConnected(activity)) {
                if (qdIndex > 0) {
                    PaperSubmitHelper.submitPaper(activity, qd.getAnalysis(),
                            new ResultCallback<Integer>() {
                                @Override
                                public void onStart() {
                                    // The loading dialog shown here is dismissed in both onFailure
                                    // and onSuccess before the limit is checked.
                                    DialogUtil.showLoading(activity, "加载中...");
                                }

                                @Override
                                public void onFailure(String error) {
                                    DialogUtil.dismissLoading(activity);
                                    if (qdDone >= qdIndex) {
                                        Toast.makeText(activity, "这套题只允许做" + qdIndex + "次",
                                                Toast.LENGTH_SHORT).show();
                                    } else {
                                        checkUnfinished(qd, commond);
                                    }
                                }

                                @Override
                                public void onSuccess(Integer userDone) {
                                    DialogUtil.dismissLoading(activity);
                                    if (userDone < qdDone) {
                                        if (qdDone >= qdIndex) {
                                            Toast.makeText(activity, "这套题只允许做" + qdIndex + "次",
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            checkUnfinished(qd, commond);
                                        }
                                    } else {
                                        if (userDone >= qdIndex) {
                                            Toast.makeText(activity, "这套题只允许做" + qdIndex + "次",
                                                    Toast.LENGTH_SHORT).show();
                                        } else {
                                            checkUnfinished(qd, commond);
                                        }
                                    }
                                }
                            });
                } else {
                    checkUnfinished(qd, commond);
                }
            } else {
                if (qdIndex > 0) {
                    if (qdDone >= qdIndex) {
                        Toast.makeText(activity, "这套题只允许做" + qdIndex + "次", Toast.LENGTH_SHORT)
                                .show();
                    } else {
                        checkUnfinished(qd, commond);
                    }
                } else {
                    checkUnfinished(qd, commond);
                }
            }
        }
    }

    /**
     * Confirming resumes with command 0 and keeps the cache. Declining clears the cache only when
     * the command is 0, then opens with the given command.
     */
    private void showContinueDialog(final QuestionDetail data, final int command, String count,
                                    String date) {
        // 提示继续未完成题目的对话框
        final ExitDialog dialog = new ExitDialog(activity);
        dialog.show();
        final ExitDialog.ExitDialogView views = dialog.getContentView();

        String mistake = date + " 做\"全部\"题:有" + count + "道尚未完成,要继续做题吗?";
        views.messageView.setText(mistake);
        views.exitView.setText("继续");
        views.cancelView.setText("不继续");

        dialog.setConfirmListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openQuestion(0, data);

            }
        });

        views.cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (command == 0) {
                    ExamUtils.clearExamPaperCache(activity, data, examCenter);
                }
                openQuestion(command, data);
            }
        });

    }

    /**
     * indexOf gives -1 for a paper not in the list, and that value is still passed to
     * setPendingPosition. The paper, center and command travel as the "paper", "center" and "cmd"
     * extras.
     */
    private void openQuestion(int commond, QuestionDetail qd) {
        int position = papers.indexOf(qd);
        activity.setPendingPosition(position);

        Intent in = new Intent(activity, DoQuestionActivity.class);
        in.putExtra("center", examCenter);
        in.putExtra("paper", qd);
        in.putExtra("cmd", commond);
        activity.startActivity(in);
    }

    /**
     * Holds a row's views; the four count layouts and the title layout are the click targets.
     */
    class PaperViewHolder {
        public TextView titleText;
        public TextView allNumText;
        public TextView undoNumText;
        public TextView mistakeNumText;
        public TextView favoriteNumText;
        public View titleLayout;

        public View childLayout;

        public View arrowImage;
        public View allNumLayout;
        public View undoNumLayout;
        public View mistakeNumLayout;
        public View favoriteNumLayout;

        public TextView downloadTag;
        public ImageView unfinishedImage;
    }
}
