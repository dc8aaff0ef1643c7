/*
 * Feeds a list of PushMessage objects into list rows and hands taps on a row's detail area to an
 * OnDetailClickListener with that row's position. getView reuses rows through a ViewHolder kept in
 * the view tag, then fills the unread icon, category, title, date and HTML body from the message
 * at that position. A date appears only on the first of consecutive rows with the same pushDate,
 * reformatted by formatDate. setListener must be called before any detail tap, because the click
 * handler calls the listener directly.
 */
package com.obdera.frame.jpush.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.R;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.jpush.model.PushMessage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 消息列表adapter
 */
public class MsgListAdapter extends BaseAdapter {
	//为布局需要一个inflater
	private LayoutInflater inflater;
	//需要依赖的context
	private Context context;
	//传递过来的消息list
	private ArrayList<PushMessage> messages;
	//列表item上查看详情的点击回调
	private OnDetailClickListener listener;

	public MsgListAdapter(Context context, ArrayList<PushMessage> messages) {
		this.context = context;
		this.messages = messages;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount() {
		// A null list counts as zero rows.
		return messages == null ? 0 : messages.size();
	}

	public Object getItem(int i) {
		return i >= 0 ? messages.get(i) : null;
	}

	public long getItemId(int i) {
		return i;
	}

	class ViewHolder {
		//提醒图标
		private ImageView remindIcon;
		//类型
		private TextView typeText;
		//标题
		private TextView titleText;
		//日期，如果重复则为空
		private TextView dateText;
		//内容，html
		private TextView contentText;
		//查看内容布局
		private RelativeLayout contentLayout;
		//查看详情
		private LinearLayout goLayout;
		//展示查看详情的textview，使用主题色
		private TextView seeText;
	}

	@SuppressWarnings("deprecation")
	public View getView(final int position, View view, ViewGroup viewgroup) {
		ViewHolder viewHolder;
		// A null view means a fresh row: inflate it, find each child once and keep them in the tag
		// so later binds of a recycled row skip the lookups.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = inflater.inflate(R.layout.jpush_msg_list_item, null);
			viewHolder.remindIcon = (ImageView) view
					.findViewById(R.id.jpush_msg_remind);
			viewHolder.typeText = (TextView) view
					.findViewById(R.id.jpush_msg_type);
			viewHolder.titleText = (TextView) view
					.findViewById(R.id.jpush_msg_title);
			viewHolder.dateText = (TextView) view
					.findViewById(R.id.tv_push_date);
			viewHolder.contentText = (TextView) view
					.findViewById(R.id.tv_push_content);
			viewHolder.contentLayout = (RelativeLayout) view
					.findViewById(R.id.rl_see_content);
			viewHolder.goLayout = (LinearLayout) view
					.findViewById(R.id.ll_msg_go);
			viewHolder.seeText = (TextView) view
					.findViewById(R.id.see_textview);
			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}

		viewHolder.seeText.setTextColor(ThemeColor.themeColor);
		PushMessage message = messages.get(position);
		// remind text
		if (!TextUtils.isEmpty(message.getPushDate())) {
			// Both branches give the same result: the icon shows only for unread messages, whether
			// or not a push date is set.
			if (message.isRead())
				viewHolder.remindIcon.setVisibility(View.INVISIBLE);
			else
				viewHolder.remindIcon.setVisibility(View.VISIBLE);
		} else {
			if (message.isRead())
				viewHolder.remindIcon.setVisibility(View.INVISIBLE);
			else
				viewHolder.remindIcon.setVisibility(View.VISIBLE);
		}
		// type text
		if (!TextUtils.isEmpty(message.getPushCategory())) {
			// A category name that is empty or the literal text null counts as missing; otherwise
			// it is shown in brackets, e.g. News becomes [News].
			String type = message.getCategoryName();
			if (TextUtils.isEmpty(type) || "null".equals(type)) {
				// Hidden here; the else branch makes it visible again, and an empty category
				// hides it as well.
				viewHolder.typeText.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.typeText.setText("[" + type + "]");
				viewHolder.typeText.setVisibility(View.VISIBLE);
			}
		} else {
			viewHolder.typeText.setVisibility(View.INVISIBLE);
		}
		// title
		viewHolder.titleText.setText(message.getPushTitle());
		// date
		if (position > 0
				&& TextUtils.equals(messages.get(position - 1).getPushDate(),
						message.getPushDate())) {
			// A row whose pushDate equals the previous row's gets a blank date, so a run of
			// same-date messages shows the date once; TextUtils.equals also treats two nulls as
			// equal.
			viewHolder.dateText.setText("");
		} else
			viewHolder.dateText.setText(formatDate(message.getPushDate()));
		// The content is parsed as HTML, so tags in the pushed text render as styling instead of
		// appearing as literal characters.
		viewHolder.contentText.setText(Html.fromHtml(message.getPushContent()));
		// Rebound on every bind so a recycled row reports its current position, not the one it was
		// inflated for.
		viewHolder.goLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				listener.onDetailClick(position);
			}
		});
		return view;
	}

	/**
	 * Null gives an empty string, and text that fails to parse as yyyy-MM-dd comes back unchanged.
	 */
	@SuppressLint("SimpleDateFormat")
	public static String formatDate(String date) {
		if (date == null)
			return "";
		SimpleDateFormat s;
		try {
			// DateFormat.parse may leave trailing text unread, so a value with a time after the
			// date still parses and the time is dropped.
			s = new SimpleDateFormat("yyyy-MM-dd");
			Date parsed = s.parse(date);
			s = new SimpleDateFormat("yyyy年MM月dd日");
			return s.format(parsed);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}

	public interface OnDetailClickListener {
		public void onDetailClick(int position);
	}

	/**
	 * Only swaps the list reference; getCount and getView read the new list on their next call.
	 */
	public void setMessages(ArrayList<PushMessage> messages){
		this.messages=messages;
	}
	
	public void setListener(OnDetailClickListener listener) {
		this.listener = listener;
	}
}
