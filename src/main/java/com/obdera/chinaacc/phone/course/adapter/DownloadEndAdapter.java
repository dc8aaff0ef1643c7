/*
 * Binds a flat list of downloaded content in which String entries are chapter headers and every
 * other entry is treated as a Lesson row. Each row layout holds both forms, and getView shows one
 * and hides the other. Lesson rows show a name, a duration or a handout-only label, an edit-mode
 * checkbox, and a colour for finished or unfinished. When the stored time is older than the remote
 * one they also show an update badge, whose taps go to OnVideoClickListener.
 */
package com.obdera.chinaacc.phone.course.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.course.model.Lesson;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 已下载的课件适配器
 */
public class DownloadEndAdapter extends BaseAdapter {
	/**
	 * Raw list mixing String headers and Lesson objects, kept by reference.
	 */
	private ArrayList items;
	/**
	 * Public so callers can switch checkbox display; rows change only on their next bind.
	 */
	public boolean editMode = false;
	private int yesColor;
	private int noColor;
	private LayoutInflater inflater;
	protected OnVideoClickListener listener;

	/**
	 * 构造方法
	 * 
	 * @param items
	 *            数据集合
	 * @param editMode
	 *            编辑模式
	 */
	public DownloadEndAdapter(Activity activity,
			ArrayList items, boolean editMode) {
		inflater = activity.getLayoutInflater();
		this.editMode = editMode;
		this.items = items;
		// yesColor comes from a resource and noColor from the current theme colour; they paint
		// unfinished and finished names and the badge text.
		yesColor = activity.getResources().getColor(R.color.main_videolist_yes);
		noColor = ThemeColor.themeColor;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null rather than throwing.
		if (position < items.size()) {
			return items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		if (position < items.size()) {
			return position;
		}
		return 0;
	}

	/**
	 * 设置ITEM的布局
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadEndViewHolder holder = null;
		// 复用旧的view
		if (convertView == null) {
			// 新建一个ViewHolder的holder
			holder = new DownloadEndViewHolder();
			convertView = inflater.inflate(R.layout.download_end_item, null);
			holder.videoName = (TextView) convertView
					.findViewById(R.id.videoNameTextView);
			holder.chapterName = (TextView) convertView
					.findViewById(R.id.chapterNameTextView);
			holder.videoLength = (TextView) convertView
					.findViewById(R.id.videoLengthTextView);
			holder.leftImage = (ImageView) convertView
					.findViewById(R.id.videoLeftImageView);
			holder.chapterLayout = (LinearLayout) convertView
					.findViewById(R.id.chapterLayout);
			holder.videoLayout = (LinearLayout) convertView
					.findViewById(R.id.videoLayout);
			holder.statusText = (TextView) convertView
					.findViewById(R.id.videoDownloadStatusTextView);
			convertView.setTag(holder);
		} else {
			// 复用旧的ViewHolder
			holder = (DownloadEndViewHolder) convertView.getTag();
		}

		// With no data the view is returned without binding.
		if (items == null || items.isEmpty() || items.size() < position) {
			return convertView;
		}
		Object obj = items.get(position);

		// The entry's type decides the row form: a String becomes a chapter header, and anything
		// else is cast to Lesson.
		if (obj instanceof String) {
			String chapterName = (String) obj;
			holder.chapterLayout.setVisibility(View.VISIBLE);
			holder.videoLayout.setVisibility(View.GONE);
			holder.chapterName.setText(chapterName);
		} else {
			final Lesson lesson = (Lesson) obj;
			holder.chapterLayout.setVisibility(View.GONE);
			holder.videoLayout.setVisibility(View.VISIBLE);
			holder.videoName.setText(lesson.getVideoName());
			String time = TimeUtil.formatTime(lesson.getSequence());
			// 判断仅讲义的
			if ("3".equals(lesson.getShortName())) {
				holder.videoLength.setText("仅讲义");
			} else {
				holder.videoLength.setText("时长：" + time);
			}
			if (editMode) {
				// In edit mode getFree() decides whether the checkbox is drawn as selected.
				if (lesson.getFree()) {
					holder.leftImage.setImageResource(R.drawable.checkbox_selected);
				} else {
					holder.leftImage.setImageResource(R.drawable.checkbox_unselected);
				}
			} else {
				holder.leftImage.setImageResource(R.drawable.list_btn_video);
			}
			if (lesson.getFinished()) {
				holder.videoName.setTextColor(noColor);
			} else {
				holder.videoName.setTextColor(yesColor);
			}
			// Here the author field holds the remote time and the title holds the local one; the
			// update badge appears when the local time is earlier.
			if (isBefore(lesson.getAuthor(), lesson.getTitle())) {
				holder.statusText.setTextColor(noColor);
				holder.statusText.setBackgroundResource(R.drawable.download_update);
				holder.statusText.setText("更新");
				holder.statusText.setPadding(20, 20, 20, 20);
			} else {
				holder.statusText.setTextColor(yesColor);
				// Resetting background and text keeps a recycled row from showing a stale badge.
				holder.statusText.setBackgroundResource(0);
				holder.statusText.setText("");
			}
			// A fresh listener per bind captures this row's lesson; taps do nothing until
			// setListener has been called.
			holder.statusText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (listener != null) {
						listener.onVideoClick(lesson);
					}
				}
			});
		}
		return convertView;
	}

	/**
	 * 判读是否要更新课件
	 */
	public boolean isBefore(String remoteTime, String currentTime) {
		// Returns true only when remoteTime is non-empty, both strings parse as yyyy-MM-dd
		// HH:mm:ss, and currentTime is strictly earlier; equal times, a blank remote time or a
		// parse failure give false.
		boolean isBehind = false;
		if (StringUtil.isNotEmpty(remoteTime)) {
			try {
				Date date1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.parse(currentTime);
				Date date2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.parse(remoteTime);
				isBehind = date1.before(date2);
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		return isBehind;
	}

	public void setListener(OnVideoClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Notified with the tapped lesson when its status text is clicked.
	 */
	public interface OnVideoClickListener {
		void onVideoClick(Lesson lesson);
	}

	public class DownloadEndViewHolder {
		public TextView chapterName;
		public TextView videoName;
		public TextView videoLength;
		public ImageView leftImage;
		public LinearLayout chapterLayout;
		public LinearLayout videoLayout;
		public TextView statusText;

	}
}
