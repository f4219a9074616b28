/*
 * Lets a signed-in student choose a regular or supplementary exam semester and then open the
 * matching marks card screen. If a student id is stored in the "MyPrefs" preferences and the
 * device is online, onCreateView starts two background tasks that fetch JSON semester lists from
 * the server. Each reply is parsed into a list of spinner labels and a list of id objects that
 * share the same indices. Radio buttons switch which spinner is visible, and a radio whose list
 * comes back empty is disabled. Picking a spinner item writes that entry's ids to a preferences
 * file for its type, and the Get Result button starts the regular or supplementary activity
 * according to the checked radio.
 */
package com.belmebex.christuniversity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.syrazo.revauniversity.R;
import com.belmebex.christuniversity.custom.ConnectionDetecter;
import com.belmebex.christuniversity.custom.Utils;
import com.belmebex.christuniversity.model.RIndividualSemesterIds;
import com.belmebex.christuniversity.model.SIndividualSemesterIds;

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
 * Handles the Get Result button click and item selection for both spinners; the two radio buttons
 * get their own anonymous click listeners in onCreateView.
 */
public class MarksCardChoiceFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemSelectedListener{

	RadioButton RegRadioBtn, SupplRadioBtn;
	Button getresult;

	/**
	 * Read from preferences in onCreateView and appended to both API URLs; it stays null when no
	 * id is stored, and in that case no download starts.
	 */
	String studentId;
	/**
	 * Holds the last regular-list reply; the regular task returns this field, so a failed request
	 * hands the parser whatever text the field last held.
	 */
	String jsonInStr = "";


	Spinner RegSpinner;
	Spinner SupplSpinner;

	ArrayAdapter<String> RegAdapter;
	ArrayAdapter<String> SupplAdapter;

	/**
	 * Label lists that back the spinner adapters; the parse methods clear and refill them, and
	 * every adapter built here and in the tasks wraps these same list objects.
	 */
	ArrayList<String> regArrList = new ArrayList<String>();
	ArrayList<String> supArrList = new ArrayList<String>();

	/**
	 * Id objects appended in the same loop as the labels, so spinner position N in onItemSelected
	 * picks the ids behind label N.
	 */
	ArrayList<RIndividualSemesterIds> listRIndividualSemesterIds = new ArrayList<RIndividualSemesterIds>();
	ArrayList<SIndividualSemesterIds> listSIndividualSemesterIds = new ArrayList<SIndividualSemesterIds>();

	RIndividualSemesterIds rIndividualSemesterIds;
	SIndividualSemesterIds sIndividualSemesterIds;

