/*
 * Renders a question's AnswerItems as option rows. Each row shows its label and answer text plus
 * an icon: a checkbox for question type "2" and a radio button otherwise, drawn selected for any
 * non-zero status. The constructor decides once, from the first option's answer, whether every row
 * uses an ExamView or an HTML TextView, so all rows and recycled views share one layout. Text rows
 * load images through an ImageGetter that caches downloads on external storage.
 */
package com.obdera.chinaacc.phone.exam.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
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
import com.obdera.chinaacc.phone.exam.entity.CourseExam;
import com.obdera.chinaacc.phone.exam.widget.ExamView;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.crypto.Md5Util;
import com.obdera.frame.util.FileDownloader;
import com.obdera.frame.util.FileSpaceUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("InflateParams")
public class ExamOptionAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AnswerItem> options;
	/**
	 * Matches '<' followed by a digit, which Html.fromHtml would otherwise read as the start of a
	 * tag.
	 */
	private Pattern tagPattern = Pattern.compile("<\\d");
	/**
	 * Fixed at construction; getView relies on it to pick the layout and the holder field to fill.
	 */
	private boolean useWebView = false;
	private CourseExam question;
	private Html.ImageGetter imageGetter;
	private String imageDir;
	private OptionCallback callback;

	public ExamOptionAdapter(Context context, List<AnswerItem> options,
			CourseExam question, OptionCallback callback) {
		this.callback = callback;
		this.options = options;
		this.inflater = LayoutInflater.from(context);
		this.question = question;
		imageDir = Environment.getExternalStorageDirectory().getPath()
				+ File.separator
				+ ConfigManager.getInstance().getConfig()
						.getProperty("imagepath");
		// Sources containing "http" are cached under imageDir as <md5>.gif; they are downloaded
		// when storage is ready and streamed when it is not. Other sources are read as local
		// paths, and every image is drawn at 1.5x its intrinsic size.
		imageGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String url) {
				Drawable d = null;
				if (url.contains("http")) {
					String filePath = imageDir + "/" + Md5Util.md5Utf8(url)
							+ ".gif";
					if (new File(filePath).isFile()) {
						d = Drawable.createFromPath(filePath);
					} else if (FileSpaceUtil.isExternalStorageReady()) {
						if (FileDownloader.download(url, filePath)) {
							d = Drawable.createFromPath(filePath);
						}
					} else {
						try {
							URL imageUrl = new URL(url);
							InputStream inputstream = imageUrl.openStream();
							d = Drawable.createFromStream(inputstream, "");
						} catch (Exception e) {
							e.printStackTrace();
							return d;
						}
					}
				} else {
					d = Drawable.createFromPath(url);
				}
				if (d != null) {
					d.setBounds(0, 0, d.getIntrinsicWidth() * 3 / 2,
							d.getIntrinsicHeight() * 3 / 2);
				}
				return d;
			}
		};
		// options must not be null. An empty list keeps text rows; otherwise a table or image in
		// the first answer makes every row an ExamView.
		if (options.size() > 0) {
			String answer = options.get(0).getAnswer();
			if (answer.contains("<table") || answer.contains("<img")
					|| answer.contains("<TABLE") || answer.contains("<IMG")) {
				useWebView = true;
			}
		}
	}

	@Override
	public int getCount() {
		return options.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// 加载布局
			if (useWebView) {
				convertView = inflater.inflate(R.layout.exam_opions_webview,
						null);
			} else {
				convertView = inflater.inflate(R.layout.exam_opions_item, null);
			}

		}

		OptionViewHolder holder = (OptionViewHolder) convertView.getTag();
		if (holder == null) {
			holder = new OptionViewHolder();
			if (useWebView) {
				holder.webView = (ExamView) convertView
						.findViewById(R.id.valueTextView);
			} else {
				holder.valueText = (TextView) convertView
						.findViewById(R.id.valueTextView);
			}
			holder.rowLayout = convertView.findViewById(R.id.RelativeLayout01);
			holder.iconView = (ImageView) convertView
					.findViewById(R.id.iconImageview);
			convertView.setTag(holder);
		}
		holder.iconView.setTag(position);
		// Row text is the label, a dot, then the answer, as in "A.<answer>".
		String optionText = options.get(position).getAnalysis() + "."
				+ options.get(position).getAnswer();
		if (useWebView) {
			holder.webView.loadContent(optionText);
		} else {
			// Removes newline-tab pairs before HTML parsing.
			optionText = optionText.replace("\n\t", "");
			// 把"<数字"转义，避免被当作html标签
			Matcher matcher = tagPattern.matcher(optionText);
			// Replaces every occurrence of the matched text, so "<3" becomes "&lt;3" everywhere.
			// Later finds run on the stale matcher input, but repeating the replace is harmless.
			while (matcher.find()) {
				String match = matcher.group();
				optionText = optionText.replace(match, "&lt;"
						+ match.replace("<", ""));
			}
			holder.valueText.setText(Html.fromHtml(optionText, imageGetter, null));
		}
		// 0 means unselected; any other value, such as the 3 that ErrorStoreEditAdapter sets,
		// draws the selected icon.
		int status = Integer.valueOf(options.get(position).getStatus());

		if (status == 0) {
			// 未选中
			if ("2".equals(question.getTitle())) {
				holder.iconView
						.setImageResource(R.drawable.delete_checkbox_unselected);
			} else {
				holder.iconView
						.setImageResource(R.drawable.radiobutton_unselected);
			}
			if (!useWebView) {
				holder.valueText.setTextColor(0xff3e3e3e);
			}
			holder.rowLayout.setBackgroundResource(R.drawable.exam_option_item_bg);
		} else {
			// 选中
			if ("2".equals(question.getTitle())) {
				holder.iconView
						.setImageResource(R.drawable.delete_checkbox_selected);
			} else {
				holder.iconView
						.setImageResource(R.drawable.radiobutton_selected);
			}
			holder.rowLayout.setBackgroundColor(0xffeaeaea);
		}
		// This runs after both branches, so the row background ends white whatever the status.
		holder.rowLayout.setBackgroundColor(Color.WHITE);
		return convertView;
	}

	/**
	 * 试题选项视图缓存
	 */
	public class OptionViewHolder {
		/**
		 * Only this field or valueText is set for a holder, according to useWebView.
		 */
		public ExamView webView;
		public TextView valueText;
		public ImageView iconView;
		public View rowLayout;
	}

}
