/*
 * Shows one student's regular exam marks card: reads the student and exam identifiers from two
 * preference files, downloads the result as JSON on a background task and fills the summary text
 * views and two lists from it. onCreateView starts the download, and onViewCreated first attaches
 * the lists to the still-empty shared lists. When the task finishes, parseJson appends rows to
 * those shared lists and onPostExecute attaches fresh adapters over them. onDestroy cancels the
 * task and closes its progress dialog so neither outlives the fragment.
 */
package com.belmebex.christuniversity;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.syrazo.revauniversity.R;
import com.belmebex.christuniversity.adapter.RegularMarksCardListAdapter;
import com.belmebex.christuniversity.adapter.SubjectCodeMarksCardListAdapter;
import com.belmebex.christuniversity.custom.ConnectionDetecter;
import com.belmebex.christuniversity.custom.ExpandableHeightListView;
import com.belmebex.christuniversity.custom.Utils;
import com.belmebex.christuniversity.model.MarksCardCodeAndName;
import com.belmebex.christuniversity.model.MarksCardDetails;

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

public class RegularMarksCardFragment extends Fragment {
	TextView detailsStaticView;
	TabWidget tabsStatic;
	MarksCardJson jsonDownload;
	/**
	 * One row per subject across the theory, practical and other arrays, in that order; shown by
	 * the marks list and filled by parseJson.
	 */
	ArrayList<MarksCardDetails> marksCardResult = new  ArrayList<MarksCardDetails>();
	/**
	 * Subject code and name pairs for the legend list; an entry is skipped when equals reports it
	 * matches one already held.
	 */
	ArrayList<MarksCardCodeAndName> marksCardCodeAndName = new  ArrayList<MarksCardCodeAndName>();
	/**
	 * Written by doInBackground and returned from it; after a failed download it keeps whatever it
	 * held before, and parseJson then has to cope with that.
	 */
	String jsonInStr = "";
	//SharedPreferences values for http access params
	String examId, classId, semesterNo, schemeNo, studentId, courseId, batch;

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((RegularMarksCardActivity)getActivity()).setTitle("Regular");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_markscard_details, container, false);
		detailsStaticView=(TextView) rootView.findViewById(R.id.detailsStaticView);
		tabsStatic=(TabWidget) rootView.findViewById(R.id.tabsStatic);
		SharedPreferences sharePreferences = getActivity().getSharedPreferences("MyPrefs", Context.MODE_PRIVATE);
		SharedPreferences sharePreferencesReg = getActivity().getSharedPreferences("MyPrefsRegular", Context.MODE_PRIVATE);
		// Without a stored student id nothing is downloaded, the lists stay empty and only the
		// empty layout is returned.
		if(sharePreferences.contains("userStudentId")){
			studentId=sharePreferences.getString("userStudentId", "");
			// Exam-specific values come from a separate preference file; a missing key falls back
			// to the default given and is still sent in the query.
			examId=sharePreferencesReg.getString("examId", "");
			classId=sharePreferencesReg.getString("classId", "");
			semesterNo=sharePreferencesReg.getString("semesterNo", "");
			schemeNo=sharePreferencesReg.getString("schemeNo", "");
			courseId=sharePreferencesReg.getString("courseId", "");
			batch=sharePreferencesReg.getString("batch", "");
			ConnectionDetecter cd = new ConnectionDetecter(getActivity().getApplicationContext());
	        boolean isInternetConnected = cd.isConnectingToInternet(); 
			// The task is started only when connected; otherwise a dialog is shown and there is no
			// retry, so the user has to reopen the screen.
			if(isInternetConnected){
				// The activity is passed as the context; onPostExecute updates the screen only
				// while this reference is non-null.
				jsonDownload = new MarksCardJson(getActivity());
				jsonDownload.execute();
			}else{
				new AlertDialog.Builder(getActivity())
		        .setTitle("No Internet Connection")
		        .setMessage("Please check your internet connection and try again")
		        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
		            public void onClick(DialogInterface dialog, int which) {
		                // do nothing
		            }
		        }).show(); 
			}
		}
		return rootView;
	}
	
	/**
	 * Runs the HTTP GET off the UI thread and applies the result on the UI thread, holding a modal
	 * progress dialog open in between.
	 */
	class MarksCardJson extends AsyncTask<String, Void, String> implements DialogInterface.OnDismissListener{
		/**
		 * Built in a field initializer, so the task must be constructed while the fragment is
		 * attached; otherwise getActivity() returns null.
		 */
		ProgressDialog pdia=new ProgressDialog(getActivity());
		Context c;
		public MarksCardJson(Context c){
			this.c=c;
		}
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			pdia.setMessage("Loading Marks details");
			pdia.show();
			// Both flags are cleared so that the user cannot close the dialog while the request is
			// running; it closes only from onPostExecute or onDestroy.
			pdia.setCanceledOnTouchOutside(false);
			pdia.setCancelable(false);
		}
		
		@Override
		protected String doInBackground(String... params) {
			// All seven preference values are joined straight into the query string, so their
			// spelling and case must match what RegularMarksCard.php reads, including courseID.
			String markscardAPI = "http://" + CommonSettings.serverIP + "/" + CommonSettings.API_NAME + "/RegularMarksCard.php" + "?examId=" + examId
					+ "&classId=" + classId + "&semesterNo=" + semesterNo
					+ "&schemeNo=" + schemeNo + "&studentId=" + studentId + "&courseID=" + courseId + "&batch=" + batch;
			// Connection and read timeouts come from CommonSettings, so a server that stalls ends
			// in an exception instead of a hung task and stuck dialog.
			HttpParams httpParameters = new BasicHttpParams();
			/* Time out for connection setup */
			HttpConnectionParams.setConnectionTimeout(httpParameters, CommonSettings.timeoutConnection);
			/* Time out for data packet arrival in connection */
			HttpConnectionParams.setSoTimeout(httpParameters, CommonSettings.timeoutSocket);
			DefaultHttpClient hpc = new DefaultHttpClient(httpParameters);
			HttpGet hg = new HttpGet(markscardAPI);
			hg.setHeader("Content-type", "application/json");
			HttpResponse hresp;
			try {
				hresp = hpc.execute(hg);
				//Http Entity
				HttpEntity hent=hresp.getEntity();
				//Read response to String
				InputStream isreader= hent.getContent();
				// Decodes the body as UTF-8 and rebuilds it line by line with a newline after each
				// line, which JSON parsing ignores.
				BufferedReader bufreader= new BufferedReader(new InputStreamReader(isreader, "UTF-8"),8);
				StringBuilder sbuilder = new StringBuilder();
				String line=null;
				while ((line=bufreader.readLine()) != null){
					sbuilder.append(line + "\n");
				}
				jsonInStr = sbuilder.toString();
			} catch (HttpHostConnectException httpe) {
				Utils.handleException(httpe);
			} catch (ClientProtocolException e) {
				Utils.handleException(e);
			} catch (SocketException se) {
				Utils.handleException(se);
			} catch (IOException e) {
				Utils.handleException(e);
			} finally {
				// Runs on success and on every caught exception, so the client's connections are
				// always released.
				hpc.getConnectionManager().shutdown();
			}
			return jsonInStr;
		}
		
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			// c becomes null only in onDismiss; in that case the lists are not touched, but the
			// dialog is still dismissed below.
			if(c!=null){
				// parseJson must run before the adapters are made, because it fills the lists they
				// wrap and sets the summary views.
				parseJson(result);
				// With no subject codes parsed, the legend header and tab strip are hidden so that
				// no empty section shows.
				if(marksCardCodeAndName.isEmpty()){
					detailsStaticView.setVisibility(View.GONE);
				    tabsStatic.setVisibility(View.GONE);
				}
				// Looks the lists up through the activity, so the fragment's view must still be
				// attached; new adapters are set so that the appended rows appear.
				ExpandableHeightListView marksList = (ExpandableHeightListView) getActivity().findViewById(R.id.marksInReg);
				marksList.setExpanded(true);
				marksList.setAdapter(new RegularMarksCardListAdapter(getActivity(), marksCardResult));
				ExpandableHeightListView lvSubCodeAndName = (ExpandableHeightListView) getActivity().findViewById(R.id.listOfSubCandSubN);
				lvSubCodeAndName.setExpanded(true);
				lvSubCodeAndName.setAdapter(new SubjectCodeMarksCardListAdapter(getActivity(), marksCardCodeAndName));
			}
			pdia.dismiss();
		}
		
		/**
		 * Clearing c stops a later onPostExecute from touching views, and cancel(true) interrupts
		 * the worker if it is still running.
		 */
		@Override
		public void onDismiss(DialogInterface dialog) {
			c=null;
			cancel(true);
		}
	}
		
	/**
	 * Attaches adapters over the shared lists at once, which are usually still empty, so that the
	 * screen has its lists before the download ends.
	 */
	@Override
	public void onViewCreated (View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		ExpandableHeightListView marksList = (ExpandableHeightListView) view.findViewById(R.id.marksInReg);
		marksList.setExpanded(true);
		marksList.setAdapter(new RegularMarksCardListAdapter(getActivity(), marksCardResult));
		ExpandableHeightListView lvSubCodeAndName = (ExpandableHeightListView) view.findViewById(R.id.listOfSubCandSubN);
		lvSubCodeAndName.setExpanded(true);
		lvSubCodeAndName.setAdapter(new SubjectCodeMarksCardListAdapter(getActivity(), marksCardCodeAndName));
	}

	/**
	 * cancel(true) keeps onPostExecute from running on a gone view, and the dialog is dismissed
	 * directly so that it does not leak past the fragment.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (jsonDownload != null) {
			jsonDownload.cancel(true);
			jsonDownload.pdia.dismiss();
		}
	}

	/**
	 * Fills the summary views, colours the result class, then appends one row per subject from the
	 * three arrays; a missing array or bad JSON ends parsing at that point and shows the Invalid
	 * Reply dialog.
	 */
	private void parseJson(String jsonInStr){
	try{
		JSONObject jsonOuter = new JSONObject(jsonInStr);
		TextView obtainedmarksOfResult=(TextView) getActivity().findViewById(R.id.ObtainedMarks);
		TextView totalMarksOfResult=(TextView) getActivity().findViewById(R.id.TotalMarks);
		TextView classOfResult=(TextView) getActivity().findViewById(R.id.Class);
		TextView percentOfResult=(TextView) getActivity().findViewById(R.id.TotalPercent);
		TextView gradeOfResult=(TextView) getActivity().findViewById(R.id.gradePoint);
		
		// optString yields an empty string for a missing summary key, so an absent field blanks
		// its view instead of failing the parse.
		obtainedmarksOfResult.setText(jsonOuter.optString("Obtained Marks"));
		totalMarksOfResult.setText(jsonOuter.optString("Total Marks"));
		classOfResult.setText(jsonOuter.optString("Result Class"));
		percentOfResult.setText(CommonSettings.setPercentPrecision(jsonOuter.optString("Percentage"), 4)+ "%");
		gradeOfResult.setText("GP: " + jsonOuter.optString("Grade Point"));
		// The colour is chosen from the text just set, compared without case; for example "first
		// class" gets the pale green drawable, and any value not listed leaves the background
		// unchanged.
		String ClassResult=classOfResult.getText().toString();
		if(ClassResult.equalsIgnoreCase("First Class with distinction")){
	    	classOfResult.setBackgroundResource(R.drawable.marks_card_green_grip);
	    }
	    if(ClassResult.equalsIgnoreCase("First Class")){
	    	classOfResult.setBackgroundResource(R.drawable.marks_card_green_pale_grip);
		}
	    if(ClassResult.equalsIgnoreCase("Second Class")){
	    	classOfResult.setBackgroundResource(R.drawable.marks_card_green_pale_pale_grip);
		}
	    if(ClassResult.equalsIgnoreCase("Pass Class")){
	    	classOfResult.setBackgroundResource(R.drawable.marks_card_green_pale_pale_grip);
		}
	    if(ClassResult.equalsIgnoreCase("Failed")){
	    	classOfResult.setBackgroundResource(R.drawable.marks_card_red_grip);
		}           
	    if(ClassResult.equalsIgnoreCase("Blocked")){
	    	classOfResult.setBackgroundResource(R.drawable.marks_card_red_grip);
		}
	    if(ClassResult.equalsIgnoreCase("With Held")){
	    	classOfResult.setBackgroundResource(R.drawable.marks_card_red_grip);
		}
			
		// Unlike the summary keys, getJSONArray throws when a key is missing, so all three arrays
		// are required before any row is added.
		JSONArray arrayOfSubjectTheory = jsonOuter.getJSONArray("Semester Theory Subjects Details");
		JSONArray arrayOfSubjectPractical = jsonOuter.getJSONArray("Semester Practical Subjects Details");
		JSONArray arrayOfSubjectOther = jsonOuter.getJSONArray("Semester Other Subjects Details");
		
		for (int j = 0; j < arrayOfSubjectTheory.length(); j++) {

			JSONObject particularSuject = arrayOfSubjectTheory.getJSONObject(j);

			String subjectName = particularSuject.optString(
					"Subject Name").trim();
			String subjectCode = particularSuject.optString(
					"Subject Code").trim();
			String marksObtained = particularSuject.optString(
					"Subject Total Obtained Marks").trim();
			String totalMarks = particularSuject.optString(
					"Subject Total Max Marks").trim();
			// The marks list shows this grade in the percent slot; the theory loop reads "Theory
			// Grade", the practical loop "Practical Grade" and the other loop "Grade".
			String percent = particularSuject
					.optString("Theory Grade");
			String subjectType = particularSuject.optString("Type").trim();

			MarksCardDetails mDetails = new MarksCardDetails();
			mDetails.setSubjectName(subjectName);
			// Only the marks row is tagged: code CS101 of type Theory shows as CS101(T), while the
			// legend entry keeps plain CS101 so that it stays shared with the practical row.
			if(subjectType.equalsIgnoreCase("Theory"))
			mDetails.setSubjectCode(subjectCode + "(T)");
			else
				mDetails.setSubjectCode(subjectCode);
			mDetails.setMarksObtained(marksObtained);
			mDetails.setTotalMarks(totalMarks);
			mDetails.setPercent(percent);
			marksCardResult.add(mDetails);
			
			MarksCardCodeAndName mDetailsCN = new MarksCardCodeAndName();
			mDetailsCN.setSubjectCode(subjectCode);
			mDetailsCN.setSubjectName(subjectName);
			// A subject with both theory and practical parts therefore appears twice in
			// marksCardResult, but only once in the legend if equals matches the two pairs.
			if(!marksCardCodeAndName.contains(mDetailsCN)){
				marksCardCodeAndName.add(mDetailsCN);				
			}
		}
		for (int j = 0; j < arrayOfSubjectPractical.length(); j++) {

			JSONObject particularSuject = arrayOfSubjectPractical.getJSONObject(j);

			String subjectName = particularSuject.optString(
					"Subject Name").trim();
			String subjectCode = particularSuject.optString(
					"Subject Code").trim();
			String marksObtained = particularSuject.optString(
					"Subject Total Obtained Marks").trim();
			String totalMarks = particularSuject.optString(
					"Subject Total Max Marks").trim();
			String percent = particularSuject
					.optString("Practical Grade");
			String subjectType = particularSuject.optString("Type").trim();

			MarksCardDetails mDetails = new MarksCardDetails();
			mDetails.setSubjectName(subjectName);
			// Practical rows get (P) only when Type says Practical; any other type keeps the bare
			// code.
			if(subjectType.equalsIgnoreCase("Practical"))
			mDetails.setSubjectCode(subjectCode+ "(P)");
			else
			mDetails.setSubjectCode(subjectCode);
			mDetails.setMarksObtained(marksObtained);
			mDetails.setTotalMarks(totalMarks);
			mDetails.setPercent(percent);
			marksCardResult.add(mDetails);
			
			MarksCardCodeAndName mDetailsCN = new MarksCardCodeAndName();
			mDetailsCN.setSubjectCode(subjectCode);
			mDetailsCN.setSubjectName(subjectName);
			if(!marksCardCodeAndName.contains(mDetailsCN)){
				marksCardCodeAndName.add(mDetailsCN);				
			}
			}
		// Rows from the other-subjects array are never tagged and have no Type check.
		for (int j = 0; j < arrayOfSubjectOther.length(); j++) {

			JSONObject particularSuject = arrayOfSubjectOther.getJSONObject(j);

			String subjectName = particularSuject.optString(
					"Subject Name").trim();
			String subjectCode = particularSuject.optString(
					"Subject Code").trim();
			String marksObtained = particularSuject.optString(
					"Subject Total Obtained Marks").trim();
			String totalMarks = particularSuject.optString(
					"Subject Total Max Marks").trim();
			String percent = particularSuject
					.optString("Grade");
			
			MarksCardDetails mDetails = new MarksCardDetails();
			mDetails.setSubjectName(subjectName);
			mDetails.setSubjectCode(subjectCode);
			mDetails.setMarksObtained(marksObtained);
			mDetails.setTotalMarks(totalMarks);
			mDetails.setPercent(percent);
			marksCardResult.add(mDetails);
			
			MarksCardCodeAndName mDetailsCN = new MarksCardCodeAndName();
			mDetailsCN.setSubjectCode(subjectCode);
			mDetailsCN.setSubjectName(subjectName);
			if(!marksCardCodeAndName.contains(mDetailsCN)){
				marksCardCodeAndName.add(mDetailsCN);				
			}
			}
		} catch (JSONException e) {
			// Rows added before the exception stay in the lists, so a reply that breaks partway
			// still shows those earlier subjects.
			Utils.showAlertDialog(getActivity(), "Invalid Reply", "We might be receiving invalid response from our servers, Please try again later.", 0);
			Utils.handleException(e);
		}
	}

	/**
	 * Sizes a ListView to the full height of all its rows so that it can sit inside a scrolling
	 * parent without scrolling itself.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
	    ListAdapter listAdapter = listView.getAdapter();
	    // With no adapter there is nothing to measure, so the height is left unchanged.
	    if (listAdapter == null) {
	        // pre-condition
	        return;
	    }

	    int desiredWidth = MeasureSpec.makeMeasureSpec(listView.getWidth(), MeasureSpec.UNSPECIFIED);              
	    int totalHeight = 0;
	    View view = null;
	    for (int i = 0; i < listAdapter.getCount(); i++) {
	        // Reuses the previous row view as convertView, so every row is measured through one
	        // recycled view.
	        view = listAdapter.getView(i, view, listView);
	        if (i == 0) {
	            // The first row gets explicit layout params, so measure has params to work with
	            // when the adapter's view has none.
	            view.setLayoutParams(new LayoutParams(desiredWidth, LayoutParams.WRAP_CONTENT));
	        }
	        // The height spec is UNSPECIFIED, so each row reports its natural height.
	        view.measure(desiredWidth, MeasureSpec.UNSPECIFIED);
	        totalHeight += view.getMeasuredHeight();
	    }

	    LayoutParams params = listView.getLayoutParams();
	    // Adds a divider between each pair of rows: three rows of 40 px with a 2 px divider give
	    // 120 + 2 × 2 = 124 px.
	    params.height = totalHeight + (listView.getDividerHeight() * (listAdapter.getCount() - 1));    
        listView.setLayoutParams(params);
        listView.requestLayout();
	}
	
}
