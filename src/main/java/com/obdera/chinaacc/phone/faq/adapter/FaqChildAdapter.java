/*
 * Binds FAQ questions to list rows. Each row shows the question text with up to three image
 * thumbnails and a voice player, an optional badge, the answer when one exists, and a continue-ask
 * button on the last row. getView reuses rows through a view holder kept as the row tag.
 * bindQuestion then strips the image and voice markup from the content before choosing a web view
 * for tables or a plain TextView. Voice taps, playing questions and continue-ask taps go to
 * listeners given through the two setters, and each listener is checked for null before use.
 * Tapping a thumbnail opens FaqTouchActivity with the image list and the tapped view's screen
 * bounds.
 */
package com.obdera.chinaacc.phone.faq.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.exam.widget.ExamView;
import com.obdera.chinaacc.phone.faq.entity.FaqAnswer;
import com.obdera.chinaacc.phone.faq.entity.FaqQuestion;
import com.obdera.chinaacc.phone.faq.image.HtmlUtils;
import com.obdera.chinaacc.phone.faq.ui.FaqTouchActivity;
import com.obdera.chinaacc.phone.faq.ui.widget.OnContinueAskListener;
import com.obdera.chinaacc.phone.faq.view2.CollapsibleTextView;
import com.obdera.chinaacc.phone.faq.view2.FaqBounds;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class FaqChildAdapter extends BaseAdapter {
	private Context context;
	private List<FaqQuestion> questions;
	private DisplayImageOptions imageOptions;
	private LayoutInflater inflater;
	private FaqVoiceListener itemListener;
	private boolean showEssence;
	private boolean showContinueAsk;
	private OnContinueAskListener continueAskListener;
	public FaqChildAdapter(Context context,List<FaqQuestion> questions, boolean showEssence){
		this(context, questions, showEssence, false);
	}
	public FaqChildAdapter(Context context,
			List<FaqQuestion> questions, boolean showEssence, boolean showContinueAsk) {
		// A null context falls back to the application instance, which the inflater, the row
		// inflation and the image click intents then use.
		if(context==null){
			context=BaseApplication.getInstance();
		}
		this.context = context;
		this.questions = questions;
		this.showEssence = showEssence;
		this.inflater = LayoutInflater.from(context);
		// Caches images in memory and on disk, and clears the ImageView before loading so a
		// recycled row does not keep the previous picture while the new one loads.
		this.imageOptions = new DisplayImageOptions.Builder().cacheInMemory()
				.cacheOnDisc().resetViewBeforeLoading().build();
		this.showContinueAsk = showContinueAsk;
	}

	public void setQuestions(List<FaqQuestion> questions) {
		this.questions = questions;
	}

	public int getCount() {
		// Requires a non-null question list.
		return this.questions.size();
	}

	public Object getItem(int position) {
		return this.questions.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView,
			ViewGroup parent) {
		final FaqChildViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(this.context,
					R.layout.faq_main_child_item, null);
			holder = new FaqChildViewHolder();
			this.bindViews(convertView, holder);
			convertView.setTag(holder);
		} else {
			holder = (FaqChildViewHolder) convertView.getTag();
		}
		if (questions != null && questions.size() > 0) {
			final FaqQuestion question = questions.get(position);
			holder.questionTimeText.setText(question.getCreateTime());
			this.bindQuestion(holder, question);
			if (showEssence) {
				// The user's own question gets dayi_wo before the essential flag is checked, so it
				// wins even on an essential question. An unbadged row stays INVISIBLE and keeps
				// its space, while GONE below removes the badge when badges are off.
				if (UserSession.getUid().equals(question.getUid())) {
					holder.essenceImage.setVisibility(View.VISIBLE);
					holder.essenceImage.setImageResource(R.drawable.dayi_wo);
				} else if ("1".equals(question.getEssential())) {
					holder.essenceImage.setVisibility(View.VISIBLE);
					holder.essenceImage.setImageResource(R.drawable.dayi_jing);
				} else {
					holder.essenceImage.setVisibility(View.INVISIBLE);
				}
			} else {
				holder.essenceImage.setVisibility(View.GONE);
				// The last-row check further down overrides this on every bind.
				holder.continueAskLayout.setVisibility(View.GONE);
			}
			this.bindAnswer(holder, question);
			// A question still flagged as playing is reported again on each bind, with the voice
			// layout of the row now showing it; this adapter passes 0 as childPosition in both
			// voice callbacks.
			if (question.playing) {
				if (this.itemListener != null) {
					this.itemListener.onVoicePlay(position, 0,
							question, holder.voicePlayerLayout);
				}
			} else if (!StringUtil.isEmpty(question.getVoicePath())) {
				// Reached only when the question is not playing and has a voice path; if there is
				// no path, the recycled row's state image is left as it was.
				holder.playerStateImage.setImageResource(R.drawable.faq_voice_img3);
			}
			// A length of 12 shows as 12'; zero or less clears the text.
			if (question.voiceLength > 0) {
				holder.playerTimeText.setText(question.voiceLength + "'");
			} else {
				holder.playerTimeText.setText("");
			}
			holder.voicePlayerLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					if (FaqChildAdapter.this.itemListener != null) {
						FaqChildAdapter.this.itemListener.onVoiceClick(position,
								0, question, v);
					}
				}
			});
			// Only the last row gets the button, and only when it is enabled; with five questions
			// that is position 4.
			if(position == questions.size()-1 && showContinueAsk){
				holder.continueAskLayout.setVisibility(View.VISIBLE);
				holder.continueAskLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if(continueAskListener !=null){
							continueAskListener.onContinueAsk(v, position, 0);
						}
					}
				});
			}else{
				holder.continueAskLayout.setVisibility(View.GONE);
			}
		}

		return convertView;
	}

	/** 解析问题信息 */
	private void bindQuestion(FaqChildViewHolder holder, FaqQuestion question) {
		// A null question or null content hides the title, media and web views, and leaves the
		// image and voice layouts untouched.
		if (question == null) {
			holder.questionTitleText.setVisibility(View.GONE);
			holder.questionMediaLayout.setVisibility(View.GONE);
			holder.questionWebView.setVisibility(View.GONE);
		}else {
			String content = question.getContent();
			if (content == null) {
				holder.questionTitleText.setVisibility(View.GONE);
				holder.questionMediaLayout.setVisibility(View.GONE);
				holder.questionWebView.setVisibility(View.GONE);
			} else {
				// The media layout shows if either kind of markup is present; the steps below then
				// strip images first and voice second, so the table check and the text see only
				// what remains.
				if (content.contains("<img")
						|| content.contains("<cdel_voice>")) {
					holder.questionMediaLayout.setVisibility(View.VISIBLE);
				} else {
					holder.questionMediaLayout.setVisibility(View.GONE);
				}

				if (content.contains("<img")) {
					content = this.bindImages(holder, content, question);
				} else {
					holder.questionImageLayout.setVisibility(View.GONE);
				}

				if (content.contains("<cdel_voice>")) {
					content = this.bindVoice(holder, content, question);
				} else {
					holder.voicePlayerLayout.setVisibility(View.GONE);
				}

				// The web view is used only for a table that HtmlUtils.hasMultipleRows accepts,
				// and only the lower- and upper-case tag spellings are matched. Otherwise the web
				// view is cleared and hidden, and the text goes through Html.fromHtml.
				if ((content.contains("<table") || content.contains("<TABLE"))
						&& HtmlUtils.hasMultipleRows(content)) {
					holder.questionTitleText.setVisibility(View.GONE);
					holder.questionWebView.setVisibility(View.VISIBLE);
					holder.questionWebView.loadParent(content);
				} else {
					holder.questionWebView.clearContent();
					holder.questionTitleText.setVisibility(View.VISIBLE);
					holder.questionWebView.setVisibility(View.GONE);
					holder.questionTitleText.setText(Html.fromHtml(content));
				}
			}
		}
	}

	private String bindVoice(FaqChildViewHolder holder,
			String content, FaqQuestion question) {
		// A twelve-character tag offset is used here; without an end tag the URL is empty.
		int begIndex = content.indexOf("<cdel_voice>");
		int endIndex = content.indexOf("</cdel_voice>");
		// For example, "Q?<cdel_voice>a.mp3</cdel_voice>" gives begIndex 2, so the URL runs from
		// index 14 to the end tag and is "a.mp3".
		String voiceUrl = endIndex < 0 ? "" : content.substring(begIndex + 12, endIndex);
		String resultHtml = "";
		// Both branches return only the text before the opening tag, so anything after the closing
		// tag is dropped; in the example the result is "Q?".
		if (StringUtil.isEmpty(voiceUrl)) {
			holder.voicePlayerLayout.setVisibility(View.GONE);
			resultHtml = content
					.substring(0, content.indexOf("<cdel_voice>"));
		} else {
			// The URL is saved on the question object, which is the one later passed to the voice
			// listeners.
			question.setVoiceUrl(voiceUrl);
			holder.voicePlayerLayout.setVisibility(View.VISIBLE);
			resultHtml = content
					.substring(0, content.indexOf("<cdel_voice>"));
		}

		return resultHtml;
	}

	private String bindImages(FaqChildViewHolder holder,
			String content, FaqQuestion question) {
		final ArrayList<String> imageUrls = HtmlUtils.extractImageUrls(content);
		if (!imageUrls.isEmpty()) {
			holder.questionImageLayout.setVisibility(View.VISIBLE);
			// Thumbnails left by an earlier binding of this recycled row are removed before new
			// ones are added.
			holder.questionImageLayout.removeAllViews();
			for (int i = 0; i < imageUrls.size(); i++) {
				// At most three thumbnails are shown, though the viewer still receives every
				// extracted URL.
				if (i >= 3) {
					break;
				}
				View imgLayout = LayoutInflater.from(context).inflate(
						R.layout.faq_image_layout, null);
				ImageView imageView = (ImageView) imgLayout
						.findViewById(R.id.faq_mian_image);
				// The loop index is copied into a final local so that each click handler opens the
				// viewer at its own image.
				final int position = i;
				holder.questionImageLayout.addView(imgLayout);
				ImageLoader.getInstance().displayImage(imageUrls.get(i),
						imageView, imageOptions);
				imageView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						Intent intent = new Intent(
								FaqChildAdapter.this.context,
								FaqTouchActivity.class);
						intent.putExtra("from", 0);
						intent.putExtra("images", imageUrls);
						intent.putExtra("index", position);
						int location[] = new int[2];
						v.getLocationOnScreen(location);
						FaqBounds bounds = new FaqBounds();
						// left and top are screen coordinates, while right and bottom carry the
						// tapped view's width and height.
						bounds.left = location[0];
						bounds.top = location[1];
						bounds.right = v.getWidth();
						bounds.bottom = v.getHeight();
						intent.putExtra("locs", bounds);
						context.startActivity(intent);
					}
				});
			}
		} else {
			holder.questionImageLayout.setVisibility(View.GONE);
		}

		// The URL list is saved on the question even when it is empty, and the returned content
		// has its img tags removed for the later steps.
		question.setImageUrls(imageUrls);
		return HtmlUtils.removeImgTags(content);
	}

	private void bindAnswer(FaqChildViewHolder holder,
			FaqQuestion question) {
		// The answer layout is shown only when isAnswer is 1.
		if (question.getIsAnswer() == 1) {
			FaqAnswer faqAnswer = question.getAnswer();
			holder.answerLayout.setVisibility(View.VISIBLE);
			if (faqAnswer != null) {
				holder.answerTimeText.setText(faqAnswer.getAnswerTime());
				String answerHtml = faqAnswer.getAnswerContent();
				// Entities are decoded first so the checks below run on the decoded markup.
				answerHtml = HtmlUtils.decodeHtmlEntities(answerHtml);
				// Tables, images or span tags go to the web view; anything else goes to the
				// collapsible text view, and the web view is cleared so a recycled row drops its
				// old content.
				if (HtmlUtils.hasTableOrImg(answerHtml)) {
					holder.answerWebView.setVisibility(View.VISIBLE);
					holder.answerWebView.loadParent(answerHtml);
					holder.answerText.setVisibility(View.GONE);
				} else if (answerHtml.contains("<span")|| answerHtml.contains("<SPAN")) {
					holder.answerText.setVisibility(View.GONE);
					holder.answerWebView.setVisibility(View.VISIBLE);
					holder.answerWebView.loadParent(answerHtml);
				} else {
					holder.answerWebView.clearContent();
					holder.answerWebView.setVisibility(View.GONE);
					holder.answerText.setVisibility(View.VISIBLE);
					holder.answerText.setContent(answerHtml);
				}
			}
		} else {
			holder.answerLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Runs once per inflated row, so reused rows skip these lookups.
	 */
	private void bindViews(View row, FaqChildViewHolder holder) {
		holder.itemLayout = (RelativeLayout) row
				.findViewById(R.id.faq_header_rl);
		holder.titleText = (TextView) row.findViewById(R.id.faq_type_name);
		
		holder.essenceImage = (ImageView) row.findViewById(R.id.faq_mian_child_essence);
		holder.questionTimeText = (TextView) row
				.findViewById(R.id.faq_mian_child_question_times);
		holder.questionTitleText = (TextView) row
				.findViewById(R.id.faq_mian_child_question_title);
		holder.questionWebView = (ExamView) row.findViewById(R.id.ask_web);
		holder.questionLayout = (LinearLayout) row.findViewById(R.id.ll_question);
		holder.questionMediaLayout = (LinearLayout) row.findViewById(R.id.question_media);
		holder.questionImageLayout = (LinearLayout) row
				.findViewById(R.id.faq_mian_child_question_image_LL);
		holder.voicePlayerLayout = (LinearLayout) row
				.findViewById(R.id.faq_mian_child_question_voice_palyer_LL);
		holder.playerStateImage = (ImageView) row
				.findViewById(R.id.faq_mian_child_question_palyer_state);
		holder.trySendLayout = (LinearLayout) row
				.findViewById(R.id.faq_mian_child_try_send_ll);
		holder.playerTimeText = (TextView) row
				.findViewById(R.id.faq_mian_child_question_palyer_time);
		holder.trySendText = (TextView) row
				.findViewById(R.id.faq_mian_child_try_send);
		holder.deleteText = (TextView) row
				.findViewById(R.id.faq_mian_child_delete);
		holder.answerLayout = (LinearLayout) row
				.findViewById(R.id.faq_mian_child_answer_ll);
		holder.answerTimeText = (TextView) row
				.findViewById(R.id.faq_mian_child_answer_times);
		holder.answerText = (CollapsibleTextView) row
				.findViewById(R.id.anwser_text);
		holder.answerWebView = (ExamView) row.findViewById(R.id.answer_web);
		holder.continueAskLayout = (LinearLayout) row.findViewById(R.id.faq_mian_child_continue_ask);
	}

	public void setItemListener(FaqVoiceListener listener) {
		this.itemListener = listener;
	}

	public void setContinueAskListener(OnContinueAskListener continueAskListener) {
		this.continueAskListener = continueAskListener;
	}

}
