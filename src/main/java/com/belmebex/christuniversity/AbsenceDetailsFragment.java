/*
 * Shows a student's absence summary from the server as a list, and when a row is tapped, opens a
 * dialog listing that date's absences. onCreateView reads the stored student id and checks the
 * connection, then starts AbscenceSummaryJson. That task shows a progress dialog, downloads JSON
 * text on a background thread, and on the main thread parses it into absenceDetailsResult and
 * refreshes the list adapter bound in onViewCreated. A row tap stores the date in abDate and
 * starts AbscenceDialogSummaryJson, which fills absencedialogDetailsResult the same way for the
 * dialog's adapter. Both tasks write the shared jsonInStr field and the fragment's lists, and
 * onDestroy cancels whichever tasks exist.
 */
package com.belmebex.christuniversity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.syrazo.revauniversity.R;
import com.belmebex.christuniversity.adapter.AbsenceDetailsAdapter;
import com.belmebex.christuniversity.adapter.AbsenceDialogAdapter;
import com.belmebex.christuniversity.custom.ConnectionDetecter;
import com.belmebex.christuniversity.custom.Utils;
import com.belmebex.christuniversity.model.AbsenceDetails;
import com.belmebex.christuniversity.model.AbsenceDialogDetails;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.util.ArrayList;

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

public class AbsenceDetailsFragment extends Fragment {

