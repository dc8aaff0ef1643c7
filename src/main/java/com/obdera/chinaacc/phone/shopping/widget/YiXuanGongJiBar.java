/*
 * Bar that inflates its own layout and shows a count and a price, both written together by
 * setCountAndPrice.
 */
package com.obdera.chinaacc.phone.shopping.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

public class YiXuanGongJiBar extends RelativeLayout {

	private TextView countView;
	private TextView priceView;

	public YiXuanGongJiBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	public YiXuanGongJiBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public YiXuanGongJiBar(Context context) {
		super(context);
		initView();
	}

	private void initView() {
		View view = inflate(getContext(), R.layout.bar_yixuangongji, this);
		countView = (TextView) view.findViewById(R.id.count);
		priceView = (TextView) view.findViewById(R.id.price);
	}

	/**
	 * The price is rendered with String.valueOf(double), so 12.5 shows as "12.5" and 12 as "12.0";
	 * no rounding or currency formatting is applied.
	 */
	public void setCountAndPrice(int count, double price) {
		countView.setText(String.valueOf(count));
		priceView.setText(String.valueOf(price));
	}

}
