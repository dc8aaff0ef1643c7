/*
 * Lists a user's mock exam records in a pull-to-refresh XListView, fed from the server or from the
 * local database. In network mode, loadFromNetwork fetches a window of records, saves each through
 * ExamDao and posts the page to the handler; errors post a message that makes queryRecordsPage
 * read the same window from the database. In local mode, pulls are disabled and onResume reads
 * local records through loadFromLocal. In the handler, isRefreshing decides between replacing and
 * merging records, and isLoadingMore decides which indicator stops. onActivityCreated reads the
 * mode once, so setNetworkMode has to precede it.
 */
package com.obdera.chinaacc.phone.exam.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.exam.adapter.RecordAdapter;
import com.obdera.chinaacc.phone.exam.db.ExamDao;
import com.obdera.chinaacc.phone.exam.db.ExamDbReader;
import com.obdera.chinaacc.phone.exam.entity.QuestionInfo;
import com.obdera.chinaacc.phone.exam.request.ExamApiParams;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.frame.widget.XListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 模拟考试记录碎片
 */
public class ExamRecordFragment extends Fragment {
    /**
     * This window is sent to both server and database. reload resets it to 0/20, and each
     * load-more moves the start to the old size and grows the size by 20: 0/20, then 20/40, then
     * 40/60.
     */
    private int startIndex = 0;//请求数据的起始位置
    private int pageSize = 20;//返回数据的条数
    private ExamApiParams examApi;
    /**
     * The list the adapter shows; loadFromLocal replaces this reference with the database result.
     */
    private ArrayList<QuestionInfo> records = new ArrayList<>();// 记录信息
    private RecordAdapter adapter;
    private LinearLayout emptyView;
    private XListView listView;
    /**
     * isRefreshing makes the next delivered page replace records and is cleared then;
     * isLoadingMore stays set until the next reload. Either flag suppresses the header indicator
     * and picks which pull indicator stopLoading ends.
     */
    private boolean isRefreshing, isLoadingMore;
    private boolean networkMode; // 联网模式
    /**
     * Called on every onResume, after any local load.
     */
    private RefreshListener listener;

    /**
     * 设置是否是联网模式
     */
    public void setNetworkMode(boolean mode) {
        this.networkMode = mode;
    }

    /**
     * 1337 and 1339 carry a page from the database or the server, and 1338 asks for the database
     * page; a message whose what matches no case, such as 0, is ignored.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Local query returned nothing: a toast is shown and the empty view replaces the
                // list, unless a load-more finds no further rows below records already shown.
                case 1336:
                    ToastUtil.show(BaseApplication.appContext, "暂无数据");
                    if (!isLoadingMore || records.isEmpty()) {
                        setContentVisible(false);
                    }
                    break;
                case 1337:
                    // The casts hold because both senders put an ArrayList of QuestionInfo in obj.
                    onRecordsLoaded((ArrayList<QuestionInfo>) msg.obj);
                    break;
                case 1338:
                    queryRecordsPage();
                    break;
                case 1339:
                    onRecordsLoaded((ArrayList<QuestionInfo>) msg.obj);
                    break;
            }
        }
    };

    /**
     * On a refresh the old rows are dropped before merging, so pull-to-refresh shows only the new
     * page; otherwise the page is appended, skipping records already present.
     */
    private void onRecordsLoaded(ArrayList<QuestionInfo> loadedRecords) {
        if (isRefreshing) {
            isRefreshing = false;
            records.clear();
        }
        mergeRecords(records, loadedRecords);
        showRecords(records);
        setContentVisible(true);
    }

