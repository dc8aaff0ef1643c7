/*
 * Turns each WebNavigator request into an explicit intent for one activity and starts it from the
 * given context.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.content.Context;
import android.content.Intent;

import com.obdera.chinaacc.phone.login.LoginActivity;
import com.obdera.chinaacc.phone.login.RegisterWebActivity;
import com.obdera.chinaacc.phone.single.ui.ChatWebActivity;
import com.obdera.web.bridge.WebNavigator;
import com.obdera.web.model.WebPageInfo;

/**
 * 网页导航器的实现
 */
public class WebActivityNavigator implements WebNavigator {

    @Override
    public void openHome(Context context) {
        context.startActivity(new Intent(context, ChatWebActivity.class));
    }

    @Override
    public void openPage(Context context, WebPageInfo pageInfo) {
        // The url and title extras use the keys WebDetailActivity reads. No hasShare extra is
        // added, so that page shows its share button.
        Intent intent = new Intent(context, WebDetailActivity.class);
        intent.putExtra("url", pageInfo.getUrl());
        intent.putExtra("title", pageInfo.getTitle());
        context.startActivity(intent);
    }

    @Override
    public void openLogin(Context context) {
        context.startActivity(new Intent(context, LoginActivity.class));
    }

    @Override
    public void openRegister(Context context) {
        context.startActivity(new Intent(context, RegisterWebActivity.class));
    }
}
