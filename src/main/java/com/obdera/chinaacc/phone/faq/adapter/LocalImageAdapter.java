/*
 * Lists photo albums for choosing local images: each LocalImage is one bucket row showing its
 * first image as the cover, the bucket name and its image count. Views are cached in a holder on
 * the recycled row, and all three are rebound on every call.
 */
package com.obdera.chinaacc.phone.faq.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.image.FaqImageLoader;
import com.obdera.chinaacc.phone.faq.entity.LocalImage;

import java.util.List;

/**
 * 展示图片所在bucket列表的adapter
 */
public class LocalImageAdapter extends BaseAdapter {

	private Context context;
	private List<LocalImage> buckets;

	public LocalImageAdapter(Context context, List<LocalImage> buckets) {
		this.context = context;
		this.buckets = buckets;
	}

	@Override
	public int getCount() {
		return buckets.size();
	}

	@Override
	public Object getItem(int position) {
		return buckets.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		BucketViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_bucket_list, null);
			// 对convertView的findViewById进行初始化
			holder = new BucketViewHolder();
			holder.cover = (ImageView) convertView.findViewById(R.id.cover);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.count = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (BucketViewHolder) convertView.getTag();
		}

		// The cover comes from the bucket's first image, loaded through FaqImageLoader using both
		// its URL and its local path. An empty or null image list clears the cover so a recycled
		// row does not show another album's picture.
		final LocalImage bucket = buckets.get(position);
		if (bucket.imageList != null && bucket.imageList.size() > 0) {
			String url = bucket.imageList.get(0).getUrl();
			String localPath = bucket.imageList.get(0).getPath();
			FaqImageLoader.getInstance(context).displayImage(holder.cover, url, localPath);
		} else {
			holder.cover.setImageBitmap(null);
		}

		holder.title.setText(bucket.bucketName);
		// The count gets the unit 张 appended, e.g. 12 shows as "12张".
		holder.count.setText(bucket.count + "张");
		return convertView;
	}

	@Override
	public int getItemViewType(int position) {
		return super.getItemViewType(position);
	}

	/**
	 * 提供对Listview 提供ViewHolder 复用convertView中的View
	 */
	static class BucketViewHolder {
		private ImageView cover;
		private TextView title;
		private TextView count;
	}

}
