/*
 * Loads and shows one student's supplementary-exam marks card. When the view is built, it reads
 * the student id and the exam selection from two preference stores and, if a connection is
 * available, starts a background GET that builds its query from those values. The response text is
 * kept in jsonInStr and then handed to parseJson on the main thread. parseJson fills the summary
 * text views and appends rows to marksCardResult and marksCardCodeAndName, the lists that
 * onViewCreated bound to adapters, and then both adapters are notified. A progress dialog covers
 * the download and is closed when it finishes, or in onDestroy, which also cancels the task.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.TabWidget;
import android.widget.TextView;

import com.syrazo.revauniversity.R;
import com.belmebex.christuniversity.adapter.SubjectCodeMarksCardListAdapter;
import com.belmebex.christuniversity.adapter.SupplementaryMarksCardListAdapter;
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

public class SupplementaryMarksCardFragment extends Fragment {

	TextView detailsStaticViewSup;
	TabWidget tabsStaticSup;
	/**
	 * Holds the last response body and is returned by doInBackground even when the request fails,
	 * so after a first failure parseJson receives an empty string and reports an invalid reply.
	 */
	String jsonInStr = "";
	SupplementaryMarksCardListAdapter suppMarksCardDetailsAdapter;
	SubjectCodeMarksCardListAdapter commonMarksCardDetailsAdapter;
	/**
	 * One row per subject: theory rows first, then practical, then other. The same list instance
	 * is held by suppMarksCardDetailsAdapter, so it is only appended to and never replaced.
	 */
	ArrayList<MarksCardDetails> marksCardResult = new ArrayList<MarksCardDetails>();
	/**
	 * Code and name pairs shown in a second list, filtered with contains, so how duplicates are
	 * dropped depends on MarksCardCodeAndName's equality.
	 */
	ArrayList<MarksCardCodeAndName> marksCardCodeAndName = new ArrayList<MarksCardCodeAndName>();
	String examId;
	String classId;
	String semesterNo;
	String schemeNo;
	String studentId;
	String courseId;
	/**
	 * Kept so onDestroy can cancel the task and close its dialog. It stays null when no download
	 * was started.
	 */
	MarksCardJson jsonDownload;
	/**
	 * The cast means this fragment can only be hosted by SupplementaryMarkscardActivity.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set title
		((SupplementaryMarkscardActivity) getActivity()).setTitle("Supplementary");

	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(
				R.layout.fragment_markscard_supp_details, container, false);
		detailsStaticViewSup= (TextView) rootView.findViewById(R.id.detailsStaticViewSup);
		tabsStaticSup= (TabWidget) rootView.findViewById(R.id.tabsSup);
		
		SharedPreferences sharePreferences = getActivity().getSharedPreferences(
				"MyPrefs", Context.MODE_PRIVATE);
		SharedPreferences sharePreferencesSup = getActivity().getSharedPreferences(
				"MyPrefsSupplementary", Context.MODE_PRIVATE);
		// Both the loading and the offline dialog happen only when a student id is stored.
		// Otherwise both lists stay empty.
		if (sharePreferences.contains("userStudentId")) {
			// Student id
			studentId = sharePreferences.getString("userStudentId", "");
            //Get Exam id
			examId =sharePreferencesSup.getString("examId", "");
			// Get Class id
			classId = sharePreferencesSup.getString("classId", "");
			// Get Semester Number
			semesterNo = sharePreferencesSup.getString("semesterNo", "");
			// Get Course Id
			courseId = sharePreferencesSup.getString("courseId", "");
			// get Scheme No
			schemeNo = sharePreferencesSup.getString("schemeNo", "");

            ConnectionDetecter cd = new ConnectionDetecter(getActivity().getApplicationContext());
            boolean isInternetConnected = cd.isConnectingToInternet();
            if(isInternetConnected) {
                // The result is posted to the main thread after the current lifecycle callbacks,
                // so the adapters created in onViewCreated already exist when onPostExecute uses
                // them.
                jsonDownload = new MarksCardJson(getActivity());
                jsonDownload.execute();
            } else {
                // Offline: the Ok button does nothing more than close the alert, and no data is
                // requested.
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
		ActionBar actionBar = getActivity().getActionBar();
		// Resets the host's action bar to plain navigation, with no tabs or list.
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		return rootView;
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		ExpandableHeightListView marksList = (ExpandableHeightListView) view.findViewById(R.id.marksInSup);
        marksList.setExpanded(true);
		// The adapters wrap the shared lists, so rows that parseJson appends later appear once
		// notifyDataSetChanged is called.
		suppMarksCardDetailsAdapter = new SupplementaryMarksCardListAdapter(getActivity(),
				marksCardResult);
		marksList.setAdapter(suppMarksCardDetailsAdapter);

        ExpandableHeightListView lvSubCodeAndName = (ExpandableHeightListView) view.findViewById(R.id.listOfSubCandSubNSup);
        lvSubCodeAndName.setExpanded(true);
		commonMarksCardDetailsAdapter = new SubjectCodeMarksCardListAdapter(getActivity(),
				marksCardCodeAndName);
		lvSubCodeAndName.setAdapter(commonMarksCardDetailsAdapter);
        
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (jsonDownload != null) {
			// After cancel, AsyncTask does not call onPostExecute, so the progress dialog would
			// stay open unless it is dismissed here.
			jsonDownload.cancel(true);
			jsonDownload.pdia.dismiss();
		}
	}
	class MarksCardJson extends AsyncTask<String, Void, String> implements DialogInterface.OnDismissListener{
		/**
		 * Built during field initialisation with getActivity(), so the task must be created while
		 * the fragment is attached.
		 */
		ProgressDialog pdia = new ProgressDialog(getActivity());
        Context c;
		/**
		 * c also acts as a flag: onDismiss sets it to null so onPostExecute skips parsing.
		 */
		public MarksCardJson(Context c) {
            this.c = c;
        }

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdia.setMessage("Loading Marks details");
			pdia.show();
            pdia.setCanceledOnTouchOutside(false);
            // Non-cancelable, so the user cannot close the dialog with Back or an outside touch
            // while loading.
            pdia.setCancelable(false);

		}

		@Override
		protected String doInBackground(String... params) {
			// Query built from the six values read in onCreateView. For example, examId 5 and
			// classId 2 produce "?examId=5&classId=2&semesterNo=...".
			String markscardAPI = "http://" + CommonSettings.serverIP + "/"
					+ CommonSettings.API_NAME + "/SupplementaryMarksCard.php"
					+ "?examId=" + examId + "&classId=" + classId
					+ "&semesterNo=" + semesterNo + "&schemeNo=" + schemeNo
					+ "&studentId=" + studentId + "&courseID=" + courseId;

			// Connection and read timeouts come from CommonSettings, so a stalled server ends in
			// an IOException instead of blocking the task indefinitely.
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					CommonSettings.timeoutConnection);
			HttpConnectionParams
					.setSoTimeout(httpParameters, CommonSettings.timeoutSocket);
			DefaultHttpClient hpc = new DefaultHttpClient(httpParameters);
			HttpGet hg = new HttpGet(markscardAPI);
			hg.setHeader("Content-type", "application/json");
			try {
				HttpResponse hresp = hpc.execute(hg);
				HttpEntity hent = hresp.getEntity();
				InputStream isreader = hent.getContent();
				BufferedReader bufreader = new BufferedReader(
						new InputStreamReader(isreader, "UTF-8"), 8);
				StringBuilder sbuilder = new StringBuilder();
				String line = null;
				// readLine strips line endings, so each one is re-added to keep the body's line
				// structure.
				while ((line = bufreader.readLine()) != null) {
					sbuilder.append(line + "\n");
				}
				jsonInStr = sbuilder.toString();
			} catch(HttpHostConnectException e){
                Utils.handleException(e);
			} catch (ClientProtocolException e) {
                Utils.handleException(e);
			} catch (SocketException e) {
                Utils.handleException(e);
			} catch (IOException e) {
                Utils.handleException(e);
			} finally {
				// Runs on both success and failure so the client's connections are always
				// released.
				hpc.getConnectionManager().shutdown();
			}

			return jsonInStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
            if(c != null){
                parseJson(result);
                // Hides the details header and tabs when no subject was parsed, which includes the
                // case where parsing failed before any row was added.
                if(marksCardCodeAndName.isEmpty() ){
                	detailsStaticViewSup.setVisibility(View.GONE);
                	tabsStaticSup.setVisibility(View.GONE);
                }
                suppMarksCardDetailsAdapter.notifyDataSetChanged();
                commonMarksCardDetailsAdapter.notifyDataSetChanged();
            }
			// Dismissed whether or not parsing ran.
			pdia.dismiss();          
		}
        @Override
        public void onDismiss(DialogInterface dialog) {
            c = null;
            cancel(true);
        }
	}
	/**
	 * Runs on the main thread. The summary views are found through the activity rather than this
	 * fragment's root view. Summary keys use optString, so missing keys show as empty.
	 * getJSONArray throws on a missing array, which lands in the catch below; rows added before
	 * the throw are kept.
	 */
	private void parseJson(String result){
		try {
			JSONObject jsonOuter = new JSONObject(result);
			TextView obtainedmarksOfResult = (TextView) getActivity()
					.findViewById(R.id.ObtainedSupMarks);
			TextView totalMarksOfResult = (TextView) getActivity()
					.findViewById(R.id.TotalSuppMarks);
			TextView classOfResult = (TextView) getActivity()
					.findViewById(R.id.ClassInSupp);
			obtainedmarksOfResult.setText(jsonOuter
					.optString("Obtained Marks"));
			totalMarksOfResult.setText(jsonOuter.optString("Total Marks"));
			classOfResult.setText(jsonOuter.optString("Result Class"));
			// The class text is read back from the view and compared case-insensitively.
			// "Completed" gets a green background; "Failed", "Blocked" and "With Held" get red;
			// any other value keeps the layout's background.
			String ClassResult = classOfResult.getText().toString();
			if(ClassResult.equalsIgnoreCase("Completed")){
				classOfResult.setBackgroundResource(R.drawable.marks_card_green_grip);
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
			JSONArray arrayOfSubjectTheory = jsonOuter
					.getJSONArray("Semester Theory Subjects Details");
			JSONArray arrayOfSubjectPractical = jsonOuter
					.getJSONArray("Semester Practical Subjects Details");
			JSONArray arrayOfSubjectOther = jsonOuter
					.getJSONArray("Semester Other Subjects Details");
			// Theory rows: the code gets "(T)" only when Type is Theory, so code "CS101" with type
			// "theory" shows as "CS101(T)". The grade comes from "Theory Grade". The code and name
			// entry always uses the bare code.
			for (int j = 0; j < arrayOfSubjectTheory.length(); j++) {
				JSONObject particularSuject = arrayOfSubjectTheory
						.getJSONObject(j);
				String subjectName = particularSuject.optString("Subject Name")
						.trim();
				String subjectCode = particularSuject.optString("Subject Code")
						.trim();
				String marksObtained = particularSuject.optString(
						"Subject Total Obtained Marks").trim();
				String totalMarks = particularSuject.optString(
						"Subject Total Max Marks").trim();
				String subjectType = particularSuject.optString("Type").trim();
				String grade = particularSuject.optString(
					  "Theory Grade").trim();
				MarksCardDetails mDetails = new MarksCardDetails();
				mDetails.setSubjectName(subjectName);
				if(subjectType.equalsIgnoreCase("Theory")){
					mDetails.setSubjectCode(subjectCode + "(T)");
				} else {
					mDetails.setSubjectCode(subjectCode);
				}
				mDetails.setGrade(grade);
				mDetails.setMarksObtained(marksObtained);
				mDetails.setTotalMarks(totalMarks);
				marksCardResult.add(mDetails);
				MarksCardCodeAndName mDetailsCN = new MarksCardCodeAndName();
				mDetailsCN.setSubjectCode(subjectCode);
				mDetailsCN.setSubjectName(subjectName);
				if (!marksCardCodeAndName.contains(mDetailsCN)) {
					marksCardCodeAndName.add(mDetailsCN);
				}
			}
			// Practical rows follow the same pattern: "(P)" is added only when Type is Practical,
			// and the grade is read from "Practical Grade".
			for (int j = 0; j < arrayOfSubjectPractical.length(); j++) {
				JSONObject particularSubject = arrayOfSubjectPractical
						.getJSONObject(j);
				String subjectName = particularSubject
						.optString("Subject Name").trim();
				String subjectCode = particularSubject
						.optString("Subject Code").trim();
				String marksObtained = particularSubject.optString(
						"Subject Total Obtained Marks").trim();
				String totalMarks = particularSubject
						.optString("Subject Total Max Marks").trim();
				String subjectType = particularSubject
				.optString("Type").trim();
				String grade = particularSubject
				.optString("Practical Grade").trim();
				MarksCardDetails mDetails = new MarksCardDetails();
				mDetails.setSubjectName(subjectName);
				if(subjectType.equalsIgnoreCase("Practical")){
					mDetails.setSubjectCode(subjectCode + "(P)");
				} else {
					mDetails.setSubjectCode(subjectCode);
				}
				mDetails.setGrade(grade);
				mDetails.setMarksObtained(marksObtained);
				mDetails.setTotalMarks(totalMarks);
				marksCardResult.add(mDetails);
				MarksCardCodeAndName mDetailsCN = new MarksCardCodeAndName();
				mDetailsCN.setSubjectCode(subjectCode);
				mDetailsCN.setSubjectName(subjectName);
				if (!marksCardCodeAndName.contains(mDetailsCN)) {
					marksCardCodeAndName.add(mDetailsCN);
				}
			}
			// Other rows read no Type field, so the code is never suffixed, and the grade comes
			// from the plain "Grade" key.
			for (int j = 0; j < arrayOfSubjectOther.length(); j++) {
				JSONObject particularSuject = arrayOfSubjectOther
						.getJSONObject(j);
				String subjectName = particularSuject.optString("Subject Name")
						.trim();
				String subjectCode = particularSuject.optString("Subject Code")
						.trim();
				String marksObtained = particularSuject.optString(
						"Subject Total Obtained Marks").trim();
				String totalMarks = particularSuject
						.optString("Subject Total Max Marks").trim();
				String grade = particularSuject
						.optString("Grade").trim();
				MarksCardDetails mDetails = new MarksCardDetails();
				mDetails.setSubjectName(subjectName);
				mDetails.setSubjectCode(subjectCode);
				mDetails.setMarksObtained(marksObtained);
				mDetails.setTotalMarks(totalMarks);
				mDetails.setGrade(grade);
				marksCardResult.add(mDetails);
				MarksCardCodeAndName mDetailsCN = new MarksCardCodeAndName();
				mDetailsCN.setSubjectCode(subjectCode);
				mDetailsCN.setSubjectName(subjectName);
				if (!marksCardCodeAndName.contains(mDetailsCN)) {
					marksCardCodeAndName.add(mDetailsCN);
				}
			}
		} catch (JSONException e) {
            // The user sees an invalid reply dialog first, then the exception is logged.
            Utils.showAlertDialog(getActivity(), "Invalid Reply", "We might be receiving invalid response from our servers, Please try again later.", 0);
			Utils.handleException(e);
		}
	}
}
