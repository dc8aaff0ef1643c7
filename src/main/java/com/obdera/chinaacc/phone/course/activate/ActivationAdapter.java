/*
 * Shows one row per ImportItem in the list shared with ActivationActivity, mapping each item's
 * state code to a status text. Rows are recycled through convertView, with a ViewHolder kept in
 * the view's tag, so child views are looked up once per row. The adapter reads the list it was
 * given, so the activity's changes appear after notifyDataSetChanged.
 */
package com.obdera.chinaacc.phone.course.activate;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.classroom.cwarepackage.config.ImportItem;

import java.util.List;

/**
 * 导入课件列表适配器
 */
public class ActivationAdapter extends BaseAdapter {

    private List<ImportItem> items;
    private LayoutInflater inflater;
    private Resources resources;

    public ActivationAdapter(Context context, List<ImportItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        this.resources = context.getResources();

    }

    public int getCount() {
        return items.size();
    }

    /**
     * Returns null for positions past the end instead of throwing.
     */
    public ImportItem getItemAt(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    public Object getItem(int position) {
        return getItemAt(position);
    }

    /**
     * The position is the id; positions past the end give 0.
     */
    public long getItemId(int position) {
        return position < items.size() ? position : 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.activation_item, null);
        }

        // A tag is reused only if it is a ViewHolder; otherwise a new holder is built and
        // attached.
        if (convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        }

        if (holder == null) {
            holder = new ViewHolder();
            convertView.setTag(holder);
            holder.nameView = (TextView) convertView.findViewById(R.id.nameTextView);
            holder.infoView = (TextView) convertView.findViewById(R.id.infoTextView);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.loadingProgressBar);
        }

        // items.get is used directly here, so the position must be in range. The detail text and a
        // hidden spinner are the defaults: the switch below replaces the text for known codes, and
        // only state 4 shows the spinner.
        ImportItem item = items.get(position);
        //导入zip包文件名称
        holder.nameView.setText(item.getName());
        //导入信息
        holder.infoView.setText(item.getDetail() + "");
        //导入进度
        holder.progressBar.setVisibility(View.GONE);

        //不同状态码下，显示不同内容
        switch (item.getState()) {
            // States 1 and 11 to 14 come from the install status codes set by copyTask. States 6,
            // 7, 8 and 10 are set by the activity on failures before the copy.
            case 1:
                holder.infoView.setText(resources.getString(R.string.import_success));
                break;
            case 11:
                holder.infoView.setText(resources.getString(R.string.import_unzip_fail0));
                break;
            case 12:
                holder.infoView.setText(resources.getString(R.string.import_unzip_fail1));
                break;
            case 13:
                holder.infoView.setText(resources.getString(R.string.import_unzip_fail2));
                break;
            case 14:
                holder.infoView.setText(resources.getString(R.string.import_unzip_fail3));
                break;
            case 7:
                // 课程不能被当前用户使用
                holder.infoView.setText(resources.getString(R.string.import_not_buy));
                break;
            case 2:
                holder.infoView.setText(resources.getString(R.string.import_fail));
                break;
            case 8:
                holder.infoView.setText(resources.getString(R.string.import_file_error));
                break;
            case 6:
                // 网络错误
                holder.infoView.setText(resources.getString(R.string.import_network_error));
                break;
            case 10:
                holder.infoView.setText(resources.getString(R.string.import_no_space));
                break;
            case 5:
                holder.infoView.setText(resources.getString(R.string.import_fail));
                break;
            case 4:
                holder.infoView.setText(resources.getString(R.string.import_now));
                holder.progressBar.setVisibility(View.VISIBLE);
                break;
        }

        return convertView;
    }

}
