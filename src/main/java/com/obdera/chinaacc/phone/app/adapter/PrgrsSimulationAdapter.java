/*
 * Lists exam papers as expandable rows, and at most one row is open at a time; which row is open
 * is tracked by each QuestionDetail's collected flag together with expandedPosition. Binding an
 * expanded row recomputes its undone, mistake and favourite counts from ExamDbReader for the
 * current user and stores them back on the paper before all four counts are shown. One click
 * handler serves every row: the title toggles expansion, and each count area, if its count is
 * non-zero, picks a mode and opens DoQuestionActivity. For papers with a positive attempt limit,
 * the handler first queries the submission count over the network, then refuses, asks for
 * confirmation, or opens the paper directly if the query fails.
 */
package com.obdera.chinaacc.phone.app.adapter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.analytics.agent.StatisticsAgent;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.PrgrsAndSimulationActivity;
import com.obdera.chinaacc.phone.app.util.PaperSubmitHelper;
import com.obdera.chinaacc.phone.exam.db.ExamDbReader;
import com.obdera.chinaacc.phone.exam.entity.PaperInfo;
import com.obdera.chinaacc.phone.exam.entity.QuestionDetail;
import com.obdera.chinaacc.phone.exam.newexam.ui.DoQuestionActivity;
import com.obdera.frame.account.DialogUtil;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;
import java.util.List;

