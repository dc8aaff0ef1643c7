/*
 * Shows a scanned knowledge point's name, its HTML analysis and a 0–5 importance rating with a
 * matching tip. When the analysis is empty or the literal text "null", setPoint fetches it with
 * PointAnalysisRequest under the activity's loading dialog; loadHandler replaces the point with
 * the returned one and binds it. The Context given must be an AppBaseActivity, because the loading
 * dialog is shown and hidden through it.
 */
package com.obdera.chinaacc.phone.scan.view;

import android.content.Context;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.scan.callback.ScanCallback;
import com.obdera.chinaacc.phone.scan.model.ScanPoint;
import com.obdera.chinaacc.phone.scan.request.PointAnalysisRequest;
import com.obdera.chinaacc.phone.scan.ui.AppBaseActivity;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.StringUtil;

public class ScanPointView {
    private Context context;
    private AppBaseActivity activity;
    private View rootView;
    private TextView nameText;
    private TextView contentText;
    private TextView importanceText;
    private RatingBar ratingBar;

    public View getView() {
        return rootView;
    }

    /**
     * The cast throws ClassCastException if the Context is not an AppBaseActivity.
     */
    public ScanPointView(Context context) {
        this.context = context;
        activity = (AppBaseActivity) context;
        initView();
    }

    private void initView() {
        rootView = LayoutInflater.from(context).inflate(R.layout.view_scan_point_analysis, null);
        nameText = (TextView) rootView.findViewById(R.id.scan_point_name_txt);
        contentText = (TextView) rootView.findViewById(R.id.scan_point_content_txt);
        importanceText = (TextView) rootView.findViewById(R.id.point_importance_content);
        ratingBar = (RatingBar) rootView.findViewById(R.id.point_importance_bar);
    }

    /**
     * Created on the first fetch and reused for later points, with its point replaced before each
     * send.
     */
    PointAnalysisRequest pointLoader;
    private ScanPoint point;

    /**
     * A null point is ignored. If the analysis is missing and the device is offline, nothing is
     * bound and no message is shown.
     */
    public void setPoint(ScanPoint point) {
        if (point != null) {
            this.point = point;
            // The "null" check ignores case, so "NULL" or "Null" also counts as missing analysis.
            if (StringUtil.isEmpty(point.getAnalysis()) || "null".equals(point.getAnalysis().toLowerCase())) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    activity.showLoadingDialog(R.string.data_loading);
                    if (pointLoader == null) {
                        pointLoader = new PointAnalysisRequest(loadHandler);
                    }
                    pointLoader.setPoint(point);
                    pointLoader.send();
                }
            } else {
                bindPoint();
            }
        }
    }

    private void bindPoint() {
        nameText.setText(point.getPointName());
        String content = point.getAnalysis();
        // An empty or "null" analysis is rendered as blank text rather than the literal word.
        if (StringUtil.isEmpty(content) || "null".equals(point.getAnalysis().toLowerCase())) {
            content = "";
        }
        contentText.setText(Html.fromHtml(content));
        float level;
        String importanceTip;
        // Levels above 5 are capped: level 7 shows 5 stars. Levels 1 to 4 show that many stars,
        // and 0 or negative levels show 0 stars with the same tip as level 1.
        if (point.getPointLevel() >= 5) {
            level = 5;
            importanceTip = "该知识点属于高频重要考点，请务必掌握";
        } else if (point.getPointLevel() == 4) {
            level = 4;
            importanceTip = "该知识点属于重要考点，请务必提高重视";
        } else if (point.getPointLevel() == 3) {
            level = 3;
            importanceTip = "该知识点属于较重要考点，请多加巩固";
        } else if (point.getPointLevel() == 2) {
            level = 2;
            importanceTip = "该知识点属于常规考点，请侧重掌握";
        } else if (point.getPointLevel() == 1) {
            level = 1;
            importanceTip = "该知识点属于一般考点，请侧重加以理解";
        } else {
            level = 0;
            importanceTip = "该知识点属于一般考点，请侧重加以理解";
        }
        importanceText.setText(importanceTip);
        ratingBar.setRating(level);
    }

    /**
     * Hides the loading dialog before handling any outcome. Result 0 replaces the point with the
     * fetched one and binds it. -1 and -2 only show a toast and leave the current view unchanged.
     */
    private ScanCallback loadHandler = new ScanCallback() {

        @Override
        public void handleResult(Message msg) {
            activity.hideLoadingDialog();
            switch (msg.what) {
            case -1:
                Toast.makeText(context, "没有最新数据！", Toast.LENGTH_SHORT).show();
                break;
            case -2:
                Toast.makeText(context, "请求网络异常！", Toast.LENGTH_SHORT).show();
                break;
            case 0:
                point = (ScanPoint) msg.obj;
                bindPoint();
                break;
            default:
                break;
            }
        }
    };

}
