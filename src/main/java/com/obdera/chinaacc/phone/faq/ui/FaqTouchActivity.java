/*
 * Full-screen swipeable image viewer. It reads from the intent a list of image URLs or local
 * paths, a start index, and the on-screen bounds of the image that was tapped. It builds one
 * SmoothPhoto per image in advance; the pager adapter adds and removes those same views, and only
 * the start page zooms in from the bounds. A tap or the back key zooms the current page back out,
 * and the activity finishes when that animation reports completion. When there is more than one
 * image, a row of dots marks the current page.
 */
package com.obdera.chinaacc.phone.faq.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.faq.view2.FaqBounds;
import com.obdera.chinaacc.phone.faq.view2.FaqLocalImageViewPager;
import com.obdera.chinaacc.phone.faq.view2.SmoothPhoto;
import com.obdera.classroom.faq.image.PhotoAttacher;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.ViewUtil;

import java.util.ArrayList;
import java.util.List;

public class FaqTouchActivity extends BaseActivity {
	/**
	 * Shows a stub image while loading, decodes to RGB_565 (2 bytes per pixel instead of 4),
	 * caches in memory and on disk, scales exactly, and clears the view before each load.
	 */
	private DisplayImageOptions					displayOptions;
	private List<String>		imageUrls;
	private boolean				isLocal;
	/**
	 * Read from the "from" extra, where a missing value gives 0 rather than this initial 1.
	 */
	private int					source	= 1;
	private int					index	= 0;
	/**
	 * All photos share this origin rectangle, so closing from any page zooms back to the same
	 * place.
	 */
	private FaqBounds				locations;
	private ArrayList<SmoothPhoto>	photos;
	private FaqLocalImageViewPager	viewPager;
	private LinearLayout		dotContainer;
	
	@Override
	protected void setupLayout() {
		setContentView(R.layout.faq_newtouch_layout);
	}
	
	@Override
	protected void initData() {
	}
	
	@Override
	protected void initViews() {
		photos = new ArrayList<SmoothPhoto>();
		viewPager = (FaqLocalImageViewPager) findViewById(R.id.faq_image_viewpager);
		dotContainer = (LinearLayout) findViewById(R.id.faq_image_doteroot);
		initPhotos();
	}
	
	@Override
	protected void bindListeners() {
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// onPageScrolled reports the page at the left edge, so while dragging toward the
				// next page the current dot stays lit until the swipe settles.
				highlightDot(position);
			}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
			
			@Override
			public void onPageSelected(int arg0) {
			}
		});
	}
	
	@Override
	protected void loadData() {
		
	}
	
	private void initPhotos() {
		displayOptions = new DisplayImageOptions.Builder()
				.showStubImage(R.drawable.bright_volume_bg)
				.bitmapConfig(Bitmap.Config.RGB_565).cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading().build();
		Intent intent = getIntent();
		isLocal = intent.getBooleanExtra("isLocal", false);
		source = intent.getIntExtra("from", 0);
		// The "images" and "locs" extras are required; if either is missing, the loop below throws
		// a NullPointerException.
		imageUrls = (List<String>) this.getIntent().getExtras().get("images");
		index = intent.getIntExtra("index", 0);
		locations = (FaqBounds) intent.getSerializableExtra("locs");
		for (int i = 0; i < imageUrls.size(); i++) {
			SmoothPhoto smoothphoto = new SmoothPhoto(this);
			ViewPager.LayoutParams params = new ViewPager.LayoutParams();
			params.height = ViewPager.LayoutParams.FILL_PARENT;
			params.width = ViewPager.LayoutParams.FILL_PARENT;
			smoothphoto.setOriginalInfo(locations.left, locations.top, locations.right, locations.bottom);
			// Only the start page animates in; the others skip the transform so they appear fully
			// shown when swiped to.
			if (i == index){
				smoothphoto.transformIn();
			}else{
				smoothphoto.skipTransform();
			}
				smoothphoto.setOnViewTapListener(new PhotoAttacher.OnViewTapListener() {
				@Override
				public void onViewTap(View arg0, float arg1, float arg2) {
					closeWithZoom();
				}
			});
			smoothphoto.setLayoutParams(params);
			photos.add(smoothphoto);
		}
		setupPager();
	}
	
	private void closeWithZoom() {
		int currentPosition = viewPager.getCurrentItem();
		SmoothPhoto smoothphoto = photos.get(currentPosition);
		smoothphoto.transformOut();
		smoothphoto.setOntransformListener(new SmoothPhoto.OnTransformListener() {
			
			@Override
			public void onTransformComplete(int state) {
				if (state == SmoothPhoto.STATE_OUT) {
					// The activity finishes only when the state reaches STATE_OUT. Passing 0, 0
					// suppresses the window animation, because the zoom-out has already played.
					finish();
					overridePendingTransition(0, 0);
				}
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		closeWithZoom();
	}
	
	private void setupPager() {
		ArrayList<String> list = (ArrayList<String>) imageUrls;
		ImagePagerAdapter imageAdapter = new ImagePagerAdapter();
		viewPager.setAdapter(imageAdapter);
		viewPager.setCurrentItem(index);
		// Dots are built only when there is more than one image; highlightDot applies the same
		// check.
		if (imageUrls.size() > 1) {
			updateDots(index);
		}
	}
	
	/**
	 * Pages are the SmoothPhoto views created in initPhotos, so each view is also its page key,
	 * which is why isViewFromObject compares identity. POSITION_NONE makes the pager rebuild every
	 * page on notifyDataSetChanged.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			return loadPhoto(container, position);
		}
		
		@Override
		public int getCount() {
			return imageUrls.size();
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
		
		public SmoothPhoto loadPhoto(ViewGroup container, int position) {
			SmoothPhoto smoothphoto = photos.get(position);
			String imgUrl = isLocal ? "file://" + imageUrls.get(position) : imageUrls.get(position);
			ImageLoader.getInstance().displayImage(imgUrl, smoothphoto, displayOptions);
			container.addView(smoothphoto);
			return smoothphoto;
		}
	}
	
	/**
	 * Rebuilds the whole dot row: one dot per image with a 3dp right margin, blue for the given
	 * position and white for the rest.
	 */
	private void updateDots(int position) {
		dotContainer.removeAllViews();
		for (int i = 0; i < imageUrls.size(); i++) {
			ImageView dotImg = new ImageView(activity);
			LinearLayout.LayoutParams dotParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			dotParams.rightMargin = ViewUtil.dipToPx(3);
			if (i != position) {
				dotImg.setBackgroundResource(R.drawable.list_label_white);
			} else
				dotImg.setBackgroundResource(R.drawable.list_label_blue);
			dotImg.setLayoutParams(dotParams);
			dotContainer.addView(dotImg);
		}
	}
	
	private void highlightDot(int position) {
		if (imageUrls.size() > 1) {
			// Updates the existing dots in place instead of rebuilding them, because this runs on
			// every scroll callback.
			for (int i = 0; i < dotContainer.getChildCount(); i++) {
				ImageView dotChild = (ImageView) dotContainer.getChildAt(i);
				if (i == position) {
					dotChild.setBackgroundResource(R.drawable.list_label_blue);
				} else {
					dotChild.setBackgroundResource(R.drawable.list_label_white);
				}
			}
		}
	}
}
