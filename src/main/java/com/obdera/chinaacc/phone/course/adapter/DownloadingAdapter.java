/*
 * Shows courseware waiting to download as an expandable list: each CourseFolder is a group and its
 * CwareSelection items are its children. In editable mode both row kinds show checkboxes. Tapping
 * a group's checkbox checks or unchecks the folder and all its children, tells
 * OnSelectionChangedListener and redraws. A child's progress text depends on the
 * DownloadController: queued items show a percentage, and the task DownloadManager reports as
 * current takes its figure from getThreadCount(). Items that are not queued and are in state 4
 * show a pause icon. Group and child rows share one holder class, and each kind fills only its own
 * fields.
 */
package com.obdera.chinaacc.phone.course.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.course.model.CourseFolder;
import com.obdera.chinaacc.phone.course.model.CwareSelection;
import com.obdera.classroom.cwarepackage.CwareInfo;
import com.obdera.download.down.DownloadController;
import com.obdera.download.down.DownloadIndex;
import com.obdera.download.down.DownloadManager;
import com.obdera.download.down.DownloadTask;

import java.util.ArrayList;

public class DownloadingAdapter extends BaseExpandableListAdapter {

	/**
	 * Held by reference; selection flags are changed in place on these objects.
	 */
	private ArrayList<CourseFolder> groups;
	protected OnSelectionChangedListener listener;
	private Activity activity;
	private boolean editable;
	// 下载控制器
	private DownloadController downloadManager;
	private int normalColor;
	private int selectedColor;

	public DownloadingAdapter(Activity activity,
			ArrayList<CourseFolder> folders, DownloadController manager,
			boolean editable) {
		this.activity = activity;
		this.editable = editable;
		this.groups = folders;
		downloadManager = manager;
		groups = folders;
		// Used for child rows, while group rows build their own inflater from the activity.
		inflater = LayoutInflater.from(activity);
		normalColor = activity.getResources().getColor(R.color.main_videolist_no);
		selectedColor =activity.getResources().getColor(R.color.black);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return groups.get(groupPosition).getItems().get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A folder with a null item list counts as having no children.
		return groups.get(groupPosition).getItems() == null ? 0 : groups
				.get(groupPosition).getItems().size();
	}

	/**
	 * Takes effect on the next bind, so call notifyDataSetChanged to redraw.
	 */
	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	/**
	 * Integer percentage found by dividing by one hundredth of the total: 1000 of 2500 units gives
	 * 1000 / 25 = 40. A total under 100 makes that divisor 0, so the guard returns 0 instead of
	 * dividing.
	 */
	private int calcPercent(CwareInfo video) {
		try {
			if (video.getTotalSize() > 0
					&& video.getTotalSize() / 100 != 0) {
				return video.getDownloadedSize() / (video
						.getTotalSize() / 100);
			}
		} catch (ArithmeticException e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.downloading_child_item,
					null);
		}
		// A missing tag marks a freshly inflated view whose widgets still need looking up.
		DownloadingViewHolder holder = (DownloadingViewHolder) convertView
				.getTag();
		if (null == holder) {
			holder = new DownloadingViewHolder();

			holder.videoName = (TextView) convertView.findViewById(R.id.videoName);
			holder.chapterName = (TextView) convertView.findViewById(R.id.chapterName);
			holder.childSelectImage = (ImageView) convertView
					.findViewById(R.id.childSelectImage);
			holder.progressImage = (ImageView) convertView
					.findViewById(R.id.download_progress);
			holder.progressLayout = (RelativeLayout) convertView
					.findViewById(R.id.progressLayout);
			holder.progressText = (TextView) convertView
					.findViewById(R.id.downloadProgressTextView);
			convertView.setTag(holder);
		}
		CwareSelection selection = groups.get(groupPosition)
				.getItems().get(childPosition);
		holder.videoName.setText(selection.getVideoName());
		holder.chapterName.setText(selection.getName());

