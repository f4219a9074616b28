/*
 * Collects a register number and password, encrypts the password through EncryptUtil, and sends
 * both as query parameters of an HTTP GET run on a background AsyncTask. The response text is
 * parsed as JSON. When "Authenticated" is true, the student id, class id, name and optional
 * attendance percentage are saved in the "MyPrefs" preferences, the host activity's drawer is
 * rebuilt, and the content frame switches to NewsListFragment. registerNo and pass are set on the
 * UI thread before execute() and read in doInBackground. authenticated is set by parseJson and
 * then read by onPostExecute, so these steps must keep that order.
 */
package com.belmebex.christuniversity;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.syrazo.revauniversity.R;
import com.belmebex.christuniversity.custom.ConnectionDetecter;
import com.belmebex.christuniversity.custom.Utils;
import com.belmebex.christuniversity.settings.EncryptUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.URLEncoder;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginFragment extends Fragment implements View.OnClickListener {
	EditText regNoET, passwordET;
	Button btn;
	/**
	 * Holds the last response body read; it starts empty and is only overwritten when a read
	 * completes.
	 */
	String jsonInStr = "";
	/**
	 * authenticated is the server's "Authenticated" string or null, pass is the encrypted
	 * password, and registerNo is the trimmed input; all three are shared with the LoginJson task.
	 */
	String authenticated, pass, registerNo;
	SharedPreferences sharePreferences;
	LoginJson jsonDownload;

	/**
	 * Preference file name and keys; MainActivity reads the same "MyPrefs" file and its
	 * "authenticated" and "userName" entries to build the drawer.
	 */
	public final String MyPREFERENCES = "MyPrefs";
	public final String userStudentId = "userStudentId";
	public final String userClassId = "userClassId";
	public final String userNameTop = "userName";
	public final String Authenticated = "authenticated";
	public final String aggAttenPerc = "aggAttenPerc";

	public LoginFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so onCreateOptionsMenu below is called and can hide the attendance item on this
		// screen.
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_home, container,
				false);
		ActionBar actionBar = getActivity().getActionBar();
		actionBar.setTitle("Login");
		
		// Two app_constant values swap in a different logo, looked up by drawable name at runtime;
		// any other value keeps the logo set in the layout.
		String app=getResources().getString(R.string.app_constant);
    	if(app.equalsIgnoreCase("cim_lavasa")){
        	String uri = "@drawable/lavasa_spash_logo";
        	int imageResource = getResources().getIdentifier(uri, null, getActivity().getPackageName());
        	ImageView imageView = (ImageView)rootView.findViewById(R.id.newsNevent_logo);
        	Drawable res = getResources().getDrawable(imageResource);
        	imageView.setImageDrawable(res);
        }
    	if(app.equalsIgnoreCase("cim_ghaziabad")){
        	String uri = "@drawable/ghaziabad_splash_logo_new";
        	int imageResource = getResources().getIdentifier(uri, null, getActivity().getPackageName());
        	ImageView imageView = (ImageView)rootView.findViewById(R.id.newsNevent_logo);
        	Drawable res = getResources().getDrawable(imageResource);
        	imageView.setImageDrawable(res);
        }
		
		actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
		// Only the button is bound here; the text fields are looked up on each click.
		btn = (Button) rootView.findViewById(R.id.loginButton);
		btn.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The item belongs to the menu the activity inflates, so it is found here and hidden while
		// the login screen is shown.
		menu.findItem(R.id.action_bar_percent).setVisible(false);
		super.onCreateOptionsMenu(menu, inflater);
	}
	

	/** Called when the user touches the button */
	@Override
	public void onClick(View arg0) {

		regNoET = (EditText) getView().findViewById(R.id.RegisterNo);
		passwordET = (EditText) getView().findViewById(R.id.password);
		// Both inputs are trimmed, so input made only of spaces counts as empty and is rejected
		// below.
		String registerNoInner = regNoET.getText().toString().trim();
		String passInner = passwordET.getText().toString().trim();

		if (registerNoInner.equals("")) {

			Toast.makeText(getActivity(), "Please enter the Register No", Toast.LENGTH_SHORT)
					.show();
			regNoET.setFocusableInTouchMode(true);
			regNoET.setFocusable(true);

		}

		else if (passInner.equals("")) {
			Toast.makeText(getActivity(), "Please enter the Password", Toast.LENGTH_SHORT)
					.show();
			passwordET.setFocusableInTouchMode(true);
			passwordET.setFocusable(true);

		}

		else {

			InputMethodManager inputManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);

			// Hides the soft keyboard before the progress dialog appears.
			inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus()
					.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);

			EncryptUtil encrypt = EncryptUtil.getInstance();

			// Only the encrypted form of the password is kept and sent; the plain text stays local
			// to this method.
			pass = encrypt.encryptDES(passInner).trim();

			registerNo = registerNoInner;

			ConnectionDetecter cd = new ConnectionDetecter(getActivity()
					.getApplicationContext());
			// Without a connection no task is started and only the dialog below is shown.
			boolean isInternetConnected = cd.isConnectingToInternet();

			if (isInternetConnected) {
				passwordET.clearFocus();
				// A new task is created on every attempt because an AsyncTask can run once; it is
				// kept in a field so onDestroy can cancel it.
				jsonDownload = new LoginJson();
				jsonDownload.execute();
			} else {
				new AlertDialog.Builder(getActivity())
						.setTitle("No Internet Connection")
						.setMessage(
								"Please check your internet connection and try again")
						.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Do nothing

							}
						}).show();

			}
		}
	}

	/**
	 * Resets authenticated to null first, so a reply without the key ends in the "Server Offline"
	 * branch of onPostExecute. For example, {"Authenticated":"true","studentId":"12"} saves the
	 * ids and "true"; {"Authenticated":"false"} saves only "false"; {} saves null, which
	 * SharedPreferences treats as removing the key.
	 */
	private void parseJson(String jsonInStr) {
		authenticated = null;
		try {
			JSONObject jsonObj = new JSONObject(jsonInStr);
			if (jsonObj.has("Authenticated")) {
				authenticated = jsonObj.optString("Authenticated");
			}
			
			if (authenticated != null && authenticated.equalsIgnoreCase("true")) {
				// optString gives "" for any key the reply lacks, so missing fields are stored as
				// empty strings.
				String studentId = jsonObj.optString("studentId");
				String classId = jsonObj.optString("classId");
				String userName = jsonObj.optString("Student Name");
				String aggAttenPerc = jsonObj.optString("aggAttenPerc");
				Log.d("LogFrag","Value of TotalPercentage"+aggAttenPerc);
				sharePreferences = getActivity().getSharedPreferences(MyPREFERENCES,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharePreferences.edit();
				editor.putString(userStudentId, studentId);
				editor.putString(userClassId, classId);
				editor.putString(userNameTop, userName);
				// Written only when present, so a reply without the percentage keeps any earlier
				// stored value.
				if (jsonObj.has("aggAttenPerc")) {
					editor.putString(this.aggAttenPerc, aggAttenPerc);
				}
				editor.putString(Authenticated, authenticated);
				// commit() writes synchronously, so MainActivity.updateDrawer, called right after
				// in onPostExecute, reads the new values.
				editor.commit();

			} else {

				sharePreferences = getActivity().getSharedPreferences(MyPREFERENCES,
						Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sharePreferences.edit();
				editor.putString(Authenticated, authenticated);
				editor.commit();

			}

		} catch (JSONException e) {
			// Reached when the body is not valid JSON; authenticated stays null.
			Utils.showAlertDialog(getActivity(), "Server Offline", "Our servers seems to be offline, Please try again later.", 0);
			Utils.handleException(e);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (jsonDownload != null) {
			jsonDownload.cancel(true);
			// Dismisses the non-cancelable progress dialog so it does not outlive the fragment.
			jsonDownload.pdia.dismiss();
		}
	}

	/**
	 * Assumes the host activity is MainActivity; any other host fails at this cast.
	 */
	public void updateDrawer() {
		((MainActivity) getActivity()).updateDrawer();
	}

	/**
	 * Inner class, so it reads registerNo and pass and writes jsonInStr on the fragment; the
	 * String parameters passed to execute are not used.
	 */
	class LoginJson extends AsyncTask<String, Void, String> {
		/**
		 * Built with the activity when the task is constructed on the UI thread in onClick.
		 */
		final ProgressDialog pdia = new ProgressDialog(getActivity());
		/**
		 * Set by any caught failure; when non-null, onPostExecute skips parsing and shows the
		 * offline alert.
		 */
		private Exception exceptionToStopPostExecute;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pdia.setMessage("Authenticating..");
			pdia.show();
			pdia.setCanceledOnTouchOutside(false);
			// The user cannot dismiss the dialog while the request runs; it closes only in
			// onPostExecute or onDestroy.
			pdia.setCancelable(false);
		}

		@Override
		protected String doInBackground(String... params) {

			try {

				// Both values are URL-encoded as UTF-8 so characters such as '+', '=' or '&' in
				// the encrypted password reach the server intact, as %2B, %3D and %26.
				String apiURL = "http://"+ CommonSettings.serverIP+ "/" + CommonSettings.API_NAME
				+ "/Login.php?registerNo="
						+ URLEncoder.encode(registerNo, "utf-8") + "&pass="
						+ URLEncoder.encode(pass, "utf-8");
				// Logs the endpoint without the query string, so the register number and password
				// are not written to the log.
				Log.d("Login Url", "http://" + CommonSettings.serverIP + "/" + CommonSettings.API_NAME + "/Login.php");

				HttpParams httpParameters = new BasicHttpParams();
				// Connection and read timeouts come from CommonSettings; a timeout surfaces as an
				// IOException below.
				HttpConnectionParams.setConnectionTimeout(httpParameters, CommonSettings.timeoutConnection);
				HttpConnectionParams.setSoTimeout(httpParameters, CommonSettings.timeoutSocket);

				DefaultHttpClient hpc = new DefaultHttpClient(httpParameters);
				HttpGet hg = new HttpGet(apiURL);
				hg.setHeader("Content-type", "application/json");

				try {
					HttpResponse hresp = hpc.execute(hg);

					HttpEntity hent = hresp.getEntity();

					InputStream isreader = hent.getContent();

					BufferedReader bufreader = new BufferedReader(
							new InputStreamReader(isreader, "UTF-8"), 8); // 8
																			// is
																			// buffer
																			// size
					StringBuilder sbuilder = new StringBuilder();
					String line = null;

					while ((line = bufreader.readLine()) != null) {
						// Lines are joined with "\n"; the JSON parser ignores the added
						// whitespace.
						sbuilder.append(line + "\n");

					}

					jsonInStr = sbuilder.toString();

				} catch (HttpHostConnectException hce){
					Utils.handleException(hce);
					exceptionToStopPostExecute = hce;
				} catch (ClientProtocolException cpe){
					Utils.handleException(cpe);
					exceptionToStopPostExecute = cpe;
				} catch (SocketException se){
					Utils.handleException(se);
					exceptionToStopPostExecute = se;
				} catch (IOException ioe){
					Utils.handleException(ioe);
					exceptionToStopPostExecute = ioe;
				} finally {
					// Shuts the client down on both the success and error paths, releasing its
					// connections.
					hpc.getConnectionManager().shutdown();
				}

			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				exceptionToStopPostExecute = e;
			}
			// On failure this may be "" or an older response, but onPostExecute ignores it because
			// exceptionToStopPostExecute is set.
			return jsonInStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Three outcomes: "true" logs in, "false" means wrong credentials, and anything else,
			// including null, is treated as the server being offline.
			if (exceptionToStopPostExecute == null) {
				parseJson(result);
				
				if (authenticated != null
						&& authenticated.equalsIgnoreCase("true")) {
					// Runs after parseJson has committed the preferences, so the drawer shows the
					// user's name and the logout row.
					updateDrawer();

					FragmentManager fragmentManager = getActivity()
							.getFragmentManager();

					FragmentTransaction transaction = fragmentManager.beginTransaction();
					Fragment newsFragment = new NewsListFragment();

					transaction.replace(R.id.frame_container, newsFragment);
					transaction.commit();
				} else if (authenticated != null
						&& authenticated.equalsIgnoreCase("false"))

					Toast.makeText(getActivity(),
							"Register No. or Password is not correct",
							Toast.LENGTH_SHORT).show();
				else {
					Utils.showAlertDialog(getActivity(), "Server Offline", "Our servers seems to be offline, Please try again later.", 0); 
				}

			}
			else {
				Utils.showAlertDialog(getActivity(), "Server Offline", "Our servers seems to be offline, Please try again later.", 0); 
			}
			// Runs on every path so the progress dialog never stays open after the task ends.
			pdia.dismiss();

		}

	}

}
