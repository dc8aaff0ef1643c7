/*
 * Binds a list of top students to rows showing avatar, nickname, city, accumulated study time in
 * hours, a sex icon and rank. The adapter keeps the caller's list itself rather than a copy, so
 * the caller must call notifyDataSetChanged after changing it. Avatars load through the shared
 * ImageLoader, with a default head image for stub, empty and failed loads. Study time arrives as
 * seconds in text form and is shown rounded to one decimal hour.
 */
package com.obdera.chinaacc.phone.find.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.find.model.GoodStudent;
import com.obdera.chinaacc.phone.single.view.ImageLoadListener;
import com.obdera.frame.log.LogUtil;

import java.math.BigDecimal;
import java.util.List;

/**
 * 优秀学员Adapter
 * 
 * 
 */
public class GoodStudentAdapter extends BaseAdapter {

	/** Context */
	private Context context;

	/** 数据集合 */
	private List<GoodStudent> students;

	/** 图片加载器 */
	private ImageLoader imageLoader;

	/** 图片显示选项 */
	private DisplayImageOptions displayOptions;

	/** 图片加载监听 */
	private ImageLoadingListener loadingListener;

	/**
	 * 优秀学员Adapter构造方法
	 */
	public GoodStudentAdapter(Context context, List<GoodStudent> students) {
		this.context = context;
		this.students = students;
		// 图片加载选项
		imageLoader = ImageLoader.getInstance();
		// resetViewBeforeLoading clears a recycled row's old avatar before the new one arrives.
		// The same default head image covers the stub, empty-URI and failure cases.
		displayOptions = new DisplayImageOptions.Builder().showStubImage(R.drawable.head_gender_boy).showImageForEmptyUri(R.drawable.head_gender_boy)
				.showImageOnFail(R.drawable.head_gender_boy).cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.EXACTLY).resetViewBeforeLoading().build();
		loadingListener = new ImageLoadListener();

	}

	@Override
	public int getCount() {
		return students == null ? 0 : students.size();
	}

	@Override
	public Object getItem(int position) {
		return students.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.item_good_student, null);
			viewHolder = new ViewHolder();
			viewHolder.avatarView = (ImageView) convertView.findViewById(R.id.iv_student_icon);
			viewHolder.nicknameView = (TextView) convertView.findViewById(R.id.tv_student_nickname);
			viewHolder.positionView = (TextView) convertView.findViewById(R.id.tv_student_position);
			viewHolder.learnTimeView = (TextView) convertView.findViewById(R.id.tv_student_learn_time);
			viewHolder.sexView = (ImageView) convertView.findViewById(R.id.iv_student_sex);
			viewHolder.rankingView = (TextView) convertView.findViewById(R.id.tv_student_ranking);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// 数据元素
		GoodStudent student = students.get(position);

		// 设置头像
		String url = student.getIconUrl();
		LogUtil.info("info", "position:" + position + "  url:" + url);

		// An empty URL, or an exception thrown by displayImage, sets the default head image
		// directly so the row does not keep a stale avatar.
		if (!TextUtils.isEmpty(url)) {
			try {
				imageLoader.displayImage(url, viewHolder.avatarView, displayOptions, loadingListener);
			} catch (Exception e) {
				e.printStackTrace();
				Drawable icon = context.getResources().getDrawable(R.drawable.head_gender_boy);
				viewHolder.avatarView.setImageDrawable(icon);
			}
		} else {
			Drawable icon = context.getResources().getDrawable(R.drawable.head_gender_boy);
			viewHolder.avatarView.setImageDrawable(icon);
		}
		// 设置昵称
		viewHolder.nicknameView.setText(student.getUserName());
		// 设置位置
		viewHolder.positionView.setText(student.getCity());
		// 设置学习时长
		String learnTime = "0";
		// Study time is seconds as text: it is divided by 3600 and rounded half-up to one decimal,
		// so 5400 gives 1.5 and 900 (0.25 h) gives 0.3. A null or non-numeric value throws, is
		// logged, and leaves the shown value at 0.
		try {
			double second = Double.parseDouble(student.getStudyTime());
			double hour = second / (60 * 60);
			BigDecimal hourValue = new BigDecimal(hour); // 将传入的double型数据转换为BigDecimal类型
			BigDecimal roundedHours = hourValue.setScale(1, BigDecimal.ROUND_HALF_UP); // 使用setScale(),并使用BigDecimal.ROUND_HALF_UP四舍五入的方式来保留小数点一位
			learnTime = "" + roundedHours;
		} catch (Exception e) {
			e.printStackTrace();
			LogUtil.error("GoodStudentAdapter", e.getMessage());
		}
		// The hours are wrapped in black, enlarged font tags and rendered through Html.fromHtml
		// inside the fixed sentence.
		String timeStr = "<font color='black'><big>" + learnTime + "小时</big></font>";
		viewHolder.learnTimeView.setText(Html.fromHtml("我看课时长累计" + timeStr + "了,你敢挑战吗?"));

		// 设置性别
		if ("男".equals(student.getSex())) {
			viewHolder.sexView.setVisibility(View.VISIBLE);
			viewHolder.sexView.setImageResource(R.drawable.find_icon_nan);
		} else if ("女".equals(student.getSex())) {
			viewHolder.sexView.setVisibility(View.VISIBLE);
			viewHolder.sexView.setImageResource(R.drawable.find_icon_nv);
		} else {
			viewHolder.sexView.setVisibility(View.INVISIBLE);
		}
		// 设置排名
		viewHolder.rankingView.setText("No." + student.getRowNum());

		return convertView;
	}

	/**
	 * 优秀学员ViewHolder
	 * 
	 * 
	 */
	class ViewHolder {
		public ImageView avatarView;
		public TextView nicknameView;
		public TextView positionView;
		public TextView learnTimeView;
		public ImageView sexView;
		public TextView rankingView;

	}
}
