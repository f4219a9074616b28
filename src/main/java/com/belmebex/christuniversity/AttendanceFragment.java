/*
 * Loads one student's attendance from the server and shows it as overall totals plus an expandable
 * list with one group per subject and one child row per attendance type. onCreateView reads the
 * stored student id and, when a connection is available, starts AttendanceJson, which downloads
 * the JSON off the main thread. Its onPostExecute then calls parseJson, which refills the subject
 * list and detail map that the adapter set up in onViewCreated also holds. The totals are saved to
 * shared preferences and coloured by percentage. A progress dialog blocks the screen from the
 * start of the download until the result is handled or the fragment is destroyed.
 */
package com.belmebex.christuniversity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.TextView;

import com.syrazo.revauniversity.R;
import com.belmebex.christuniversity.adapter.AttendanceListAdapter;
import com.belmebex.christuniversity.custom.ConnectionDetecter;
import com.belmebex.christuniversity.custom.Utils;
import com.belmebex.christuniversity.model.AttSubDetails;
import com.belmebex.christuniversity.model.AttSubTypeDetails;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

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

public class AttendanceFragment extends Fragment {
	ExpandableListView expListView;
	AttendanceListAdapter elistAdapter;
	/**
	 * Group rows for the adapter, in AllCodes order; parseJson clears and refills this same
	 * instance, so replacing it with a new list would leave the adapter showing the old one.
	 */
	List<AttSubDetails> subject = new ArrayList<AttSubDetails>();
	/**
	 * Child rows for each group, keyed by the group object itself; shared with the adapter in the
	 * same way as subject.
	 */
	HashMap<AttSubDetails, List<AttSubTypeDetails>> subjectDetails = new HashMap<AttSubDetails, List<AttSubTypeDetails>>();
	
	/**
	 * Holder reassigned for each child row parsed; every row gets its own new object before it is
	 * added.
	 */
	AttSubTypeDetails subTypeDetails;
	
	/**
	 * Last downloaded body; starts empty and keeps its previous value when a download fails.
	 */
	String jsonInStr = "";
	String studentId;
	
	/**
	 * Overall figures filled by parseJson in fixed order: index 0 total classes, 1 classes
	 * present, 2 total percentage. Empty means the top-level totals could not be read.
	 */
	ArrayList<String> attendanceParamenter = new ArrayList<String>();
	/**
	 * Running download, kept so onDestroy can cancel it and close its dialog.
	 */
	AttendanceJson jsonDownload;
	
