/*
 * Base activity that places each screen's content under a shared title bar. onCreate installs a
 * fixed frame layout, and the overridden setContentView methods then add the subclass's layout
 * into its container instead of replacing the whole window, so subclasses must call them after
 * super.onCreate. It also offers a thin progress layer and a modal loading dialog, and the title
 * bar's left button closes the screen.
 */
package com.obdera.chinaacc.phone.shopping.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.shopping.widget.TitleBarView;

/**
 * 商店基础界面，加入通用的标题
 */
public class BaseTitleActivity extends FragmentActivity {

    protected TitleBarView titleBar;// 顶部栏
    private FrameLayout container;
    private View layerProgress;// 顶部进度显示条
    private ProgressDialog mLoadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Calls the parent's version directly, because this class's own setContentView adds into
        // container, which is not found until the next lines.
        super.setContentView(R.layout.activity_basetitle);

        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        container = (FrameLayout) findViewById(R.id.container);
        layerProgress = findViewById(R.id.layerProgress);
        titleBar.setLeftOnClickListener(leftBtnOnClickListener);
    }

    /**
     * setContentView,向抽象基类中动态添加view
     * @param resID
     *
     */
    @Override
    public void setContentView(int resID) {
        // With a null root the inflated layout's own layout_ attributes are not kept, and each
        // call adds another child rather than replacing the last one.
        View view = View.inflate(this, resID, null);
        if (view == null) {
            throw new RuntimeException("setContentView param is null");
        }
        container.addView(view);
    }

    @Override
    public void setContentView(View contentView) {
        if (contentView == null) {
            throw new RuntimeException("setContentView param is null");
        }
        container.addView(contentView);
    }

    @Override
    public void setContentView(View contentView, ViewGroup.LayoutParams params) {
        if (contentView == null) {
            throw new RuntimeException("setContentView param is null");
        }
        container.addView(contentView, params);
    }

    /**
     * 显示加载的进度条
     *
     */
    protected void showLoadingProgress() {
        // Posted to the UI thread so callers on a worker thread can also toggle the layer.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (layerProgress != null) {
                    layerProgress.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * 关闭显示进度条
     *
     */
    protected void hideLoadingProgress() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (layerProgress != null) {
                    layerProgress.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 设置顶部标题值
     *
     * @param title
     */
    protected void setTitle(String title) {
        // This overload takes a String, so a String argument picks it over Activity.setTitle and
        // sets the custom bar, not the window title.
        titleBar.setTitle(title);
    }

    private View.OnClickListener leftBtnOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    /** 隐藏提示弹出框 */
    protected void hideLoadingDialog() {
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
    }

    /**
     * 显示提示弹出框
     *
     * @param message           窗口内容
     */
    protected void showLoadingDialog(String message) {
        // Cancels any dialog still open so only one is shown at a time; back cannot dismiss it, so
        // it stays until hideLoadingDialog.
        if (mLoadingDialog != null) {
            mLoadingDialog.cancel();
            mLoadingDialog = null;
        }
        mLoadingDialog = new ProgressDialog(this, ProgressDialog.THEME_HOLO_LIGHT);
        mLoadingDialog.setMessage(message);
        mLoadingDialog.setIndeterminate(true);
        mLoadingDialog.setCancelable(false);
        mLoadingDialog.show();
    }
}
