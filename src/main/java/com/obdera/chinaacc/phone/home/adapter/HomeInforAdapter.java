/*
 * Lists CourseBrief entries as home_infor_item rows whose title comes from getCover. An entry
 * whose getStartTime is "0" shows a dot and one text color. Any other entry shows a left image in
 * another color, loaded from the URL in getTeacher, or image_jianggou when that URL is empty.
 * Images load through the shared ImageLoader, with options set once in initialize and a listener
 * that fades each URI in only on its first completion.
 */
package com.obdera.chinaacc.phone.home.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.home.model.CourseBrief;
import com.obdera.frame.activity.BaseApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 栏目分页资讯数据的Adapter
 * 
 */
public class HomeInforAdapter extends BaseAdapter {

	private List<CourseBrief> items = new ArrayList<CourseBrief>();
	private Context context;
	private ImageLoader imageLoader;
	private DisplayImageOptions displayOptions;
	private ImageLoadingListener imageListener;

	public HomeInforAdapter(Context context, List<CourseBrief> items) {
		super();
		this.context = context;
		// Kept by reference, and getCount calls size on it with no null check, so the list passed
		// in must not be null.
		this.items = items;
		initialize();
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		return this.items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private static class InforViewHolder {
		ImageView dotImage;// 如果是未开课前面的点图标
		ImageView barLeftImage;//如果是开课后前面的图片
		TextView titleText;// 标题
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		InforViewHolder holder = null;
		if (convertView == null) {
			holder = new InforViewHolder();
			// A null context is replaced by BaseApplication.appContext. Because the field itself
			// is overwritten, the color lookups below use the same fallback.
			if (context == null) {
				context = BaseApplication.appContext;
			}
			convertView = View.inflate(this.context,
					R.layout.home_infor_item, null);
			holder.dotImage = (ImageView) convertView.findViewById(R.id.dot_bar);
			holder.barLeftImage = (ImageView) convertView
					.findViewById(R.id.bar_left);
			holder.titleText = (TextView) convertView
					.findViewById(R.id.bar_title);
			convertView.setTag(holder);
		} else {
			holder = (InforViewHolder) convertView.getTag();
		}
		CourseBrief course = items.get(position);
		//设置标题
		holder.titleText.setText(course.getCover());
		//设置图片或点
		String imageUrl = course.getTeacher();
		// Compared with "0".equals, so a null start time takes the else branch and shows the
		// image.
		if ("0".equals(course.getStartTime()) ) {
			holder.dotImage.setVisibility(View.VISIBLE);
			holder.barLeftImage.setVisibility(View.GONE);
			holder.titleText.setTextColor(context.getResources().getColor(R.color.exam_chapter_name));
		} else {
			holder.dotImage.setVisibility(View.GONE);
			holder.barLeftImage.setVisibility(View.VISIBLE);
			holder.titleText.setTextColor(context.getResources().getColor(R.color.zhaq_hang_text));
			//开课后的消息显示如果有图片就显示图片，如果没图片就显示默认图标
			if (!"".equals(imageUrl)) {
				try {
					imageLoader.displayImage(imageUrl, holder.barLeftImage,
							displayOptions, imageListener);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {

				try {
					holder.barLeftImage.setImageResource(R.drawable.image_jianggou);
				} catch (Exception e) {
					// 可能因为OOM发生异常
				}
			}
		}
			
		return convertView;
	}

	/**
	 * Called from the constructor, before any getView. The stub, empty-URI and failure images are
	 * all image_jianggou. Results are cached in memory and on disc and scaled EXACTLY, and the
	 * view is reset before each load so a recycled row does not keep an old picture.
	 */
	private void initialize() {
		imageLoader = ImageLoader.getInstance();
		// 各状态下均以默认图标占位
		displayOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.image_jianggou).showImageForEmptyUri(R.drawable.image_jianggou)
				.showImageOnFail(R.drawable.image_jianggou)
				.cacheInMemory()
				.cacheOnDisc()
				.imageScaleType(ImageScaleType.EXACTLY)// 可以确定图片的展现类型
				.resetViewBeforeLoading()
				.build();// 构建完成
		imageListener = new InforImageListener();
	}

	// 图片加载监听
	private static class InforImageListener extends SimpleImageLoadingListener {
		/**
		 * Shared by every instance of this adapter: each URI fades in over 1000 ms the first time
		 * a non-null bitmap completes for it, and is then recorded here so later loads appear
		 * without the fade.
		 */
		static final List<String> loadedUris = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !loadedUris.contains(imageUri);
				if (firstDisplay) {
					// 图片淡入效果
					FadeInBitmapDisplayer.animate(imageView, 1000);
					loadedUris.add(imageUri);
				}
			}
		}
	}
}
