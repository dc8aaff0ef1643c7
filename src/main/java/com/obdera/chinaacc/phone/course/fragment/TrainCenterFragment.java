/*
 * Lists practice chapters for one course ware and opens a question page when a question is tapped.
 * The course ware comes from the "cware" argument. loadChapters requests the chapter list with
 * Volley, parses the JSON in the response callback into QuestionGroup objects holding
 * QuestionDetail children, and reports the outcome to a Handler by message code. The handler stops
 * the refresh indicator and then binds a new adapter, shows an error, or shows an empty-content
 * message. Pull-to-refresh and the retry button both call loadChapters again, which replaces
 * chapters on a reply with code "1".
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
import com.obdera.chinaacc.phone.app.ui.fragments.BaseFragment;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.LoadingLayout;
import com.obdera.chinaacc.phone.course.model.CwareInfo;
import com.obdera.chinaacc.phone.train.adapter.ExpandableSectionAdapter;
import com.obdera.chinaacc.phone.train.request.ChapterUrlBuilder;
import com.obdera.chinaacc.phone.train.model.QuestionDetail;
import com.obdera.chinaacc.phone.train.model.QuestionGroup;
import com.obdera.chinaacc.phone.train.sign.RequestUrlBuilder;
import com.obdera.chinaacc.phone.train.ui.TrainDetailActivity;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.widget.EListView;
import com.obdera.frame.widget.ToastUtil;
import com.obdera.tracking.util.StringChecker;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 练习中心
 */

public class TrainCenterFragment extends BaseFragment {


    private View rootView;
    private EListView listView;
    private LoadingLayout loadingLayout;
    private LoadErrLayout errLayout;
    private ExpandableSectionAdapter adapter;

    private String tag = "TrainCenterFragment";

    private CwareInfo cware;
    private String cwareId;

    private Handler handler;

    /**
     * Null until the first reply with code "1", which assigns a fresh list. The child click
     * handler reads it by group and child position.
     */
    private ArrayList<QuestionGroup> chapters = null;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = View.inflate(getActivity(), R.layout.fragment_train_layout, null);


