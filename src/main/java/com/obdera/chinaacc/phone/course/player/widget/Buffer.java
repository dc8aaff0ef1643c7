/*
 * Relative layout that inflates the player_buffer layout as a wrap-content child, whichever of its
 * three constructors is used, and keeps a reference to its image.
 */
package com.obdera.chinaacc.phone.course.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obdera.chinaacc.phone.R;

//缓冲布局
public class Buffer extends RelativeLayout {

	private ImageView spinner;
	private Context context;
	public Buffer(Context context) {
		super(context);
		this.context=context;
		initView();
	}

	public Buffer(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		this.context=context;
		initView();
	}
	public Buffer(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context=context;
		initView();
	}
	
	private void initView(){
		// Inflating with no parent drops the XML root's layout params, so wrap-content params are
		// set explicitly before the view is added.
		View view=View.inflate(context, R.layout.player_buffer,null);
		RelativeLayout.LayoutParams params=new RelativeLayout.LayoutParams
				(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
		view.setLayoutParams(params);
		spinner = (ImageView) view.findViewById(R.id.imageView1);
		addView(view);
	}
}
