/*
 * Shows a student's weekly timetable as seven action-bar tabs, one per day, each backed by a day
 * fragment. onCreate reads the stored class and student ids, builds the tabs, and starts
 * TimeTableJson when a connection is reported. TimeTableJson fetches the timetable body off the
 * main thread and hands it to parseJson on the UI thread. parseJson fills the per-day lists that
 * the day fragments were given at construction, then the tab for today is selected, which swaps
 * its fragment into the container. The download must finish before any tab is selected, since tabs
 * are added unselected.
 */
package com.belmebex.christuniversity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syrazo.revauniversity.R;
import com.belmebex.christuniversity.custom.ConnectionDetecter;
import com.belmebex.christuniversity.custom.Utils;
import com.belmebex.christuniversity.model.TimeTableDetails;
import com.belmebex.christuniversity.timetable.FragmentTimeTableFriday;
import com.belmebex.christuniversity.timetable.FragmentTimeTableMonday;
import com.belmebex.christuniversity.timetable.FragmentTimeTableSaturday;
import com.belmebex.christuniversity.timetable.FragmentTimeTableThursday;
import com.belmebex.christuniversity.timetable.FragmentTimeTableTuesday;
import com.belmebex.christuniversity.timetable.FragmentTimeTableWednesday;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;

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

public class TimeTableFragment extends Fragment {

	/**
	 * Both ids are read from shared preferences in onCreate and placed unencoded into the request
	 * URL's query string.
	 */
	String classId;
	String studentId;

	ActionBar.Tab tab1, tab2, tab3, tab4, tab5, tab6, tab7;

	/**
	 * Each list is handed to its day fragment when the fields are initialised and is filled in
	 * place later by parseJson, so it must never be reassigned or the fragment would keep showing
	 * the old, empty list.
	 */
	ArrayList<TimeTableDetails> timetableModuleMonday = new ArrayList<TimeTableDetails>();
	ArrayList<TimeTableDetails> timetableModuleTuesday = new ArrayList<TimeTableDetails>();
	ArrayList<TimeTableDetails> timetableModuleWednesday = new ArrayList<TimeTableDetails>();
	ArrayList<TimeTableDetails> timetableModuleThursday = new ArrayList<TimeTableDetails>();
	ArrayList<TimeTableDetails> timetableModuleFriday = new ArrayList<TimeTableDetails>();
	ArrayList<TimeTableDetails> timetableModuleSaturday = new ArrayList<TimeTableDetails>();
	ArrayList<TimeTableDetails> timetableModuleSunday = new ArrayList<TimeTableDetails>();
	ActionBar actionBar = null;
	final ColorDrawable colorDrawable = new ColorDrawable(
			Color.parseColor("#022e53"));

	/**
	 * Holds the last downloaded body; if a request fails it keeps whatever value it had before.
	 */
	String jsonInStr = "";
	/**
	 * Kept so onDestroy can cancel the task and close its progress dialog; it stays null when
	 * there was no connection or no stored class id.
	 */
	TimeTableJson jsonDownload;

