/*
 * Shows a web page inside the X5WebActivity base, taking its address, heading and share options
 * from the launching intent's extras. onSetView reads the extras, sets up the title bar's right
 * button as a share action and writes the heading. webUrl and setTitle hand the stored address and
 * heading back to the base class.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.view.View;

import com.analytics.agent.StatisticsAgent;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.personal.widget.ShareBoardView;
import com.obdera.chinaacc.phone.single.model.News;
import com.obdera.web.X5WebActivity;

/**
 * 嵌套h5的activity
 */
public class WebDetailActivity extends X5WebActivity {
    private String pageUrl;//地址
    private String pageTitle;//标题
    private String shareFlag = "1";//默认显示分享
    private String shareContent;//分享内容

    @Override
    protected void onSetView() {
        pageUrl = getIntent().getStringExtra("url");
        pageTitle = getIntent().getStringExtra("title");
        shareFlag = getIntent().getStringExtra("hasShare");
        shareContent = getIntent().getStringExtra("shareContent");
        // getStringExtra returns null when hasShare is absent, which replaces the "1" default.
        // Null is not "0", so the share button shows unless the extra is exactly "0".
        if ("0".equals(shareFlag)) {
            //隐藏分享按钮
            right.setVisibility(View.GONE);
        } else {
            right.setVisibility(View.VISIBLE);
            right.setBackgroundResource(R.drawable.navigationbar_share_selector);
            right.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    StatisticsAgent.onEvent(WebDetailActivity.this, "Experience_Share");
                    // The shared item takes its content from the title the web view reports at
                    // click time and its title from the shareContent extra, which may be null.
                    News news = new News();
                    news.setContent(webView.getTitle());
                    news.setTitle(shareContent);
                    news.setUrl(pageUrl);
                    ShareBoardView.show(WebDetailActivity.this, news);
                }
            });
        }
        titleBar.setText(setTitle());
    }


    @Override
    protected String webUrl() {
        return pageUrl;
    }

    @Override
    protected String setTitle() {
        // Falls back to 资讯 when no title extra was passed.
        return pageTitle != null ? pageTitle : "资讯";
    }

    @Override
    protected void imageLongClick() {

    }

}
