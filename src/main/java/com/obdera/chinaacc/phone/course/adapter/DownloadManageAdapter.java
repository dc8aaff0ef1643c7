/*
 * Binds download-management cells, each showing a courseware name and a thumbnail taken from a
 * PlayInfo. An entry whose name is null is drawn blank but still keeps its space. The thumbnail
 * URL comes from getRemark() and is loaded through Universal Image Loader only when FileDownloader
 * accepts it as a valid URL; an empty value shows the default icon.
 */
package com.obdera.chinaacc.phone.course.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.course.model.PlayInfo;
import com.obdera.frame.util.FileDownloader;
import com.obdera.frame.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.List;

public class DownloadManageAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<PlayInfo> items;
	private DisplayImageOptions displayOptions;
	private ImageLoader imageLoader;

	/**
	 * Keeps the given list by reference, so later changes to it appear after notifyDataSetChanged.
	 */
	public DownloadManageAdapter(Context context, List<PlayInfo> downloadCware) {
		inflater = LayoutInflater.from(context);
		items = downloadCware;
		imageLoader = ImageLoader.getInstance();
		// The same drawable covers the stub, empty and failure cases; the reset option clears
		// recycled views before loading.
		displayOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.main_class_icon)
				.showImageForEmptyUri(R.drawable.main_class_icon)
				.showImageOnFail(R.drawable.main_class_icon).cacheInMemory()
				.cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading().build();

	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DownloadManageViewHolder holder;
		if (convertView == null) {
			holder = new DownloadManageViewHolder();
			convertView = inflater.inflate(R.layout.download_manage_item, null);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.download_cware_name);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.grid_class_teaimg);
			convertView.setTag(holder);
		} else { // 复用旧的ViewHolder
			holder = (DownloadManageViewHolder) convertView.getTag();
		}
		PlayInfo playInfo = items.get(position);
		// INVISIBLE rather than GONE keeps the cell's size for entries with no name.
		if (playInfo.getCwareName() == null) {
			holder.nameView.setVisibility(View.INVISIBLE);
			holder.imageView.setVisibility(View.INVISIBLE);
		} else {
			holder.nameView.setVisibility(View.VISIBLE);
			holder.imageView.setVisibility(View.VISIBLE);
			holder.nameView.setText(playInfo.getCwareName());
			String imageUrl = playInfo.getRemark();
			if (StringUtil.isNotEmpty(imageUrl)) {
				if (FileDownloader.isValidUrl(imageUrl)) {
					try {
						// No listener is passed, so these images appear without the fade-in used
						// by the course list.
						imageLoader.displayImage(imageUrl, holder.imageView, displayOptions,null);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// 用默认的图片
				holder.imageView.setImageResource(R.drawable.main_class_icon);
			}
		}
		return convertView;
	}
}
