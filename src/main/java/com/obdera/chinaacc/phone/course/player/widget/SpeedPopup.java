/*
 * Full-screen popup holding six speed buttons and their enclosing layout. All seven views are
 * wired to one click listener that the caller supplies and that must tell them apart by view id.
 * The buttons and layout are public fields that callers can reach directly. The popup uses the
 * AnimBottom animation over a dimmed background and consumes touches that land outside its window.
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

import com.obdera.chinaacc.phone.R;

/* 视频播放更多加速布局  */
public class SpeedPopup extends PopupWindow{

	private Context context;
	public LinearLayout speedLayout;
	public Button halfSpeedButton,oneSpeedButton,twoSpeedButton,threeSpeedButton,
				fourSpeedButton,fiveSpeedButton;
	public View contentView;
	
	public SpeedPopup(Context context,View.OnClickListener listener) {
		super(context);
		this.context=context;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView=mInflater.inflate(R.layout.speedbutton_layout, null);
		halfSpeedButton=(Button) contentView.findViewById(R.id.speed_btn_half);
		oneSpeedButton=(Button) contentView.findViewById(R.id.speed_btn_one);
		twoSpeedButton=(Button) contentView.findViewById(R.id.speed_btn_two);
		threeSpeedButton=(Button) contentView.findViewById(R.id.speed_btn_three);
		fourSpeedButton=(Button) contentView.findViewById(R.id.speed_btn_four);
		fiveSpeedButton=(Button) contentView.findViewById(R.id.speed_btn_five);
		speedLayout=(LinearLayout) contentView.findViewById(R.id.speedbutton_layout);
		
		halfSpeedButton.setOnClickListener(listener);
		oneSpeedButton.setOnClickListener(listener);
		twoSpeedButton.setOnClickListener(listener);
		threeSpeedButton.setOnClickListener(listener);
		fourSpeedButton.setOnClickListener(listener);
		fiveSpeedButton.setOnClickListener(listener);
		
		// speedLayout shares the listener, so taps around the buttons also reach the caller
		// instead of being ignored.
		speedLayout.setOnClickListener(listener);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable drawable = new ColorDrawable(0x44000000);
		this.setBackgroundDrawable(drawable);
		setTouchable(true);
		// Consuming ACTION_OUTSIDE keeps PopupWindow's default outside-touch handling from
		// running; all other events pass through unchanged.
		setTouchInterceptor(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction() == MotionEvent.ACTION_OUTSIDE){  
                    return true;  
                }  
                return false;  
			}
			
        });
	}
	
}
