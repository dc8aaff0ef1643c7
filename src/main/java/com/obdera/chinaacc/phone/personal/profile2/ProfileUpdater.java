/*
 * Sends a single profile-field change to the server and reports the outcome through a callback.
 * updateProfile checks connectivity and has buildUpdateRequest wrap the new value in a UserProfile
 * tagged with a reply key. It then passes that to updateUserData, which runs an ObjectRequest of
 * type Modify_UserData. The raw reply map comes back to updateProfile, which turns code "1" into
 * an UpdateResult and any other code into a failure carrying the server's msg.
 */
package com.obdera.chinaacc.phone.personal.profile2;

import android.content.Context;

import com.obdera.chinaacc.phone.app.request.ObjectRequest;
import com.obdera.chinaacc.phone.app.request.RequestType;
import com.obdera.chinaacc.phone.personal.profile.UserProfile;
import com.obdera.frame.callback.ResultCallback;
import com.obdera.frame.request.DataObserver;
import com.obdera.frame.data.RequestData;
import com.obdera.frame.util.NetworkUtil;

import java.util.Map;

public abstract class ProfileUpdater {

	/**
	 * Outcome of a successful update: the key chosen for the field (empty for a password change)
	 * and the same args array the caller passed in.
	 */
	public static class UpdateResult {
		public String key = "";
		public String[] args;
	}

	public static void updateUserData(RequestData data, final ResultCallback<Map<String, String>> callback) {
		// Because && binds tighter than ||, the request goes ahead when data holds a UserProfile
		// or when no callback is given; otherwise the else branch reports a parameter error.
		if (null != data && null != data.getData() && data.getData() instanceof UserProfile || null == callback) {
			if (null != callback) {
				callback.onStart();
			}
			RequestType type = RequestType.Modify_UserData;
			type.dataSource = data;

			final ObjectRequest request = new ObjectRequest<>(type);
			request.setDataObserver(new DataObserver() {
				@Override
				public void onError(Throwable error) {
					if (null != callback) {
						callback.onFailure("修改失败");
					}
				}

				@Override
				public void onSuccess() {
					Map<String, String> map = (Map<String, String>) request.getResult();
					if (null != callback) {
						callback.onSuccess(map);
					}
				}
			});
			request.execute();
		} else {
			callback.onFailure("参数错误");
		}
	}

	public static RequestData buildUpdateRequest(int field, String[] args) {
		UserProfile profile = new UserProfile();
		String key = "";

		// args[0] is read before the switch, so args needs at least one element, and codes 17 and
		// 19 also read args[1]; an unlisted code leaves both the profile and the key empty.
		String arg1 = args[0];
		switch (field) {
			case 12: {
				profile.setEmail(arg1);
				key = "email";
				break;
			}
			case 13: {
				profile.setName(arg1);
				key = "fullName";
				break;
			}
			case 14: {
				profile.setNickName(arg1);
				key = "nickName";
				break;
			}
			case 15: {
				profile.setPhone(arg1);
				key = "mobilePhone";
				break;
			}
			case 16: {
				profile.setSign(arg1);
				key = "sign";
				break;
			}
			case 17: {
				profile.setOldPassword(args[0]);
				profile.setNewPassword(args[1]);
				break;
			}
			case 18: {
				profile.setSex(arg1);
				key = "sex";
				break;
			}
			case 19: {
				profile.setRegion(args[0]);
				profile.setAddress(args[1]);
				key = "address";
				break;
			}
			case 20: {
				profile.setBirthday(arg1);
				key = "birthday";
				break;
			}
		}


		RequestData.Builder builder = (new RequestData.Builder()).setKey(key);
		return builder.setData(profile).build();
	}

	public static void updateProfile(Context context, final int field, final String[] args, final ResultCallback<UpdateResult> callback) {
		if (NetworkUtil.isConnected(context)) {
			final RequestData data = buildUpdateRequest(field, args);
			ProfileUpdater.updateUserData(data, new ResultCallback<Map<String, String>>() {
				@Override
				public void onSuccess(Map<String, String> reply) {
					String code = reply.get("code");
					String msg = reply.get("msg");

					// "1" is the only success code; for example, a reply with code "0" and msg "x"
					// reaches the caller as onFailure("x").
					if ("1".equals(code)) {
						UpdateResult result = new UpdateResult();
						result.key = data.getKey();
						result.args = args;
						callback.onSuccess(result);
					} else {
						callback.onFailure(msg);
					}
				}

				@Override
				public void onStart() {
					callback.onStart();
				}

				@Override
				public void onFailure(String msg) {
					callback.onFailure(msg);
				}
			});
		} else {
			// Without a connection the request is never built and onStart is not called.
			callback.onFailure("请连接网络");
		}
	}
}
