/*
 * Runs the shake-for-a-prize screen. A device shake or a tap on either image starts one round. For
 * a logged-in user it plays the hand animation and a sound and sends a Volley request whose parsed
 * PrizeInfo is shown in a PrizeDialog; otherwise it offers the login screen instead. Both network
 * callbacks post message 0 to the handler, which settles the animation, loading dialog and sound
 * and then posts message 1 to build the result dialog. canShake blocks further rounds until the
 * prize or login dialog is closed. idle tells the animation's end whether the request is still
 * pending. stateSaved and pendingDialog defer a result that arrives after onSaveInstanceState to
 * the next onResume.
 */
package com.obdera.chinaacc.phone.find.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.PrizeInfo;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.ui.widget.ExitDialog;
import com.obdera.chinaacc.phone.find.prize.PrizeDialog;
import com.obdera.chinaacc.phone.find.model.FindParser;
import com.obdera.chinaacc.phone.find.util.ApiRequestBuilder;
import com.obdera.chinaacc.phone.find.util.ShakeDetector;
import com.obdera.chinaacc.phone.find.util.SoundPlayer;
import com.obdera.chinaacc.phone.login.LoginActivity;
import com.obdera.chinaacc.phone.shopping.ui.BaseTitleActivity;
import com.obdera.chinaacc.phone.single.model.LocationInfo;
import com.obdera.chinaacc.phone.single.view.GifView;
import com.obdera.frame.activity.BaseApplication;
import com.obdera.frame.log.LogUtil;
import com.obdera.frame.util.DeviceInfo;

/**
 * 摇一摇页面
 */
public class ShakeActivity extends BaseTitleActivity {
	public static final String TAG = ShakeActivity.class.getSimpleName();

	/** 摇一摇动画 */
	private Animation shakeAnimation;
	private ImageView shakeImage;
	private ImageView handImage;
	private GifView gifView;
	private View textLayout;
	private ShakeDetector shakeDetector;
	private SoundPlayer soundPlayer;
	/**
	 * Set when a result dialog is built but not shown; onResume shows that dialog, clears this
	 * flag and re-enables shaking.
	 */
	private boolean pendingDialog;
	/**
	 * True from onSaveInstanceState until onRestoreInstanceState or onResume; while true,
	 * showResultDialog holds its dialog back.
	 */
	private boolean stateSaved;
	protected PrizeInfo shakeResult;
	protected PrizeDialog resultDialog;
	/**
	 * Gate for a single round: onShake clears it, and only closing the prize dialog or leaving the
	 * login dialog sets it back, so shakes and taps in between are ignored.
	 */
	private boolean canShake = true;

	/**
	 * False from the moment the shake request is sent until its response or error is handled; the
	 * animation's end callback reads it to decide whether to show the loading dialog.
	 */
	protected boolean idle = true;

