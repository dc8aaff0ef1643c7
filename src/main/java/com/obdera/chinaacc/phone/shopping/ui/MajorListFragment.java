/*
 * Shows the list of majors from a local database cursor supplied by ShoppingSyncHelper and keeps
 * that list in step with the server. fetchMajors downloads the major list on a background
 * AsyncTask, hands the response to the sync helper for storage, and then calls refreshList.
 * refreshList requeries the helper and swaps the new cursor into the MajorCursorAdapter.
 * Pull-to-refresh on the XListView and onActivityCreated both enter through fetchMajors. A tapped
 * row is turned into a major id and name by requerying the helper, and the result goes to the
 * registered OnMajorSelectListener.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.shopping.adapter.MajorCursorAdapter;
import com.obdera.chinaacc.phone.shopping.db.ShoppingSyncHelper;
import com.obdera.chinaacc.phone.shopping.request.ShoppingApi;
import com.obdera.chinaacc.phone.shopping.request.UrlFetcher;
import com.obdera.chinaacc.phone.shopping.util.ToastHelper;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.widget.XListView;

/**
 * 专业列表
 */
public class MajorListFragment extends ListFragment {

    private XListView listView;
    private TextView emptyView;
    private ShoppingSyncHelper syncHelper;
    private MajorCursorAdapter adapter;
    /**
     * Cursor last obtained by refreshList; it is closed and replaced on each refresh and is the
     * one handed to the adapter.
     */
    private Cursor cursor;
    /**
     * Receives the selected major; while it is null, a tap only performs the lookup.
     */
    private OnMajorSelectListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before any view exists because fetchMajors, refreshList and onListItemClick all
        // query through it.
        syncHelper = new ShoppingSyncHelper(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_list, null);
        listView = (XListView) view.findViewById(android.R.id.list);
        emptyView = (TextView) view.findViewById(R.id.nodata_tv);

        // Only pull-to-refresh is enabled; load-more is switched off and its callback below is
        // left empty.
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setLoadListener(loadListener, 0);
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // First load: fetches from the server when online and, through refreshList, shows whatever
        // the database already holds.
        fetchMajors();
    }

    @Override
    public void onDestroy() {
        // The adapter's cursor is closed before the helper that produced it is closed.
        if (adapter != null) {
            Cursor c = adapter.getCursor();
            if (c != null) {
                c.close();
            }
        }
        if (syncHelper != null) {
            syncHelper.close();
        }
        super.onDestroy();
    }

    /**
     * xlistview刷新监听
     */
    private XListView.LoadListener loadListener = new XListView.LoadListener() {
        @Override
        public void onLoadMore() {
        }

        @Override
        public void onRefresh() {
            fetchMajors();
        }
    };

    /**
     * Counts how often an empty database result has triggered another fetch; nothing here resets
     * it, so after two such retries an empty result shows the empty view.
     */
    int retryCount = 0;

    /**
     * Rebuilds the list from the database by closing the previous cursor, requerying the majors,
     * and then either binding the new cursor or handling the empty case. It runs once as soon as
     * fetchMajors starts and again when the background download finishes.
     */
    public void refreshList() {
        listView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        if (cursor != null) {
            cursor.close();
        }
        cursor = null;
        cursor = syncHelper.queryMajors();
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // The adapter is created on the first non-empty result, and only while the
                // fragment is attached to an activity; later calls swap the new cursor into it.
                if (adapter == null && getActivity() != null) {
                    adapter = new MajorCursorAdapter(getActivity(), cursor, true);
                } else if (adapter != null) {
                    adapter.changeCursor(cursor);
                }
                setListAdapter(adapter);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                // Empty result, traced: retryCount 0 and 1 pass the check and start another fetch;
                // on the third empty result (count 2) the list is hidden and the no-data text is
                // shown.
                cursor.close();
                // 尝试两次检查无数据则加载
                if (retryCount++ < 2) {
                    fetchMajors();
                } else {
                    listView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
        }

    }

    public interface OnMajorSelectListener {
        public void onMajorSelected(int majorId, String name);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        // Positions are shifted down by one, so list position 1 maps to cursor row 0; for example,
        // a tap at position 3 reads row 2.
        id = id - 1;
        position = position - 1;
        int majorId = -1;
        String name = null;
        try {
            // A fresh cursor is queried instead of reusing the adapter's cursor, and it is closed
            // once the row has been read.
            Cursor c = syncHelper.queryMajors();
            if (c != null && c.moveToPosition(position)) {
                majorId = c.getInt(c.getColumnIndex("major_id"));
                name = c.getString(c.getColumnIndex("major_name"));
                c.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // If the row was not found or the query threw, the listener still fires, with majorId -1
        // and a null name.
        if (listener != null) {
            listener.onMajorSelected(majorId, name);
        }
    }

    public void setOnMajorSelectListener(OnMajorSelectListener listener) {
        this.listener = listener;
    }

    /**
     * Offline, it stops the refresh spinner and shows a network warning; online, it downloads in
     * the background and stores any non-empty response. In both cases refreshList runs at once to
     * show the current database contents.
     */
    private void fetchMajors() {
        if (NetworkUtil.isConnected(getActivity())) {
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected void onPreExecute() {

                }

                @Override
                protected Void doInBackground(Void... params) {
                    String url = ShoppingApi.getMajorList(getContext());
                    LogUtil.debug("request", url);
                    String responseMsg = new UrlFetcher().fetch(url);
                    if (StringUtil.isNotEmpty(responseMsg)) {
                        // A null or empty response leaves the stored majors untouched, so the
                        // following refreshList shows the old data.
                        syncHelper.refreshMajors(responseMsg);
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    if (listView != null) {
                        // Runs on the main thread after the download; it ends the pull-to-refresh
                        // animation before the list is rebound.
                        listView.stopRefresh();
                    }
                    refreshList();
                }
            }.execute();
        } else {
            if (listView != null) {
                listView.stopRefresh();
            }
            if (getActivity() != null) {
                ToastHelper.showWarn(getActivity(), ToastHelper.WarnType.NET_WARN);
            }
        }
        refreshList();
    }
}
