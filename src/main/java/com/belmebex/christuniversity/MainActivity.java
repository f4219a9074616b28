/*
 * Hosts a navigation drawer and a content frame, and swaps a fragment into the frame for each
 * drawer row. Login state comes from the "authenticated" entry that LoginFragment writes to the
 * "MyPrefs" preferences. updateDrawer rebuilds the rows from that entry and caches it in
 * allReadyLogin. The drawer click listener uses that cached value to decide which rows open
 * directly and which send the user to the login row, and displayView maps a row to a fragment or
 * to the logout dialog. onCreate also sets up default preferences, the database helper and the
 * image loader, and clears notifications. The class handles the share menu item and requires a
 * second Back press to exit.
 */
package com.belmebex.christuniversity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.syrazo.revauniversity.R;
import com.belmebex.christuniversity.adapter.NavDrawerListAdapter;
import com.belmebex.christuniversity.database.DataBaseHelper;
import com.belmebex.christuniversity.model.NavDrawerDetails;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.ArrayList;

public class MainActivity extends Activity {

    private DrawerLayout mDrawerLayout;
    private ListView mDrawerList;
    private ActionBarDrawerToggle mDrawerToggle;
    /**
     * Set by the first Back press and cleared 2000 ms later by a posted Runnable.
     */
    private Boolean doubleBackToExitPressedOnce = false;

    /**
     * mDrawerTitle is shown while the drawer is open; mTitle is the current screen title, restored
     * when the drawer closes.
     */
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    /**
     * Drawer rows do not match these indices one to one: row 6 uses title 6 or 7 and row 7 uses
     * title 8. navMenuIcons is obtained again and recycled on every updateDrawer call.
     */
    private String[] navMenuTitles;
    private TypedArray navMenuIcons;

    private ArrayList<NavDrawerDetails> navDrawerItems;
    private NavDrawerListAdapter adapter;

    PendingIntent pi;
    AlarmManager am;
    Intent serviceIntent;

    SharedPreferences sharePreferences;
    public final String MyPREFERENCES = "MyPrefs";
    /**
     * null until read from preferences; after updateDrawer it is "" when no login was stored,
     * otherwise the stored "true" or "false".
     */
    String allReadyLogin = null;

    @Override
    public void invalidateOptionsMenu() {

        super.invalidateOptionsMenu();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Passing false applies the XML defaults only the first time, so values the user has
        // changed are kept.
        PreferenceManager.setDefaultValues(this, R.xml.preference, false);

        DataBaseHelper.getInstance(getBaseContext());
        // The image loader must be initialised before any fragment loads images through it.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));

        NotificationManager mNotificationManager = (NotificationManager)  getSystemService(Context.NOTIFICATION_SERVICE);
        // Clears all of this app's notifications whenever the activity is created.
        mNotificationManager.cancelAll();

        sharePreferences = getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);

        if (sharePreferences.contains("authenticated")) {
            allReadyLogin = sharePreferences.getString("authenticated",
                    "");
        }

        if (Build.VERSION.SDK_INT >= 11) {
            ColorDrawable colorDrawable = new ColorDrawable(Color.parseColor("#022e53"));
            ActionBar actionBar = getActionBar();
            actionBar.setBackgroundDrawable(colorDrawable);
            actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
        }

        // Both titles start as the activity's own title.
        mTitle = mDrawerTitle = getTitle();

        navMenuTitles = getResources().getStringArray(R.array.nav_drawer_items);
        navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mDrawerList = (ListView) findViewById(R.id.list_slidermenu);


        // The adapter keeps a reference to this list; updateDrawer refills the same list and
        // notifies the adapter instead of replacing it.
        navDrawerItems = new ArrayList<NavDrawerDetails>();
        mDrawerList.setOnItemClickListener(new SlideMenuClickListener());

        adapter = new NavDrawerListAdapter(getApplicationContext(),
                navDrawerItems);
        mDrawerList.setAdapter(adapter);