	/**
	 * Kept so onDestroy can cancel both downloads.
	 */
	MarksCardRegularSpinnerJson regularListDownload;
	MarksCardSupplementarySpinnerJson supplementaryListDownload;



	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so the system calls onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Keeps the action bar's percent item hidden while this fragment's menu is in place.
		menu.findItem(R.id.action_bar_percent).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.markscard_radiobtn,
				container, false);

		//Load custom logo
		String appName = getResources().getString(R.string.app_name);
		// The app name resource picks a logo, which is resolved by name through getIdentifier at
		// runtime; for any other name the layout's default image stays.
		if(appName.equalsIgnoreCase("CIM Lavasa")){
			String uri = "@drawable/lavasa_spash_logo";
			int imageResource = getResources().getIdentifier(uri, null, getActivity().getPackageName());


			ImageView imageView = (ImageView)rootView.findViewById(R.id.MarksCardChoiceLogo);
			Drawable res = getResources().getDrawable(imageResource);
			imageView.setImageDrawable(res);
		}	

		if(appName.equalsIgnoreCase("CIM Ghaziabad")){
			String uri = "@drawable/ghaziabad_splash_logo_new";
			int imageResource = getResources().getIdentifier(uri, null, getActivity().getPackageName());


			ImageView imageView = (ImageView)rootView.findViewById(R.id.MarksCardChoiceLogo);
			Drawable res = getResources().getDrawable(imageResource);
			imageView.setImageDrawable(res);
		}

		RegRadioBtn = (RadioButton) rootView.findViewById(R.id.RegularRB);
		SupplRadioBtn = (RadioButton) rootView.findViewById(R.id.SupplementaryRB);

		// When no student id is stored, no download and no dialog happen, and both radios stay
		// enabled over empty spinners.
		SharedPreferences sharePreferences = getActivity().getSharedPreferences("MyPrefs",android.content.Context.MODE_PRIVATE);

		// Local spinners; the radio button listeners below capture these locals to toggle
		// visibility.
		Spinner RegSpinner = (Spinner) rootView.findViewById(R.id.RegularSemSpin);

		Spinner SupplSpinner = (Spinner) rootView.findViewById(R.id.SupplementarySpin);


		if (sharePreferences.contains("userStudentId")) {

			studentId = sharePreferences.getString("userStudentId", "");


			ConnectionDetecter cd = new ConnectionDetecter(getActivity().getApplicationContext());
			boolean isInternetConnected = cd.isConnectingToInternet();

			// Both tasks are only started here; their lists are filled later in onPostExecute, so
			// the adapters created below begin empty.
			if (isInternetConnected) {

				regularListDownload = new MarksCardRegularSpinnerJson();
				regularListDownload.execute();

				supplementaryListDownload = new MarksCardSupplementarySpinnerJson();
				supplementaryListDownload.execute();

			}
			else{
				// Disabling the regular radio makes the isEnabled check further down skip showing
				// the regular spinner; the dialog's Ok button only dismisses it.
				RegRadioBtn.setEnabled(false);
				SupplRadioBtn.setEnabled(false);

				RegRadioBtn.setChecked(false);    

				RegSpinner.setVisibility(View.GONE);

				new AlertDialog.Builder(getActivity())
				.setTitle("No Internet Connection")
				.setMessage("Please check your internet connection and try again")

				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {

					}
				})

				.show();

			}

		}


		// These first adapters display the initially empty lists until each task's onPostExecute
		// swaps in a new adapter over the same list.
		RegAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, regArrList);
		RegAdapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
		RegSpinner.setAdapter(RegAdapter);
		RegSpinner.setOnItemSelectedListener(this);

		SupplAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, supArrList);
		SupplAdapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
		SupplSpinner.setAdapter(SupplAdapter);
		SupplSpinner.setOnItemSelectedListener(this);

		//show the regular spinner by default unless it was disabled above, hide the supplementary one
		if (RegRadioBtn.isEnabled()) {
			RegRadioBtn.setChecked(true);
			RegSpinner.setVisibility(View.VISIBLE);
		}
		SupplSpinner.setVisibility(View.GONE);

		// Radio clicks only switch which spinner is visible; the checked state they leave is what
		// onClick reads to pick the activity.
		RegRadioBtn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {                 
				RegSpinner.setVisibility(View.VISIBLE);
				SupplSpinner.setVisibility(View.GONE);                                
			}
		});

		SupplRadioBtn.setOnClickListener(new View.OnClickListener() 
		{
			public void onClick(View v) {                 
				SupplSpinner.setVisibility(View.VISIBLE);
				RegSpinner.setVisibility(View.GONE);                                
			}
		});


		getresult = (Button) rootView.findViewById(R.id.getResultBtn);
		getresult.setOnClickListener(this);


		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setTitle("Marks card");
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		return rootView;
	}



	/**
	 * Expects a JSON array of objects with the keys read below. For each element it appends one
	 * label and one id object at the same position. For example, Semester No 3 and Month Of Exam 4
	 * passes index 3 to getMonthInString and yields "Sem3 (month year) " with a trailing space. On
	 * a JSONException the error is logged and an alert is shown, and entries appended before the
	 * bad element stay in place.
	 */
	private void parseRMarksJson(final String jsonInStr) {

		try {

			JSONArray jArray = new JSONArray(jsonInStr);

			regArrList.clear();

			for (int j = 0; j < jArray.length(); j++) {

				rIndividualSemesterIds = new RIndividualSemesterIds();

				JSONObject jObj = jArray.getJSONObject(j);

				// Batch is read only for regular entries and is later stored only in the regular
				// preferences.
				String batch = jObj.get("Batch").toString().trim();
				String classId = jObj.get("Class ID").toString().trim();
				String courseId = jObj.get("Course ID").toString().trim();
				String examId = jObj.get("Exam ID").toString().trim();
				// The month must arrive as a JSON integer for this cast, and it is shifted down by
				// one before the lookup.
				Integer monthofexam = (Integer) jObj.get("Month Of Exam");
				String	schemeNo = jObj.get("Scheme No").toString().trim();
				String	semesterNo = jObj.get("Semester No").toString().trim();
				String	yearofexam = jObj.get("Year Of Exam").toString().trim();

				String semesterMonth = CommonSettings.getMonthInString(monthofexam - 1);


				regArrList.add("Sem"+semesterNo+" ("+semesterMonth+" "+yearofexam+") ");

				rIndividualSemesterIds.setBatch(batch);
				rIndividualSemesterIds.setClassId(classId);
				rIndividualSemesterIds.setCourseId(courseId);
				rIndividualSemesterIds.setExamId(examId);
				rIndividualSemesterIds.setSchemeNo(schemeNo);
				rIndividualSemesterIds.setSemesterNo(semesterNo);
				listRIndividualSemesterIds.add(rIndividualSemesterIds);


			}

		}

		catch (JSONException e) {

			Utils.handleException(e);

			Utils.showAlertDialog(getActivity(), "Invalid Reply", "We might be receiving invalid response from our servers, Please try again later.", 0);
		}

	}




	/**
	 * Mirrors parseRMarksJson without Batch, using the same label format so both spinners read
	 * alike.
	 */
	private void parseSMarksJson(final String jsonInStr) {

		try {

			JSONArray jArray = new JSONArray(jsonInStr);

			supArrList.clear();

			for (int j = 0; j < jArray.length(); j++) {

				sIndividualSemesterIds = new SIndividualSemesterIds();


				JSONObject jObj = jArray.getJSONObject(j);

				String classId = jObj.get("Class ID").toString().trim();
				String courseId = jObj.get("Course ID").toString().trim();
				String examId = jObj.get("Exam ID").toString().trim();
				Integer monthofexam = (Integer) jObj.get("Month Of Exam");
				String	schemeNo = jObj.get("Scheme No").toString().trim();
				String	semesterNo = jObj.get("Semester No").toString().trim();
				String	yearofexam = jObj.get("Year Of Exam").toString().trim();		


				String semesterMonth = CommonSettings.getMonthInString(monthofexam - 1);


				supArrList.add("Sem"+semesterNo+" ("+semesterMonth+" "+yearofexam+") ");

				sIndividualSemesterIds.setClassId(classId);
				sIndividualSemesterIds.setCourseId(courseId);
				sIndividualSemesterIds.setExamId(examId);
				sIndividualSemesterIds.setSchemeNo(schemeNo);
				sIndividualSemesterIds.setSemesterNo(semesterNo);
				listSIndividualSemesterIds.add(sIndividualSemesterIds);


			}

		}

		catch (JSONException e) {

			Utils.handleException(e);

			Utils.showAlertDialog(getActivity(), "Invalid Reply", "We might be receiving invalid response from our servers, Please try again later.", 0);
		}

	}




	/**
	 * The Intent carries no extras; the chosen semester reaches the next activity only through the
	 * ids that onItemSelected last stored in preferences. When both radios are unchecked, for
	 * example after going offline or getting an empty regular list, only the toast is shown.
	 */
	@Override
	public void onClick(View v) {

		// Looks the radios up again from the current view rather than relying on the fields.
		RegRadioBtn = (RadioButton) getView().findViewById(R.id.RegularRB);
		SupplRadioBtn = (RadioButton) getView().findViewById(R.id.SupplementaryRB);

		if(RegRadioBtn.isChecked()){

			Intent i = new Intent(getActivity().getApplicationContext(), RegularMarksCardActivity.class);
			startActivity(i);

		}

		else if(SupplRadioBtn.isChecked()){
			Intent i = new Intent(getActivity().getApplicationContext(), SupplementaryMarkscardActivity.class);
			startActivity(i);
		}
		else{
			Toast.makeText(getActivity(), "No Result available", Toast.LENGTH_SHORT).show();
		}



	}




	/**
	 * Fetches the regular semester list on a background thread and fills the regular spinner on
	 * the UI thread; this task never shows its own dialog.
	 */
	class MarksCardRegularSpinnerJson extends AsyncTask<String, Void, String> {

		ProgressDialog pdia = new ProgressDialog(getActivity());

		/**
		 * Before starting background thread
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Downloading the regular semester list JSON
		 * */
		@Override
		protected String doInBackground(String... arg0) {


			// The student id is appended unencoded as the only query parameter.
			String markscardSpinnerAPI = "http://"+CommonSettings.serverIP+"/"+CommonSettings.API_NAME+"/RegularSemesterList.php?studentId="+studentId;

			Log.d("MarksChoiceFrag", "API Url : "+markscardSpinnerAPI );

			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			HttpConnectionParams.setConnectionTimeout(httpParameters, CommonSettings.timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT) 
			// in milliseconds which is the timeout for waiting for data.
			HttpConnectionParams.setSoTimeout(httpParameters, CommonSettings.timeoutSocket);

			// A new client is built for each request, and the finally block shuts it down.
			DefaultHttpClient hpc = new DefaultHttpClient(httpParameters);
			HttpGet hg = new HttpGet(markscardSpinnerAPI);


			hg.setHeader("Content-type", "application/json");


			try {
				HttpResponse hresp = hpc.execute(hg);
				HttpEntity hent = hresp.getEntity();
				InputStream isreader = hent.getContent();
				// Reads the whole body as UTF-8 line by line, adding a newline after each line;
				// the parser only needs the resulting text.
				BufferedReader bufreader = new BufferedReader(new InputStreamReader(isreader, "UTF-8"), 8);
				StringBuilder sbuilder = new StringBuilder();
				String line = null;

				while ((line = bufreader.readLine()) != null) {
					sbuilder.append(line + "\n");
				}

				jsonInStr = sbuilder.toString();
			}

			catch (HttpHostConnectException e) {
				Utils.handleException(e);
			}
			catch (ClientProtocolException e) {
				Utils.handleException(e);
			}
			catch (SocketException e) {
				Utils.handleException(e);
			}
			catch (IOException e) {
				Utils.handleException(e);
			}
			finally {
				// Runs after success and failure alike, so the connection manager is always
				// released.
				hpc.getConnectionManager().shutdown();
			}

			return jsonInStr;
		}

		/**
		 * After completing background task fill the regular semester spinner
		 * **/
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);


			parseRMarksJson(result);

			// With no regular semesters the radio is also unchecked, so Get Result falls through
			// to the supplementary check or the toast.
			if(regArrList.isEmpty()){
				RegRadioBtn.setEnabled(false);
				RegRadioBtn.setChecked(false);
			}

			// The spinner is looked up again through getView, which requires the fragment's view
			// to still exist; onDestroy cancels the task so this method does not run after that.
			Spinner RegSpinner = (Spinner) getView().findViewById(R.id.RegularSemSpin);

			ArrayAdapter<String> RegAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, regArrList);
			RegAdapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
			RegSpinner.setAdapter(RegAdapter);
		}

	}




	/**
	 * Fetches the supplementary list behind a modal progress dialog that stays up until the
	 * spinner is filled.
	 */
	class MarksCardSupplementarySpinnerJson extends AsyncTask<String, Void, String> {

		ProgressDialog pdia = new ProgressDialog(getActivity());

		/**
		 * Before starting background thread
		 * */
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog cannot be dismissed by the user; only onPostExecute or onDestroy close
			// it.
			pdia.setMessage("Loading Marks Card details");
			pdia.show();
			pdia.setCanceledOnTouchOutside(false);
			pdia.setCancelable(false);
		}

		/**
		 * Downloading the supplementary semester list JSON
		 * */
		@Override
		protected String doInBackground(String... arg0) {

			// Local copy that starts empty, so a failed request here returns no text instead of
			// reusing the regular task's reply.
			String jsonInStr = "";

			String markscardSpinnerAPI = "http://"+CommonSettings.serverIP+"/"+CommonSettings.API_NAME+"/SupplementarySemesterList.php?studentId="+studentId;

			Log.d("MarksChoiceFrag", "Supp List API Url : "+markscardSpinnerAPI );

			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, CommonSettings.timeoutConnection);
			HttpConnectionParams.setSoTimeout(httpParameters, CommonSettings.timeoutSocket);

			DefaultHttpClient hpc = new DefaultHttpClient(httpParameters);
			HttpGet hg = new HttpGet(markscardSpinnerAPI);


			hg.setHeader("Content-type", "application/json");


			try {
				HttpResponse hresp = hpc.execute(hg);
				HttpEntity hent = hresp.getEntity();
				InputStream isreader = hent.getContent();
				BufferedReader bufreader = new BufferedReader(new InputStreamReader(isreader, "UTF-8"), 8);
				StringBuilder sbuilder = new StringBuilder();
				String line = null;

				while ((line = bufreader.readLine()) != null) {
					sbuilder.append(line + "\n");
				}

				jsonInStr = sbuilder.toString();
			}

			catch (HttpHostConnectException e) {
				Utils.handleException(e);
			}
			catch (ClientProtocolException e) {
				Utils.handleException(e);
			}
			catch (SocketException e) {
				Utils.handleException(e);
			}
			catch (IOException e) {
				Utils.handleException(e);
			}
			finally {
				hpc.getConnectionManager().shutdown();
			}

			return jsonInStr;
		}

		/**
		 * After completing background task Dismiss the progress dialog
		 * **/
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);


			parseSMarksJson(result);

			// Only disabled, not unchecked, because the supplementary radio starts unchecked.
			if(supArrList.isEmpty()){

				SupplRadioBtn = (RadioButton) getView().findViewById(R.id.SupplementaryRB);
				SupplRadioBtn.setEnabled(false);
			}

			Spinner SupplSpinner = (Spinner) getView().findViewById(R.id.SupplementarySpin);

			ArrayAdapter<String> SupplAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, supArrList);
			SupplAdapter.setDropDownViewResource(R.layout.spinner_dropdown_list);
			SupplSpinner.setAdapter(SupplAdapter);


			// Dismissed only after the spinner has its new adapter.
			pdia.dismiss();
		}

	}




	/**
	 * Serves both spinners and tells them apart by view id. Once a spinner is laid out with items,
	 * it reports its current item here, so the first entry's ids are stored without any touch from
	 * the user.
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {

		switch (parent.getId()) { 

		case R.id.RegularSemSpin:

			// The position is valid for the id list because both lists were filled in the same
			// order.
			RIndividualSemesterIds selectedRegularIds = listRIndividualSemesterIds.get(position);


			System.out.println("Regular listener is called");

			// Regular and supplementary selections go to separate preference files, so one choice
			// never overwrites the other.
			SharedPreferences sharePreferences = getActivity().getSharedPreferences("MyPrefsRegular",android.content.Context.MODE_PRIVATE);

			SharedPreferences.Editor editor = sharePreferences.edit();

			editor.putString("examId", selectedRegularIds.getExamId());
			editor.putString("classId", selectedRegularIds.getClassId());
			editor.putString("semesterNo", selectedRegularIds.getSemesterNo());
			editor.putString("schemeNo", selectedRegularIds.getSchemeNo());
			editor.putString("courseId", selectedRegularIds.getCourseId());
			editor.putString("batch", selectedRegularIds.getBatch());

			// commit writes synchronously; each selection overwrites the same keys, so the file
			// holds only the latest choice.
			editor.commit();

			break;




		case R.id.SupplementarySpin: 
			// Same as the regular case but without batch, which supplementary entries never carry.
			SIndividualSemesterIds selectedSupplementaryIds = listSIndividualSemesterIds.get(position);


			System.out.println("Supplementary listener is called");

			SharedPreferences sharePreferences1 = getActivity().getSharedPreferences("MyPrefsSupplementary",android.content.Context.MODE_PRIVATE);

			SharedPreferences.Editor editor1 = sharePreferences1.edit();

			editor1.putString("examId", selectedSupplementaryIds.getExamId());
			editor1.putString("classId", selectedSupplementaryIds.getClassId());
			editor1.putString("semesterNo", selectedSupplementaryIds.getSemesterNo());
			editor1.putString("schemeNo", selectedSupplementaryIds.getSchemeNo());
			editor1.putString("courseId", selectedSupplementaryIds.getCourseId());

			editor1.commit();

			break;

		default: 
			break; 
		} 

	}




	@Override
	public void onNothingSelected(AdapterView<?> parent) {
	}



	/**
	 * cancel(true) interrupts a running download and stops onPostExecute from running, because
	 * that method uses getView after the view is gone. Both tasks are created together, so
	 * checking one for null covers both, and only the supplementary task ever shows its dialog.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (regularListDownload != null) {
			regularListDownload.cancel(true);
			supplementaryListDownload.cancel(true);
			supplementaryListDownload.pdia.dismiss();
		}
	}

}
