package com.obdera.webcast.vo;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

/**
 * 载入完成的讲义图片与要显示它的视图（只在本进程内传递）
 */
public class BitmapData implements Parcelable {
	public ImageView imageView;
	public Bitmap bitmap;

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeParcelable(bitmap, flags);
	}

	public static final Creator<BitmapData> CREATOR = new Creator<BitmapData>() {
		public BitmapData createFromParcel(Parcel in) {
			BitmapData data = new BitmapData();
			data.bitmap = in.readParcelable(Bitmap.class.getClassLoader());
			return data;
		}

		public BitmapData[] newArray(int size) {
			return new BitmapData[size];
		}
	};
}