	public AttendanceFragment() {

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Hides the action_bar_percent item, which must already be in the menu the host built.
		menu.findItem(R.id.action_bar_percent).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_attendance, container, false);
		// Without a stored userStudentId nothing is fetched and the list stays empty.
		final SharedPreferences sharePreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		//Check if userStudentId exist if yes set the studentID variable
		if (sharePreferences.contains("userStudentId")) {
			studentId = sharePreferences.getString("userStudentId", "");
			ConnectionDetecter cd = new ConnectionDetecter(getActivity().getApplicationContext());
			boolean isInternetConnected = cd.isConnectingToInternet();
			
			if (isInternetConnected) {
				// If internet is avaialble begin asyncTask
				jsonDownload = new AttendanceJson();
				jsonDownload.execute();
			} else {
				// When offline, only a notice is shown and no retry is scheduled, so the data
				// loads only when this view is created again.
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle("No Internet Connection")
				.setMessage("Please check your internet connection and try again")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
					}
				});
				builder.show();
			}
		}
		
		//Getting and setting action bar
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setTitle("Attendance");
		// Standard mode removes any tab or list navigation from the action bar.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		
		return rootView;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Runs right after onCreateView on the main thread, before the download can post its
		// result, so elistAdapter exists when onPostExecute calls notifyDataSetChanged.
		expListView = (ExpandableListView) view.findViewById(R.id.attendanceElist);
		elistAdapter = new AttendanceListAdapter(getActivity(), subject, subjectDetails);

		// setting list adapter
		expListView.setAdapter(elistAdapter);

		// Listview Group click listener
		expListView.setOnGroupClickListener(new OnGroupClickListener() {
			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

				// Returning false lets the list do its default expand or collapse on click.
				return false;
			}
		});

		// Listview Group expanded listener
		expListView.setOnGroupExpandListener(new OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
			}
		});

		// Listview Group collasped listener
		expListView.setOnGroupCollapseListener(new OnGroupCollapseListener() {

			@Override
			public void onGroupCollapse(int groupPosition) {

			}
		});

		// Listview on child click listener
		expListView.setOnChildClickListener(new OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// Not consumed, so default child click handling applies.
				return false;
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// cancel(true) interrupts the background request, and a cancelled task never reaches
		// onPostExecute, so its non-cancelable dialog has to be dismissed here.
		if (jsonDownload != null) {
			jsonDownload.cancel(true);
			jsonDownload.pdia.dismiss();
		}
	}
	
	/**
	 * Builds subject, subjectDetails and attendanceParamenter from the server reply. The top-level
	 * object holds the totals, an AllCodes array of subject codes and one object per code. Each
	 * code's object may hold Theory, Practical and further per-type objects, and each of these
	 * becomes one child row. Any JSON error stops parsing and shows an Invalid Reply dialog,
	 * leaving whatever was built so far.
	 */
	private void parseJson(String jsonInStr) {
		// a reload starts from empty lists, so each subject keeps its own details
		subject.clear();
		subjectDetails.clear();
		attendanceParamenter.clear();
		try {
			JSONObject jObj = new JSONObject(jsonInStr);
			String totalClasses=jObj.optString("TotalClasses");
			String totalClassesPresent=jObj.optString("totalClassesPresent");
			// getString throws when TotalPercentage is missing, before anything is added, so
			// attendanceParamenter stays empty and onPostExecute also shows the offline notice;
			// the other two totals fall back to an empty string.
			String totalPercentage=jObj.getString("TotalPercentage");
			
			attendanceParamenter.add(totalClasses);
			attendanceParamenter.add(totalClassesPresent);
			attendanceParamenter.add(totalPercentage);
			
			JSONArray allCodes =jObj.getJSONArray("AllCodes");	
			subTypeDetails = new AttSubTypeDetails();
			for (int j = 0; j < allCodes.length(); j++) {
				// Each code in AllCodes is also the key of that subject's object at top level; a
				// code with no such object throws and ends parsing.
				JSONObject innerObj = jObj.getJSONObject(allCodes.get(j).toString());
				AttSubDetails headOfExpOfAttendance=new AttSubDetails();
				// Missing keys read as empty strings, so a group or child row can end up showing
				// just "%".
				String subjectLevelPercentage=innerObj.optString("SubjectLevelPercentage").trim();
				List<AttSubTypeDetails> innerListItem=new ArrayList<AttSubTypeDetails>();
				
				if(innerObj.has("Theory")){
					JSONObject innerTheory = innerObj.getJSONObject("Theory");
					// The group name is overwritten by each part found, so the last of Theory,
					// Practical and the extra entries wins.
					headOfExpOfAttendance.setSubjectName(innerTheory.optString("SubjectName").trim());
					
					String AttendanceType = innerTheory.optString("AttendanceType").trim();
					String SubjectClassesHeld = innerTheory.optString("SubjectClassesHeld").trim();
					String SubjectClassesAttended = innerTheory.optString("SubjectClassesAttended").trim();
					String SubjectClassesAttendedPercentage = innerTheory.optString("SubjectClassesAttendedPercentage").trim();
					
					subTypeDetails = new AttSubTypeDetails();
					subTypeDetails.setSubjectName(AttendanceType);
					subTypeDetails.setPercennt(SubjectClassesAttendedPercentage+"%");
					subTypeDetails.setResultOfAttendance(SubjectClassesAttended);// Attended
					subTypeDetails.setTotalOfAttendance(SubjectClassesHeld);// Conducted
					
					innerListItem.add(subTypeDetails);
				}
				
				if(innerObj.has("Practical")){
					JSONObject innerPractical = innerObj.getJSONObject("Practical");
					headOfExpOfAttendance.setSubjectName(innerPractical.optString("SubjectName").trim());
					
					String AttendanceType = innerPractical.optString("AttendanceType").trim();
					String SubjectClassesHeld = innerPractical.optString("SubjectClassesHeld").trim();
					String SubjectClassesAttended = innerPractical.optString("SubjectClassesAttended").trim();
					String SubjectClassesAttendedPercentage = innerPractical.optString("SubjectClassesAttendedPercentage").trim();
					
					subTypeDetails = new AttSubTypeDetails();
					subTypeDetails.setSubjectName(AttendanceType);
					subTypeDetails.setPercennt(SubjectClassesAttendedPercentage+"%");
					subTypeDetails.setResultOfAttendance(SubjectClassesAttended);// Attended
					subTypeDetails.setTotalOfAttendance(SubjectClassesHeld);// Conducted
					
					innerListItem.add(subTypeDetails);
				}
				
				
				
				String code = allCodes.get(j).toString();
				
				// Every remaining key other than the two totals, the percentage and the two parts
				// handled above counts as one more attendance type; its value must be an object or
				// parsing stops.
				Iterator<String> iterator = innerObj.keys();
				
				
				while (iterator.hasNext()) {
					String key = iterator.next();
				
					if( !(key.equalsIgnoreCase("TotalSubjectClasses") || key.equalsIgnoreCase("TotalSubjectClassesAtt") || key.equalsIgnoreCase("SubjectLevelPercentage") 
							|| key.equalsIgnoreCase("Theory") || key.equalsIgnoreCase("Practical") ) ){
						if(innerObj.has(key)){
							JSONObject innerExtra = innerObj.getJSONObject(key);
							
							String SubjectName = innerExtra.optString("SubjectName").trim();
							
							// A code whose text contains "null" is labelled Extra Curricular
							// instead of taking its SubjectName.
							if(code.contains("null")){
								headOfExpOfAttendance.setSubjectName("Extra Curricular");
							}
							else{
								headOfExpOfAttendance.setSubjectName(SubjectName.trim());
								}
							String AttendanceType = innerExtra.optString("AttendanceType").trim();
							String SubjectClassesHeld = innerExtra.optString("SubjectClassesHeld").trim();
							String SubjectClassesAttended = innerExtra.optString("SubjectClassesAttended").trim();
							String SubjectClassesAttendedPercentage = innerExtra.optString("SubjectClassesAttendedPercentage").trim();
							
							
							subTypeDetails = new AttSubTypeDetails();
							subTypeDetails.setSubjectName(AttendanceType);
							subTypeDetails.setPercennt(SubjectClassesAttendedPercentage+"%");
							subTypeDetails.setResultOfAttendance(SubjectClassesAttended);//Attended
							subTypeDetails.setTotalOfAttendance(SubjectClassesHeld);//Conducted
							
							innerListItem.add(subTypeDetails);
						}
					}
				}
				
				headOfExpOfAttendance.setSubjectPercent(subjectLevelPercentage+"%");				
				subject.add(headOfExpOfAttendance);
				// subject was cleared before the loop and gets exactly one entry per code, so
				// subject.get(j) is the group just added.
				subjectDetails.put(subject.get(j), innerListItem);							
			}
		} catch (JSONException e) {
			Utils.handleException(e);
			Utils.showAlertDialog(getActivity(), "Invalid Reply", "We might be receiving invalid response from our servers, Please try again later.", 0);
		}catch (Exception e) {
			Utils.handleException(e);
		}
	}
	
	
	
	class AttendanceJson extends AsyncTask<String, Void, String>{
		/**
		 * Set by any download failure; a non-null value skips parsing and shows the offline
		 * notice.
		 */
		private Exception exceptionToStopPostExceute;
		/**
		 * Created along with the task, on the main thread in onCreateView.
		 */
		ProgressDialog pdia = new ProgressDialog(getActivity());
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdia.setMessage("Loading Attendance details");
			pdia.show();
			pdia.setCanceledOnTouchOutside(false);
			// Not cancelable, so it stays up until onPostExecute or onDestroy dismisses it.
			pdia.setCancelable(false);
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Plain GET with the student id as a query parameter; the host and API name come from
			// CommonSettings.
			String apiUrl = "http://" + CommonSettings.serverIP + "/" + CommonSettings.API_NAME + "/Attendance.php?studentId=" + studentId;
			HttpParams httpParameters = new BasicHttpParams();
			
			// A connect or read timeout surfaces as an IOException and is handled like any other
			// failure.
			HttpConnectionParams.setConnectionTimeout(httpParameters, CommonSettings.timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, CommonSettings.timeoutSocket);
			
			DefaultHttpClient hpc = new DefaultHttpClient(httpParameters);
			HttpGet hg = new HttpGet(apiUrl);
			hg.setHeader("Content-type", "application/json");
			
			try {
				HttpResponse hresp = hpc.execute(hg);
				HttpEntity hent = hresp.getEntity();
				InputStream isreader = hent.getContent();
				
				BufferedReader bufreader = new BufferedReader(new InputStreamReader(isreader, "UTF-8"), 8);
				StringBuilder sbuilder = new StringBuilder();
				String line = null;
				
				while ((line = bufreader.readLine()) != null) {
					// Lines are joined with newlines, which JSON parsing treats as whitespace.
					sbuilder.append(line + "\n");
				}
				jsonInStr = sbuilder.toString();
				
			} catch (HttpHostConnectException e) {
				Utils.handleException(e);
				exceptionToStopPostExceute = e;
			} catch (ClientProtocolException e) {
				Utils.handleException(e);
				exceptionToStopPostExceute = e;
			} catch (SocketException e) {
				Utils.handleException(e);
				exceptionToStopPostExceute = e;
			} catch (IOException e) {
				Utils.handleException(e);
				exceptionToStopPostExceute = e;
			} finally {
				// Releases the client's connections whether or not the request succeeded.
				hpc.getConnectionManager().shutdown();
			}
			// On failure this is the previous jsonInStr, which is ignored because the exception
			// field is set.
			return jsonInStr;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (exceptionToStopPostExceute == null) {
				// Refills the shared collections; the adapter refreshes from them at the end of
				// this branch.
				parseJson(result);
				
				TextView tattendedTv = (TextView) getActivity().findViewById(R.id.AttTotAtte);
				TextView tconductedTv = (TextView) getActivity().findViewById(R.id.AttTotCondu);
				TextView tPercTv = (TextView) getActivity().findViewById(R.id.AttTotPerc);
				
				if(!attendanceParamenter.isEmpty()){
					SharedPreferences sharePreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sharePreferences.edit();
					
					// Stores the raw reply and the three totals under these keys; commit writes
					// synchronously before the views are updated.
					editor.putString("attendance", result);
					editor.putString ("totalClassesPresentT", attendanceParamenter.get(1));
					editor.putString ("totalClassesT", attendanceParamenter.get(0));
					editor.putString("pretotalPercentageT", attendanceParamenter.get(2));
					editor.commit();
					
					tattendedTv.setText(attendanceParamenter.get(1));
					tconductedTv.setText(attendanceParamenter.get(0));
					tPercTv.setText(attendanceParamenter.get(2) + "%");
					
					// Colour bands are below 75 red, from 75 up to below 85 yellow, and 85 or more
					// green, so 80.5 gives yellow; the percentage must parse as a number here.
					double colerCode= Double.parseDouble(attendanceParamenter.get(2));
					
					if(colerCode<75){
						tPercTv.setBackgroundResource(R.drawable.red_circle);
						tconductedTv.setBackgroundResource(R.drawable.red_circle);
						tattendedTv.setBackgroundResource(R.drawable.red_circle);
					}
					else if(colerCode<85){
						tPercTv.setBackgroundResource(R.drawable.yellow_circle);
						tconductedTv.setBackgroundResource(R.drawable.yellow_circle);
						tattendedTv.setBackgroundResource(R.drawable.yellow_circle);
					}
					else{
						tPercTv.setBackgroundResource(R.drawable.green_circle);
						tconductedTv.setBackgroundResource(R.drawable.green_circle);
						tattendedTv.setBackgroundResource(R.drawable.green_circle);
					}
				}else{
					// Reached when TotalPercentage could not be read, even though the request
					// itself worked.
					Utils.showAlertDialog(getActivity(), "Server Offline", "Our servers seems to be offline, Please try again later.", 0);
				}
				elistAdapter.notifyDataSetChanged();
			} else {
				Utils.showAlertDialog(getActivity(), "Server Offline", "Our servers seems to be offline, Please try again later.", 0);
			}
			// Dismissed on every path, after any alert has been shown.
			pdia.dismiss();
		}
		
	}
}
