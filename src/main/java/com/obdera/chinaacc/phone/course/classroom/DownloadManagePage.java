/*
 * Lists the courseware a user has downloaded for one category and opens a finished download when
 * its row is tapped. createView inflates the page root, initViews finds the ListView in it,
 * initData loads rows from DownloadDao by the category code and session uid and builds the
 * adapter, and initListeners wires row clicks. initViews has to run before initData, because
 * setupAdapter attaches the adapter to cwareListView, and the click handler indexes cwareList by
 * row position.
 */
package com.obdera.chinaacc.phone.course.classroom;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.adapter.DownloadManageAdapter;
import com.obdera.chinaacc.phone.course.dao.DownloadDao;
import com.obdera.chinaacc.phone.course.model.PlayInfo;
import com.obdera.chinaacc.phone.course.ui.DownloadEndActivity;
import com.obdera.chinaacc.phone.faq.indicator.BaseIndicatorPage;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;

public class DownloadManagePage extends BaseIndicatorPage {

    private View pageRootView;
    private LayoutInflater pageInflater;

    private ListView cwareListView;
    private ArrayList<PlayInfo> cwareList;
    private DownloadManageAdapter cwareAdapter;

    public DownloadManagePage(Context context, CategoryItem item) {
        super(context, item);
    }

    private void setupAdapter() {
        // Only a non-null, non-empty list is attached to the ListView; otherwise an adapter over
        // an empty list is built but not set, so no rows appear.
        if (cwareList != null && cwareList.size() > 0) {
            cwareAdapter = new DownloadManageAdapter(context, cwareList);
            cwareListView.setAdapter(cwareAdapter);
        }else{
            cwareAdapter = new DownloadManageAdapter(context, new ArrayList<PlayInfo>());
        }
    }

    @Override
    public View createView() {
        pageInflater = LayoutInflater.from(context);
        pageRootView = pageInflater.inflate(R.layout.download_manage_page, null);
        return pageRootView;
    }

    @Override
    public void initData() {
       // Rows are scoped to this page's category code and the uid of the current session.
       cwareList = DownloadDao.getDownloadedCwares(item.getCode(), UserSession.getUid());
        setupAdapter();
    }

    @Override
    public void reload() {

    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void initViews() {
        cwareListView = (ListView)pageRootView.findViewById(R.id.cwareListView);
    }

    @Override
    public void initListeners() {
        cwareListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // position indexes cwareList directly, which lines up with the rows because the
                // adapter was built from this same list.
                PlayInfo playInfo = cwareList.get(position);
                // Only a download state of "1" opens DownloadEndActivity; any other state shows
                // the course_mobile_open_off toast instead.
                if (playInfo.getDownloadState().equals("1")){
                    Intent intent = new Intent(context, DownloadEndActivity.class);
                    intent.putExtra("classNum",playInfo.getLevel());
                    intent.putExtra("classTitle", playInfo.getPath());
                    intent.putExtra("cwareID",playInfo.getSaveDir());
                    intent.putExtra("cwareurl",playInfo.getLocalPath());
                    intent.putExtra("cwid",playInfo.getDownloadUrl());
                    // The subject id comes from the page's category item, not from the PlayInfo.
                    intent.putExtra("subjectID", item.getCode());
                    context.startActivity(intent);
                } else {
                    ToastUtil.showResource(context, R.string.course_mobile_open_off);
                }
            }
        });
    }

}
