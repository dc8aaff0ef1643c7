package com.obdera.chinaacc.phone.course.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.ChapterItem;
import com.obdera.chinaacc.phone.course.ui.CwareActivity;
import com.obdera.chinaacc.phone.course.ui.DownloadManageActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The study tools grid of a subject page: the app's own tools (class list, downloads) and the
 * tools the server lists. StudyToolsPage keeps a server tool's icon address under url, its link
 * under color and its order under iconUrl.
 */
public class StudyToolsAdapter extends BaseAdapter {
    /** Codes of the app's own tools. */
    public static final String TOOL_CLASSES = "classes";
    public static final String TOOL_DOWNLOADS = "downloads";

    private final Context context;
    private final String subjectId;
    private final String boardId;
    private List<ChapterItem> tools;

    /** trialMode: a trial (major) page; the class list still opens as bought only for a bought subject. */
    public StudyToolsAdapter(Context context, String subjectId, String boardId, boolean trialMode, List<ChapterItem> tools) {
        this.context = context;
        this.subjectId = subjectId;
        this.boardId = boardId;
        this.tools = tools;
    }

    /** The tools every subject page has. */
    public static List<ChapterItem> getDefaultTools() {
        List<ChapterItem> list = new ArrayList<ChapterItem>();
        ChapterItem classes = new ChapterItem("Classes", R.drawable.xxgj_btn_mr_normal, R.drawable.xxgj_btn_mr_normal);
        // open() acts on the code; the name is display text only.
        classes.setCode(TOOL_CLASSES);
        list.add(classes);
        ChapterItem downloads = new ChapterItem("Downloads", R.drawable.xxgj_btn_mr_normal, R.drawable.xxgj_btn_mr_normal);
        downloads.setCode(TOOL_DOWNLOADS);
        list.add(downloads);
        return list;
    }

    public void setTools(List<ChapterItem> tools) {
        this.tools = tools;
    }

    @Override
    public int getCount() {
        return tools == null ? 0 : tools.size();
    }

    @Override
    public Object getItem(int position) {
        return tools.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.course_tool_item, null);
        }
        final ChapterItem tool = tools.get(position);
        ImageView icon = (ImageView) convertView.findViewById(R.id.iv_tool_icon);
        TextView name = (TextView) convertView.findViewById(R.id.tv_tool_name);
        name.setText(tool.getName());
        // The local icon is set first so a recycled cell does not keep the last tool's picture. A
        // non-empty url then loads the server icon over it.
        icon.setImageResource(tool.getIcon());
        if (!TextUtils.isEmpty(tool.getUrl())) {
            ImageLoader.getInstance().displayImage(tool.getUrl(), icon);
        }
        // Rebound on every call, because a recycled cell must open this position's tool.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                open(tool);
            }
        });
        return convertView;
    }

    /** Opens a tool: the class list or the downloads of the subject, or a server tool's link. */
    private void open(ChapterItem tool) {
        Intent intent = null;
        // The code is checked before the link, so a tool with an app code never opens its link. A
        // tool with no matching code and an empty link does nothing.
        if (TOOL_CLASSES.equals(tool.getCode())) {
            // The session is set before CwareActivity starts. bought comes from
            // CourseDao.hasCourse for this subject and the current uid.
            UserSession.setSubjectId(subjectId);
            UserSession.setBid(boardId);
            UserSession.setBought(CourseDao.hasCourse(subjectId, UserSession.getUid()));
            intent = new Intent(context, CwareActivity.class);
        } else if (TOOL_DOWNLOADS.equals(tool.getCode())) {
            intent = new Intent(context, DownloadManageActivity.class);
        } else if (!TextUtils.isEmpty(tool.getColor())) {
            // color holds a server tool's link.
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tool.getColor()));
        }
        if (intent != null) {
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }
}
