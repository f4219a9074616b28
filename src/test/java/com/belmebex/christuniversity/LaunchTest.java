/*
 * Drives the app's start-up paths under Robolectric and checks what a user meets first. It covers
 * the splash hand-off to the main screen, the guest drawer, the two daily notification alarms with
 * the enabled boot receiver, the login redirect, the double-Back exit and the share chooser. Each
 * test builds its own activities through the base class helpers. The asserted texts and positions
 * come from the app's resources and the server data, so a change to either must be mirrored here.
 */
package com.belmebex.christuniversity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;

import com.syrazo.revauniversity.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

public class LaunchTest extends AppTestBase {

	@Test
	public void splashOpensMainActivity() throws Exception {
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		// The splash starts the main activity asynchronously, so the test polls until a start is
		// queued instead of reading it straight after setup.
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// Finishing is checked only after the start has been seen, since the splash may close
		// itself only once the hand-off is done.
		waitFor(splash::isFinishing);
	}

	@Test
	public void backOnTheSplashOpensNothingAfterwards() throws Exception {
		ActivityController<SplashScreenActivity> splash = Robolectric.buildActivity(SplashScreenActivity.class).setup();
		splash.get().onBackPressed();
		splash.pause().stop().destroy();
		// A real sleep rather than idling the looper gives any launch still pending on another
		// thread time to land before asserting that none was recorded after Back and destroy.
		Thread.sleep(2500);
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void firstLaunchShowsGuestDrawerAndSchedulesNotifications() throws Exception {
		MainActivity activity = startMain();

		ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			rows.add(drawerRow(activity, i));
		}
		// This order is the drawer position the other tests pass to pickDrawerEntry: 1 is News, 2
		// Attendance, 4 Marks card and 7 Settings.
		assertEquals(Arrays.asList("Hi, Guest", "News", "Attendance", "Absence details", "Marks card",
				"Time table", "Login", "Settings"), rows);

		AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
		assertEquals(2, alarms.size());
		List<Integer> hours = new ArrayList<Integer>();
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms) {
			Calendar at = Calendar.getInstance();
			at.setTimeInMillis(alarm.getTriggerAtMs());
			// Only the hour of each trigger is compared, so the check holds whichever day the
			// alarm falls on.
			hours.add(at.get(Calendar.HOUR_OF_DAY));
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		}
		assertTrue(hours.contains(14) && hours.contains(19));
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, RuntimeEnvironment.getApplication()
				.getPackageManager().getComponentEnabledSetting(new ComponentName(activity, BootCompleteReceiver.class)));
	}

	@Test
	public void guestPickingAttendanceGetsTheLoginScreen() throws Exception {
		MainActivity activity = startMain();
		// Position 2 is Attendance; a guest gets a toast and the login fragment instead.
		pickDrawerEntry(activity, 2);
		assertEquals("Login required", ShadowToast.getTextOfLatestToast());
		assertTrue(content(activity) instanceof LoginFragment);
	}

	@Test
	public void backTwiceWithinTwoSecondsExits() throws Exception {
		MainActivity activity = startMain();
		activity.onBackPressed();
		assertEquals("Tap Back Again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// Advancing the main looper by 2001 ms, just past the two-second window, makes the next
		// press count as a first press again, so it toasts rather than exits.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2001));
		// Clears the earlier toast, so the next assertion can only pass on a new one.
		ShadowToast.reset();
		activity.onBackPressed();
		assertEquals("Tap Back Again to exit", ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		// This press comes right after the previous one, inside the window, so it finishes the
		// activity.
		activity.onBackPressed();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void shareOffersAPlainTextChooser() throws Exception {
		MainActivity activity = startMain();
		shadowOf(activity).clickMenuItem(R.id.menu_item_share);
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The send intent travels inside the chooser as its EXTRA_INTENT, so its action, type and
		// subject are read from there.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("REVA University ", send.getStringExtra(Intent.EXTRA_SUBJECT));
	}
}