		if (this.editable) {
			holder.childSelectImage.setVisibility(View.VISIBLE);
			if (selection.getSelected()) {
				holder.childSelectImage
						.setImageResource(R.drawable.checkbox_selected);
			} else {
				holder.childSelectImage
						.setImageResource(R.drawable.checkbox_unselected);
			}
		} else {
			holder.childSelectImage.setVisibility(View.GONE);
		}
		// Reset on each bind so a recycled row does not keep the pause icon.
		holder.progressImage.setBackgroundResource(R.drawable.btn_downloading);
		DownloadTask currentTask = DownloadManager.getCurrentTask();
		// Identifies this item by its two keys; the queue lookup and the current-task match both
		// rely on DownloadIndex equality.
		DownloadIndex currentIndex = new DownloadIndex(
				selection.getFirstKey(),
				selection.getSecondKey());
		if (downloadManager.getIndexList().contains(currentIndex)) {
			// A queued item that is not the running task gets a percentage computed from its
			// stored sizes, or 0% before any data arrives.
			if (currentTask == null || !currentTask.getIndex().equals(currentIndex)) {
				if (selection.getDownloadedSize() > 0) {
					int percent = calcPercent(selection);
					holder.progressText.setText(percent + "%");
					
				}else {
					holder.progressText.setText("0%");
				}
			}else{
				// For the running task getThreadCount() is shown as the percentage, falling back
				// to calcPercent when it is 0.
				if (selection.getDownloadedSize() > 0) {
					int percent = selection.getThreadCount();
					if (percent == 0) {
						percent = calcPercent(selection);
					}
					holder.progressText.setText(percent + "%");
				}else {
					holder.progressText.setText("0%");
				}
			}
		} else {
			// A state-4 item that is not queued switches to the pause icon with blank text.
			if (selection.getState() == 4) {
				holder.progressImage
						.setBackgroundResource(R.drawable.btn_download_pause);
				holder.progressText.setText("");
				if (selection.getDownloadedSize() > 0) {

				}
			}
		}
		return convertView;
	}

	/**
	 * Serves both row kinds: the first four fields belong to group rows and the rest to child
	 * rows.
	 */
	class DownloadingViewHolder {
		public TextView cwareName;
		public TextView courseName;
		public ImageView groupSelectImage;
		public ImageView groupRightImage;

		public TextView videoName;
		public TextView chapterName;
		public ImageView childSelectImage;
		public ImageView progressImage;
		public RelativeLayout progressLayout;
		public TextView progressText;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	public void setListener(OnSelectionChangedListener listener) {
		this.listener = listener;
	}

	private LayoutInflater inflater;

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.downloading_group_item, null);
		}
		DownloadingViewHolder holder = (DownloadingViewHolder) convertView
				.getTag();
		if (null == holder) {
			holder = new DownloadingViewHolder();
			holder.cwareName = (TextView) convertView.findViewById(R.id.cwareName);
			holder.courseName = (TextView) convertView
					.findViewById(R.id.courseName);
			// 是否选择
			holder.groupSelectImage = (ImageView) convertView
					.findViewById(R.id.groupSelectImage);
			// 是否展开
			holder.groupRightImage = (ImageView) convertView
					.findViewById(R.id.groupRightImage);
			convertView.setTag(holder);
		}
		// Final so the click listener below acts on this row's folder.
		final CourseFolder currentFolder = groups.get(groupPosition);
		holder.cwareName.setText(currentFolder.getImageUrl());
		holder.courseName.setText(currentFolder.getFolderName());
		// 是否可以编辑
		if (this.editable) {
			holder.groupSelectImage.setVisibility(View.VISIBLE);
			if (currentFolder.getChecked()) {
				holder.groupSelectImage.setImageResource(R.drawable.checkbox_selected);
			} else {
				holder.groupSelectImage
						.setImageResource(R.drawable.checkbox_unselected);
			}
		} else {
			holder.groupSelectImage.setVisibility(View.GONE);
		}
		// The right-hand icon follows the expansion state on every bind.
		if (isExpanded) {
			holder.groupRightImage
					.setImageResource(R.drawable.list_btn_packup);
		} else {
			holder.groupRightImage
					.setImageResource(R.drawable.list_btn_openup);
		}
		// A new listener is attached on each bind, replacing the one tied to the row's previous
		// folder.
		holder.groupSelectImage
				.setOnClickListener(new View.OnClickListener() {
					private ArrayList<CwareSelection> selections;

					@Override
					public void onClick(View view) {
						selections = currentFolder.getItems();
						int count = selections == null ? 0 : selections.size();
						// The toggle follows the folder flag: unchecking clears every child and
						// checking sets every child, whatever their mixed state was before.
						if (currentFolder.getChecked()) {
							currentFolder.setChecked(false);
							for (int i = 0; i < count; i++) {
								CwareSelection selection = selections
										.get(i);
								if (selection.getSelected()) {
									selection.setSelected(false);
								}
							}
						} else {
							currentFolder.setChecked(true);

							for (int i = 0; i < count; i++) {
								CwareSelection selection = selections
										.get(i);
								if (!selection.getSelected()) {
									selection.setSelected(true);
								}
							}
						}

						// The listener is told first, then notifyDataSetChanged redraws the
						// checkboxes with the new flags.
						if (DownloadingAdapter.this.listener != null) {
							DownloadingAdapter.this.listener
									.onSelectionChanged();
						}
						DownloadingAdapter.this.notifyDataSetChanged();
					}
				});
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		// Ids are positions, so they do not stay stable across data changes.
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public interface OnSelectionChangedListener {
		void onSelectionChanged();
	}

}
