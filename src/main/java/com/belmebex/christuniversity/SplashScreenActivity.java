/*
 * Shows the splash layout and swaps in a different logo when the app_constant string matches
 * either of two values. After a 2000 ms wait on a background thread it opens MainActivity and
 * finishes. onDestroy interrupts that thread, so leaving early cancels the launch.
 */
package com.belmebex.christuniversity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.widget.ImageView;

import com.syrazo.revauniversity.R;
import com.belmebex.christuniversity.custom.Utils;

public class SplashScreenActivity extends Activity {

	Thread background;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_screen);
		String appName = getResources().getString(R.string.app_constant);

		// The match ignores case. getIdentifier looks up the drawable by name at run time instead
		// of through a generated R field.
		if (appName.equalsIgnoreCase("cim_lavasa")) {
			String uri = "@drawable/lavasa_spash_logo";
			int imageResource = getResources().getIdentifier(uri, null,
					getPackageName());

			ImageView imageView = (ImageView) findViewById(R.id.splash_logo);
			Drawable res = getResources().getDrawable(imageResource);
			imageView.setImageDrawable(res);
        }

        if (appName.equalsIgnoreCase("cim_ghaziabad")) {
            String uri = "@drawable/ghaziabad_splash_logo_new";
            int imageResource = getResources().getIdentifier(uri, null,
                    getPackageName());

            ImageView imageView = (ImageView) findViewById(R.id.splash_logo);
            Drawable res = getResources().getDrawable(imageResource);
            imageView.setImageDrawable(res);
        }

		// Waits 2000 ms off the UI thread, then opens MainActivity. finish() removes the splash
		// screen from the back stack. Leaving the splash before then interrupts the wait.
		background = new Thread() {
			public void run() {

				try {

					sleep(2000);

					Intent i = new Intent(getBaseContext(), MainActivity.class);
					startActivity(i);

					finish();
				} catch (InterruptedException e) {
					// An interrupt from onDestroy lands here, so MainActivity is not started and
					// the splash is not finished again.
					Utils.handleException(e);
				}
			}

		};

		background.start();

	}

	@Override
	protected void onDestroy() {
		// Interrupting the sleeping thread ends the wait before MainActivity is opened.
		background.interrupt();
		super.onDestroy();
	}
}
