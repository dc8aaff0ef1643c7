/*
 * Edits one profile field and reports the result to the host activity. The host must be a
 * PersonalModifyActivity that also implements ResultCallback. onCreateView picks one of three
 * forms from the host's flags: a three-field password form (inputType 17), a phone-plus-code form
 * (15), or a single text field whose inputType and hint setupInput derives from the host's
 * modifyInfo. Each form's save action passes its strings to submit, which runs
 * ProfileValidator.validateField and, on success, ProfileUpdater.updateProfile. A successful
 * update writes the new value into the shared modifyInfo object, persists it, and hands that
 * object back through the host callback.
 */
package com.obdera.chinaacc.phone.personal.home;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.login.dao.UserDao;
import com.obdera.chinaacc.phone.personal.parser.UserDataParser;
import com.obdera.chinaacc.phone.personal.profile2.ProfileUpdater;
import com.obdera.chinaacc.phone.personal.profile2.ProfileValidator;
import com.obdera.chinaacc.phone.personal.settings.PhoneLoginHelper;
import com.obdera.chinaacc.phone.personal.ui.PersonalActivity;
import com.obdera.chinaacc.phone.personal.ui.PersonalModifyActivity;
import com.obdera.chinaacc.phone.personal.widget.dialog.ChangePasswordView;
import com.obdera.chinaacc.phone.personal.widget.dialog.ModifyItemHolder;
import com.obdera.chinaacc.phone.personal.widget.dialog.PhoneVerifyForm;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.frame.crypto.AesUtil;
import com.obdera.frame.util.StringUtil;
import com.obdera.frame.util.ViewUtil;

