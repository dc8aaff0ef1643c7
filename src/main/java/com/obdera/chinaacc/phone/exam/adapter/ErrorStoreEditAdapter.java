/*
 * Binds each CourseExam in a question list to a row that is either collapsed or expanded. A
 * collapsed row shows a roughly two-line cut of the title; an expanded row shows the parent stem,
 * the title, an option list and a resolve block. The layout comes from the ExamState stored in
 * answerMap under the question's summary and then its paper id: a submitted state gives the
 * expanded layout, and anything else gives the collapsed one. Both check boxes report back to the
 * owning activity. All HTML passes through one ImageGetter that caches remote images on external
 * storage.
 */
package com.obdera.chinaacc.phone.exam.adapter;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.CustomListView;
import com.obdera.chinaacc.phone.exam.entity.AnswerItem;
import com.obdera.chinaacc.phone.exam.entity.CourseExam;
import com.obdera.chinaacc.phone.exam.entity.ExamState;
import com.obdera.chinaacc.phone.exam.request.ExamApiParams;
import com.obdera.chinaacc.phone.exam.newexam.util.ExamUtils;
import com.obdera.chinaacc.phone.exam.ui.ErrorOrStoreEditActivity;
import com.obdera.chinaacc.phone.exam.widget.ExamView;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.FileDownloader;
import com.obdera.frame.util.FileSpaceUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 错题编辑, 收藏编辑adapter
 */
