/*
 * Hosts ProfileEditFragment for one profile item passed in the "modify_info" extra, and serves as
 * the ResultCallback for its submission. On success it either returns the updated info as
 * RESULT_OK data or, for the item that isLogoutRequired matches, opens the login screen with a
 * logout extra and broadcasts the "personalActivity" action. Either way it then finishes.
 */
package com.obdera.chinaacc.phone.personal.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.obdera.chinaacc.phone.app.ui.BaseTitleActivity;
import com.obdera.chinaacc.phone.login.LoginActivity;
import com.obdera.chinaacc.phone.personal.home.ProfileEditFragment;
import com.obdera.chinaacc.phone.personal.home.ProfileFragment;
import com.obdera.frame.account.DialogUtil;
import com.obdera.frame.callback.ResultCallback;

public class PersonalModifyActivity extends BaseTitleActivity implements
		ResultCallback<ProfileFragment.ModifyInfo> {

	public ProfileFragment.ModifyInfo modifyInfo;

	/** The lifecycle's onStart, public as ResultCallback declares it; nothing calls it as a callback. */
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		modifyInfo = (ProfileFragment.ModifyInfo) getIntent().getSerializableExtra("modify_info");
		// Without the extra, no title or fragment is set.
		if (modifyInfo != null) {
			setTitle(modifyInfo.value);
			replaceFragment(new ProfileEditFragment());
		}
	}

	@Override
	public void onRequestStart() {
		DialogUtil.showLoading(this, "正在提交...");
	}

	@Override
	public void onError(String msg) {
		DialogUtil.dismissLoading(this);
		Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onSuccess(ProfileFragment.ModifyInfo info) {
		DialogUtil.dismissLoading(this);
		Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT)
				.show();
		if (!isLogoutRequired()) {
			Intent data = new Intent();
			data.putExtra("modify_info", info);
			// The caller reads this data back under "modify_info" in its onActivityResult.
			setResult(RESULT_OK, data);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			// CLEAR_TOP removes activities above an existing LoginActivity in the task, so login
			// comes to the front.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("EXTRA_LOGOUT", "EXTRA_LOGOUT");
			startActivity(intent);

			Intent refreshIntent = new Intent("personalActivity");
			sendBroadcast(refreshIntent);

		}
		finish();
	}

	/**
	 * True only for type 17 at position 3. Like isVerifyRequired, it reads the info set in
	 * onCreate, so modifyInfo must be non-null when it is called.
	 */
	public boolean isLogoutRequired() {
		return modifyInfo.type == 17
				&& modifyInfo.position == 3;
	}

	public boolean isVerifyRequired() {
		return modifyInfo.type == 17
				&& modifyInfo.position == 1;
	}

}
