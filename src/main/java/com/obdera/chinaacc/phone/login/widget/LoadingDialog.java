/*
 * Wraps the loading_dialog layout in a Dialog styled with MyDialogStyle and centred on screen. Its
 * setters return this, so message, layout direction and cancelability can be chained in one
 * expression. The views are looked up once in initViews, which the constructor calls, and every
 * setter relies on that lookup.
 */
package com.obdera.chinaacc.phone.login.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.util.AnimationHelper;

/**
 * 加载进度对话框
 *
 */
public class LoadingDialog extends Dialog {
    private LinearLayout loadingLayout;
    private TextView messageView;
    private ImageView loadingImage;
    private Context context;


    public LoadingDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        setContentView(R.layout.loading_dialog);
        getWindow().getAttributes().gravity = Gravity.CENTER;//窗体置于中间
        loadingImage = (ImageView) findViewById(R.id.tv_loadingImageView);
        messageView = (TextView) findViewById(R.id.tv_loadingmsg);
        loadingLayout = (LinearLayout) findViewById(R.id.id_ll_loadingLinearLayout);
    }

    /**
     * Restarts the loading animation on every window focus change, whether focus is gained or
     * lost, using the Context passed to the constructor.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        AnimationHelper.startLoadingAnimation(context, loadingImage);
    }

    public LoadingDialog setMessage(String message) {
        messageView.setText(message);
        return this;
    }

    /**
     * Only true changes anything: the layout turns horizontal and the image is centred vertically
     * beside the text. Passing false leaves the current orientation as it is, so it cannot undo an
     * earlier true.
     */
    public LoadingDialog setHorizontal(boolean horizontal) {
        if (horizontal) {
            loadingLayout.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            loadingImage.setLayoutParams(layoutParams);
        }
        return this;
    }

    public LoadingDialog withMessage(String message) {
        return setMessage(message);
    }

    public LoadingDialog withCancelable(boolean cancelable) {
        setCancelable(cancelable);
        return this;
    }
}
