/*
 * Shows one news image full screen in a zoomable TouchImageView, using the URL and title extras
 * sent by NewsDetailsFragment. The image is loaded asynchronously through the shared ImageLoader
 * with a white logo as placeholder. A long press shows the title as a short toast near the top of
 * the screen.
 */
package com.belmebex.christuniversity;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.syrazo.revauniversity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.belmebex.christuniversity.custom.TouchImageView;

public class NewsImageEnlargedActivity extends Activity {

	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private ImageLoadingListener imageListener;
	TouchImageView newsEnlargedTouchImageView=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_image_enlarged);

		final ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayUseLogoEnabled(true);
		ab.setTitle("News Details Image");

		// The same logo covers loading, failure and an empty URL. A missing URL extra arrives as
		// null, so the placeholder is shown.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(
						R.drawable.christ_college_logo_white_transparent_med)
				.showStubImage(
						R.drawable.christ_college_logo_white_transparent_med)
				.showImageForEmptyUri(
						R.drawable.christ_college_logo_white_transparent_med)
				.cacheInMemory(true).cacheOnDisc(true)
				.resetViewBeforeLoading(false)
				.bitmapConfig(Bitmap.Config.ALPHA_8).build();

		Intent intent = getIntent();
		
		final String newsImageUrl=intent.getStringExtra("event_image_url");
		final String newsImageTitle=intent.getStringExtra("event_title");
		
		newsEnlargedTouchImageView=(TouchImageView) findViewById(R.id.news_enlarged_imagetouchview);
		// CENTER_CROP fills the view at the start; the user can then zoom and pan in the
		// TouchImageView.
		newsEnlargedTouchImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageLoader.displayImage(newsImageUrl, newsEnlargedTouchImageView, options, imageListener );
		
		newsEnlargedTouchImageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				
				Toast toast = Toast.makeText(getApplicationContext(), newsImageTitle, Toast.LENGTH_SHORT);
				// Placed at the top centre, 90 pixels down, so it stays clear of the image's
				// centre.
				toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0,90);
				toast.show();
				
				// Returning true consumes the long press so no other click handling follows.
				return true;
			}
		});
		
		
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The Up button only finishes this screen and goes back to the details pager.
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
}
