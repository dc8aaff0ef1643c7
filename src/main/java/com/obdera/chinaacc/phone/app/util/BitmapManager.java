/*
 * Decodes and downsizes bitmaps from files, content URIs or existing Bitmap objects so they fit
 * within a configurable maximum width and height. It also stores and loads JPEG copies in the
 * Universal Image Loader cache directory and can crop a bitmap to a round image. Decoding uses two
 * passes: a bounds-only decode reads the size, calculateTargetSize fits the box to the image's
 * aspect ratio, and calculateSampleSize picks a power-of-two sample size. A final
 * createScaledBitmap trims anything still too large. The max size lives on the shared singleton,
 * so setMaxSize affects every later call.
 */
package com.obdera.chinaacc.phone.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.text.TextUtils;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public final class BitmapManager {

    public static String TAG = "BitmapManager";
    private static final BitmapManager INSTANCE = new BitmapManager();
    /**
     * When both limits are 0, the decode methods skip scaling and decode at full size with
     * RGB_565; a single 0 means that side follows the aspect ratio.
     */
    private int maxWidth = 100;
    private int maxHeight = 100;

    private BitmapManager() {
    }

    /**
     * The limits are instance state on the shared singleton, so they must be set before each
     * decode whose caller needs different limits.
     */
    public void setMaxSize(int max_width, int max_height) {
        this.maxWidth = max_width;
        this.maxHeight = max_height;
    }

    public static synchronized BitmapManager getInstance() {
        return INSTANCE;
    }

    /**
     * Maps the EXIF orientation tag to 90, 180 or 270; any other value, or an IOException while
     * reading, gives 0.
     */
    public static int getExifRotation(String path) {
        int degree = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return degree;
    }

    /**
     * Opens the file up to three times: once for bounds and once for pixels, or once in total when
     * no limits are set. A missing file throws FileNotFoundException, and the pixels are never
     * rotated here.
     */
    public Bitmap decodeFile(String FilePath) throws FileNotFoundException {
        Bitmap bmp;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxWidth == 0 && maxHeight == 0) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bmp = BitmapFactory.decodeStream(new FileInputStream(new File(FilePath)), null, options);
        } else {
            int degree = getExifRotation(FilePath);
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(new File(FilePath)), null, options);
            int srcWidth = 0;
            int srcHeight = 0;
            // For a 90 or 270 degree EXIF rotation the displayed width is the stored height, so
            // the dimensions are swapped before fitting.
            if (degree != 0 && degree % 180 != 0) {
                srcWidth = options.outHeight;
                srcHeight = options.outWidth;
            } else {
                srcWidth = options.outWidth;
                srcHeight = options.outHeight;
            }
            // Example with limits 100x100 and a 400x200 source: the width target stays 100, and
            // for the height the aspect 400/200=2 gives 100*2=200 > 100, so 100/2=50, giving a
            // 100x50 box.
            int maxWidth = calculateTargetSize(this.maxWidth, this.maxHeight, srcWidth, srcHeight);
            int maxHeight = calculateTargetSize(this.maxHeight, this.maxWidth, srcHeight, srcWidth);
            options.inJustDecodeBounds = false;
            // Continuing the example: the ratios are 400/100=4 and 200/50=4, so the sample size is
            // 4 and the decoder returns 100x50 directly.
            options.inSampleSize = calculateSampleSize(srcWidth, srcHeight, maxWidth, maxHeight);
            bmp = BitmapFactory.decodeStream(new FileInputStream(new File(FilePath)), null, options);
            // A rotated image is still decoded in its stored orientation, so its height is checked
            // against the width limit and it is scaled to (maxHeight, maxWidth). The oversized
            // decode is recycled once the scaled copy exists.
            if (degree != 0 && degree % 180 != 0) {
                if (bmp != null && (bmp.getHeight() > maxWidth || bmp.getWidth() > maxHeight)) {
                    Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, maxHeight, maxWidth, true);
                    bmp.recycle();
                    bmp = scaledBmp;
                }
            } else {
                if (bmp != null && (bmp.getHeight() > maxHeight || bmp.getWidth() > maxWidth)) {
                    Bitmap scaledBmp = Bitmap.createScaledBitmap(bmp, maxWidth, maxHeight, true);
                    bmp.recycle();
                    bmp = scaledBmp;
                }
            }
        }
        return bmp;
    }

    /**
     * Shrinks an existing bitmap to the fitted box and recycles the input when it does, so the
     * caller must use only the returned bitmap afterwards. A null input comes back as null, and
     * with no limits set the input is returned unchanged.
     */
    public Bitmap scaleBitmap(Bitmap bmp, Context context) throws FileNotFoundException {
        Bitmap bitmap = bmp;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxWidth == 0 && maxHeight == 0) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
        } else {
            options.inJustDecodeBounds = true;
            int srcWidth = bitmap != null ? bitmap.getWidth() : 0;
            int srcHeight = bitmap != null ? bitmap.getHeight() : 0;
            int maxWidth = calculateTargetSize(this.maxWidth, this.maxHeight, srcWidth, srcHeight);
            int maxHeight = calculateTargetSize(this.maxHeight, this.maxWidth, srcHeight, srcWidth);
            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateSampleSize(srcWidth, srcHeight, maxWidth, maxHeight);
            if (bitmap != null && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
                bitmap.recycle();
                bitmap = scaledBitmap;
            }
        }
        return bitmap;
    }

    /**
     * Same two-pass fitting as decodeFile, but it reads from a content URI through the
     * ContentResolver and applies no EXIF rotation handling.
     */
    public Bitmap decodeUri(Uri uri, Context context) throws FileNotFoundException {
        Bitmap bitmap;
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (maxWidth == 0 && maxHeight == 0) {
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmap = BitmapFactory.decodeStream(
                    context.getContentResolver().openInputStream(uri),
                    null, options);
        } else {
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(
                    context.getContentResolver().openInputStream(uri),
                    null, options);
            int srcWidth = options.outWidth;
            int srcHeight = options.outHeight;
            int maxWidth = calculateTargetSize(this.maxWidth, this.maxHeight, srcWidth, srcHeight);
            int maxHeight = calculateTargetSize(this.maxHeight, this.maxWidth, srcHeight, srcWidth);
            options.inJustDecodeBounds = false;
            options.inSampleSize = calculateSampleSize(srcWidth, srcHeight, maxWidth, maxHeight);
            bitmap = BitmapFactory.decodeStream(
                    context.getContentResolver().openInputStream(uri),
                    null, options);
            if (bitmap != null && (bitmap.getWidth() > maxWidth || bitmap.getHeight() > maxHeight)) {
                Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
                bitmap.recycle();
                bitmap = scaledBitmap;
            }
        }
        return bitmap;
    }

    /**
     * Returns the largest power of two that does not exceed the smaller of the two
     * source-to-target ratios, and at least 1. Ratios of 3.9 and 5 give 2, because 4 > 3.9.
     */
    public static int calculateSampleSize(int srcWidth, int srcHeight, int maxWidth, int maxHeight) {
        double widthRatio = (double) srcWidth / (double) maxWidth;
        double heightRatio = (double) srcHeight / (double) maxHeight;
        double ratio = Math.min(widthRatio, heightRatio);
        float n = 1.0f;
        while ((n * 2) <= ratio) {
            n *= 2;
        }
        return (int) n;
    }

    /**
     * Fits the primary side to the limits while keeping the source aspect ratio. Both limits 0
     * returns the actual size. A primary limit of 0 scales it from the secondary limit. Both set
     * shrinks the primary limit so the secondary side will not exceed its own limit. A secondary
     * limit of 0 returns the primary limit unchanged.
     */
    public static int calculateTargetSize(int maxSizePrimary, int maxSizeSecondary,
                                          int actualPrimary, int actualSecondary) {
        if (maxSizePrimary == 0 && maxSizeSecondary == 0) {
            maxSizePrimary = actualPrimary;
        } else if (maxSizePrimary == 0) {
            maxSizePrimary = (int) ((double) maxSizeSecondary / actualSecondary * actualPrimary);
        } else if (maxSizeSecondary != 0) {
            double cropAspect = (double) actualSecondary / actualPrimary;
            if (maxSizePrimary * cropAspect > maxSizeSecondary) {
                maxSizePrimary = (int) (maxSizeSecondary / cropAspect);
            }
        }
        return maxSizePrimary;
    }

    /**
     * Writes the bitmap as a JPEG at quality 100 to the file named by getCacheFile. A null bitmap
     * is ignored, and a file-open failure is only printed.
     */
    public void saveBitmap(String url, Bitmap bitmap, Context context) {
        if (bitmap != null) {
            try {
                File file = getCacheFile(url, context);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public Bitmap loadBitmap(String url, Context context) {
        File file = getCacheFile(url, context);
        Bitmap bitmap = null;
        if (file.exists()) {
            bitmap = BitmapFactory.decodeFile(file.toString());
        }
        return bitmap;
    }

    /**
     * The file name is the MD5 name of the URL, from Md5FileNameGenerator, or of "default.jpg"
     * when the URL is empty, so every empty URL shares one file.
     */
    public File getCacheFile(String url, Context context) {
        String key = TextUtils.isEmpty(url) ? "default.jpg" : url;
        File file = new File(StorageUtils.getCacheDirectory(context),
                new Md5FileNameGenerator().generate(key));
        return file;
    }

    /**
     * Builds the path the same way as getCacheFile, so a change to one key rule must be made in
     * both.
     */
    public void deleteCacheFile(String url, Context context) {
        String key = TextUtils.isEmpty(url) ? "default.jpg" : url;
        File file = new File(StorageUtils.getCacheDirectory(context),
                new Md5FileNameGenerator().generate(key));
        if (file != null && file.exists()) {
            file.delete();
        }
    }


    /**
     * Crops to a square whose side is the shorter edge and draws it through a rounded rectangle
     * whose corner radius is half that side, giving a circle. A tall image keeps its top square
     * rather than its centre.
     */
    public Bitmap toRoundBitmap(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        if (width <= height) {
            roundPx = width / 2;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            roundPx = height / 2;
            // A wide image is cropped from the centre: for 300x200 the clip is 50, so source
            // columns 50 to 250 map onto a 200x200 output with radius 100.
            float clip = (width - height) / 2;
            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;
            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(Color.WHITE);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        // SRC_IN keeps the bitmap's pixels only where the white rounded shape was already drawn,
        // and leaves the corners transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }
}
