/*
 * Inflates a fixed "no data" view whose feedback area opens FeedbackActivity and then closes the
 * activity that hosts this view.
 */
package com.obdera.chinaacc.phone.scan.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.personal.ui.FeedbackActivity;

public class ScanNoDataView implements View.OnClickListener {
    private Context context;
    private View rootView;
    private LinearLayout feedbackLayout;

    public View getView() {
        return rootView;
    }

    /**
     * initView must run before bindListeners, because binding uses the feedbackLayout that
     * initView finds.
     */
    public ScanNoDataView(Context context) {
        this.context = context;
        initView();
        bindListeners();
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_scan_no_data, null);
        feedbackLayout = (LinearLayout) rootView.findViewById(R.id.feedbackLay);
    }

    private void bindListeners() {
        feedbackLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.feedbackLay:
            openFeedback();
            break;
        default:
            break;
        }
    }

    /**
     * context must be an Activity, because of the cast. It is finished right after the feedback
     * screen starts, so going back from feedback does not return here.
     */
    private void openFeedback() {
        Intent intent = new Intent(context, FeedbackActivity.class);
        context.startActivity(intent);
        ((Activity) context).finish();
    }
}