    private void showRecords(ArrayList<QuestionInfo> shownRecords) {
        // Load-more turns on once 20 or more rows are shown and is never turned off here, so a
        // first page of 12 rows keeps it off.
        if (shownRecords.size() >= 20) {
            listView.setPullLoadEnable(true);
        }
        // In network mode the first adapter is kept and only notified later; in local mode a new
        // adapter is set on every call.
        if (networkMode) {
            if (adapter == null) {
                adapter = new RecordAdapter(shownRecords, getActivity(), networkMode);
                listView.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            // 重新刷新
            adapter = new RecordAdapter(shownRecords, getActivity(), networkMode);
            listView.setAdapter(adapter);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both flags are false here, so the first network load shows the header indicator; in
        // local mode data arrives instead from onResume.
        if (networkMode) {
            loadFromNetwork();
        } else {
            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(false);
        }
        setListListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        examApi = new ExamApiParams(this.getActivity());
        View view = inflater.inflate(R.layout.exam_record_fragment, null);
        listView = (XListView) view.findViewById(R.id.xlv_lists);
        emptyView = (LinearLayout) view.findViewById(R.id.ll_static);
        // Load-more starts disabled until showRecords sees at least 20 rows.
        listView.setPullLoadEnable(false);
        return view;
    }

    private void setContentVisible(boolean isVisible) {
        if (isVisible) {
            listView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            listView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    private void setListListener() {
        listView.setXListViewListener(new XListView.LoadListener() {
            @Override
            public void onRefresh() {
                reload();
            }

            @Override
            public void onLoadMore() {
                loadMore();
            }
        });
    }

    /**
     * isLoadingMore is set here and cleared only by a refresh, so after a load-more the header
     * loading indicator is not shown or hidden until then.
     */
    private void loadMore() {
        isLoadingMore = true;
        // mergeRecords skips any record the list already holds, so rows returned twice are shown
        // once.
        startIndex = pageSize;
        pageSize += 20;
        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            loadFromNetwork();
        } else {
            queryRecordsPage();
        }
    }

    public void refresh() {
        reload();
    }

    private void reload() {
        // The flags are set before the load so the result replaces records and only the
        // pull-refresh indicator stops.
        isRefreshing = true;
        isLoadingMore = false;
        startIndex = 0;
        pageSize = 20;

        if (NetworkUtil.isNetworkAvailable(getActivity())) {
            loadFromNetwork();
        } else {
            queryRecordsPage();
        }
    }

    private void loadFromNetwork() {
        // Rechecked because onActivityCreated calls this without a check; offline it falls back to
        // the database window and shows a toast.
        if (NetworkUtil.isNetworkAvailable(getActivity())) {

            if (!isRefreshing && !isLoadingMore) {
                listView.showHeaderLoading();
            }
            // The subject is read from UserSession when the request is built.
            String url = examApi.getUserPaperScore(UserSession.getSubjectId(), startIndex + "", pageSize + "");
            StringRequest stringRequest = new StringRequest(url,
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // The header indicator is hidden in exactly the case where it was
                            // shown.
                            if (!isRefreshing && !isLoadingMore) {
                                listView.hideHeaderLoading();
                            }
                            try {
                                // Pull indicators stop before parsing, so they end even if the
                                // body fails to parse.
                                stopLoading();
                                JSONObject jb = new JSONObject(response);
                                String status = jb.optString("code");
                                if ("1".equals(status)) {
                                    // 解析出每道题的信息
                                    JSONArray recordList = jb.optJSONArray("recordList");
                                    if (recordList != null && recordList.length() > 0) {
                                        ArrayList<QuestionInfo> recordsTemp = new ArrayList<QuestionInfo>();
                                        for (int i = 0; i < recordList.length(); i++) {
                                            JSONObject recordJson = recordList.optJSONObject(i);
                                            QuestionInfo record = new QuestionInfo();

                                            // getString throws on a missing field, which sends the
                                            // whole page to the catch below; records parsed before
                                            // it are already saved, but nothing is posted.
                                            record.setPoint(recordJson.getString("centerName"));// 考点
                                            record.setScore(recordJson.getString("createTime"));// 创建时间
                                            record.setQuestionKey(recordJson.getString("quesRecordID"));// 题的ID
                                            record.setQuestionTitle(recordJson.getString("paperViewID"));// 试卷视图ID
                                            record.setTip(recordJson.getString("paperName"));// 试卷名称
                                            record.setQuestionType(recordJson.getString("siteCourseID"));// 子类ID
                                            record.setNote(recordJson.getString("paperID"));// 试卷ID

                                            recordsTemp.add(record);
                                            // Each record is stored under the current user and
                                            // subject, so queryRecordsPage can show it offline
                                            // later.
                                            ExamDao.savePaperScore(record, UserSession.getUid(), UserSession.getSubjectId());
                                        }

                                        Message msg = Message.obtain();
                                        if (recordsTemp.size() > 0) {
                                            msg.what = 1339;
                                            msg.obj = recordsTemp;
                                        } else if (!isLoadingMore) {
                                            msg.what = 1338;
                                        }
                                        handler.sendMessage(msg);
                                    }
                                } else {
                                    // A non-success code falls back to the database page, except
                                    // during a load-more, where the message keeps what 0 and is
                                    // ignored.
                                    Message msg = Message.obtain();
                                    if (!isLoadingMore) {
                                        msg.what = 1338;
                                    }
                                    handler.sendMessage(msg);
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }

                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    if (!isRefreshing && !isLoadingMore) {
                        listView.hideHeaderLoading();
                    }
                    stopLoading();
                    // Any Volley error falls back to the database window, also during a load-more.
                    Message msg = Message.obtain();
                    msg.what = 1338;
                    handler.sendMessage(msg);
                }
            });
            BaseApplication.getInstance().addRequest(stringRequest);
        } else {
            stopLoading();
            queryRecordsPage();
            ToastUtil.show(getActivity(), "请连接网络");
        }
    }

    private void loadFromLocal() {
        // Unlike queryRecordsPage, this ignores the paging window and user id, and it replaces the
        // records reference before showRecords builds a new adapter on it.
        records = ExamDbReader.queryLocalExamFiles(UserSession.getSubjectId());
        if (records != null && records.size() > 0) {
            showRecords(records);
            setContentVisible(true);
        } else {
            setContentVisible(false);
        }
    }

    private void stopLoading() {
        // Only the indicator for the action in progress stops; the first network load uses the
        // header indicator instead.
        if (isRefreshing) {
            listView.stopRefresh();
        }
        if (isLoadingMore) {
            listView.stopLoadMore();
        }
    }

    private void queryRecordsPage() {
        // The query returns before the message is built, and the result goes through the handler
        // so it is shown the same way as a server page.
        ArrayList<QuestionInfo> recordsPage = ExamDbReader.queryPaperScores(UserSession.getUid(), startIndex,
                pageSize, UserSession.getSubjectId());
        Message msg = Message.obtain();
        if (recordsPage != null && recordsPage.size() > 0) {
            msg.obj = recordsPage;
            msg.what = 1337;
        } else {
            msg.what = 1336;
        }
        // Indicators stop before posting, so they end even when the page is empty.
        stopLoading();
        handler.sendMessage(msg);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        // In local mode the list is reread on every resume, so records saved elsewhere appear on
        // return.
        if (!networkMode) {
            loadFromLocal();
        }
        if (listener != null) {
            listener.onRefresh();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    // 将模拟考试记录合并
    private void mergeRecords(ArrayList<QuestionInfo> target, ArrayList<QuestionInfo> source) {
        // If either list is null, target is left unchanged.
        if (target == null || source == null) {
            return;
        }

        for (QuestionInfo r : source) {
            // Duplicates are judged by QuestionInfo.equals; target keeps its order, and new
            // records follow in source order.
            if (!target.contains(r)) {
                target.add(r);
            }
        }
    }

    public void setRefreshListener(RefreshListener l) {
        this.listener = l;
    }

    /**
     * Fired from onResume so the host can refresh alongside the fragment.
     */
    public interface RefreshListener {
        void onRefresh();
    }
}
