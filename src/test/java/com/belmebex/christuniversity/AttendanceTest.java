/*
 * Checks the attendance and absence screens that drawer rows 2 and 3 open after login. It covers
 * the totals and the colour of their circles, the subject groups and their class-type rows, and
 * the dialog listing a date's absent periods. It also checks that destroying the activity while
 * these downloads are held leaves no progress dialog.
 */
package com.belmebex.christuniversity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.syrazo.revauniversity.R;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AttendanceTest extends AppTestBase {

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static int background(View view) {
		// Robolectric records the resource id each drawable was created from, so a circle can be
		// compared by id rather than by pixels.
		return shadowOf(view.getBackground()).getCreatedFromResId();
	}

	@Test
	public void attendanceShowsTotalsAndSubjects() throws Exception {
		MainActivity activity = loggedIn("R21CS001", "asha@123");
		pickDrawerEntry(activity, 2);
		// The percentage text is empty until the reply is shown, so non-empty text means the
		// screen has been filled.
		waitFor(() -> text(activity.getWindow().getDecorView(), R.id.AttTotPerc).length() > 0);

		View screen = content(activity).getView();
		assertEquals("120", text(screen, R.id.AttTotAtte));
		assertEquals("138", text(screen, R.id.AttTotCondu));
		// 120 of 138 is 86.956…%, shown to two decimals as 86.96%; that is at least 85, so the
		// circle is green.
		assertEquals("86.96%", text(screen, R.id.AttTotPerc));
		assertEquals(R.drawable.green_circle, background(screen.findViewById(R.id.AttTotPerc)));

		ExpandableListView subjects = (ExpandableListView) screen.findViewById(R.id.attendanceElist);
		ExpandableListAdapter adapter = subjects.getExpandableListAdapter();
		// Each group is a subject with its percentage, and each child a class type with
		// percentage, attended and conducted counts.
		assertEquals(4, adapter.getGroupCount());
		View dataStructures = adapter.getGroupView(0, false, null, subjects);
		assertEquals("Data Structures", text(dataStructures, R.id.lblListHeaderWithSubN));
		assertEquals("90.00%", text(dataStructures, R.id.lblListHeaderWithPercent));
		assertEquals(2, adapter.getChildrenCount(0));
		View practical = adapter.getChildView(0, 1, true, null, subjects);
		assertEquals("Practical 90.00% 18 20", text(practical, R.id.AttSubTypeName) + " "
				+ text(practical, R.id.AttSubTypePerc) + " " + text(practical, R.id.AttSubTypeAttend) + " "
				+ text(practical, R.id.AttSubTypeCond));
		assertEquals("Extra Curricular", text(adapter.getGroupView(3, false, null, subjects), R.id.lblListHeaderWithSubN));
		assertEquals("Other", text(adapter.getChildView(3, 0, true, null, subjects), R.id.AttSubTypeName));
	}

	@Test
	public void totalsAreRedBelow75YellowBelow85AndGreenAbove() throws Exception {
		MainActivity activity = loggedIn("R21CS002", "ravi#456");
		pickDrawerEntry(activity, 2);
		waitFor(() -> text(activity.getWindow().getDecorView(), R.id.AttTotPerc).length() > 0);
		AttendanceFragment attendance = (AttendanceFragment) content(activity);
		// This student's overall attendance from the server is below 75%, so the circle is red
		// from the start.
		assertEquals(R.drawable.red_circle, background(activity.findViewById(R.id.AttTotPerc)));

		// Values on each side of the 75 and 85 bounds: 74.99 is red, exactly 75 and 84.99 are
		// yellow, and exactly 85 is green, so each bound goes to the higher colour.
		String[] percentages = { "74.99", "75", "84.99", "85" };
		int[] circles = { R.drawable.red_circle, R.drawable.yellow_circle, R.drawable.yellow_circle,
				R.drawable.green_circle };
		for (int i = 0; i < percentages.length; i++) {
			attendance.attendanceParamenter.clear();
			// Hand-made replies go straight to onPostExecute on the main thread, testing the
			// colour rule without the server.
			attendance.new AttendanceJson().onPostExecute("{\"TotalClasses\":\"100\",\"totalClassesPresent\":\"75\","
					+ "\"TotalPercentage\":\"" + percentages[i] + "\",\"AllCodes\":[]}");
			assertEquals(percentages[i], circles[i], background(activity.findViewById(R.id.AttTotPerc)));
			// The attended-count view takes the same circle as the percentage.
			assertEquals(circles[i], background(activity.findViewById(R.id.AttTotAtte)));
		}
		// a reply without the total leaves the last totals in place
		attendance.attendanceParamenter.clear();
		attendance.new AttendanceJson().onPostExecute("{\"TotalClasses\":\"100\",\"totalClassesPresent\":\"75\","
				+ "\"AllCodes\":[]}");
		// The last reply's "85" is shown as sent with a percent sign added, not padded to two
		// decimals.
		assertEquals("85%", text(activity.getWindow().getDecorView(), R.id.AttTotPerc));
	}

	@Test
	public void absenceDatesOpenTheirPeriods() throws Exception {
		MainActivity activity = loggedIn("R21CS001", "asha@123");
		pickDrawerEntry(activity, 3);
		ListView days = (ListView) activity.findViewById(R.id.Absence);
		// The absence list fills after its download, so the test waits for three rows before
		// reading one.
		waitFor(() -> days.getAdapter().getCount() == 3);
		View second = days.getAdapter().getView(1, null, days);
		assertEquals("2026-11-09 Monday 2", text(second, R.id.DateVal) + " " + text(second, R.id.DayVal) + " "
				+ text(second, R.id.NoOfPeriodAbsentVal));

		shadowOf(days).performItemClick(1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog is titled with the clicked row's date, and its ListView of periods loads
		// separately, hence the second wait.
		assertEquals("2026-11-09", shadowOf(dialog).getTitle());
		ListView periods = (ListView) shadowOf(dialog).getView();
		waitFor(() -> periods.getAdapter().getCount() == 2);
		View regular = periods.getAdapter().getView(0, null, periods);
		View coCurricular = periods.getAdapter().getView(1, null, periods);
		assertEquals("4 CS302", text(regular, R.id.PeriodVal) + " " + text(regular, R.id.CodeVal));
		assertEquals("5 CS303", text(coCurricular, R.id.PeriodVal) + " " + text(coCurricular, R.id.CodeVal));
		// A regular period keeps a transparent background, while a co-curricular one takes the
		// absDetailsDialogCoCur colour.
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) regular.getBackground()).getColor());
		assertEquals(activity.getResources().getColor(R.color.absDetailsDialogCoCur),
				((ColorDrawable) coCurricular.getBackground()).getColor());
	}

	@Test
	public void leavingWhileAttendanceOrAbsencesLoadDropsTheDownloads() throws Exception {
		MainActivity activity = loggedIn("R21CS001", "asha@123");
		pickDrawerEntry(activity, 3);
		ListView days = (ListView) activity.findViewById(R.id.Absence);
		waitFor(() -> days.getAdapter().getCount() == 3);
		// Downloads are held only once the absence list has loaded, so just the periods request
		// started by the click is held.
		List<Runnable> held = holdDownloads();
		shadowOf(days).performItemClick(1);
		mainController.pause().stop().destroy();
		runHeld(held);

		// runHeld restored the normal executor, so the new activity's news loads before downloads
		// are held again.
		activity = startMain();
		held = holdDownloads();
		pickDrawerEntry(activity, 2);
		mainController.pause().stop().destroy();
		runHeld(held);
		// Only the attendance case is asserted here; the absence case passes if its late reply
		// runs without throwing.
		assertFalse(progressShowing());
	}
}
