/*
 * Shows one image full screen from the "imagePath" argument, falling back to an empty path when
 * there are no arguments. Before loading, setImageLoadOption initialises the shared ImageLoader
 * and builds the display options that loadImage passes to displayImage. A failed load hides the
 * zoomable image and shows the errorWarn panel. A successful load hides that panel and sets the
 * bitmap. A tap on the image, the root view or the error panel calls closeImg on the host, so the
 * host activity must be MainScene.
 */
package com.obdera.webcast.fragments;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obdera.webcast.R;
import com.obdera.webcast.activity.MainScene;
import com.obdera.webcast.imageZoom.GestureImageView;

public class ImageFragment extends Fragment {
	private GestureImageView imageView;
	private ImageView errorView;
	private DisplayImageOptions options;
	private RelativeLayout errorWarn; // 加载失败颗粒子图片
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fullscreen_image, container, false);

		// This must run before loadImage, because displayImage uses both the loader configuration
		// and the options built here.
		setImageLoadOption();
		errorWarn = (RelativeLayout) view.findViewById(R.id.errorWarn); // 加载失败颗粒子图片
		imageView = (GestureImageView) view.findViewById(R.id.image);
		errorView = (ImageView) view.findViewById(R.id.loading_image);

		Bundle bundle = getArguments();
		String url = bundle != null ? bundle.getString("imagePath") : "";

		// Each of the three views gets its own listener instance, and all of them do the same
		// thing.
		imageView.setOnClickListener(new MyOnClickListener());
		view.setOnClickListener(new MyOnClickListener());

		errorWarn.setOnClickListener(new MyOnClickListener());
		loadImage(url);

		return view;
	}

	/**
	 * The cast throws ClassCastException if the fragment is hosted by any activity other than
	 * MainScene.
	 */
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * listener点击
		 * 
		 */
		@Override
		public void onClick(View v) {
			((MainScene) getActivity()).closeImg();
		}
	}

	/**
	 * 载入图片
	 * 
	 * @param imagePath
	 */
	private void loadImage(String imagePath) {
		ImageLoader.getInstance().displayImage(imagePath, imageView, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						System.out.println("failReason.getType():"
								+ failReason.getType());
						// The switch has only a default branch, so every failure type is handled
						// the same way.
						switch (failReason.getType()) {
						default:
							// 图片加载失败图标显示
							imageView.setVisibility(View.GONE);
							errorWarn.setVisibility(View.VISIBLE);
							break;
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						// The bitmap is set explicitly on the view the loader passes in, which is
						// the imageView given to displayImage.
						errorWarn.setVisibility(View.GONE);
						((ImageView) view).setImageBitmap(loadedImage);
					}
				});
	}

	/**
	 * 设置图片加载配置
	 */
	private void setImageLoadOption() {
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getActivity().getApplicationContext()).build(); // 配置图片管理
																// ，并初始化
		ImageLoader.getInstance().init(config);
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, so a 1000x1000 image takes
		// about 2 MB rather than 4 MB.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.ic_launcher)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}

}
