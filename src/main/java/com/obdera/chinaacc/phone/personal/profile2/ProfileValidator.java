/*
 * Checks a user-entered profile value before it is sent, using the same field codes as
 * ProfileUpdater. It reports either the accepted value through onSuccess or a message through
 * onFailure. validateField handles the single-value fields and hands code 17 to
 * validatePasswordChange, which also compares the old password with one stored locally for the
 * current user.
 */
package com.obdera.chinaacc.phone.personal.profile2;

import android.text.TextUtils;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.login.dao.UserDao;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.frame.config.CurrentSiteCode;
import com.obdera.frame.util.DeviceIdUtil;
import com.obdera.frame.util.DeviceInfo;
import com.obdera.frame.util.StringUtil;

public abstract class ProfileValidator {
	public static void validateField(int field, ResultCallback<String> callback, String... args) {
		// 核心逻辑就是三步：取值, 校验, 调用回调
		if (null == callback || null == args) {
			return;
		}

		if (0 == args.length) {
			return;
		}

		// 第一步：取值
		String arg1 = args[0];

		// 第二步：校验
		switch (field) {
			case 13: {
				if (TextUtils.isEmpty(arg1)) {
					callback.onFailure("请输入您的姓名");
					break;
				}

				callback.onSuccess(arg1);
				break;
			}
			case 14: {
				if (TextUtils.isEmpty(arg1)) {
					callback.onFailure("请输入您的昵称");
					break;
				}
				callback.onSuccess(arg1);
				break;
			}
			case 15: {
				if (TextUtils.isEmpty(arg1)) {
					callback.onFailure("请输入您的手机号");
					break;
				}

				if (!DeviceInfo.isMobileNumber(arg1)) {
					callback.onFailure("手机号码格式错误");
					break;
				}

				callback.onSuccess(arg1);
				break;
			}
			case 16: {
				if (TextUtils.isEmpty(arg1)) {
					callback.onFailure("请输入您的签名");
				} else {
					// Length counts UTF-16 chars: 30 characters pass, while 31 fail with the limit
					// in the message.
					int len = arg1.length();
					int max = 30;
					if (len <= max) {
						callback.onSuccess(arg1);
					} else {
						callback.onFailure("内容字数不能大于" + max + "个");
					}
				}
				break;
			}
			case 12: {
				if (TextUtils.isEmpty(arg1)) {
					callback.onFailure("请输入您的邮箱");
					break;
				}
				if (!StringUtil.isEmail(arg1)) {
					callback.onFailure("邮箱格式错误");
					break;
				}
				callback.onSuccess(arg1);
				break;
			}
			case 17: {
				validatePasswordChange(callback, args);
				break;
			}
		}
	}

	public static void validatePasswordChange(ResultCallback<String> callback, String... args) {
		if (null == callback || null == args) {
			return;
		}

		// Three values are expected: old, new, confirm; a missing confirm value is treated as
		// empty.
		if (args.length <= 1) {
			// Fewer than two values return silently without calling the callback.
			return;
		}


		String oldPwd = args[0];
		String newPwd = args[1];
		String confirmPwd = args.length > 2 ? args[2] : null;

		if (TextUtils.isEmpty(oldPwd)) {
			callback.onFailure("请输入您的原密码");
			return;
		}

		if (TextUtils.isEmpty(newPwd)) {
			callback.onFailure("请输入您的新密码");
			return;
		}

		if (TextUtils.isEmpty(confirmPwd)) {
			callback.onFailure("请输入确认密码");
			return;
		}

		// Only the length is checked, not the character set; for example, "abc12" (5) fails and
		// "abcdef" (6) passes.
		if (newPwd.length() < 6 || newPwd.length() > 15) {
			callback.onFailure("新密码由6～15位数字或字母组成");
			return;
		}

		// The stored password is looked up by user id and site code; when no site code is set the
		// device id is used instead, and an exception there leaves siteCode as it was.
		String siteCode = CurrentSiteCode.code;
		try {
			if (TextUtils.isEmpty(siteCode)) {
				siteCode = DeviceIdUtil.getDeviceId(BaseApplication.appContext);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		String oldPassword = UserDao.getPassword(UserSession.getUid(),
				siteCode);

		// With no stored password the old-password comparison is skipped, and only the remaining
		// checks apply.
		if (!TextUtils.isEmpty(oldPassword)) {
			if (!oldPwd.equals(oldPassword)) {
				callback.onFailure("原密码输入错误");
				return;
			}
		}

		if (oldPwd.equals(newPwd)) {
			callback.onFailure("新密码不能和原密码一致");
			return;
		}

		if (!newPwd.equals(confirmPwd)) {
			callback.onFailure("新密码和确认密码不一致");
			return;
		}

		callback.onSuccess(newPwd);
	}
}
