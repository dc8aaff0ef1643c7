/*
 * Builds in code a round avatar image with a spinning progress bar centred over it, inside a
 * RelativeLayout. The base item gets no view; getView returns the container built by init. Because
 * of that, init must run before getView, getAvatar, hideProgress or loadAvatar, since each of them
 * reads fields that are null until init sets them.
 */
package com.obdera.chinaacc.phone.app.ui.widget.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.CircleImageView;
import com.obdera.chinaacc.phone.app.util.ImageUtil;
import com.obdera.frame.account.ExpandableItem;

// 头像带进度条控件
public class AvatarLoadingView extends ExpandableItem<Object, Object> {

	CircleImageView avatar;
	Context context;
	ProgressBar progressBar;
	RelativeLayout container;
	
	public AvatarLoadingView(Context context) {
		super(null);
		this.context = context;
	}
	
	@Override
	public View getView() {
		// Overridden because super was given null; this is null until init has run.
		return container;
	}
	
	public void hideProgress(){
		progressBar.setVisibility(View.GONE);
	}
	
	public CircleImageView getAvatar(){
		return avatar;
	}
	
	public void loadAvatar(){
		// Hands the avatar view to ImageUtil together with the stored context.
		ImageUtil.displayImage(context, avatar);
	}
	
	/**
	 * Sizes are in pixels. The avatar comes first and the progress bar second, so the bar is drawn
	 * above the avatar; both are centred on the same point.
	 */
	public void init(Context context,int avatarW,int avatarH,int progressW,int progressH,int borderW,int borderColor){
		container = new RelativeLayout(context);
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		container.setLayoutParams(containerParams);
		
		avatar = new CircleImageView(context);
        RelativeLayout.LayoutParams avatarParams = new RelativeLayout.LayoutParams(avatarW,avatarH);
        avatarParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        avatarParams.addRule(RelativeLayout.CENTER_VERTICAL);
        // The default picture stays until loadAvatar or other code replaces it.
        avatar.setImageResource(R.drawable.headsculpture);
        avatar.setBorderWidth(borderW);
        avatar.setBorderColor(borderColor);
        avatar.setLayoutParams(avatarParams);
        container.addView(avatar);
		
		// 创建进度条
		progressBar = new ProgressBar(context);
		// The bar starts hidden; nothing in this class makes it visible again.
		hideProgress();
		Drawable progressDrawable = context.getResources().getDrawable(R.drawable.progress_rotate);
		progressBar.setIndeterminateDrawable(progressDrawable);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(progressW,progressH);
		lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		lp.addRule(RelativeLayout.CENTER_VERTICAL);
		progressBar.setLayoutParams(lp);
		container.addView(progressBar);
	}
}
