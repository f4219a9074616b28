/*
 * Drives login and logout through drawer entry 6 against the local HTTP server. It covers a right
 * password, each kind of failed login, the Yes/No logout alert, and an activity destroyed while
 * the login reply is still pending.
 */
package com.belmebex.christuniversity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import java.net.ServerSocket;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTestBase {

	@Test
	public void rightPasswordGreetsTheStudentAndShowsHome() throws Exception {
		// The ids the server sends for this student are stored as strings in MyPrefs, which the
		// assertions read back.
		MainActivity activity = loggedIn("R21CS001", "asha@123");
		assertEquals("Hi, Asha Rao", drawerRow(activity, 0));
		assertEquals("Logout", drawerRow(activity, 6));
		assertTrue(content(activity) instanceof NewsListFragment);
		assertEquals("1", prefs("MyPrefs").getString("userStudentId", ""));
		assertEquals("10", prefs("MyPrefs").getString("userClassId", ""));
	}

	@Test
	public void failedLoginsSayWhy() throws Exception {
		MainActivity activity = startMain();
		pickDrawerEntry(activity, 6);

		// No wait is needed here because the toast for each empty field is already showing when
		// the assertion runs.
		submitLogin(activity, "", "asha@123");
		assertEquals("Please enter the Register No", ShadowToast.getTextOfLatestToast());
		submitLogin(activity, "R21CS001", "");
		assertEquals("Please enter the Password", ShadowToast.getTextOfLatestToast());

		submitLogin(activity, "R21CS001", "wrong");
		// The "authenticated" key appears even for a rejected password, so its presence marks the
		// point where the reply has been handled.
		waitFor(() -> prefs("MyPrefs").contains("authenticated"));
		assertEquals("Register No. or Password is not correct", ShadowToast.getTextOfLatestToast());
		assertEquals("Hi, Guest", drawerRow(activity, 0));

		// Binding port 0 gets a free port, and closing it leaves nothing listening there, so the
		// login connection fails and the Server Offline alert appears. The next test's setup
		// points serverIP back at the server.
		ServerSocket closed = new ServerSocket(0);
		CommonSettings.serverIP = "127.0.0.1:" + closed.getLocalPort();
		closed.close();
		submitLogin(activity, "R21CS001", "asha@123");
		waitFor(() -> "Server Offline".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));

		ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network the alert is already shown when checked, no wait is needed, and
		// no student id was ever stored.
		shadowOf(cm).setActiveNetworkInfo(null);
		submitLogin(activity, "R21CS001", "asha@123");
		assertEquals("No Internet Connection", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertFalse(prefs("MyPrefs").contains("userStudentId"));
	}

	@Test
	public void logoutAsksThenSignsOut() throws Exception {
		MainActivity activity = loggedIn("R21CS001", "asha@123");

		pickDrawerEntry(activity, 6);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Hi, Asha Rao", drawerRow(activity, 0));

		pickDrawerEntry(activity, 6);
		AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Do you want to logout?", ((TextView) confirm.findViewById(android.R.id.message)).getText().toString());
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertFalse(prefs("MyPrefs").contains("authenticated"));
		assertFalse(prefs("MyPrefs").contains("userStudentId"));
		assertEquals("Hi, Guest", drawerRow(activity, 0));
		assertEquals("Login", drawerRow(activity, 6));
		assertTrue(content(activity) instanceof NewsListFragment);
	}

	@Test
	public void leavingWhileSigningInDropsTheReply() throws Exception {
		MainActivity activity = startMain();
		pickDrawerEntry(activity, 6);
		List<Runnable> held = holdDownloads();
		submitLogin(activity, "R21CS001", "asha@123");
		// Destroys the activity while the login download waits, then lets it finish; the test
		// passes if the late reply throws nothing and leaves no progress dialog open.
		mainController.pause().stop().destroy();
		runHeld(held);
		assertFalse(progressShowing());
	}
}
