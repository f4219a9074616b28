/*
 * Tests the marks card flow. A logged-in student opens drawer entry 4, picks a regular or
 * supplementary semester from spinners filled by downloads, and taps Get result to open the
 * matching card activity. choiceScreen, card and rows are static helpers. card stores the opened
 * card's controller in cardController, so a test can later pause and destroy that card. The tests
 * cover what each card shows, the semester details saved to shared preferences, disabled choices
 * when nothing is available or the device is offline, a partial download failure, and downloads
 * that finish after their screens are gone.
 */
package com.belmebex.christuniversity;

import static com.belmebex.christuniversity.AttendanceTest.background;
import static com.belmebex.christuniversity.AttendanceTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.syrazo.revauniversity.R;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class MarksCardTest extends AppTestBase {

	/** The controller of the last card that card opened. */
	static ActivityController<? extends Activity> cardController;

	/**
	 * Returns only after the regular spinner has items, because the semester list arrives
	 * asynchronously after the drawer pick. Callers whose student has no regular result must not
	 * use it, since that wait would not be met.
	 */
	static MainActivity choiceScreen(String registerNo, String password) throws InterruptedException {
		MainActivity activity = loggedIn(registerNo, password);
		pickDrawerEntry(activity, 4);
		Spinner regular = (Spinner) activity.findViewById(R.id.RegularSemSpin);
		waitFor(() -> regular.getAdapter().getCount() > 0);
		return activity;
	}

	/** Picks a semester of the checked kind and taps "Get result"; the card that opens. */
	static Activity card(MainActivity activity, int spinnerId, int semester, Class<? extends Activity> kind) {
		((Spinner) activity.findViewById(spinnerId)).setSelection(semester);
		// Idling the main looper briefly lets the spinner's selection callback run before the
		// button reads the choice.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		activity.findViewById(R.id.getResultBtn).performClick();
		Intent opened = shadowOf(activity).getNextStartedActivity();
		assertEquals(kind.getName(), opened.getComponent().getClassName());
		// The card is built from the exact intent the choice screen started, so its extras are
		// what the app passed. Any earlier card in cardController is replaced without being
		// destroyed.
		cardController = Robolectric.buildActivity(kind, opened).setup();
		return cardController.get();
	}

	/**
	 * Builds one string per list row by rendering each row view and joining the given columns'
	 * texts. With subject, obtained, total and grade columns, a row reads "CS301(T) 78 100 A". An
	 * empty list gives an empty result.
	 */
	static List<String> rows(Activity card, int listId, int... columns) {
		ListView list = (ListView) card.findViewById(listId);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			String text = "";
			for (int column : columns) {
				// The separator goes only before the second and later columns, so no row starts
				// with a space.
				text += (text.isEmpty() ? "" : " ") + text(row, column);
			}
			rows.add(text);
		}
		return rows;
	}

	@Test
	public void choiceListsBothKindsAndStoresTheChosenSemester() throws Exception {
		MainActivity activity = choiceScreen("R21CS001", "asha@123");
		Spinner regular = (Spinner) activity.findViewById(R.id.RegularSemSpin);
		Spinner supplementary = (Spinner) activity.findViewById(R.id.SupplementarySpin);
		// Spinner labels keep a trailing space, so the expected texts do too.
		assertEquals("Sem3 (November 2025) ", regular.getAdapter().getItem(0));
		assertEquals("Sem4 (May 2026) ", regular.getAdapter().getItem(1));
		assertEquals("Sem4 (June 2026) ", supplementary.getAdapter().getItem(1));

		// Position 1 is "Sem4 (May 2026) ". Opening its card saves that semester's exam id,
		// semester number and batch under MyPrefsRegular.
		card(activity, R.id.RegularSemSpin, 1, RegularMarksCardActivity.class);
		assertEquals("102", prefs("MyPrefsRegular").getString("examId", ""));
		assertEquals("4", prefs("MyPrefsRegular").getString("semesterNo", ""));
		assertEquals("2021", prefs("MyPrefsRegular").getString("batch", ""));

		// Choosing the supplementary button swaps which spinner is visible, and the regular one
		// becomes GONE rather than just invisible.
		activity.findViewById(R.id.SupplementaryRB).performClick();
		assertEquals(View.VISIBLE, supplementary.getVisibility());
		assertEquals(View.GONE, regular.getVisibility());
		card(activity, R.id.SupplementarySpin, 1, SupplementaryMarkscardActivity.class);
		assertEquals("202", prefs("MyPrefsSupplementary").getString("examId", ""));
	}

	@Test
	public void studentWithoutSupplementaryExamCannotChooseIt() throws Exception {
		MainActivity activity = choiceScreen("R21CS002", "ravi#456");
		waitFor(() -> !activity.findViewById(R.id.SupplementaryRB).isEnabled());
		assertEquals(0, ((Spinner) activity.findViewById(R.id.SupplementarySpin)).getAdapter().getCount());
	}

	@Test
	public void regularCardShowsTotalsClassAndSubjects() throws Exception {
		Activity card = card(choiceScreen("R21CS001", "asha@123"), R.id.RegularSemSpin, 0,
				RegularMarksCardActivity.class);
		View screen = card.getWindow().getDecorView();
		// Marks load after the card opens, so the test waits for the first field to fill before
		// reading any of them.
		waitFor(() -> text(screen, R.id.ObtainedMarks).length() > 0);

		assertEquals("295", text(screen, R.id.ObtainedMarks));
		assertEquals("410", text(screen, R.id.TotalMarks));
		// 295 of 410 is 0.7195..., shown with two decimals as 71.95%.
		assertEquals("71.95%", text(screen, R.id.TotalPercent));
		assertEquals("GP: 7.71", text(screen, R.id.gradePoint));
		assertEquals("First Class with distinction", text(screen, R.id.Class));
		assertEquals(R.drawable.marks_card_green_grip, background(screen.findViewById(R.id.Class)));
		assertEquals("[CS301(T) 78 100 A, CS302(T) 66 100 B+, CS303(T) 71 100 A, CS301(P) 45 50 O, HS301 35 60 B]",
				rows(card, R.id.marksInReg, R.id.subjectInList, R.id.obtainedInList, R.id.totalInList,
						R.id.percentInList).toString());
		assertEquals("[CS301 Data Structures, CS302 Operating Systems, CS303 Computer Networks, "
				+ "HS301 Environmental Studies]", rows(card, R.id.listOfSubCandSubN, R.id.subCodeInListOfCard,
						R.id.subNameInListOfCard).toString());
	}

	@Test
	public void supplementaryCardShowsGradesAndWhetherItIsCompleted() throws Exception {
		MainActivity activity = choiceScreen("R21CS001", "asha@123");
		activity.findViewById(R.id.SupplementaryRB).performClick();
		Activity completed = card(activity, R.id.SupplementarySpin, 0, SupplementaryMarkscardActivity.class);
		View screen = completed.getWindow().getDecorView();
		waitFor(() -> text(screen, R.id.ClassInSupp).length() > 0);
		assertEquals("85 150 Completed", text(screen, R.id.ObtainedSupMarks) + " "
				+ text(screen, R.id.TotalSuppMarks) + " " + text(screen, R.id.ClassInSupp));
		assertEquals(R.drawable.marks_card_green_grip, background(screen.findViewById(R.id.ClassInSupp)));
		assertEquals("[CS302(T) 55 100 B, HS301 30 50 B+]", rows(completed, R.id.marksInSup, R.id.subjectInListSup,
				R.id.obtainedInListSup, R.id.totalInListSup, R.id.gradeInListSup).toString());
		// Only that the subject code list is filled is checked here, not what it holds.
		assertFalse(rows(completed, R.id.listOfSubCandSubNSup, R.id.subCodeInListOfCard).isEmpty());

		// Position 1 of the supplementary list is a failed exam, which gets the red background
		// instead of the green one.
		Activity failed = card(activity, R.id.SupplementarySpin, 1, SupplementaryMarkscardActivity.class);
		View failedScreen = failed.getWindow().getDecorView();
		waitFor(() -> text(failedScreen, R.id.ClassInSupp).length() > 0);
		assertEquals("Failed", text(failedScreen, R.id.ClassInSupp));
		assertEquals(R.drawable.marks_card_red_grip, background(failedScreen.findViewById(R.id.ClassInSupp)));
	}

	@Test
	public void withNothingToChooseGetResultOpensNoCard() throws Exception {
		// a student with no result yet
		MainActivity activity = loggedIn("R21CS003", "meera$789");
		pickDrawerEntry(activity, 4);
		waitFor(() -> !activity.findViewById(R.id.SupplementaryRB).isEnabled());
		RadioButton regular = (RadioButton) activity.findViewById(R.id.RegularRB);
		// With no result, the regular button is neither enabled nor preselected, so Get result has
		// nothing to open.
		assertFalse(regular.isEnabled() || regular.isChecked());
		activity.findViewById(R.id.getResultBtn).performClick();
		assertEquals("No Result available", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());

		// offline, nothing can be chosen either
		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline when the choice screen is opened a
		// second time.
		shadowOf(cm).setActiveNetworkInfo(null);
		ShadowToast.reset();
		pickDrawerEntry(activity, 4);
		assertFalse(((RadioButton) activity.findViewById(R.id.RegularRB)).isChecked());
		activity.findViewById(R.id.getResultBtn).performClick();
		assertEquals("No Result available", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void supplementaryListThatFailsShowsNoRegularSemester() throws Exception {
		MainActivity activity = loggedIn("R21CS001", "asha@123");
		List<Runnable> held = holdDownloads();
		pickDrawerEntry(activity, 4);
		// Only the first held download, the regular list, runs while the server is reachable.
		held.remove(0).run();
		// the server goes away after sending the regular list
		ServerSocket closed = new ServerSocket(0);
		// ServerSocket(0) claims a free port, and closing it leaves nothing listening there.
		// Pointing serverIP at that port makes the remaining downloads fail to connect, so it must
		// be set before they run.
		CommonSettings.serverIP = "127.0.0.1:" + closed.getLocalPort();
		closed.close();
		// The regular list keeps its two entries, while the failed supplementary download leaves
		// its spinner empty and its button disabled.
		runHeld(held);
		assertEquals(2, ((Spinner) activity.findViewById(R.id.RegularSemSpin)).getAdapter().getCount());
		assertEquals(0, ((Spinner) activity.findViewById(R.id.SupplementarySpin)).getAdapter().getCount());
		assertFalse(activity.findViewById(R.id.SupplementaryRB).isEnabled());
	}

	@Test
	public void leavingWhileMarksLoadDropsTheDownloads() throws Exception {
		MainActivity activity = choiceScreen("R21CS001", "asha@123");
		// Downloads started from here on are held, so each card and the choice screen can be torn
		// down while their downloads are still pending.
		List<Runnable> held = holdDownloads();
		card(activity, R.id.RegularSemSpin, 0, RegularMarksCardActivity.class);
		cardController.pause().stop().destroy();
		activity.findViewById(R.id.SupplementaryRB).performClick();
		card(activity, R.id.SupplementarySpin, 0, SupplementaryMarkscardActivity.class);
		cardController.pause().stop().destroy();
		pickDrawerEntry(activity, 4);
		mainController.pause().stop().destroy();

		// The held downloads are released only after every screen is destroyed, to check that late
		// results leave no progress dialog showing.
		runHeld(held);
		assertFalse(progressShowing());
	}
}
