/*
 * Shows a quick-binding screen with two pages in a ViewPager: LoginBindingFragment titled 已绑定账号
 * and RegisterFragment titled 未绑定账号. A tab indicator follows the pager. LoginActivity's WeChat
 * receiver opens this screen after a non-empty openid arrives.
 */
package com.obdera.chinaacc.phone.login;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.adapter.FaqPagerAdapter;
import com.obdera.chinaacc.phone.app.ui.BaseTitleActivity;
import com.obdera.chinaacc.phone.login.ui.LoginBindingFragment;
import com.obdera.chinaacc.phone.login.ui.RegisterFragment;
import com.obdera.chinaacc.phone.login.widget.LoginIndicatorLinearLayout;
import com.obdera.frame.util.ViewUtil;

/**
 * 微信快捷绑定界面，包含已绑定和未绑定两个页面
 */
public class LoginBindingActivity extends BaseTitleActivity {

    private Fragment boundFragment;//已绑定
    private Fragment unboundFragment;//未绑定
    private ViewPager viewPager;
    private LinearLayout contentLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initTitleBar();
        initPager();
    }

    public void initTitleBar() {
        setTitle("快捷绑定");
    }

    public void initPager() {
        contentLayout = (LinearLayout) ViewUtil.getRootLayout(this);
        View view = View.inflate(this, R.layout.login_binding_layout, null);
        // The inflated layout goes in at child index 1 of the activity's root layout. The pager
        // and indicator are looked up after this add, because findViewById can reach them only
        // once the layout is attached.
        contentLayout.addView(view, 1);
        FaqPagerAdapter adapter = new FaqPagerAdapter(this, getSupportFragmentManager());
        boundFragment = new LoginBindingFragment();
        adapter.addPage(new FaqPagerAdapter.PageInfo("已绑定账号", boundFragment, Bundle.EMPTY));
        unboundFragment = new RegisterFragment();
        adapter.addPage(new FaqPagerAdapter.PageInfo("未绑定账号", unboundFragment, Bundle.EMPTY));
        viewPager = (ViewPager) findViewById(R.id.login_binding_pager);
        // A limit of 2 keeps both page fragments alive while the user swipes between them.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(adapter);
        LoginIndicatorLinearLayout indicator = (LoginIndicatorLinearLayout) findViewById(R.id.login_binding_indicator);
        indicator.setViewPager(viewPager);
    }

}
