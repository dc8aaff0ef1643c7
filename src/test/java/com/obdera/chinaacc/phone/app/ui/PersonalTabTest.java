/*
 * Opens the My tab of a logged-in user the way HomeTabTest opens Home: splash, then the tabs, then
 * tab 3. From there it reaches settings, the profile and coupon screens, and logout. open() builds
 * each started screen from its intent, settles it and draws its decor view, so a layout or drawing
 * failure fails the test. Screens are found by the text they show. row() climbs from that text to
 * the first ancestor with a click listener. Results between screens are handed over by hand
 * through the activity shadows, and backend state is read back over HTTP.
 */
package com.obdera.chinaacc.phone.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import backend.BackendServer;
import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.settings.AppPreferences;
import com.obdera.chinaacc.phone.app.ui.widget.ExitDialog;
import com.obdera.chinaacc.phone.faq.ui.FaqMainActivity;
import com.obdera.chinaacc.phone.login.LoginActivity;
import com.obdera.chinaacc.phone.personal.ui.PersonalActivity;
import com.obdera.chinaacc.phone.personal.ui.PersonalInfoActivity;
import com.obdera.chinaacc.phone.personal.ui.UserCouponActivity;
import com.obdera.chinaacc.phone.personal.widget.StatePopup;
import com.obdera.chinaacc.phone.personal.widget.TypePopup;
import com.obdera.frame.account.ConfigManager;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.json.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The My tab of a logged-in user, as the start reaches it: its menu, the answers row's badge, the answers screen,
 * settings, logout; the profile and coupon screens that an intent from it opens. Each screen is built, laid out and
 * drawn.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = { TabShadows.RealTabActivity.class, TabShadows.RealTabHost.class, TabShadows.RealTabSpec.class,
		TabShadows.NoSandboxActivities.class })
public class PersonalTabTest {

	@After
	public void cancelRequests() {
		// Cancelled after each test so a late reply does not open screens in the next test.
		Screens.cancelRequests();
	}

	@Test
	public void myTabOpensWithItsMenuAndTheAnswersRowOpensTheAnswers() throws Exception {
		PersonalActivity my = openMyTab();

		// the answers row (menu row 4) carries the badge 9528 + 4; no answer is new, so it is hidden
		View badge = my.findViewById(9532);
		assertEquals(View.GONE, badge.getVisibility());
		((View) badge.getParent()).performClick();
		Intent answers = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(FaqMainActivity.class.getName(), answers.getComponent().getClassName());
	}

	@Test
	public void logoutAfterTheConfirmationLeavesTheUserLoggedOutOnTheLoginScreen() throws Exception {
		PersonalActivity my = openMyTab();
		assertTrue(UserSession.isLoggedIn());
		String sid = UserSession.getSid();
		// The label itself has no click listener, so the loop climbs to the view that handles the
		// tap.
		View logout = findText(my.getWindow().getDecorView(), "退出该账号");
		while (!logout.hasOnClickListeners()) {
			logout = (View) logout.getParent();
		}
		logout.performClick();
		((ExitDialog) ShadowDialog.getLatestDialog()).getViews().exitView.performClick();

		// Checked right after the dialog's exit view is clicked.
		assertFalse(UserSession.isLoggedIn());
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// and the backend's session has ended
		String check = Screens.sessionCheck(sid, "100001");
		// Keeps asking while the backend still answers "1", since the logout request may still be
		// on its way. Gives up after 80 rounds.
		for (int i = 0; i < 80 && "1".equals(check); i++) {
			Screens.settle(100);
			check = Screens.sessionCheck(sid, "100001");
		}
		assertEquals("-19", check);
	}

	@Test
	public void settingsOpensWithItsRecommendedAppsAndEachRowOpensItsScreen() throws Exception {
		PersonalActivity my = openMyTab();
		row(my, "设置").performClick();
		// next() fails the test if the row opened nothing; open() builds and draws the settings
		// screen.
		Activity settings = open(next(my));
		AdapterView<?> apps = settings.findViewById(R.id.app_list);
		// The recommended apps load from the backend, so the loop waits for a non-empty adapter.
		for (int i = 0; i < 80 && (apps.getAdapter() == null || apps.getAdapter().getCount() == 0); i++) {
			Screens.settle(250);
		}
		assertTrue(apps.getAdapter().getCount() > 0);
		draw(settings);

		settings.findViewById(R.id.debugButton).performClick(); // the help rows
		int[] rows = { R.id.play_setting, R.id.download_setting, R.id.inform_setting, R.id.other_setting,
				R.id.net_setting, R.id.aboutus_setting, R.id.feedback_setting, R.id.folder_test };
		// Each row must start a screen that builds and draws. The screens are opened one after
		// another from the same settings screen.
		for (int row : rows) {
			settings.findViewById(row).performClick();
			open(next(settings));
		}
	}

