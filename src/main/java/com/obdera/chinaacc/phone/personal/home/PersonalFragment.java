package com.obdera.chinaacc.phone.personal.home;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.request.ObjectRequest;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.app.ui.CareExamActivity;
import com.obdera.chinaacc.phone.app.ui.ModelApplication;
import com.obdera.chinaacc.phone.app.ui.widget.ExitDialog;
import com.obdera.chinaacc.phone.app.util.MobclickClickListener;
import com.obdera.chinaacc.phone.app.util.MsgCountObserver;
import com.obdera.chinaacc.phone.course.fragment.CourseFragment;
import com.obdera.chinaacc.phone.course.ui.DownloadManageActivity;
import com.obdera.chinaacc.phone.exam.ui.ErrorExamActivity;
import com.obdera.chinaacc.phone.exam.ui.StoreExamActivity;
import com.obdera.chinaacc.phone.faq.ui.FaqMainActivity;
import com.obdera.chinaacc.phone.jpush.JPushHistoryContentProvider;
import com.obdera.chinaacc.phone.jpush.JpushUtils;
import com.obdera.chinaacc.phone.login.LoginActivity;
import com.obdera.chinaacc.phone.personal.clock.PersonalClockActivity;
import com.obdera.chinaacc.phone.personal.ui.SettingMainActivity;
import com.obdera.download.down.DownloadService;
import com.obdera.frame.request.DataObserver;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ViewUtil;
import com.obdera.tracking.TrackingAgent;

import java.util.HashSet;
import java.util.Set;

public class PersonalFragment extends Fragment {

