/*
 * Tests the news list on the home screen and the detail screens it opens, using the five items the
 * server returns. row renders a row view straight from the list adapter, and title reads that
 * row's headline. The checks cover the top-news row, the categories stored in the database, the
 * attendance badge for a logged-in student, greying of read news, the detail pager and enlarged
 * image, recreation of the detail screen, and a download that finishes after the main screen is
 * gone.
 */
package com.belmebex.christuniversity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belmebex.christuniversity.database.DataBaseHelper;
import com.belmebex.christuniversity.model.DataBaseColumn;
import com.syrazo.revauniversity.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class NewsTest extends AppTestBase {

	/**
	 * Asks the adapter for a new view with no view to reuse, so each call shows the current state
	 * of the item at that position.
	 */
	static View row(MainActivity activity, int position) {
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		return list.getAdapter().getView(position, null, list);
	}

	static String title(View row) {
		return ((TextView) row.findViewById(R.id.news_title)).getText().toString();
	}

	@Test
	public void homeListsTheCheckedCategoriesNewsTopNewsFirst() throws Exception {
		MainActivity activity = startMain();

		// Position 0 is drawn with the top-event layout, and later rows use the normal one with a
		// category label.
		assertEquals(5, NewsListFragment.newsAndEvent.size());
		assertEquals("University day celebrations",
				((TextView) row(activity, 0).findViewById(R.id.top_event_title)).getText().toString());
		assertEquals("Library timings extended", title(row(activity, 1)));
		assertEquals("Events", ((TextView) row(activity, 1).findViewById(R.id.news_category)).getText().toString());

		List<String> categories = new ArrayList<String>();
		for (DataBaseColumn category : DataBaseHelper.getInstance(activity).getAllRows()) {
			categories.add(category.get_id() + " " + category.get_event_type() + " " + category.get_event_status());
		}
		// Each stored category prints as id, type and status, and both start with status 1.
		assertEquals("[1 Events 1, 3 Sports 1]", categories.toString());
		// a guest has no attendance to show
		assertTrue(!optionsMenu(activity).findItem(R.id.action_bar_percent).isVisible());
	}

	@Test
	public void badgeShowsTheStudentsAggregateAttendance() throws Exception {
		MainActivity activity = loggedIn("R21CS001", "asha@123");

		// The badge's text and background come from the student's aggregate attendance, and
		// tapping it repeats the figure in a toast.
		MenuItem badge = optionsMenu(activity).findItem(R.id.action_bar_percent);
		TextView count = (TextView) badge.getActionView().findViewById(R.id.notif_count);
		assertEquals("Att. 86.96%", count.getText().toString());
		assertEquals(R.drawable.action_bar_percent_green, shadowOf(count.getBackground()).getCreatedFromResId());
		badge.getActionView().performClick();
		assertEquals("Aggregate Attendance is 86.96%", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void tappedNewsOpensItsDetailsAndIsGreyedAfterwards() throws Exception {
		MainActivity activity = startMain();
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The row is rendered again after the click, so the grey colour shows that the read state
		// is kept with the adapter's data, not only in the old view.
		assertNotEquals(Color.GRAY, ((TextView) row(activity, 2).findViewById(R.id.news_title)).getCurrentTextColor());

		shadowOf(list).performItemClick(2);
		Intent details = shadowOf(activity).getNextStartedActivity();
		assertEquals(NewsDetailsActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(Color.GRAY, ((TextView) row(activity, 2).findViewById(R.id.news_title)).getCurrentTextColor());

		NewsDetailsActivity pager = Robolectric.buildActivity(NewsDetailsActivity.class, details).setup().get();
		// The pager opens on the tapped position, and instantiateItem at that position returns the
		// page fragment to inspect.
		assertEquals(2, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
		NewsDetailsFragment page = (NewsDetailsFragment) pager.pageAdapter.instantiateItem(
				pager.findViewById(R.id.pager), 2);
		assertEquals("Applications for the 2027 programmes are open until the end of January.",
				((TextView) page.getView().findViewById(R.id.event_description_tv)).getText().toString());

		page.getView().findViewById(R.id.event_image).performClick();
		// The enlarged-image start is expected on the application's queue, not the activity's.
		Intent enlarged = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(NewsImageEnlargedActivity.class.getName(), enlarged.getComponent().getClassName());
		// The image URL is built from the current serverIP, so the expectation follows whatever
		// address the base class sets.
		assertEquals("http://" + CommonSettings.serverIP + "/api/images/events.png",
				enlarged.getStringExtra("event_image_url"));
		assertEquals("Admissions open for 2027", enlarged.getStringExtra("event_title"));

		NewsImageEnlargedActivity image = Robolectric.buildActivity(NewsImageEnlargedActivity.class, enlarged)
				.setup().get();
		image.findViewById(R.id.news_enlarged_imagetouchview).performLongClick();
		assertEquals("Admissions open for 2027", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reCreatedNewsDetailsKeepEachPagesNews() throws Exception {
		MainActivity activity = startMain();
		shadowOf((ListView) activity.findViewById(android.R.id.list)).performItemClick(2);
		ActivityController<NewsDetailsActivity> details = Robolectric.buildActivity(NewsDetailsActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		// as when the phone's language changes
		details.recreate();
		// The pager is read again from the controller, because recreate replaces the activity
		// instance and its adapter.
		NewsDetailsActivity pager = details.get();
		NewsDetailsFragment page = (NewsDetailsFragment) pager.pageAdapter.instantiateItem(
				pager.findViewById(R.id.pager), 2);
		assertEquals("Applications for the 2027 programmes are open until the end of January.",
				((TextView) page.getView().findViewById(R.id.event_description_tv)).getText().toString());
	}

	@Test
	public void leavingWhileNewsLoadDropsTheDownload() throws Exception {
		// Downloads are held from the start, so the main activity is destroyed before its news
		// arrives, and the late result must not show progress.
		List<Runnable> held = holdDownloads();
		Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
		runHeld(held);
		assertFalse(progressShowing());
	}
}
