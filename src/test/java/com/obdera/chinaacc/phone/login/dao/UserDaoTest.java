/*
 * Checks UserDao against a fresh setup of config, preferences and database. The test stores two
 * users, each with an AES-encrypted password, the encrypted flag and a last login time. It reads
 * the raw password column to see that it is not plaintext. Then it checks that exists,
 * getLastLoginUserId, getUser and getUserList return decrypted passwords and the most recent user.
 */
package com.obdera.chinaacc.phone.login.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.Cursor;

import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.login.model.LoginResult;
import com.obdera.frame.account.ConfigManager;
import com.obdera.frame.account.UserPrefs;
import com.obdera.frame.crypto.AesUtil;
import com.obdera.frame.db.DbHelper;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * The User table as a login leaves it (LoginDataController.storeCredentials: the password AES-encrypted
 * with the uid as key, the flag that says so) and as the offline login and the login form read it back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UserDaoTest {

	@Before
	public void setUp() {
		Application app = RuntimeEnvironment.getApplication();
		// Loads the same settings file the app's test applications load.
		ConfigManager.getInstance().load(app, "@site7.example.properties");
		UserPrefs.init(app);
		DbHelper.init(app);
		DbHelper.getInstance().close(); // an earlier test's database may still be open
	}

	@Test
	public void aStoredLoginIsEncryptedOnDiskAndReadBackForTheOfflineLogin() throws Exception {
		// The uid "100001" is both the row key and the AES key for "secret1".
		UserDao.insert("100001", "student1", AesUtil.encrypt("100001", "secret1"));
		AppPreferences.getInstance().setChangeEncryptPsw("100001", true);
		// This time is one day later than the second user's, so this user counts as the last
		// login.
		UserDao.updateLastLoginTime("100001", "2026-12-14 09:00:00");
		UserDao.insert("100002", "student2", AesUtil.encrypt("100002", "secret2"));
		AppPreferences.getInstance().setChangeEncryptPsw("100002", true);
		UserDao.updateLastLoginTime("100002", "2026-12-13 09:00:00");

		// The raw query skips UserDao, so it sees the column exactly as stored; _id holds the uid.
		Cursor cursor = DbHelper.getInstance().query("select UserPsw from User where _id = ?", new String[] { "100001" });
		assertTrue(cursor.moveToFirst());
		// Only checks that the stored value differs from the plaintext; no ciphertext is fixed.
		assertNotEquals("secret1", cursor.getString(0));
		cursor.close();

		assertTrue(UserDao.exists("100001"));
		assertFalse(UserDao.exists("999"));
		// 100001 has the later login time of the two users.
		assertEquals("100001", UserDao.getLastLoginUserId());
		LoginResult saved = UserDao.getUser("100001", "device");
		assertEquals("student1", saved.getUserName());
		// getUser decrypts with the uid key, so the plaintext comes back.
		assertEquals("secret1", saved.getPassword());
		List<LoginResult> users = UserDao.getUserList("100001", "device");
		// Both stored users are returned.
		assertEquals(2, users.size());
		// Only user 100001 has "secret1", so that user comes first and is decrypted.
		assertEquals("secret1", users.get(0).getPassword());
	}
}
