/*
 * Opens AreaSelectActivity with a city extra and waits until the areas from the local backend
 * reach its EListView. It then checks how the areas are grouped and ordered by pinyin initial.
 * Tapping one area must finish the activity with result code 0 and a "mbundle" extra that holds
 * the area's name and its pinyin.
 */
package com.obdera.chinaacc.phone.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ExpandableListAdapter;

import com.obdera.chinaacc.phone.R;
import com.obdera.chinaacc.phone.home.HomeTestApplication;
import com.obdera.frame.widget.EListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import backend.BackendServer;

/** Picking the exam area: the server's areas grouped by pinyin initial; a pick comes back to the caller. */
@RunWith(RobolectricTestRunner.class)
@Config(application = HomeTestApplication.class)
public class AreaSelectActivityTest {

	@Test
	public void areasFromTheServerAreGroupedAndAPickIsReturned() throws Exception {
		// The activity fetches its areas from this local backend.
		BackendServer.ensureStarted();
		ActivityController<AreaSelectActivity> controller = Robolectric.buildActivity(AreaSelectActivity.class,
				new Intent().putExtra("city", "北京")).setup();
		AreaSelectActivity activity = controller.get();
		EListView list = (EListView) activity.findViewById(R.id.elist);
		// The adapter is set only after the server reply arrives. Each round sleeps 50 ms so the
		// network thread can finish, then idles the looper to run the posted update. There are up
		// to 100 rounds, about 5 s.
		for (int i = 0; i < 100 && list.getExpandableListAdapter() == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		ExpandableListAdapter areas = list.getExpandableListAdapter();
		// 北京 上海 重庆 广州 深圳 长沙 郴州 杭州 宁波: B C G H N S Z (长 reads zhang, 重 zhong)
		assertEquals(7, areas.getGroupCount());
		// Groups run B=0, C=1, G=2, H=3, N=4, S=5, Z=6. 长沙 and 重庆 fall under Z, so 郴州 is alone in
		// group 1.
		assertEquals("郴州", areas.getChild(1, 0));
		assertEquals("上海", areas.getChild(5, 0));
		// Within S, shang comes before shen.
		assertEquals("深圳", areas.getChild(5, 1));
		assertEquals("长沙", areas.getChild(6, 0));
		// Within Z, zhang comes before zhong.
		assertEquals("重庆", areas.getChild(6, 1));

		// The child view is built with a null convertView, and clicking it makes the pick.
		areas.getChildView(1, 0, false, null, list).performClick();
		// Runs any work that the click posted to the main thread before the result is read.
		shadowOf(Looper.getMainLooper()).idle();
		ShadowActivity shadow = shadowOf(activity);
		assertTrue(activity.isFinishing());
		// 0 is the value of Activity.RESULT_CANCELED.
		assertEquals(0, shadow.getResultCode());
		assertEquals("郴州", shadow.getResultIntent().getBundleExtra("mbundle").getString("name"));
		// The pinyin is lowercase, with no spaces or tones.
		assertEquals("chenzhou", shadow.getResultIntent().getBundleExtra("mbundle").getString("pinyinname"));
	}
}
