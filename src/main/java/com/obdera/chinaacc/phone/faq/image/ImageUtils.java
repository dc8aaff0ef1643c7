/*
 * Shrinks images for upload or display. Each path first reads only the image dimensions, picks a
 * sample size from them, decodes a smaller bitmap, then lowers the JPEG quality in a loop until
 * the encoded bytes fit a size limit. loadScaledBitmap passes its result to compressBitmapToSize,
 * while compressFileToStream scales against the screen size and returns the JPEG bytes as a
 * stream. saveBitmap writes a bitmap to the path chosen by getCacheFile.
 */
package com.obdera.chinaacc.phone.faq.image;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.obdera.frame.activity.BaseApplication;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageUtils {
	public static Bitmap loadScaledBitmap(ContentResolver cr, Uri data)
			throws Exception {
		int sampleSize = 1;
		InputStream imageStream = cr.openInputStream(data);
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeStream(imageStream, null, opt);
		imageStream.close();
		int width = opt.outWidth;
		int height = opt.outHeight;
		// Only the longer side is checked: a 1200x900 image gives 1200/480 = 2.5, truncated to 2,
		// while a square image takes neither branch and keeps 1.
		if (width > height && width > 480) {
			sampleSize = (int) (opt.outWidth / 480f);
		} else if (width < height && height > 800) {
			sampleSize = (int) (opt.outHeight / 800f);
		}
		if (sampleSize <= 0) {
			sampleSize = 1;
		}
		opt.inSampleSize = sampleSize;
		opt.inJustDecodeBounds = false;
		// The bounds pass consumed the first stream, so it is reopened for the real decode.
		imageStream = cr.openInputStream(data);
		Bitmap bm = BitmapFactory.decodeStream(imageStream, null, opt);
		imageStream.close();
		return compressBitmapToSize(bm);
	}

	public static Bitmap compressBitmapToSize(Bitmap bm) {
		int i = 10;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		bm.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		int j = 100;
		// The limit is 1000 KB by integer division; each pass encodes at quality j and then lowers
		// it by 10, so the first pass repeats quality 100.
		while (bos.toByteArray().length / 1024 > 1000) {
			bos.reset();// 重置bos即清空bos
			bm.compress(Bitmap.CompressFormat.JPEG, j, bos);// 这里压缩j%，把压缩后的数据存放到bos中
			j -= i;
		}
		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		return BitmapFactory.decodeStream(bis, null, null);
	}

	public static InputStream compressFileToStream(String srcPath)
			throws FileNotFoundException {
		DisplayMetrics dm = BaseApplication.getInstance().getResources()
				.getDisplayMetrics();
		float hh, ww;
		// The target box is the screen size, halved on any side above 1080 px; for example,
		// 1440x2560 gives ww 720 and hh 1280.
		if (dm.heightPixels > 1080)
			hh = dm.heightPixels / 2;
		else
			hh = dm.heightPixels;
		if (dm.widthPixels > 1080)
			ww = dm.widthPixels / 2;
		else
			ww = dm.widthPixels;
		// 使用inJustDecodeBounds=true只获取图片的宽和高,避免耗资源
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, opts);
		opts.inJustDecodeBounds = false;
		int w = opts.outWidth;
		int h = opts.outHeight;
		double be = 1;// be=1表示不缩放
		InputStream isBm = null;
		// On that screen a 3000x2000 file gives be = 3000/720 ≈ 4.17 and log2 ≈ 2.06, which rounds
		// up to 3, so inSampleSize is 8; files inside the box are returned unchanged as a file
		// stream.
		if (w > ww || h > hh) {
			if (w >= h) {
				// 如果宽度大的话根据宽度固定大小缩放
				be = w / ww;
			} else {
				// 如果高度高的话根据高度固定大小缩放
				be = h / hh;
			}
			// 采样率取不小于缩放比例的2的幂
			opts.inSampleSize = (int) Math.pow(2,
					Math.ceil(Math.log(be) / Math.log(2)));
			Bitmap bm = BitmapFactory.decodeFile(srcPath, opts);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int options = 100;
			bm.compress(Bitmap.CompressFormat.JPEG, options, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
			System.out.println(baos.toByteArray().length);
			// The limit is 1 MiB, and the first pass again repeats quality 100 before options
			// drops by 20.
			while (baos.toByteArray().length > 1024 * 1024) {
				// 循环判断如果压缩后图片是否大于1M,大于继续压缩
				baos.reset();// 重置baos即清空baos
				bm.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
				options -= 20;// 每次都减少20
				System.out.println(baos.toByteArray().length);
			}
			isBm = new ByteArrayInputStream(baos.toByteArray());
			try {
				baos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			isBm = new FileInputStream(srcPath);
		}
		return isBm;
	}

	/**
	 * A null bitmap is ignored, the stream is closed in finally, and IO errors are only printed.
	 */
	public static void saveBitmap(String url, Bitmap bm, Context context) {
		if (null != bm) {
			File f;
			try {
				f = getCacheFile(url, context);
				FileOutputStream out = new FileOutputStream(f);
				try {
					bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
				} finally {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public static File getCacheFile(String url, Context context) {
		File f;
		// A null or empty url falls back to one fixed name, so all such bitmaps share one cache
		// file.
		String name = "default.jpg";
		if (!TextUtils.isEmpty(url)) {
			name = url;
		}
		f = new File(
				com.nostra13.universalimageloader.utils.StorageUtils.getCacheDirectory(context),
				new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator()
						.generate(name));
		return f;
	}
}
