/*
 * Builds its whole layout in code in the constructor: a title-less window holding a white vertical
 * column with a centred black title, a 2-pixel light-grey divider and two buttons. Button texts
 * come from the label setters. Click handling is left to callers through the getters, so labels
 * and listeners are set after construction and before show.
 */
package com.obdera.chinaacc.phone.personal.clock.pages;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 闹钟操作选择框: 标题, 中间分隔, 修改和删除两个按钮
 */
public class ClockOptionDialog extends Dialog {
    private TextView titleView;
    private View middleView;
    private Button editButton;
    private Button deleteButton;

    public ClockOptionDialog(Context context) {
        super(context);
        // requestWindowFeature has to come before setContentView below, or the window rejects it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.BLACK);
        titleView.setText("闹钟");
        // Padding values are raw pixels, not density-independent units.
        titleView.setPadding(0, 20, 0, 20);
        root.addView(titleView);
        middleView = new View(context);
        middleView.setBackgroundColor(Color.LTGRAY);
        root.addView(middleView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 2));
        // The buttons have no text until setEditLabel and setDeleteLabel are called.
        editButton = new Button(context);
        root.addView(editButton);
        deleteButton = new Button(context);
        root.addView(deleteButton);
        setContentView(root);
    }

    public void setEditLabel(String label) {
        editButton.setText(label);
    }

    public Button getEditButton() {
        return editButton;
    }

    public void setDeleteLabel(String label) {
        deleteButton.setText(label);
    }

    public Button getDeleteButton() {
        return deleteButton;
    }

    public View getMiddleView() {
        return middleView;
    }

    public TextView getTitleView() {
        return titleView;
    }
}
