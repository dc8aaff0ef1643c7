/*
 * Reuses ScanPointAdapter's binding and changes only the row layout, so that layout must contain a
 * scan_item_point_txt text view for getView to fill.
 */
package com.obdera.chinaacc.phone.scan.adapter;

import android.content.Context;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.scan.model.ScanPoint;

import java.util.List;

/**
 * 试题解析中的相关知识点列表（点击进入知识点详情）。
 */
public class ScanOptionAdapter extends ScanPointAdapter {

	public ScanOptionAdapter(List<ScanPoint> points, Context context) {
		super(points, context);
	}

	@Override
	protected int itemLayout() {
		return R.layout.item_scan_point_result_list;
	}
}