    FrameLayout headerLayout;
    LinearLayout contentLayout;
    LinearLayout menuLayout;
    LinearLayout logoutLayout;
    ScrollView scrollView;
    /** Shows or hides the badge whose id the message names: 9876 unread messages, 6576 none. */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            View badge = contentLayout == null || msg.obj == null ? null : contentLayout.findViewById((Integer) msg.obj);
            if (badge != null) {
                badge.setVisibility(msg.what == 9876 ? View.VISIBLE : View.GONE);
            }
        }
    };
    MsgCountObserver historyObserver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order matters: initLayout creates contentLayout, and each build step appends to it.
        // The final vertical order is header, menu, settings, then logout.
        initLayout();

        buildMenu();
        buildSettingItem();
        buildLogoutItem();

        // The ScrollView wraps contentLayout and is the root view returned to the host.
        return scrollView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        registerHistoryObserver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The observer exists only after onActivityCreated, so it is null-checked before
        // unregistering.
        if (historyObserver != null) {
            getActivity().getContentResolver().unregisterContentObserver(historyObserver);
        }
    }

    private void initLayout() {
        // header layout
        headerLayout = new FrameLayout(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        headerLayout.setLayoutParams(params);

        // content layout
        contentLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        contentLayout.setLayoutParams(contentParams);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.addView(headerLayout);
        contentLayout.addView(createDivider(0));

        scrollView = new ScrollView(getActivity());
        scrollView.addView(contentLayout);
    }

    private void registerHistoryObserver() {
        // Each provider change refreshes both the push message state and the answer message state.
        historyObserver = new MsgCountObserver(getActivity(), handler) {
            @Override
            public void onChange(boolean arg0) {
                // 消息推送状态更新
                notifyAllMsgStatus(getActivity(), handler);
                // 答疑消息状态更新
                notifyAskMsgStatus(getActivity(), handler);
            }
        };
        // Both counts are refreshed once at registration, so the badge is correct before any
        // provider change arrives.
        historyObserver.notifyAllMsgStatus(getActivity(), handler);
        historyObserver.notifyAskMsgStatus(getActivity(), handler);
        // Passing true watches descendant URIs of the history URI as well, so changes to
        // individual records also trigger onChange.
        getActivity().getContentResolver().registerContentObserver(
                JPushHistoryContentProvider.URI_JPUSH_HISTORY, true,
                historyObserver);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Login state can change while another screen is open, so the logout row's visibility is
        // rechecked on every resume.
        if (UserSession.isLoggedIn()) {
            logoutLayout.setVisibility(View.VISIBLE);
        } else {
            logoutLayout.setVisibility(View.GONE);
        }
    }

    private void buildMenu() {
        menuLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.setLayoutParams(params);

        contentLayout.addView(menuLayout);

        // The res array is indexed in step with menus, so both arrays must keep the same length
        // and order. Entry 2 has an icon but it is never used, because that row is drawn as a grey
        // header.
        int[] res = {R.drawable.my_ico_kaoshi, R.drawable.my_ico_clock, R.drawable.my_ico_kaoshi,
                R.drawable.my_ico_xiazai, R.drawable.my_ico_dayi, R.drawable.my_ico_cuoti, R.drawable.my_ico_shoucang};
        String[] menus = {"我关注的考试", "我的学习闹钟", "学习资料", "我的下载", "我的答疑", "我的错题", "我的收藏"};

        // i tracks the position alongside the for-each loop, so the last row (i == len - 1, 6
        // here) hides its bottom line and row 4 gets the badge.
        int i = 0, len = menus.length;
        for (String menu : menus) {
            View v = View.inflate(getActivity(), R.layout.personal_item, null);
            menuLayout.addView(v);

            if (i == (len - 1)) v.findViewById(R.id.line).setVisibility(View.INVISIBLE);
            // Only the answers row gets a badge. Its id is 9528 + 4 = 9532, which lets other code
            // find it inside this row.
            if (i == 4) addNewBadge((RelativeLayout) v, i);
            TextView itemText = (TextView) v.findViewById(R.id.item_name);
            itemText.setText(menu);

            if (i == 2) {
                itemText.setBackgroundColor(Color.GRAY);
                itemText.setGravity(Gravity.BOTTOM);
            } else {
                Drawable drawable = getActivity().getResources().getDrawable(res[i]);
                itemText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            }
            i++;
        }
        contentLayout.addView(createDivider(0));
        setMenuClickListeners(menuLayout);
    }

    private void addNewBadge(RelativeLayout badgeItem,int i) {
        ImageView badge = new ImageView(getActivity());
        // The badge starts hidden and is only shown when message status reports something new.
        badge.setVisibility(View.GONE);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        badge.setLayoutParams(params);
        // Rules are added after setLayoutParams on the same object, so they still apply to the
        // badge. It sits to the left of the arrow with an 8dp gap.
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.addRule(RelativeLayout.LEFT_OF, R.id.iv_arrow);
        params.rightMargin = ViewUtil.dip2px(8);
        badge.setId(9528 + i);
        badge.setImageResource(R.drawable.my_ico_new);

        badgeItem.addView(badge);
    }

    private void buildLogoutItem() {
        logoutLayout = new LinearLayout(getActivity());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Dimensions here are scaled by screen density. For example, 30 becomes 60 px at density
        // 2.0.
        params.bottomMargin = (int) (30 * ViewUtil.density);
        logoutLayout.setLayoutParams(params);
        logoutLayout.setClickable(true);
        logoutLayout.setOrientation(LinearLayout.VERTICAL);
        // divider
        logoutLayout.addView(createDivider((int) (20 * ViewUtil.density)));

        View v = View.inflate(getActivity(), R.layout.personal_item, null);
        logoutLayout.addView(v);

        v.findViewById(R.id.line).setVisibility(View.INVISIBLE);
        v.findViewById(R.id.iv_arrow).setVisibility(View.INVISIBLE);

        TextView tv = (TextView) v.findViewById(R.id.item_name);
        tv.setTextColor(Color.parseColor("#ff3333"));
        tv.setText("退出该账号");
        tv.setGravity(Gravity.CENTER);
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

        // The cast relies on item_name's parent in personal_item being a RelativeLayout, so
        // centering works through a layout rule.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) tv.getLayoutParams();
        param.addRule(RelativeLayout.CENTER_IN_PARENT);

        logoutLayout.addView(createDivider(0));
        contentLayout.addView(logoutLayout);
        // listener
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The confirm listener is set after show(). Logout only happens when the user
                // confirms.
                final ExitDialog exitDialog = new ExitDialog(getActivity());
                exitDialog.show();
                exitDialog.setConfirmListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg01) {
                        logout();
                        exitDialog.dismiss();
                    }
                });
            }
        });
    }

    private void buildSettingItem() {
        contentLayout.addView(createDivider((int) (20 * ViewUtil.density)));

        View settingItem = View.inflate(getActivity(), R.layout.personal_item, null);
        TextView itemText = (TextView) settingItem.findViewById(R.id.item_name);
        itemText.setText("设置");
        itemText.setCompoundDrawablesWithIntrinsicBounds(getActivity()
                .getResources().getDrawable(R.drawable.my_ico_settings), null,
                null, null);
        contentLayout.addView(settingItem);
        settingItem.findViewById(R.id.line).setVisibility(View.INVISIBLE);
        contentLayout.addView(createDivider(0));

        settingItem.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                openActivity(SettingMainActivity.class);
            }
        });
    }

    /**
     * A divider is a one-pixel, full-width grey line. topMargin adds space above it, and 0 means
     * the line sits flush.
     */
    private View createDivider(int topMargin) {
        View v = new View(getActivity());
        v.setBackgroundColor(Color.parseColor("#cccccc"));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        params.topMargin = topMargin;
        v.setLayoutParams(params);
        return v;
    }

    /**
     * This clears the in-memory session first, so the user counts as logged out even if a later
     * call throws. Errors from tracking, stopping the service or push calls are caught so that the
     * remaining steps are not reported to the caller.
     */
    public static void clearLoginData(Context context) {
        CourseFragment.userId = "";
        UserSession.setBought(false);
        UserSession.setSid("");
        UserSession.setUid("");
        UserSession.setLoggedIn(false);
        UserSession.setFullName("");
        UserSession.setSign("");
        try {
            TrackingAgent.logout();
            // 退出时停止DownloadService
            context.stopService(new Intent(context, DownloadService.class));

            // An empty alias and an empty tag set remove this device's push targeting for the
            // departed user.
            JPushInterface.setAlias(context, "", null);

            Set<String> tags = new HashSet<>();
            JPushInterface.setTags(context, tags, null);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void openActivity(Class<?> activity) {
        if (activity.equals(LoginActivity.class)) {
            // The "from" extra tells the login screen it was opened from this page.
            Intent intent = new Intent(getActivity(), activity);
            intent.putExtra("from", "personal");
            getActivity().startActivity(intent);
        } else {
            getActivity().startActivity(new Intent(getActivity(), activity));
        }

    }

    private void setMenuClickListeners(LinearLayout menuLayout) {
        for (int i = 0; i < menuLayout.getChildCount(); i++) {
            final int index = i;
            menuLayout.getChildAt(i).setOnClickListener(new MobclickClickListener(getActivity()) {
                public void onClick(View v) {
                    // The switch index matches the position in the menus array, so reordering the
                    // arrays changes which screen each row opens.
                    switch (index) {
                        case 0:
                            setEventId("tabmyMyTest");
                            openActivityIfLoggedIn(true, CareExamActivity.class);
                            break;
                        case 1:
                            openActivityIfLoggedIn(UserSession.isLoggedIn(), PersonalClockActivity.class);
                            break;
                        case 3:
                            setEventId("tabmyDownload");
                            openActivityIfLoggedIn(UserSession.isLoggedIn(), DownloadManageActivity.class);
                            break;
                        case 4:
                            setEventId("tabmyAnswer");
                            // Answer messages are marked as read before the answers screen opens,
                            // which clears the badge state.
                            JpushUtils.updateAllAskMsgState(getActivity());
                            openActivityIfLoggedIn(UserSession.isLoggedIn(), FaqMainActivity.class);
                            break;
                        case 5:
                            openActivityIfLoggedIn(UserSession.isLoggedIn(), ErrorExamActivity.class);
                            break;
                        case 6:
                            openActivityIfLoggedIn(UserSession.isLoggedIn(), StoreExamActivity.class);
                            break;
                        default:
                            break;
                    }
                    // super.onClick runs after the switch, so any event id set above is the one it
                    // sees.
                    super.onClick(v);
                }
            });
        }
    }

    private void openActivityIfLoggedIn(boolean isLoggedIn,
                                        final Class<?> activity) {
        if (isLoggedIn) {
            openActivity(activity);
        } else {
            // When logged out, the exit dialog is reused as a login prompt with changed text.
            final ExitDialog dialog = new ExitDialog(getActivity());
            dialog.show();
            final ExitDialog.ExitDialogView contentView = dialog.getContentView();
            contentView.messageView.setText("请先登录");
            contentView.exitView.setText("登录");
            dialog.setConfirmListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // The target class is handed to the login screen through CLASS_EXTRA, so it
                    // can continue there after login.
                    intent.putExtra("CLASS_EXTRA", activity);
                    startActivity(intent);
                }
            });
        }
    }

    private void logout() {
        if (getActivity() != null) {
            // The server logout request is only sent when the network is available. Local data is
            // cleared either way, without waiting for the response.
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                requestLogout();
            }
            clearLoginData(getActivity());
            ((ModelApplication) getActivity().getApplication()).releaseAnalysisTracker();
        }
        // The login screen opens even when the fragment is detached. This relies on getActivity
        // being non-null at that point.
        openActivity(LoginActivity.class);
    }

    private void requestLogout() {
        ObjectRequest<?> userOutLoginRequest = new ObjectRequest<>(
                RequestType.USER_OUT_LOGIN);
        userOutLoginRequest.setDataObserver(new DataObserver() {

            @Override
            public void onSuccess() {
            }

            @Override
            public void onFailure(Throwable arg0) {
                LogUtil.error("loginout", arg0.toString());
            }
        });
        userOutLoginRequest.execute();
    }


}
