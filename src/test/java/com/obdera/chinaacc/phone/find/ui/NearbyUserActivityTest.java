package com.obdera.chinaacc.phone.find.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;

import backend.BackendServer;
import com.obdera.chinaacc.phone.app.model.UserSession;
import com.obdera.chinaacc.phone.single.model.Topic;
import com.obdera.frame.account.AccountTestApp;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The people near the phone's position are listed with their distance. */
@RunWith(RobolectricTestRunner.class)
@Config(application = AccountTestApp.class)
public class NearbyUserActivityTest {

	@Test
	public void thePeopleNearbyAreListed() throws Exception {
		BackendServer.ensureStarted();
		UserSession.setUid("100001");
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(39.90);
		here.setLongitude(116.40);
		here.setTime(System.currentTimeMillis());
		shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		NearbyUserActivity nearby = Robolectric.buildActivity(NearbyUserActivity.class).setup().get();
		GridView people = grid(nearby.getWindow().getDecorView());
		for (int i = 0; i < 400 && !listed(people.getAdapter(), "100002"); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		// student2, whose place the backend keeps nearby, at a distance in metres
		assertTrue(listed(people.getAdapter(), "100002"));
	}

	private static boolean listed(ListAdapter adapter, String uid) {
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Topic && uid.equals(((Topic) adapter.getItem(i)).getId())) {
				return ((Topic) adapter.getItem(i)).getDistance().matches("\\d+");
			}
		}
		return false;
	}

	private static GridView grid(View view) {
		if (view instanceof GridView) {
			return (GridView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			GridView found = grid(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
