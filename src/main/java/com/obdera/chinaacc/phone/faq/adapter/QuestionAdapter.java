/*
 * Binds FAQ questions to rows that show the answer status, date, question text, up to three image
 * thumbnails and an optional voice clip row. The content HTML goes through a fixed order of steps:
 * image tags are pulled out into thumbnails, the voice tag is cut off, and what remains is shown
 * either as plain HTML text or, for a table with several rows, in an ExamView. Voice taps and the
 * replay of an already playing clip are passed to an OnVoiceListener, which receives the entity
 * whose voiceUrl was filled in during binding. Tapping a thumbnail opens FaqTouchActivity with all
 * image URLs and the tapped view's screen bounds.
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
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.widget.ExamView;
import com.obdera.chinaacc.phone.faq.entity.FaqEntity;
import com.obdera.chinaacc.phone.faq.image.HtmlUtils;
import com.obdera.chinaacc.phone.faq.ui.FaqTouchActivity;
import com.obdera.chinaacc.phone.faq.view2.FaqBounds;
import com.obdera.frame.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class QuestionAdapter extends BaseAdapter {

	private List<FaqEntity> items;
	private Context context;

	/**
	 * No stub image is set, so thumbnails stay empty until loaded; caching and reset before
	 * loading match the other image adapters.
	 */
	private DisplayImageOptions displayOptions;
	private OnVoiceListener listener;

	public QuestionAdapter(Context context, List<FaqEntity> items) {
		this.context = context;
		this.items = items;

		displayOptions = (new DisplayImageOptions.Builder())
				.cacheInMemory().cacheOnDisc().resetViewBeforeLoading().build();

	}

	/**
	 * Only swaps the reference; the list is not redrawn until the caller triggers a refresh.
	 */
	public void setItems(ArrayList<FaqEntity> items) {
		this.items = items;
	}

	public void setListener(OnVoiceListener listener) {
		this.listener = listener;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		ViewHolder holder;
		// The holder caches seven views, so reused rows skip all the findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			view = View.inflate(context, R.layout.faq_item, null);
			holder.title = (TextView) view.findViewById(R.id.question_title);
			holder.examView = (ExamView) view.findViewById(R.id.wv);
			holder.pictureContainer = (LinearLayout) view
					.findViewById(R.id.ll_pic_continer);
			holder.voiceContainer = (LinearLayout) view
					.findViewById(R.id.ll_voice);
			holder.teacherAnswer = (TextView) view
					.findViewById(R.id.answerTeacher);
			holder.voiceLength = (TextView) view
					.findViewById(R.id.tv_voice_length);
			holder.date = (TextView) view.findViewById(R.id.question_date);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// When the entry is null, no binding is done at all, and a reused row keeps what it showed
		// before.
		final FaqEntity entity = items.get(position);
		if (entity != null) {
            String content = entity.getContent();
            // The label appears only when isAnswer is "1" and the answerer name is not the literal
            // text "null"; the name goes between the two fixed Chinese parts of the message.
            if (entity.getIsAnswer().equals("1")) {
                if (!(entity.getAnswererName()).equals("null")) {
                    holder.teacherAnswer.setVisibility(View.VISIBLE);
                    holder.teacherAnswer.setText("教师" + entity.getAnswererName() + "已回答");
                } else {
                    holder.teacherAnswer.setVisibility(View.GONE);
                }
            } else {
                holder.teacherAnswer.setVisibility(View.GONE);
            }

            holder.date.setText(entity.getCreateTime());

            // With empty content both containers are hidden, but the voice check below still runs
            // on the same content unless it is null.
            if (StringUtil.isNotEmpty(content)) {
                renderContent(holder, entity, content);
            } else {
                holder.voiceContainer.setVisibility(View.GONE);
                holder.pictureContainer.setVisibility(View.GONE);
            }

            // Matches the tag's prefix, so this test is looser than the "<cdel_voice>" check
            // inside renderContent.
            if (content != null && content.contains("<cdel_voice")) {
                holder.voiceContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onVoiceClick(position, entity, v);
                        }
                    }
                });
                // 如果该条是正在播放的
                if (entity.playing) {
                    listener.onVoicePlay(position, entity,
                            holder.voiceContainer);
                }

                // For example, a length of 12 shows as 12'; zero or less clears the text so a
                // reused row shows no stale length.
                if (entity.voiceLength > 0) {
                    holder.voiceLength.setText(entity.voiceLength + "'");
                } else {
                    holder.voiceLength.setText("");
                }
            }
        }
		return view;
	}

	/**
	 * The order matters: images are stripped first, then the voice tag and everything after it,
	 * and only the remaining text decides between table and plain rendering.
	 */
	private void renderContent(ViewHolder holder, FaqEntity entity,
			String content) {
		if (content.contains("<img")) {
			holder.pictureContainer.setVisibility(View.VISIBLE);
			content = renderImages(holder, content, entity);
		} else {
			holder.pictureContainer.setVisibility(View.GONE);
		}

		if (content.contains("<cdel_voice>")) {
			content = extractVoice(holder, content, entity);

		} else {
			holder.voiceContainer.setVisibility(View.GONE);
		}

		// 如果是表格
		if ((content.contains("<table") || content.contains("<TABLE"))
				&& HtmlUtils.hasMultipleRows(content)) {
			// The table HTML is given to the ExamView while the title is hidden; otherwise the
			// title renders the text through Html.fromHtml.
			holder.title.setVisibility(View.GONE);
			holder.examView.setVisibility(View.VISIBLE);
			holder.examView.loadParent(content);
		} else {
			holder.title.setVisibility(View.VISIBLE);
			holder.examView.setVisibility(View.GONE);
			holder.title.setText(Html.fromHtml(content));
		}

	}

	/**
	 * Returns only the text before the voice tag, so anything after the clip is dropped; without a
	 * closing tag the address is empty and the voice row is hidden.
	 */
	private String extractVoice(ViewHolder holder, String content,
			FaqEntity entity) {
		String voiceAddress;
		String textBeforeVoice = "";
		// For "Q<cdel_voice>a.mp3</cdel_voice>", start is 1 and end is 18, so the address is
		// "a.mp3" and "Q" is returned.
		int start = content.indexOf("<cdel_voice>");
		int end = content.indexOf("</cdel_voice>");
		voiceAddress = end < 0 ? "" : content.substring(start + "<cdel_voice>".length(), end);
		/* 去掉语音的地址和其他标签 */
		if (StringUtil.isEmpty(voiceAddress)) {
			holder.voiceContainer.setVisibility(View.GONE);
			int indexStart = content.indexOf("<cdel_voice>");
			textBeforeVoice = content.substring(0, indexStart);
		} else {
			holder.voiceContainer.setVisibility(View.VISIBLE);
			// Stored on the entity, which the voice listener later receives.
			entity.voiceUrl = voiceAddress;
			int indexStart = content.indexOf("<cdel_voice>");
			textBeforeVoice = content.substring(0, indexStart);
		}

		return textBeforeVoice;

	}

	/**
	 * Rebuilds the thumbnail strip from the img URLs in the content and returns the content with
	 * its img tags removed, ready for the later voice and table steps.
	 */
	private String renderImages(ViewHolder holder, String content,
			FaqEntity entity) {
		final ArrayList<String> imageUrls = HtmlUtils
				.extractImageUrls(content);

		// The caller has already shown the container, so it is hidden again when no URL can be
		// extracted.
		if (imageUrls.isEmpty()) {
			holder.pictureContainer.setVisibility(View.GONE);
		} else {
			// Cleared first because a reused row still holds the previous question's thumbnails.
			holder.pictureContainer.removeAllViews();
			for (int i = 0; i < imageUrls.size(); i++) {

				// Only the first three URLs get thumbnails; with five URLs, items 0 to 2 are
				// shown, but all five are still passed to the viewer.
				if (i >= 3) {
					break;
				}

				View imageLayout = LayoutInflater.from(context).inflate(
						R.layout.faq_image_layout, null);
				ImageView image = (ImageView) imageLayout
						.findViewById(R.id.faq_mian_image);
				holder.pictureContainer.addView(imageLayout);

				ImageLoader.getInstance().displayImage(imageUrls.get(i), image,
						displayOptions);

				final int imagePosition = i;

				imageLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,
								FaqTouchActivity.class);
						// The viewer gets the source flag 0, the full URL list, and the index of
						// the tapped thumbnail.
						intent.putExtra("from", 0);
						intent.putExtra("images", imageUrls);
						intent.putExtra("index", imagePosition);
						// 获取图片的坐标和宽和高
						FaqBounds bounds = new FaqBounds();
						// Left and top are screen coordinates, while right and bottom hold the
						// view's width and height rather than edge positions.
						int[] location = new int[2];
						v.getLocationOnScreen(location);
						bounds.left = location[0];
						bounds.top = location[1];
						bounds.right = v.getWidth();
						bounds.bottom = v.getHeight();
						intent.putExtra("locs", bounds);
						context.startActivity(intent);
					}
				});

			}
		}

		return HtmlUtils.removeImgTags(content);
	}

	/**
	 * onVoiceClick fires when the voice row is tapped; onVoicePlay fires during binding for
	 * entities already marked playing.
	 */
	public interface OnVoiceListener {
		void onVoiceClick(int position, FaqEntity entity, View view);

		void onVoicePlay(int position, FaqEntity entity, View view);
	}

	static class ViewHolder {
		ExamView examView;
		TextView title;
		TextView date;
		TextView teacherAnswer;
		TextView voiceLength;
		LinearLayout voiceContainer;
		LinearLayout pictureContainer;

	}

}
