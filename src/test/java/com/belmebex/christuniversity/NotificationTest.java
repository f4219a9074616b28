/*
 * Tests the news notifications. This covers the category checkboxes in Settings and the
 * notification switch, which adds or removes the two daily alarms and enables or disables the boot
 * receiver. It also covers the NotificationHandler service, which compares the server's latest
 * news and categories with what was saved, and BootCompleteReceiver, which reschedules the alarms
 * after a restart. The alarms, bootReceiverState and categories helpers read state through the
 * application context, and tap clicks a preference's row as a user would. The Notification shared
 * preferences and the category table are read and written by both the settings screen and the
 * service.
 */
package com.belmebex.christuniversity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.widget.ListView;

import com.belmebex.christuniversity.database.DataBaseHelper;
import com.belmebex.christuniversity.model.DataBaseColumn;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

public class NotificationTest extends AppTestBase {

	static List<ScheduledAlarm> alarms() {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		return shadowOf(am).getScheduledAlarms();
	}

	static int bootReceiverState() {
		Context app = RuntimeEnvironment.getApplication();
		return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootCompleteReceiver.class));
	}

	/**
	 * Each row prints as id, type and status, where a checked category has status 1 and an
	 * unchecked one 0.
	 */
	static List<String> categories() {
		List<String> rows = new ArrayList<String>();
		for (DataBaseColumn c : DataBaseHelper.getInstance(RuntimeEnvironment.getApplication()).getAllRows()) {
			rows.add(c.get_id() + " " + c.get_event_type() + " " + c.get_event_status());
		}
		return rows;
	}

	/** Taps a preference's row as a person would. */
	static void tap(PreferenceFragment settings, Preference preference) {
		ListView list = (ListView) settings.getView().findViewById(android.R.id.list);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are matched by identity against the adapter's items, and every matching row is
			// clicked.
			if (list.getAdapter().getItem(i) == preference) {
				shadowOf(list).performItemClick(i);
			}
		}
	}

	@Test
	public void settingsDownloadCategoriesFilterNewsAndSwitchNotifications() throws Exception {
		// the first launch had no network, so the home screen stored no category
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The current network is saved so it can be restored once the main activity has been set
		// up offline.
		NetworkInfo network = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Restoring the network lets the settings screen download the categories itself.
		shadowOf(cm).setActiveNetworkInfo(network);

		pickDrawerEntry(activity, 7);
		Settings settings = (Settings) content(activity);
		// Categories arrive asynchronously, so the test waits for preference "3" before reading
		// any of them.
		waitFor(() -> settings.findPreference("3") != null);
		assertEquals("[1 Events 1, 3 Sports 1]", categories().toString());
		assertEquals("6", prefs("Notification").getString("newsId", ""));
		CheckBoxPreference sports = (CheckBoxPreference) settings.findPreference("3");
		assertEquals("Sports", sports.getTitle());
		assertTrue(sports.isChecked() && ((CheckBoxPreference) settings.findPreference("1")).isChecked());

		// Unchecking Sports sets its stored status to 0, and the news list then shows only Events
		// items, three of the five.
		tap(settings, sports);
		assertEquals("[1 Events 1, 3 Sports 0]", categories().toString());
		pickDrawerEntry(activity, 1);
		waitFor(() -> NewsListFragment.newsAndEvent.size() == 3);
		for (com.belmebex.christuniversity.model.NewsAndEvents news : NewsListFragment.newsAndEvent) {
			assertEquals("Events", news.getCategory());
		}

		pickDrawerEntry(activity, 7);
		Settings again = (Settings) content(activity);
		// The first tap turns notifications off, cancelling both alarms and disabling the boot
		// receiver. The second tap turns them back on.
		tap(again, again.findPreference("pref_NotificationEnabled_state"));
		assertEquals(0, alarms().size());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
		tap(again, again.findPreference("pref_NotificationEnabled_state"));
		assertEquals(2, alarms().size());
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
	}

	@Test
	public void scheduledRunPostsWhatIsNewOnce() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Seeds an older state: last news id 3, last category id 2, Events unchecked, and a
		// Placements category the server no longer lists.
		prefs("Notification").edit().putString("newsId", "3").putString("categoryId", "2").commit();
		DataBaseHelper db = DataBaseHelper.getInstance(app);
		db.inserIntoTable(new DataBaseColumn(1, "Events", 0));
		db.inserIntoTable(new DataBaseColumn(2, "Placements", 1));

		ServiceController<NotificationHandler> alarm = Robolectric.buildService(NotificationHandler.class,
				new Intent(app, NotificationHandler.class)).create().startCommand(0, 1);
		// The service saves the newest news id as it finishes, so the change to "6" marks the end
		// of the run.
		waitFor(() -> "6".equals(prefs("Notification").getString("newsId", "")));

		assertEquals("3", prefs("Notification").getString("categoryId", ""));
		// Placements is removed, Sports is added as checked, and Events keeps the user's unchecked
		// status.
		assertEquals("[1 Events 0, 3 Sports 1]", categories().toString());
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		List<String> posted = new ArrayList<String>();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			posted.add(shadowOf(n).getContentText().toString());
			Intent opens = shadowOf(n.contentIntent).getSavedIntent();
			assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
		}
		// The texts are sorted so the check does not depend on the order in which notifications
		// were posted.
		posted.sort(null);
		assertEquals("[\"Placements\" Category has been removed, \"Sports\" Category has been added, "
				+ "Cricket team selection]", posted.toString());

		nm.cancelAll();
		// A second start finds nothing newer than the saved ids, so it must empty its pending
		// lists and post nothing.
		alarm.startCommand(0, 2);
		NotificationHandler service = alarm.get();
		waitFor(() -> service.categoryUpNtf.isEmpty() && service.categoryDecNtf.isEmpty()
				&& service.notificationTitles.isEmpty());
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void bootSchedulesBothAlarmsForTheirNextTime() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// An action other than boot completed schedules nothing.
		new BootCompleteReceiver().onReceive(app, new Intent("android.intent.action.PACKAGE_ADDED"));
		assertEquals(0, alarms().size());

		long now = System.currentTimeMillis();
		new BootCompleteReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
		List<Integer> hours = new ArrayList<Integer>();
		for (ScheduledAlarm alarm : alarms()) {
			Calendar next = Calendar.getInstance();
			next.setTimeInMillis(alarm.getTriggerAtMs());
			// Hour and minute are packed as hour*100+minute, so 14:00 becomes 1400.
			hours.add(next.get(Calendar.HOUR_OF_DAY) * 100 + next.get(Calendar.MINUTE));
			// a time already past today comes tomorrow
			assertTrue(alarm.getTriggerAtMs() >= now - 1000 && alarm.getTriggerAtMs() <= now + AlarmManager.INTERVAL_DAY);
			assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		}
		hours.sort(null);
		assertEquals("[1400, 1900]", hours.toString());
	}

	@Test
	public void serviceStaysUntilItsDownloadIsDone() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		List<Runnable> held = holdDownloads();
		NotificationHandler service = Robolectric.buildService(NotificationHandler.class,
				new Intent(app, NotificationHandler.class)).create().startCommand(0, 1).get();
		// A short real sleep with the download held shows that the service has not stopped itself
		// early.
		Thread.sleep(300);
		assertFalse(shadowOf(service).isStoppedBySelf());

		runHeld(held);
		// The service stops with start id 1, the id passed to startCommand, and does so only after
		// the held download runs.
		waitFor(() -> shadowOf(service).getStopSelfId() == 1);
		assertEquals("6", prefs("Notification").getString("newsId", ""));
	}

	@Test
	public void leavingSettingsWhileCategoriesLoadDropsTheDownload() throws Exception {
		MainActivity activity = startMain();
		// Both stored categories are deleted, so opening Settings has to download them.
		DataBaseHelper.getInstance(activity).deleteCategory(1);
		DataBaseHelper.getInstance(activity).deleteCategory(3);
		List<Runnable> held = holdDownloads();
		pickDrawerEntry(activity, 7);
		mainController.pause().stop().destroy();
		runHeld(held);
		assertFalse(progressShowing());
		// The table stays empty, showing that a download finishing after the screen was destroyed
		// wrote nothing.
		assertEquals(0, categories().size());
	}
}
