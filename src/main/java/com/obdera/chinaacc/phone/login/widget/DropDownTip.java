/*
 * Shows a full-screen transparent popup holding a message and marks the anchor view red as soon as
 * the popup is built. After 2000 ms it restores the anchor's grey line colour and dismisses
 * itself, but only if it is still showing. The constructor does not show the popup; the caller
 * must.
 */
package com.obdera.chinaacc.phone.login.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;

public class DropDownTip extends PopupWindow {

    private View contentView;
    private DropDownTip popupWindow;

    private TextView messageView;

    private View anchorView;

    public DropDownTip(Context context, String msg, final View anchor) {
        super();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.login_alert_view, null);

        setContentView(contentView);

        this.anchorView = anchor;

        messageView = (TextView) contentView.findViewById(R.id.login_alert_message);
        messageView.setText(msg);

        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));//点击空白区域，窗体消失，没有背景颜色
        setTouchable(true);
        setFocusable(true);
        // Kept so the delayed Runnable can check and dismiss this same popup.
        popupWindow = this;
        anchor.setBackgroundColor(Color.RED);
        // 2秒后恢复下划线颜色并关闭提示
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (popupWindow.isShowing()) {
                        anchor.setBackgroundResource(R.color.login_line_gray);
                        popupWindow.dismiss();
                    }
                } catch (Exception e) {
                }
            }
        }, 2000L);
    }
}
