/*
 * Base for the Robolectric tests. Before each test it starts the local HTTP server once per JVM,
 * points CommonSettings.serverIP at it and clears singletons that outlive a test. Its static
 * helpers open MainActivity and wait for its news, tap drawer rows, fill the login form, and read
 * back drawer rows, preferences and the content fragment. They can also hold AsyncTask work so a
 * test can destroy the activity before a download finishes. waitFor is the shared synchronisation
 * step: it advances the main looper while real background threads run.
 */
package com.belmebex.christuniversity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.internal.view.menu.MenuBuilder;
import com.belmebex.christuniversity.database.DataBaseHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sun.net.httpserver.HttpServer;
import com.syrazo.revauniversity.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.UniversityServer;

/**
 * Points the app at the university server's stand-in and gives each test a fresh app state.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	/**
	 * Static, so one server serves every test in the JVM; nothing here stops it.
	 */
	private static HttpServer server;

	/** The controller of the last MainActivity that startMain made, to turn the phone with. */
	static ActivityController<MainActivity> mainController;

	@Before
	public void pointAtServer() throws Exception {
		if (server == null) {
			// Port 0 lets the system choose a free port, which the next line reads back.
			server = UniversityServer.start(0);
		}
		// Reset before every test because a test may repoint serverIP, for example at a closed
		// port.
		CommonSettings.serverIP = "127.0.0.1:" + server.getAddress().getPort();
		// singletons that would keep the previous test's application
		Field db = DataBaseHelper.class.getDeclaredField("sInstance");
		db.setAccessible(true);
		// The receiver can be null because the field is static.
		db.set(null, null);
		if (ImageLoader.getInstance().isInited()) {
			// Destroying the shared loader lets the app initialise it again for this test's
			// application.
			ImageLoader.getInstance().destroy();
		}
	}

	/** Runs the main thread until the condition holds, as background tasks finish. */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Bounded by real time, since downloads run on real threads that the looper clock does not
		// drive.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
			// Each turn moves the looper clock 10 ms, runs whatever is due, then sleeps 10 ms of
			// real time so background threads can progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		// and the frame that follows, which builds the action bar's menu
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		// Fails with "timed out" if the condition still does not hold after the bound.
		assertTrue("timed out", condition.getAsBoolean());
	}

	/** MainActivity as the splash opens it, with the home screen's news loaded. */
	static MainActivity startMain() throws InterruptedException {
		// setup() takes the activity through create, start, post-create, resume and visible.
		mainController = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity activity = mainController.get();
		// newsAndEvent is a static field of NewsListFragment, so every activity in the JVM shares
		// it.
		waitFor(() -> NewsListFragment.newsAndEvent != null && !NewsListFragment.newsAndEvent.isEmpty());
		return activity;
	}

	/** Holds back the app's downloads, as a slow server would, until runHeld runs them. */
	static List<Runnable> holdDownloads() {
		List<Runnable> held = new ArrayList<Runnable>();
		// Background work of each AsyncTask is appended to the list instead of running, so none of
		// it starts until runHeld.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
		return held;
	}

	/** Runs the held downloads in the order they were started, then what the main thread does with them. */
	static void runHeld(List<Runnable> held) {
		// Restores the normal executor first, so tasks started later, such as startMain's news
		// download, run as usual.
		ShadowPausedAsyncTask.reset();
		for (Runnable download : held) {
			download.run();
		}
		// Idling runs the results the finished tasks posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Whether a progress dialog the app opened is still open. */
	static boolean progressShowing() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}

	static void pickDrawerEntry(Activity activity, int position) {
		ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
		// Idling runs what the click posted, such as a fragment transaction or a dialog.
		shadowOf(drawer).performItemClick(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Fragment content(Activity activity) {
		return activity.getFragmentManager().findFragmentById(R.id.frame_container);
	}

	static String drawerRow(Activity activity, int position) {
		ListView drawer = (ListView) activity.findViewById(R.id.list_slidermenu);
		// Asks the adapter for a fresh row with no view to reuse, so the title can be read even
		// for rows that are off screen.
		View row = drawer.getAdapter().getView(position, null, drawer);
		return ((TextView) row.findViewById(R.id.title)).getText().toString();
	}

	/** Types the register number and password into the login screen and taps Login. */
	static void submitLogin(Activity activity, String registerNo, String password) {
		EditText registerNoField = (EditText) activity.findViewById(R.id.RegisterNo);
		EditText passwordField = (EditText) activity.findViewById(R.id.password);
		registerNoField.requestFocus();
		registerNoField.setText(registerNo);
		passwordField.requestFocus();
		// Robolectric's activity reports the focus it is told of
		shadowOf(activity).setCurrentFocus(activity.getWindow().getCurrentFocus());
		passwordField.setText(password);
		activity.findViewById(R.id.loginButton).performClick();
	}

	/** The home screen after logging in from the drawer, its news loaded again. */
	static MainActivity loggedIn(String registerNo, String password) throws InterruptedException {
		MainActivity activity = startMain();
		pickDrawerEntry(activity, 6);
		// Clearing the shared list first makes the wait end only on news loaded after login, not
		// on the news startMain already loaded.
		NewsListFragment.newsAndEvent.clear();
		submitLogin(activity, registerNo, password);
		waitFor(() -> !NewsListFragment.newsAndEvent.isEmpty());
		return activity;
	}

	/** The action bar's menu, made as the window makes it: the activity's and its fragments' items. */
	static Menu optionsMenu(Activity activity) {
		Menu menu = new MenuBuilder(activity);
		// FEATURE_OPTIONS_PANEL is the panel id under which the activity and its fragments add
		// their options items.
		activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		return menu;
	}

	static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}
}
