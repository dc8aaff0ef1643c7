/*
 * Study report screen that fills seven chart views for one user and course and lets the user pull
 * to refresh them. The user, course and course name come from the intent, or from UserSession when
 * the intent or its uid is missing. Each refresh asks every chart to load with a shared Handler,
 * and each finished load posts a message whose what value sets one bit of loadedMask. When all
 * seven bits are set, the spinner stops and a completion toast appears. shouldRefresh limits
 * refreshes to one per minute.
 */
package com.obdera.chinaacc.phone.course.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.course.report.widget.BrokenLine;
import com.obdera.chinaacc.phone.course.report.widget.ComplexCircleView;
import com.obdera.chinaacc.phone.course.report.widget.ProficiencyView;
import com.obdera.chinaacc.phone.course.report.widget.RedGreenBarsView;
import com.obdera.chinaacc.phone.course.report.widget.ShadeView;
import com.obdera.chinaacc.phone.course.report.widget.ThreeColorCircleView;
import com.obdera.chinaacc.phone.find.view.FourNumberView;
import com.obdera.chinaacc.phone.shopping.util.ToastHelper;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.util.NetworkUtil;

/**
 * 学习报告
 *
 */
public class ReportActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {

    private String uid;
    private String courseId;
    private String courseName;
    private ComplexCircleView complexCircleView;
    private SwipeRefreshLayout refreshLayout;
    private ShadeView shadeView;
    private RedGreenBarsView redGreenBarsView;
    private ProficiencyView proficiencyView;
    private ThreeColorCircleView threeColorCircleView;
    private FourNumberView fiveNumberView;
    private BrokenLine brokenLine;

    // 各请求完成的标志位，七个请求全部完成时为127
    private int loadedMask = 0;
    /**
     * Time of the last accepted refresh in milliseconds; starting at 0 makes the first check pass.
     */
    private long lastLoadTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.report);

        Intent intent = getIntent();
        if (intent != null) {
            uid = intent.getStringExtra("uid");
            courseId = intent.getStringExtra("courseId");
            courseName = intent.getStringExtra("courseName");
            // An empty uid replaces all three values with the session's, even if courseId or
            // courseName were passed.
            if (TextUtils.isEmpty(uid)) {
                uid = UserSession.getUid();
                courseId = UserSession.getSubjectId();
                courseName = UserSession.getSubjectName();
            }
        } else {
            uid = UserSession.getUid();
            courseId = UserSession.getSubjectId();
            courseName = UserSession.getSubjectName();
        }

        TextView title = (TextView) findViewById(R.id.bar_title);
        title.setSingleLine(false);
        String reportTitle = "学习报告";
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(reportTitle).append("\n").append(courseName);
        // Shrinks the course-name line to 60% size. The span starts after the title and the
        // newline, so a 4-character title puts it at index 5 through the end.
        ssb.setSpan(new RelativeSizeSpan(0.6f),
                reportTitle.length() + 1, ssb.toString().length(),
                Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        title.setText(ssb);
        this.findViewById(R.id.bar_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });

        this.findViewById(R.id.bar_right).setVisibility(View.INVISIBLE);

        complexCircleView = (ComplexCircleView) findViewById(R.id.ccv);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.refreshLayout);
        int color = getResources().getColor(R.color.white);
        // The refresh spinner alternates white and the theme colour.
        refreshLayout.setColorSchemeColors(color, ThemeColor.themeColor, color);
        refreshLayout.setOnRefreshListener(this);
        fiveNumberView = (FourNumberView) findViewById(R.id.fiveNumView);
        brokenLine = (BrokenLine) findViewById(R.id.brokenLine);
        ProficiencyView pv = (ProficiencyView) findViewById(R.id.proficiencyView);
        // pv and proficiencyView are the same view, found by the same id, so this setup applies to
        // the view that later loads data.
        pv.setUpView(50.0f);

        shadeView = (ShadeView) findViewById(R.id.shade);
        redGreenBarsView = (RedGreenBarsView) findViewById(R.id.rgbar);
        proficiencyView = (ProficiencyView) findViewById(R.id.proficiencyView);
        threeColorCircleView = (ThreeColorCircleView) findViewById(R.id.tccv);

        // Shows the spinner right away and runs the first load, which passes the one-minute check
        // because lastLoadTime is still 0.
        refreshLayout.setRefreshing(true);
        onRefresh();
    }

    @Override
    public void onRefresh() {
        // 重置判断标志
        loadedMask = 0;
        // Without a network, or within a minute of the last accepted refresh, the spinner is
        // stopped at once and nothing is requested.
        if (NetworkUtil.isNetworkConnected(this.getApplicationContext())) {
            if (shouldRefresh()) {
                // All seven loads share messageHandler and may finish in any order, since each
                // sets its own bit.
                complexCircleView.loadReport(uid, courseId, messageHandler);
                fiveNumberView.loadData(uid, courseId, messageHandler);
                shadeView.loadData(uid, courseId, messageHandler);
                redGreenBarsView.loadData(uid, courseId, messageHandler);
                proficiencyView.loadData(uid, courseId, messageHandler);
                threeColorCircleView.loadData(uid, courseId, messageHandler);
                brokenLine.loadWeekData(uid, courseId, messageHandler);
            } else {
                refreshLayout.setRefreshing(false);
            }
        } else {
            refreshLayout.setRefreshing(false);
            ToastHelper.showWarn(this.getApplicationContext(), ToastHelper.WarnType.NET_WARN);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        complexCircleView.cancelRequest();
        shadeView.cancelRequest();
        redGreenBarsView.cancelRequest();
        proficiencyView.cancelRequest();
        threeColorCircleView.cancelRequest();
        fiveNumberView.cancelLoad();
    }

    public boolean shouldRefresh() {
        // lastLoadTime moves only when true is returned, so refused pulls do not extend the
        // window. A pull 30 s after an accepted one is refused; one 61 s after passes.
        long currentTime = System.currentTimeMillis();
        try {
            if (currentTime - lastLoadTime > 60 * 1000) {
                lastLoadTime = currentTime;
                return true;
            }
        } catch (Exception e) {

        }
        return false;
    }

    /**
     * Created on the thread that builds the activity, so messages are handled on that thread's
     * looper, and loadedMask changes only there.
     */
    private Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 每个请求完成后置上对应的标志位
            switch (msg.what) {
                case 1:
                    // what values 1 to 7 map to bits 4, 0, 1, 2, 3, 5 and 6. ORing makes a
                    // repeated message harmless, and unknown values change nothing.
                    loadedMask |= 1 << 4;
                    break;
                case 2:
                    loadedMask |= 1 << 0;
                    break;
                case 3:
                    loadedMask |= 1 << 1;
                    break;
                case 4:
                    loadedMask |= 1 << 2;
                    break;
                case 5:
                    loadedMask |= 1 << 3;
                    break;
                case 6:
                    loadedMask |= 1 << 5;
                    break;
                case 7:
                    loadedMask |= 1 << 6;
                    break;
                default:
                    break;
            }
            // 127 is binary 1111111, all seven bits set; a subset such as 63 keeps the spinner
            // running.
            if (loadedMask == 127) {
                refreshLayout.setRefreshing(false);
                Toast.makeText(getApplicationContext(), "更新完成", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
