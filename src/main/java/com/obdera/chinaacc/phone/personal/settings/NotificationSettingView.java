/*
 * Backs the notification settings page, whose two checkboxes are loaded from and written back to
 * AppPreferences. One box stores a do-not-disturb flag and sets JPush push times. The other turns
 * push on or off. Turning push on runs JpushManager init, tags the user with the app version code
 * and reapplies the push time from the saved flag. Call syncCheckStates before bindListeners:
 * setChecked fires an attached listener when the state changes, so syncing afterwards could run
 * init or stopPush.
 */
package com.obdera.chinaacc.phone.personal.settings;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui2.BaseInjectView;
import com.obdera.chinaacc.phone.app.ui2.ContentView;
import com.obdera.chinaacc.phone.app.ui2.ViewInject;
import com.obdera.frame.jpush.util.JpushManager;

import java.util.HashSet;
import java.util.Set;

/**
 * 设置里的"通知"里的view
 */
@ContentView(layoutId = R.layout.setting_inform_layout)
public class NotificationSettingView extends BaseInjectView {

    @ViewInject(viewId = R.id.disturbType)
    private CheckBox disturbTypeCheck;

    @ViewInject(viewId = R.id.notificationType)
    private CheckBox notificationTypeCheck;

    public NotificationSettingView(Context context) {
        super(context);
        createView(context);
    }

    @Override
    protected boolean usesActivityLayout() {
        return false;
    }


    /**
     * 设置两个check 的显示状态
     */
    public void syncCheckStates() {

        // Copies the saved flags straight onto the boxes: isReadDisturbCheck drives
        // disturbTypeCheck and isReceiveMsg drives notificationTypeCheck.
        if (AppPreferences.getInstance().isReadDisturbCheck()) {
            disturbTypeCheck.setChecked(true);
        } else {
            disturbTypeCheck.setChecked(false);
        }
        if (AppPreferences.getInstance().isReceiveMsg()) {
            notificationTypeCheck.setChecked(true);
        } else {
            notificationTypeCheck.setChecked(false);
        }

    }

    /**
     * 设置两个check 的点击事件
     */
    public void bindListeners() {

        disturbTypeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked passes 8 and 22 to setPushTime, and unchecked passes 0 and 23.
                // applyQuietHours uses the same pairs, so change both places together.
                if (isChecked) {
                    AppPreferences.getInstance().setReadDisturbCheck(true);
                    JpushManager.getInstance().setPushTime(context, 8, 22);
                } else {
                    AppPreferences.getInstance().setReadDisturbCheck(false);
                    JpushManager.getInstance().setPushTime(context, 0, 23);

                }
            }
        });

        notificationTypeCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The preference is saved before init, and the version tag and push time are
                // applied after it, in that order.
                if (isChecked) {
                    AppPreferences.getInstance().setReceiveMsg(true);
                    JpushManager.getInstance().init(context);
                    addVersionTag();
                    applyQuietHours();
                } else {
                    AppPreferences.getInstance().setReceiveMsg(false);
                    // Only push is stopped; the stored do-not-disturb flag stays, so the next
                    // enable can reapply it through applyQuietHours.
                    JpushManager.getInstance().stopPush(context);
                }
            }
        });
    }

    private void addVersionTag() {
        // Builds a one-element tag set, e.g. "VersionCode_42" when getVersionCode returns 42, and
        // sends it with the UserSession uid as the alias.
        Set<String> tag = new HashSet<String>();
        tag.add(String.format("VersionCode_%d",
                com.obdera.frame.jpush.util.AppUtils.getVersionCode(context)));
        JpushManager.getInstance().setAliasAndTags(context, UserSession.getUid(), tag);
    }

    private void applyQuietHours() {
        // Reads the saved flag rather than the checkbox, so it matches whatever the disturb
        // listener last stored.
        if (AppPreferences.getInstance().isReadDisturbCheck()) {
            JpushManager.getInstance().setPushTime(context, 8, 22);
        } else {
            JpushManager.getInstance().setPushTime(context, 0, 23);
        }
    }
}
