/*
 * Feeds an ExpandableListView with question threads grouped by chapter: each ChapterQuestion is a
 * group header that says what the question was about, and each FaqQuestion in its list is a child
 * row with question text, thumbnails, a voice bar, the answer and retry/delete controls. Rows keep
 * their views in holders stored as tags on recycled views, so each bind step sets visibility both
 * ways or state from an earlier row shows through. Taps are forwarded as view plus group and child
 * positions to listeners the caller sets. Image taps and the look-up link start activities
 * directly.
 */
package com.obdera.chinaacc.phone.faq.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.widget.ExamView;
import com.obdera.chinaacc.phone.faq.image.HtmlUtils;
import com.obdera.chinaacc.phone.faq.entity.ChapterQuestion;
import com.obdera.chinaacc.phone.faq.entity.FaqAnswer;
import com.obdera.chinaacc.phone.faq.entity.FaqQuestion;
import com.obdera.chinaacc.phone.faq.ui.EssenceLookUpQuesActivity;
import com.obdera.chinaacc.phone.faq.ui.FaqTouchActivity;
import com.obdera.chinaacc.phone.faq.ui.widget.OnContinueAskListener;
import com.obdera.chinaacc.phone.faq.view2.CollapsibleTextView;
import com.obdera.chinaacc.phone.faq.view2.FaqBounds;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 精华问答页面列表的适配器
 */
public class EssenceAdapter extends BaseExpandableListAdapter {

	/**
	 * The caller's own list, held by reference; group and child positions index straight into it,
	 * so a change to it needs notifyDataSetChanged before the list redraws.
	 */
	private List<ChapterQuestion> faqGroups;
	private Context context;
	/**
	 * Built once and reused for every question thumbnail; resetViewBeforeLoading blanks a recycled
	 * ImageView so an old picture is not shown while the new one loads.
	 */
	private DisplayImageOptions imageOptions;
	/**
	 * Asked to redraw the player when a bound question is flagged playing, and told of taps on the
	 * voice bar.
	 */
	private FaqVoiceListener voiceListener;
	/**
	 * Each of these listeners receives the tapped view plus positions; header taps and
	 * continue-ask taps pass 0 as the child position, while retry and delete pass the real one.
	 */
	private OnContinueAskListener continueAskListener;
	private OnContinueAskListener groupClickListener;
	private OnContinueAskListener resendListener;
	private OnContinueAskListener deleteListener;
	/**
	 * In classroom mode headers are disabled, their arrows hidden, the look-up link may show, and
	 * the continue-ask row never appears.
	 */
	private boolean isClassroom;

	public void setContinueAskListener(OnContinueAskListener continueAskListener) {
		this.continueAskListener = continueAskListener;
	}

	public void setGroupClickListener(OnContinueAskListener groupClickListener) {
		this.groupClickListener = groupClickListener;
	}

	public void setResendListener(OnContinueAskListener resendListener) {
		this.resendListener = resendListener;
	}

	public void setDeleteListener(OnContinueAskListener deleteListener) {
		this.deleteListener = deleteListener;
	}

