/*
 * Pages through the details of the items held in NewsListFragment.newsAndEvent. Each page is a
 * NewsDetailsFragment for one index, and the pager starts at the "position" extra sent by the
 * caller. Because getCount reads the list size each time, that list must already be filled before
 * this activity opens.
 */
package com.belmebex.christuniversity;

import android.app.ActionBar;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.syrazo.revauniversity.R;

/**
 * Activity that pages through the details of the news items.
 */
public class NewsDetailsActivity extends FragmentActivity{

	SectionsPagerAdapter pageAdapter;
	static int position_clicked;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_details_activity);
	
		final ActionBar ab = getActionBar();
		ab.setDisplayHomeAsUpEnabled(true);
		ab.setDisplayUseLogoEnabled(false);
		ab.setTitle("News Details");
		
		// Falls back to index 1, the second item, when the caller sends no position.
		position_clicked = getIntent().getIntExtra("position", 1);
		
		
		pageAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
		
		
		ViewPager pager= (ViewPager) findViewById(R.id.pager);
		pager.setAdapter(pageAdapter);
		
		pager.setCurrentItem(position_clicked);
		
		
	}

	public class SectionsPagerAdapter extends FragmentStatePagerAdapter{

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return new NewsDetailsFragment(position);
		}

		@Override
		public int getItemPosition(final Object object) {
		    // Reporting every page as gone makes notifyDataSetChanged rebuild all pages rather
		    // than reuse them.
		    return POSITION_NONE;
		}
		
		@Override
		public int getCount() {
			return NewsListFragment.newsAndEvent.size();
		}
		
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Respond to the action bar's Up/Home button
			case android.R.id.home:
				// The Up button acts like Back and returns to the screen that opened the details.
				onBackPressed();
				return true;
		}
		return super.onOptionsItemSelected(item);
		
	}
	
}
