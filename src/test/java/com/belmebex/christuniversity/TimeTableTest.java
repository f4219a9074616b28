/*
 * Drives the time table screen, drawer entry 5: it must show seven day tabs opened at today's tab,
 * list a picked day's periods and lose its tabs when another entry is chosen, keep tabs, selection
 * and rows through a landscape change on the same activity, and show no progress when a held
 * download finishes after the activity is destroyed.
 */
package com.belmebex.christuniversity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.content.res.Configuration;
import android.os.Looper;

import com.syrazo.revauniversity.R;

import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;

public class TimeTableTest extends AppTestBase {

	@Test
	public void dayTabsListTheDaysPeriodsInOrder() throws Exception {
		MainActivity activity = loggedIn("R21CS001", "asha@123");
		pickDrawerEntry(activity, 5);
		ActionBar bar = activity.getActionBar();
		assertEquals(7, bar.getTabCount());
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		// Sunday is the week's first day for Calendar, the last tab here
		int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
		waitFor(() -> bar.getSelectedTab() != null);
		assertEquals(today, bar.getSelectedTab().getPosition());

		bar.selectTab(bar.getTabAt(0));
		// Idling the main looper runs what the tab change posted, so the rows read below are
		// Monday's.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Mon", bar.getSelectedTab().getText());
		assertEquals(Arrays.asList("P1 Data Structures CS301 09:00 -09:50 (A) 204",
				"P2 Operating Systems CS302 10:00 -10:50 (A) 204",
				"P3 Computer Networks CS303 11:00 -11:50 --- "),
				MarksCardTest.rows(activity, R.id.TimeTable, R.id.period, R.id.subject, R.id.subCode, R.id.time,
						R.id.timeEnd, R.id.block, R.id.roomNo));

		pickDrawerEntry(activity, 1);
		assertEquals(0, bar.getTabCount());
	}

	@Test
	public void turningThePhoneKeepsTheDayTabsAndPeriods() throws Exception {
		MainActivity activity = loggedIn("R21CS001", "asha@123");
		pickDrawerEntry(activity, 5);
		ActionBar bar = activity.getActionBar();
		waitFor(() -> bar.getSelectedTab() != null);
		bar.selectTab(bar.getTabAt(2));
		shadowOf(Looper.getMainLooper()).idle();

		Configuration landscape = new Configuration(activity.getResources().getConfiguration());
		landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
		mainController.configurationChange(landscape);
		shadowOf(Looper.getMainLooper()).idle();

		// assertSame proves the configuration change did not recreate the activity.
		assertSame(activity, mainController.get());
		assertEquals(7, bar.getTabCount());
		assertEquals(2, bar.getSelectedTab().getPosition());
		assertEquals(Arrays.asList("P1 Operating Systems", "P2 Environmental Studies"),
				MarksCardTest.rows(activity, R.id.TimeTable, R.id.period, R.id.subject));
	}

	@Test
	public void leavingWhileTheTimeTableLoadsDropsTheDownload() throws Exception {
		MainActivity activity = loggedIn("R21CS001", "asha@123");
		List<Runnable> held = holdDownloads();
		pickDrawerEntry(activity, 5);
		mainController.pause().stop().destroy();
		// The held downloads run only after the activity is destroyed, so the progress check
		// covers a result arriving late.
		runHeld(held);
		assertFalse(progressShowing());
	}
}