public class ProfileEditFragment extends Fragment {
    ProfileFragment.ModifyInfo personalInfo;
    ModifyItemHolder singleInputView;
    PhoneVerifyForm phoneVerifyForm;
    ChangePasswordView multiInputView;
    ResultCallback<ProfileFragment.ModifyInfo> callback;
    int inputType;
    EditText inputEdit;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the host activity does not implement
        // ResultCallback. Every later result of submit is delivered through this reference.
        this.callback = (ResultCallback<ProfileFragment.ModifyInfo>)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        PersonalModifyActivity modifyActivity = (PersonalModifyActivity)this.getActivity();
        // modifyInfo is held by reference, so the value that submit writes on success is the same
        // object the activity sees.
        this.personalInfo = modifyActivity.modifyInfo;
        View view;
        if(modifyActivity.isLogoutRequired()) {
            // In password mode the three field values are submitted in the order getItem(0),
            // getItem(1), getItem(2), and the loop below touches the same three indices.
            this.inputType = 17;
            this.multiInputView = new ChangePasswordView(modifyActivity);
            this.multiInputView.getSaveButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileEditFragment.this.submit(new String[]{ProfileEditFragment.this.multiInputView.getItem(0).editText.getEditableText().toString(), ProfileEditFragment.this.multiInputView.getItem(1).editText.getEditableText().toString(), ProfileEditFragment.this.multiInputView.getItem(2).editText.getEditableText().toString()});
                }
            });

            for(int i = 0; i < 3; ++i) {
                ChangePasswordView.PasswordField field = this.multiInputView.getItem(i);
                field.setEyeToggleListener(null);
                field.setFocusListener(null);
                field.setClearListener(null);
                field.setTextChangedListener(null);
            }

            view = this.multiInputView.getRootView();
        }else if(modifyActivity.isVerifyRequired()) {
            this.inputType = 15;
            this.phoneVerifyForm = new PhoneVerifyForm(modifyActivity);
            // The save action is the activity's right title view, not part of the form, so the
            // fragment sets its label and click handler itself.
            TextView saveButton = modifyActivity.getRightView();
            final PhoneLoginHelper helper = new PhoneLoginHelper(this.getActivity(), this.phoneVerifyForm.getPhoneInput(), this.phoneVerifyForm.getCodeButton(), this.phoneVerifyForm.getCodeInput());
            this.phoneVerifyForm.getCodeButton().setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    helper.sendVerifyCode();
                }
            });
            saveButton.setText("保存");
            saveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Submits only when the helper accepts the entered code; otherwise nothing is
                    // sent. The trimmed phone number is the single submitted value.
                    if(helper.checkVerifyCode()) {
                        ProfileEditFragment.this.submit(new String[]{ProfileEditFragment.this.phoneVerifyForm.getPhoneInput().getEditableText().toString().trim()});
                    }

                }
            });
            view = this.phoneVerifyForm.getRootView();
        } else {
            this.singleInputView = new ModifyItemHolder(modifyActivity);
            // setupInput must run before any save click, because it assigns the inputEdit and
            // inputType that submit relies on.
            this.setupInput();
            TextView saveButton = modifyActivity.getRightView();
            saveButton.setText("保存");
            saveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProfileEditFragment.this.submit(new String[]{ProfileEditFragment.this.inputEdit.getEditableText().toString().trim()});
                }
            });
            view = this.singleInputView.getRootView();
        }

        return view;
    }

    /**
     * Empty strings are skipped. Any exception from encryption or storage is printed and not
     * rethrown, so the caller goes on to clear login data either way.
     */
    private void saveLocally(String password) {
        String uid = UserSession.getUid();
        if(StringUtil.isNotEmpty(password)) {
            try {
                String encrypted = AesUtil.encrypt(uid, password);
                AppPreferences.getInstance().setChangeEncryptPsw(uid, true);
                UserDao.updatePassword(uid, encrypted);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
    }

    /**
     * Works as a two-stage chain. The value from the validator's onSuccess is passed into
     * handleResult, and in password mode that value, not the submitted array, is what saveLocally
     * stores. Validator cancellation is ignored, so the host hears nothing. Validator and updater
     * errors both reach the host's onError.
     */
    public void submit(final String[] values) {
        ProfileValidator.validateField(this.inputType, new ResultCallback<String>() {
            @Override
            public void onSuccess(String oldValue) {
                handleResult(oldValue);
            }

            public void handleResult(final String oldValue) {
                ProfileUpdater.updateProfile(ProfileEditFragment.this.getActivity(), ProfileEditFragment.this.inputType, values, new ResultCallback<ProfileUpdater.UpdateResult>() {
                    @Override
                    public void onSuccess(ProfileUpdater.UpdateResult result) {
                        String value = result.args[0];
                        ProfileEditFragment.this.personalInfo.value = value;
                        // Password mode stores the validator's value locally and then clears login
                        // data. Every other mode saves args[0] under the key the updater returned.
                        if(ProfileEditFragment.this.inputType == 17) {
                            ProfileEditFragment.this.saveLocally(oldValue);
                            PersonalActivity.clearLoginData(ProfileEditFragment.this.getActivity());
                        } else {
                            UserDataParser.saveUserField(result.key, value);
                        }

                        // Called last, after local persistence, so the host receives a modifyInfo
                        // that is already saved.
                        ProfileEditFragment.this.callback.onSuccess(ProfileEditFragment.this.personalInfo);
                    }

                    @Override
                    public void onCancel() {
                        ProfileEditFragment.this.callback.onCancel();
                    }

                    @Override
                    public void onError(String reason) {
                        ProfileEditFragment.this.callback.onError(reason);
                    }
                });
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(String reason) {
                ProfileEditFragment.this.callback.onError(reason);
            }
        }, values);
    }

    /**
     * Maps the host's type and position to an inputType code and a hint suffix. For example, type
     * 17 with position 1 gives inputType 15, the hint 请输入您的手机号 and a numeric keyboard. Type 17
     * with a position outside 0 to 2, and any type other than 17, 48 or 80, leave inputType at its
     * default of 0.
     */
    private void setupInput() {
        this.inputEdit = this.singleInputView.getEditText();
        StringBuilder builder = new StringBuilder("请输入您的");
        int type = this.personalInfo.type;
        int position = this.personalInfo.position;
        switch(type) {
            case 17:
                if(position == 0) {
                    builder.append("真实姓名");
                    this.inputType = 13;
                } else if(position == 1) {
                    builder.append("手机号");
                    this.inputType = 15;
                    this.inputEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
                } else if(position == 2) {
                    builder.append("邮箱");
                    this.inputType = 12;
                }
                break;
            case 48:
                builder.append("昵称");
                this.inputType = 14;
                break;
            case 80:
                this.inputType = 16;
                // In signature mode the lines below cast the EditText's parent and its layout
                // params to LinearLayout types, so the holder must keep that nesting. The box
                // grows to 150dp with the text anchored at the top.
                builder.append("签名,不能大于30个字");
                ((LinearLayout)this.inputEdit.getParent()).getLayoutParams().height = ViewUtil.dpToPx(150);
                ((LinearLayout.LayoutParams)this.inputEdit.getLayoutParams()).gravity = Gravity.TOP;
                this.inputEdit.setMaxEms(120);
                // Caps the text at 30 characters. With 25 already present, pasting 10 keeps only
                // the first 5. With exactly 30 present, any new input becomes empty. Above 30,
                // everything is rejected.
                InputFilter lengthFilter = new InputFilter() {
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        if(dest.length() > 30) {
                            source = "";
                        } else if(dest.length() + source.length() > 30) {
                            source = source.subSequence(0, 30 - dest.length());
                        }

                        return source;
                    }
                };
                this.inputEdit.setFilters(new InputFilter[]{lengthFilter});
                int paddingDp = ViewUtil.dpToPx(15);
                this.inputEdit.setPadding(paddingDp, ViewUtil.dpToPx(20), paddingDp, paddingDp);
                break;
            default:
                builder.append("信息");
        }

        this.inputEdit.setHint(builder.toString());
    }
}
