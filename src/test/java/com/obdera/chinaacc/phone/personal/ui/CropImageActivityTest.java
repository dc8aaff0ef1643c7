/*
 * Writes an 800x600 solid red PNG to the cache directory and starts CropImageActivity with a
 * gallery-type intent that points at the PNG. It then presses the crop button and inspects the
 * result. Native graphics mode is needed so the bitmaps hold real pixels that compress, decode and
 * getPixel can work on. The result must be RESULT_OK with a square bitmap no wider than 160 px in
 * "extra-data", and the user's cache file must exist.
 */
package com.obdera.chinaacc.phone.personal.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.app.util.BitmapManager;
import com.obdera.chinaacc.phone.personal.PersonalTestApplication;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The avatar crop: a picked image is cropped square, scaled to 160 px, kept for the user and handed back. */
@RunWith(RobolectricTestRunner.class)
@Config(application = PersonalTestApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {

	@Test
	public void aPickedImageIsCroppedSquareAndKept() throws Exception {
		UserSession.setUid("100001");
		File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
		// The source is not square, so the crop has to cut it. Its single colour means the centre
		// pixel stays red wherever the square is taken.
		Bitmap source = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
		source.eraseColor(Color.RED);
		try (FileOutputStream out = new FileOutputStream(picked)) {
			source.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// The user's cache file is deleted first, so kept.exists() at the end proves that this run
		// wrote it.
		File kept = BitmapManager.getInstance().getCacheFile("100001", RuntimeEnvironment.getApplication());
		kept.delete();

		// The picked file's URI travels as the data of an intent nested under the "intent" extra,
		// beside "type" set to "gallery".
		Intent intent = new Intent().putExtra("type", "gallery")
				.putExtra("intent", new Intent().setData(Uri.fromFile(picked)));
		CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().visible().get();
		// Idling the main looper runs the work that start-up posted, so the image is in place
		// before the crop click.
		shadowOf(Looper.getMainLooper()).idle();
		activity.findViewById(R.id.btn_crop).performClick();

		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		Bitmap avatar = shadowOf(activity).getResultIntent().getParcelableExtra("extra-data");
		// The result must be square and no wider than 160 px; a 600x600 crop, for example, would
		// be scaled down to 160x160.
		assertEquals(avatar.getWidth(), avatar.getHeight());
		assertTrue(avatar.getWidth() <= 160);
		assertEquals(Color.RED, avatar.getPixel(avatar.getWidth() / 2, avatar.getHeight() / 2));
		assertTrue(kept.exists());
	}
}
