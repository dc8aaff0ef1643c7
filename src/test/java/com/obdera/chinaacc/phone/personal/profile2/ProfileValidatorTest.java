/*
 * Drives ProfileValidator.validateField through one shared callback. The callback stores either
 * "ok " plus the accepted value or the failure message in answer, so each assertion reads the
 * outcome of the call just before it. The phone test needs no setup. The password test first
 * initialises the database, sets the session uid, stores a user row whose password is
 * AES-encrypted with that uid, and sets a preference flag for the uid, because the old password is
 * checked against that stored row.
 */
package com.obdera.chinaacc.phone.personal.profile2;

import static org.junit.Assert.assertEquals;

import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.login.dao.UserDao;
import com.obdera.chinaacc.phone.personal.PersonalTestApplication;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.frame.crypto.AesUtil;
import com.obdera.frame.db.DbHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** What the profile editor lets through to the server: a phone number's form, and a password change checked against the stored password. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PersonalTestApplication.class)
public class ProfileValidatorTest {
	/**
	 * Every callback call overwrites this field, so it holds only the latest outcome and each
	 * assertion must follow its call directly.
	 */
	private String answer;

	private final ResultCallback<String> callback = new ResultCallback<String>() {
		@Override
		public void onSuccess(String value) {
			// The "ok " prefix tells a success apart from a failure message; for example,
			// accepting 13800000009 stores "ok 13800000009".
			answer = "ok " + value;
		}

		@Override
		public void onFailure(String message) {
			answer = message;
		}
	};

	@Test
	public void aBadPhoneNumberIsRefused() {
		// The seven-digit value is refused with the format message, and the eleven-digit one is
		// accepted unchanged.
		ProfileValidator.validateField(15, callback, "1380000");
		assertEquals("手机号码格式错误", answer);
		ProfileValidator.validateField(15, callback, "13800000009");
		assertEquals("ok 13800000009", answer);
	}

	@Test
	public void aPasswordChangeNeedsTheStoredPasswordAndAMatchingConfirmation() throws Exception {
		DbHelper.init(RuntimeEnvironment.getApplication());
		UserSession.setUid("100001");
		UserDao.insert("100001", "student1", AesUtil.encrypt("100001", "secret1"));
		AppPreferences.getInstance().setChangeEncryptPsw("100001", true);

		// The wrong old password is reported even though the new password and its confirmation
		// match. With the right old password, a mismatched confirmation is reported next, and only
		// when all three agree is the new password handed to onSuccess.
		ProfileValidator.validateField(17, callback, "secret9", "newpass1", "newpass1");
		assertEquals("原密码输入错误", answer);
		ProfileValidator.validateField(17, callback, "secret1", "newpass1", "newpass2");
		assertEquals("新密码和确认密码不一致", answer);
		ProfileValidator.validateField(17, callback, "secret1", "newpass1", "newpass1");
		assertEquals("ok newpass1", answer);
	}
}
