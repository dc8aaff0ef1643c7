/*
 * List adapter for event rows. getView reads each LessonItem's getContent() as an image URL,
 * getCount() as a state code, getId() as a number and getTitle() and getLink() as start and end
 * date strings. The state code picks one of three fixed styles for icons, colors and text.
 * updateItems swaps the whole list and redraws. The items list is public and read directly by
 * getCount and getView, so it must be non-null whenever the adapter is attached.
 */
package com.obdera.chinaacc.phone.single.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.single.model.LessonItem;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.util.DateUtil;

import java.util.Date;
import java.util.List;

public class HeatEventAdapter extends BaseAdapter {

	private Context context;
	public List<LessonItem> items;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;

	public HeatEventAdapter(Context context, List<LessonItem> items) {
		this.context = context;
		this.items = items;
		// The options use the banner drawable as the stub, empty-URI and failure image, cache in
		// memory and on disk, scale exactly, and reset the view before loading so a recycled row
		// does not keep its old picture.
		imageLoader = ImageLoader.getInstance();
		// 显示图片配置
		displayOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.course_img_banner)
				.showImageForEmptyUri(R.drawable.course_img_banner)
				.showImageOnFail(R.drawable.course_img_banner).cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading().build();
	}

	@Override
	public int getCount() {
		return items.size();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_heat_event, null);
		}
		// The holder is built on the first bind of each inflated view and kept in its tag, so the
		// lookups run once per view.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.iv_event_icon);
			holder.stateIconView = (ImageView) convertView
					.findViewById(R.id.iv_event_state);
			holder.readNumIconView = (ImageView) convertView
					.findViewById(R.id.iv_event_read_num);
			holder.stateText = (TextView) convertView
					.findViewById(R.id.tv_event_state);
			holder.readNumText = (TextView) convertView
					.findViewById(R.id.tv_event_read_num);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.tv_event_time);
			holder.goText = (TextView) convertView
					.findViewById(R.id.tv_event_go);
			convertView.setTag(holder);
		}
		LessonItem course = items.get(position);
		// Appending "" turns a null getContent() into the string "null".
		String imgUrl = course.getContent() + "";
		imageLoader.displayImage(imgUrl, holder.iconView, displayOptions,
				null);
		// getCount() picks the style: 1, 2 and 3 each set every field of the row, and any other
		// value leaves the recycled row's views as they were.
		switch (course.getCount()) {
		case 1:
			holder.readNumIconView.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.rmhd_icon_rensh));
			// getId() is shown as the number beside the reading icon.
			holder.readNumText.setText(course.getId() + "");
			holder.readNumText.setTextColor(Color.parseColor(""));
			holder.stateIconView.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.rmhd_icon_time_yure));
			holder.stateText.setText("");
			holder.stateText.setTextColor(ThemeColor.themeColor);
			// The time range is start and end, each formatted as yyyy.MM.dd, e.g.
			// "2014.01.02-2014.01.09"; a null end date yields "2014.01.02-".
			holder.timeText.setText(formatDate(course.getTitle()) + "-"
					+ formatDate(course.getLink()));
			holder.timeText.setTextColor(Color.parseColor(""));
			holder.goText.setBackgroundColor(ThemeColor.themeColor);
			holder.goText.setText("");
			break;
		case 2:
			holder.readNumIconView.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.rmhd_icon_rensh));
			holder.readNumText.setText(course.getId() + "");
			holder.readNumText.setTextColor(Color.parseColor(""));
			holder.stateIconView.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.rmhd_icon_time_jinxing));
			holder.stateText.setText("");
			holder.stateText.setTextColor(Color.parseColor(""));
			holder.timeText.setText(formatDate(course.getTitle()) + "-"
					+ formatDate(course.getLink()));
			holder.timeText.setTextColor(Color.parseColor(""));
			holder.goText.setBackgroundColor(ThemeColor.themeColor);
			holder.goText.setBackgroundColor(ThemeColor.themeColor);
			holder.goText.setText("");
			break;
		case 3:
			// State 3 uses its own pair of icons, and its button background does not use the theme
			// color.
			holder.readNumIconView.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.rmhd_icon_rensh_guoqi));
			holder.readNumText.setText(course.getId() + "");
			holder.readNumText.setTextColor(Color.parseColor(""));
			holder.stateIconView.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.rmhd_icon_time_guoqi));
			holder.stateText.setText("");
			holder.stateText.setTextColor(Color.parseColor(""));
			holder.timeText.setText(formatDate(course.getTitle()) + "-"
					+ formatDate(course.getLink()));
			holder.timeText.setTextColor(Color.parseColor(""));
			holder.goText.setBackgroundColor(Color.parseColor(""));
			holder.goText.setText("");
			break;

		}

		return convertView;

	}

	/**
	 * 格式化日期时间 2014.01.02
	 */
	public String formatDate(String dateTime) {
		String day = "";
		if (dateTime != null) {
			Date date = DateUtil.parseDateTime(dateTime);
			day = DateUtil.format(date, "yyyy.MM.dd");
		}
		return day;
	}

	/**
	 * isFresh is not read; the field takes the passed list reference, and notifyDataSetChanged
	 * redraws every row.
	 */
	public void updateItems(List<LessonItem> items, boolean isFresh) {
		this.items = items;
		notifyDataSetChanged();
	}

	class ViewHolder {
		public ImageView iconView;
		public ImageView stateIconView;
		public ImageView readNumIconView;
		public TextView stateText;
		public TextView readNumText;
		public TextView timeText;
		public TextView goText;
	}

}