        // Must run before loadChapters because it fills cwareId. The fragment must be created with
        // arguments for getArguments to return them.
        readArguments();
        initViews();
        initListeners();
        initHandler();
        loadChapters(cwareId);
        return rootView;
    }


    private void readArguments(){
        cware = (CwareInfo) getArguments().getSerializable("cware");
        if(cware != null){
            // Without a cware argument, cwareId stays null and loadChapters sends an empty string
            // instead.
            cwareId = cware.getCwareId();
        }
    }

    private void initViews() {
        listView = (EListView) rootView.findViewById(R.id.listview);
        listView.setPullRefreshEnable(true);
        listView.setPullLoadEnable(false);
        listView.setGroupIndicator(null);
        listView.setFadingEdgeLength(0);
        loadingLayout = (LoadingLayout) rootView.findViewById(R.id.loading);
        errLayout = (LoadErrLayout) rootView.findViewById(R.id.LoadErr);

    }

    /**
     * 监听函数
     */
    private void initListeners() {

        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Expanding one group collapses every other group, so at most one chapter is open
                // at a time.
                int count = listView.getExpandableListAdapter().getGroupCount();
                for (int i = 0; i < count; i++) {
                    if (groupPosition != i) {
                        listView.collapseGroup(i);
                    }
                }
            }

        });

        listView.setLoadListener(new EListView.LoadListener() {
            @Override
            public void onRefresh() {
                // Refresh re-requests without checking the network. A failure comes back as
                // message 0.
                loadChapters(cwareId);

            }

            @Override
            public void onLoadMore() {

            }
        });


        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                // Guards against a null list, a null group and a group without questions. A
                // group's question list is only set when its reply had at least one question.
                if (chapters != null && chapters.get(groupPosition) != null&& chapters.get(groupPosition).getQuestions() != null) {
                    QuestionDetail questionDetail = chapters.get(groupPosition).getQuestions().get(childPosition);
                    String url ="";
                    // Type "2" gets a single-question URL. Any other type, including a missing one
                    // (optString gives an empty string), gets the save-result URL.
                    if(questionDetail.getExtra()!=null &&questionDetail.getExtra().equals("2")){
                        url = RequestUrlBuilder.buildSingleQuestionUrl(questionDetail);
                    }else {
                        url = RequestUrlBuilder.buildSaveResultUrl(questionDetail);
                    }
                    String title = questionDetail.getName();

                    // Nothing opens when StringChecker rejects the built URL.
                    if (StringChecker.isValid(url)) {
                        Intent intent = new Intent(getActivity(), TrainDetailActivity.class);
                        intent.putExtra("url",url);
                        intent.putExtra("title",title);
                        intent.putExtra("questionID",questionDetail.getExamId());
                        startActivity(intent);
                    }

                }
                // Returning false leaves the click unconsumed by this listener.
                return false;
            }
        });

        errLayout.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (NetworkUtil.isNetworkAvailable(getActivity())) {
                    loadChapters(cwareId);
                } else {
                    ToastUtil.show(getActivity(), R.string.global_no_internet);
                }
            }
        });


    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The message codes are: 0 means a request failure, an unparsable reply or a non-"1" code, 1 means
                // chapters were parsed, 2 means the reply succeeded with no chapterList entries.
                switch (msg.what) {
                    case 0:
                        listView.stopRefresh();
                        errLayout.setErrVisible(true);
                        break;
                    case 1:
                        listView.stopRefresh();
                        if (chapters != null && chapters.size() > 0) {
                            adapter = new ExpandableSectionAdapter(getActivity(),chapters);
                            listView.setAdapter(adapter);
                            // The first chapter is opened after binding. Through the expand
                            // listener, that leaves only it open.
                            listView.expandGroup(0);
                        }
                        break;
                    case 2:
                        listView.stopRefresh();
                        errLayout.setErrVisible(true);
                        // Unlike message 0, the empty-content case hides the retry button.
                        errLayout.setRetryVisible(false);
                        errLayout.setErrText("暂无相关实训内容");
                        break;
                }

                super.handleMessage(msg);
            }
        };
    }

    /**
     *  加载实训列表数据
     */
    private void loadChapters(String cwareId){
        // Clears any earlier error before a new attempt.
        errLayout.setErrVisible(false);

        // The refresh indicator is stopped only by handler messages. A JSONException sends the
        // failure message, so the error view is shown.
        listView.startRefresh();

        // This parameter shadows the field. A null value becomes an empty string before the URL is
        // built.
        if(cwareId==null){
            cwareId="";
        }
        String url = ChapterUrlBuilder.fetchTrainQuestions(getActivity(),cwareId);
        StringRequest request = new StringRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                try {
                    JSONObject jsonData = new JSONObject(response);
                    String code = jsonData.getString("code");
                    if("1".equals(code)){
                    // Any reply with code "1" replaces chapters, even when chapterList turns out
                    // to be empty.
                    chapters = new ArrayList<QuestionGroup>();;

                        JSONArray jsonArray = jsonData.optJSONArray("chapterList");
                        if(jsonArray==null||jsonArray.length()==0){
                            handler.sendEmptyMessage(2);
                            return;
                        }
                    for(int i=0;i<jsonArray.length();i++){
                        QuestionGroup group = new QuestionGroup();

                        JSONObject object = jsonArray.getJSONObject(i);
                        // optInt and optString fall back to 0 or an empty string for missing keys.
                        // Within this parsing, only getString("code"), getJSONObject and the
                        // JSONObject cast can throw.
                        group.setGroupId(object.optInt("paperID"));
                        group.setGroupName(object.optString("paperName"));
                        JSONArray questionArray = object.optJSONArray("trainQuestionList");
                        ArrayList<QuestionDetail> detailArrayList = new ArrayList<QuestionDetail>();;
                        if(questionArray != null && questionArray.length()> 0){
                            for(int a =0;a<questionArray.length();a++){
                                QuestionDetail questionDetail = new QuestionDetail();
                                JSONObject detailObject = (JSONObject) questionArray.get(a);
                                questionDetail.setQuestionId(detailObject.optString("exPaperID"));
                                questionDetail.setName(detailObject.optString("content"));
                                questionDetail.setModuleId(detailObject.optString("exModuleID"));
                                questionDetail.setPaperId(detailObject.optString("exQuestionID"));
                                questionDetail.setExamId(detailObject.optInt("questionID"));
                                // A "?" is appended to every base URL. When the "url" key is
                                // missing, the base becomes just "?".
                                questionDetail.setBaseUrl(detailObject.optString("url")+"?");
                                questionDetail.setOperationId(detailObject.optString("operationID"));
                                questionDetail.setExtra(detailObject.optString("type"));
                                detailArrayList.add(questionDetail);
                            }
                            // Only set when at least one question was parsed; otherwise the group
                            // is added without a question list.
                            group.setQuestions(detailArrayList);
                        }
                        chapters.add(group);

                    }
                        // Sent only after every group has been parsed. An exception midway sends
                        // message 0 instead.
                        handler.sendEmptyMessage(1);
                    }else{
                        handler.sendEmptyMessage(0);
                    }
                } catch (JSONException e) {
                    System.out.print("e--->"+e.toString());
                    e.printStackTrace();
                    handler.sendEmptyMessage(0);
                }


            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                LogUtil.info(tag,"实训列表失败"+volleyError.toString());
                handler.sendEmptyMessage(0);
            }
        });
        // Queued with a null tag, unlike the other fragments, which tag their requests.
        BaseApplication.getInstance().addRequest(request,null);

    }

}
