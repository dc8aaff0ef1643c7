/*
 * Renders the answer options of one exam question as list rows, each showing the option label and
 * text plus a selection icon. The constructor looks at the first option only and picks one of two
 * modes for the whole list. If that option holds a table or image tag, every row uses an ExamView;
 * otherwise every row uses a TextView filled through Html.fromHtml. Clicks on a row's icon are
 * passed to the owning QuestionAdapter's selectOption. That method changes the items' status
 * values and calls notifyDataSetChanged, and getView then redraws each row's icon, text colour and
 * background from that status.
 */
package com.obdera.chinaacc.phone.exam.adapter;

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

/**
 * 题目选项数据加载适配器
 *
 */
public class OptionAdapter3 extends BaseAdapter {

    /**
     * Shared with the owning QuestionAdapter and the ExamPaper, so status values set there decide
     * how each row is drawn here.
     */
    private List<AnswerItem> items;
    private ExamPaper question;
    private LayoutInflater inflater;
    /**
     * Receives icon clicks; its selectOption updates the selection state and refreshes this
     * adapter.
     */
    private QuestionAdapter listener;

    /**
     * 默认不使用 WebView 解析HTML
     */
    private boolean useWebView = false;
    /**
     * Cache folder for downloaded images: the external storage root joined with the "imagepath"
     * config property.
     */
    private String imageDir;
    private Html.ImageGetter imageGetter;


