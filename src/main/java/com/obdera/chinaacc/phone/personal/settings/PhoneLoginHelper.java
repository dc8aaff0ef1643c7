/*
 * Shares phone-number verification steps between screens. It holds the phone field, the field for
 * the received code and the view handed over when a code is requested, plus a
 * RegisterDataController built from the same context. sendVerifyCode checks the phone and then the
 * network before asking the controller to send. checkVerifyCode returns true only when every check
 * passes, and each failed check shows one hint dialog.
 */
package com.obdera.chinaacc.phone.personal.settings;

import android.content.Context;
import android.widget.EditText;
import android.widget.TextView;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.ui.widget.HintDialogBuilder;
import com.obdera.chinaacc.phone.login.controller.RegisterDataController;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.NetworkUtil;

/**
 * 类说明:电话号码登录的一些公共方法
 */
public class PhoneLoginHelper {

    private Context context;
    private EditText phoneEdit;
    private TextView verifyView;
    private EditText codeEdit;
    private RegisterDataController registerController;

    public PhoneLoginHelper(Context context, EditText phoneEdit, TextView verifyView, EditText codeEdit) {
        this.context = context;
        this.phoneEdit = phoneEdit;
        this.verifyView = verifyView;
        this.codeEdit = codeEdit;
        registerController = new RegisterDataController(this.context);
    }

    /** 发送验证码 */
    public void sendVerifyCode() {
        // The text is trimmed first, so a phone made only of spaces is treated as missing.
        String phone = phoneEdit.getText().toString().trim();
        if (phone.equals(null) || phone.equals("")) {
            showTip(R.drawable.course_labelzy, R.string.no_phone);
        } else if (!DeviceInfo.isPhoneNumber(phone)) {
            showTip(R.drawable.course_labelzy, R.string.phone_false);
        } else if (!NetworkUtil.isNetworkAvailable(PhoneLoginHelper.this.context)) {
            showTip(R.drawable.course_labelzy, R.string.no_internet);
        } else {
            // The verify view and phone field go to the controller along with the number.
            registerController.sendVerifyCode(phone, verifyView, phoneEdit);
        }
    }

    /** 验证验证码 */
    public boolean checkVerifyCode() {
        boolean isResult = false;
        String code = codeEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        // Checks run in the order phone, code, code match, network; the first failure shows its
        // hint and leaves the result false, so a wrong code is reported even while offline.
        if (phone.equals("") || phone.equals(null)) {
            this.showTip(R.drawable.course_labelzy, R.string.no_phone);
        } else if (code.equals("") || code.equals(null)) {
            showTip(R.drawable.course_labelzy, R.string.code_notnull);
        } else if (!registerController.verifyCode(code, phone)) {
            this.showTip(R.drawable.course_labelzy, R.string.code_false);
        } else if (!NetworkUtil.isNetworkAvailable(context)) {
            this.showTip(R.drawable.course_labelzy, R.string.no_internet);
        } else {
            isResult = true;
        }
        return isResult;
    }

    /***
     * 信息提示框的封装
     */
    public void showTip(int imgId, int msgID) {
        // Every hint uses this dialog; callers pass a drawable resource id and a string resource
        // id.
        new HintDialogBuilder(context).setIcon(imgId).setMessage(msgID).show();
    }
}
