package com.obdera.chinaacc.phone.shopping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.phone.home.widget.AssortView;

/**
 * The letter bar beside the major area list: the same bar as {@link AssortView}, which also
 * shows the touched letter in an overlay text view while the finger is down.
 */
public class SideBar extends AssortView {

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private TextView textView;

	public SideBar(Context context) {
		super(context);
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setTextView(TextView textView) {
		this.textView = textView;
	}

	/**
	 * Each call installs a new touch listener. textView is read on every touch, so setTextView
	 * works before or after this call.
	 */
	public void setOnTouchingLetterChangedListener(final OnTouchingLetterChangedListener listener) {
		setOnTouchAssortListener(new AssortTouchListener() {
			@Override
			public void onTouchingLetter(String s) {
				if (textView != null) {
					textView.setText(s);
					textView.setVisibility(View.VISIBLE);
				}
				// The listener may be null, and the overlay letter still shows.
				if (listener != null) {
					listener.onTouchingLetterChanged(s);
				}
			}

			@Override
			public void onTouchReleased() {
				if (textView != null) {
					// INVISIBLE keeps the overlay's layout space while it is hidden.
					textView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}
}
