/*
 * Turns a list of Unit groups, each holding Lesson children, into an expandable video list with
 * one header row per unit and one row per lesson. Header rows show the unit's chapter text and,
 * for some subjects, a task-exam button that opens TaskExamActivity. Lesson rows combine lesson
 * fields, the download controller's queued indexes and the static current download task to choose
 * progress text, icons, a download-status label and lock or finished colors. Taps on a row's
 * progress area or status label are passed to the DownloadClickListener set through setListener.
 */
package com.obdera.chinaacc.phone.course.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.dao.VideoCacheDao;
import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.chinaacc.phone.course.model.CwareList;
import com.obdera.chinaacc.phone.course.model.Lesson;
import com.obdera.chinaacc.phone.course.model.Unit;
import com.obdera.chinaacc.phone.exam.ui.selfhelp.TaskExamActivity;
import com.obdera.download.down.DownloadController;
import com.obdera.download.down.DownloadIndex;
import com.obdera.download.down.DownloadManager;
import com.obdera.download.down.DownloadTask;
import com.obdera.frame.account.ExpandableItem;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.TimeUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class VideoListAdapter2 extends BaseExpandableListAdapter {

	/**
	 * Backing data: each Unit is a group and its lessons are that group's children; it is replaced
	 * in place by updateData.
	 */
	private List<Unit> groups;
	/**
	 * Its index list tells which lessons are queued for download, which selects the downloading
	 * branch in getChildView.
	 */
	private DownloadController downloadManager;
	private Context context;
	/**
	 * Resolved once in the constructor so row binding does not look up colors for every row.
	 */
	private int availableColor;
	private int highlightColor;
	private int lockedColor;
	/**
	 * Receives the tapped Lesson from both click targets of a lesson row; taps do nothing while it
	 * is null.
	 */
	protected DownloadClickListener listener;
	private String cwareId;
	private String cwId;
	private String TAG="VideoExpandableListAdapter";

	public VideoListAdapter2(Context context, ArrayList groupList,
			DownloadController downloadManager, String cwareId, 	String cwId
							) {
		this.context = context;
		this.groups = groupList;
		this.downloadManager = downloadManager;
		this.cwareId = cwareId;
		this.cwId = cwId;
		availableColor = context.getResources().getColor(
				R.color.main_videolist_yes);
		highlightColor = ThemeColor.themeColor;
		lockedColor = context.getResources().getColor(
				R.color.main_videolist_no_buy);	
	}

	/**
	 * Swaps the data in place without notifying the list, so the caller has to call
	 * notifyDataSetChanged afterwards for the rows to redraw.
	 */
	public void updateData(ArrayList groupList,
			DownloadController downloadManager, String cwareId, String cwId) {
		this.groups = groupList;
		this.downloadManager = downloadManager;
		this.cwareId = cwareId;
		this.cwId = cwId;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		if (groups != null && !groups.isEmpty()) {
			if (groups.get(groupPosition).getLessons() != null
					&& !groups.get(groupPosition).getLessons().isEmpty()) {
				return groups.get(groupPosition).getLessons().size();
			} else {
				return 0;
			}
		} else {
			return 0;
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups == null ? null : groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups == null ? null : groups.get(groupPosition).getLessons().get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		final GroupViewHolder holder;
		// A recycled row is reused only when its tag is an ExpandableItem; otherwise a new holder
		// inflates a fresh row and stores itself as the tag.
		if (convertView != null && convertView.getTag() != null
				&& convertView.getTag() instanceof ExpandableItem) {
			holder = (GroupViewHolder) convertView.getTag();
		} else {
			holder = new GroupViewHolder();
			holder.getView().setTag(holder);
		}
		final Unit unit = groups.get(groupPosition);
		if (unit == null) {
			return holder.getView();
		}
		holder.chapterNameTextView.setText(unit.getCourseId());
		// The button is shown only for special subjects whose unit has a stored chapter id that is
		// neither empty nor "0".
		String chapterId = VideoCacheDao.getPartChapterId(cwareId, unit.getCourseId());
		if(UserSession.isSpecialSubject()&& StringUtil.isNotEmpty(chapterId)&&!("0").equals(chapterId)){
			holder.taskExamButton.setVisibility(View.VISIBLE);
			}else{
				holder.taskExamButton.setVisibility(View.GONE);
			}
		// The listener is set again on every bind so that a recycled row opens the exam for the
		// unit it now shows.
		holder.taskExamButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(context, TaskExamActivity.class);
				Bundle extras = new Bundle();
				extras.putString("cwID", cwId);//科目ID
				extras.putString("cwareID", cwareId);//课件ID
				// The part id is looked up at click time, not at bind time.
				extras.putString("partID",VideoCacheDao.getPartId(cwareId, unit.getCourseId()));
				extras.putString("partname", unit.getCourseId());
				 
				intent.putExtras(extras);
				context.startActivity(intent);
				
				
			}
		});
		return holder.getView();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ChildViewHolder holder;
		if (convertView != null && convertView.getTag() != null
				&& convertView.getTag() instanceof ExpandableItem) {
			holder = (ChildViewHolder) convertView.getTag();
		} else {
			holder = new ChildViewHolder();
			holder.getView().setTag(holder);
		}
		final Lesson lesson = groups.get(groupPosition).getLessons().get(childPosition);
		if (lesson == null) {
			return holder.getView();
		}
		holder.nameTextView.setText(lesson.getVideoName());
		// A short name of "3" marks a lesson shown as handout only, with no play time or size.
		if ("3".equals(lesson.getShortName())) {
			holder.lengthTextView.setText("仅讲义");
		} else {
			String playTime = TimeUtil.formatTime(lesson.getLessonId() / 1000);
			String duration = TimeUtil.formatTime(lesson.getSequence());
			// Size in MiB to one decimal place: 5,767,168 bytes times 10 is 57,671,680, divided by
			// 1,048,576 gives 55, and 55 / 10 shows "(5.5M)".
			if (lesson.getTotalSize() > 0) {
				holder.lengthTextView.setText(playTime
						+ "/"
						+ duration
						+ " ("
						+ (((double) Math
								.round(lesson.getTotalSize() * 10 / (1024 * 1024))) / 10)
						+ "M)");
			} else {
				holder.lengthTextView.setText(playTime + "/" + duration);
			}
		}

		// The author field is read as a timestamp; lessons less than 14 days past it get the "new"
		// icon at the right of the length text.
		if (isWithinTwoWeeks(lesson.getAuthor())) {
			Drawable drawable = context.getResources().getDrawable(
					R.drawable.my_ico_new);

			// setCompoundDrawables draws nothing unless the drawable has bounds, so they are set
			// to its minimum size first.
			drawable.setBounds(0, 0, drawable.getMinimumWidth(),
					drawable.getMinimumHeight());
			holder.lengthTextView.setCompoundDrawables(null, null, drawable,
					null);
		} else {
			holder.lengthTextView.setCompoundDrawables(null, null, null, null);
		}
		// Resets the progress area to its default look before the branches below, because a
		// recycled row may still show another lesson's state.
		holder.progressLayout.setVisibility(View.VISIBLE);
		holder.progressImageView
				.setBackgroundResource(R.drawable.btn_download_pause);
		holder.statusTextView.setVisibility(View.GONE);
		DownloadTask currentTask = DownloadManager.getCurrentTask();
		final DownloadIndex index = new DownloadIndex(lesson.getCwareId(),
				lesson.getVideoId());
		// A lesson counts as queued when an index built from its cware id and video id is in the
		// controller's index list.
		if (downloadManager.getIndexList().contains(index)) {
			holder.progressTextView.setVisibility(View.VISIBLE);
			holder.progressImageView
					.setBackgroundResource(R.drawable.btn_downloading);

			// For the task now downloading, the lesson's stored progress is preferred and the
			// percent is only computed from sizes when that progress is still 0.
			if (currentTask != null && currentTask.getIndex().equals(index)) {
				if (lesson.getDownloadedSize() > 0) {

					int percent = lesson.getDownloadProgress();
					if (percent == 0) {
						percent = getProgressPercent(lesson);
					}
					holder.progressTextView.setText(percent + "%");

				} else {
					holder.progressTextView.setText("0%");
				}
			} else {

				if (lesson.getDownloadedSize() > 0) {
					holder.progressTextView
							.setText(getProgressPercent(lesson) + "%");

				} else {
					holder.progressTextView.setText("0%");
				}
			}

		} else {
			holder.progressTextView.setVisibility(View.GONE);
			holder.progressImageView
					.setBackgroundResource(R.drawable.btn_download);
			// Download state 0 keeps the progress text hidden and sets it to "0%"; state 1 means
			// downloaded; state 4 shows an empty progress text with the pause icon.
			if (lesson.getDownloadState() == 0) {
				holder.progressTextView.setText("0%");
			} else if (lesson.getDownloadState() == 1) {
				holder.progressLayout.setVisibility(View.GONE);
				holder.statusTextView.setVisibility(View.VISIBLE);
				// An update is offered when the lesson's update time is earlier than its author
				// time; see isUpdateAvailable.
				boolean isUpdate = isUpdateAvailable(lesson.getAuthor(),
						lesson.getUpdateTime());
				if (isUpdate) {
					holder.statusTextView.setTextColor(highlightColor);
					holder.statusTextView
							.setBackgroundResource(R.drawable.download_update);
					holder.statusTextView.setText("更新");
					holder.statusTextView.setPadding(20, 20, 20, 20);
				} else {
					holder.statusTextView.setTextColor(availableColor);
					holder.statusTextView.setBackgroundResource(0);
					holder.statusTextView.setText("已下载");
				}
			}else if(lesson.getDownloadState() == 4 ){
				
				holder.progressTextView.setVisibility(View.VISIBLE);
				holder.progressTextView.setText("");
				holder.progressImageView
						.setBackgroundResource(R.drawable.btn_download_pause);
				if (lesson.getDownloadedSize() > 0) {
				}
				
			}

		}

		// Without a purchase only lessons with free flag "1" are unlocked; locked rows hide the
		// status label even when the lesson is downloaded.
		if (!UserSession.isBought() && !"1".equals(lesson.getFreeFlag())) {
			holder.nameTextView.setTextColor(lockedColor);
			holder.lengthTextView.setTextColor(lockedColor);
			holder.leftImageView.setImageResource(R.drawable.list_btn_lock);
			holder.statusTextView.setVisibility(View.GONE);
		} else {
			if (lesson.getFinished()) {
				holder.nameTextView.setTextColor(highlightColor);
				holder.lengthTextView.setTextColor(highlightColor);
				holder.leftImageView
						.setImageResource(R.drawable.list_btn_video_last);
			} else {
				holder.nameTextView.setTextColor(availableColor);
				holder.lengthTextView.setTextColor(availableColor);
				holder.leftImageView.setImageResource(R.drawable.list_btn_video);
			}

			// The status label set up in the downloaded branch is shown again here, because only
			// unlocked rows may show it.
			if (lesson.getDownloadState() == 1) {
				holder.statusTextView.setVisibility(View.VISIBLE);
			} else {
				holder.statusTextView.setVisibility(View.GONE);
			}
		}

		// Both click targets pass the same lesson, so the listener decides from the lesson's state
		// what a tap means.
		holder.progressLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onButtonClick(lesson);
				}
			}
		});

		holder.statusTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (listener != null) {
					listener.onButtonClick(lesson);
				}
			}
		});
		return holder.getView();

	}

	/**
	 * Inflates the group row layout once and keeps its two text views so getGroupView can rebind a
	 * recycled row without searching the layout again.
	 */
	public class GroupViewHolder extends
			ExpandableItem<CwareList, CwareInfo> {

		/** 章节名称textview 和 任务测试按钮*/
		public TextView chapterNameTextView, taskExamButton;
		
		public GroupViewHolder() {

			super(View.inflate(context, R.layout.video_group_item, null));
			chapterNameTextView = (TextView) view
					.findViewById(R.id.chapterNameTextView);
			taskExamButton = (TextView) view
					.findViewById(R.id.taskExamButton);
		}
	}

	/**
	 * Inflates the lesson row layout once and keeps its views for reuse by getChildView.
	 */
	public class ChildViewHolder extends
			ExpandableItem<CwareList, CwareInfo> {

		private TextView nameTextView, lengthTextView, statusTextView;
		private ImageView progressImageView, leftImageView;
		private RelativeLayout progressLayout;
		private TextView progressTextView;

		public ChildViewHolder() {

			super(View.inflate(context, R.layout.video_child_item, null));
			nameTextView = (TextView) view
					.findViewById(R.id.videoNameTextView);
			statusTextView = (TextView) view
					.findViewById(R.id.videoDownloadStatusTextView);
			lengthTextView = (TextView) view
					.findViewById(R.id.videoLengthTextView);
			leftImageView = (ImageView) view
					.findViewById(R.id.videoLeftImageView);
			progressImageView = (ImageView) view
					.findViewById(R.id.download_progress);
			progressLayout = (RelativeLayout) view
					.findViewById(R.id.progressLayout);
			progressTextView = (TextView) view.findViewById(R.id.downloadProgressTextView);
		}

	}

	public void setListener(DownloadClickListener listener) {
		this.listener = listener;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * Returns false for an empty or unparsable time, otherwise whether now is before the start
	 * time plus 14 days. Adding 14 to the day of month relies on Calendar's lenient mode, so day
	 * 25 plus 14 becomes day 39 and carries into the next month.
	 */
	public boolean isWithinTwoWeeks(String startTime) {
		if (!StringUtil.isNotEmpty(startTime)) {
			return false;
		}

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(sdf.parse(startTime));
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH) + 14);
			Date now = new Date();
			return now.before(calendar.getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return false;
	}

	// Downloaded share of the total size, in percent.
	private int getProgressPercent(Lesson lesson) {
		// Dividing by one hundredth of the total yields a whole percent: 2,500,000 downloaded of
		// 10,000,000 divides by 100,000 to give 25.
		int percent = 0;
		try {
			// A total below 100 makes the hundredth zero, so that case returns 0 instead of
			// dividing by zero.
			if (lesson.getTotalSize() > 0
					&& (lesson.getTotalSize() / 100) != 0) {
				percent = lesson.getDownloadedSize()
						/ (lesson.getTotalSize() / 100);
			} else {
				return 0;
			}
		} catch (ArithmeticException e) {
			e.printStackTrace();
		}
		return percent;
	}

	// True when updateTime is earlier than lastUpdate.
	public boolean isUpdateAvailable(String lastUpdate, String updateTime) {
		boolean isUpdate = false;
		// An empty last update means no update; any failure to parse either string, including a
		// null update time, also leaves the result false.
		if (!StringUtil.isNotEmpty(lastUpdate)) {
			return false;
		}

		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			isUpdate = sdf
					.parse(updateTime)
					.before(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
							.parse(lastUpdate));
		} catch (Exception e) {
			e.printStackTrace();
		}

		return isUpdate;
	}

	/**
	 * Implemented by the screen hosting the list to handle download and status taps on a lesson
	 * row.
	 */
	public interface DownloadClickListener {
		void onButtonClick(Lesson lesson);
	}

}