	/**
	 * All seven fragments are created once per TimeTableFragment instance and reused on every tab
	 * switch.
	 */
	Fragment monday = new FragmentTimeTableMonday(timetableModuleMonday);
	Fragment tuesday = new FragmentTimeTableTuesday(timetableModuleTuesday);
	Fragment wednesday = new FragmentTimeTableWednesday(
			timetableModuleWednesday);
	Fragment thursday = new FragmentTimeTableThursday(
			timetableModuleThursday);
	Fragment friday = new FragmentTimeTableFriday(timetableModuleFriday);
	Fragment saturday = new FragmentTimeTableSaturday(timetableModuleSaturday);
	/**
	 * Sunday is shown through the same fragment type as Saturday, just with its own list.
	 */
	Fragment sunday = new FragmentTimeTableSaturday(timetableModuleSunday);

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// findItem returns null when no item has this id, so the menu built by the host must
		// already contain it.
		menu.findItem(R.id.action_bar_percent).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);

		SharedPreferences sharePreferences = getActivity()
				.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		// Without a stored class id nothing else happens: no tabs, no download, and actionBar
		// stays null.
		if (sharePreferences.contains("userClassId")) {
			classId = sharePreferences.getString("userClassId", "");
			studentId = sharePreferences.getString("userStudentId",
					"");

			actionBar = getActivity().getActionBar();
			actionBar.setBackgroundDrawable(colorDrawable);
			// Tab navigation mode is set on the activity's action bar, so the tabs stay on that
			// bar after this fragment is gone unless something else removes them.
			actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);

			tab1 = actionBar.newTab().setText("Mon");
			tab2 = actionBar.newTab().setText("Tue");
			tab3 = actionBar.newTab().setText("wed");
			tab4 = actionBar.newTab().setText("Thu");
			tab5 = actionBar.newTab().setText("Fri");
			tab6 = actionBar.newTab().setText("Sat");
			tab7 = actionBar.newTab().setText("Sun");

			// Each listener holds one fixed day fragment and swaps it in when its tab is selected.
			tab1.setTabListener(new MyTabListener(monday));
			tab2.setTabListener(new MyTabListener(tuesday));
			tab3.setTabListener(new MyTabListener(wednesday));
			tab4.setTabListener(new MyTabListener(thursday));
			tab5.setTabListener(new MyTabListener(friday));
			tab6.setTabListener(new MyTabListener(saturday));
			tab7.setTabListener(new MyTabListener(sunday));

			// Tabs are added with setSelected false so no listener fires yet; the first selection
			// waits for the download in onPostExecute.
			if (classId != null) {
				actionBar.addTab(tab1, 0, false);
				actionBar.addTab(tab2, 1, false);
				actionBar.addTab(tab3, 2, false);
				actionBar.addTab(tab4, 3, false);
				actionBar.addTab(tab5, 4, false);
				actionBar.addTab(tab6, 5, false);
				actionBar.addTab(tab7, 6, false);

			}

			ConnectionDetecter cd;
			boolean isInternetConnected;

			// Offline, only an informational dialog is shown and the lists stay empty; the Ok
			// button does nothing beyond closing it.
			cd = new ConnectionDetecter(getActivity().getApplicationContext());
			isInternetConnected = cd.isConnectingToInternet();
			if (isInternetConnected) {
				jsonDownload = new TimeTableJson();
				jsonDownload.execute();
			} else {
				new AlertDialog.Builder(getActivity())
						.setTitle("No Internet Connection")
						.setMessage(
								"Please check your internet connection and try again")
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
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * Sorts each JSON array element into the list for its WeekDay value, matched without regard to
	 * case; elements naming any other day are skipped. Every day branch builds its entry the same
	 * way. A JSONException shows an alert and leaves the lists with whatever was added before the
	 * failure.
	 */
	private void parseJson(String jsonInStr) {
		try {
			JSONArray jArray = new JSONArray(jsonInStr);
			for (int j = 0; j < jArray.length(); j++) {
				JSONObject jObj = jArray.getJSONObject(j);
				// JSONObject.get throws JSONException when a key is missing, so every element must
				// carry all seven keys used below.
				String date = jObj.get("WeekDay").toString().trim();
				if (date.equalsIgnoreCase("Monday")) {
					// Takes only the seventh character of the trimmed period name; for "Period3"
					// that is "3", later stored as "P3". A trimmed value shorter than seven
					// characters throws StringIndexOutOfBoundsException, which the JSONException
					// handler does not catch.
					String period = jObj.get("PeriodName").toString().trim()
							.substring(6, 7);
					String subjectName = jObj.get("SubjectName").toString()
							.trim();
					String subjectCode = jObj.get("Code").toString().trim();
					// Keeps the first five characters of the start time, so "09:30:00" becomes
					// "09:30"; the same rule applies to the end time.
					String timeStart = jObj.get("PeriodStart").toString()
							.trim().substring(0, 5);
					String roomNo = jObj.get("RoomNo").toString().trim();
					String timeEnd = jObj.get("PeriodEnd").toString().trim()
							.substring(0, 5);
					String block = jObj.get("BlockNo").toString().trim();

					TimeTableDetails timetable = new TimeTableDetails();
					// A JSON null value prints as the text "null", so these checks map a missing
					// room to an empty string and a missing block to "---".
					if (roomNo.equalsIgnoreCase("null")) {
						timetable.setRoomNo("");
					} else {
						timetable.setRoomNo(roomNo);
					}
					if (block.equalsIgnoreCase("null")) {
						timetable.setBlock("---");
					} else {
						// A present block is wrapped in parentheses, so block 4 is shown as "(4)".
						timetable.setBlock("(" + block + ")");
					}
					timetable.setPeriod("P" + period);
					timetable.setSubject(subjectName);
					timetable.setTime(timeStart);
					timetable.setSubCode(subjectCode);
					// The end time gets a leading dash so it can be shown straight after the start
					// time, as in "09:30" then "-10:20".
					timetable.setTimeEnd("-" + timeEnd);
					timetableModuleMonday.add(timetable);
					// The list is re-sorted after every insert using TimeTableDetails' natural
					// ordering, so it is in that order whenever parsing stops.
					Collections.sort(timetableModuleMonday);

				}

				// Same field handling as Monday, applied to Tuesday entries.
				if (date.equalsIgnoreCase("Tuesday")) {
					String period = jObj.get("PeriodName").toString().trim()
							.substring(6, 7);
					String subjectName = jObj.get("SubjectName").toString()
							.trim();
					String subjectCode = jObj.get("Code").toString().trim();
					String timeStart = jObj.get("PeriodStart").toString()
							.trim().substring(0, 5);
					String roomNo = jObj.get("RoomNo").toString().trim();
					String timeEnd = jObj.get("PeriodEnd").toString().trim()
							.substring(0, 5);
					String block = jObj.get("BlockNo").toString().trim();

					TimeTableDetails timetable = new TimeTableDetails();
					if (roomNo.equalsIgnoreCase("null")) {
						timetable.setRoomNo("");
					} else {
						timetable.setRoomNo(roomNo);
					}
					if (block.equalsIgnoreCase("null")) {
						timetable.setBlock("---");
					} else {
						timetable.setBlock("(" + block + ")");
					}
					timetable.setPeriod("P" + period);
					timetable.setSubject(subjectName);
					timetable.setTime(timeStart);
					timetable.setSubCode(subjectCode);
					timetable.setTimeEnd("-" + timeEnd);
					timetableModuleTuesday.add(timetable);
					Collections.sort(timetableModuleTuesday);

				}

				// Same field handling as Monday, applied to Wednesday entries.
				if (date.equalsIgnoreCase("Wednesday")) {
					String period = jObj.get("PeriodName").toString().trim()
							.substring(6, 7);
					String subjectName = jObj.get("SubjectName").toString()
							.trim();
					String subjectCode = jObj.get("Code").toString().trim();
					String timeStart = jObj.get("PeriodStart").toString()
							.trim().substring(0, 5);
					String roomNo = jObj.get("RoomNo").toString().trim();
					String timeEnd = jObj.get("PeriodEnd").toString().trim()
							.substring(0, 5);
					String block = jObj.get("BlockNo").toString().trim();

					TimeTableDetails timetable = new TimeTableDetails();
					if (roomNo.equalsIgnoreCase("null")) {
						timetable.setRoomNo("");
					} else {
						timetable.setRoomNo(roomNo);
					}
					if (block.equalsIgnoreCase("null")) {
						timetable.setBlock("---");
					} else {
						timetable.setBlock("(" + block + ")");
					}
					timetable.setPeriod("P" + period);
					timetable.setSubject(subjectName);
					timetable.setTime(timeStart);
					timetable.setSubCode(subjectCode);
					timetable.setTimeEnd("-" + timeEnd);
					timetableModuleWednesday.add(timetable);
					Collections.sort(timetableModuleWednesday);

				}

				// Same field handling as Monday, applied to Thursday entries.
				if (date.equalsIgnoreCase("Thursday")) {
					String period = jObj.get("PeriodName").toString().trim()
							.substring(6, 7);
					String subjectName = jObj.get("SubjectName").toString()
							.trim();
					String subjectCode = jObj.get("Code").toString().trim();
					String timeStart = jObj.get("PeriodStart").toString()
							.trim().substring(0, 5);
					String roomNo = jObj.get("RoomNo").toString().trim();
					String timeEnd = jObj.get("PeriodEnd").toString().trim()
							.substring(0, 5);
					String block = jObj.get("BlockNo").toString().trim();

					TimeTableDetails timetable = new TimeTableDetails();
					if (roomNo.equalsIgnoreCase("null")) {
						timetable.setRoomNo("");
					} else {
						timetable.setRoomNo(roomNo);
					}
					if (block.equalsIgnoreCase("null")) {
						timetable.setBlock("---");
					} else {
						timetable.setBlock("(" + block + ")");
					}
					timetable.setPeriod("P" + period);
					timetable.setSubject(subjectName);
					timetable.setTime(timeStart);
					timetable.setSubCode(subjectCode);
					timetable.setTimeEnd("-" + timeEnd);
					timetableModuleThursday.add(timetable);
					Collections.sort(timetableModuleThursday);

				}

				// Same field handling as Monday, applied to Friday entries.
				if (date.equalsIgnoreCase("Friday")) {
					String period = jObj.get("PeriodName").toString().trim()
							.substring(6, 7);
					String subjectName = jObj.get("SubjectName").toString()
							.trim();
					String subjectCode = jObj.get("Code").toString().trim();
					String timeStart = jObj.get("PeriodStart").toString()
							.trim().substring(0, 5);
					String roomNo = jObj.get("RoomNo").toString().trim();
					String timeEnd = jObj.get("PeriodEnd").toString().trim()
							.substring(0, 5);
					String block = jObj.get("BlockNo").toString().trim();

					TimeTableDetails timetable = new TimeTableDetails();
					if (roomNo.equalsIgnoreCase("null")) {
						timetable.setRoomNo("");
					} else {
						timetable.setRoomNo(roomNo);
					}
					if (block.equalsIgnoreCase("null")) {
						timetable.setBlock("---");
					} else {
						timetable.setBlock("(" + block + ")");
					}
					timetable.setPeriod("P" + period);
					timetable.setSubject(subjectName);
					timetable.setTime(timeStart);
					timetable.setSubCode(subjectCode);
					timetable.setTimeEnd("-" + timeEnd);
					timetableModuleFriday.add(timetable);
					Collections.sort(timetableModuleFriday);

				}

				// Same field handling as Monday, applied to Saturday entries.
				if (date.equalsIgnoreCase("Saturday")) {
					String period = jObj.get("PeriodName").toString().trim()
							.substring(6, 7);
					String subjectName = jObj.get("SubjectName").toString()
							.trim();
					String subjectCode = jObj.get("Code").toString().trim();
					String timeStart = jObj.get("PeriodStart").toString()
							.trim().substring(0, 5);
					String roomNo = jObj.get("RoomNo").toString().trim();
					String timeEnd = jObj.get("PeriodEnd").toString().trim()
							.substring(0, 5);
					String block = jObj.get("BlockNo").toString().trim();

					TimeTableDetails timetable = new TimeTableDetails();
					if (roomNo.equalsIgnoreCase("null")) {
						timetable.setRoomNo("");
					} else {
						timetable.setRoomNo(roomNo);
					}
					if (block.equalsIgnoreCase("null")) {
						timetable.setBlock("---");
					} else {
						timetable.setBlock("(" + block + ")");
					}
					timetable.setPeriod("P" + period);
					timetable.setSubject(subjectName);
					timetable.setTime(timeStart);
					timetable.setSubCode(subjectCode);
					timetable.setTimeEnd("-" + timeEnd);
					timetableModuleSaturday.add(timetable);
					Collections.sort(timetableModuleSaturday);
				}

				// Same field handling as Monday, applied to Sunday entries.
				if (date.equalsIgnoreCase("Sunday")) {
					String period = jObj.get("PeriodName").toString().trim()
							.substring(6, 7);
					String subjectName = jObj.get("SubjectName").toString()
							.trim();
					String subjectCode = jObj.get("Code").toString().trim();
					String timeStart = jObj.get("PeriodStart").toString()
							.trim().substring(0, 5);
					String roomNo = jObj.get("RoomNo").toString().trim();
					String timeEnd = jObj.get("PeriodEnd").toString().trim()
							.substring(0, 5);
					String block = jObj.get("BlockNo").toString().trim();

					TimeTableDetails timetable = new TimeTableDetails();
					if (roomNo.equalsIgnoreCase("null")) {
						timetable.setRoomNo("");
					} else {
						timetable.setRoomNo(roomNo);
					}
					if (block.equalsIgnoreCase("null")) {
						timetable.setBlock("---");
					} else {
						timetable.setBlock("(" + block + ")");
					}
					timetable.setPeriod("P" + period);
					timetable.setSubject(subjectName);
					timetable.setTime(timeStart);
					timetable.setSubCode(subjectCode);
					timetable.setTimeEnd("-" + timeEnd);
					timetableModuleSunday.add(timetable);
					Collections.sort(timetableModuleSunday);

				}

			}

		} catch (JSONException e) {
			// Shown for any malformed body, including a failed download whose body never became a
			// JSON array.
			Utils.showAlertDialog(
					getActivity(),
					"Invalid Reply",
					"We might be receiving invalid response from our servers, Please try again later.",
					0);
			Utils.handleException(e);
		}
	}

	/**
	 * Links one tab to one day fragment; reselecting or leaving a tab does nothing extra because
	 * the next selection replaces the container's content.
	 */
	public class MyTabListener implements ActionBar.TabListener {
		Fragment fragment;

		public MyTabListener(Fragment newFragment) {
			fragment = newFragment;
		}

		@Override
		public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

		}

		@Override
		public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
			// The transaction is supplied and committed by the action bar, so the listener only
			// adds the replace step.
			ft.replace(R.id.frame_container, fragment);
		}

		@Override
		public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates the placeholder layout that shows until a day fragment is swapped into the
		// container.
		View rootView = inflater.inflate(
				R.layout.initial_state_frgment_time_table, container, false);
		super.onCreate(savedInstanceState);
		return rootView;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops onPostExecute from running, so the progress dialog is closed here
		// instead.
		if (jsonDownload != null) {
			jsonDownload.cancel(true);
			jsonDownload.pdia.dismiss();
		}
	}

	/**
	 * Runs one GET for the timetable on a background thread, then parses it and picks today's tab
	 * on the UI thread. The result is also kept in jsonInStr.
	 */
	class TimeTableJson extends AsyncTask<String, Void, String> {

		/**
		 * The dialog is built when the task is constructed, so getActivity() must be non-null at
		 * that moment.
		 */
		ProgressDialog pdia = new ProgressDialog(getActivity());

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdia.setMessage("Loading Time Table details");
			pdia.show();
			pdia.setCanceledOnTouchOutside(false);
			// Not cancelable, so the dialog closes only through onPostExecute or onDestroy.
			pdia.setCancelable(false);
		}

		@Override
		protected String doInBackground(String... params) {

			// The address is built from CommonSettings plus the two stored ids.
			final String apiURL = "http://" + CommonSettings.serverIP
					+ "/" + CommonSettings.API_NAME
					+ "/TimeTable.php?studentId="
					+ studentId + "&classId=" + classId;
			// Connect and read timeouts come from CommonSettings; when one expires an IOException
			// subclass is caught below, logged, and the previous jsonInStr is returned.
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					CommonSettings.timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters,
					CommonSettings.timeoutSocket);
			DefaultHttpClient hpc = new DefaultHttpClient(httpParameters);

			HttpGet hg = new HttpGet(apiURL);
			hg.setHeader("Content-type", "application/json");
			try {
				HttpResponse hresp = hpc.execute(hg);
				HttpEntity hent = hresp.getEntity();
				InputStream isreader = hent.getContent();

				// Decodes the body as UTF-8 and rebuilds it line by line, adding a newline after
				// each line, which JSON parsing ignores.
				BufferedReader bufreader = new BufferedReader(
						new InputStreamReader(isreader, "UTF-8"), 8);
				StringBuilder sbuilder = new StringBuilder();
				String line = null;
				while ((line = bufreader.readLine()) != null) {
					sbuilder.append(line + "\n");
				}
				jsonInStr = sbuilder.toString();
			} catch (HttpHostConnectException e) {
				Utils.handleException(e);
			} catch (ClientProtocolException e) {
				Utils.handleException(e);
			} catch (SocketException e) {
				Utils.handleException(e);
			} catch (IOException e) {
				Utils.handleException(e);
			} finally {
				// Runs on success and on every caught failure so the client's connections are
				// always released.
				hpc.getConnectionManager().shutdown();
			}
			return jsonInStr;
		}

		@Override
		protected void onPostExecute(final String result) {
			super.onPostExecute(result);
			// Parsing runs on the UI thread, so a large response delays the tab selection and
			// dialog dismissal that follow.
			parseJson(result);

			// Open the tab for the current day of the week
			int day = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

			// Calendar.DAY_OF_WEEK is mapped to tab1 through tab7 for Monday through Sunday;
			// selecting a tab makes its listener swap in that day's fragment. On a Wednesday, for
			// example, tab3 is selected and the Wednesday fragment is shown.
			switch (day) {
			case Calendar.SUNDAY:
				actionBar.selectTab(tab7);
				break;
			case Calendar.MONDAY:
				actionBar.selectTab(tab1);
				break;
			case Calendar.TUESDAY:
				actionBar.selectTab(tab2);
				break;
			case Calendar.WEDNESDAY:
				actionBar.selectTab(tab3);
				break;
			case Calendar.THURSDAY:
				actionBar.selectTab(tab4);
				break;
			case Calendar.FRIDAY:
				actionBar.selectTab(tab5);
				break;
			case Calendar.SATURDAY:
				actionBar.selectTab(tab6);
				break;
			}

			// Dismissed only after the tab switch, so the dialog covers both parsing and the first
			// fragment swap.
			pdia.dismiss();
		}
	}
}
