/*
 * List adapter for the answer options of an exam question. The constructor checks the first
 * option's HTML once to choose between a web-view layout and a plain text layout. That flag then
 * decides which layout is inflated and which holder field is filled for every row. Each row
 * renders the option text, sets its color, and picks an icon from one of six arrays chosen by the
 * item's status and the paper's total count.
 */
package com.obdera.chinaacc.phone.single.adapter;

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
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.FileDownloader;
import com.obdera.frame.util.FileSpaceUtil;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 答案列表适配器
 */
@SuppressLint("InflateParams")
public class ExamOptionAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private ExamPaper examPaper;
	private List<AnswerItem> answerItems;
	private Context context;
	private Html.ImageGetter imageGetter;
	private Pattern htmlTagPattern = Pattern.compile("");
	/**
	 * Set once in the constructor, and all rows share one layout type, because convertView
	 * recycling does not check which layout a view came from.
	 */
	private boolean useWebView = false;
	/**
	 * Cache folder on external storage, named by the imagepath config property.
	 */
	private String imageDir;
	/**
	 * 图标
	 */


	int[] zeroIconsType2 = new int[] {

	};

	int[] nonZeroIconsType2 = new int[] {
	};

	int[] zeroIconsType1 = new int[] {

	};

	int[] nonZeroIconsType1 = new int[] {

	};

	int[] zeroIconsType3 = new int[] {

	};

	int[] nonZeroIconsType3 = new int[] {

	};

	public ExamOptionAdapter(List<AnswerItem> answerItems, Context context,
			ExamPaper examPaper) {
		super();
		this.answerItems = answerItems;
		this.context = context;
		this.examPaper = examPaper;
		inflater = LayoutInflater.from(context);
		imageDir = Environment.getExternalStorageDirectory().getPath()
				+ File.separator
				+ ConfigManager.getInstance().getProperties()
						.getProperty("imagepath");
		imageGetter = new Html.ImageGetter() {

			/**
			 * 获得网络图片
			 */
			@Override
			public Drawable getDrawable(final String source) {
				Drawable d = null;
				// URLs are cached under the MD5 of the full URL with a .gif extension, so the same
				// source always maps to the same file name.
				if (source.contains("http")) {
					String path = imageDir + "/" + Md5Util.md5Utf8(source)
							+ ".gif";
					if (new File(path).isFile()) {
						d = Drawable.createFromPath(path);
					} else {
						// Without an SD card nothing is cached, so the image is streamed straight
						// from the URL; a failure is printed and leaves d null.
						if (FileSpaceUtil.isSdCardAvailable()) {
							// sd 卡可用的情况下
							if (FileDownloader.download(source, path)) {
								d = Drawable.createFromPath(path);
							}
						} else {
							try {
								d = Drawable.createFromStream(
										new URL(source).openStream(), "");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					// Sources that do not contain "http" are read as local file paths.
					d = Drawable.createFromPath(source);

				}
				if (d != null) {
					// Bounds are 1.5 times the intrinsic size: a 40×20 image is drawn at 60×30,
					// and integer division truncates, so a width of 41 becomes 61.
					d.setBounds(0, 0, d.getIntrinsicWidth() * 3 / 2,
							d.getIntrinsicHeight() * 3 / 2);
				}
				return d;
			}
		};
		// Only the first option is inspected; a table or img tag in it, upper or lower case,
		// switches every row to the web-view layout.
		if (answerItems.size() > 0) {
			String answerHtml = answerItems.get(0).getAnswer();
			if (answerHtml.contains("<table") || answerHtml.contains("<img")
					|| answerHtml.contains("<TABLE")
					|| answerHtml.contains("<IMG")) {
				useWebView = true;
			}
		}
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows.
		return (answerItems == null) ? 0 : answerItems.size();
	}

	@Override
	public Object getItem(int position) {
		return answerItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			if (useWebView) {
				convertView = inflater.inflate(
								R.layout.exam_opions_webview, null);
			} else {
				convertView = inflater.inflate(
								R.layout.exam_opions_item, null);
			}
		}
		// The holder is created on the first bind of a view and stored in its tag, so findViewById
		// runs once per inflated view.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new ViewHolder();
			if (useWebView) {
				holder.examView = (ExamView) convertView
						.findViewById(R.id.valueTextView);
			} else {
				holder.valueTextView = (TextView) convertView
						.findViewById(R.id.valueTextView);
			}
			holder.layoutView = convertView.findViewById(R.id.RelativeLayout01);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.iconImageview);
			convertView.setTag(holder);
		}
		holder.iconView.setTag(position);

		String answer = answerItems.get(position).getAnswer();
		if (useWebView) {
			holder.examView.loadContent(answer);
		} else {
			// Removes newline-tab pairs, then removes the '<' characters from each match of
			// htmlTagPattern before the text is parsed as HTML.
			String resultText = answer.replace("\n\t", "");
			Matcher matcher = htmlTagPattern.matcher(resultText);
			while (matcher.find()) {
				resultText = resultText.replace(matcher.group(),
						matcher.group().replace("<", ""));
			}
			// 未缓存的图片先显示占位图，后台下载完成后刷新该行文字
			holder.valueTextView.setText(Html.fromHtml(resultText,
					new HtmlImageGetter(context, holder.valueTextView), null));
		}
		// Status is parsed from a string, so a non-numeric status throws NumberFormatException;
		// the total count is compared as text, so only 1, 2 or 3 select an icon array.
		if (Integer.valueOf(answerItems.get(position).getStatus()) == 0) {

			if ("2".equals(examPaper.getTotalCount() + "")) {
				setIconForPosition(holder.iconView, zeroIconsType2, position);
			}
			else if ("1".equals(examPaper.getTotalCount() + "")) {
				setIconForPosition(holder.iconView, zeroIconsType1, position);
			}
			else if ("3".equals(examPaper.getTotalCount() + "")) {
				setIconForPosition(holder.iconView, zeroIconsType3, position);
			} else {
				// On zero-status rows, any other total count hides the icon.
				holder.iconView.setVisibility(View.INVISIBLE);
			}
			if (!useWebView) {
				// Both branches set the same text color; valueTextView is only filled in the text
				// layout, hence the guard.
				holder.valueTextView.setTextColor(0xff3e3e3e);
			}
		} else {

			if ("2".equals(examPaper.getTotalCount() + "")) {
				setIconForPosition(holder.iconView, nonZeroIconsType2, position);
			}
			else if ("1".equals(examPaper.getTotalCount() + "")) {
				setIconForPosition(holder.iconView, nonZeroIconsType1, position);
			}
			else if ("3".equals(examPaper.getTotalCount() + "")) {
				setIconForPosition(holder.iconView, nonZeroIconsType3, position);
			}
			if (!useWebView) {
				holder.valueTextView.setTextColor(0xff3e3e3e);
			}
		}
		return convertView;
	}

	/**
	 * 设置答案选中图片
	 * 
	 * @param imageView
	 */
	private void setIconForPosition(ImageView imageView, int[] icons,
			int position) {
		// Sets an icon only when position is a valid row and the array has at least one entry per
		// row; for example, four options need an array of four or more, otherwise the view is left
		// unchanged.
		if (position < answerItems.size() && answerItems.size() <= icons.length) {
			imageView.setImageResource(icons[position]);
		}
	}

	/**
	 * Only one of examView and valueTextView is filled, depending on useWebView.
	 */
	private class ViewHolder {
		public ExamView examView;
		public TextView valueTextView;
		public View layoutView;
		public ImageView iconView;
	}

}