	public EssenceAdapter(Context context, List<ChapterQuestion> faqGroups,
			boolean isClassroom) {
		this.context = context;
		this.faqGroups = faqGroups;
		this.isClassroom = isClassroom;
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory().cacheOnDisc()
				.resetViewBeforeLoading().build();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return faqGroups.get(groupPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// Listeners are reattached on every bind, not only on first inflate, so the captured
		// groupPosition always matches the row currently shown.
		ParentViewHolder parentHolder = null;
		if (convertView == null) {
			parentHolder = new ParentViewHolder();
			convertView = View.inflate(context, R.layout.faq_main_parent_item,
					null);
			bindParentViews(convertView, parentHolder);
			convertView.setTag(parentHolder);
		} else {
			parentHolder = (ParentViewHolder) convertView.getTag();
		}

		// 装载数据
		parentHolder.faqTypeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (groupClickListener != null) {
					groupClickListener.onContinueAsk(v, groupPosition, 0);

				}
			}
		});

		if (faqGroups != null && faqGroups.size() > 0) {

			ChapterQuestion chapterQuestion = faqGroups.get(groupPosition);

			// 问题来源类型 (若提问是针对课程，这个节点为1；若提问是针对疑惑，这个节点为2)
			String questionType = chapterQuestion.getQuestionType();

			// 根据提问类型设置标题和图标
			if (StringUtil.isNotEmpty(chapterQuestion.getClassroomType())) {

				// A non-empty classroomType is checked first: "0" marks a question about an exam
				// item, and any other non-empty value falls through to the questionType checks,
				// where "1" means course and "2" means answer thread.
				if ("0".equals(chapterQuestion.getClassroomType())) {
					parentHolder.lookUpText.setVisibility(View.VISIBLE);
					parentHolder.faqTypeText.setText("针对题目的提问");
					parentHolder.faqTypeIcon.setBackgroundResource(R.drawable.img_ti);
				} else if ("1".equals(questionType)) {

					parentHolder.lookUpText.setVisibility(View.GONE);
					parentHolder.arrowImage.setVisibility(View.VISIBLE);
					parentHolder.faqTypeText.setText("针对课程的提问");
					parentHolder.faqTypeIcon.setBackgroundResource(R.drawable.img_ke);
				} else if ("2".equals(questionType)) {
					parentHolder.arrowImage.setVisibility(View.VISIBLE);
					parentHolder.lookUpText.setVisibility(View.GONE);
					parentHolder.faqTypeText.setText("针对答疑的提问");
					parentHolder.faqTypeIcon.setBackgroundResource(R.drawable.img_yi);
				} else if ("".equals(questionType)) {

				}
			} else {

				// With no classroomType, questionType "0" takes the place of classroomType "0". An
				// empty or unknown type changes nothing, so the header keeps whatever text and
				// icon the recycled view last had.
				if ("0".equals(questionType)) {
					parentHolder.lookUpText.setVisibility(View.VISIBLE);
					parentHolder.faqTypeText.setText("针对题目的提问");
					parentHolder.faqTypeIcon.setBackgroundResource(R.drawable.img_ti);
				} else if ("1".equals(questionType)) {

					parentHolder.lookUpText.setVisibility(View.GONE);
					parentHolder.arrowImage.setVisibility(View.VISIBLE);
					parentHolder.faqTypeText.setText("针对课程的提问");
					parentHolder.faqTypeIcon.setBackgroundResource(R.drawable.img_ke);
				} else if ("2".equals(questionType)) {
					parentHolder.arrowImage.setVisibility(View.VISIBLE);
					parentHolder.lookUpText.setVisibility(View.GONE);
					parentHolder.faqTypeText.setText("针对答疑的提问");
					parentHolder.faqTypeIcon.setBackgroundResource(R.drawable.img_yi);
				} else if ("".equals(questionType)) {

				}
			}

			// The courseware title line is only updated when questionType is non-empty; with an
			// empty type nameText keeps its recycled state.
			if (StringUtil.isNotEmpty(questionType)) {
				String coursewareTitle = chapterQuestion.getCoursewareTitle();

				if (!StringUtil.isEmpty(coursewareTitle)) {
					parentHolder.nameText.setVisibility(View.VISIBLE);
					parentHolder.nameText.setText(coursewareTitle);
				} else {
					parentHolder.nameText.setVisibility(View.GONE);
				}
			}

		}

		if (isClassroom) {// 让父条目不可点击

			parentHolder.faqTypeLayout.setEnabled(false);

			// Classroom mode re-shows the look-up link for classroomType "0"; for other types it
			// keeps the visibility set by the branches above.
			if ("0".equals(faqGroups.get(groupPosition).getClassroomType())) {
				parentHolder.lookUpText.setVisibility(View.VISIBLE);
			}

			parentHolder.arrowImage.setVisibility(View.GONE);

			// Logs an analytics event, then opens EssenceLookUpQuesActivity with this group's
			// question id converted to a string.
			parentHolder.lookUpText.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// 记录统计事件
					com.analytics.agent.StatisticsAgent.onEvent(context, "tabclassroomjudy");

					Intent intent = new Intent(context,
							EssenceLookUpQuesActivity.class);
					intent.putExtra("questionID", ""
							+ faqGroups.get(groupPosition).getQuestionId());
					context.startActivity(intent);
				}
			});

		} else {
			// Undoes any classroom-mode settings left on a recycled header: the arrow shows, the
			// link hides and the header is clickable again.
			parentHolder.arrowImage.setVisibility(View.VISIBLE);
			parentHolder.lookUpText.setVisibility(View.GONE);
			parentHolder.faqTypeLayout.setEnabled(true);
		}
		return convertView;
	}

	@Override
	public View getChildView(final int groupPosition,
			final int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		// Binding order matters: bindQuestionContent runs first because it stores the voice URL
		// that the idle-icon check below reads, then the answer, the failed-send controls, the
		// voice bar and the continue-ask row.
		FaqChildViewHolder childHolder = null;
		if (convertView == null) {

			convertView = View.inflate(context, R.layout.faq_main_child_item,
					null);
			childHolder = new FaqChildViewHolder();
			bindChildViews(convertView, childHolder);
			convertView.setTag(childHolder);

		} else {

			childHolder = (FaqChildViewHolder) convertView.getTag();
		}

		// 装载数据
		if (faqGroups != null && faqGroups.size() > 0) {

			final FaqQuestion question = faqGroups.get(groupPosition).getQuestions()
					.get(childPosition);
			childHolder.questionTimeText.setText(question.getCreateTime());

			bindQuestionContent(childHolder, question);

			bindAnswer(childHolder, question);

			// Submit status "2" shows retry and delete; both listeners get the group and child
			// positions so the caller can locate the question in faqGroups.
			if ("2".equals(question.getSubmitStatus())) {
				childHolder.trySendLayout.setVisibility(View.VISIBLE);
				childHolder.trySendText.setVisibility(View.VISIBLE);
				childHolder.deleteText.setVisibility(View.VISIBLE);
				childHolder.trySendText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (resendListener != null) {
							resendListener.onContinueAsk(v, groupPosition, childPosition);
						}
					}
				});
				childHolder.deleteText.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (deleteListener != null) {
							deleteListener.onContinueAsk(v, groupPosition, childPosition);
						}
					}
				});
			} else {
				childHolder.trySendLayout.setVisibility(View.GONE);
				childHolder.trySendText.setVisibility(View.GONE);
				childHolder.deleteText.setVisibility(View.GONE);
			}

			// A playing question hands its player layout to voiceListener so the playing state is
			// redrawn on whichever row now shows it. Otherwise only questions with a voice URL get
			// the idle icon; others keep the icon last set on the view.
			if (question.playing) {
				voiceListener.onVoicePlay(groupPosition, childPosition,
						question, childHolder.voicePlayerLayout);
			} else {
				if (!StringUtil.isEmpty(question.getVoiceUrl())) {
					childHolder.playerStateImage
							.setImageResource(R.drawable.faq_voice_img3);
				}
			}

			// A positive length is shown with a trailing apostrophe, e.g. 12 shows as "12'"; zero
			// or less clears the text.
			if (question.voiceLength > 0) {
				childHolder.playerTimeText.setText(question.voiceLength + "'");
			} else {
				childHolder.playerTimeText.setText("");
			}

			childHolder.voicePlayerLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (voiceListener != null) {
						voiceListener.onVoiceClick(groupPosition,
								childPosition, question, v);
					}
				}
			});

			// The continue-ask row only appears under the last child of a group and never in
			// classroom mode.
			if (isLastChild && !isClassroom) {
				childHolder.continueAskLayout.setVisibility(View.VISIBLE);
				childHolder.continueAskLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (continueAskListener != null) {
							continueAskListener.onContinueAsk(v, groupPosition, 0);

						}
					}
				});
			} else {
				childHolder.continueAskLayout.setVisibility(View.GONE);
			}

		}

		return convertView;
	}

	/**
	 * Looks up each header view once so later binds of a recycled header skip findViewById.
	 */
	private void bindParentViews(View convertView, ParentViewHolder parentHolder) {
		parentHolder.stanceView = convertView
				.findViewById(R.id.faq_mian_parent_stance);
		parentHolder.faqTypeLayout = (RelativeLayout) convertView
				.findViewById(R.id.faq_mian_parent_faqtype_ll);
		parentHolder.faqTypeText = (TextView) convertView
				.findViewById(R.id.faq_mian_parent_faqtype);
		parentHolder.faqTypeIcon = (ImageView) convertView
				.findViewById(R.id.faq_type_mianIcon);
		parentHolder.nameText = (TextView) convertView
				.findViewById(R.id.faq_mian_parent_qName_or_cName);
		parentHolder.arrowImage = (ImageView) convertView
				.findViewById(R.id.faq_mian_parent_arrow);
		parentHolder.lookUpText = (TextView) convertView
				.findViewById(R.id.tv_look_up);
	}

	/**
	 * Fills every child holder field used by the bind helpers; run only when a row is first
	 * inflated.
	 */
	private void bindChildViews(View convertView, FaqChildViewHolder childHolder) {
		childHolder.essenceImage = (ImageView) convertView
				.findViewById(R.id.faq_mian_child_essence);
		childHolder.questionTimeText = (TextView) convertView
				.findViewById(R.id.faq_mian_child_question_times);
		childHolder.questionTitleText = (TextView) convertView
				.findViewById(R.id.faq_mian_child_question_title);
		childHolder.questionWebView = (ExamView) convertView.findViewById(R.id.ask_web);
		childHolder.questionLayout = (LinearLayout) convertView
				.findViewById(R.id.ll_question);
		childHolder.questionMediaLayout = (LinearLayout) convertView
				.findViewById(R.id.question_media);
		childHolder.questionImageLayout = (LinearLayout) convertView
				.findViewById(R.id.faq_mian_child_question_image_LL);
		childHolder.voicePlayerLayout = (LinearLayout) convertView
				.findViewById(R.id.faq_mian_child_question_voice_palyer_LL);
		childHolder.playerStateImage = (ImageView) convertView
				.findViewById(R.id.faq_mian_child_question_palyer_state);
		childHolder.trySendLayout = (LinearLayout) convertView
				.findViewById(R.id.faq_mian_child_try_send_ll);
		childHolder.playerTimeText = (TextView) convertView
				.findViewById(R.id.faq_mian_child_question_palyer_time);
		childHolder.trySendText = (TextView) convertView
				.findViewById(R.id.faq_mian_child_try_send);
		childHolder.deleteText = (TextView) convertView
				.findViewById(R.id.faq_mian_child_delete);
		childHolder.answerLayout = (LinearLayout) convertView
				.findViewById(R.id.faq_mian_child_answer_ll);
		childHolder.answerTimeText = (TextView) convertView
				.findViewById(R.id.faq_mian_child_answer_times);
		childHolder.answerText = (CollapsibleTextView) convertView
				.findViewById(R.id.anwser_text);
		childHolder.answerWebView = (ExamView) convertView
				.findViewById(R.id.answer_web);
		childHolder.continueAskLayout = (LinearLayout) convertView
				.findViewById(R.id.faq_mian_child_continue_ask);
	}

	/**
	 * Renders question content in stages, each narrowing content: image tags become thumbnails and
	 * are stripped, everything from the voice tag onward is cut off, and the rest is shown as HTML
	 * text or, for a table of several rows, in the web view. A null question or null content hides
	 * the text, media block and web view and returns early, leaving the inner image and voice
	 * layouts untouched.
	 */
	private void bindQuestionContent(FaqChildViewHolder childHolder,
			FaqQuestion question) {
		if (question == null) {
			childHolder.questionTitleText.setVisibility(View.GONE);
			childHolder.questionMediaLayout.setVisibility(View.GONE);
			childHolder.questionWebView.setVisibility(View.GONE);
			return;
		}
		String content = question.getContent();
		if (content == null) {
			childHolder.questionTitleText.setVisibility(View.GONE);
			childHolder.questionMediaLayout.setVisibility(View.GONE);
			childHolder.questionWebView.setVisibility(View.GONE);
			return;
		}

		// 处理question的内容
		if (content.contains("<img") || content.contains("<IMG")
				|| content.contains("<cdel_voice>")) {
			childHolder.questionMediaLayout.setVisibility(View.VISIBLE);
		} else {
			childHolder.questionMediaLayout.setVisibility(View.GONE);
		}

		// 图片
		if (content.contains("<img") || content.contains("<IMG")) {
			final ArrayList<String> imageUrls = HtmlUtils
					.extractImageUrls(content);
			if (imageUrls.isEmpty()) {
				childHolder.questionImageLayout.setVisibility(View.GONE);
			} else {
				childHolder.questionImageLayout.setVisibility(View.VISIBLE);
				// Cleared first because a recycled row still holds the previous question's
				// thumbnails.
				childHolder.questionImageLayout.removeAllViews();

				// At most three thumbnails are built, e.g. five URLs give three images, but a tap
				// passes the full URL list and the tapped index to the viewer.
				for (int i = 0; i < imageUrls.size() && i < 3; i++) {
					View layout = LayoutInflater.from(context).inflate(
							R.layout.faq_image_layout, null);
					ImageView imgView = (ImageView) layout
							.findViewById(R.id.faq_mian_image);

					childHolder.questionImageLayout.addView(layout);
					// Copied to a final local so each click listener keeps its own thumbnail
					// position.
					final int index = i;
					ImageLoader.getInstance().displayImage(imageUrls.get(index), imgView,
							imageOptions);
					layout.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(context,
									FaqTouchActivity.class);
							intent.putExtra("from", 0);
							intent.putExtra("images", imageUrls);
							intent.putExtra("index", index);
							// The viewer receives the tapped view's on-screen left and top, with
							// right and bottom carrying its width and height.
							int[] locations = new int[2];
							v.getLocationOnScreen(locations);
							FaqBounds imageBounds = new FaqBounds();
							imageBounds.left = locations[0];
							imageBounds.top = locations[1];
							imageBounds.right = v.getWidth();
							imageBounds.bottom = v.getHeight();
							intent.putExtra("locs", imageBounds);

							context.startActivity(intent);

						}
					});
				}

			}

			// 保存图片urls
			question.setImageUrls(imageUrls);
			// The content goes through HtmlUtils.removeImgTags before the voice and text steps
			// below.
			content = HtmlUtils.removeImgTags(content);

		} else {
			childHolder.questionImageLayout.setVisibility(View.GONE);
		}

		// 声音
		if (content.contains("<cdel_voice>")) {

			// Everything from the first voice tag onward is dropped whether or not a URL was
			// found, so for text followed by a tagged clip only the leading text is displayed. The
			// URL is saved on the question only when one is found.
			String url = extractVoiceUrl(content);
			if (StringUtil.isEmpty(url)) {
				childHolder.voicePlayerLayout.setVisibility(View.GONE);
				content = content.substring(0, content.indexOf("<cdel_voice>"));
			} else {
				// 保存voiceurl
				question.setVoiceUrl(url);
				childHolder.voicePlayerLayout.setVisibility(View.VISIBLE);

				content = content.substring(0, content.indexOf("<cdel_voice>"));
			}
		} else {
			childHolder.voicePlayerLayout.setVisibility(View.GONE);
		}

		// Tables go to the web view only when HtmlUtils.hasMultipleRows says so; a single-row
		// table is shown as HTML text like any other content. clearContent empties the web view
		// before hiding it so a recycled row does not keep an old table.
		if (content.contains("<table") || content.contains("<TABLE")) {
			if (HtmlUtils.hasMultipleRows(content)) {
				childHolder.questionTitleText.setVisibility(View.GONE);
				childHolder.questionWebView.setVisibility(View.VISIBLE);
				childHolder.questionWebView.loadParent(content);
			} else {

				childHolder.questionWebView.clearContent();
				childHolder.questionTitleText.setVisibility(View.VISIBLE);
				childHolder.questionWebView.setVisibility(View.GONE);

				childHolder.questionTitleText.setText(Html.fromHtml(content));
			}
		} else {

			childHolder.questionWebView.clearContent();
			childHolder.questionTitleText.setVisibility(View.VISIBLE);
			childHolder.questionWebView.setVisibility(View.GONE);
			childHolder.questionTitleText.setText(Html.fromHtml(content));
		}

	}

	/**
	 * Collects every match but returns only the first tag's inner text, or an empty string if
	 * there is none. The match is case-insensitive and non-greedy, so two tagged clips yield only
	 * the first URL. The dot does not cross line breaks, so a tag pair split over lines is not
	 * matched.
	 */
	public String extractVoiceUrl(String content) {
		List<String> voiceUrls = new ArrayList<String>();
		String regex = "<cdel_voice>(.*?)</cdel_voice>";
		Pattern pattern = Pattern.compile(regex, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(content);
		while (matcher.find()) {
			voiceUrls.add(matcher.group(1));
		}
		return voiceUrls.isEmpty() ? "" : voiceUrls.get(0);
	}

	/**
	 * isAnswer 1 shows the answer block, plus the essence badge when essential is "1"; any other
	 * value hides the whole block. Answers with a table or image, or any span tag, go to the web
	 * view; other answers go to the collapsible text view. With a null answer the block stays
	 * visible and its time and text keep what they showed before.
	 */
	private void bindAnswer(FaqChildViewHolder childHolder,
			FaqQuestion question) {

		FaqAnswer answer;
		if (question.getIsAnswer() == 1) {
			answer = question.getAnswer();
			childHolder.answerLayout.setVisibility(View.VISIBLE);

			if ("1".equals(question.getEssential())) {

				childHolder.essenceImage.setVisibility(View.VISIBLE);
				childHolder.essenceImage.setImageResource(R.drawable.dayi_jing);
			} else {
				childHolder.essenceImage.setVisibility(View.GONE);
			}
			if (answer != null) {
				childHolder.answerTimeText.setText(answer.getAnswerTime());
				String content = answer.getAnswerContent();

				if (HtmlUtils.hasTableOrImg(content)) {

					childHolder.answerText.setVisibility(View.GONE);
					childHolder.answerWebView.setVisibility(View.VISIBLE);
					childHolder.answerWebView.loadParent(content);
				} else {
					if (content.contains("<span") || content.contains("<SPAN")) {
						childHolder.answerText.setVisibility(View.GONE);
						childHolder.answerWebView.setVisibility(View.VISIBLE);
						childHolder.answerWebView.loadParent(content);
					} else {
						childHolder.answerWebView.setVisibility(View.GONE);
						childHolder.answerText.setVisibility(View.VISIBLE);
						childHolder.answerText.setContent(content);
					}

				}

			}
		} else {
			childHolder.answerLayout.setVisibility(View.GONE);
		}
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<FaqQuestion> questions = faqGroups.get(groupPosition)
				.getQuestions();
		// A null question list counts as zero children.
		return questions != null ? questions.size() : 0;
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<FaqQuestion> questions = faqGroups.get(groupPosition)
				.getQuestions();
		// A null list yields a placeholder Object; a present list is indexed directly.
		return questions != null ? questions.get(childPosition)
				: new Object();
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getGroupCount() {
		return faqGroups.size();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Expands groups 0 to questions.size()-1, so questions should be the same list the adapter
	 * shows. A null or empty list does nothing.
	 */
	public void expandAllGroups(ExpandableListView listview,
			List<ChapterQuestion> questions) {
		if (questions != null && questions.size() > 0) {
			int length = questions.size();
			for (int i = 0; i < length; i++) {
				listview.expandGroup(i);
			}
		}
	}

	/**
	 * Set this before any question flagged playing is bound, since that path calls the listener
	 * without a null check.
	 */
	public void setVoiceListener(FaqVoiceListener voiceListener) {
		this.voiceListener = voiceListener;
	}

	/**
	 * Header view references filled once by bindParentViews and kept as the header's tag.
	 */
	static class ParentViewHolder {
		public View stanceView;
		public RelativeLayout faqTypeLayout;
		public TextView faqTypeText;
		public ImageView faqTypeIcon;
		public TextView nameText;
		public ImageView arrowImage;
		public TextView lookUpText;
	}
}