        // Must come after the adapter is set, because updateDrawer calls
        // adapter.notifyDataSetChanged.
        updateDrawer();

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);

        // Closing the drawer restores the screen title and tab mode when tabs exist; opening it
        // switches to standard mode so the tabs are hidden behind the drawer title.
        mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
                R.drawable.ic_drawer, R.string.app_name, R.string.app_name) {
            public void onDrawerClosed(View view) {

                getActionBar().setTitle(mTitle);

                if (getActionBar().getTabCount() > 0) {
                    getActionBar().setNavigationMode(
                            ActionBar.NAVIGATION_MODE_TABS);
                }

            }

            public void onDrawerOpened(View drawerView) {
                getActionBar().setTitle(mDrawerTitle);
                getActionBar().setNavigationMode(
                        ActionBar.NAVIGATION_MODE_STANDARD);

            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);

        // Only a fresh start opens row 0; after recreation the fragment manager restores the
        // fragment that was shown.
        if (savedInstanceState == null) {
            displayView(0);

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
	
        super.onSaveInstanceState(outState);
        // onCreate only checks whether the bundle is null, not this flag.
        outState.putBoolean("LastOpened", true);
    }

    /**
     * Rebuilds the eight drawer rows from preferences: row 0 greeting, rows 1 to 5 fixed titles
     * with icons 0 to 4, row 6 login or logout, row 7 settings using title and icon 8. It is
     * called from onCreate and by LoginFragment after a successful login.
     */
    public void updateDrawer() {
        navDrawerItems.clear();
        navMenuIcons = getResources().obtainTypedArray(R.array.nav_drawer_icons);

        sharePreferences = getSharedPreferences(MyPREFERENCES,
                Context.MODE_PRIVATE);

        // The "" default means no login has been stored, which shows the guest greeting and the
        // login row.
        allReadyLogin = sharePreferences.getString("authenticated", "");
        if (allReadyLogin != "" && allReadyLogin.equalsIgnoreCase("true")) {


            navDrawerItems.add(new NavDrawerDetails("Hi, "+sharePreferences.getString("userName", ""), navMenuIcons.getResourceId(7, -1)));
        } else
        {
            navDrawerItems.add(new NavDrawerDetails("Hi, Guest", navMenuIcons.getResourceId(7, -1)));
        }
        navDrawerItems.add(new NavDrawerDetails(navMenuTitles[1],
                navMenuIcons.getResourceId(0, -1))); // News
        navDrawerItems.add(new NavDrawerDetails(navMenuTitles[2],
                navMenuIcons.getResourceId(1, -1)));
        navDrawerItems.add(new NavDrawerDetails(navMenuTitles[3],
                navMenuIcons.getResourceId(2, -1)));
        navDrawerItems.add(new NavDrawerDetails(navMenuTitles[4],
                navMenuIcons.getResourceId(3, -1)));
        navDrawerItems.add(new NavDrawerDetails(navMenuTitles[5],
                navMenuIcons.getResourceId(4, -1))); // Time

        // Any stored value other than "false" shows logout; for example "true" gives logout, while
        // "false" or no entry gives login.
        if (allReadyLogin != "" && !allReadyLogin.equalsIgnoreCase("false")) {
            navDrawerItems.add(new NavDrawerDetails(navMenuTitles[7],
                    navMenuIcons.getResourceId(6, -1))); // logout
        } else {
            navDrawerItems.add(new NavDrawerDetails(navMenuTitles[6],
                    navMenuIcons.getResourceId(5, -1))); // login
        }

        navDrawerItems.add(new NavDrawerDetails(navMenuTitles[8],
                navMenuIcons.getResourceId(8, -1)));// settings

        // Recycle the typed array
        navMenuIcons.recycle();

        adapter.notifyDataSetChanged();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.main, menu);

        // The percent item uses a custom action view, so its clicks go to this listener, which
        // shows the "percent" preference with "0" as the default.
        MenuItem item = menu.findItem(R.id.action_bar_percent);
        item.getActionView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(
                        MainActivity.this,
                        "Aggregate Attendance is "
                                + sharePreferences.getString(
                                "percent", "0") + "%",
                        Toast.LENGTH_SHORT).show();
            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // toggle nav drawer on selecting action bar app icon/title
        if (mDrawerToggle.onOptionsItemSelected(item)) {

            return true;
        }
        // Handle action bar actions click
        switch (item.getItemId()) {

            case R.id.action_bar_percent:
                // Returning false leaves the item to its action view listener.
                return false;
            case R.id.menu_item_share:
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");

                // The subject depends on app_constant; at most one branch can match, and the share
                // text stays empty in every case.
                String app = getResources().getString(R.string.app_constant);
                String shareMessage = "";
                if (app.equalsIgnoreCase("Reva_University")) {
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            "REVA University ");
                    shareMessage = "";
                }
                if (app.equalsIgnoreCase("cim_lavasa")) {
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            "REVA University");
                    shareMessage = "";
                }
                if (app.equalsIgnoreCase("cim_ghaziabad")) {
                    sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                            "REVA University");
                    shareMessage = "";
                }


                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
                startActivity(Intent.createChooser(sharingIntent, "Share via"));
                return true;
            default:
                return false;
        }

    }

    /**
     * Builds a plain-text send intent with a fixed subject and empty text, without starting it.
     */
    public Intent createShareIntent() {
        // Create share intent
        Intent sharingIntent = new Intent(Intent.ACTION_SEND);
        sharingIntent.setType("text/plain");
        sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                "Reva University ");
        String shareMessage = "";
        sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareMessage);
        return sharingIntent;
    }

    @Override
    public View onCreateView(View parent, String name, Context context,
                             AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    /**
     * Gates protected rows by allReadyLogin. When it is "true", every row opens. When it is any
     * other value, rows 2 to 5 show "Login required" and open row 6. For example, a user who is
     * not logged in taps row 3 and gets the login screen. When it is null, only rows 0, 1 and 7
     * open; the rest go to row 6 with a toast unless row 6 itself was tapped.
     */
    private class SlideMenuClickListener implements
            ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            // display view for selected nav drawer item
            if (allReadyLogin != null) {
                if (allReadyLogin.equalsIgnoreCase("true")) {
                    displayView(position);
                } else {
                    if (1 < position && position < 6) {
                        Toast.makeText(getApplicationContext(), "Login required",
                                Toast.LENGTH_SHORT).show();
                        displayView(6);
                    } else {
                        displayView(position);
                    }
                }
            } else {
                if (position == 0 || position == 1 || position == 7) {
                    displayView(position);
                } else {
                    displayView(6);
                    if (position != 6) {
                        Toast.makeText(getApplicationContext(),
                                "Login required", Toast.LENGTH_SHORT).show();
                    }
                }
            }

        }
    }

    private void displayView(int position) {

        ActionBar actionbar = getActionBar();
        // Clears tabs left by the previous fragment before the next one is shown.
        actionbar.removeAllTabs();

        // update the main content by replacing fragments
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = new NewsListFragment();
                // Row 0 keeps the activity title, while row 1 shows the same news fragment under
                // its drawer title.
                setTitle(getTitle()); // for showing the heading
                break;
            case 1:
                fragment = new NewsListFragment();
                setTitle(navMenuTitles[position]);
                break;
            case 2:
                fragment = new AttendanceFragment();
                setTitle(navMenuTitles[position]);
                break;
            case 3:
                fragment = new AbsenceDetailsFragment();
                setTitle(navMenuTitles[position]);
                break;
            case 4:
                fragment = new MarksCardChoiceFragment();
                setTitle(navMenuTitles[position]);
                break;
            case 5:
                fragment = new TimeTableFragment();
                setTitle(navMenuTitles[position]);
                break;
            case 6:
                // When logged in, row 6 shows the logout dialog instead of a fragment; fragment
                // stays null, so the list selection is left unchanged and the drawer is closed
                // here.
                if (allReadyLogin.equalsIgnoreCase("true")) {
                    LogoutWithAlertFragment alert = new LogoutWithAlertFragment();
                    FragmentManager fm = getFragmentManager();
                    alert.show(fm, "Alert_Dialog");
                    mDrawerLayout.closeDrawer(mDrawerList);
                    break;
                } else {
                    fragment = new LoginFragment();
                    setTitle(navMenuTitles[6]);
                    break;
                }
            case 7:
                // Settings sits on row 7 but uses title index 8, matching updateDrawer.
                fragment = new Settings();
                setTitle(navMenuTitles[8]);
                break;
            default:
                break;
        }

        // Rows with no fragment, including the logout dialog and unknown positions, leave the
        // content and selection unchanged.
        if (fragment != null) {
            FragmentManager fragmentManager = getFragmentManager();
            fragmentManager.beginTransaction()
                    .replace(R.id.frame_container, fragment).commit();

            // update selected item, then close the drawer
            mDrawerList.setItemChecked(position, true);
            mDrawerList.setSelection(position);
            mDrawerLayout.closeDrawer(mDrawerList);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        // Pass any configuration change to the drawer toggle
        mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {

        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        mDrawerToggle.syncState();
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Stores the title so the drawer-close callback can restore it.
        mTitle = title;
        getActionBar().setTitle(mTitle);
    }

    @Override
    public void onBackPressed() {
        // A second press within the 2000 ms window performs the normal Back action.
        if (doubleBackToExitPressedOnce) {
            super.onBackPressed();
            return;
        }

        this.doubleBackToExitPressedOnce = true;
        Toast.makeText(this, "Tap Back Again to exit", Toast.LENGTH_SHORT)
                .show();

        // Resets the flag after 2000 ms, so a later single press only shows the toast again.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                doubleBackToExitPressedOnce = false;

            }
        }, 2000);
    }

}
