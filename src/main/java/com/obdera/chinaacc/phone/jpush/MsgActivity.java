/*
 * Message list screen that hosts a MsgListFragment for the current user and reloads it when the
 * push history changes. onCreate registers a JPushHistoryObserver on the configured history URI,
 * and the observer's handler runs the reload; onDestroy unregisters it. Leaving by the title's
 * left button or by back sets RESULT_OK before finishing.
 */
package com.obdera.chinaacc.phone.jpush;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.shopping.ui.BaseTitleActivity;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.jpush.ui.JPushHistoryObserver;
import com.obdera.frame.jpush.ui.MsgListFragment;
import com.obdera.frame.log.LogUtil;

/**
 * 消息页
 *
 *
 */
public class MsgActivity extends BaseTitleActivity {

    private MsgListFragment fragment;

    private JPushHistoryObserver observer;

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 推送历史变化时刷新消息列表
                case 12357001:
                    // Reloads only while the fragment is added to this activity.
                    if (fragment != null && fragment.isAdded()) {
                        fragment.loadMessages(true);
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleBar.setTitle("消息");
        titleBar.setRightBtnText("");
        titleBar.hideRightButton();
        titleBar.setLeftOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finishActiviity();
            }
        });
        fragment = new MsgListFragment(MsgActivity.this, UserSession.getUid());
        // On recreation the fragment is added only on a first create, so the restored fragment is
        // not duplicated. The restored instance is kept in the field so refreshes reach it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.container, fragment).commit();
        } else {
            fragment = (MsgListFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }
        observer = new JPushHistoryObserver(handler);
        String url = ConfigManager.getInstance().getProperties().getProperty("URI_JPUSH_HISTORY");
        if(!TextUtils.isEmpty(url)) {
            // Descendant changes are included, so the row URIs announced on insert also reach the
            // observer. Without a configured URI no observer is registered and the list does not
            // refresh on changes.
            getContentResolver().registerContentObserver(Uri.parse(url), true, observer);
        }else {
            LogUtil.error("test", "URI_JPUSH_HISTORY is empty");
        }
    }

    @Override
    public void onBackPressed() {
        finishActiviity();
    }

    /**
     * 结束当前activiti，将结果setResult
     */
    public void finishActiviity() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onDestroy() {
        // Paired with the registration in onCreate so the handler stops receiving history changes
        // once the activity is destroyed.
        if (observer != null) {
            getContentResolver().unregisterContentObserver(observer);
        }
        super.onDestroy();
    }

}
