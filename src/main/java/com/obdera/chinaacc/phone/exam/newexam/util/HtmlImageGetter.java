/*
 * Supplies images for Html text. Each img source maps to a cache file named by the MD5 of the URL
 * plus its extension, inside the image loader's cache directory. A decodable cached file is
 * returned at once, sized to the screen. Otherwise a ScaledDrawable wrapping a placeholder is
 * returned, and an ImageDownloadTask saves the image to that file. When the download finishes on
 * the UI thread, the new image is put inside the same ScaledDrawable and the TextView's text is
 * set again so its spans are laid out with the new bounds. Every call appends its path to
 * downloadedPaths.
 */
package com.obdera.chinaacc.phone.exam.newexam.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.log.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/*
 * 为Html正文中的<img>标签提供图片：本地缓存存在则直接加载，否则先显示占位图并从网络下载
 */
public class HtmlImageGetter implements Html.ImageGetter {
	private Context context;
	private TextView textView;

	private ArrayList<String> downloadedPaths;

	public HtmlImageGetter(Context context, TextView textView) {
		this.context = context;
		this.textView = textView;
	}

	@Override
	public Drawable getDrawable(String source) {
		LogUtil.debug("MyImageGetter", source);
		String path = UiHelper.md5(source);
		File outPutDir = com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context);
		String dir = outPutDir.getAbsolutePath();
		String[] tmp = source.split("\\.");
		String ext = tmp[tmp.length - 1];
		String fullPath = dir + "/" + path + "." + ext;
		if (downloadedPaths == null) {
			downloadedPaths = new ArrayList<String>();
		}
		downloadedPaths.add(fullPath);

		Drawable drawable = null;
		File file = new File(fullPath);
		// 若图片已存在，则直接创建Drawable
		if (file.exists()) {
			drawable = Drawable.createFromPath(fullPath);
			if (drawable != null) {
				if (drawable.getIntrinsicWidth() > 0
						&& drawable.getIntrinsicHeight() > 0) {
					int[] size = getSuitableSize(drawable.getIntrinsicWidth(),
							drawable.getIntrinsicHeight());
					drawable.setBounds(0, 0, size[0], size[1]);
				}
				return drawable;
			}// 如果为图片损坏，则重新下载
		}

		Resources resources = context.getResources();
		// The placeholder has to be a ScaledDrawable because the download task later swaps the
		// real image into this same object, which the TextView already holds.
		drawable = new ScaledDrawable(resources.getDrawable(R.drawable.ic_launcher));

		new ImageDownloadTask((ScaledDrawable) drawable).execute(fullPath,
				source);

