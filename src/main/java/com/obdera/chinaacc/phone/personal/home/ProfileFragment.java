/*
 * Builds a personal-profile screen: a swipe-to-refresh scroll view holding a completeness header
 * and three row groups (profile with avatar, account, signature). The groups are first filled from
 * a locally queried user record and then refreshed from a network request. Row clicks either open
 * an edit activity carrying a serializable ModifyInfo, or show in-place pickers whose choice goes
 * through ProfileUpdater. A successful update rewrites the row text, reports to the host
 * activity's ResultCallback and saves the field locally. Rows are located by a (type, position)
 * pair, where type 48, 17 and 80 select the profile, account and signature groups.
 */
package com.obdera.chinaacc.phone.personal.home;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.request.ObjectRequest;
import com.obdera.chinaacc.phone.app.request.QueryType;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.item.AvatarLoadingView;
import com.obdera.chinaacc.phone.app.ui.widget.item.PersonalInfoItem;
import com.obdera.chinaacc.phone.app.ui.widget.item.PersonalInfoList;
import com.obdera.chinaacc.phone.personal.parser.UserDataParser;
import com.obdera.chinaacc.phone.personal.profile.UserProfile;
import com.obdera.chinaacc.phone.personal.ui.PersonalModifyActivity;
import com.obdera.chinaacc.phone.personal.profile2.ProfileUpdater;
import com.obdera.chinaacc.phone.personal.widget.CouponSelectDialog;
import com.obdera.chinaacc.phone.personal.widget.ItemSelectDialog;
import com.obdera.chinaacc.phone.personal.widget.PhotoPickerDialog;
import com.obdera.chinaacc.phone.personal.widget.dialog.AddressPicker;
import com.obdera.chinaacc.phone.personal.widget.dialog.DatePicker;
import com.obdera.chinaacc.phone.personal.widget.dialog.TreeProgressView;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.frame.config.ThemeColor;
import com.obdera.frame.module.ModuleManager;
import com.obdera.frame.request.DataObserver;
import com.obdera.frame.util.NetworkUtil;
import com.obdera.frame.util.ViewUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * 个人资料
 */
public class ProfileFragment extends Fragment {
    ScrollView scrollView;
    SwipeRefreshLayout refreshLayout;
    LinearLayout contentLayout;

