/*
 * Shows one question's answer options as list rows, each reading "analysis.answer". If the first
 * option's answer contains table or img tags, every row uses an ExamView; otherwise rows render
 * HTML in a TextView, with inline images loaded by imgGetter. Tapping a row's icon passes the
 * adapter, the question and the row position to the OptionClickListener. Each option's status
 * picks the checked or unchecked look, and question type 2 picks a different icon set.
 */
package com.obdera.chinaacc.phone.exam.adapter;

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

public class OptionAdapter2 extends BaseAdapter {


    /**
     * Matches a '<' followed by a digit, such as "<5", which is escaped in getView so
     * Html.fromHtml does not treat it as the start of a tag.
     */
    private Pattern tagPattern = Pattern.compile("<\\d");


    private OptionClickListener listener;

    private List<AnswerItem> options;

    private LayoutInflater inflater;

    private ExamPaper question;
    /**
     * Set only in the constructor, so all rows share one layout and one holder field for the text.
     */
    private boolean useWebView = false;
    /**
     * Folder under external storage, named by the "imagepath" config property, where downloaded
     * option images are cached.
     */
    private String imagePath;
    private Html.ImageGetter imgGetter;
    public OptionAdapter2(Context context,
                         List<AnswerItem> options,
                         ExamPaper question,
                         OptionClickListener listener) {
        super();
        this.listener = listener;
        this.options = options;
        inflater = LayoutInflater.from(context);
        this.question = question;
        imagePath = Environment.getExternalStorageDirectory().getPath() + File.separator + ConfigManager
                .getInstance().getConfig().getProperty("imagepath");
		// Sources containing "http" are cached under the md5 of the URL plus ".gif". A cached file
		// is reused. Without one, the image is downloaded into that file when FileSpaceUtil
		// reports space, or else streamed straight from the URL without caching. Any other source
		// is read as a local file path.
		imgGetter = new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String source) {
				Drawable drawable = null;
				if (source.contains("http")) {
					String fileName = imagePath + "/" + Md5Util.md5Utf8(source) + ".gif";
					File file = new File(fileName);
					if (file.isFile()) {
						drawable = Drawable.createFromPath(fileName);
					} else {
						if (FileSpaceUtil.hasSpace()) {
							// 下载
							if (FileDownloader.download(source, fileName))
								drawable = Drawable.createFromPath(fileName);
						} else {
							try {
								URL imgUrl = new URL(source);
								drawable = Drawable.createFromStream(imgUrl.openStream(), "");
							} catch (Exception e) {
								e.printStackTrace();
							}
						}

					}
				} else {
					drawable = Drawable.createFromPath(source);
				}
				// Images are drawn at 1.5 times their size: a 40x20 image gets bounds of 60x30. A
				// failed load returns null.
				if (drawable != null) {
					drawable.setBounds(0, 0, drawable.getIntrinsicWidth() * 3 / 2,
							drawable.getIntrinsicHeight() * 3 / 2);
				}
				return drawable;
			}
		};

        // Only the first option is inspected; an empty list keeps TextView mode.
        if (options.size() > 0) {
            AnswerItem item = options.get(0);
            String content = item.getAnswer();

            if (content.contains("<table") || content.contains("<img") || content.contains("<TABLE") || content
                    .contains("<IMG")) {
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
        // Returns the position itself, not the AnswerItem.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 从字符串加载答案选项
     */

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup arg0) {
        View view = convertView;
        if (view == null) {
            // Since useWebView never changes, a recycled view always has the layout this mode
            // expects.
            if (useWebView) {
                view = inflater.inflate(R.layout.exam_opions_webview, null);
            } else
                view = inflater.inflate(R.layout.exam_opions_item, null);
        }

        OptionViewHolder holder = (OptionViewHolder) view.getTag();
        if (holder == null) {
            holder = new OptionViewHolder();
            if (useWebView)
                holder.webView = (ExamView) view.findViewById(R.id.valueTextView);
            else
                holder.valueText = (TextView) view.findViewById(R.id.valueTextView);
            holder.container = view.findViewById(R.id.RelativeLayout01);
            holder.icon = (ImageView) view.findViewById(R.id.iconImageview);
            view.setTag(holder);

            // The listener reads the row from the icon's tag, which is reset on every bind, so a
            // reused view reports its current position.
            holder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (Integer) v.getTag();
                    listener.onOptionSelected(OptionAdapter2.this, question, index);
                }
            });
        }
        holder.icon.setTag(position);

        String value = options.get(position).getAnalysis() + "." + options.get(position).getAnswer();
        if (useWebView) {
            holder.webView.loadContent(value);
        } else {
            // Removes newline-tab pairs before the text is parsed as HTML.
            value = value.replace("\n\t", "");
            Matcher matcher = tagPattern.matcher(value);
            // Each match, such as "<5", becomes "&lt;5". replace swaps every occurrence of the
            // matched text, and the loop repeats this for each later match.
            while (matcher.find()) {
                value = value.replace(matcher.group(), "&lt;" + matcher.group().replace("<", ""));
            }
            holder.valueText.setText(Html.fromHtml(value, imgGetter, null));
        }

        // A status of 0 means unselected; any other value draws the row as selected.
        if (Integer.valueOf(options.get(position).getStatus()) == 0) {
            // Type 2 uses the icons without the _single suffix; every other type uses the _single
            // icons.
            if (question.getType() == 2) {
                holder.icon.setImageResource(R.drawable.exam_icon_uncheckd);
            } else {
                holder.icon.setImageResource(R.drawable.exam_icon_uncheckd_single);
            }
            // valueText is only set in TextView mode, so the text colour is skipped for ExamView
            // rows.
            if (!useWebView)
                holder.valueText.setTextColor(0xff3e3e3e);
            holder.container.setBackgroundResource(R.drawable.exam_option_item_bg);

        } else {
            if (question.getType() == 2) {
                holder.icon.setImageResource(R.drawable.exam_icon_checked);
            } else {
                holder.icon.setImageResource(R.drawable.exam_icon_checked_single);
            }
            if (!useWebView)
                holder.valueText.setTextColor(0xff0078c4);
            holder.container.setBackgroundColor(0xffeaeaea);
        }

        return view;
    }

    public class OptionViewHolder {
        public ExamView webView;
        public TextView valueText;
        public View container;
        public ImageView icon;
    }

}
