/*
 * Full-screen popup that asks whether to leave the player, with a title, a confirm button and a
 * cancel button. One click listener serves both buttons, so it has to tell them apart by view id.
 * Nothing in this class dismisses the popup, which leaves that to the listener. The text setters
 * skip any string that StringUtil.isNotEmpty rejects, keeping the layout's default text.
 */
package com.obdera.chinaacc.phone.course.player.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.util.StringUtil;

public class ExitPopup extends PopupWindow{
	
	private View contentView;
	private TextView titleView;
	private Button confirmButton;
	private Button cancelButton;
	
	public ExitPopup(Context context,View.OnClickListener listener) {
		super(context);
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView=mInflater.inflate(R.layout.popup_exit_player, null);
		titleView=(TextView) contentView.findViewById(R.id.tv_exit);
		confirmButton=(Button) contentView.findViewById(R.id.bt_exit);
		cancelButton=(Button) contentView.findViewById(R.id.bt_cancel);
		
		confirmButton.setOnClickListener(listener);
		cancelButton.setOnClickListener(listener);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setAnimationStyle(R.style.AnimBottom);
		// An alpha of 0x44 out of 0xFF, about 27 percent, dims the player beneath the full-screen
		// popup.
		ColorDrawable drawable = new ColorDrawable(0x44000000);
		this.setBackgroundDrawable(drawable);
	}
	
	//设置确认按钮的文字
	public void setConfirmText(String str){
		if(confirmButton!=null&&StringUtil.isNotEmpty(str)){
			confirmButton.setText(str);
		}
	}
	
	//设置取消按钮的文字
	public void setCancelText(String str){
		if(cancelButton!=null&&StringUtil.isNotEmpty(str)){
			cancelButton.setText(str);
		}
	}
	
	//设置文字标题
	public void setTitleText(String str){
		if(titleView!=null&&StringUtil.isNotEmpty(str)){
			titleView.setText(str);
		}
	}

}