	/**
	 * Rows of the summary list. parseJson refills this same object in place, so the adapter
	 * created in onViewCreated keeps seeing current data after notifyDataSetChanged.
	 */
	ArrayList<AbsenceDetails> absenceDetailsResult = new ArrayList<AbsenceDetails>();
	/**
	 * Rows of the per-date dialog. parseAbsentAlertJson clears and refills this same list, which
	 * each new dialog adapter wraps.
	 */
	ArrayList<AbsenceDialogDetails> absencedialogDetailsResult = new ArrayList<AbsenceDialogDetails>();
	String studentId;
	/**
	 * Date of the most recently tapped row. The dialog task's doInBackground reads this field to
	 * build its URL.
	 */
	String abDate;
	AbsenceDetailsAdapter absenceAdapter;
	AbsenceDialogAdapter abDiaAdap = null;
	/**
	 * Last response body written by either task. When a request fails it keeps its earlier value,
	 * but onPostExecute skips parsing in that case.
	 */
	String jsonInStr = "";
	/**
	 * Both task references are kept so onDestroy can cancel them.
	 */
	AbscenceSummaryJson jsonDownload;
	AbscenceDialogSummaryJson dialogDownload;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call onCreateOptionsMenu below would never be invoked.
		setHasOptionsMenu(true);	
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The percentage item must already be in the menu here, because findItem returns null
		// otherwise and setVisible would throw.
		menu.findItem(R.id.action_bar_percent).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.fragment_absence_details, container, false);

		SharedPreferences sharePreferences = getActivity()
				.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		
		// With no stored id nothing is downloaded, so the list stays empty and no message appears.
		if (sharePreferences.contains("userStudentId")) {
			studentId = sharePreferences.getString("userStudentId", "");
			
			ConnectionDetecter cd = new ConnectionDetecter(getActivity()
					.getApplicationContext());
	
			boolean isInternetConnected = cd.isConnectingToInternet();
			if (isInternetConnected) {
				jsonDownload = new AbscenceSummaryJson();
				jsonDownload.execute();
				
			} else {
				new AlertDialog.Builder(getActivity())
						.setTitle("No Internet Connection")
						.setMessage(
								"Please check your internet connection and try again")
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						}).show();
			}
		}
		

		// The title is set whether or not a download was started.
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setTitle("Absence Details");
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		return rootView;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		ListView absencelv = (ListView) view.findViewById(R.id.Absence);
		// This wraps absenceDetailsResult itself. onViewCreated runs on the main thread right
		// after onCreateView, before the summary task's onPostExecute can be delivered, so the
		// adapter exists when that task notifies it.
		absenceAdapter = new AbsenceDetailsAdapter(getActivity(), absenceDetailsResult);
		absencelv.setAdapter(absenceAdapter);

		absencelv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// Clears the previous date's rows so the new dialog starts empty until its
				// download finishes.
				absencedialogDetailsResult.clear();

				// The position indexes absenceDetailsResult directly because the adapter shows
				// that list in order.
				abDate = absenceDetailsResult.get(position).getDate();
				AlertDialog.Builder adb = new AlertDialog.Builder(getActivity());
				adb.setTitle(abDate);
				adb.setCancelable(false);
				final ListView dialoglv = new ListView(getActivity());

				// A new task is needed for every tap because an AsyncTask instance can be executed
				// only once. doInBackground builds its URL from the abDate field rather than from
				// this parameter.
				final AbscenceDialogSummaryJson jsonabsdialDownload = new AbscenceDialogSummaryJson();
				jsonabsdialDownload.execute(abDate);
				// Only the latest dialog task is kept, so onDestroy cancels that one.
				dialogDownload = jsonabsdialDownload;
				// abDiaAdap is reassigned on every tap so that the task's onPostExecute notifies
				// the adapter of the dialog now showing.
				abDiaAdap = new AbsenceDialogAdapter(getActivity(), absencedialogDetailsResult);
				dialoglv.setAdapter(abDiaAdap);

				adb.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
							// Cancelling a running fetch makes AsyncTask call onCancelled instead
							// of onPostExecute, so the list is not refilled after the dialog
							// closes. Passing true also interrupts the background thread.
							if (jsonabsdialDownload.getStatus() == AsyncTask.Status.RUNNING) {
								jsonabsdialDownload.cancel(true);
							}
						}
					});

				adb.setView(dialoglv);
				adb.show();
				adb.setCancelable(false);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// A cancelled task never reaches onPostExecute, where the progress dialog is normally
		// dismissed, so it is dismissed here.
		if (jsonDownload != null) {
			jsonDownload.cancel(true);
			jsonDownload.pdia.dismiss();
		}
		if (dialogDownload != null) {
			dialogDownload.cancel(true);
		}
	}

	/**
	 * Expects a top-level array of objects with Date, Day and Count keys. Each value is
	 * stringified and trimmed, so numbers also work: [{"Date":"d","Day":"Mon","Count":2}] gives
	 * one row with count "2". A missing key throws at get, which ends the loop and keeps the rows
	 * added so far. An empty array leaves the list empty.
	 */
	private void parseJson(String jsonInStr) {
		absenceDetailsResult.clear();
		try {
			JSONArray jArray = new JSONArray(jsonInStr);
			for (int j = 0; j < jArray.length(); j++) {
				JSONObject jObj = jArray.getJSONObject(j);

				String date = jObj.get("Date").toString().trim();
				String day = jObj.get("Day").toString().trim();
				String count = jObj.get("Count").toString().trim();

				AbsenceDetails abdetails = new AbsenceDetails();
				abdetails.setDate(date);
				abdetails.setDay(day);
				abdetails.setNoofdayabsent(count);

				absenceDetailsResult.add(abdetails);

			}
		} catch (JSONException e) {

			Utils.showAlertDialog(getActivity(), "Invalid Reply",
					"We might be receiving invalid response from our servers, Please try again later.",
					0);
			Utils.handleException(e);
		}
	}

	/**
	 * Same pattern for the dialog, reading the Code, Date, Period and CoCurricular keys. getString
	 * also converts non-string values to text.
	 */
	private void parseAbsentAlertJson(String jsonInStr) {
		absencedialogDetailsResult.clear();
		try {
			JSONArray jArray = new JSONArray(jsonInStr);

			for (int j = 0; j < jArray.length(); j++) {
				JSONObject jObj = jArray.getJSONObject(j);

				String code = jObj.get("Code").toString().trim();
				String date = jObj.get("Date").toString().trim();
				String period = jObj.get("Period").toString().trim();
				String cocurricular = jObj.getString("CoCurricular").trim();

				AbsenceDialogDetails abdialdetails = new AbsenceDialogDetails();
				abdialdetails.setPeriod(period);
				abdialdetails.setDate(date);
				abdialdetails.setCode(code);
				abdialdetails.setCoCurricular(cocurricular);

				absencedialogDetailsResult.add(abdialdetails);

			}
		} catch (JSONException e) {
			
			Utils.handleException(e);
			Utils.showAlertDialog(getActivity(), "Invalid Reply",
							"We might be receiving invalid response from our servers, Please try again later.",
							0);

		}
	}

	class AbscenceDialogSummaryJson extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();	
		}
		
		/**
		 * Set by doInBackground and read by onPostExecute. A non-null value means the network call
		 * failed and parsing is skipped.
		 */
		private Exception exceptionToStopPostExceute;
		@Override
		protected String doInBackground(String... params) {
			// Uri.encode percent-encodes the id and date, so characters such as spaces or slashes
			// cannot break the query string.
			String absencedialogAPI = "http://" + CommonSettings.serverIP + "/" + CommonSettings.API_NAME
					+ "/AbsenceDetailsExtra.php?studentId="
					+ Uri.encode(studentId) + "&dt=" + Uri.encode(abDate);

			HttpParams httpParameters = new BasicHttpParams();
			// Connect and read timeouts come from CommonSettings. A timeout surfaces as one of the
			// IOException branches below.
			HttpConnectionParams.setConnectionTimeout(httpParameters, CommonSettings.timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, CommonSettings.timeoutSocket);
			DefaultHttpClient hpc = new DefaultHttpClient(httpParameters);

			HttpGet hg = new HttpGet(absencedialogAPI);
			hg.setHeader("Content-type", "application/json");
			try {
				HttpResponse hresp = hpc.execute(hg);
				HttpEntity hent = hresp.getEntity();
				InputStream isreader = hent.getContent();

				// Reads the body line by line and re-adds "\n" after each line. A body arriving as
				// "[" and "]" becomes "[\n]\n", which JSONArray still parses because it ignores
				// whitespace.
				BufferedReader bufreader = new BufferedReader(
						new InputStreamReader(isreader, "UTF-8"), 8);

				StringBuilder sbuilder = new StringBuilder();

				String line = null;
				while ((line = bufreader.readLine()) != null) {
					sbuilder.append(line + "\n");
				}
				// The HTTP status is not checked, so any returned body goes to the parser.
				jsonInStr = sbuilder.toString();

			} catch (HttpHostConnectException e) {
				// The catches run from most specific to most general, and every branch logs and
				// records the exception in the same way.
				Utils.handleException(e);
				
				this.exceptionToStopPostExceute = e;
			} catch (ClientProtocolException e) {				
				Utils.handleException(e);
				this.exceptionToStopPostExceute = e;
			} catch (SocketException e) {						
				Utils.handleException(e);
				this.exceptionToStopPostExceute = e;
			} catch (IOException e) {						
				Utils.handleException(e);
				this.exceptionToStopPostExceute = e;
			} finally {
				// Runs on both success and failure to release the connection held by this per-call
				// client.
				hpc.getConnectionManager().shutdown();
			}

			return jsonInStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			if (this.exceptionToStopPostExceute == null) {
				
			parseAbsentAlertJson(result);
			abDiaAdap.notifyDataSetChanged();
			
			}else{
				
				Utils.showAlertDialog(getActivity(), "Server Offline",
						"Our servers seems to be offline, Please try again later.",
						0);
				
			}

		}
	}

	class AbscenceSummaryJson extends AsyncTask<String, Void, String> {
		
		/**
		 * Created when the task object is constructed, using the activity available at that
		 * moment.
		 */
		ProgressDialog pdia = new ProgressDialog(getActivity());
		private Exception exceptionToStopPostExceute;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdia.setMessage("Loading Absence details");
			pdia.show();
			// The dialog is not cancellable, so it closes only in onPostExecute or onDestroy.
			pdia.setCanceledOnTouchOutside(false);
			pdia.setCancelable(false);	
		}

		@Override
		protected String doInBackground(String... params) {

			// The same download steps as the dialog task, but the query carries only the student
			// id.
			String abscenceAPI = "http://" + CommonSettings.serverIP + "/" + CommonSettings.API_NAME
					+ "/AbsenceDetails.php?studentId="
					+ Uri.encode(studentId);

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is
			// established.
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					CommonSettings.timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) in
			// milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, CommonSettings.timeoutSocket);

			DefaultHttpClient hpc = new DefaultHttpClient(httpParameters);

			HttpGet hg = new HttpGet(abscenceAPI);
			hg.setHeader("Content-type", "application/json");
			try {
				HttpResponse hresp = hpc.execute(hg);
				HttpEntity hent = hresp.getEntity();

				InputStream isreader = hent.getContent();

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
				this.exceptionToStopPostExceute = e;
			} catch (ClientProtocolException e) {
				Utils.handleException(e);
				this.exceptionToStopPostExceute = e;
			} catch (SocketException e) {
				Utils.handleException(e);
				this.exceptionToStopPostExceute = e;
			} catch (IOException e) {
				Utils.handleException(e);			
				this.exceptionToStopPostExceute = e;			
			} finally {
				hpc.getConnectionManager().shutdown();
			}

			return jsonInStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (this.exceptionToStopPostExceute == null) {			
			parseJson(result);
			
			
			// An empty list after parsing, for example from a "[]" reply, gets a short toast
			// instead of a blank screen with no explanation.
			if (absenceDetailsResult.isEmpty()) {
				Toast.makeText(getActivity(), "No Data Available", Toast.LENGTH_SHORT).show();
			}
			absenceAdapter.notifyDataSetChanged();
			}else{
				
				Utils.showAlertDialog(getActivity(), "Server Offline",
						"Our servers seems to be offline, Please try again later.",
						0);				
			}
			// Dismissed on both the success path and the offline path.
			pdia.dismiss();
		}
	}
}
