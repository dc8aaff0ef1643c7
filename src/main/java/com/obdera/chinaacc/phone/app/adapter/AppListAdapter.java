/*
 * Binds recommendation entries (ResponseInfo) to inflated list_item rows. The superclass owns a
 * BaseRequest of type REQUEST_RECOMMEND that supplies the data, asks createHolder for a
 * RecommendHolder per row, and then calls bindView to fill it. Each row shows the entry's type
 * text parsed as HTML and an icon that ImageLoader loads from the entry's remark URL. A single
 * static listener fades an icon in only the first time its URL finishes loading.
 */
package com.obdera.chinaacc.phone.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.obdera.chinaacc.phone.R;
import com.obdera.frame.account.ExpandableItem;
import com.obdera.frame.adapter.DataListAdapter;
import com.obdera.frame.config.RequestType;
import com.obdera.frame.data.BaseRequest;
import com.obdera.frame.model.ResponseInfo;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class AppListAdapter extends DataListAdapter<ResponseInfo> {

	private DisplayImageOptions options;
	private ImageLoadingListener loadingListener;

	public AppListAdapter(Context context) {
		super(context, new BaseRequest<ResponseInfo>(
				RequestType.REQUEST_RECOMMEND));
		// The placeholder and the failure image are the same drawable, and bitmaps are cached in
		// memory and on disk so a recycled row that is bound again can reuse them.
		this.options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.recommend_app1)
				.showImageOnFail(R.drawable.recommend_app1)
				// 设置仅仅在加载出错的时候显示
				.cacheInMemory()
				.cacheOnDisc()
				// 保存到磁盘
				.build();
		// One listener instance is shared by every row this adapter binds.
		this.loadingListener = new ImageFadeListener();

	}

	@Override
	protected ExpandableItem createHolder() {
		return new RecommendHolder();
	}

	@Override
	protected void bindView(ExpandableItem convertView, ResponseInfo dataSource) {

		RecommendHolder holder = (RecommendHolder) convertView;

		// A null entry leaves the holder's previous title and icon untouched.
		if (dataSource != null) {
			holder.titleView.setText(Html.fromHtml(dataSource.getType()));
			String iconUrl = dataSource.getRemark();

			if (!TextUtils.isEmpty(iconUrl)) {
				ImageLoader.getInstance().displayImage(iconUrl, holder.iconView, options,
						loadingListener);

			} else {
				// Without a URL the placeholder is set directly, which also replaces an icon left
				// over from a recycled row.
				holder.iconView.setImageResource(R.drawable.recommend_app1);
			}
		}

	}

	class RecommendHolder extends ExpandableItem<Object, Object> {
		TextView titleView;
		ImageView iconView;

		public RecommendHolder() {
			super(View.inflate(context, R.layout.list_item, null));
			titleView = (TextView) view.findViewById(R.id.app_name);
			iconView = (ImageView) view.findViewById(R.id.app_icon);
		}
	}

	private static class ImageFadeListener extends SimpleImageLoadingListener {
		/**
		 * Static, so remembered URLs outlive any single adapter and are never removed; the
		 * synchronized wrapper guards each individual add or contains.
		 */
		static final List<String> loadedUrls = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				// Example: the first completed load of a URL animates for 1000 ms; later
				// completions of that same URL, for instance when a row is rebound, show the
				// bitmap without the fade.
				boolean firstDisplay = !loadedUrls.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 1000);
					loadedUrls.add(imageUri);
				}
			}
		}
	}
}
