/*
 * A WebView that disables form and password saving and zoom support and loads pages in overview
 * mode, with the same settings in all three constructors. It tells an optional
 * ScaleChangedListener about each touch release and each zoomIn or zoomOut call. The zoom calls
 * notify the listener before the superclass applies the zoom, so the listener runs ahead of the
 * scale change.
 */
package com.obdera.chinaacc.phone.exam.newexam.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 封装WebView用的View
 *
 */
public class ExamScaleImageView extends WebView
{

	public static interface ScaleChangedListener
	{
		void onScaleChanged();
	}

	/**
	 * Returned by getHandler in place of the view's own attach handler; null until setHandler is
	 * called.
	 */
	private Handler handler;

	public ExamScaleImageView(Context context)
	{
		super(context);
		WebSettings webSettings = this.getSettings();
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(false);
		webSettings.setLoadWithOverviewMode(true);

	}

	public ExamScaleImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		WebSettings webSettings = this.getSettings();
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(false);
		webSettings.setLoadWithOverviewMode(true);
	}

	public ExamScaleImageView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		WebSettings webSettings = this.getSettings();
		webSettings.setSaveFormData(false);
		webSettings.setSavePassword(false);
		webSettings.setSupportZoom(false);
		webSettings.setLoadWithOverviewMode(true);
	}

	public void setHandler(Handler handler)
	{
		this.handler = handler;
	}

	public Handler getHandler()
	{
		return handler;
	}

	// 抬起时通知缩放监听，事件总是被消费
	@Override
	public boolean onTouchEvent(MotionEvent e)
	{
		switch (e.getAction())
		{
			case MotionEvent.ACTION_UP:
				// Only ACTION_UP notifies; moves and presses pass through without a callback.
				if (scaleListener != null)
				{
					scaleListener.onScaleChanged();
				}
				break;
			default:
				break;
		}
		// super still runs so the WebView scrolls and handles links; its return value does not
		// change the result.
		if (!super.onTouchEvent(e))
			return true;
		else
			return true;
	}

	private ScaleChangedListener scaleListener;

	/**
	 * 设置缩放变化监听
	 *
	 * @param scaleChangedListener
	 */
	public void setScaleChangedListener(ScaleChangedListener scaleChangedListener)
	{
		this.scaleListener = scaleChangedListener;
	}

	@Override
	public boolean zoomIn()
	{
		// The listener runs before super.zoomIn, so it sees the view before the zoom step is
		// applied.
		if (scaleListener != null)
		{
			scaleListener.onScaleChanged();
		}
		return super.zoomIn();
	}

	@Override
	public boolean zoomOut()
	{
		if (scaleListener != null)
		{
			scaleListener.onScaleChanged();
		}
		return super.zoomOut();
	}

	private long lastDownTime = 0;
	private long lastUpTime = 0;
}
