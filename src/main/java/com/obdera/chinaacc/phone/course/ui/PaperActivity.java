/*
 * Shows an in-class quiz for one video. initData reads the video name, courseware id and url,
 * video id and download path from the intent, and initViews makes the name the title. loadData
 * builds a PaperForClass view from these values and places it in paperLayout. The back button
 * closes the screen.
 */
package com.obdera.chinaacc.phone.course.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.classroom.cdelplayer.paper.PaperForClass;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.ViewUtil;

/**
 * 随堂考界面
 *
 */
public class PaperActivity extends BaseActivity implements View.OnClickListener {
    private TextView titleTextView;
    private TextView leftButton;

    private PaperForClass paper;

    private String videoID;
    private String videoName;
    private String cwareID;
    private String cwareUrl;

    private LinearLayout paperLayout;

    private String downloadPath;

    @Override
    protected void setupLayout() {
        setContentView(R.layout.paper_layout);
    }

    @Override
    protected void initData() {
        videoName = getIntent().getStringExtra("videoName");
        cwareID = getIntent().getStringExtra("cwareID");
        cwareUrl = getIntent().getStringExtra("cwareUrl");
        videoID = getIntent().getStringExtra("videoID");
        // getStringExtra returns null for a missing extra, and these values are passed to
        // paper.init unchanged.
        downloadPath = getIntent().getStringExtra("downloadPath");
    }

    @Override
    protected void initViews() {
        titleTextView = (TextView) findViewById(R.id.bar_title);
        leftButton = (TextView) findViewById(R.id.bar_left);
        ViewUtil.expandTouchArea(leftButton, 80, 80, 80, 80);
        paperLayout = (LinearLayout) findViewById(R.id.paperLayout);
        titleTextView.setText(videoName);
    }

    @Override
    protected void bindListeners() {
        leftButton.setOnClickListener(this);
    }

    @Override
    protected void loadData() {
        // The paper is given its ids and path and is loaded before it is attached. It is added to
        // paperLayout filling both directions, and showPaper is called only after it is in the
        // layout.
        paper = new PaperForClass(activity);
        paper.init(cwareID, cwareUrl, videoID, downloadPath);
        paper.loadPaper();
        LinearLayout.LayoutParams lyp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT);
        paperLayout.addView(paper, lyp);
        paper.showPaper();
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bar_left:
                finish();
                break;
        }
    }
}
