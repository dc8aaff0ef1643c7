/*
 * Feeds an ExpandableListView with courses as groups and each course's courseware as children.
 * Group rows show the course name and an expand/collapse icon. Child rows show a title, an
 * optional lecturer, an opening note or a study-progress bar, a thumbnail loaded through Universal
 * Image Loader, and open/new markers. Each row kind is built by a holder class that inflates its
 * own layout and stores itself as the view tag, which is how recycled views are recognised.
 * setCourses must be called before the list asks for groups, because the constructor only sets up
 * image loading.
 */
package com.obdera.chinaacc.phone.course.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.chinaacc.phone.course.model.CwareList;
import com.obdera.frame.account.ExpandableItem;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DateUtil;
import com.obdera.frame.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * 课程和对应的课件列表的适配器
 *
 */
public class CourseCwareListAdapter extends BaseExpandableListAdapter {

	/**
	 * Used by both holder classes to inflate their layouts.
	 */
	private Context context;
	/**
	 * Group data, where each CwareList's getCwares() supplies the children of that group; null
	 * until setCourses is called.
	 */
	private List<CwareList> courses;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	/**
	 * One FadeInImageListener instance passed to every thumbnail load.
	 */
	private ImageLoadingListener imageListener;
	private String logTag = "CourseCwareListAdapter";

	/**
	 * Swaps in the list by reference without refreshing, so callers need notifyDataSetChanged
	 * afterwards for the view to rebind.
	 */
	public void setCourses(List<CwareList> courses) {
		this.courses = courses;
	}

	public CourseCwareListAdapter(Context context) {
		this.context = context;
		init();
	}

	@Override
	public int getGroupCount() {
		return courses.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Yields 0 when the course list is null or empty, or when this group's courseware list is
		// null or empty; otherwise it is that list's size.
		return (null == courses || courses.isEmpty()) ? 0
				: (null == courses.get(groupPosition).getCwares() || courses
						.get(groupPosition).getCwares().isEmpty()) ? 0 : courses
						.get(groupPosition).getCwares().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return courses == null ? null : courses.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return courses == null ? null : courses.get(groupPosition).getCwares()
				.get(childPosition);
	}

	/**
	 * Ids are the positions themselves, so they identify a row only within the current data.
	 */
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