	@Test
	public void aChangedNicknameReachesTheBackendAndShowsOnTheProfile() throws Exception {
		Activity profile = openProfile();
		row(profile, "昵称").performClick();
		// The edit page is started for a result, so its intent is read from the for-result queue.
		Intent edit = shadowOf(profile).getNextStartedActivityForResult().intent;
		Activity page = open(edit);
		((EditText) page.findViewById(R.id.et_modify)).setText("Little Lin");
		findText(page.getWindow().getDecorView(), "保存").performClick();
		// Polls until the edit page finishes after the save.
		for (int i = 0; i < 80 && !page.isFinishing(); i++) {
			Screens.settle(250);
		}
		assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
		// The profile and the edit page were built separately, so the page's result is delivered
		// to the profile by hand.
		shadowOf(profile).receiveResult(edit, Activity.RESULT_OK, shadowOf(page).getResultIntent());
		Screens.settle(300);

		// Read back from the backend, not from the screen, so this shows the change left the
		// device.
		assertEquals("Little Lin", backendUser().getString("nickName"));
		View nickname = row(profile, "昵称");
		assertEquals("Little Lin", ((TextView) nickname.findViewById(R.id.tv_content)).getText().toString());
		draw(profile);
	}

	@Test
	public void theSignaturePageOpens() throws Exception {
		Activity profile = openProfile();
		row(profile, "签名档").performClick();
		Activity page = open(shadowOf(profile).getNextStartedActivityForResult().intent);
		assertTrue(page.findViewById(R.id.et_modify).isShown());
	}

	@Test
	public void anAvatarCroppedFromAPickedImageIsUploadedAndTheBackendKeepsItsAddress() throws Exception {
		Activity profile = openProfile();
		row(profile, "头像").performClick();
		// The first tap opens a dialog; the option is found in that dialog's window.
		row(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择").performClick();
		Intent pick = shadowOf(profile).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());

		// A 400 by 300 solid blue PNG in the cache dir stands in for the image the picker would
		// return.
		File picked = new File(profile.getCacheDir(), "picked.png");
		Bitmap image = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
		image.eraseColor(Color.BLUE);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// Answering the pick with the file's Uri makes the profile start the crop screen for a
		// result.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		Intent crop = shadowOf(profile).getNextStartedActivityForResult().intent;
		Activity cropper = open(crop);
		cropper.findViewById(R.id.btn_crop).performClick();
		// The cropper's result code and intent are forwarded to the profile, as the system would
		// deliver them.
		shadowOf(profile).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());

