/*
 * Loads one courseware's chapter list from the network and shows it as an expandable list: each
 * group is a chapter and each child is a study material. Tapping a child opens a PDF viewer or a
 * video player, depending on the material's type. onCreateView reads the CwareInfo argument, wires
 * views and listeners, creates dataHandler and then starts the first load. Pull-to-refresh and the
 * error layout's retry button start the same load again. The Volley response parses JSON into the
 * shared chapters list and posts a code to dataHandler: 0 for failure, 1 for data, 2 for an empty
 * chapter list.
 */
package com.obdera.chinaacc.phone.course.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.fragments.BaseFragment;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.course.digest.Md5Utils;
import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.chinaacc.phone.scan.player.PlayController;
import com.obdera.chinaacc.phone.scan.player.model.VideoInfo;
import com.obdera.chinaacc.phone.train.adapter.ChapterAdapter;
import com.obdera.chinaacc.phone.train.request.ChapterUrlBuilder;
import com.obdera.chinaacc.phone.train.model.QuestionItem;
import com.obdera.chinaacc.phone.train.model.QuestionSet;
import com.obdera.chinaacc.phone.train.ui.PdfActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.analysis.TokenFetcher;
import com.obdera.frame.crypto.Base64Encoder;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.EListView;
import com.obdera.frame.widget.ToastUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按章节展示课件学习资料（PDF和视频）的Fragment
 */
