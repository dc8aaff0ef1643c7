/*
 * Feeds a looping banner ViewPager from a ListRequest of type Banner through DataPagerAdapter.
 * getCount reports two more pages than there are data items, so position 0 mirrors the last item
 * and the final position mirrors the first, and instantiateItem maps each page position back to a
 * data index. Page views are inflated into the views list whenever data arrives or loading fails,
 * and each page's view is looked up there by its position. When the network is available, tapping
 * a banner image opens its label URL in CreditActivity or BannerActivity.
 */
package com.obdera.chinaacc.phone.app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.app.ui.BannerActivity;
import com.obdera.chinaacc.phone.course.model.Category;
import com.obdera.chinaacc.phone.duiba.CreditActivity;
import com.obdera.frame.util.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图(Banner)的分页适配器
 */
public class BannerDataLoader extends DataPagerAdapter<Category> {

	private Context context;
	/**
	 * Page views indexed by pager position; each createPageViews call appends to this list and
	 * nothing clears it.
	 */
	private List<View> views = new ArrayList<View>();
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	public BannerDataLoader(Context context) {
		super(RequestType.Banner);
		init(context);
	}

	private void init(Context context) {
		this.context = context;
		this.imageLoader = ImageLoader.getInstance();
		this.options = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.course_img_banner)
				// 设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.course_img_banner)
				// 设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.course_img_banner)
				// 设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading()
				.build();
	}

	@Override
	public void onDataChanged() {
		// Views are created before super notifies the pager, so instantiateItem can find them when
		// the pager rebuilds its pages.
		createPageViews();
		super.onDataChanged();
	}

	@Override
	public int getCount() {
		// Two wrap-around pages are added; with 3 banners the pager has 5 pages.
		return super.getCount() + 2;
	}

	@Override
	public void onError(Throwable tr) {
		// Views are still created on error; with no data getCount is 2, so four views are
		// inflated.
		createPageViews();
		super.onError(tr);
	}

	private void createPageViews() {
		try {
			// getCount already includes the two wrap pages, so this inflates the data count plus
			// four views; 3 banners give 7 views for 5 pager positions.
			int count = getCount() + 2;
			for (int i = 0; i < count; i++) {
				View view = View.inflate(context,
						R.layout.home_information_item, null);
				views.add(view);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		boolean matches = false;
		try {
			// Delegates to the identity check; any exception yields false.
			matches = super.isViewFromObject(arg0, arg1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return matches;
	}

	@Override
	public void destroyItem(View view, int position, Object object) {
		try {
			((ViewPager) view).removeView(views.get(position));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public Object instantiateItem(View view, final int position) {
		View returnView = null;
		try {
			int dataIndex = 0;

			// Example with 3 items: position 0 shows item 2, positions 1 to 3 show items 0 to 2,
			// and position 4 shows item 0.
			if (position == 0)
				dataIndex = super.getCount() - 1;
			else if (position == super.getCount() + 1)
				dataIndex = 0;
			else
				dataIndex = position - 1;

			final Category category = loader.getItem(dataIndex);
			if (category != null) {
				// The category's code is used as the image URL and its label as the link opened on
				// tap.
				String imgUrl = category.getCode();
				if (!TextUtils.isEmpty(imgUrl)) {
					try {
						ImageView iv = (ImageView) views.get(position)
								.findViewById(R.id.imageview);
						imageLoader.displayImage(imgUrl, iv, options, null);
						iv.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (NetworkUtil.isNetworkAvailable(context)) {
									// A label counts as a link only if it is non-null, not the
									// text "null", not empty and does not contain ".jpg";
									// otherwise the tap does nothing.
									if (category.getLabel() != null
											&& !"null".equals(category
													.getLabel())
											&& !"".equals(category.getLabel())
											&& !category.getLabel().contains(
													".jpg")) {
										// Labels containing this host go to CreditActivity under
										// the extra bannerUrl; all other labels go to
										// BannerActivity under url in a bundle.
										if (category.getLabel().contains(
												"www.duiba.com.cn")) {
											Intent intent = new Intent(
													BannerDataLoader.this.context,
													CreditActivity.class);
											intent.putExtra("bannerUrl",
													category.getLabel());
											BannerDataLoader.this.context
													.startActivity(intent);
										} else {
											Intent intent = new Intent(
													BannerDataLoader.this.context,
													BannerActivity.class);
											Bundle bundle = new Bundle();
											bundle.putString("url",
													category.getLabel());
											intent.putExtras(bundle);
											BannerDataLoader.this.context
													.startActivity(intent);

										}

									}
								}
							}
						});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				((ViewPager) view).addView((views.get(position)));
			}
			returnView = views.get(position);

		} catch (Exception e) {
			e.printStackTrace();
			// After any failure the first view is returned as the page object.
			returnView = views.get(0);
		}
		return returnView;

	}
}
