/*
 * Builds the news and events feed. Each row shows an item's title and an image loaded
 * asynchronously through Universal Image Loader. A leading top story gets a featured layout, and
 * every other item gets a generic layout with its category. The constructor picks display options
 * whose placeholder drawable depends on the app name. A shared listener fades in each image URI
 * only the first time it finishes loading. Read status, used to grey titles, is fetched from the
 * database helper on each bind, and every getView call inflates a new row.
 */
package com.belmebex.christuniversity.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.TextView;

import com.syrazo.revauniversity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.belmebex.christuniversity.database.DataBaseHelper;
import com.belmebex.christuniversity.model.NewsAndEvents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class NewsAndEventsListAdapter extends BaseAdapter {
	ArrayList<NewsAndEvents> newsAndEvents;
	Activity activity;
	LayoutInflater inflator;
	/**
	 * This is the library's singleton, which it requires to be initialised before displayImage
	 * runs.
	 */
	ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;
	private ImageLoadingListener imageListener;
	DataBaseHelper dbHelper;

	public NewsAndEventsListAdapter(Activity activity,ArrayList<NewsAndEvents> newsAndEvents, String appName) {
		this.newsAndEvents= newsAndEvents;
		this.activity= activity;
		inflator= LayoutInflater.from(activity.getApplicationContext());
		dbHelper= DataBaseHelper.getInstance(activity);
		
		// The default options use one drawable as the stub while loading, the image on failure and
		// the image for an empty URI. They also set ALPHA_8 bitmaps and enable memory and disk
		// caching.
		options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.christ_college_logo_big_transparent)
			.showStubImage(R.drawable.christ_college_logo_big_transparent)
			.showImageForEmptyUri(R.drawable.christ_college_logo_big_transparent)
			.resetViewBeforeLoading(false)
			.bitmapConfig(Bitmap.Config.ALPHA_8)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();
		
		// The match ignores case, so "CIM_Lavasa" also switches to the lavasa_spash_logo drawable.
		// The two checks are separate ifs, but a name can equal only one of them, so at most one
		// override replaces the default. A null appName throws here.
		if(appName.equalsIgnoreCase("cim_lavasa")){
			options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.lavasa_spash_logo)
			.showStubImage(R.drawable.lavasa_spash_logo)
			.showImageForEmptyUri(R.drawable.lavasa_spash_logo)
			.resetViewBeforeLoading(false)
			.bitmapConfig(Bitmap.Config.ALPHA_8)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();

		}
		if(appName.equalsIgnoreCase("cim_ghaziabad")){
			options = new DisplayImageOptions.Builder()
			.showImageOnFail(R.drawable.ghaziabad_splash_logo_new)
			.showStubImage(R.drawable.ghaziabad_splash_logo_new)
			.showImageForEmptyUri(R.drawable.ghaziabad_splash_logo_new)
			.resetViewBeforeLoading(false)
			.bitmapConfig(Bitmap.Config.ALPHA_8)
			.cacheInMemory(true)
			.cacheOnDisc(true)
			.build();

		}
		
		// Each adapter gets its own listener object, but the record of already shown images lives
		// in a static list shared by all of them.
		this.imageListener = new ImageDisplayListener();
	}

	@Override
	public int getCount() {
		return newsAndEvents.size();
	}

	public Object getItem(int position) {
		return null;
	}

	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View retval;
		
		// The featured layout is used only when all three conditions hold: position 0,
		// top_newsNumber 1 and show_at_top 1. For example, an item at position 0 with show_at_top
		// 0 falls through to the generic row.
		if(newsAndEvents.get(position).getTop_newsNumber()==1 && newsAndEvents.get(position).getShow_at_top()==1 && position==0) { 
			retval = inflator.inflate(R.layout.news_and_events_top_news_row, null);
			ImageView new_icon = (ImageView) retval.findViewById(R.id.top_news_image);
			TextView news_title = (TextView) retval.findViewById(R.id.top_event_title);
			new_icon.setScaleType(ScaleType.CENTER_CROP);
			imageLoader.displayImage(newsAndEvents.get(position).getIcon_url(),new_icon, options, imageListener);
			news_title.setText(newsAndEvents.get(position).getTitle());
		}
		else {
			retval = inflator.inflate(R.layout.new_and_events_generic_row, null);
			ImageView new_icon = (ImageView) retval.findViewById(R.id.icon_image);
			TextView news_title = (TextView) retval.findViewById(R.id.news_title);
			TextView news_category= (TextView) retval.findViewById(R.id.news_category);
			new_icon.setScaleType(ScaleType.FIT_XY);
			// Starts a short 100 ms fade on the row's image before loading begins. The listener
			// may add a 500 ms fade when the real bitmap arrives.
			FadeInBitmapDisplayer.animate(new_icon, 100);
			imageLoader.displayImage(newsAndEvents.get(position).getIcon_url(),new_icon, options, imageListener);
			news_title.setText(newsAndEvents.get(position).getTitle());

			// already read news are greyed out
			if(dbHelper.getNewsStatus(newsAndEvents.get(position).getNews_id())==1){ news_title.setTextColor(Color.GRAY); 
			}

			news_category.setText(newsAndEvents.get(position).getCategory());
		}
		return retval;
	}
	
	/**
	 * Fades an image in over 500 ms the first time its URI completes loading in any instance of
	 * this adapter. Later loads of the same URI, such as after scrolling back, show without the
	 * fade. A null bitmap is ignored and its URI is not recorded.
	 */
	private static class ImageDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so an image already faded in under one adapter instance is not faded again under
		 * another.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
