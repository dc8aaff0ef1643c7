/*
 * Grid adapter for PromptData items that shows a title, a label and an icon loaded through the
 * shared Universal Image Loader. If nothing else has initialised that loader yet, this adapter
 * initialises it with defaults. It holds its own copy of the data, which updateItems replaces
 * before notifying the grid to redraw.
 */
package com.obdera.chinaacc.phone.find.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import android.animation.ObjectAnimator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obdera.acc.classroom.sdk.util.StringUtil;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.find.model.PromptData;
import com.obdera.chinaacc.phone.single.view.ImageLoadListener;

import java.util.ArrayList;
import java.util.List;

public class FindGridAdapter extends BaseAdapter {
	private Context context;
	private List<PromptData> items = new ArrayList<PromptData>();

	public FindGridAdapter(Context context, List<PromptData> data) {
		this.context = context;

		// 加载数据
		items.clear();
		if (data != null) {
			// Copies into the adapter's own list, so later changes to the caller's list do not
			// reach the grid until updateItems is called.
			items.addAll(new ArrayList<PromptData>(data));
		}
		// 图片加载器初始化
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
			ImageLoader.getInstance().init(config);
		}
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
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
		ViewHolder viewHolder;
		// New cells get a holder stored in the view's tag, and recycled cells reuse it. Every
		// bound field is therefore overwritten below.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_find_dynamic, null);
			viewHolder.titleView = (TextView) convertView.findViewById(R.id.tv_title);
			viewHolder.explainView = (TextView) convertView.findViewById(R.id.tv_explain);
			viewHolder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		final PromptData data = items.get(position);

		viewHolder.titleView.setText(data.title);

		viewHolder.explainView.setText(data.label);

		// message becomes the image URI, or null when absent. On a successful load, the icon flips
		// in around the X axis from -90 to 0 degrees over 500 ms.
		ImageLoader.getInstance().displayImage(data.message == null ? null : data.message.toString(), viewHolder.iconView, new ImageLoadListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				// An empty URI or a missing bitmap leaves the view as the loader set it.
				if (!StringUtil.isEmpty(imageUri)) {
					if (loadedImage != null) {
						ImageView imageView = (ImageView) view;
						imageView.setImageBitmap(loadedImage);
						ObjectAnimator anim = ObjectAnimator.ofFloat(imageView, "rotationX", -90f, 0f);
						anim.setDuration(500L);
						anim.start();
					}
				}

			}
		});
		return convertView;
	}

	// 更新数据源
	public void updateItems(List<PromptData> data) {
		items.clear();
		if (data != null) {
			// Same copy as in the constructor; notifyDataSetChanged follows so the grid rebinds
			// its visible cells.
			items.addAll(new ArrayList<PromptData>(data));
		}
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView titleView;
		TextView explainView;
		ImageView iconView;
	}
}