	private static final int[] rawResIds = { R.raw.find_ques, R.raw.find_coin,
			R.raw.find_near, R.raw.find_studycard };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shake);
		titleBar.setTitle("摇一摇");
		titleBar.applyDefaultStyle();
		textLayout = findViewById(R.id.layoutText);
		gifView = (GifView) findViewById(R.id.gifView);

		shakeImage = (ImageView) findViewById(R.id.ivShake);
		shakeImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onShake();
			}
		});
		handImage = (ImageView) findViewById(R.id.iv_hand_shake);
		handImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onShake();
			}
		});

		soundPlayer = new SoundPlayer(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		stateSaved = false;
		// Only the first resume builds the detector and attaches the listener; later resumes
		// re-register the existing one that onPause unregistered.
		if (shakeDetector == null) {
			Log.v(TAG, "new");
			shakeDetector = new ShakeDetector(this);
			shakeDetector.setListener(new ShakeDetector.ShakeListener() {

				@Override
				public void onShake() {
					ShakeActivity.this.onShake();
				}

			});
		} else {
			Log.v(TAG, "start");
			shakeDetector.register();
		}

		// canShake is not reset here; the dialog's onClose does that.
		if (resultDialog != null && pendingDialog) {
			Log.v(TAG, "show dialog");
			resultDialog.show();
			pendingDialog = false;
			enableShake();
		}
	}

	@Override
	protected void onPause() {
		Log.v(TAG, "onPause");
		super.onPause();
		if (shakeDetector != null) {
			shakeDetector.unregister();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		shakeDetector = null;
		resultDialog = null;
		if (soundPlayer != null) {
			soundPlayer.release();
		}
		soundPlayer = null;
	}

	/**
	 * 摇动手机操作
	 */
	protected void onShake() {
		// shakeEnabled is cleared on every call, even one that canShake then ignores.
		disableShake();
		if (canShake) {
			canShake = false;
			if (UserSession.isLoggedIn()) {
				startShakeAnimation();
				startShakeRequest();
			} else {
				showLoginDialog();
			}
		}
	}

	/**
	 * 发送摇一摇请求
	 */
	protected void startShakeRequest() {
		// Cleared before the request is queued so the animation's end callback treats the request
		// as pending.
		idle = false;
		requestShakeData();
	}

	protected void startShakeAnimation() {
		// The animation and its listener are built once and reused for every round.
		if (shakeAnimation == null) {
			shakeAnimation = AnimationUtils.loadAnimation(this, R.anim.shake);
			shakeAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// If the animation finishes before the response, the wait continues under a
					// loading dialog with the shake sound stopped; if the response came first,
					// idle is already true and nothing is shown.
					if (!idle) {
						showLoadingDialog("正在获取数据...");
						soundPlayer.stopAll();
					}
				}
			});
		}

		handImage.startAnimation(shakeAnimation);
		soundPlayer.play(0);
	}

	/**
	 * 摇一摇请求的响应
	 */
	protected void onShakeResponse() {
		// idle is set before cancelling, so an end callback raised by the cancel does not open the
		// loading dialog.
		idle = true;
		if (shakeAnimation != null) {
			shakeAnimation.cancel();
		}
		hideLoadingDialog();
		// The result dialog is built later as a separate handler message, after this method
		// returns.
		handler.sendEmptyMessage(1);
		// A failed request leaves shakeResult null, so no sound plays. Example: shakeCode 2 plays
		// sound 2, 6 plays nothing, and any other code such as 1 or 3 plays sound 1.
		if (shakeResult != null && soundPlayer != null) {
			if (shakeResult.shakeCode == 2) {
				soundPlayer.play(2);
			} else if (shakeResult.shakeCode == 6) {// 此类型不播放音效

			} else {
				soundPlayer.play(1);
			}
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		Log.v(TAG, "onSaveInstanceState");
		super.onSaveInstanceState(outState);
		stateSaved = true;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		Log.v(TAG, "onRestoreInstanceState");
		super.onRestoreInstanceState(savedInstanceState);
		stateSaved = false;
	}

	/**
	 * Message 0 handles a finished request, 1 shows the result dialog, and 2 brings the text
	 * layout back in place of the GIF view. A no-argument Handler runs on the looper of the thread
	 * that creates the activity.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				onShakeResponse();
				break;
			case 1:
				showResultDialog();
				break;
			case 2:
				textLayout.setVisibility(View.VISIBLE);
				gifView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 摇一摇任务发起请求
	 */
	private void requestShakeData() {
		String url = ApiRequestBuilder.buildShakeUrl(UserSession.getUid(),
				UserSession.getCookie(), getSiteCode(),
				DeviceInfo.getVersionName(getApplicationContext()));
		LogUtil.debug("Request", TAG + "shakePhone() 摇一摇url = " + url);
		// A StringRequest without a method argument is a Volley GET. Success and error both post
		// message 0, so every round reaches onShakeResponse and then the result dialog.
		StringRequest request = new StringRequest(url,
				new Response.Listener<String>() {

					@Override
					public void onResponse(String response) {
						LogUtil.debug(
								"Request",
								TAG + "shakePhone() 摇一摇response = "
										+ response);
						shakeResult = null;
						shakeResult = FindParser.parsePrize(response);

						handler.sendEmptyMessage(0);
					}

				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						Log.v(TAG, error.toString());
						shakeResult = null;
						handler.sendEmptyMessage(0);
					}

				});
		BaseApplication.getInstance().addRequest(request);

	}

	private void showResultDialog() {
		textLayout.setVisibility(View.VISIBLE);
		gifView.setVisibility(View.GONE);

		// A failed request leaves shakeResult null; an empty PrizeInfo is used instead so the
		// dialog can still be built.
		if (shakeResult == null) {
			shakeResult = new PrizeInfo();
		}
		resultDialog = null;
		// A new dialog is created for each result, replacing the reference to the previous one.
		resultDialog = new PrizeDialog(this, shakeResult);
		resultDialog.setListener(new PrizeDialog.PrizeListener() {

			@Override
			public void onClose() {
				canShake = true;
				resultDialog.dismiss();
				enableShake();
			}

			@Override
			public void onConfirm(PrizeInfo prize) {
				if (prize != null) {
					// Only codes 1 and 3 act on confirm: 1 opens ShakeQuestionActivity for a
					// result with request code 1024, and 3 opens NearbyUserActivity. Other codes
					// do nothing here.
					switch (prize.shakeCode) {
					case 1:
						Intent intent = new Intent(getApplicationContext(),
								ShakeQuestionActivity.class);
						ShakeActivity.this.startActivityForResult(intent, 1024);
						break;
					case 3:
						// 附近的人
						LocationInfo location = new LocationInfo();
						// Prize fields are carried under LocationInfo setters of other names, e.g.
						// createTime goes to setCode, and enable true becomes image "1" (false
						// becomes "0"). They are passed as the "location" extra.
						location.count = 100;
						location.setCode(prize.createTime);
						location.setImage(prize.enable ? "1" : "0");
						location.setDate(prize.iconUrl);
						location.setId(prize.userId);
						location.setTitle(prize.userName);
						location.setSummary(prize.location);
						location.setLink(prize.sex);
						Intent nearbyIntent = new Intent(getApplicationContext(),
								NearbyUserActivity.class);
						nearbyIntent.putExtra("location", location);
						ShakeActivity.this.startActivity(nearbyIntent);
						break;
					default:
						break;
					}
				}
			}

		});
		// After onSaveInstanceState the dialog is deferred to onResume instead of shown; a screen
		// the user has left (finishing) never resumes, so it shows none.
		if (resultDialog != null && !stateSaved && !isFinishing()) {
			Log.v(TAG, "show dialog");
			resultDialog.show();
		} else {
			pendingDialog = true;
		}
	}

	private void disableShake() {
		shakeEnabled = false;
	}

	private void enableShake() {
		shakeEnabled = true;
	}

	boolean shakeEnabled = true;

	private void showLoginDialog() {
		final ExitDialog dialog = new ExitDialog(this);
		// Each way out of the dialog (cancelling, the cancel button or the login button)
		// re-enables shaking and resets canShake so the next shake starts a new round; only the
		// login button also opens LoginActivity.
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {
				dialogInterface.dismiss();
				enableShake();
				canShake = true;
			}
		});
		dialog.show();
		ExitDialog.ExitDialogView contentView = dialog.getContentView();
		contentView.cancelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				enableShake();
				canShake = true;
			}
		});

		contentView.messageView.setText("请先登录");
		contentView.exitView.setText("登录");
		dialog.setConfirmListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
				enableShake();
				canShake = true;
				Intent intent = new Intent(getApplicationContext(),
						LoginActivity.class);
				ShakeActivity.this.startActivity(intent);
			}
		});
	}

	/**
	 * Maps the app's email domain to a site code from 1 to 9. Unknown domains fall back to "1".
	 * The domain is compared by its text, so one built at runtime matches too.
	 */
	public static String getSiteCode() {
		// Example: emailDomain "@med66.com" fails the first four equals checks and returns "5". A
		// null domain matches none, because equals on a literal returns false for null, and
		// returns "1".
		return ("@chinaacc.com".equals(BaseApplication.emailDomain)) ? "1"
				: ("@chinalawedu.com".equals(BaseApplication.emailDomain)) ? "2"
						: ("@zikao365.com".equals(BaseApplication.emailDomain)) ? "3"
								: ("@jianshe99.com".equals(BaseApplication.emailDomain)) ? "4"
										: ("@med66.com".equals(BaseApplication.emailDomain)) ? "5"
												: ("@g12e.com".equals(BaseApplication.emailDomain)) ? "6"
														: ("@for68.com".equals(BaseApplication.emailDomain)) ? "7"
																: ("@cnedu.cn".equals(BaseApplication.emailDomain)) ? "8"
																		: ("@chinatat.com".equals(BaseApplication.emailDomain)) ? "9"
																				: "1";
	}
}