		return drawable;
	}

	/**
	 * 
	 * @param width
	 *            图片宽
	 * @param height
	 *            图片高
	 */
	private int[] getSuitableSize(int width, int height) {
		LogUtil.debug("getSuitableSize", "w.h = " + width + "." + height);
		int[] suitable = new int[2];
		int[] screenSize = UiHelper.getScreenSize(context);
		int screenWidth = screenSize[0] / 2;
		int screenHeight = screenSize[1] / 2;
		// Half the screen width and height are the limits, and images smaller than both are
		// enlarged by a whole-number factor. On a 1080x1920 screen (limits 540x960), a 100x50
		// image gives factors 5 and 10, the smaller factor is used, and the image becomes 500x250.
		if (width < screenWidth && height < screenHeight) {
			// 若图片小于最小限制，则按照最小限制/宽高，将图片放大
			if (width <= screenWidth || height <= screenWidth) {
				int i = screenWidth / width;
				int j = screenWidth / height;
				if (i == 0 || j == 0) {
					suitable[0] = width;
					suitable[1] = height;
				} else if (i > j) {
					suitable[0] = width * j;
					suitable[1] = height * j;
				} else {
					suitable[0] = width * i;
					suitable[1] = height * i;
				}
			} else {
				suitable[0] = width;
				suitable[1] = height;
			}
		} else {
			// 若图片宽或高超出限制，则缩小到规定尺寸
			if (width >= screenWidth) {
				// Height is scaled by the same ratio as width, keeping the aspect ratio.
				int h = (int) ((long) height * screenWidth / width);
				// For example, 2000x1000 becomes 540x270. The long cast keeps height times
				// screenWidth from overflowing int.
				suitable[0] = screenWidth;
				suitable[1] = h;
			} else if (height >= screenHeight) {
				// This branch is reached only when the width is under its limit, so the height is
				// capped instead: 300x1500 on the same screen becomes 192x960.
				int w = (int) ((long) width * screenHeight / height);
				suitable[0] = w;
				suitable[1] = screenHeight;
			}
		}
		LogUtil.debug("getSuitableSize", "suitable.w.h = " + suitable[0] + "."
				+ suitable[1]);
		return suitable;
	}

	/**
	 * A BitmapDrawable with no bitmap of its own, which draws whatever drawable it currently
	 * wraps. The TextView keeps this object, so replacing the wrapped drawable and its bounds
	 * changes the image shown in place.
	 */
	public class ScaledDrawable extends BitmapDrawable {
		private Drawable drawable;

		public ScaledDrawable(Drawable dw) {
			setDrawableBounds(dw);
		}

		private void setDrawableBounds(Drawable dw) {
			this.drawable = dw;
			// A zero or negative intrinsic size leaves both sets of bounds unchanged, but the
			// wrapped drawable is still replaced.
			if (drawable.getIntrinsicWidth() > 0
					&& drawable.getIntrinsicHeight() > 0) {
				int[] size = getSuitableSize(drawable.getIntrinsicWidth(),
						drawable.getIntrinsicHeight());
				drawable.setBounds(0, 0, size[0], size[1]);
				setBounds(0, 0, size[0], size[1]);
			}
		}

		@Override
		public void draw(Canvas canvas) {
			drawable.draw(canvas);
		}
	}

	/**
	 * 下载图片
	 * 
	 */
	private class ImageDownloadTask extends AsyncTask<String, Object, Object> {
		private ScaledDrawable imageHolder;

		public ImageDownloadTask(ScaledDrawable dw) {
			imageHolder = dw;
		}

		@Override
		protected void onPostExecute(Object result) {
			applyDrawable((Drawable) result);
		}

		/**
		 * 根据下载的drawable，设置给imageHolder
		 * 
		 * @param drawable
		 *            下载得到的图片
		 */
		protected void applyDrawable(Drawable drawable) {
			super.onPostExecute(drawable);
			// 下载失败时返回的是imageHolder本身，不能设给自己
			if (drawable != null && drawable != imageHolder) {
				imageHolder.setDrawableBounds(drawable);
				try {
					// Setting the same text again makes the TextView lay out its image spans again
					// with the wrapper's new bounds.
					if (textView.getText() != null) {
						textView.setText(textView.getText());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected Object doInBackground(String... params) {
			return downloadImage(params);
		}

		/**
		 * 下载图片实现
		 * 
		 * @param params
		 *            本地保存路径与图片地址
		 */
		protected Drawable downloadImage(String... params) {
			String fullFilePath = params[0];
			String source = params[1];
			InputStream is = null;

			try {
				HttpGet httpRequest = new HttpGet(source);
				HttpClient client = new DefaultHttpClient();
				HttpResponse response = client.execute(httpRequest);
				// BufferedHttpEntity reads the whole response body into memory before handing out
				// the stream, so the file write below works from that copy.
				HttpEntity entity = new BufferedHttpEntity(response.getEntity());
				// 得到http请求对应的输入流，准备将请求得到的数据写入到文件中
				is = entity.getContent();
			} catch (Exception e) {
				if (is != null) {
					try {
						is.close();
					} catch (Exception ee) {
					}
				}
			}
			// When the request fails, the file write is skipped and no file is created, so the
			// next getDrawable call for this source tries the download again.
			if (is == null) {
				return imageHolder;
			}

			try {
				File imageFile = new File(fullFilePath);
				File imageDir = new File(imageFile.getParent());
				if (!imageDir.exists()) {
					imageDir.mkdirs();
				}
				imageFile.createNewFile();
				FileOutputStream fos = new FileOutputStream(imageFile);
				// 将下载的图片写入到本地路径中
				byte[] buffer = new byte[1024 * 4];
				int len = 0;
				while ((len = is.read(buffer)) != -1)
					fos.write(buffer, 0, len);
				fos.flush();
				fos.close();
				// createFromPath returns null if the saved bytes do not decode, and applyDrawable
				// then keeps the placeholder. getDrawable treats an undecodable file as missing,
				// so it downloads the file again on the next lookup.
				return Drawable.createFromPath(fullFilePath);
			} catch (Exception e) {
				return imageHolder;
			}

		}
	}
}
