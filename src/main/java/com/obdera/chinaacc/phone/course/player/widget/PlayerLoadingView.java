/*
 * Relative layout that inflates the player_buffer layout as a wrap-content child and can start a
 * rotation animation on its image through AnimationHelper. The image is looked up during
 * construction, so startAnimation works at any time after the view is built.
 */
package com.obdera.chinaacc.phone.course.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.util.AnimationHelper;

/* 播放器的加载布局 */ 
public class PlayerLoadingView extends RelativeLayout{
	private ImageView imageView;
	private Context context;
	
	public PlayerLoadingView(Context context) {
		super(context);
		this.context=context;
		initView();
	}
	
	public PlayerLoadingView(Context context, AttributeSet attrs,int defStyle) {
		super(context,attrs,defStyle);
		this.context=context;
		initView();
	}
	
	public PlayerLoadingView(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context=context;
		initView();
	}
	
	private void initView(){
		// A null parent drops the XML root's layout params, so explicit wrap-content params are
		// set before the view is added.
		View view=View.inflate(context, R.layout.player_buffer,null);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		imageView = (ImageView) view.findViewById(R.id.imageView1);
		addView(view);
	}
	
	/* 启动图片动画 */ 
	public void startAnimation(){
		AnimationHelper.startPlayerRotation(context, imageView);
	}

}
