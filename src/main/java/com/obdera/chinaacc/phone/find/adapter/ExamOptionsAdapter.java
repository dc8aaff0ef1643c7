/*
 * Lists the answer options of one ExamPaper, binding each row as the option's analysis, a dot and
 * then its answer. The constructor checks only the first option for table or img tags and fixes
 * one layout for every row. That layout is either a web-view row that loads the raw HTML, or a
 * text row where the HTML is cleaned and rendered through Html.fromHtml. Each option's status
 * string picks checked or unchecked styling, and the paper's total count picks which icon set is
 * used.
 */
package com.obdera.chinaacc.phone.find.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.exam.entity.AnswerItem;
import com.obdera.chinaacc.phone.exam.entity.ExamPaper;
import com.obdera.chinaacc.phone.exam.newexam.util.HtmlImageGetter;
import com.obdera.chinaacc.phone.exam.widget.ExamView;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.FileDownloader;
import com.obdera.frame.util.FileSpaceUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ExamOptionsAdapter extends BaseAdapter {
	private List<AnswerItem> answerItems;
	private LayoutInflater inflater;
	private String imagePath;
	// 匹配正则
	private Pattern tagPattern = Pattern.compile("<\\d");
	// 图片获取器
	private Html.ImageGetter imageGetter;
	// 当前题目数据
	private ExamPaper examPaper;
	// 是否是html文本,首个选项带有html格式时，全部用webview显示
	private boolean hasHtmlContent = false;

	public ExamOptionsAdapter(Context context, ExamPaper examPaper) {
		this.examPaper = examPaper;
		this.answerItems = examPaper.getAnswerItems();
		this.inflater = LayoutInflater.from(context);
		this.imagePath = Environment.getExternalStorageDirectory().getPath() + File.separator
				+ ConfigManager.getInstance().getConfig().getProperty("imagepath");

		// Resolves img sources for Html.fromHtml. Http URLs are cached on external storage under
		// the MD5 of the URL plus .gif. When the cached file is missing, the image is downloaded
		// into that cache if the SD card is available, and streamed directly otherwise. Any other
		// source is loaded as a local file path.
		imageGetter = new Html.ImageGetter() {

			@Override
			public Drawable getDrawable(String url) {
				Drawable d = null;
				// 网络图片?
				if (url.contains("http")) {
					String md5Code = Md5Util.md5Utf8(url);
					String filePath = imagePath + "/" + md5Code + ".gif";
					File file = new File(filePath);
					// 已经有缓存,直接加载
					if (file.isFile()) {
						d = Drawable.createFromPath(filePath);
					} else if (FileSpaceUtil.isSdCardAvailable()) {
						// 否则下载
						boolean isOK = FileDownloader.download(url, filePath);
						if (isOK) {
							d = Drawable.createFromPath(filePath);
						}
					} else {
						try {
							URL uri = new URL(url);
							InputStream stream = uri.openStream();
							d = Drawable.createFromStream(stream, "");
						} catch (Exception e) {
							e.printStackTrace();
							// A failed direct fetch returns null here, before any bounds are set.
							return d;
						}
					}
				} else {
					d = Drawable.createFromPath(url);
				}
				if (d != null) {
					// The drawable is drawn at 1.5 times its intrinsic size using integer
					// division, so 41x20 becomes 61x30.
					d.setBounds(0, 0, d.getIntrinsicWidth() * 3 / 2, d.getIntrinsicHeight() * 3 / 2);
				}
				return d;
			}
		};
		// 检查格式 做解析html用
		if (answerItems.size() > 0) {
			String answer = answerItems.get(0).getAnswer();
			// Only all-lower-case or all-upper-case tag spellings are caught; a mixed-case tag
			// such as <Img keeps the text layout in use.
			if (answer.contains("<table") || answer.contains("<img") || answer.contains("<TABLE") || answer.contains("<IMG")) {
				hasHtmlContent = true;
			}
		}

	}

	@Override
	public int getCount() {
		return answerItems == null ? 0 : answerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return getAnswerItem(position);
	}

	public AnswerItem getAnswerItem(int position) {
		return answerItems == null ? null : answerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	// 构造列表项的ViewHolder辅助类
	public class ViewHolder {
		public ImageView iconView;
		public TextView valueView;
		public ExamView webView;
		public View layout;
	}

	/** 赋值状态 */
	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// hasHtmlContent never changes after construction, so a recycled view always has the same
		// layout type a new one would.
		if (convertView == null) {
			if (hasHtmlContent) {
				convertView = inflater.inflate(R.layout.exam_opions_webview, null);
			} else {
				convertView = inflater.inflate(R.layout.exam_opions_item, null);
			}
		}
		holder = (ViewHolder) convertView.getTag();
		// The holder is created lazily from the view's tag. The value view is stored in webView or
		// valueView depending on the layout, so only one of the two is ever set.
		if (holder == null) {
			holder = new ViewHolder();
			if (hasHtmlContent) {
				holder.webView = (ExamView) convertView.findViewById(R.id.valueTextView);
			} else {
				holder.valueView = (TextView) convertView.findViewById(R.id.valueTextView);
			}
			holder.layout = convertView.findViewById(R.id.RelativeLayout01);
			holder.iconView = (ImageView) convertView.findViewById(R.id.iconImageview);
			convertView.setTag(holder);

			holder.iconView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int position = (Integer) v.getTag();

				}
			});

		}

		// Refreshed on every bind because recycled icons keep the tag of their old row; the click
		// listener reads this position.
		holder.iconView.setTag(position);
		// 生成最终的答案html串
		String html = answerItems.get(position).getAnalysis() + "." + answerItems.get(position).getAnswer();
		if (hasHtmlContent) {
			holder.webView.loadContent(html);
		} else {
			html = html.replace("\n\t", "");
			// 解析html
			Matcher m = tagPattern.matcher(html);
			// Each match such as "<3" becomes "&lt;3", so the text shows the literal less-than
			// sign.
			while (m.find()) {
				html = html.replace(m.group(), "&lt;" + m.group().replace("<", ""));
			}
			// 未缓存的图片先显示占位图，后台下载完成后刷新该行文字
			holder.valueView.setText(Html.fromHtml(html, new HtmlImageGetter(inflater.getContext(), holder.valueView), null));
		}

		// status is parsed as an integer, so a non-numeric string throws; 0 means unchecked
		// styling and every other value means checked.
		int status = Integer.valueOf(answerItems.get(position).getStatus());

		// Both branches set the icon, the text colour and the background, so a recycled row never
		// keeps the previous option's state.
		if (status == 0) {

			// A total count of exactly 2 selects the plain icons; any other count selects the
			// _single variants.
			if (examPaper.getTotalCount() == 2) {
				holder.iconView.setImageResource(R.drawable.exam_icon_uncheckd);
			} else {
				holder.iconView.setImageResource(R.drawable.exam_icon_uncheckd_single);
			}

			if (!hasHtmlContent) {
				// 设置字体灰色
				holder.valueView.setTextColor(0xff3e3e3e);
			}
			// 设置未选取状态的背景
			holder.layout.setBackgroundResource(R.drawable.exam_center_item_bg);

		} else {
			if (examPaper.getTotalCount() == 2) {
				holder.iconView.setImageResource(R.drawable.exam_icon_checked);
			} else {
				holder.iconView.setImageResource(R.drawable.exam_icon_checked_single);
			}
			if (!hasHtmlContent) {
				// 设置字体主题色
				holder.valueView.setTextColor(ThemeColor.themeColor);
			}
			holder.layout.setBackgroundColor(0xffeaeaea);
		}
		return convertView;
	}
}
