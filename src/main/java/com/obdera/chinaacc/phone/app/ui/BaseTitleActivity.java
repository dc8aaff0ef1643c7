/*
 * Base for screens with a title bar above a fragment container. onCreate registers the activity
 * with the application's activity manager, sets base_layout and wires the title bar, and onDestroy
 * unregisters it. The left bar button finishes the activity, and setTitle writes into the bar
 * title rather than the window title. Subclasses reach the bar views through the getters and place
 * content with the fragment helpers, while the BaseFragmentActivity init hooks are empty here.
 */
package com.obdera.chinaacc.phone.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.activity.BaseFragmentActivity;
import com.obdera.frame.util.ViewUtil;

/**
 * Activity标题头的基类
 *
 */
public class BaseTitleActivity extends BaseFragmentActivity {

    /**
     * Public, unlike the other two bar views, and also returned by getLeftView.
     */
    public TextView leftView;
    private TextView rightView;
    private TextView titleView;

    private View navigationBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((BaseApplication) getApplication()).getActivityManager().addActivity(this);
        // Must come before initTitleBar, because the bar views are looked up in this layout.
        setContentView(R.layout.base_layout);
        initTitleBar();
    }

    private void initTitleBar() {
        titleView = (TextView) findViewById(R.id.bar_title);
        rightView = (TextView) findViewById(R.id.bar_right);
        leftView = (TextView) findViewById(R.id.bar_left);
        navigationBar = findViewById(R.id.navigation_bar);
        // navigationBar is used without a null check, so base_layout has to contain
        // navigation_bar.
        navigationBar.setBackgroundDrawable(null);
        if (leftView != null) {
            leftView.setCompoundDrawablePadding(10);
            leftView.setText("  ");
            leftView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Finishes only while the button is shown on screen.
                    if (arg0.isShown()) {
                        finish();
                    }
                }
            });
            // Enlarges the tap area by 100 on each side, so taps near the button also finish the
            // screen.
            ViewUtil.expandTouchArea(leftView, 100, 100, 100, 100);
        }

    }


    @Override
    public void setTitle(CharSequence title) {
        // If called before onCreate wires the bar, or if the layout has no bar_title, the title is
        // dropped without error.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public TextView getRightView() {
        return rightView;
    }

    public TextView getLeftView() {
        return leftView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    @Override
    protected void initLayout() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initRequests() {

    }

    /**
     * Null fragments are ignored. Both helpers commit at once into R.id.container; addFragment
     * replaces the fragment restored after recreation, so the container holds one.
     */
    protected void addFragment(Fragment f) {
        if (f != null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, f)
                    .commit();
    }

    protected void replaceFragment(Fragment f) {
        if (f != null)
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, f)
                    .commit();
    }

    @Override
    protected void onDestroy() {
        // Unregisters after the base class has run its own teardown.
        super.onDestroy();
        ((BaseApplication) getApplication()).getActivityManager().removeActivity(this);
    }

}
