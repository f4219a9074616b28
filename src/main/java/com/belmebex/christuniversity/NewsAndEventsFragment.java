/*
 * Loads the university news list and, when the server sends one, the student's attendance total,
 * then shows them in a list and a coloured badge. onCreateView binds an adapter to the shared
 * newsAndEvents list and checks connectivity. It then starts a NewsAndEventsJson task, passing the
 * stored student id if there is one. doInBackground fetches the response body into jsonInStr off
 * the UI thread. onPostExecute hands it to parseJson, which appends list rows and may call
 * showAggregatePerc, and the adapter is refreshed only after parsing. onDestroy cancels the task
 * and closes its progress dialog.
 */
package com.belmebex.christuniversity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.syrazo.revauniversity.R;
import com.belmebex.christuniversity.custom.ConnectionDetecter;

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

/**
 * Fragment class used to show news and events of the university
 */
public class NewsAndEventsFragment extends ListFragment {

	/**
	 * Written by the background task and returned from doInBackground; it keeps its previous
	 * value, null on the first run, when the request fails.
	 */
	String jsonInStr;
	public static final String TAG="NewsFrag";
	/**
	 * Backing list owned by the adapter; parseJson only appends to it, so
	 * adapter.notifyDataSetChanged must follow every change.
	 */
	ArrayList<String> newsAndEvents;
	ArrayAdapter<String> adapter;
	private View rootView = null;
	TextView attTextTitle=null;
	TextView attTotPerc=null;
	private RelativeLayout wrapRelativeLay;
	SharedPreferences sharePreferences;
	NewsAndEventsJson newsDownload;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_events, container, false);
		newsAndEvents = new ArrayList<String>();

		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setTitle("Home");
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		sharePreferences = getActivity().getSharedPreferences(
				"MyPrefs", Context.MODE_PRIVATE);
		
		
		
		attTextTitle = (TextView) rootView.findViewById(R.id.EventsLabel);
		wrapRelativeLay = (RelativeLayout) rootView.findViewById(R.id.border_attn_wrap);
		// The title, the badge and its border stay hidden until showAggregatePerc finds an
		// attendance total in the response.
		attTextTitle.setVisibility(View.GONE);
		 attTotPerc = (TextView) rootView.findViewById(R.id.AttTotPerc);
		attTextTitle.setVisibility(View.GONE);
		wrapRelativeLay.setVisibility(View.GONE);

		final ListView eventsList = (ListView) rootView.findViewById(android.R.id.list);
		// The list only displays text; rows do not react to taps.
		eventsList.setClickable(false);
		
		adapter=new ArrayAdapter<String>(getActivity(), R.layout.new_and_events_list, newsAndEvents);
		eventsList.setAdapter(adapter);
		
		
		
		ConnectionDetecter cd = new ConnectionDetecter(getActivity()
				.getApplicationContext());
		boolean isInternetConnected = cd.isConnectingToInternet();

		if (isInternetConnected) {
			// With a stored id, the request asks for that student's data, including the attendance
			// total; without one, the plain news URL is used.
			if (sharePreferences.contains("userStudentId")) {
				String studentId = sharePreferences.getString("userStudentId",
						"");

				newsDownload = new NewsAndEventsJson(
						getActivity());
				newsDownload.execute(studentId);
			} else {
				newsDownload = new NewsAndEventsJson(
						getActivity());
				newsDownload.execute();
			}
		}else {
			// With no connection, no download starts and the list stays empty; the Ok button only
			// closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(
					getActivity());
			builder.setTitle("No Internet Connection")
					.setMessage("Please check your internet connection and try again")
					.setPositiveButton("Ok",
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
								}
							}).show();
		}
			
		return rootView;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling stops onPostExecute from running, so the progress dialog it would have
		// dismissed is closed here instead.
		if (newsDownload != null) {
			newsDownload.cancel(true);
			newsDownload.pdia.dismiss();
		}
	}
	
	/**
	 * Shows the total with a percent sign and colours the badge by threshold. For example, 74.9 is
	 * red, 80 is yellow, and 85 or above is green. A value that is not a number makes parseDouble
	 * throw NumberFormatException; onPostExecute catches it after the text has already been set.
	 */
	public void showAggregatePerc(String totAttendancePercVal){
		attTextTitle.setVisibility(View.VISIBLE);
		 
		attTotPerc = (TextView) rootView.findViewById(R.id.AttTotPerc);
		attTotPerc.setVisibility(View.VISIBLE);
		wrapRelativeLay.setVisibility(View.VISIBLE);
		
		Log.d(TAG, "Total percentage of attendance "+totAttendancePercVal);
		
		attTotPerc.setText(totAttendancePercVal+"%");
		
		
		double attPercRound=Double.parseDouble(totAttendancePercVal);
		
		
		if(attPercRound<75)
			attTotPerc.setBackgroundResource(R.drawable.red_circle);
		else if(attPercRound<85)
			attTotPerc.setBackgroundResource(R.drawable.yellow_circle);
		else
			attTotPerc.setBackgroundResource(R.drawable.green_circle);
	}
	
	/**
	 * Single-use AsyncTask that takes an optional student id and returns the raw response body.
	 * Results and failures are reported back on the UI thread.
	 */
	class NewsAndEventsJson extends AsyncTask<String, Void, String> {

		/**
		 * Not cancelable and not closed by touch, so it stays up until onPostExecute or the
		 * fragment's onDestroy dismisses it.
		 */
		ProgressDialog pdia;

		/**
		 * Set by any network or read failure so that onPostExecute shows an error toast instead of
		 * parsing a missing body.
		 */
		private Exception exceptionToStopPostExceute;
		/**
		 * Context used for the error toast in onPostExecute.
		 */
		Context c;

		public NewsAndEventsJson(Context c) {
			pdia = new ProgressDialog(getActivity());
			this.c = c;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdia.setMessage("Loading News and Events");
			pdia.show();
			pdia.setCanceledOnTouchOutside(false);
			pdia.setCancelable(false);
		}

		@Override
		protected String doInBackground(String... params) {
			String apiUrl = "http://" + CommonSettings.serverIP + "/"
					+ CommonSettings.API_NAME + "/NewsAndEvents.php";
			// The first parameter, when given, is appended as the studentId query value.
			if (params.length > 0) {
				String studentId = params[0];
				apiUrl = "http://" + CommonSettings.serverIP + "/"+ CommonSettings.API_NAME + "/NewsAndEvents.php?studentId="+studentId;
			}
			
			// Connection and read timeouts come from CommonSettings, so a server that does not
			// answer ends in an IOException and the error toast.
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
			CommonSettings.timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, CommonSettings.timeoutSocket);
			
			DefaultHttpClient hpc = new DefaultHttpClient(httpParameters);
			
			
			HttpGet hg = new HttpGet(apiUrl);
			hg.setHeader("Content-type", "application/json");
			try {
				HttpResponse hresp = hpc.execute(hg);
				HttpEntity hent = hresp.getEntity();
				
				Log.d(TAG,"http.socket.timeout: "+hresp.getParams().getParameter("http.socket.timeout"));
				
				Log.d(TAG,"http.connection.timeout: "+hresp.getParams().getParameter("http.connection.timeout"));
				
				
				InputStream isreader = hent.getContent();
				BufferedReader bufreader = new BufferedReader(
						new InputStreamReader(isreader, "UTF-8"), 8);
				StringBuilder sbuilder = new StringBuilder();
				String line = null;
				// readLine strips line endings, so a newline is added back after each line; JSON
				// parsing ignores the extra whitespace.
				while ((line = bufreader.readLine()) != null) {
					sbuilder.append(line + "\n");
				}
				jsonInStr = sbuilder.toString();
			} catch (HttpHostConnectException e) {
				e.printStackTrace();
				exceptionToStopPostExceute = e;
			} catch (ClientProtocolException e) {
				e.printStackTrace();
				exceptionToStopPostExceute = e;
			} catch (SocketException e) {
				e.printStackTrace();
				exceptionToStopPostExceute = e;
			} catch (IOException e) {
				e.printStackTrace();
				exceptionToStopPostExceute = e;
			} finally {
				// Runs on success and on failure, so the client's connections are always released.
				hpc.getConnectionManager().shutdown();
			}
			return jsonInStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Guards against the NumberFormatException that showAggregatePerc can throw, so the
			// dialog below is still dismissed.
			try {
				if (exceptionToStopPostExceute == null) {
					parseJson(result);
					adapter.notifyDataSetChanged();
					
				} else {
					Toast.makeText(
							c,
							"Unable to connect to server, Please try again later",
							Toast.LENGTH_SHORT).show();
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			pdia.dismiss();
		}

	}
	
	/**
	 * Expects an object whose "News And Events" array holds objects with a "News And Events"
	 * string each, plus an optional "AttendanceAgg" object carrying "aggAttenPerc". Either key may
	 * be absent; the matching part is then skipped.
	 */
	private void parseJson(String jsonInStr){
		try {
			JSONObject jsonOuter = new JSONObject(jsonInStr);
			if (jsonOuter.has("News And Events")) {
				JSONArray arrayOfEvents = jsonOuter.getJSONArray("News And Events");
				
				for (int j = 0; j < arrayOfEvents.length(); j++) {
					JSONObject innerNewsAndEvents = arrayOfEvents.getJSONObject(j);
					// optString adds an empty row instead of failing when an element lacks the
					// key.
					newsAndEvents.add(innerNewsAndEvents.optString("News And Events"));
				
					
				}
			}
			
			if (jsonOuter.has("AttendanceAgg")) {
				JSONObject aggObj = jsonOuter.getJSONObject("AttendanceAgg");
				String totalAttendancePerc = aggObj.getString("aggAttenPerc");
				showAggregatePerc(totalAttendancePerc);
				
			}

		} catch (JSONException e) {
			// Rows appended before the error stay in the list, and the toast reports the bad
			// response.
			e.printStackTrace();
			Toast.makeText(getActivity(), "Invalid response received, Please try again later", Toast.LENGTH_LONG).show();
		}
	}
	
	
	
}