public class ChapterFragment extends BaseFragment {
    private LoadingLayout loadingLayout;
    private LoadErrLayout errorLayout;
    private EListView chapterList;
    private String logTag = "VideoFragment";
    /**
     * The response parser replaces this list on each successful load, and the child-click listener
     * and handler read it. Chapters whose datumList was empty never get setItems, so their items
     * can be null.
     */
    private ArrayList<QuestionSet> chapters;
    private ChapterAdapter chapterAdapter;
    private CwareInfo cware;
    private View rootView;
    private String cwareId;
    private String cwareName;
    /**
     * Receives the result codes from loadChapters, so it must exist before the first load starts.
     */
    private Handler dataHandler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: cwareId must be read before loadChapters uses it, views must exist
        // before listeners attach to them, and dataHandler must exist before any response posts to
        // it.
        rootView = View.inflate(getActivity(), R.layout.fragment_train_layout, null);
        readArguments();
        initViews();
        bindListeners();
        initHandler();
        loadChapters(cwareId);
        return rootView;
    }

    private void readArguments() {
        // getArguments() must be non-null. A missing "cware" entry leaves cwareId null, which
        // loadChapters sends as an empty string.
        cware = (CwareInfo) getArguments().getSerializable("cware");
        if (cware != null) {
            cwareId = cware.getCwareId();
            cwareName = cware.getCwareName();
        }
    }

    private void initViews() {

        chapterList = (EListView) rootView.findViewById(R.id.listview);
        // Only pull-to-refresh is used; load-more is off and its listener does nothing. A null
        // group indicator removes the default expand arrow.
        chapterList.setPullRefreshEnable(true);
        chapterList.setPullLoadEnable(false);
        chapterList.setGroupIndicator(null);
        chapterList.setFadingEdgeLength(0);
        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.loading);
        errorLayout = (LoadErrLayout) rootView.findViewById(R.id.LoadErr);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including returns from the PDF and video screens this fragment
        // opens.
        TokenFetcher.requestToken(getActivity());
    }

    private void bindListeners() {
        chapterList.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Keeps at most one group open: expanding a group collapses every other index, so
                // expandGroup(0) after a load leaves only the first chapter open.
                int count = chapterList.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < count; i++) {
                    if (groupPosition != i) {// 关闭其他分组
                        chapterList.collapseGroup(i);
                    }
                }
            }
        });
        chapterList.setRefreshListener(new EListView.LoadListener() {
            @Override
            public void onRefresh() {
                loadChapters(cwareId);
            }

            @Override
            public void onLoadMore() {

            }
        });
        chapterList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                if (chapters != null) {
                    // Chapters parsed with an empty or missing datumList have no items, so clicks
                    // inside them do nothing.
                    if (chapters.get(groupPosition) != null && chapters.get(groupPosition).getItems() != null) {
                        QuestionItem item = chapters.get(groupPosition).getItems()
                                .get(childPosition);
                        // The item fields carry the datum fields under other names, as set in
                        // loadChapters: analysis is datumType, explanation is datumUrl and answer
                        // is datumName.
                        String datumType = item.getAnalysis();

                        if (datumType != null) {
                            // Types "1" and "3" open PdfActivity with a signed URL and "2" opens
                            // PlayController. Any other value is ignored, including the empty
                            // string that optString gives for a missing datumType.
                            if ("1".equals(datumType) || "3".equals(datumType)) {
                                // PDF
                                String md5key = "SIGN_KEY_PLACEHOLDER";
                                String md5 = Md5Utils.md5Hex(md5key);
                                // The stored timestamp must parse as a whole number of
                                // milliseconds, or Long.parseLong throws.
                                long timestampSeconds = Long.parseLong(AppPreferences
                                        .getInstance().getTimestamp()) / 1000;
                                // Expiry is 180 seconds ahead. Example: a stored 5000000 ms gives
                                // 5000 s, so expiry is 5180.
                                int expiry = (int) (timestampSeconds + 180L);
                                // The signature is the MD5 of the key followed by the expiry in
                                // seconds, for example the key followed by "5180".
                                String signSource = md5key + expiry;
                                byte[] signBytes = Md5Utils.md5Bytes(signSource);
                                // Converts standard Base64 to the URL-safe alphabet and drops the
                                // padding. A 16-byte MD5 digest encodes to 24 characters ending in
                                // "==", which leaves 22.
                                String signature = Base64Encoder.encode(signBytes).replace("+", "-").replace("/", "_").replace("=", "");

                                String url = item.getExplanation();
                                // Drops any existing query string and appends the expiry, the
                                // signature and the key's MD5 as e, st and key. split yields an
                                // empty array only when the URL is made of '?' characters alone,
                                // and then the URL is passed on unchanged.
                                String[] split = url.split("[?]");
                                if (split.length > 0) {
                                    url = split[0] + "?e=" + expiry + "&st=" + signature + "&key=" + md5;
                                }
                                String title = item.getAnswer();

                                Intent intent = new Intent(getActivity(), PdfActivity.class);
                                intent.putExtra("url", url);
                                intent.putExtra("title", title);
                                startActivity(intent);
                            } else if ("2".equals(datumType)) {
                                VideoInfo videoInfo = new VideoInfo();
                                // The numeric datumID becomes the video id as a string, and the
                                // URL goes to the player unsigned.
                                videoInfo.setId("" + item.getId());
                                videoInfo.setTitle(item.getAnswer());
                                videoInfo.setUrl(item.getExplanation());
                                Intent intent = new Intent(getActivity(), PlayController.class);
                                intent.putExtra("video", videoInfo);
                                startActivity(intent);
                            }
                        }
                    }
                }
                // Returning false leaves the click unconsumed, so the list still runs its default
                // child-click handling.
                return false;
            }
        });
        errorLayout.setRetryClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry reloads only when a connection exists; otherwise it shows a toast and
                // leaves the error layout up.
                if (NetworkUtil.isConnected(getActivity())) {
                    loadChapters(cwareId);
                } else {
                    ToastUtil.showMessage(getActivity(),
                            R.string.global_no_internet);
                }
            }
        });
    }

    private void initHandler() {
        dataHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // Code 0 covers a request error, a server code other than "1", or a JSON
                        // error; the error layout keeps its retry button.
                        chapterList.stopRefresh();
                        errorLayout.setErrVisible(true);
                        break;
                    case 1:
                        chapterList.stopRefresh();

                        // Each code 1 builds a new adapter that replaces whatever the list showed
                        // before, then opens the first chapter.
                        if (chapters != null && chapters.size() > 0) {
                            chapterAdapter = new ChapterAdapter(getActivity(), chapters);
                            chapterList.setAdapter(chapterAdapter);
                            chapterList.expandGroup(0);
                        }

                        break;
                    case 2:
                        chapterList.stopRefresh();
                        errorLayout.setErrVisible(true);
                        // Code 2 means the server reported success but sent no chapters, so the
                        // retry button is hidden and a fixed message is shown.
                        errorLayout.setRetryVisible(false);
                        errorLayout.setErrText("暂无相关学习资源");
                        break;
                    default:
                        break;
                }
                // Every code stops the pull-refresh indicator, including the JSON parse failure
                // path, which sends code 0.
                super.handleMessage(msg);
            }
        };
    }

    private void loadChapters(String cwareid) {
        // Hides any earlier error and shows the refresh indicator; the message posted later to
        // dataHandler stops it.
        errorLayout.setErrVisible(false);
        chapterList.showRefreshing();
        if (cwareid == null) {
            cwareid = "";
        }
        StringRequest request = new StringRequest(
                ChapterUrlBuilder.fetchMaterialList(getActivity(), cwareid),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject resultJson = new JSONObject(response);
                            // getString throws when "code" is absent. That falls into the catch
                            // block, which reports a failure (code 0).
                            String status = resultJson.getString("code");
                            if ("1".equals(status)) {
                                // A fresh list is created for each successful response, so
                                // chapters from earlier loads are dropped.
                                JSONArray chapterArray = resultJson.optJSONArray("chapterlist");
                                chapters = new ArrayList<QuestionSet>();
                                // A missing or empty chapterlist under code "1" leads to code 2,
                                // not to an error.
                                if (chapterArray != null && chapterArray.length() != 0) {
                                    for (int i = 0; i < chapterArray.length(); i++) {
                                        QuestionSet chapter = new QuestionSet();
                                        JSONObject chapterJson = chapterArray.getJSONObject(i);
                                        chapter.setTitle(chapterJson.optString("smallListName"));
                                        // optString and optInt fall back to "" and 0 when a key is
                                        // missing, so incomplete chapters still appear.
                                        chapter.setCount(chapterJson.optInt("smallOrder"));

                                        JSONArray datumList = chapterJson.optJSONArray("datumList");
                                        ArrayList<QuestionItem> items = new ArrayList<QuestionItem>();
                                        if (datumList != null && datumList.length() > 0) {
                                            for (int j = 0; j < datumList.length(); j++) {
                                                QuestionItem item = new QuestionItem();
                                                JSONObject datumJson = (JSONObject) datumList
                                                        .get(j);
                                                // Each datum becomes one child item; datumID
                                                // defaults to 0 and the strings default to "".
                                                item.setId(datumJson.optInt("datumID"));
                                                item.setAnswer(datumJson.optString("datumName"));
                                                item.setAnalysis(datumJson.optString("datumType"));
                                                item.setExplanation(datumJson.optString("datumUrl"));
                                                items.add(item);
                                            }
                                            chapter.setItems(items);
                                        }
                                        chapters.add(chapter);
                                    }
                                    dataHandler.sendEmptyMessage(1);
                                } else {
                                    dataHandler.sendEmptyMessage(2);
                                }
                            } else {
                                // Any code other than "1" is reported as failure.
                                dataHandler.sendEmptyMessage(0);
                            }

                        } catch (JSONException e) {
                            System.out.print("e--->" + e.toString());
                            e.printStackTrace();
                            dataHandler.sendEmptyMessage(0);
                        }

                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.info(logTag,
                        "获资源列表失败" + error.toString());
                // Network and server errors take the same failure path as a bad response.
                dataHandler.sendEmptyMessage(0);
            }
        }
        );

        BaseApplication.getInstance().addRequest(request, null);
    }
}