    /**
     * Set by loadUserInfo, either from the query or from session data, so it is non-null once
     * createContentView has run; later replaced only by a non-null network result.
     */
    UserProfile userInfo;
    TreeProgressView headerView;
    /**
     * The host activity itself, cast in onAttach; every update outcome (loading, success text,
     * error) is forwarded to it.
     */
    ResultCallback<String> callback;
    PersonalInfoList profileGroup;
    public AvatarLoadingView avatarPicker;
    PersonalInfoList accountGroup;
    PersonalInfoList signatureGroup;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Unchecked cast: a host activity that does not implement ResultCallback fails here with
        // ClassCastException at attach time.
        callback = (ResultCallback<String>) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: createContentView loads userInfo and creates contentLayout, which the
        // init methods read and append to. Groups appear in call order, below the header, and
        // refreshUserInfo needs headerView and refreshLayout to exist.
        View contentView = createContentView();
        initProfileItems();
        initAccountItems();
        initSignatureItems();
        refreshUserInfo();
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The avatar view is created in onCreateView, so the check skips the reload when the view
        // was never built; otherwise the avatar is reloaded on every resume.
        if (avatarPicker != null) {
            avatarPicker.loadAvatar();
        }
    }

    /**
     * Four account rows whose indices 0–3 are the positions findItemView uses with type 17; the
     * password row (index 3) has no value and is not rewritten by refreshUserInfo.
     */
    private void initAccountItems() {
        accountGroup = new PersonalInfoList(getActivity());
        List<PersonalInfoItem.Entry> items = new ArrayList<>();

        String phone = valueOrPlaceholder(userInfo.getPhone());
        String email = valueOrPlaceholder(userInfo.getEmail());
        String userName = valueOrPlaceholder(userInfo.getName());
        PersonalInfoItem.Entry e1 = new PersonalInfoItem.Entry("姓名", userName);
        PersonalInfoItem.Entry e2 = new PersonalInfoItem.Entry("手机号", phone);
        PersonalInfoItem.Entry e3 = new PersonalInfoItem.Entry("邮箱", email);
        PersonalInfoItem.Entry e4 = new PersonalInfoItem.Entry("密码修改", "");
        items.add(e1);
        items.add(e2);
        items.add(e3);
        items.add(e4);
        accountGroup.setItems(items);

        View groupView = accountGroup.getView();
        ViewGroup group = (ViewGroup) groupView;
        contentLayout.addView(groupView);

        // Top margin in pixels from density, e.g. density 2.0 gives 20 * 2.0 = 40 px of gap above
        // the line.
        View divider = createDivider((int) (20 * ViewUtil.density));
        contentLayout.addView(divider);

        int itemCount = group.getChildCount();
        // Every row, the password row included, opens the edit page; the index is copied to a
        // final local so the anonymous listener can capture it.
        for (int i = 0; i < itemCount; i++) {
            final View child = group.getChildAt(i);
            final int index = i;
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The text is read at click time, so the edit page receives whatever the row
                    // currently shows, including the 未填写 placeholder.
                    openModifyPage(17, index, getItemText(child));
                }
            });
        }
    }

    /**
     * Single signature row at position 0, addressed with type 80.
     */
    private void initSignatureItems() {
        signatureGroup = new PersonalInfoList(getActivity());
        List<PersonalInfoItem.Entry> items = new ArrayList<>();

        String desc = valueOrPlaceholder(userInfo.getSign());
        PersonalInfoItem.Entry e1 = new PersonalInfoItem.Entry("签名档", desc);
        items.add(e1);

        signatureGroup.setItems(items);

        View groupView = signatureGroup.getView();
        ViewGroup group = (ViewGroup) groupView;
        contentLayout.addView(groupView);

        // Two dividers: a 1 px line directly under the group, then a second line after a 20 dp
        // gap.
        View divider = createDivider(0);
        contentLayout.addView(divider);
        divider = createDivider((int) (20 * ViewUtil.density));
        contentLayout.addView(divider);

        int itemCount = group.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            final View child = group.getChildAt(i);
            final int index = i;
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openModifyPage(80, index, getItemText(child));
                }
            });
        }
    }

    /**
     * Each row's tag must be its PersonalInfoItem; the description text is trimmed before being
     * handed to the edit page.
     */
    private String getItemText(View itemView) {
        TextView tvDesc = ((PersonalInfoItem) itemView.getTag()).descView;
        return tvDesc.getText().toString().trim();
    }

    /**
     * Puts rightView against the parent's right edge, vertically centred, with a right margin
     * equal to leftView's right compound drawable width plus drawable padding plus leftView's own
     * right margin. Example: drawable 24 px, padding 8 px, margin 30 px gives 62 px. A TextView
     * leftView needs a right drawable, and leftView must have RelativeLayout params.
     */
    private void attachRightAligned(RelativeLayout rl, View leftView, View rightView) {
        RelativeLayout.LayoutParams rightParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        int margin = 0;
        if (leftView instanceof TextView) {
            TextView tv = (TextView) leftView;
            Drawable d = tv.getCompoundDrawables()[2];
            int dw = d.getIntrinsicWidth();
            margin += dw + tv.getCompoundDrawablePadding();
        }
        RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) leftView.getLayoutParams();
        margin += leftParams.rightMargin;
        rightParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rightParams.addRule(RelativeLayout.CENTER_VERTICAL);
        rightParams.rightMargin = margin;
        rightView.setLayoutParams(rightParams);
        rl.addView(rightView);
    }

    /**
     * Empty, null and the literal string "null" all display as 未填写, e.g. a server value "null"
     * becomes 未填写 rather than showing the word.
     */
    private String valueOrPlaceholder(String value) {
        return TextUtils.isEmpty(value) || "null".equals(value) ? "未填写" : value;
    }

    private void initProfileItems() {
        profileGroup = new PersonalInfoList(getActivity());
        avatarPicker = new AvatarLoadingView(getActivity());
        int avatarSizeDIP = 30;
        int avatarSize = ViewUtil.dipToPx(avatarSizeDIP);
        int margin = ViewUtil.dipToPx(15);
        // Avatar is 30 dp square with 15 dp margins, all converted to pixels before init.
        avatarPicker.init(getActivity(), avatarSize, avatarSize, margin, margin, 1, -1);

        List<PersonalInfoItem.Entry> items = new ArrayList<>();
        String nickname = valueOrPlaceholder(userInfo.getNickName());
        String sex = valueOrPlaceholder(userInfo.getSex());
        String address = valueOrPlaceholder(userInfo.getAddress());
        String birthday = valueOrPlaceholder(userInfo.getBirthday());
        PersonalInfoItem.Entry e1 = new PersonalInfoItem.Entry("头像", "");
        PersonalInfoItem.Entry e2 = new PersonalInfoItem.Entry("昵称", nickname);
        PersonalInfoItem.Entry e3 = new PersonalInfoItem.Entry("性别", sex);
        PersonalInfoItem.Entry e4 = new PersonalInfoItem.Entry("所在地", address);
        PersonalInfoItem.Entry e5 = new PersonalInfoItem.Entry("生日", birthday);
        items.add(e1);
        items.add(e2);
        items.add(e3);
        items.add(e4);
        items.add(e5);
        profileGroup.setItems(items);

        View groupView = profileGroup.getView();
        contentLayout.addView(groupView);

        View divider = createDivider((int) (20 * ViewUtil.density));
        contentLayout.addView(divider);

        // 头像附加在文本后面，右对齐
        ViewGroup group = (ViewGroup) groupView;
        // Row 0 is the avatar row; it must be a RelativeLayout containing tv_content for the
        // avatar to be placed beside that text.
        RelativeLayout child = (RelativeLayout) group.getChildAt(0);
        View textView = child.findViewById(R.id.tv_content);
        View avatarChild = avatarPicker.getView();
        attachRightAligned(child, textView, avatarChild);

        // 菜单点击
        int itemCount = group.getChildCount();
        for (int i = 0; i < itemCount; i++) {
            final View row = group.getChildAt(i);
            final int index = i;
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only the nickname row opens the edit page; gender, area and birthday are
                    // chosen in dialogs and submitted directly with their row index as position.
                    switch (index) {
                        case 0:
                            new PhotoPickerDialog(getActivity()).show();
                            break;
                        case 1:
                            openModifyPage(48, index, getItemText(row));
                            break;
                        case 2:
                            showGenderPicker();
                            break;
                        case 3:
                            showAreaPicker();
                            break;
                        case 4:
                            showBirthdayPicker();
                            break;
                    }
                }
            });
        }
    }

    private void showAreaPicker() {
        final CouponSelectDialog dialog = new CouponSelectDialog(getActivity());
        dialog.show();
        // The listener is attached after show; only a non-null address result is submitted.
        dialog.setOnAddressSelectedListener(new ItemSelectDialog.EmptyCallback<AddressPicker.AddressResult>() {
            @Override
            public void onSuccess(AddressPicker.AddressResult t) {
                if (t != null) {
                    Log.d("test", "area=" + t.toString());
                    // Type 19 with args in the order province index, city index, province, city;
                    // submitModify relies on args 2 and 3 being the names.
                    submitModify(19,
                            new String[]{"" + t.provinceIndex, "" + t.cityIndex, t.province, t.city}, 3);
                }
            }
        });
    }

    /**
     * Submits the DateResult's toString as the birthday string with type 20 for row 4.
     */
    private void showBirthdayPicker() {
        final ItemSelectDialog dialog = new ItemSelectDialog(getActivity());
        dialog.show();
        dialog.setOnItemSelectedListener(new ItemSelectDialog.EmptyCallback<DatePicker.DateResult>() {
            @Override
            public void onSuccess(DatePicker.DateResult t) {
                String birthday = t.toString();
                Log.d("test", "birthday=" + birthday);
                submitModify(20, new String[]{birthday}, 4);
            }
        });
    }

    /**
     * Started from the activity rather than the fragment, so the result for request code 9076 goes
     * to the host activity's onActivityResult. The ModifyInfo travels as the Serializable extra
     * modify_info.
     */
    private void openModifyPage(int type, int index, String content) {
        Intent intent = new Intent(getActivity(), PersonalModifyActivity.class);
        ModifyInfo mi = new ModifyInfo();
        mi.value = content;
        mi.type = type;
        mi.position = index;
        intent.putExtra("modify_info", mi);
        getActivity().startActivityForResult(intent, 9076);
    }

    /**
     * Built lazily on the first gender pick and reused by later dialogs.
     */
    List<PhotoPickerDialog.ActionItem> genderOptions;

    private void showGenderPicker() {
        if (genderOptions == null) {
            genderOptions = new ArrayList<>();
            PhotoPickerDialog.ActionItem item1 = new PhotoPickerDialog.ActionItem("男", PhotoPickerDialog.accentColor);
            genderOptions.add(item1);

            PhotoPickerDialog.ActionItem item2 = new PhotoPickerDialog.ActionItem("女", PhotoPickerDialog.accentColor);
            genderOptions.add(item2);
        }
        // In this dialog subclass, openGallery submits "女" and takePhoto submits "男" for
        // type 18. The mapping depends on which callback PhotoPickerDialog fires for each item in
        // genderOptions, in the order 男 then 女.
        PhotoPickerDialog dialog = new PhotoPickerDialog(getActivity()) {
            @Override
            public void openGallery() {
                submitModify(18, new String[]{"女"}, 2);
            }

            @Override
            public void takePhoto() {
                submitModify(18, new String[]{"男"}, 2);
            }
        };
        dialog.show();
        dialog.setItems(genderOptions);
    }

    /**
     * Sends the change, then on success displays the first returned arg, or for area (type 19)
     * province and city joined, e.g. 广东 + 深圳 gives 广东深圳. If args has fewer than four entries, the
     * exception is caught and args[0] is kept.
     */
    private void submitModify(final int type, final String[] values, final int position) {
        ProfileUpdater.updateProfile(getActivity(), type, values, new ResultCallback<ProfileUpdater.UpdateResult>() {
            @Override
            public void onSuccess(ProfileUpdater.UpdateResult t) {
                String value = t.args[0];
                // 如果是修改地址，多选区域
                if (type == 19) {
                    try {
                        value = t.args[2] + t.args[3];
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                String key = t.key;
                // Rebuilt as type 48 whatever type was submitted, so the result always targets a
                // row in the profile group at the given position.
                ModifyInfo mi = new ModifyInfo(48, value, position);
                // refreshItem runs before setItemValue, so it sees the row's modified flag as it
                // was before this update and may trigger a full reload.
                refreshItem(mi);
                setItemValue(mi);
                callback.onSuccess("修改成功");
                // Stores the value under the key the server returned, keeping local data in step
                // with the displayed row.
                UserDataParser.saveUserField(key, value);
            }

            @Override
            public void onLoading() {
                callback.onLoading();
            }

            @Override
            public void onError(String error) {
                callback.onError(error);
            }
        });
    }

    /**
     * Full-width, 1 px high grey line with the given top margin in pixels.
     */
    private View createDivider(int topMargin) {
        View divider = new View(getActivity());
        divider.setBackgroundColor(Color.parseColor("#cccccc"));
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);

        lp.topMargin = topMargin;
        divider.setLayoutParams(lp);
        return divider;
    }

    /** 读取用户信息，查询不到时使用本地登录信息填充 */
    private void loadUserInfo() {
        try {
            userInfo = (UserProfile) ModuleManager.getInstance().getService(QueryType.Query_UserData.name()).query(null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (userInfo == null) {
            String uid = UserSession.getUid();
            userInfo = new UserProfile();
            userInfo.setEmail(UserSession.getEmail(uid));
            String phone = UserSession.getPhone(uid);
            if (phone.contains("|")) {
                // Removes every | from the stored phone, e.g. 138|0000 becomes 1380000.
                phone = phone.replace("|", "");
            }
            userInfo.setPhone(phone);
            userInfo.setName(AppPreferences.getInstance().getFullName(uid));
            userInfo.setNickName(UserSession.getNickName());
        }
    }

    /** 初始化视图 */
    private View createContentView() {
        loadUserInfo();

        refreshLayout = new SwipeRefreshLayout(getActivity());

        contentLayout = PersonalInfoList.createContainer(getActivity());
        headerView = new TreeProgressView(getActivity());
        contentLayout.addView(headerView.getView());

        scrollView = new ScrollView(getActivity());
        scrollView.addView(contentLayout);
        refreshLayout.addView(scrollView);

        refreshLayout.setColorSchemeColors(Color.WHITE, ThemeColor.themeColor, Color.parseColor("#ff9900"), Color.WHITE);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshUserInfo();
            }
        });
        return refreshLayout;
    }

    /**
     * Stops the spinner and posts the scroll-to-top to the current thread's queue, so it runs
     * after the text changes made in the same callback.
     */
    private void finishRefresh() {
        refreshLayout.setRefreshing(false);
        // 滚动到顶端
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        });
    }

    /**
     * Offline, or on request failure, only the completeness header is updated from the current
     * userInfo. Online, the spinner shows until the request finishes and, on a non-null result,
     * every valued row is rewritten.
     */
    private void refreshUserInfo() {
        // 如果没有网络，使用本地数据统计资料完整度
        if (!NetworkUtil.isConnected(getActivity())) {
            finishRefresh();
            headerView.setProgress(userInfo.getPercent());
            return;
        }

        refreshLayout.setRefreshing(true);
        final ObjectRequest<UserProfile> request = new ObjectRequest<>(RequestType.UserData);
        request.setObserver(new DataObserver() {
            @Override
            public void onFailure(Throwable e) {
                finishRefresh();
                headerView.setProgress(userInfo.getPercent());
            }

            @Override
            public void onSuccess() {
                finishRefresh();
                UserProfile result = request.getResult();
                // If the server result is null, the refresh stops here and the previous userInfo
                // is kept.
                if (result == null) {
                    return;
                }
                userInfo = result;
                userInfo.toString();
                headerView.setProgress(userInfo.getPercent());

                // 个人资料
                List<ModifyInfo> profileEntries = new ArrayList<>();
                // Profile positions 1–4; position 0 is the avatar row, which has no text value.
                profileEntries.add(new ModifyInfo(48, valueOrPlaceholder(userInfo.getNickName()), 1));
                profileEntries.add(new ModifyInfo(48, valueOrPlaceholder(userInfo.getSex()), 2));
                profileEntries.add(new ModifyInfo(48, valueOrPlaceholder(userInfo.getAddress()), 3));
                profileEntries.add(new ModifyInfo(48, valueOrPlaceholder(userInfo.getBirthday()), 4));
                for (ModifyInfo mi : profileEntries) {
                    setItemValue(mi);
                }

                // 账号信息
                List<ModifyInfo> accountEntries = new ArrayList<>();
                // Account positions 0–2; the password row at position 3 is left as is.
                accountEntries.add(new ModifyInfo(17, valueOrPlaceholder(userInfo.getName()), 0));
                accountEntries.add(new ModifyInfo(17, valueOrPlaceholder(userInfo.getPhone()), 1));
                accountEntries.add(new ModifyInfo(17, valueOrPlaceholder(userInfo.getEmail()), 2));
                for (ModifyInfo mi : accountEntries) {
                    setItemValue(mi);
                }

                // 签名档
                setItemValue(new ModifyInfo(80, valueOrPlaceholder(userInfo.getSign()), 0));
            }
        });
        request.start();
    }


    // 刷新Item
    public void refreshItem(ModifyInfo mi) {
        if (mi != null) {
            PersonalInfoItem groupItem = findItemView(mi);
            if (groupItem != null) {
                TextView tvContent = groupItem.contentView;
                boolean isModified = (boolean) tvContent.getTag();
                if (!isModified) {
                    // 重载数据
                    refreshUserInfo();
                }
            }
        } else {
            // 重载数据
            refreshUserInfo();
        }
    }


    // 给Item设置value
    public void setItemValue(ModifyInfo mi) {
        String content = mi.value;
        PersonalInfoItem groupItem = findItemView(mi);

        if (groupItem != null) {
            TextView tvContent = groupItem.contentView;
            String oldContent = tvContent.getText().toString();
            // 设置修改标志，如果这个值从本地获得，说明已经被修改过值
            if (!TextUtils.isEmpty(oldContent)
                    && !"未填写".equals(oldContent)) {
                tvContent.setTag(true);
            }
            tvContent.setText(content);
            tvContent.requestFocus();
        }
    }

    // 找到item
    private PersonalInfoItem findItemView(ModifyInfo mi) {
        PersonalInfoItem groupItem = null;
        int type = mi.type;
        int position = mi.position;
        switch(type) {
            case 17: {
                groupItem = accountGroup.getItem(position);
                break;
            }
            case 48: {
                groupItem = profileGroup.getItem(position);
                break;
            }
            case 80: {
                groupItem = signatureGroup.getItem(position);
                break;
            }
        }
        return groupItem;
    }

    /**
     * Row address plus text: type picks the group, position the row index, value the display text;
     * Serializable so it can be put in an Intent extra. The no-arg constructor lets openModifyPage
     * fill the fields one by one.
     */
    public static class ModifyInfo implements Serializable{
        public int type;
        public String value;
        public int position;

        public ModifyInfo(int type, String value, int position) {
            this.type = type;
            this.value = value;
            this.position = position;
        }

        public ModifyInfo() {
        }
    }
}
