/*
 * Loads the news-and-events feed into a list screen and keeps an attendance badge in the action
 * bar. When the fragment's activity is created, it checks connectivity and the category tables,
 * then starts NewsAndEventsJson. That task shows a blocking progress dialog, downloads the JSON,
 * and hands it to parseJson on the UI thread. parseJson refills the shared newsAndEvent list,
 * records categories and news ids in DataBaseHelper, and stores the attendance percentage. The
 * adapter and the options menu are then refreshed from that state. On the very first launch it
 * also schedules two daily alarms for NotificationHandler.
 */
package com.belmebex.christuniversity;

import android.app.ActionBar;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.syrazo.revauniversity.R;
import com.belmebex.christuniversity.adapter.NewsAndEventsListAdapter;
import com.belmebex.christuniversity.custom.ConnectionDetecter;
import com.belmebex.christuniversity.custom.Utils;
import com.belmebex.christuniversity.database.DataBaseHelper;
import com.belmebex.christuniversity.model.DataBaseColumn;
import com.belmebex.christuniversity.model.NewsAndEvents;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsListFragment extends Fragment {
	private NewsAndEventsListAdapter newsAdapter;
	public static final String TAG = "NewsFrag";
	private String jsonInStr;
	private View rootView=null;
	/**
	 * Points at the MyPREFERENCES file, which holds "userStudentId" and the "percent" value
	 * written by parseJson.
	 */
	SharedPreferences sharePreferences;
	public final String MyPREFERENCES = "MyPrefs";
	public final String MyPREFERENCESO = "Notification";
	public final String StoreNewsId = "newsId";
	public final String StoreCategoryId = "categoryId";

	TextView attTextTitle = null;
	TextView attTotPerc = null;
	/**
	 * Public and static, so the list stays reachable apart from this fragment instance; the
	 * adapter and the click handler both index into this one list.
	 */
	public static ArrayList<NewsAndEvents> newsAndEvent;
	NewsAndEventsJson newsDownload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
		// The "launched" flag in "FirstLauncher" is written before enableAlert runs, so the alarms
		// are scheduled once per install rather than on every creation.
		SharedPreferences sharePreferencesFirst = getActivity()
				.getSharedPreferences("FirstLauncher", Context.MODE_PRIVATE);
		boolean previouslyStarted = sharePreferencesFirst.getBoolean(
				"launched", false);
		if (!previouslyStarted) {
			SharedPreferences.Editor edit = sharePreferencesFirst.edit();
			edit.putBoolean("launched", true);
			edit.commit();
			enableAlert();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_events, container, false);
		// A fresh list is created on every view inflation; the adapter below is bound to this
		// exact instance, so parseJson clears and refills it instead of replacing it.
		newsAndEvent = new ArrayList<NewsAndEvents>();
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setTitle("Home");
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		sharePreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		ListView eventsList = (ListView) rootView
				.findViewById(android.R.id.list);
		String appName = getResources().getString(R.string.app_constant);
		newsAdapter = new NewsAndEventsListAdapter(getActivity(), newsAndEvent,appName);
		eventsList.setAdapter(newsAdapter);
		
		eventsList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
					DataBaseHelper dbHelper = DataBaseHelper
							.getInstance(getActivity());
					// The item is marked in the database by its news id before the detail screen
					// opens; only the list position is passed in the intent.
					dbHelper.updateNewsStatus(newsAndEvent.get(position).getNews_id());

					Intent intent = new Intent(getActivity(), NewsDetailsActivity.class);
				     intent.putExtra("position", position);
				     startActivity(intent);
			}
		});

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// get Internet status
		ConnectionDetecter cd = new ConnectionDetecter(getActivity()
				.getApplicationContext());
		boolean isInternetConnected = cd.isConnectingToInternet();

		DataBaseHelper dbHelper = DataBaseHelper.getInstance(getActivity());

		// Both lists come from the local category table filled by earlier parses: rows with status
		// true are the categories the user keeps enabled.
		ArrayList<DataBaseColumn> checkedSize = dbHelper.getStausTrueRows();
		ArrayList<DataBaseColumn> allRowSize = dbHelper.getAllRows();
        // The download is skipped only when all three hold: categories are known, none is enabled,
        // and an attendance value is already stored. A first run with an empty table always
        // downloads.
        if(!allRowSize.isEmpty() && checkedSize.isEmpty() && sharePreferences.contains("percent")){
			Toast.makeText(getActivity(), "Please select Categories from Setting, to recieve News",
					Toast.LENGTH_SHORT).show();
		}else
		{
			if (isInternetConnected) {
				// With a stored student id the task gets one parameter and the request carries it
				// as a query string; otherwise the task runs with no parameters.
				if (sharePreferences.contains("userStudentId")) {
					String studentId = sharePreferences.getString(
							"userStudentId", "");
					newsDownload = new NewsAndEventsJson(
							getActivity());
					newsDownload.execute(studentId);
				} else {
					newsDownload = new NewsAndEventsJson(
							getActivity());
					newsDownload.execute();
				}
			} else {
				// open a dialog box to inform to switch on the mobile data or wifi
				new AlertDialog.Builder(getActivity())
						.setTitle("No Internet Connection")
						.setMessage("Please check your internet connection and try again")
						.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int which) {
									}
								}).show();
			}

		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// pdia is created in onPreExecute, which runs as soon as execute is called, so a non-null
		// task already has its dialog to dismiss.
		if (newsDownload != null) {
			newsDownload.cancel(true);
			newsDownload.pdia.dismiss();
		}
	}

	@Override
	 public void onResume() {
	  super.onResume();
	  // Redraws rows on return from the detail screen, because the click handler changed read
	  // status in the database while the list stayed the same.
	  newsAdapter.notifyDataSetChanged();
	 }


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		TextView notifCount = (TextView)menu.findItem(R.id.action_bar_percent).getActionView().findViewById(R.id.notif_count);
		sharePreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		if(sharePreferences.contains("percent")){
		// The badge shows the stored string as is, e.g. "82.5" becomes "Att. 82.5%".
		notifCount.setText("Att. "+sharePreferences.getString("percent", "0")+"%");
		// Picks the colour band from the same stored string: 74.9 gives red, 80 gives yellow (at
		// least 75 but below 85), and 85 or more gives green.
		double colerCode = Double.parseDouble(sharePreferences.getString("percent", "0"));
		if(colerCode < 75){
			notifCount.setBackgroundResource(R.drawable.action_bar_percent_red);
		}else if(colerCode < 85){
			notifCount.setBackgroundResource(R.drawable.action_bar_percent_yellow);
		}else{
			notifCount.setBackgroundResource(R.drawable.action_bar_percent_green);
		}
		}else{
			// No attendance has been stored yet, so the badge item is hidden. onPostExecute calls
			// invalidateOptionsMenu to rebuild it after a download.
			menu.findItem(R.id.action_bar_percent).setVisible(false);
		}
		super.onCreateOptionsMenu(menu, inflater);
	}

	class NewsAndEventsJson extends AsyncTask<String, Void, String> {
		/**
		 * Set by doInBackground on any network failure. onPostExecute reads this field, not the
		 * returned string, to pick between parsing and the offline alert.
		 */
		private Exception exceptionToStopPostExceute;
		ProgressDialog pdia;
		Context context;

		public NewsAndEventsJson(Context c) {
			this.context = c;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdia = new ProgressDialog(context);
			pdia.setMessage("Loading News and Events");
			pdia.show();
			pdia.setCanceledOnTouchOutside(false);
			// The dialog cannot be dismissed by the user, so it stays up until onPostExecute or
			// onDestroy dismisses it.
			pdia.setCancelable(false);
		}

		@Override
		protected String doInBackground(String... params) {
			String apiUrl = "http://" + CommonSettings.serverIP + "/"
					+ CommonSettings.API_NAME + "/NewsAndEventsEnhanced.php";
			// Only the first parameter is used; it is appended unencoded as the studentId query
			// value.
			if (params.length > 0) {
				String studentId = params[0];
				apiUrl = "http://" + CommonSettings.serverIP + "/"
						+ CommonSettings.API_NAME
						+ "/NewsAndEventsEnhanced.php?studentId=" + studentId;
			}
			Log.d("Login Url", apiUrl);

			HttpParams httpParameters = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(httpParameters,
					CommonSettings.timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters,
					CommonSettings.timeoutSocket);
			
			DefaultHttpClient hpc = new DefaultHttpClient(httpParameters);
			HttpGet hg = new HttpGet(apiUrl);
			hg.setHeader("Content-type", "application/json");

			try {
				HttpResponse hresp = hpc.execute(hg);
				HttpEntity hent = hresp.getEntity();

				InputStream isreader = hent.getContent();
				BufferedReader bufreader = new BufferedReader(
						new InputStreamReader(isreader, "UTF-8"), 8);
				StringBuilder sbuilder = new StringBuilder();
				String line;
				while ((line = bufreader.readLine()) != null) {
					sbuilder.append(line + "\n");
				}

				// sbuilder holds the jsonString
				jsonInStr = sbuilder.toString();
			}catch (HttpHostConnectException e) {
				Utils.handleException(e);
				exceptionToStopPostExceute = e;
			}catch (ClientProtocolException e) {
				Utils.handleException(e);
				exceptionToStopPostExceute = e;
			}catch (SocketException e) {
				Utils.handleException(e);
				exceptionToStopPostExceute = e;
			}catch (IOException e) {
				Utils.handleException(e);
				exceptionToStopPostExceute = e;
			} finally {
				// Runs on success and failure alike, so each request's client is shut down after
				// one use.
				hpc.getConnectionManager().shutdown();
			}

			// Returns the fragment field jsonInStr; after a failure it still holds whatever an
			// earlier download left there.
			return jsonInStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				if(exceptionToStopPostExceute == null){
					parseJson(result);
				newsAdapter.notifyDataSetChanged();
				// parseJson may have just written a new "percent", so the menu is rebuilt to
				// refresh the attendance badge.
				getActivity().invalidateOptionsMenu();
				DataBaseHelper dbHelper = DataBaseHelper
						.getInstance(getActivity());
				ArrayList<DataBaseColumn> checkSize = dbHelper.getStausTrueRows();
				if (checkSize.isEmpty()) {
					// This check runs after parseJson has inserted the server's categories, so it
					// reflects the updated table.
					Toast.makeText(context, "Please select categories in settings, to recieve News",
							Toast.LENGTH_SHORT).show();
				}else if(newsAndEvent.isEmpty()){
					Toast.makeText(context, "No news available for " +
							"selected categories",
							Toast.LENGTH_LONG).show();
				}
			}else{
				Utils.showAlertDialog(getActivity(), "Server Offline", 
						"Our servers seems to be offline, Please try again later.", 0);
			}
			   } catch (NumberFormatException e) {
				   Utils.handleException(e);
				  }
			// Runs on every path, so the dialog is closed after both the error alert and a
			// successful parse.
			pdia.dismiss();
		}

	}

	private void parseJson(String jsonInStr) {

		// The list is cleared first. If a JSONException stops parsing midway, the list keeps only
		// the items added before the error.
		newsAndEvent.clear();
		try {

			JSONObject jsonOuter = new JSONObject(jsonInStr);
			int topNew = jsonOuter.getInt("TopNewsId");
			DataBaseHelper dbHelper = DataBaseHelper.getInstance(getActivity());
			SharedPreferences sharePreferencesO = getActivity().getSharedPreferences(
					MyPREFERENCESO, Context.MODE_PRIVATE);
			// Stores the server's highest news and category ids only when no news id is recorded
			// yet. Later parses leave the recorded values alone.
			if (!sharePreferencesO.contains("newsId")) {
				String newId = String
						.valueOf(jsonOuter.getInt("MaxNewsId"));
				String categoryId = String.valueOf(jsonOuter
						.getInt("MaxCategoryId"));
				SharedPreferences.Editor editor = sharePreferencesO.edit();
				editor.putString(StoreNewsId, newId);
				editor.putString(StoreCategoryId, categoryId);
				editor.commit();
			}
			JSONArray allCatgory = jsonOuter
					.getJSONArray("NewsAndEventsCategory");
			for (int i = 0; i < allCatgory.length(); i++) {
				JSONObject catObj = allCatgory.getJSONObject(i);
				DataBaseColumn dataBaseInsert = new DataBaseColumn();
				dataBaseInsert.set_id(Integer.parseInt(catObj
						.optString("CategoryId")));
				dataBaseInsert.set_event_type(catObj.optString("CategoryName"));
				// Each category sent by the server is passed to the table with status 1; what
				// happens to a row that already exists depends on inserIntoTable.
				dataBaseInsert.set_event_status(1);
				dbHelper.inserIntoTable(dataBaseInsert);
			}
			ArrayList<DataBaseColumn> dbStatusT = dbHelper.getStausTrueRows();

			if (jsonOuter.has("News And Events")) {
				for (int k = 0; k < dbStatusT.size(); k++) {
					JSONObject obj = jsonOuter.getJSONObject("News And Events");
					// News items are grouped under keys equal to category ids as strings, e.g.
					// category 3 is looked up as "3". Categories without a key add nothing.
					if (obj.has(String.valueOf(dbStatusT.get(k).get_id()))) {
						JSONArray eventArray = obj.getJSONArray(String
								.valueOf(dbStatusT.get(k).get_id()));

						for (int j = 0; j < eventArray.length(); j++) {
							JSONObject innerNewsAndEvents = eventArray
									.getJSONObject(j);
							NewsAndEvents newsAndEventObj = new NewsAndEvents();
							newsAndEventObj.setDescription(innerNewsAndEvents
									.optString("eventDescription"));
							newsAndEventObj.setEvent_url(innerNewsAndEvents
									.optString("event_image"));
							newsAndEventObj.setIcon_url(innerNewsAndEvents
									.optString("icon_image"));
							newsAndEventObj.setTitle(innerNewsAndEvents
									.optString("eventTitle"));
							newsAndEventObj
									.setCategory(innerNewsAndEvents
											.optString("news_events_categoryName"));
							newsAndEventObj
									.setCategory_id(innerNewsAndEvents
											.optInt("news_events_categoryId"));
							newsAndEventObj.setTop_newsNumber(innerNewsAndEvents
									.optInt("top_news"));
							newsAndEventObj.setDateFrom(innerNewsAndEvents
									.optString("dateFrom"));
							newsAndEventObj.setDateTo(innerNewsAndEvents
									.optString("dateTo"));
							newsAndEventObj.setNews_id(innerNewsAndEvents
									.optInt("NewsId"));
							// The item whose NewsId equals TopNewsId goes to index 0 and is
							// flagged. Every other item is appended in category order, then array
							// order. If the top id appears more than once, the last match ends up
							// first.
							if (innerNewsAndEvents.optInt("NewsId") == topNew) {
								newsAndEventObj.setShow_at_top(1);
								newsAndEvent.add(0, newsAndEventObj);
							} else {
								newsAndEventObj.setShow_at_top(0);
								newsAndEvent.add(newsAndEventObj);
							}
							// Every displayed news id is recorded in the database, whether or not
							// it is the top item.
							dbHelper.insertIntoNews(innerNewsAndEvents.optInt("NewsId"));
						}
					}
				}
			}
				// Attendance is stored in the MyPREFERENCES file through the field set in
				// onCreateView, not in the Notification file used above.
				if (jsonOuter.has("AttendanceAgg")) {
					JSONObject jsonObjAggAttendance = jsonOuter
							.getJSONObject("AttendanceAgg");
					String percentWD = jsonObjAggAttendance.getString("aggAttenPerc");

					SharedPreferences.Editor editor = sharePreferences.edit();

					editor.putString("percent", percentWD);
					editor.commit();
				}
		} catch (JSONException e) {
			Utils.handleException(e);
			// Any missing required key or malformed JSON ends the parse here with an alert.
			// Preference writes that already committed stay in place.
			Utils.showAlertDialog(getActivity(), "Invalid Reply", 
					"We might be receiving invalid response from our servers, Please try again later.", 0);
		}

	}

	public void enableAlert() {
		// Set the alarm here.

		Calendar afternoon = Calendar.getInstance();
		afternoon.setTimeInMillis(System.currentTimeMillis());
		afternoon.set(Calendar.HOUR_OF_DAY, 14);
		afternoon.set(Calendar.MINUTE, 0);
		afternoon.set(Calendar.SECOND, 0);

		Calendar evening = Calendar.getInstance();
		evening.setTimeInMillis(System.currentTimeMillis());
		evening.set(Calendar.HOUR_OF_DAY, 19);
		evening.set(Calendar.MINUTE, 0);
		evening.set(Calendar.SECOND, 0);


		Calendar now = Calendar.getInstance();
		now.setTimeInMillis(System.currentTimeMillis());

		// Move a time that has already passed today to tomorrow
		if (now.after(afternoon)) {
			afternoon.add(Calendar.HOUR_OF_DAY, 24);
		}
		if (now.after(evening)) {
			evening.add(Calendar.HOUR_OF_DAY, 24);
		}
		Intent serviceIntent = new Intent(getActivity(), NotificationHandler.class);
		// The same service intent is wrapped twice with different request codes, giving two
		// separate PendingIntents. FLAG_CANCEL_CURRENT replaces any earlier one with the same
		// code.
		final PendingIntent afternoonIntent = PendingIntent.getService(getActivity(), 131313,
				serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		final PendingIntent eveningIntent = PendingIntent.getService(getActivity(), 131315,
				serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
		AlarmManager am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		// RTC uses wall-clock time and does not wake a sleeping device; each alarm then repeats
		// about every 24 hours.
		am.setRepeating(AlarmManager.RTC, afternoon.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, afternoonIntent);
		am.setRepeating(AlarmManager.RTC, evening.getTimeInMillis(),
				AlarmManager.INTERVAL_DAY, eveningIntent);
		// Enable BootCompleteReceiver
		ComponentName receiver = new ComponentName(getActivity().getApplicationContext(), BootCompleteReceiver.class);
		PackageManager pm = getActivity().getApplicationContext().getPackageManager();
		// Turns on the BootCompleteReceiver component at runtime, so it receives the boot
		// broadcast from now on. DONT_KILL_APP keeps the running app alive during the change.
		pm.setComponentEnabledSetting(receiver,
				PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
				PackageManager.DONT_KILL_APP);
	}

}
