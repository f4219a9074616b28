/*
 * Runs the start-up path the launcher would take and prints the server address, the main screen's
 * title, each drawer row and each news row. It waits for the splash to queue its hand-off, builds
 * the main activity from that intent, and waits for the news list to load before printing.
 */
package com.belmebex.christuniversity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.syrazo.revauniversity.R;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Starts the app as its launcher would, under Robolectric, against the server's stand-in, and
 * prints what the screen shows. Not part of the test run: the README's start command runs it.
 */
public class StartApp extends AppTestBase {

	@Test
	public void start() throws Exception {
		System.out.println("Server stand-in at http://" + CommonSettings.serverIP + "/" + CommonSettings.API_NAME + "/");
		SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		System.out.println("Splash screen shown; waiting for it to open the app");
		waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null);
		Intent next = shadowOf(splash).getNextStartedActivity();
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		// The null check is needed because the static list may not be set until the first download
		// returns.
		waitFor(() -> NewsListFragment.newsAndEvent != null && !NewsListFragment.newsAndEvent.isEmpty());

		System.out.println("Screen: " + main.getActionBar().getTitle());
		ListView drawer = (ListView) main.findViewById(R.id.list_slidermenu);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
			System.out.println("  drawer: " + drawerRow(main, i));
		}
		ListView news = (ListView) main.findViewById(android.R.id.list);
		for (int i = 0; i < news.getAdapter().getCount(); i++) {
			View row = news.getAdapter().getView(i, null, news);
			TextView top = (TextView) row.findViewById(R.id.top_event_title);
			// Only the top-news row has a top_event_title view, so its presence decides which form
			// is printed.
			System.out.println(top != null ? "  top news: " + top.getText()
					: "  news: " + ((TextView) row.findViewById(R.id.news_title)).getText() + " ("
							+ ((TextView) row.findViewById(R.id.news_category)).getText() + ")");
		}
	}
}
