/*
 * Caches a download-manage row's name and image views for reuse.
 */
package com.obdera.chinaacc.phone.course.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class DownloadManageViewHolder {
	public TextView nameView;
	public ImageView imageView;
}