    public OptionAdapter3(Context context, List<AnswerItem> items, ExamPaper question, QuestionAdapter adapter) {
        this.listener = adapter;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        this.question = question;

        imageDir = Environment.getExternalStorageDirectory()
                .getPath() + File.separator + ConfigManager.getInstance().getConfig().getProperty("imagepath");
        // Resolves an image src for Html.fromHtml in the order: cached file, download into the
        // cache, direct stream. A null return lets the text render without that image.
        imageGetter = new Html.ImageGetter() {

            @Override
            public Drawable getDrawable(String source) {
                Drawable d = null;
                if (source.contains("http")) {// 如果包含http
                    // The cache file name is the UTF-8 MD5 of the full source URL plus ".gif", so
                    // the same URL always maps to the same file and is fetched only once.
                    String path = imageDir + "/" + Md5Util.md5Utf8(source) + ".gif";
                    File file = new File(path);
                    if (file.isFile()) {// 如果本地图片已经存在
                        d = Drawable.createFromPath(path);
                    } else {
                        if (FileSpaceUtil.isSdCardAvailable()) {
                            // If the download fails, d stays null and the image is left out of the
                            // text.
                            boolean downloaded = FileDownloader.download(source, file.getPath());
                            if (downloaded) {
                                d = Drawable.createFromPath(path);
                            }
                        } else {
                            // Without an SD card the image is read straight from the network each
                            // time and is never cached; any error leaves d null.
                            try {
                                URL url = new URL(source);
                                d = Drawable.createFromStream(url.openStream(), "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    }
                } else {
                    // A source without "http" is used as a local file path.
                    d = Drawable.createFromPath(source);
                }

                if (d != null) {
                    // Scales the drawn size to 3/2 of the intrinsic size using integer maths; for
                    // example 41x20 becomes 61x30.
                    d.setBounds(0, 0, d.getIntrinsicWidth() * 3 / 2, d.getIntrinsicHeight() * 3 / 2);
                }
                return d;
            }
        };

        // Only the first option is checked, so one table or image in a later option does not
        // switch modes; an empty list keeps the TextView mode.
        if (items.size() > 0) {
            String itemString = items.get(0).getAnswer();
            if (itemString.contains("<table") || itemString.contains("<img") || itemString.contains("<TABLE") || itemString.contains("<IMG")) {// 当内容带表格时，采用WebView解析HTML
                useWebView = true;
            }
        }

    }

    @Override
    public int getCount() {
        return items.size();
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

        // useWebView is fixed for the life of this adapter, so a recycled view always has the
        // layout that matches the current mode.
        if (convertView == null) {
            if (useWebView) {
                convertView = inflater.inflate(R.layout.exam_opions_webview, null);
            } else {
                convertView = inflater.inflate(R.layout.exam_opions_item, null);
            }
        }

        // The holder is kept in the view's tag so the child lookups and the click listener are set
        // up only once per view.
        OptionHolder optionHolder = (OptionHolder) convertView.getTag();
        if (optionHolder == null) {
            optionHolder = new OptionHolder();
            if (useWebView) {
                optionHolder.webContent = (ExamView) convertView.findViewById(R.id.valueTextView);
            } else {
                optionHolder.textContent = (TextView) convertView.findViewById(R.id.valueTextView);
            }
            optionHolder.itemLayout = convertView.findViewById(R.id.RelativeLayout01);
            optionHolder.icon = (ImageView) convertView.findViewById(R.id.iconImageview);
            convertView.setTag(optionHolder);
            // The click listener is attached once per holder and reads the position from the
            // icon's tag, which is refreshed on every bind below.
            optionHolder.icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 单选，多选
                    int index = (Integer) v.getTag();
                    listener.selectOption(OptionAdapter3.this, question, index);
                }
            });
        }

        // Must run on every bind, because a recycled icon may still carry the position of an
        // earlier row.
        optionHolder.icon.setTag(position);// 保存position

        String analysis = items.get(position).getAnalysis();
        String answer = items.get(position).getAnswer();
        // The analysis field holds the option label (QuestionAdapter compares it with the user's
        // answer), so a row reads like "A.text".
        String content = analysis + "." + answer;

        if (useWebView){// 采用WebView解析HTML
            optionHolder.webContent.loadContent(content);
        } else {
            // A '<' directly followed by a digit (e.g. "x<5") would be taken as a tag start by
            // Html.fromHtml; it is escaped to "&lt;" so the text survives. Each match replaces all
            // equal occurrences in the string.
            String value = content.replace("\n\t", "");
            // The matcher keeps scanning the string it was made from while value is rebuilt, and
            // tagPattern is ready here because field initializers run before the constructor body.
            Matcher matcher = tagPattern.matcher(value);
            while (matcher.find()){
                value = value.replace(matcher.group(), "&lt;" + matcher.group().replace("<", ""));
            }
            optionHolder.textContent.setText(Html.fromHtml(value, imageGetter, null));
        }

        // 未选中
        if (Integer.valueOf(items.get(position).getStatus()) == 0) {
            // A totalCount of 2 uses the plain icon set; every other count uses the "_single"
            // icons.
            if (question.getTotalCount() == 2) {
                optionHolder.icon.setImageResource(R.drawable.exam_icon_uncheckd);
            } else {
                optionHolder.icon.setImageResource(R.drawable.exam_icon_uncheckd_single);
            }
            // In WebView mode textContent is never assigned and stays null, so the colour is set
            // only in TextView mode.
            if (!useWebView){// webview 不设置字体颜色
                optionHolder.textContent.setTextColor(0xff3e3e3e);
            }
            optionHolder.itemLayout.setBackgroundResource(R.drawable.exam_option_item_bg);
        } else {
            // 已选中
            if (question.getTotalCount() == 2) {
                optionHolder.icon.setImageResource(R.drawable.exam_icon_checked);
            } else {
                optionHolder.icon.setImageResource(R.drawable.exam_icon_checked_single);
            }
            if (!useWebView){// webview 不设置字体颜色
                optionHolder.textContent.setTextColor(0xff0078c4);
            }
            optionHolder.itemLayout.setBackgroundColor(0xffeaeaea);
        }
        return convertView;
    }


    /**
     * Only one of webContent and textContent is filled, depending on the adapter's mode.
     */
    public class OptionHolder {
        public ImageView icon;
        public ExamView webContent;
        public TextView textContent;
        public View itemLayout;
    }

    /**
     * Matches a '<' followed directly by one digit.
     */
    private Pattern tagPattern = Pattern.compile("<\\d");
}
