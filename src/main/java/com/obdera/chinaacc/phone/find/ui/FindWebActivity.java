/*
 * Shows a web page inside the X5WebActivity frame, using the "Title" and "Url" extras that
 * FindActivity puts on its intents.
 */
package com.obdera.chinaacc.phone.find.ui;

import com.obdera.web.X5WebActivity;

/**
 *
 * 发现页点击后跳转的网页
 *
 */
public class FindWebActivity extends X5WebActivity {
    // 跳转所需参数
    String title, url;

    @Override
    protected void onSetView() {
        // url is null if the extra is missing, while setTitle falls back to an empty string.
        title = getIntent().getStringExtra("Title");
        url = getIntent().getStringExtra("Url");
    }

    @Override
    protected String webUrl() {
        return url;
    }

    @Override
    protected String setTitle() {
        return title == null ? "" : title;
    }

    /**
     * Long-pressing an image does nothing here.
     */
    @Override
    protected void imageLongClick() {
    }

}
