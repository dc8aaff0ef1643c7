/*
 * Full-screen settings popup with two toggles stored in AppPreferences: continuous play and the
 * interactive exam check. The constructor reads both preferences to set each row's check-mark
 * visibility and text color. The shared clickListener flips the stored value and redraws the
 * matching row. The two rows use opposite polarity: continuous play is highlighted when its
 * preference is true, while the interactive row is highlighted when isUseExamCheck is false.
 * Tapping the outer layout dismisses the popup.
 */
package com.obdera.chinaacc.phone.course.player.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;

/*   视频更多模板布局  */ 
public class MoreSettingsPopup extends PopupWindow{

	private Context context;
	
	public TextView moreText,interactiveText;
	public ImageView moreImage,interactiveImage;
	public View contentView,dividerLine;
	public LinearLayout moreLayout,moreInfoLayout,interactiveLayout;
	
	/**
	 * topMargin pushes the info panel down from the popup's top edge, and the panel is
	 * right-aligned.
	 */
	public MoreSettingsPopup(Context context,int topMargin) {
		super(context);
		this.context=context;
		LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentView=mInflater.inflate(R.layout.player_more_button_layout, null);
		moreText=(TextView) contentView.findViewById(R.id.player_setting_more_text);
		interactiveText=(TextView) contentView.findViewById(R.id.player_interactive_text);
		moreImage=(ImageView) contentView.findViewById(R.id.player_setting_more_image);
		interactiveImage=(ImageView) contentView.findViewById(R.id.player_interactive_image);
		dividerLine=contentView.findViewById(R.id.divider_line);
		
		interactiveLayout=(LinearLayout) contentView.findViewById(R.id.player_interactive_layout);
		
		moreInfoLayout=(LinearLayout) contentView.findViewById(R.id.player_setting_more_info);
		LinearLayout.LayoutParams params=new LinearLayout.LayoutParams
				(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.topMargin=topMargin;
		params.gravity=Gravity.RIGHT;
		moreInfoLayout.setLayoutParams(params);
		
		moreLayout=(LinearLayout) contentView.findViewById(R.id.player_setting_more_lin);
		
		boolean isAuto= AppPreferences.getInstance().getPlayContinuation();
		if(isAuto){
			moreImage.setVisibility(View.VISIBLE);
			moreText.setTextColor(Color.parseColor("#168fdc"));
		}else{
			moreImage.setVisibility(View.INVISIBLE);
			moreText.setTextColor(Color.WHITE);
		}
		
		boolean examCheck=AppPreferences.getInstance().isUseExamCheck(); 
		if(examCheck){
			interactiveImage.setVisibility(View.INVISIBLE);
			interactiveText.setTextColor(Color.WHITE);
		}else{
			interactiveImage.setVisibility(View.VISIBLE);
			interactiveText.setTextColor(Color.parseColor("#168fdc"));
		}
		
		// The clickListener field initializer runs before this constructor body, so it is already
		// non-null here even though it is declared below.
		moreLayout.setOnClickListener(clickListener);
		moreText.setOnClickListener(clickListener);
		interactiveText.setOnClickListener(clickListener);
		moreImage.setOnClickListener(clickListener);
		interactiveImage.setOnClickListener(clickListener);
		setContentView(contentView);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		ColorDrawable drawable = new ColorDrawable(0x44000000);
		this.setBackgroundDrawable(drawable);
		setTouchable(true);
		// Returning true for ACTION_OUTSIDE consumes touches outside the window, so PopupWindow's
		// default handling does not act on them. All other events pass through.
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
	
	/*    更多弹框中的点击事件    */ 
	private View.OnClickListener clickListener=new View.OnClickListener(){
		@Override
		public void onClick(View v) {
			// The toggle views carry their own listeners and consume their taps, so only taps
			// elsewhere on moreLayout reach the dismiss case.
			switch (v.getId()){
			case R.id.player_setting_more_text:
			case R.id.player_setting_more_image:
				boolean isAuto= AppPreferences.getInstance().getPlayContinuation();
				if(isAuto){//连续播放开关是打开的，现在要关闭
					moreImage.setVisibility(View.INVISIBLE);
					moreText.setTextColor(Color.WHITE);
					AppPreferences.getInstance().setPlayContinuation(false);
				}else{//连续播放开关是关闭的，现在要打开
					moreImage.setVisibility(View.VISIBLE);
					moreText.setTextColor(Color.parseColor("#168fdc"));
					AppPreferences.getInstance().setPlayContinuation(true);
				}
				break;
			case R.id.player_interactive_text:
			case R.id.player_interactive_image:
				boolean examCheck=AppPreferences.getInstance().isUseExamCheck();
				// Example: when isUseExamCheck is true the row is white. A tap stores false and
				// shows the highlighted check, matching the constructor's inverse mapping.
				if(examCheck){
					interactiveImage.setVisibility(View.VISIBLE);
					interactiveText.setTextColor(Color.parseColor("#168fdc"));
					AppPreferences.getInstance().setUseExamCheck(false);
				}else{
					interactiveImage.setVisibility(View.INVISIBLE);
					interactiveText.setTextColor(Color.WHITE);
					AppPreferences.getInstance().setUseExamCheck(true);
				}
				break;
			case R.id.player_setting_more_lin:
				MoreSettingsPopup.this.dismiss();
				break;
			}
		}
	};
	
	/**
	 * Reveals the divider and the interactive row; nothing in this class hides them again.
	 */
	public void showDivider(){
		dividerLine.setVisibility(View.VISIBLE);
		interactiveLayout.setVisibility(View.VISIBLE);
	}

}
