/*
 * Shows the current user's avatar in an ImageView. A default image is drawn first, then replaced
 * from a memory cache, a file cache through BitmapManager, or a Volley network request, tried in
 * that order. The URL comes from AppPreferences for the session uid, and cache entries are keyed
 * by uid plus URL. Every displayed bitmap is rescaled to 140 by 140. Out-of-memory errors are
 * caught at several levels, and each one empties the memory cache.
 */
package com.obdera.chinaacc.phone.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetworkUtil;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ImageUtil {
		/**
		 * Keys join uid and URL with no separator; for example, uid "42" and url "img/a.png" give
		 * "42img/a.png". The map is static, so all callers share it.
		 */
		private static Map<String, Bitmap> memoryCache = new LinkedHashMap<String, Bitmap>();

		public static void displayImage(final Context context,
				final ImageView imageView) {
			try {
				// Drawn first so the view still has an image when every later source fails or the
				// network reply never arrives.
				showDefaultAvatar(context, imageView);
				final String uid = UserSession.getUid();
				final String url = AppPreferences.getInstance().getImageUrl(uid);
				Log.d("ImageUtil", "url=" + url);
				Bitmap cached = memoryCache.get(UserSession.getUid() + url);
				if (cached == null) {
					if (!TextUtils.isEmpty(url)) {
						Bitmap bmp = null;
						try {
							bmp = BitmapManager.getInstance().loadBitmap(url, context);
						} catch (OutOfMemoryError e) {
							e.printStackTrace();
							clearMemoryCache();
						}
						if (bmp != null) {
							Log.d("ImageUtil", "get from file cache");
							setScaledBitmap(imageView, bmp);
							// The cache is trimmed before inserting and cleared whole once it
							// exceeds 10 entries. It can hold at most 11: a put at size 11 first
							// clears it, leaving 1.
							trimMemoryCache();
							memoryCache.put(UserSession.getUid() + url, bmp);
						} else {
							if (NetworkUtil.isNetworkAvailable(context)) {
								// Only URLs starting with "http" (which includes https) are
								// fetched. Any other non-empty value that the file cache cannot
								// load leaves the default avatar in place.
								if (url.startsWith("http")) {
									BaseApplication
											.getInstance()
											.addRequest(
													new com.android.volley.toolbox.ImageRequest(
															url,
															new com.android.volley.Response.Listener<Bitmap>() {
																@Override
																public void onResponse(
																		Bitmap response) {
																	if (response != null) {
																		Log.d("ImageUtil", "get from Net");
																		setScaledBitmap(
																				imageView,
																				response);
																		// Saved to the file cache so a later call can load
																		// it through BitmapManager without the network.
																		BitmapManager
																				.getInstance()
																				.saveBitmap(
																						url,
																						response,
																						context);
																		trimMemoryCache();
																		memoryCache
																				.put(UserSession
																						.getUid()
																						+ url,
																						response);
																	}
																}
															},
															0,
															0,
															Bitmap.Config.RGB_565,
															new com.android.volley.Response.ErrorListener() {
																@Override
																public void onErrorResponse(
																		VolleyError error) {
																	// Errors are only logged, and the default avatar
																	// stays.
																	Log.d("ImageUtil", "onErrorResponse");
																}
															}));
								}
							}
						}
					}
				} else {
					Log.d("ImageUtil", "get from memory cache");
					setScaledBitmap(imageView, cached);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				clearMemoryCache();
			}
		}

		private static void trimMemoryCache() {
			if (memoryCache.size() > 10) {
				clearMemoryCache();
			}
		}

		private static void showDefaultAvatar(Context context, ImageView imageView) {
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
					R.drawable.headsculpture);
			setScaledBitmap(imageView, bmp);
		}

		private static void setScaledBitmap(ImageView imageView, Bitmap bmp) {
			// The same 140 px target is used in both dimensions, so non-square sources are
			// stretched.
			int span = 140;
			try {
				imageView.setImageBitmap(scaleBitmap(bmp, span, span));
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}

		/**
		 * Builds a scale matrix from the ratio of target to source size and lets createBitmap
		 * apply it with filtering. For example, a 280 by 70 source gives factors 0.5 and 2.0,
		 * producing a 140 by 140 result.
		 */
		public static Bitmap scaleBitmap(Bitmap origin, int newWidth, int newHeight) {
			int width = origin.getWidth();
			int height = origin.getHeight();
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);// 使用后乘
			return Bitmap.createBitmap(origin, 0, 0, width, height, matrix,
					true);
		}

		public static void clearMemoryCache() {
			memoryCache.clear();
		}

}
