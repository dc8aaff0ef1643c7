/*
 * Shows the user's courses as tabs in an IndicatorPanel, with an empty view and an error layout
 * switched by updateViewState. In major mode, the tabs come from a Subject passed as the "major"
 * argument and are built once as ClassroomPager pages. Otherwise, courses are read from CourseDao
 * and, when online, refreshed through CourseListRequest2, with each course becoming a
 * StudyToolsPage. The static userId and the needsRefresh flag let onResume reload when the
 * logged-in user changes or the course content URI reports a change. Outside major mode, a JPush
 * history observer feeds messageHandler, which adds a one-time FAQ tip to the tab strip.
 */
package com.obdera.chinaacc.phone.course.fragment;

import android.content.Intent;
import android.database.ContentObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.fragments.BaseFragment;
import com.obdera.chinaacc.phone.app.ui.widget.FaqTipView;
import com.obdera.chinaacc.phone.app.ui.widget.LoadErrLayout;
import com.obdera.chinaacc.phone.app.ui.widget.item.EmptyCourseView;
import com.obdera.chinaacc.phone.app.util.MsgCountObserver;
import com.obdera.chinaacc.phone.course.classroom.ClassroomPager;
import com.obdera.chinaacc.phone.course.classroom.StudyToolsPage;
import com.obdera.chinaacc.phone.course.dao.CourseDao;
import com.obdera.chinaacc.phone.course.model.Subject;
import com.obdera.chinaacc.phone.course.model.Topic;
import com.obdera.chinaacc.phone.course.model.Video;
import com.obdera.chinaacc.phone.course.request.CourseApiParams;
import com.obdera.chinaacc.phone.course.request.CourseListRequest2;
import com.obdera.chinaacc.phone.course.ui.CourseActivity;
import com.obdera.chinaacc.phone.course.ui.CwareActivity;
import com.obdera.chinaacc.phone.faq.indicator.BaseIndicatorPage;
import com.obdera.chinaacc.phone.faq.indicator.CategoryItem;
import com.obdera.chinaacc.phone.faq.indicator.IndicatorPanel;
import com.obdera.chinaacc.phone.faq.ui.FaqMainActivity;
import com.obdera.chinaacc.phone.faq.ui.widget.ChapterSelector;
import com.obdera.chinaacc.phone.faq.ui.widget.ResultCallback;
import com.obdera.chinaacc.phone.jpush.JPushHistoryContentProvider;
import com.obdera.chinaacc.phone.jpush.JpushUtils;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.util.NetworkUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CourseFragment extends BaseFragment {
    /**
     * Static, so every instance shares it. It holds the uid whose courses are shown, is compared
     * with the current uid in onResume and is reset to "" in onDestroy.
     */
    public static String userId = "";
    public static String updateFailedMessage = "更新数据失败，建议注销重新登录!";

    private String logTag = "CourseFragment";
    private LinearLayout contentLayout;
    private LinearLayout courseLayout;
    View emptyView;
    LoadErrLayout errorLayout;
    /**
     * The network callbacks check this list to decide whether a failure replaces the screen with
     * an error or keeps the cached tabs.
     */
    List<Video> courseList = new ArrayList<Video>();
    IndicatorPanel indicatorView;
    TextView descText;
    List<BaseIndicatorPage> indicatorItems;
    List<CategoryItem> indicatorTitles;
    ContentObserver courseObserver;
    /**
     * The first onResume follows the setup in onCreateView, so it skips the user-switch and
     * refresh checks; later resumes run them.
     */
    boolean firstResume = true;
    /**
     * ContentChangeObserver sets this flag, and the next onResume consumes it by reloading the
     * courses once.
     */
    boolean needsRefresh = false;
    private boolean majorMode;
    /**
     * Once set it stays true, so no further tip is added, even after the tab panel is rebuilt.
     */
    private boolean tipAdded = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Records the uid at creation so onResume can detect a later user switch. Resetting
        // indicatorView makes onResume treat the panel as not built yet.
        userId = UserSession.getUid();
        indicatorView = null;
        // The base view must be a LinearLayout. The empty view and the course layout are added in
        // this order, and the tab panel is appended after them later.
        contentLayout = (LinearLayout) super.onCreateView(inflater, container, savedInstanceState);
        courseLayout = (LinearLayout) View.inflate(getActivity(), R.layout.course_layout, null);
        emptyView = new EmptyCourseView(getActivity()).getView();
        errorLayout = getErrLayout();
        emptyView.setVisibility(View.GONE);
        descText = (TextView) emptyView.findViewById(R.id.tv_desc);
        contentLayout.addView(emptyView);
        contentLayout.addView(courseLayout);
        errorLayout.setRetryClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry works only outside major mode, with a connection and a logged-in user, and
                // it hides the error layout before fetching.
                if (NetworkUtil.isConnected(getActivity())) {
                    if (!isMajorMode()) {
                        if (UserSession.isLoggedIn()) {
                            errorLayout.setVisibility(View.GONE);
                            fetchCourses();
                        } else {
                            showToast("您尚未登录");
                        }
                    }
                } else {
                    showToast("请检查网络连接");
                }
            }
        });
        return contentLayout;
    }

    public void loadData() {
        if (isMajorMode()) {
            // Major mode needs a Subject under "major"; without one, only a toast is shown.
            Subject major = (Subject) getArguments().getSerializable("major");
            if (major != null) {
                showOfflineCourses(major.getTopics());
            } else {
                showToast("数据加载失败");
            }
        } else {
            if (!UserSession.isLoggedIn()) {
                // A logged-out user sees the empty view with no refresh link and no error.
                updateViewState(true, false, "");
            } else {
                loadLocalCourses();
            }
        }
    }

    private void loadLocalCourses() {
        showLoading();
        // Falls back to a second query when the first returns nothing. Cached courses are shown at
        // once and, when online, replaced by a network fetch.
        courseList = CourseDao.listCourses(UserSession.getUid());
        if (courseList == null || courseList.isEmpty()) {
            courseList = CourseDao.listCoursesWithSubject(UserSession.getUid());
        }
        hideLoading();
        if (courseList != null && !courseList.isEmpty()) {
            updateViewState(false, false, "");
            showCourses(courseList);
            if (NetworkUtil.isConnected(getActivity())) {
                fetchCourses();
            }
        } else {
            if (NetworkUtil.isConnected(getActivity())) {
                fetchCourses();
            } else {
                // After this, a later resume while logged in finds userId different from the
                // current uid, unless that uid is this same string, so loadLocalCourses runs
                // again.
                userId = "uidd";
                showToast("请检查网络连接");
                updateViewState(false, true, "本地没有课程数据");
            }
        }
    }

    private void fetchCourses() {
        showLoading();
        String url = CourseApiParams.buildSignedUrl("Subject", getActivity());
        CourseListRequest2 request = new CourseListRequest2(getActivity(), url, new Response.Listener<List<Video>>() {

            @Override
            public void onResponse(List<Video> videoList) {
                hideLoading();
                // A null list counts as a failed update, and the static
                // CourseListRequest2.errorCode is read for the reason.
                if (videoList == null) {
                    if (courseList == null || courseList.isEmpty()) {
                        // With nothing on screen, these four codes log the user out, show the
                        // empty state and rerun the host's onResume. The host must be a
                        // CourseActivity or the cast throws. Other codes show a load error, and
                        // courses already on screen stay. The failure toast appears in all three
                        // cases.
                        if ("-9".equals(CourseListRequest2.errorCode)
                                || "-3".equals(CourseListRequest2.errorCode)
                                || "0".equals(CourseListRequest2.errorCode)
                                || "-1".equals(CourseListRequest2.errorCode)) {
                            UserSession.setLoggedIn(false);
                            updateViewState(true, false, "");
                            userId = "uid";
                            if (getActivity() != null) {
                                ((CourseActivity) getActivity()).onResume();
                            }
                        } else {
                            updateViewState(false, true, "数据加载失败");
                        }
                    } else {
                        updateViewState(false, false, "");
                    }
                    showToast(updateFailedMessage);
                } else {
                    // An empty list shows the empty view and removes the tab panel, after which
                    // showCourses returns early. A non-empty list hides the empty and error views
                    // before the tabs are rebuilt.
                    updateViewState(videoList.isEmpty(), false, "");
                    courseList = videoList;
                    showCourses(courseList);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError errorInfo) {
                hideLoading();
                // A transport error replaces the screen only when no courses are shown, so cached
                // tabs stay visible.
                if (courseList == null || courseList.isEmpty()) {
                    updateViewState(false, true, "数据加载失败");
                }
            }
        });
        BaseApplication.getInstance().addRequest(request, logTag);
    }

    /**
     * Builds one tab per Video, with the title as the code and the subtitle as the name. Tab i
     * pairs with courses.get(i), so both lists keep the same order and length.
     */
    private void showCourses(List<Video> courses) {
        if (courses == null || courses.isEmpty()) {
            return;
        }
        indicatorTitles = new ArrayList<CategoryItem>();
        for (Video video : courses) {
            CategoryItem categoryItem = new CategoryItem();
            categoryItem.setCode(video.getTitle());
            categoryItem.setName(video.getSubtitle());
            indicatorTitles.add(categoryItem);
        }
        indicatorItems = new ArrayList<BaseIndicatorPage>();
        for (int i = 0; i < indicatorTitles.size(); i++) {
            StudyToolsPage studyToolsPage = new StudyToolsPage(getActivity(), indicatorTitles.get(i), courses.get(i));
            studyToolsPage.setNeedRefresh(majorMode);
            indicatorItems.add(studyToolsPage);
        }
        indicatorView = new IndicatorPanel(getActivity(), indicatorItems, indicatorTitles) {

            @Override
            public boolean hasAddButton() {
                return false;
            }
        };
        // Clears the layout and re-adds the fixed views so that any earlier tab panel is dropped
        // before the new one goes in.
        contentLayout.removeAllViews();
        contentLayout.addView(emptyView);
        contentLayout.addView(courseLayout);
        contentLayout.addView(indicatorView.getView());
    }

    private void showOfflineCourses(List<Topic> topics) {
        if (topics == null || topics.isEmpty()) {
            return;
        }
        indicatorTitles = new ArrayList<CategoryItem>();
        for (Topic topic : topics) {
            CategoryItem categoryItem = new CategoryItem();
            categoryItem.setCode(topic.getTopicId());
            categoryItem.setName(topic.getTopicName());
            indicatorTitles.add(categoryItem);
        }
        // Tab i pairs with topics.get(i), the same index pairing that showCourses uses.
        indicatorItems = new ArrayList<BaseIndicatorPage>();
        for (int i = 0; i < indicatorTitles.size(); i++) {
            ClassroomPager classroom = new ClassroomPager(getActivity(), indicatorTitles.get(i),
                    topics.get(i));
            indicatorItems.add(classroom);
        }
        indicatorView = new IndicatorPanel(getActivity(), indicatorItems, indicatorTitles) {

            @Override
            public boolean hasAddButton() {
                return false;
            }
        };
        // Unlike showCourses, this does not clear the layout first. onResume calls loadData in
        // major mode only while indicatorView is null, so repeated resumes do not add the panel
        // again.
        contentLayout.addView(indicatorView.getView());
        showFaqPopup();
    }

    private void updateViewState(boolean isEmpty, boolean isError, String errorMsg) {
        // isEmpty and isError are independent, so both views can show at once. The empty case also
        // removes the tab panel and forgets it.
        if (isEmpty) {
            emptyView.setVisibility(View.VISIBLE);
            if (UserSession.isLoggedIn()) {
                descText.setVisibility(View.VISIBLE); // 已登录
                // setText replaces the earlier text before the link is appended, so repeated calls
                // do not pile up links. The span covers both characters of "刷新" (0 to 2) and runs
                // fetchCourses. LinkMovementMethod lets the span receive clicks, and the
                // transparent highlight hides the press background.
                descText.setText("如果您已购买课程，请点击 ");
                SpannableString spanStr = new SpannableString("刷新");
                ClickableSpan clicker = new ClickableSpan() {

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(getActivity().getResources().getColor(R.color.main_color));
                        ds.setUnderlineText(true);
                    }

                    @Override
                    public void onClick(View widget) {
                        fetchCourses();
                    }
                };
                spanStr.setSpan(clicker, 0, "刷新".length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                descText.setHighlightColor(Color.TRANSPARENT);
                descText.append(spanStr);
                descText.append(" 重新获取课程。");
                descText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                descText.setVisibility(View.GONE);
            }
            if (indicatorView != null) {
                contentLayout.removeView(indicatorView.getView());
            }
            indicatorView = null;
        } else {
            emptyView.setVisibility(View.GONE);
            descText.setVisibility(View.GONE);
        }
        if (isError) {
            errorLayout.setVisibility(View.VISIBLE);
            errorLayout.setErrText(errorMsg);
        } else {
            errorLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // In major mode the panel is built only once; otherwise loadData runs on every resume.
        if (!isMajorMode() || indicatorView == null) {
            loadData();
        }
        if (!isMajorMode()) {
            // After the first resume, an existing panel is refreshed, and courses reload when the
            // recorded uid differs or a content change was flagged. Example: user A's courses are
            // shown and user B logs in; "A" differs from "B", so userId becomes "B" and
            // loadLocalCourses runs.
            if (firstResume) {
                firstResume = false;
            } else {
                if (indicatorView != null && UserSession.isLoggedIn()) {
                    indicatorView.refresh();
                }
                String currUid = UserSession.getUid();
                if (UserSession.isLoggedIn()) {
                    if (!userId.equals(currUid) || needsRefresh) {
                        userId = currUid;
                        needsRefresh = false;
                        loadLocalCourses();
                    }
                } else {
                    // Logged out, the fragment shows the empty state, and userId follows the
                    // current uid so that the next login is compared against it.
                    userId = currUid;
                    updateViewState(true, false, "");
                }
            }
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // jpushObserver exists only outside major mode, hence its own null check. Resetting the
        // static userId stops a later instance from comparing against this instance's user.
        if (courseObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(courseObserver);
        }
        if (jpushObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(jpushObserver);
        }
        if (courseList != null) {
            courseList.clear();
        }
        if (indicatorItems != null) {
            indicatorItems.clear();
        }
        if (indicatorTitles != null) {
            indicatorTitles.clear();
        }
        CourseFragment.userId = "";
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Field childFragmentManager;
        try {
            // Sets the support Fragment's private child FragmentManager field to null after
            // detach. If the field is missing or cannot be written, the exception is rethrown
            // unchecked and the detach fails.
            childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);
        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Watches CHANGE_URI and its descendants; a change only sets flags that a later resume
        // reads.
        courseObserver = new ContentChangeObserver();
        getActivity().getContentResolver().registerContentObserver(CourseActivity.CHANGE_URI, true,
                courseObserver);
        if (!isMajorMode()) {
            registerJpushObserver();
        }

    }

    private void registerJpushObserver() {
        // onChange reruns the status check, which is also called once right away so the tab strip
        // reflects messages that arrived before registration. messageHandler is set up at
        // construction, so it exists by now.
        jpushObserver = new MsgCountObserver(getActivity(), messageHandler) {

            @Override
            public void onChange(boolean selfChange) {
                notifyAskMsgStatus(getActivity(), messageHandler);
            }
        };
        jpushObserver.notifyAskMsgStatus(getActivity(), messageHandler);
        getActivity().getContentResolver().registerContentObserver(
                JPushHistoryContentProvider.URI_JPUSH_HISTORY, true, jpushObserver);
    }

    Handler messageHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // The tip is added only when a panel exists and no tab child carries the "has"
                // tag. It is inserted at index 2 of the tab layout, which must already hold at
                // least two children.
                case 9876:
                    // 有新的答疑消息时，在标签栏中加入一次提示
                    if (indicatorView != null) {
                        for (int i = 0; i < indicatorView.getTabLayout().getChildCount(); i++) {
                            if ("has".equals(indicatorView.getTabLayout().getChildAt(i).getTag())) {
                                tipAdded = true;
                            }
                        }
                        if (!tipAdded) {
                            final FaqTipView tipView = new FaqTipView(getActivity());
                            tipView.setTag("has");
                            tipView.setVisibility(View.VISIBLE);
                            tipView.setOnClickListener(new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    // A click hides the tip, updates the ask-message state through
                                    // JpushUtils and opens the FAQ screen.
                                    tipView.setVisibility(View.GONE);
                                    JpushUtils.updateAllAskMsgState(getActivity());
                                    getActivity().startActivity(
                                            new Intent(getActivity(), FaqMainActivity.class));
                                }
                            });
                            indicatorView.getTabLayout().addView(tipView, 2);
                        }
                    }
                    break;
            }
        }
    };

    private void showFaqPopup() {
        // Runs only when online and logged in. Both callbacks are empty, so neither outcome
        // changes this screen.
        if (NetworkUtil.isConnected(getActivity()) && UserSession.isLoggedIn()) {
            ChapterSelector chapterSelector = new ChapterSelector(getActivity());
            // the user's courses are saved by the request itself; its answer needs no further step
            chapterSelector.setMapCallback(new ResultCallback<Map<String, Object>>() {
                public void onSuccess(Map<String, Object> result) {
                }

                public void onFailure() {
                }
            });
            chapterSelector.loadMyCourses();
        }
    }

    private MsgCountObserver jpushObserver;

    private class ContentChangeObserver extends ContentObserver {
        public ContentChangeObserver() {
            // The Handler binds to the thread that runs onActivityCreated, so onChange is
            // delivered there.
            super(new Handler());
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            needsRefresh = true;
            // Also sets the static CwareActivity.hasChanged flag.
            CwareActivity.hasChanged = true;
        }
    }

    public boolean isMajorMode() {
        return majorMode;
    }

    public void setMajorMode(boolean majorMode) {
        this.majorMode = majorMode;
    }

    private void showToast(String message) {
        // Network callbacks can arrive after the fragment has detached, when getActivity() returns
        // null; the toast is skipped then.
        if (getActivity() != null) {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }

}
