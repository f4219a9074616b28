/*
 * Hosts the supplementary marks card screen. It sets the marks_card layout, enables the action
 * bar's Up arrow, and places a new SupplementaryMarksCardFragment in frame_container_for_result;
 * that fragment casts its host to this class.
 */
package com.belmebex.christuniversity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.MenuItem;

import com.syrazo.revauniversity.R;

public class SupplementaryMarkscardActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.marks_card);
        final ActionBar actionBar = getActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);

        Fragment fragment = new SupplementaryMarksCardFragment();
        FragmentManager fragmentManager = getFragmentManager();
        // Runs on every onCreate, so after a recreation any restored fragment is replaced by a
        // fresh one, which reloads the data.
        fragmentManager.beginTransaction()
                .replace(R.id.frame_container_for_result, fragment).commit();


	}
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnVal;
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Up behaves exactly like the Back key.
                onBackPressed();
                returnVal = true;
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
        }
        return returnVal;
    }

    @Override
    public void onBackPressed() {
        // Only delegates to the default back handling.
        super.onBackPressed();
    }

}