@SuppressLint({ "InflateParams", "CutPasteId" })
public class ErrorStoreEditAdapter extends BaseAdapter implements
		OnClickListener, OnItemClickListener {

	// 试题数据
	private ArrayList<CourseExam> questions;
	// Owning screen. It serves as the Context for inflation and ExamView, and it receives
	// setQuestionSelected and setQuestionChecked calls from the row check boxes.
	private ErrorOrStoreEditActivity activity;
	// 试卷id
	private String type;
	private int lastPosition;
	private ExamApiParams paramBuilder;
	// 勾选问题
	private Map<String, Map<String, ExamState>> answerMap;
	private Html.ImageGetter imageGetter;
	// External-storage directory named by the imagepath config property; downloaded images are
	// cached here.
	private String imageDir;

	public ErrorStoreEditAdapter(String type, ArrayList<CourseExam> questions,
			ErrorOrStoreEditActivity activity,
			Map<String, Map<String, ExamState>> answerMap) {
		this.questions = questions;
		this.activity = activity;
		this.type = type;
		this.paramBuilder = new ExamApiParams(activity);
		this.answerMap = answerMap;
		imageDir = Environment.getExternalStorageDirectory().getPath()
				+ File.separator
				+ ConfigManager.getInstance().getConfig()
						.getProperty("imagepath");
		// Resolves each img source for Html.fromHtml. A source containing "http" maps to
		// imageDir/<md5 of url>.gif. An existing file there is loaded; otherwise the image is
		// downloaded there when external storage is ready, or read straight from the network when
		// it is not. Any other source is read as a local path, and a null result leaves the image
		// out.
		imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String url) {
				Drawable d = null;
				if (url.contains("http")) {
					String filePath = imageDir + "/" + Md5Util.md5Utf8(url)
							+ ".gif";
					if (new File(filePath).isFile()) {
						d = Drawable.createFromPath(filePath);
					} else if (FileSpaceUtil.isExternalStorageReady()) {
						if (FileDownloader.download(url, filePath)) {
							d = Drawable.createFromPath(filePath);
						}
					} else {
						try {
							URL imageUrl = new URL(url);
							InputStream inputstream = imageUrl.openStream();
							d = Drawable.createFromStream(inputstream, "");
						} catch (Exception e) {
							e.printStackTrace();
							return d;
						}
					}
				} else {
					d = Drawable.createFromPath(url);
				}
				if (d != null) {
					// Draws at one and a half times the intrinsic size with integer math, so 41x20
					// becomes 61x30.
					d.setBounds(0, 0, d.getIntrinsicWidth() * 3 / 2,
							d.getIntrinsicHeight() * 3 / 2);
				}
				return d;
			}
		};
	}

	@Override
	public int getCount() {
		return questions == null ? 0 : questions.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call instead of reusing convertView.
		final CourseExam question = questions.get(position);
		// 答案初始化
		if (answerMap.get(question.getSummary()) == null) {
			answerMap.put(question.getSummary(),
					new HashMap<String, ExamState>());
		}
		// Null when the question has no state yet for its paper id, which counts as not submitted
		// and picks the collapsed layout.
		ExamState state = answerMap.get(question.getSummary()).get(
				question.getPaperId());
		// 恢复text状态
		if (state == null || !state.getSubmitted()) { // 隐藏状态
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.error_or_store_edit_item_hide, null);
			if ((EditViewHolder) convertView.getTag() == null) {
				EditViewHolder hiddenHolder = new EditViewHolder();
				hiddenHolder.topicText = (TextView) convertView
						.findViewById(R.id.questionTopicTextView);
				hiddenHolder.parentTopicText = (TextView) convertView
						.findViewById(R.id.parentQuestionTopicTextView);
				hiddenHolder.showLayout = (LinearLayout) convertView
						.findViewById(R.id.error_or_store_show_lin);
				hiddenHolder.checkBox = (CheckBox) convertView
						.findViewById(R.id.error_or_store_check);
				hiddenHolder.parentTopicLayout = (LinearLayout) convertView
						.findViewById(R.id.parentQuestionTopicLayout);
				hiddenHolder.topicLayout = (LinearLayout) convertView
						.findViewById(R.id.questionTopicLayout);
				hiddenHolder.resolveContainer = (LinearLayout) convertView
						.findViewById(R.id.questionResolveLayout);
				// Reads the box's state after the click and passes it, with the question's paper
				// id and summary, to the activity.
				hiddenHolder.checkBox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox box = (CheckBox) v;
						CourseExam question = questions.get(position);
						activity.setQuestionSelected(question.getPaperId(),
								question.getSummary(), box.isChecked());
					}
				});
				hiddenHolder.openCheckBox = (CheckBox) convertView
						.findViewById(R.id.error_or_staore_open);
				hiddenHolder.openCheckBox.setTag(hiddenHolder);
				// In the collapsed layout this listener only reports the new open state; it does
				// not switch the row's content.
				hiddenHolder.openCheckBox
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								CourseExam question = questions.get(position);
								activity.setQuestionChecked(
										question.getPaperId(),
										question.getSummary(), isChecked);
							}
						});
				lastPosition = position;
				convertView.setTag(hiddenHolder);
				fillCollapsed(hiddenHolder, question, position);
				// Without a stored state, the box keeps the check state the layout gives it.
				if (state != null) {
					if (state.getLocked()) {
						hiddenHolder.checkBox.setChecked(true);
					} else {
						hiddenHolder.checkBox.setChecked(false);
					}
				}
			}
		} else { // 显示状态
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.error_or_store_edit_item, null);
			CustomListView optionList = (CustomListView) convertView
					.findViewById(R.id.question_opions_list);
			View headerView = LayoutInflater.from(activity).inflate(
					R.layout.error_store_header_layout, null);
			View footerView = LayoutInflater.from(activity).inflate(
					R.layout.error_store_footer_layout, null);
			// A fresh header and footer are added on each call, to the freshly inflated option
			// list.
			optionList.addHeaderView(headerView);
			optionList.addFooterView(footerView);
			EditViewHolder holder = (EditViewHolder) convertView.getTag();
			if (holder == null) {
				holder = new EditViewHolder();
				holder.headerView = headerView;
				holder.footerView = footerView;
				holder.optionList = optionList;
				holder.topicText = (TextView) convertView
						.findViewById(R.id.questionTopicTextView);
				holder.parentTopicText = (TextView) convertView
						.findViewById(R.id.parentQuestionTopicTextView);
				holder.showLayout = (LinearLayout) convertView
						.findViewById(R.id.error_or_store_show_lin);
				holder.resolveText = (TextView) convertView
						.findViewById(R.id.questionResolveTextView);
				holder.resolveBlock = convertView
						.findViewById(R.id.resolveLayout);
				holder.checkBox = (CheckBox) convertView
						.findViewById(R.id.error_or_store_check);
				holder.parentTopicLayout = (LinearLayout) convertView
						.findViewById(R.id.parentQuestionTopicLayout);
				holder.topicLayout = (LinearLayout) convertView
						.findViewById(R.id.questionTopicLayout);
				holder.resolveContainer = (LinearLayout) convertView
						.findViewById(R.id.questionResolveLayout);
				optionList.setOnItemClickListener(this);
				holder.checkBox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						CheckBox box = (CheckBox) v;
						CourseExam question = questions.get(position);
						activity.setQuestionSelected(question.getPaperId(),
								question.getSummary(), box.isChecked());
					}
				});
				holder.openCheckBox = (CheckBox) convertView
						.findViewById(R.id.error_or_staore_open);
				holder.openCheckBox.setTag(holder);
				// In the expanded layout, toggling both reports to the activity and refills the
				// row, using the holder stored as the box's tag.
				holder.openCheckBox
						.setOnCheckedChangeListener(new OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								CourseExam question = questions.get(position);
								activity.setQuestionChecked(
										question.getPaperId(),
										question.getSummary(), isChecked);
								if (isChecked) {
									fillExpanded((EditViewHolder) buttonView
											.getTag(), question, position);
								} else {
									fillCollapsed((EditViewHolder) buttonView
											.getTag(), question, position);
								}
							}
						});
				lastPosition = position;
				convertView.setTag(holder);
			}
			// In this branch state is always non-null and submitted, so the row always ends
			// up expanded.
			if (state != null) {
				if (state.getLocked()) {
					holder.checkBox.setChecked(true);
				} else {
					holder.checkBox.setChecked(false);
				}
				if (state.getSubmitted()) {
					fillExpanded(holder, question, position);
					// If this changes the box's state, the listener above fires, reporting to the
					// activity and filling the row a second time.
					holder.openCheckBox.setChecked(true);
				} else {
					fillCollapsed(holder, question, position);
					holder.openCheckBox.setChecked(false);
				}
			}
		}
		return convertView;
	}

	/**
	 * 展开显示
	 */
	private void fillExpanded(EditViewHolder holder, CourseExam question, int position) {
		// Needs a holder from the expanded layout, because only that branch sets the option list
		// and resolve views. Any exception is printed, and the steps after it are skipped.
		try {
			// 加载选项数据
			bindOptions(holder, question.getPaperId(), question, position);
			// 显示结果解析
			fillResolve(holder, question, true);
			// 设置layout
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			String questionTitle = "["
					+ ExamUtils.getQuestionTypeName(question.getTitle())
					+ "]" + question.getSubject();
			// For type "5" questions, bindOptions sets no title, so this is the only place the
			// title text is set.
			holder.topicText.setText(Html.fromHtml(questionTitle, imageGetter, null));
			// Wrap-content height replaces the fixed two-line height that fillCollapsed sets.
			holder.showLayout.setLayoutParams(linearParams);
			// The parent stem is shown only when both remark and update time are non-empty, the
			// same test bindOptions uses.
			if (!StringUtil.isEmpty(question.getRemark())
					&& !StringUtil.isEmpty(question.getUpdateTime())) {
				holder.parentTopicLayout.setVisibility(View.VISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 收起显示
	 */
	private void fillCollapsed(EditViewHolder holder, CourseExam question, int position) {
		// Hides the parent stem and sets the full HTML title. The end of this method then
		// overwrites that title with a cut prefix rendered without the image getter.
		try {
			// 隐藏父题干
			holder.parentTopicLayout.setVisibility(View.GONE);
			// 加载内容
			if (question.getSubject() != null) {
				try {
					String questionTitle = "["
							+ ExamUtils.getQuestionTypeName(question.getTitle())
							+ "]" + question.getSubject();
					holder.topicText.setText(Html.fromHtml(questionTitle,
							imageGetter, null));
					if (questionTitle.contains("<table")
							|| questionTitle.contains("<img")
							|| questionTitle.contains("<TABLE")
							|| questionTitle.contains("<IMG")) {
						ExamView examView = new ExamView(activity);
						examView.loadContent(questionTitle);
						holder.topicLayout.removeAllViews();
						holder.topicLayout.addView(examView);
					} else {
						holder.topicLayout.removeAllViews();
						holder.topicLayout.addView(holder.topicText);
					}
				} catch (Exception e) {
					e.printStackTrace();
					holder.topicText.setText(Html.fromHtml("1."
							+ question.getSubject(), imageGetter, null));
				}
			}
			LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			// The cast applies to the text size before doubling. With 36px text and 8px top and
			// bottom padding, the box is 36*2+8+8+20 = 108px tall.
			linearParams.height = (int) holder.topicText.getTextSize() * 2
					+ holder.topicText.getPaddingTop()
					+ holder.topicText.getPaddingBottom() + 20;
			final String questionTitle = "["
					+ ExamUtils.getQuestionTypeName(question.getTitle()) + "]"
					+ question.getSubject();
			// 按屏幕宽度截取题干，只显示大约两行
			int extraCount = (int) (ViewUtil.screenWidth * 1.2 / holder.topicText
					.getTextSize());
			// A title shorter than the limit is cut to length-1, dropping its last character. The
			// title always holds at least the two bracket characters, so the cut never goes below
			// zero.
			if (extraCount > questionTitle.length()) {
				extraCount = questionTitle.length() - 1;
			}
			String extraStr = questionTitle
					.substring(0, extraCount);
			holder.topicText.setText(Html.fromHtml(extraStr));
			holder.showLayout.setLayoutParams(linearParams);
			holder.topicText.postInvalidate();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 绑定选项数据
	 */
	public void bindOptions(final EditViewHolder holder, final String questionId,
			CourseExam question, int position) {
		// Read as the parent stem's title and body; the stem is shown only when both are
		// non-empty.
		final String parentTitle = question.getRemark();
		final String parentSubject = question.getUpdateTime();
		// 加载题干类型
		if (!"5".equals(question.getTitle())) {
			if (StringUtil.isEmpty(parentTitle)
					|| StringUtil.isEmpty(parentSubject)) {
				holder.parentTopicLayout.setVisibility(View.GONE);
			} else {
				// Stems with tables or images go into an ExamView, and others render as HTML text.
				// Both are prefixed with the paper id, as in "12.<stem>".
				if (parentSubject.contains("<table")
						|| parentSubject.contains("<img")
						|| parentSubject.contains("<TABLE")
						|| parentSubject.contains("<IMG")) {
					// 包含html标签
					ExamView examView = new ExamView(activity);
					examView.loadParent(question.getPaperId() + "."
							+ parentSubject);
					holder.parentTopicLayout.removeAllViews();
					holder.parentTopicLayout.addView(examView);
				} else {
					holder.parentTopicText.setText(Html.fromHtml(question
							.getPaperId() + "." + parentSubject, imageGetter,
							null));
					holder.parentTopicLayout.removeAllViews();
					holder.parentTopicLayout.addView(holder.parentTopicText);
				}
				holder.parentTopicLayout.setVisibility(View.VISIBLE);
			}

			// 加载答案数据
			ArrayList<AnswerItem> options = null;
			// Type "4" questions get an empty option list.
			if ("4".equals(question.getTitle())) {
				options = new ArrayList<AnswerItem>();
				ExamOptionAdapter adapter = new ExamOptionAdapter(activity,
						options, question, null);
				holder.optionList.setAdapter(adapter);
			} else {
				options = (ArrayList<AnswerItem>) question.getQuestions();
				// An option is marked with status 3 when its label appears anywhere in the
				// question's end time; otherwise it is cleared to 0. With end time "AC", options A
				// and C are marked and B is not. The status is written into the question's own
				// AnswerItems.
				for (int i = 0; i < options.size(); i++) {
					AnswerItem option = options.get(i);
					if (question.getEndTime().contains(
							option.getAnalysis())) {
						option.setStatus(3);
					} else {
						option.setStatus(0);
					}
				}
				ExamOptionAdapter adapter = new ExamOptionAdapter(activity,
						options, question, null);
				holder.optionList.setAdapter(adapter);
				adapter.notifyDataSetChanged();
				holder.optionList.setFocusable(false);
			}
			// 加载内容
			if (question.getSubject() != null) {
				try {
					String questionTitle = "["
							+ ExamUtils.getQuestionTypeName(question
									.getTitle()) + "]"
							+ question.getSubject();
					holder.topicText.setText(Html.fromHtml(questionTitle,
							imageGetter, null));
					if (questionTitle.contains("<table")
							|| questionTitle.contains("<img")
							|| questionTitle.contains("<TABLE")
							|| questionTitle.contains("<IMG")) {
						ExamView examView = new ExamView(activity);
						examView.loadContent(questionTitle);
						holder.topicLayout.removeAllViews();
						holder.topicLayout.addView(examView);
					} else {
						holder.topicLayout.removeAllViews();
						holder.topicLayout.addView(holder.topicText);
					}
				} catch (Exception e) {
					e.printStackTrace();
					holder.topicText.setText(Html.fromHtml("1."
							+ question.getSubject(), imageGetter, null));
				}
			}
		}
	}

	/**
	 * 填充解析内容
	 */
	private void fillResolve(EditViewHolder holder, CourseExam question, boolean needFill) {
		// needFill only toggles the block's visibility; the content below is filled either way.
		if (needFill) {
			holder.resolveBlock.setVisibility(View.VISIBLE);
		} else {
			holder.resolveBlock.setVisibility(View.GONE);
		}
		if (question != null) {
			// The end time text is the resolve body; when it is empty or the literal "null", it
			// becomes "无".
			String resolve = question.getEndTime();
			ExamView examView = null;
			if (TextUtils.isEmpty(resolve) || "null".equals(resolve)) {
				resolve = "无";

			}
			if (resolve.contains("<table") || resolve.contains("<img")
					|| resolve.contains("<TABLE") || resolve.contains("<IMG")) {
				examView = new ExamView(activity);
				examView.loadContent(resolve);
			} else {
				examView = null;
			}
			// 在这种情况下显示分值
			String score = question.getTotalScore();
			// A non-empty score replaces the resolve. With no score, text resolves become "无",
			// while a table or image resolve is kept. For example, end time "AB" with no score
			// shows "无", and score "2" shows "2".
			if (TextUtils.isEmpty(score) || "null".equals(score)) {
				if (examView == null) {
					resolve = "无";
				}
			} else {
				resolve = score;
			}
			// The final string picks the view: plain text goes into resolveText, and HTML with
			// tables or images goes into a new ExamView.
			if (!resolve.contains("<table") && !resolve.contains("<img")
					&& !resolve.contains("<TABLE") && !resolve.contains("<IMG")) {
				holder.resolveText.setText(Html.fromHtml(resolve, imageGetter,
						null));
				holder.resolveContainer.removeAllViews();
				holder.resolveContainer.addView(holder.resolveText);
			} else {
				examView = new ExamView(activity);
				examView.loadContent(resolve);
				holder.resolveContainer.removeAllViews();
				holder.resolveContainer.addView(examView);
			}
		}
	}

	/**
	 * 按钮点击
	 */
	@Override
	public void onClick(View v) {
		EditViewHolder holder = (EditViewHolder) v.getTag();
		// Only the help button id has an action, which opens the scoring tip.
		switch (v.getId()) {
		case R.id.btnHelp:
			showScoringTip();
			break;
		default:
			break;
		}
	}

	// Shows a dialog that back or an outside touch cannot dismiss; its single button closes it.
	public void showScoringTip() {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setMessage("请根据您是否会做该题进行打分，应用不对您录入的答案进行判分。")
				.setCancelable(false)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	// Views of one row. Holders built from the collapsed layout leave optionList, resolveText,
	// resolveBlock, headerView and footerView null.
	static class EditViewHolder {
		public TextView topicText;
		public TextView resolveText;
		public View resolveBlock;
		public CheckBox checkBox;
		public CheckBox openCheckBox;
		public TextView parentTopicText;
		public CustomListView optionList;
		public LinearLayout parentTopicLayout;
		public LinearLayout topicLayout;
		public LinearLayout resolveContainer;
		public View headerView;
		public View footerView;
		public LinearLayout showLayout;
	}
}
