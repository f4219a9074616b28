/*
 * Shows one news item's description and image, chosen by its index in
 * NewsListFragment.newsAndEvent. The pager in NewsDetailsActivity creates it through the position
 * constructor, which also saves the index in the arguments. onCreateView reads the index back from
 * there and looks up the item in the shared list. Tapping the image opens
 * NewsImageEnlargedActivity with that item's image URL and title.
 */
package com.belmebex.christuniversity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.syrazo.revauniversity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.belmebex.christuniversity.custom.LockableScrollView;
import com.belmebex.christuniversity.database.DataBaseHelper;

@SuppressLint("ValidFragment")
public class NewsDetailsFragment extends Fragment {

	
	ImageLoader imageLoader = ImageLoader.getInstance();
	TextView t_description;
	ImageView imageView;
	private ImageLoadingListener imageListener;
	
	private int position;
	
	DataBaseHelper dbHelper;
	
	public NewsDetailsFragment(){}
	
	/**
	 * The position overload is the one NewsDetailsActivity's pager uses.
	 */
	public NewsDetailsFragment(int position){
		this.position = position;
		dbHelper = DataBaseHelper.getInstance(getActivity());
		// kept in the arguments, which a re-created page gets back through the empty constructor
		Bundle args = new Bundle();
		args.putInt("position", position);
		setArguments(args);
	}
	
	DisplayImageOptions options;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.news_details_fragment, container,
				false);
		// The default logo is shown while loading, on failure and for an empty URL. Images are
		// cached in memory and on disc and decoded as ALPHA_8.
		options = new DisplayImageOptions.Builder()
				.showImageOnFail(R.drawable.christ_college_logo_big_transparent)
				.showStubImage(R.drawable.christ_college_logo_big_transparent)
				.showImageForEmptyUri(R.drawable.christ_college_logo_big_transparent)
				
				
				.cacheInMemory(true).cacheOnDisc(true)
				.resetViewBeforeLoading(false)
				.bitmapConfig(Bitmap.Config.ALPHA_8).build();

		
		
		// The app_constant string resource picks a different placeholder logo for two specific
		// builds. The values compared are distinct, so at most one of the two blocks replaces the
		// default options.
		String appName = getResources().getString(R.string.app_constant);
		if (appName.equalsIgnoreCase("cim_lavasa")) {
			options = new DisplayImageOptions.Builder()
					.showImageOnFail(
							R.drawable.lavasa_spash_logo)
					.showStubImage(R.drawable.lavasa_spash_logo)
					.showImageForEmptyUri(
							R.drawable.lavasa_spash_logo)
					.cacheInMemory(true).cacheOnDisc(true)
					.resetViewBeforeLoading(false)
					.bitmapConfig(Bitmap.Config.ALPHA_8)
					.build();

		} 
		if (appName.equalsIgnoreCase("cim_ghaziabad")) {
			options = new DisplayImageOptions.Builder()
					.showImageOnFail(
							R.drawable.ghaziabad_splash_logo_new)
					.showStubImage(
							R.drawable.ghaziabad_splash_logo_new)
					.showImageForEmptyUri(
							R.drawable.ghaziabad_splash_logo_new)
					.cacheInMemory(true).cacheOnDisc(true)
					.resetViewBeforeLoading(false)
					.bitmapConfig(Bitmap.Config.ALPHA_8)
					.build();

		}

		
		if (getArguments() != null) {
			// Preferred over the field, since it also survives when the system re-creates the page
			// through the empty constructor.
			position = getArguments().getInt("position");
		}
		LockableScrollView lockableScrollView=(LockableScrollView) rootView.findViewById(R.id.news_details_sv);
		t_description = (TextView) rootView.findViewById(R.id.event_description_tv);
		imageView = (ImageView) rootView.findViewById(R.id.event_image);
		
		// The index must lie within the shared list; an index outside it throws before the view is
		// returned.
		t_description.setText(NewsListFragment.newsAndEvent.get(position).getDescription());
		
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		imageLoader.displayImage(NewsListFragment.newsAndEvent.get(position).getEvent_url(), imageView, options, imageListener );
		
		lockableScrollView.setScrollingEnabled(true);
		
		
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				

				// The URL and title are passed as extras so the enlarged screen does not need the
				// shared list.
				Intent intent = new Intent(getActivity().getApplicationContext(), NewsImageEnlargedActivity.class);
				intent.putExtra("event_image_url", NewsListFragment.newsAndEvent.get(position).getEvent_url());
				intent.putExtra("event_title", NewsListFragment.newsAndEvent.get(position).getTitle());
				
				
				startActivity(intent);
			}
		});
		
		return rootView;
	}

}
