/*
 * Builds a full-screen video settings popup with four background choices and two size buttons. All
 * seven clickable views send their clicks to the one listener the caller passes in. The
 * constructor reads the current background from PlayerConfig and marks the matching choice: it
 * first resets all four choices to flat colors, then gives the matching one its shape drawable.
 * findTextViewById lets the listener map a clicked view id back to its widget. Touches outside the
 * popup are consumed by the touch interceptor.
 */
package com.obdera.chinaacc.phone.course.player.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.classroom.cdelplayer.PlayerConfig;

public class VideoSettingPopWindow extends PopupWindow {
	private Context context;
	/**
	 * Inflated with a null parent, so the root layout's own params are ignored and the
	 * MATCH_PARENT size set below applies.
	 */
	private View contentView;
	
	TextView defaultBackText;
	TextView secondBackText;
	TextView thirdBackText;
	TextView fourthBackText;
	private LinearLayout settingLayout;
	
	/**
	 * Public so the caller can change or read the size buttons directly, as well as through
	 * findTextViewById.
	 */
	public Button biggerButton, smallerButton;

	/**
	 * The caller's listener must tell the seven views apart by view id, since every one of them
	 * reports to it.
	 */
	public VideoSettingPopWindow(Context mContext, View.OnClickListener clickListener) {
		super(mContext);
		context = mContext;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView = inflater
				.inflate(R.layout.video_settingpopwindow, null);
		defaultBackText = (TextView) contentView.findViewById(R.id.video_backDefault);
		secondBackText = (TextView) contentView.findViewById(R.id.video_backSecond);
		thirdBackText = (TextView) contentView.findViewById(R.id.video_backThrid);
		fourthBackText = (TextView) contentView.findViewById(R.id.video_backFourth);
		settingLayout = (LinearLayout) contentView.findViewById(R.id.video_setting_lin);
		biggerButton = (Button) contentView.findViewById(R.id.player_txt_biger);//变大
		smallerButton = (Button) contentView.findViewById(R.id.player_txt_smaller);	//变小
		
		defaultBackText.setOnClickListener(clickListener);
		secondBackText.setOnClickListener(clickListener);
		thirdBackText.setOnClickListener(clickListener);
		fourthBackText.setOnClickListener(clickListener);
		settingLayout.setOnClickListener(clickListener);
		biggerButton.setOnClickListener(clickListener);
		smallerButton.setOnClickListener(clickListener);
		
		// The comparison ignores case, so "#FFDBBD" also matches. The four values differ, so at
		// most one branch runs. If none matches, all four choices keep their layout backgrounds.
		if (PlayerConfig.getBackgroundColor().equalsIgnoreCase("#ffdbbd")) {
			// The reset must come before the shape line, because a later setBackgroundColor call
			// would replace the shape drawable.
			applyBackgroundColors();
			secondBackText.setBackgroundResource(R.drawable.video_setting_shape2);
		}
		
		if (PlayerConfig.getBackgroundColor().equalsIgnoreCase("#e5ffae")) {
			applyBackgroundColors();
			thirdBackText.setBackgroundResource(R.drawable.video_setting_shape3);
		}
		
		if (PlayerConfig.getBackgroundColor().equalsIgnoreCase("#baffee")) {
			applyBackgroundColors();
			fourthBackText.setBackgroundResource(R.drawable.video_setting_shape4);
		}
		
		if (PlayerConfig.getBackgroundColor().equalsIgnoreCase("#ecedee")) {
			applyBackgroundColors();
			defaultBackText.setBackgroundResource(R.drawable.video_setting_shape1);
		}

		// 设置弹出窗体的View
		this.setContentView(contentView);
		// 设置弹出窗体的宽
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体的高
		this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		// 设置弹出窗体动画效果
		this.setAnimationStyle(R.style.AnimBottom);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0x44000000);
		// 设置弹出窗体的背景
		this.setBackgroundDrawable(dw);
		// 拦截弹出框外面的触屏事件
		this.setTouchable(true);
		// ACTION_OUTSIDE events return true and are consumed; every other event returns false, so
		// the popup handles it as usual.
		this.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					return true;
				}
				return false;
			}
		});

	}
	
	/**
	 * Replaces each choice's background, including any shape drawable, with a solid color
	 * resource. The size buttons and settingLayout are left as they are.
	 */
	public void applyBackgroundColors() {
		secondBackText.setBackgroundColor(context.getResources().getColor(R.color.colorSecond));
		thirdBackText.setBackgroundColor(context.getResources().getColor(R.color.colorThird));
		defaultBackText.setBackgroundColor(context.getResources().getColor(R.color.colorDefault));
		fourthBackText.setBackgroundColor(context.getResources().getColor(R.color.colorFourth));
	}
	
	/**
	 * Button extends TextView, so both buttons can be returned here. The settingLayout id and any
	 * unknown id give null, so callers must check for it.
	 */
	public TextView findTextViewById(int id) {
		if (id == R.id.video_backDefault) {
			return defaultBackText;
		} else if (id == R.id.video_backSecond) {
			return secondBackText;
		} else if (id == R.id.video_backThrid) {
			return thirdBackText;
		} else if (id == R.id.video_backFourth) {
			return fourthBackText;
		}else if(id==R.id.player_txt_biger){
			return biggerButton;
		}else if(id==R.id.player_txt_smaller){
			return smallerButton;
		}
		return null;
	}
}