	/**
	 * group 即课程的视图
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		MajorGroupViewHolder holder = null;
		// 复用旧的view
		if (convertView != null && convertView.getTag() != null
				&& convertView.getTag() instanceof ExpandableItem<?, ?>) {
			holder = (MajorGroupViewHolder) convertView.getTag();
		} else {
			// 新建一个ViewHolder
			holder = new MajorGroupViewHolder();
			// Storing the holder as the tag is what lets the check above recognise this view when
			// it comes back as convertView.
			holder.getView().setTag(holder);
		}

		// 将数据填入ViewHolder
		CwareList courseInfo = courses.get(groupPosition);
		if (courseInfo != null) {
			holder.majorName.setText(courseInfo.getName() + "课程");
			holder.groupIcon.setVisibility(View.VISIBLE);
			// The icon is set on every bind, since a recycled group view may carry the icon for
			// the other expansion state.
			if (isExpanded) {
				holder.groupIcon.setImageResource(R.drawable.course_icon_moveq);
			} else {
				holder.groupIcon.setImageResource(R.drawable.course_icon_downq);
			}
		}
		return holder.getView();
	}

	/**
	 * child 课件的视图
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		CourseWareViewHolder holder = null;
		// 复用旧的view
		if (convertView != null && convertView.getTag() != null
				&& convertView.getTag() instanceof ExpandableItem<?, ?>) {
			holder = (CourseWareViewHolder) convertView.getTag();
		} else {
			// 新建一个viewHolder的holder
			holder = new CourseWareViewHolder();
			holder.getView().setTag(holder);
		}

		// 将数据填入ViewHolder
		CwareInfo cwareInfo = courses.get(groupPosition).getCwares()
				.get(childPosition);

		if (cwareInfo != null) {
			// The literal string "null" is treated like an empty title, falling back to the class
			// name.
			if (!TextUtils.isEmpty(cwareInfo.getMobileTitle())
					&& !"null".equals(cwareInfo.getMobileTitle())) {
				holder.titleView.setText(cwareInfo.getMobileTitle());
			} else {
				holder.titleView.setText(cwareInfo.getCwareClassName());
			}

			if (!TextUtils.isEmpty(cwareInfo.getTeacherName())
					&& !"null".equals(cwareInfo.getTeacherName())) {
				holder.teacherName.setText("讲师：" + cwareInfo.getTeacherName());
				holder.teacherName.setVisibility(View.VISIBLE);
			} else {
				// teacherName is hidden here and shown again above when a name is present.
				holder.teacherName.setVisibility(View.GONE);
			}

			double duration = 0;
			try {
				// Rounds the duration to two decimals and parses it back; Locale.US keeps '.' as
				// the separator so parseDouble accepts it in any device locale. For example 45.678
				// becomes 45.68, the bar gets (int) 45 and the text reads 学完45.68%.
				duration = Double.parseDouble(new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US))
						.format(cwareInfo.getDuration()));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			// The first branch wins: a course not opened with flag "1" that has an opening
			// explanation shows that text instead of a progress bar, whatever the purchase state.
			if (!cwareInfo.getMobileOpen().equals("1")
					&& StringUtil.isNotEmpty(cwareInfo.getCourseOpenExplain())) {
				holder.progressContainer.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.GONE);
				holder.progressText.setText(cwareInfo.getCourseOpenExplain());
			} else if (UserSession.isBought() && duration > 0) {
				// Reached only when the opening note does not apply, the session is bought and the
				// rounded duration is above zero.
				holder.progressContainer.setVisibility(View.VISIBLE);
				holder.progressBar.setVisibility(View.VISIBLE);
				holder.progressBar.setProgress((int) duration);
				holder.progressText.setText("学完" + duration + "%");
			} else {
				// Hiding the container also hides any opening note left over from a recycled row.
				holder.progressContainer.setVisibility(View.GONE);
			}
			String imgPath = cwareInfo.getCwareImg();
			// With no image path the default icon is set directly, so a recycled row does not keep
			// the previous thumbnail.
			if (!TextUtils.isEmpty(imgPath)) {
				try {
					imageLoader.displayImage(imgPath, holder.getTeacherImage(),
							displayOptions, imageListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					holder.getTeacherImage().setImageResource(
							R.drawable.main_class_icon);
				} catch (Exception e) {
				}
			}
			// Order matters: showNewBadge runs after setExpanded and can hide openIcon again for
			// recently opened courseware.
			holder.setExpanded(cwareInfo.getMobileOpen().equals("1"));
			holder.showNewBadge(cwareInfo.getOpenTime());
		}
		return holder.getView();
	}

	/**
	 * 是否可以选中
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	/**
	 * 图片显示的设置
	 */
	private void init() {
		imageLoader = ImageLoader.getInstance();
		// Stub, empty-URI and failure cases all use the same drawable; resetViewBeforeLoading
		// clears a recycled ImageView before the new load, and images are cached in memory and on
		// disc.
		displayOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.main_class_icon)
				.showImageForEmptyUri(R.drawable.main_class_icon)
				.showImageOnFail(R.drawable.main_class_icon)
				.cacheInMemory()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)
				.resetViewBeforeLoading().build();

		imageListener = new FadeInImageListener();
	}

	/**
	 * Fades a thumbnail in only the first time its URL finishes loading; later completions for the
	 * same URL display without animation.
	 */
	public static class FadeInImageListener extends SimpleImageLoadingListener {
		/**
		 * Static, so the record of already-faded URLs is shared by every adapter instance for the
		 * life of the process; wrapped as a synchronized list.
		 */
		static final List<String> loadedUrls = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A null bitmap is ignored and its URL is not recorded, so a later successful load
			// still fades in.
			if (loadedImage != null) {
				// The cast relies on the loader being handed an ImageView, as getChildView does.
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					loadedUrls.add(imageUri);
				}
			}
		}
	}

	/**
	 * 课件的视图
	 */
	private class CourseWareViewHolder extends
			ExpandableItem<CwareList, CwareInfo> {
		TextView teacherName;
		TextView titleView;
		ImageView teacherImage;
		ImageView openIcon;
		ImageView newIcon;
		View arrow;
		ProgressBar progressBar;
		TextView progressText;
		View progressContainer;

		/**
		 * Inflates cware_item and finds each widget once through the inherited view.
		 */
		public CourseWareViewHolder() {
			super(View.inflate(context, R.layout.cware_item, null));
			teacherName = (TextView) view.findViewById(R.id.teachername);
			titleView = (TextView) view
					.findViewById(R.id.course_listview_title);
			teacherImage = (ImageView) view.findViewById(R.id.teacher_img);
			openIcon = (ImageView) view.findViewById(R.id.main_class_open);
			newIcon = (ImageView) view.findViewById(R.id.main_class_new);
			arrow = view.findViewById(R.id.arrow);
			progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
			progressText = (TextView) view.findViewById(R.id.tv_progress);
			progressContainer = view.findViewById(R.id.bar_container);
		}

		/**
		 * The arrow stays visible either way; only openIcon depends on the flag and is hidden when
		 * the courseware is open (flag "1").
		 */
		public void setExpanded(boolean expanded) {
			if (expanded) {
				openIcon.setVisibility(View.GONE);
				arrow.setVisibility(View.VISIBLE);
			} else {
				openIcon.setVisibility(View.VISIBLE);
				arrow.setVisibility(View.VISIBLE);
			}
		}

		public void showNewBadge(String strDate) {
			try {
				// Hidden first so a recycled row without a recent date does not keep the badge.
				newIcon.setVisibility(View.GONE);
				if (StringUtil.isNotEmpty(strDate)
						&& !strDate.equalsIgnoreCase("null")) {
					Date date = DateUtil.parseDate(strDate);
					Date dateNow = new Date();
					// Whole-day difference between now and the open time, each truncated to UTC
					// days. For example, opened 29 days ago gives 29 < 30, so the badge shows; a
					// future date gives a negative count and also shows it.
					long numDate = dateNow.getTime() / 1000 / 3600 / 24
							- date.getTime() / 1000 / 3600 / 24;
					boolean showNew = numDate < 30;
					if (showNew) {
						// A new item also hides openIcon, overriding setExpanded, and sets the
						// lecturer text to black.
						openIcon.setVisibility(View.GONE);
						arrow.setVisibility(View.VISIBLE);
						teacherName.setTextColor(Color.BLACK);
						newIcon.setVisibility(View.VISIBLE);
					} else {
						newIcon.setVisibility(View.GONE);
					}
				}
			} catch (Exception e) {
				// Parse failures and other errors are only logged, and the badge stays hidden from
				// the reset above.
				LogUtil.error(logTag, e.toString());
			}
		}

		public ImageView getTeacherImage() {
			return teacherImage;
		}
	}

	/**
	 * 课程的视图
	 * 
	 */
	public class MajorGroupViewHolder extends
			ExpandableItem<CwareList, CwareInfo> {
		public TextView majorName;
		public ImageView groupIcon;

		/**
		 * Inflates major_group_item for a course header row.
		 */
		public MajorGroupViewHolder() {
			super(View.inflate(context, R.layout.major_group_item, null));
			majorName = (TextView) view.findViewById(R.id.major_name);
			groupIcon = (ImageView) view.findViewById(R.id.group_icon);
		}
	}
}
