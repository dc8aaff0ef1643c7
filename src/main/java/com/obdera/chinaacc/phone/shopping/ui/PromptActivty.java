/*
 * Shows a payment prompt built from intent extras and, on confirm, hands the selected course and
 * optional cart bundle on to OrderWebActivity. initData copies the extras into fields, initViews
 * turns them into an HTML message, and the confirm listener reads the same fields when launching
 * the order screen. If a result arrives for request 462, result 759 is passed back to the caller
 * and the page closes.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.shopping.util.ToastHelper;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.util.NetworkUtil;
import com.analytics.agent.StatisticsAgent;

/**
 * 支付提示页面
 */
public class PromptActivty extends BaseActivity {
    private static final String TAG = PromptActivty.class.getSimpleName();

    private String content;

    private String selectCourse;

    private Bundle cartData;// 优惠券

    private Button confirmButton;
    private TextView contentView;

    /**
     * 关闭按钮监听器
     */
    private View.OnClickListener closeListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }

    };
    /**
     * Checks run in order (login, then network, then selection), so an empty selection only shows
     * its toast once the user is logged in and online.
     */
    private View.OnClickListener confirmListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // When the user is not logged in, the click does nothing.
            if (UserSession.isLoggedIn()) {
                if (!NetworkUtil.isNetworkAvailable(getApplicationContext())) {
                    ToastHelper.showWarn(getApplicationContext(), ToastHelper.WarnType.NET_WARN);
                    return;
                }
                if (selectCourse == null || selectCourse.length() == 0) {
                    ToastHelper.showResId(getApplicationContext(), R.string.shopping_pay_null_toast);
                } else {
                    StatisticsAgent.onEvent(PromptActivty.this, "trolley_Confirm");
                    Intent intent = new Intent(PromptActivty.this, OrderWebActivity.class);
                    intent.putExtra("selectCourse", selectCourse);
                    // The cart bundle is optional; without it the order screen gets only
                    // "selectCourse".
                    if (cartData != null) {
                        intent.putExtra("cartData", cartData);
                    }
                    startActivity(intent);
                    // Closes the prompt after launching, so back navigation from the order screen
                    // skips it.
                    PromptActivty.this.finish();
                }
            }


        }
    };

    @Override
    protected void setupLayout() {
        setContentView(R.layout.shopping_prompt);
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void initData() {
        content = getIntent().getStringExtra("content");
        selectCourse = getIntent().getStringExtra("selectCourse");
        cartData = getIntent().getBundleExtra("cartData");
    }

    @Override
    protected void initViews() {
        confirmButton = (Button) findViewById(R.id.i_know);
        contentView = (TextView) findViewById(R.id.content);
        // Reads content that initData fills from the intent; when it is null, the text view keeps
        // its layout text.
        if (content != null) {
            StringBuffer sb = new StringBuffer();
            // The message heading wraps the session cookie between two string resources.
            sb.append("<h2>" + getString(R.string.shopping_prompt_content1) + UserSession.getCookie()
                    + getString(R.string.shopping_prompt_content2) + "</h2>");
            sb.append(content + "<br />");
            sb.append("</div>");
            sb.append(getString(R.string.shopping_prompt_content3) + "<br/>");
            sb.append(getString(R.string.shopping_prompt_content4) + "</p>");
            contentView.setText(Html.fromHtml(sb.toString()));
            // LinkMovementMethod makes any links in the parsed HTML clickable.
            contentView.setMovementMethod(LinkMovementMethod.getInstance());
        }
    }

    @Override
    protected void bindListeners() {
        confirmButton.setOnClickListener(confirmListener);
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 462) {
            // Any other result code still closes the page, only without setting a result.
            if (resultCode == 759) {
                setResult(759);
            }
            finish();
        }
    }

}
