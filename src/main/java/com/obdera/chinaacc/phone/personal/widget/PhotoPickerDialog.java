/*
 * Shows a full-width bottom sheet with take-photo, pick-from-gallery and cancel rows, each made by
 * reshaping the shared personal_item layout. Tapping a row dismisses the dialog first and then
 * acts. Take photo calls takePhoto on the host activity when it is a PersonalInfoActivity or
 * ChatWebActivity. Gallery starts an image pick Intent whose result returns to the host's
 * onActivityResult. The context must be an Activity because the constructor casts it, and setItems
 * relabels rows using the fixed child order built in initViews.
 */
package com.obdera.chinaacc.phone.personal.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.personal.ui.PersonalInfoActivity;
import com.obdera.chinaacc.phone.single.ui.ChatWebActivity;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.util.ViewUtil;
import com.obdera.frame.widget.BaseDialog;

import java.util.List;

public class PhotoPickerDialog extends BaseDialog {

    private LinearLayout container;
    Activity activity;


    public PhotoPickerDialog(Context context) {
        super(context);
        // A non-Activity context, such as an application context, throws ClassCastException here.
        // The reference is kept for starting activities and for routing takePhoto.
        activity = (Activity) context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        int w = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        // Full display width, anchored to the bottom of the screen.
        setWindowLayout(w, Gravity.BOTTOM);
    }

    private void initViews() {
        container = new LinearLayout(getContext());
        container.setOrientation(LinearLayout.VERTICAL);
        container.setBackgroundColor(Color.parseColor("#e7e7e7"));

        // The action rows use accentColor, fixed when this class is initialized, while cancel uses
        // its own fixed color.
        ActionItem takePhotoItem = new ActionItem("拍照", accentColor);
        ActionItem pickItem = new ActionItem("从相册选择", accentColor);
        ActionItem cancelItem = new ActionItem("取消", Color.parseColor("#333333"));

        View cancelView = createItem(cancelItem);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        View takePhotoView = createItem(takePhotoItem);
        takePhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                takePhoto();
            }
        });
        View pickView = createItem(pickItem);
        pickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                openGallery();
            }
        });

        // Child order is take photo (0), gallery (1), divider (2), cancel (3); setItems and
        // getItem depend on these indexes.
        container.addView(takePhotoView);
        container.addView(pickView);
        // Puts a 15dp gap (15 times the screen density) above the divider, setting cancel apart
        // from the actions.
        container.addView(createDivider((int) (15 * ViewUtil.density)));
        container.addView(cancelView);

        setContentView(container);
    }

    public void takePhoto() {

        // With any other host activity this does nothing.
        if (activity instanceof PersonalInfoActivity) {
            PersonalInfoActivity site = (PersonalInfoActivity) activity;
            site.takePhoto();
        } else if (activity instanceof ChatWebActivity) {
            ChatWebActivity site = (ChatWebActivity) activity;
            site.takePhoto();
        }
    }

    /**
     * The index is a child position in container, so 2 returns the divider view rather than a row.
     * container is null before onCreate builds it.
     */
    public View getItem(int index) {
        return container.getChildAt(index);
    }

    /**
     * Null or empty lists are ignored. List index i labels child i, so with four entries index 3
     * renames cancel and index 2 is never read; a two-entry list renames only take photo and
     * gallery. Only the text changes, and colors stay as created.
     */
    public void setItems(List<ActionItem> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        int size = items.size();
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            // index 2 is the divider, not an item
            if (i == 2) {
                continue;
            }
            if (i < size) {
                ActionItem ai = items.get(i);
                View item = getItem(i);
                TextView tv = (TextView) item.findViewById(R.id.item_name);
                tv.setText(ai.text);
            }
        }
        container.requestLayout();
    }

    @SuppressWarnings("deprecation")
    private View createItem(ActionItem ai) {
        // Reuses a row layout: the separator line stretches to the left edge and the arrow is
        // hidden with INVISIBLE. The label is made bold, centered and colored from the ActionItem,
        // with its compound drawables removed.
        View view = View.inflate(getContext(), R.layout.personal_item, null);
        RelativeLayout.LayoutParams lineParams = (RelativeLayout.LayoutParams) view
                .findViewById(R.id.line).getLayoutParams();
        lineParams.leftMargin = 0;
        view.findViewById(R.id.iv_arrow).setVisibility(View.INVISIBLE);
        TextView tv = (TextView) view.findViewById(R.id.item_name);
        tv.setPadding(0, (int) (8 * ViewUtil.density), 0, (int) (8 * ViewUtil.density));
        tv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        tv.setTextColor(ai.textColor);
        tv.setText(ai.text);
        tv.setGravity(Gravity.CENTER);
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) tv
                .getLayoutParams();
        tvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        return view;
    }

    private View createDivider(int topMargin) {
        View v = new View(getContext());
        v.setBackgroundColor(Color.parseColor("#cccccc"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        params.topMargin = topMargin;
        v.setLayoutParams(params);
        return v;
    }

    public static class ActionItem {

        public String text;
        public int textColor;

        public ActionItem(String text, int textColor) {
            this.text = text;
            this.textColor = textColor;
        }
    }

    /**
     * Read once when the class is initialized, so a later change to ThemeColor.themeColor does not
     * recolor new dialogs.
     */
    public final static int accentColor = ThemeColor.themeColor;

    public void openGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        // The host's onActivityResult receives request code 28 together with the picked image.
        activity.startActivityForResult(intent, 28);

    }

}