public class PrgrsSimulationAdapter extends BaseAdapter implements
		View.OnClickListener {

	private Context context;
	private PaperInfo center;
	private List<QuestionDetail> papers = new ArrayList<QuestionDetail>();
	/**
	 * Index of the row whose collected flag is set.
	 */
	private int expandedPosition;

	public PrgrsSimulationAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<QuestionDetail> papers, PaperInfo center) {
		this.papers = papers;
		this.center = center;
		expandedPosition = 0;
		// If several papers are collected the last one wins: flags at 1 and 3 give
		// expandedPosition 3, and no flags give 0.
		for (int i = 0; i < papers.size(); i++) {
			if (papers.get(i).isCollected()) {
				expandedPosition = i;
			}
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
		ExamPaperHolder holder;

		if (view == null) {
			view = View.inflate(context, R.layout.exam_paper_item, null);
		}
		holder = (ExamPaperHolder) view.getTag();
		if (holder == null) {
			holder = new ExamPaperHolder();
			holder.titleView = (TextView) view.findViewById(R.id.titleTextView);
			holder.allNumView = (TextView) view.findViewById(R.id.allNumTextView);
			holder.undoNumView = (TextView) view
					.findViewById(R.id.undoNumTextView);
			holder.mistakeNumView = (TextView) view
					.findViewById(R.id.mistakeNumTextView);
			holder.favoriteNumView = (TextView) view
					.findViewById(R.id.favoriteNumTextView);
			holder.titleLayout = view.findViewById(R.id.title_layout);
			holder.childLayout = view.findViewById(R.id.child_layout);
			holder.arrowView = view.findViewById(R.id.arrowImageView);
			holder.allNumLayout = view.findViewById(R.id.allNumLayout);
			holder.undoNumLayout = view.findViewById(R.id.undoNumLayout);
			holder.mistakeNumLayout = view.findViewById(R.id.mistakeNumLayout);
			holder.favoriteNumLayout = view.findViewById(R.id.favoriteNumLayout);
			// Every clickable area reports to this adapter, and each view's tag carries its paper.
			holder.titleLayout.setOnClickListener(this);
			holder.allNumLayout.setOnClickListener(this);
			holder.undoNumLayout.setOnClickListener(this);
			holder.mistakeNumLayout.setOnClickListener(this);
			holder.favoriteNumLayout.setOnClickListener(this);
		}
		QuestionDetail paper = papers.get(position);

		// Counts are refreshed only for the expanded row; collapsed rows keep whatever values the
		// paper last held.
		if (paper.isCollected()) {
			expandedPosition = position;
			holder.arrowView.setBackgroundResource(R.drawable.icon_arrow_down);
			holder.childLayout.setVisibility(View.VISIBLE);
			// Undone count = total (getRightNum) minus the questions already done for this paper,
			// keyed by getAnalysis; 50 total with 20 done stores 30 through setWrongNum.
			paper.setWrongNum(paper.getRightNum()
					- ExamDbReader.countDoneQuestions( // 已答题数
							UserSession.getUid(), paper.getAnalysis()));
			// blankNum holds the mistake count and doneNum the favourite count, matching the views
			// they fill below.
			paper.setBlankNum(ExamDbReader.countErrorQuestions( // 错题数
					UserSession.getUid(), paper.getAnalysis()));
			paper.setDoneNum(ExamDbReader.countFavQuestions( // 收藏题数
					UserSession.getUid(), paper.getAnalysis()));
			holder.titleView.setTextColor(0xff2f92cd);
		} else {
			holder.titleView.setTextColor(context.getResources().getColor(
					R.color.exam_text));
			holder.arrowView.setBackgroundResource(R.drawable.icon_arrow);
			holder.childLayout.setVisibility(View.GONE);
		}
		holder.titleLayout.setTag(paper);
		holder.titleView.setText(paper.getSource());

		holder.allNumLayout.setTag(paper);
		holder.undoNumLayout.setTag(paper);
		holder.mistakeNumLayout.setTag(paper);
		holder.favoriteNumLayout.setTag(paper);
		holder.allNumView.setText(paper.getRightNum() + "");
		holder.undoNumView.setText(paper.getWrongNum() + "");
		holder.mistakeNumView.setText(paper.getBlankNum() + "");
		holder.favoriteNumView.setText(paper.getDoneNum() + "");

		return view;
	}

	@Override
	public void onClick(View v) {
		final QuestionDetail paper = (QuestionDetail) v.getTag();
		int doMode = 0;
		switch (v.getId()) {
		case R.id.title_layout:
			int position = papers.indexOf(paper);
			// Collapsing only clears the flag; expanding first clears the previously expanded row,
			// so only one row stays open.
			if (paper.isCollected()) {
				papers.get(position).setCollected(false);
			} else {
				papers.get(expandedPosition).setCollected(false);
				papers.get(position).setCollected(true);
				expandedPosition = position;
			}
			// Rebinding updates the arrows, the child visibility and the newly expanded row's
			// counts.
			notifyDataSetChanged();
			return;
		case R.id.allNumLayout:
			StatisticsAgent.onEvent(this.context, "tabclassroomSubjectQuestionBankAll");
			// Each count area shows a toast and stops when its count is zero.
			if (paper.getRightNum() == 0) {
				ToastUtil.showCenteredLongToast(context, R.string.exam_no_question);
				return;
			}
			break;
		case R.id.undoNumLayout:
			StatisticsAgent.onEvent(this.context, "tabclassroomSubjectQuestionBankNo");
			if (paper.getWrongNum() == 0) {
				ToastUtil.showCenteredLongToast(context, R.string.exam_no_question);
				return;
			}
			// Mode 2 is used for the undone area, 3 for mistakes, 4 for favourites, and 0 for all
			// questions.
			doMode = 2;
			// 全部未做时按全部题目打开
			if (paper.getRightNum() == paper.getWrongNum())
				doMode = 0;
			break;
		case R.id.mistakeNumLayout:
			StatisticsAgent.onEvent(this.context, "tabclassroomSubjectQuestionBankBug");
			if (paper.getBlankNum() == 0) {
				ToastUtil.showCenteredLongToast(context, R.string.exam_no_question);
				return;
			}
			doMode = 3;
			break;
		case R.id.favoriteNumLayout:
			StatisticsAgent.onEvent(this.context, "tabclassroomSubjectQuestionBankLike");
			if (paper.getDoneNum() == 0) {
				ToastUtil.showCenteredLongToast(context, R.string.exam_no_question);
				return;
			}
			doMode = 4;
			break;
		default:
			break;
		}

		// Only count areas and unmatched ids reach this point, because the title case has already
		// returned.
		if (paper != null) {
			// getIndex is used as the maximum number of submissions; zero or less means no limit,
			// and the paper opens at once.
			final int limit = paper.getIndex();
			if (limit > 0) {
				if (NetworkUtil.isNetworkAvailable(context)) {
					final int mode = doMode;
					// The request is asynchronous, and the loading dialog is dismissed on both
					// success and failure.
					PaperSubmitHelper.submitPaper( // 查询提交次数
							context, paper.getAnalysis(),
							new ResultCallback<Integer>() {

								@Override
								public void onStart() {
									DialogUtil.showLoading(
											context,
											"加载中...");
								}

								@Override
								public void onSuccess(Integer result) {
									DialogUtil
											.dismissLoading(context);
									// Example: with a limit of 1, one earlier submission is
									// refused, while zero submissions lead to the confirmation
									// dialog.
									if (result >= limit) {
										Toast.makeText(
												context,
												"这套题只允许做" + limit + "次", Toast.LENGTH_LONG)
												.show();
									} else {
										showConfirmDialog(context, mode, paper);
									}

								}

								@Override
								public void onFailure(String error) {
									DialogUtil
											.dismissLoading(context);
									// If the count cannot be fetched, the paper opens without the
									// limit check.
									openPaper(mode, paper);
								}
							});
					// Returning here means the paper is opened only from inside the callback.
					return;
				} else {
					Toast.makeText(context, "请连接网络", Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				openPaper(doMode, paper);
			}
		}
	}

	@TargetApi(14)
	private void showConfirmDialog(Context context, final int mode,
			final QuestionDetail paper) {
		AlertDialog.Builder builder = null;
		// Uses the dark device-default theme on API 14 and above, Holo dark on API 11 to 13, and
		// the plain builder below that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_DEVICE_DEFAULT_DARK);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_DARK);
		} else {
			builder = new AlertDialog.Builder(context);
		}
		// The dialog cannot be cancelled, so the user must choose a button, and only the positive
		// button opens the paper.
		builder.setCancelable(false)
				.setTitle("提示")
				.setMessage(
						"本试卷仅允许做一次，请准备好时间，未做完前请勿提交，提交后将不允许重新作答。")
				.setPositiveButton("继续", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						openPaper(mode, paper);
					}
				}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	private void openPaper(int mode, QuestionDetail paper) {
		// Records the paper's list position on the host activity, so this adapter's context must
		// be a PrgrsAndSimulationActivity.
		int position = papers.indexOf(paper);
		((PrgrsAndSimulationActivity) context).selectedPosition = position;
		Intent intent = new Intent(this.context, DoQuestionActivity.class);
		// These extras compile only because PaperInfo and QuestionDetail are Serializable or
		// Parcelable; the mode travels under cmd.
		intent.putExtra("center", this.center);
		intent.putExtra("paper", paper);
		intent.putExtra("cmd", mode);
		context.startActivity(intent);
	}

	/**
	 * Per-row view references; the count and title areas are looked up here and wired to the
	 * adapter's click handler.
	 */
	class ExamPaperHolder {
		public TextView titleView;
		public TextView allNumView;
		public TextView undoNumView;
		public TextView mistakeNumView;
		public TextView favoriteNumView;
		public View titleLayout;
		public View childLayout;
		public View arrowView;
		public View allNumLayout;
		public View undoNumLayout;
		public View mistakeNumLayout;
		public View favoriteNumLayout;
	}
}
