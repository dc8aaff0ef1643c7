/*
 * Full-screen popup for moving on to the next lecture, whose know and next buttons share one click
 * listener supplied by the caller. The know button starts disabled. startCountdown shows the next
 * button. When continuous play is on, it also starts a 15-second countdown driven by a handler
 * that reposts itself every second and finally simulates a tap on the next button. Setting
 * autoNext to false stops the countdown at the next tick, because the handler then neither updates
 * the label nor reschedules.
 */
package com.obdera.chinaacc.phone.course.player.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;

/*   视频下一个弹框布局 */ 
public class NextVideoPopup extends PopupWindow{
	
	private View contentView;
	public Button knowButton,nextButton;
	private Context context;
	TextView titleView,messageView,infoView;
	private int countdown=0;
	private boolean autoNext=true;
	
	public void setAutoNext(boolean autoNext){
		this.autoNext=autoNext;
	}
	
	public Button getKnowButton(){
		return knowButton;
	}
	
	public Button getNextButton(){
		return nextButton;
	}
	
	public TextView getMessageView(){
		return messageView;
	}
	
	public TextView getInfoView(){
		return infoView;
	}
	
	public NextVideoPopup(Context context,View.OnClickListener listener) {
		super(context);
		this.context=context;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView=mInflater.inflate(R.layout.next_video_popwindow, null);
		titleView=(TextView) contentView.findViewById(R.id.next_video_title);
		messageView=(TextView) contentView.findViewById(R.id.next_video_message);
		infoView=(TextView) contentView.findViewById(R.id.next_video_info);
		knowButton=(Button) contentView.findViewById(R.id.next_video_know);
		nextButton=(Button) contentView.findViewById(R.id.next_video_next);
		knowButton.setOnClickListener(listener);
		knowButton.setEnabled(false);
		nextButton.setOnClickListener(listener);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setAnimationStyle(R.style.AnimBottom);
		ColorDrawable drawable = new ColorDrawable(0x44000000);
		this.setBackgroundDrawable(drawable);
		setTouchable(true);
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
	
	
	private Handler countdownHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Each tick adds one second. Example: after the 14th tick the label reads 下一讲(1s), and
			// on the 15th tick performClick runs instead of another reschedule.
			case 0:
				if(autoNext){
					countdown++;
					if(countdown>=15){//已经倒计时到了15秒 就要自动进入下一节课了,模拟点击按钮
						nextButton.performClick();
					}else{
						nextButton.setText(getCountdownText());
						countdownHandler.sendEmptyMessageDelayed(0, 1000);
					}
				}
				
				break;
			}
		}
	};
	
	public void startCountdown(){
		nextButton.setVisibility(View.VISIBLE);
		if(AppPreferences.getInstance().getPlayContinuation()){
			// The counter is reset, so every call that finds continuous play on counts again from
			// 15 seconds.
			countdown=0;
			nextButton.setText("下一讲(15s)");
			infoView.setText("15秒后自动进入下一讲");
			countdownHandler.sendEmptyMessageDelayed(0, 1000);
		}else{
			infoView.setText("   ");
			nextButton.setText("下一讲");
		}
	}
	
	private String getCountdownText(){
		return "下一讲("+(15-countdown)+"s)";
	}
}
