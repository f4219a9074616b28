/*
 * Hosts RegularMarksCardFragment in the marks-card layout and turns on the action bar's up button,
 * which behaves like back.
 */
package com.belmebex.christuniversity;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.MenuItem;

import com.syrazo.revauniversity.R;

public class RegularMarksCardActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marks_card);
		getActionBar().setDisplayHomeAsUpEnabled(true);

		Fragment fragment = new RegularMarksCardFragment();
		FragmentManager fragmentManager = getFragmentManager();
		// replace rather than add, so the container holds only this fragment.
		fragmentManager.beginTransaction().replace(R.id.frame_container_for_result, fragment).commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// app icon in action bar clicked; go back
		boolean result = true;
		switch (item.getItemId()) {
		// The up button is routed to onBackPressed, closing this activity like the back key.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}