		String uid = UserSession.getUid();
		// The stored image address stays empty until the upload reply arrives, so the loop waits
		// on it.
		for (int i = 0; i < 80 && AppPreferences.getInstance().getImageUrl(uid).isEmpty(); i++) {
			Screens.settle(250);
		}
		String address = AppPreferences.getInstance().getImageUrl(uid);
		assertFalse(address.isEmpty());
		// The address kept on the device must equal the one the backend holds.
		assertEquals(address, backendUser().getString("iconUrl"));
	}

	@Test
	public void bothCouponFiltersOpen() throws Exception {
		PersonalActivity my = openMyTab();
		my.startActivity(new Intent(my, UserCouponActivity.class));
		Activity coupons = open(next(my));
		View title = coupons.findViewById(R.id.coupon_title);
		// The title becomes clickable only once the coupons have loaded.
		for (int i = 0; i < 80 && !title.isClickable(); i++) {
			Screens.settle(250);
		}
		coupons.findViewById(R.id.coupon_title).performClick();
		assertTrue(showsPopup() instanceof TypePopup);
		// Each title opens its own popup; showsPopup checks that the latest one is showing.
		coupons.findViewById(R.id.coupon_title_right).performClick();
		assertTrue(showsPopup() instanceof StatePopup);
	}

	@Test
	public void aRetriedCouponLoadHidesTheFailurePanel() throws Exception {
		PersonalActivity my = openMyTab();
		android.net.ConnectivityManager connectivity = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// The current network is kept so it can be restored for the retry.
		android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
		// With no active network the first load fails, which shows the failure panel.
		shadowOf(connectivity).setActiveNetworkInfo(null);
		my.startActivity(new Intent(my, UserCouponActivity.class));
		Activity coupons = open(next(my));
		View failure = coupons.findViewById(R.id.user_coupon_loaderror);
		assertEquals(View.VISIBLE, failure.getVisibility());

		shadowOf(connectivity).setActiveNetworkInfo(network);
		// The retry control is found by its text inside the failure panel.
		row(failure, "\u91cd\u8bd5").performClick();
		View title = coupons.findViewById(R.id.coupon_title);
		for (int i = 0; i < 80 && !title.isClickable(); i++) {
			Screens.settle(250);
		}
		assertTrue(title.isClickable());
		assertEquals(View.GONE, failure.getVisibility());
	}

	/** The latest popup, drawn: it shows. */
	private static PopupWindow showsPopup() throws Exception {
		// The latest popup is read from the application shadow, whichever screen opened it.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		Screens.settle(100);
		// Drawing the popup's root view fails the test if its layout cannot draw.
		Screens.draw(popup.getContentView().getRootView());
		return popup;
	}

	private static PersonalActivity openMyTab() throws Exception {
		BackendServer.ensureStarted();
		Screens.savedUser();
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		Intent next = Screens.waitForNext(splash, 20000);
		TabMainActivity tabs = (TabMainActivity) Robolectric.buildActivity(TabMainActivity.class, next).setup().get();
		// Tab 3 is the one whose activity the cast below expects to be PersonalActivity.
		tabs.getTabHost().setCurrentTab(3);
		Screens.settle(300);
		// what a late reply of this or an earlier start opened is not what the taps below open
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
		return (PersonalActivity) tabs.getLocalActivityManager().getCurrentActivity();
	}

	/** The profile screen as an intent from the My tab opens it. */
	private static Activity openProfile() throws Exception {
		PersonalActivity my = openMyTab();
		my.startActivity(new Intent(my, PersonalInfoActivity.class));
		Activity profile = open(next(my));
		// The profile gets a longer settle than open() gives, so its loaded fields are in place
		// before rows are tapped.
		Screens.settle(1000);
		return profile;
	}

	private static Intent next(Activity from) {
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The message names the screen that was expected to start something.
		assertNotNull(from.getClass().getSimpleName() + " opened nothing", next);
		return next;
	}

	/** Builds the screen the intent names as the system would, lays it out and draws it. */
	private static Activity open(Intent intent) throws Exception {
		// asSubclass fails early if the intent names a class that is not an Activity.
		Activity screen = Robolectric.buildActivity(Class.forName(Screens.name(intent)).asSubclass(Activity.class), intent)
				.setup().get();
		Screens.settle(300);
		Screens.draw(screen.getWindow().getDecorView());
		return screen;
	}

	private static void draw(Activity screen) {
		Screens.draw(screen.getWindow().getDecorView());
	}

	/** The clickable row that shows the text. */
	private static View row(Activity screen, String text) {
		return row(screen.getWindow().getDecorView(), text);
	}

	private static View row(View root, String text) {
		View row = findText(root, text);
		// Climbs until a view with a click listener is found. The text must be present, since
		// findText returns null otherwise.
		while (!row.hasOnClickListeners()) {
			row = (View) row.getParent();
		}
		return row;
	}

	/** The logged-in user's profile as the backend holds it (USER_DATA's userdata). */
	private static JSONObject backendUser() throws Exception {
		Properties settings = ConfigManager.getInstance().getProperties();
		// The address is the config's courseapi base plus the USER_DATA path, with the session uid
		// as userID.
		URL url = new URL(settings.getProperty("courseapi") + settings.getProperty("USER_DATA") + "?userID=" + UserSession.getUid());
		return new JSONObject(new String(url.openStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("userdata");
	}

	private static View findText(View root, String text) {
		// contentEquals compares characters, so a styled CharSequence with the same text still
		// matches.
		if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
			return root;
		}
		// Depth-first in child order: the first match wins. Returns null when no view shows the
		// text.
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = findText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
