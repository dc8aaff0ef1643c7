/*
 * Layout that inflates a share board into itself and fills its grid with ShareAdapter items;
 * callers route clicks by passing a listener to setOnItemClickListener.
 */
package com.obdera.frame.jpush.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.obdera.AppResources;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.jpush.adapter.ShareAdapter;

public class JpushShareView extends RelativeLayout {

	private GridView gridView;
	/**
	 * These static fields are read from ConfigManager when the class loads, so its properties must
	 * be available before this view is first used.
	 */
	private static final String wxAppId = ConfigManager.getInstance()
			.getProperties().getProperty("wxappid");
	private static final String qqAppId = ConfigManager.getInstance()
			.getProperties().getProperty("qqappid");

	public JpushShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public JpushShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		// Inflating with this as root attaches the layout, so the grid is looked up inside this
		// view.
		View view = View.inflate(getContext(),
				AppResources.Layout2.jpush_board_view, this);
		gridView = (GridView) view.findViewById(AppResources.Id.grid);
		gridView.setAdapter(new ShareAdapter(getContext()));
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		gridView.setOnItemClickListener(listener);
	}

}
