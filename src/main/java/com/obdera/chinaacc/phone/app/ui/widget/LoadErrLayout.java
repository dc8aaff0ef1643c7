/*
 * An error panel built in code: a message with an icon drawn above it, centered over a retry
 * button. initView adds the text and then the button. The text is anchored above the button
 * through the button's fixed id. The setters change the text, color, size, background or
 * visibility of those two children. All of them assume initView has already created errText and
 * retryButton. Several alias methods forward to the same listener and visibility setters.
 */
package com.obdera.chinaacc.phone.app.ui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.BaseRelativeLayout;

/**
 * 提示加载失败信息
 */
public class LoadErrLayout extends BaseRelativeLayout {
	private TextView errText;
	private Button retryButton;
	/**
	 * Fixed id given to the retry button so that the message's ABOVE rule has an anchor to resolve
	 * against.
	 */
	private static final int errID = 89;

	public LoadErrLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoadErrLayout(Context context) {
		super(context);
	}

	private void initErrText(Context context){
		errText = new TextView(context);
		// Sets a fixed default message. The text is centered and placed above the button.
		errText.setText("\u5f88\u62b1\u6b49,\u6570\u636e\u52a0\u8f7d\u5931\u8d25,\u8bf7\u7a0d\u540e\u91cd\u8bd5");
		errText.setTextColor(Color.parseColor("#CCCCCC"));
		// Needs errText to exist already, because setLoadImage draws on it.
		setLoadImage(R.drawable.load_err);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ABOVE,errID);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Spacing between the top icon and the message text.
		errText.setCompoundDrawablePadding(dp2px(15));
		errText.setLayoutParams(lp);
		addView(errText);
	}
	private void initRetryButton(Context context){
		RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.CENTER_IN_PARENT);
		// Pushes the button down from the center, leaving a gap under the text that sits above it.
		lp2.topMargin = dp2px(15);
		retryButton = new Button(context);
		retryButton.setText("\u91cd\u8bd5");
		retryButton.setLayoutParams(lp2);
		retryButton.setBackgroundResource(R.drawable.personal_login_selector);
		// Links the button to the text's ABOVE rule. RelativeLayout resolves that rule at layout
		// time, so setting the id after the text was added still works.
		retryButton.setId(errID);
		retryButton.setTextColor(Color.WHITE);
		addView(retryButton);
	}
	@Override
	protected void initView(Context context) {
		// The text must be created first, because initErrText calls setLoadImage on it.
		initErrText(context);
		initRetryButton(context);
	}
	public void setLoadImage(int drawable){
		// Puts the drawable in the top slot at its intrinsic size and clears the other three
		// compound slots.
		errText.setCompoundDrawablesWithIntrinsicBounds(null, ViewUtil.getDrawable(drawable), null, null);
	}

	public void setErrText(CharSequence text){
		errText.setText(text);
	}
	public void setRetryText(CharSequence text){
		retryButton.setText(text);
	}
	public void setErrText(int id){
		errText.setText(ViewUtil.getString(id));
	}
	public void setRetryText(int id){

		retryButton.setText(ViewUtil.getString(id));
	}
	public void setRetryClickListener(View.OnClickListener listener){
		retryButton.setOnClickListener(listener);
	}
	// The names below are the ones some callers use.
	public void setOnRetryClickListener(View.OnClickListener listener){
		setRetryClickListener(listener);
	}
	public void setRetryListener(View.OnClickListener listener){
		setRetryClickListener(listener);
	}
	public void setErrorVisible(boolean b){
		setErrVisible(b);
	}
	public void setRetryImage(int drawable){
		retryButton.setBackgroundResource(drawable);
	}
	public void setErrTextcolor(int color){
		errText.setTextColor(color);
	}
	public void setRetryTextcolor(int color){
		retryButton.setTextColor(color);
	}
	public void setRetryTextColorSelector(int resource){
		// Uses the context field inherited from BaseRelativeLayout. The colors are only applied
		// when a state list comes back.
		ColorStateList csl = context.getResources().getColorStateList(resource);
		if(csl != null){
			retryButton.setTextColor(csl);
		}

	}
	public void setErrTextSize(float size){
		// The size is multiplied by ViewUtil.density and divided by ViewUtil.scaledDensity before
		// it is passed as sp. For example, 14 with 2 and 2.4 becomes 11.67.
		errText.setTextSize(ViewUtil.density*size/ViewUtil.scaledDensity);
	}

	public void setRetryTextSize(float size){
		retryButton.setTextSize(ViewUtil.density*size/ViewUtil.scaledDensity);
	}

	public void setErrVisible(boolean b){
		if(b){
			// Shows or hides the whole panel, not just the text. GONE also gives up its layout
			// space.
			this.setVisibility(VISIBLE);
		}
		else
			this.setVisibility(GONE);
	}
	public void setRetryVisible(boolean b){
		if(b){
			retryButton.setVisibility(VISIBLE);
		}
		else
			retryButton.setVisibility(INVISIBLE);
	}
}
