/*
 * List adapter for interaction messages. Each GsonInteractItem row shows the user's name and
 * avatar, a relative time and a message chosen by action type. Three buttons report the item's
 * praiseUserID to one OnActionListener. The listener field is read at click time, so a listener
 * set after rows are drawn still receives their clicks. The holder is created only when a view is
 * inflated and is read back from the tag on reuse.
 */
package com.obdera.chinaacc.phone.single.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.obdera.acc.classroom.sdk.gson.GsonInteractItem;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.single.support.RelativeTimeFormat;
import com.obdera.chinaacc.phone.single.view.ImageLoadListener;

import java.util.List;

public class InteractMsgAdapter extends BaseAdapter {
	private Context context;
	private List<GsonInteractItem> items;
	private OnActionListener listener;

	public InteractMsgAdapter(Context context, List<GsonInteractItem> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final GsonInteractItem item = items.get(position);
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_adapter_near_msg,
					null);
			holder = new ViewHolder();
			holder.avatarView = (ImageView) convertView.findViewById(R.id.iv);
			holder.nameText = (TextView) convertView.findViewById(R.id.tv);
			holder.timeText = (TextView) convertView
					.findViewById(R.id.tvTime);
			holder.zanButton = (Button) convertView.findViewById(R.id.btnZan);
			holder.guliButton = (Button) convertView.findViewById(R.id.btnGuLi);
			holder.caiButton = (Button) convertView.findViewById(R.id.btnCai);
			holder.contentText = (TextView) convertView
					.findViewById(R.id.tv_msg);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// updatetime must be non-null; its milliseconds are turned into relative text by
		// RelativeTimeFormat.timeAgo.
		holder.timeText.setText(RelativeTimeFormat
				.timeAgo(item.updatetime.getTime()));
		String content = null;
		// Action type 1, 2 or 3 picks a string resource; any other value leaves content null,
		// which clears the text.
		switch (item.actiontype) {
		case 1:
			content = context.getResources().getString(R.string.find_zan);
			break;
		case 2:
			content = context.getResources().getString(R.string.find_guli);
			break;
		case 3:
			content = context.getResources().getString(R.string.find_cai);
			break;
		default:
			break;
		}
		holder.nameText.setText(item.username);
		holder.contentText.setText(content);
		// Initializes the shared ImageLoader with default settings if nothing has yet, because
		// displayImage needs an initialized loader; the check runs on every bind, but init runs
		// only once.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoaderConfiguration config = ImageLoaderConfiguration.createDefault(context);
			ImageLoader.getInstance().init(config);
		}

		// A null or empty URL skips loading, so a recycled avatar view keeps the image of the row
		// it last showed.
		if (!TextUtils.isEmpty(item.iconurl)) {
			ImageLoader.getInstance().displayImage(item.iconurl, holder.avatarView,
					new ImageLoadListener());
		}
		// Copied to a final local so the click listeners capture this row's id; the listeners are
		// replaced on every bind, so a recycled row reports its current item's id.
		final long praiseUserId = item.praiseUserID;
		holder.zanButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onZan(praiseUserId);
				}
			}
		});
		holder.guliButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onGuLi(praiseUserId);
				}
			}
		});
		holder.caiButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					listener.onCai(praiseUserId);
				}
			}
		});
		return convertView;
	}

	public void setOnActionListener(OnActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Each callback receives the praiseUserID of the row whose button was tapped.
	 */
	public interface OnActionListener {
		public void onZan(long praiseUserId);

		public void onGuLi(long praiseUserId);

		public void onCai(long praiseUserId);
	}

	static class ViewHolder {
		ImageView avatarView;
		TextView nameText;
		TextView timeText;
		Button zanButton;
		Button guliButton;
		Button caiButton;
		TextView contentText;
	}

}
