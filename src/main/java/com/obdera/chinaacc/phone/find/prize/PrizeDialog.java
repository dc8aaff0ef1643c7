/*
 * Shows a borderless, non-cancelable dialog whose layout depends on the prize's shakeCode. It
 * fills that layout with the prize's text, coin or card value, or a nearby user's name, sex icon
 * and rounded avatar. The constructor sets up the window and image options and inflates the
 * content once, so prize is read only at construction. Buttons report through the PrizeListener
 * given to setListener, and no code here dismisses the dialog, which leaves closing to onClose.
 */
package com.obdera.chinaacc.phone.find.prize;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.PrizeInfo;
import com.obdera.chinaacc.phone.app.util.BitmapManager;

/**
 * 中奖对话框
 */
public class PrizeDialog extends Dialog {

	public interface PrizeListener {
		/** 关闭dialog */
		public void onClose();

		/** 确定 */
		public void onConfirm(PrizeInfo prize);
	}

	private Context context;
	private PrizeInfo prize;
	private PrizeImageListener imageListener;
	private DisplayImageOptions imageOptions;
	private PrizeListener listener;

	public PrizeDialog(Context context, PrizeInfo prize) {
		super(context);
		this.context = context;
		this.prize = prize;
		// Must run before setContentView, because Android rejects window features requested after
		// content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉dialog的标题
		//设置无边框的dialog
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		//设置dialog的动画
		getWindow().setWindowAnimations(R.style.style_anim_pop);
		// Back presses and outside touches cannot close the dialog, so it ends only through the
		// buttons and the listener.
		setCancelable(false);
		// Avatars are decoded at a power-of-two sample size in ARGB_8888, and a failed load shows
		// the default head drawable.
		imageOptions = new DisplayImageOptions.Builder().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).showImageOnFail(R.drawable.head_gender_boy).build();
		imageListener = new PrizeImageListener();
		setContentView(createView());
	}

	/**
	 * 创建中奖对话框的内容项
	 * 
	 * @return
	 */
	private View createView() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView;
		// Codes 1 to 5 each get their own layout. Code 0 and any other value, such as the 6 that
		// FindParser sets when shakeCode is absent, show the nothing-won layout.
		switch (prize.shakeCode) {
			case 1 :
				// 拿到答题资格
				convertView = inflater.inflate(R.layout.dialog_prize_ques2, null);
				convertView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A click before setListener is called does nothing. With a listener set,
						// confirm is reported before close.
						if (listener != null) {
							listener.onConfirm(prize);
							listener.onClose();
						}
					}
				});
				break;
			case 3 :
				// 摇一摇遇到了同城的
				convertView = inflater.inflate(R.layout.dialog_prize_nearpeople2, null);
				//名字
				TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
				tvName.setText(prize.userName);
				//图像
				ImageView ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
				String headImgURL = prize.iconUrl;
				//性别
				ImageView sexIcon = (ImageView) convertView.findViewById(R.id.nearby_user_sex);
				// Only an exact "男" or "女" picks an icon. Anything else, including null, hides the
				// icon but keeps its space.
				if ("男".equals(prize.sex)) {
					sexIcon.setImageResource(R.drawable.find_icon_nan);
				} else if ("女".equals(prize.sex)) {
					sexIcon.setImageResource(R.drawable.find_icon_nv);
				} else {
					sexIcon.setVisibility(View.INVISIBLE);
				}
				// An empty URL skips loading, so the layout's own image stays in place.
				if (!TextUtils.isEmpty(headImgURL)) {
					ImageLoader.getInstance().displayImage(headImgURL, ivHead, imageOptions, imageListener);
				}
				convertView.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (listener != null) {
							listener.onConfirm(prize);
							listener.onClose();
						}
					}
				});
				break;
			case 4 :
				// 听到了老师的碎碎念
				convertView = inflater.inflate(R.layout.dialog_prize_techword2, null);
				((TextView) convertView.findViewById(R.id.word)).setText(Html.fromHtml(prize.teacherWord));
				break;
			// A null value is shown as 0. For example, value "50" displays 获得了50金币哦.
			case 2 :
				//中了论坛的金币
				convertView = inflater.inflate(R.layout.dialog_prize_bbscoin2, null);
				((TextView) convertView.findViewById(R.id.coin)).setText(String.format("获得了%s金币哦", prize.value == null ? "0" : prize.value));
				break;
			case 5 :
				//学习卡
				convertView = inflater.inflate(R.layout.dialog_prize_studycard, null);
				((TextView) convertView.findViewById(R.id.card)).setText(String.format("%s元学习卡", prize.value == null ? "0" : prize.value));
				break;
			case 0 :
			default :
				convertView = inflater.inflate(R.layout.dialog_prize_nothing2, null);
				break;
		}
		// The findViewById result is used without a check, so each of the six layouts must contain
		// a cancle view.
		convertView.findViewById(R.id.cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onClose();
				}
			}
		});
		return convertView;
	}

	/**
	 * Swaps the loaded bitmap for the rounded copy from BitmapManager before showing it.
	 */
	private class PrizeImageListener extends SimpleImageLoadingListener {
		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			Bitmap roundIcon = BitmapManager.getInstance().toRoundBitmap(loadedImage);
			((ImageView) view).setImageBitmap(roundIcon);
		}
	}

	/**
	 * Can be called after construction, because the click handlers read the field only when a
	 * click happens.
	 */
	public void setListener(PrizeListener listener) {
		this.listener = listener;
	}

}
