/*
 * Grid adapter for nearby users. Each Topic cell shows an avatar loaded by Universal Image Loader,
 * a name, a sex icon and a distance band text. getView reuses views through a holder kept in the
 * tag and falls back to a bundled avatar drawable when the URL is empty. It parses the distance
 * string to an int, and formatDistance then maps it to one of eleven bands. Every cell is reported
 * enabled.
 */
package com.obdera.chinaacc.phone.single.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.single.model.Topic;
import com.obdera.chinaacc.phone.single.view.ImageLoadListener;
import com.obdera.frame.log.LogUtil;

import java.util.List;

public class NearbyUserAdapter extends BaseAdapter implements ListAdapter {

	private LayoutInflater inflater;
	private List<Topic> items;
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private ImageLoadingListener listener;

	public NearbyUserAdapter(List<Topic> items, Context context) {
		super();
		this.context = context;
		inflater = LayoutInflater.from(context);
		this.items = items;

		imageLoader = ImageLoader.getInstance();
		// 显示图片配置
		displayOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.head_gender_boy)
				.showImageForEmptyUri(R.drawable.head_gender_boy)
				.showImageOnFail(R.drawable.head_gender_boy).cacheInMemory().cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading().build();
		// One ImageLoadListener instance is shared by the loads of all cells.
		listener = new ImageLoadListener();

	}

	@Override
	public int getCount() {
		// The list must be non-null while the adapter is attached.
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
	public boolean isEnabled(int position) {
		// Every position is reported enabled, so each cell takes clicks and selection.
		return true;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {

			convertView = inflater.inflate(
					R.layout.nearby_user_gridview_item, null);

			holder = new ViewHolder();

			holder.nameText = (TextView) convertView
					.findViewById(R.id.user_name);
			holder.sexIconView = (ImageView) convertView
					.findViewById(R.id.im_find_sex);
			holder.distanceText = (TextView) convertView
					.findViewById(R.id.user_distance);
			holder.avatarView = (ImageView) convertView
					.findViewById(R.id.head_image);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		String url = items.get(position).getIconUrl();
		LogUtil.info("info", "position:" + position + "  url:" + url);
		if (!TextUtils.isEmpty(url)) {
			// Loader exceptions are caught and printed so one bad URL does not stop the grid from
			// drawing.
			try {
				imageLoader.displayImage(url, holder.avatarView, displayOptions,
						listener);
			} catch (Exception e) {

				e.printStackTrace();

			}
		} else {
			// With no URL the default avatar is set directly, replacing any image left from a
			// recycled cell.
			holder.avatarView.setImageDrawable(context.getResources()
					.getDrawable(R.drawable.head_gender_boy));

		}

		holder.nameText.setText(items.get(position).getUserName());
		// Visibility is reset to VISIBLE first because a recycled cell may have been made
		// INVISIBLE; sex values that match neither branch hide the icon.
		holder.sexIconView.setVisibility(View.VISIBLE);
		if ("".equals(items.get(position).getSex())) {
			holder.sexIconView.setImageResource(R.drawable.find_icon_nan);
		} else if ("".equals(items.get(position).getSex())) {
			holder.sexIconView.setImageResource(R.drawable.find_icon_nv);
		} else {
			holder.sexIconView.setVisibility(View.INVISIBLE);
		}
		int distance;
		// A missing or non-numeric distance becomes 100000, which formatDistance puts in its top
		// band of 10000 and above.
		try {
			distance = Integer.parseInt(items.get(position).getDistance());
		} catch (Exception e) {

			e.printStackTrace();
			distance = 100000;
		}

		String disStr = formatDistance(distance);

		holder.distanceText.setText(disStr);

		return convertView;

	}

	/**
	 * Returns the text of the first band whose upper bound the distance is below, e.g. 250 falls
	 * in the under-300 band and 1000 in the under-2000 band. Negative values land in the first
	 * band, and the last check catches 10000 and up.
	 */
	public String formatDistance(int distance) {
		String str = "";
		if (distance < 100) {
			str = "";
		} else if (distance < 300) {
			str = "";
		} else if (distance < 500) {
			str = "";
		} else if (distance < 700) {
			str = "";
		} else if (distance < 1000) {
			str = "";
		} else if (distance < 2000) {
			str = "";
		} else if (distance < 3000) {
			str = "";
		} else if (distance < 5000) {
			str = "";
		} else if (distance < 7000) {
			str = "";
		} else if (distance < 10000) {
			str = "";

		} else if (distance >= 10000) {
			str = "";
		}

		return str;
	}

	static class ViewHolder {
		ImageView avatarView;
		TextView nameText;
		TextView distanceText;
		ImageView sexIconView;

	}

}
