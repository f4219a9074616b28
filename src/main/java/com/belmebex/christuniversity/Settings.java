/*
 * Shows the news and event categories stored in the local database as checkboxes, saves each
 * toggle back to that database, and turns two daily notification alarms on or off whenever a
 * shared preference changes. On the first visit, when the table is empty and a connection exists,
 * UpdateDBFirstTime downloads the categories and the highest ids. It stores the ids in the private
 * "Notification" preferences, inserts every category as enabled, and then builds the checkboxes
 * through attachedToSettings. onCreate has to set targetCategory before either checkbox-building
 * path runs. enableAlert and disableAlert schedule or cancel the alarms as a pair and switch
 * BootCompleteReceiver on or off with them.
 */
package com.belmebex.christuniversity;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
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
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;

import com.syrazo.revauniversity.R;
import com.belmebex.christuniversity.custom.ConnectionDetecter;
import com.belmebex.christuniversity.custom.Utils;
import com.belmebex.christuniversity.database.DataBaseHelper;
import com.belmebex.christuniversity.model.DataBaseColumn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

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

@SuppressWarnings("deprecation")
public class Settings extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * Reassigned by enableAlert and disableAlert each time they run; it is not read anywhere else.
     */
    AlarmManager am;
    private ConnectionDetecter cd;
    /**
     * Checked only once, in onCreate, so regaining a connection while the screen is open does not
     * start the download.
     */
    private boolean isInternetConnected;
    /**
     * Both checkbox-building paths add to this category, so it must be looked up before
     * attachedToSettings is called.
     */
    PreferenceCategory targetCategory;
    PendingIntent pi;
    Intent serviceIntent;
    SharedPreferences sharePreferences;
    /**
     * Non-null only when the first-time download was started; onDestroy relies on that to decide
     * whether to cancel it.
     */
    UpdateDBFirstTime updateDb;

    /**
     * Name of the private preferences file where the download stores the highest ids under the two
     * keys below.
     */
    public final String MyPREFERENCES = "Notification";
    public final String StoreNewsId = "newsId";
    public final String StoreCategoryId = "categoryId";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        cd = new ConnectionDetecter(getActivity());
        isInternetConnected = cd.isConnectingToInternet();
        this.getActivity().getActionBar().setTitle("Settings");
        addPreferencesFromResource(R.xml.preference);

        // "newsCategory" is the key of the category declared in the preference XML resource.
        targetCategory = (PreferenceCategory) findPreference("newsCategory");
        final DataBaseHelper dbHelper = DataBaseHelper.getInstance(getActivity());
        final ArrayList<DataBaseColumn> dataBase = dbHelper.getAllRows();
        if (dataBase.size() > 0) {
            for (int i = 0; i < dataBase.size(); i++) {
                final CheckBoxPreference checkBoxPreference = new CheckBoxPreference(getActivity());
                // The category id becomes the preference key as a string (id 7 gives "7"), and the
                // click listener parses it back into the row id.
                checkBoxPreference.setKey("" + dataBase.get(i).get_id());
                checkBoxPreference.setTitle(dataBase.get(i).get_event_type());
                // A status of 1 shows as checked; any other stored value shows as unchecked.
                if (dataBase.get(i).get_event_status() == 1) {
                    checkBoxPreference.setChecked(true);
                } else {
                    checkBoxPreference.setChecked(false);
                }
                checkBoxPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                    public boolean onPreferenceClick(Preference pref) {
                        // The checkbox toggles itself before the click listener runs, so isChecked
                        // already holds the new state written to the row.
                        dbHelper.updateRow(Integer.parseInt(pref.getKey()), checkBoxPreference.isChecked());
                        return true;
                    }
                });
                targetCategory.addPreference(checkBoxPreference);
            }
        } else {
            // An empty table means categories were never downloaded, so a fetch is attempted.
            if (isInternetConnected) {
                updateDb = new UpdateDBFirstTime();
                updateDb.execute();
            } else {
                // The dialog's button does nothing, so the category stays empty until the screen
                // is opened again with a connection.
                new AlertDialog.Builder(getActivity())
                        .setTitle("No Internet Connection")
                        .setMessage("Please check your internet connection and try again")
                        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        })
                        .show();
            }
        }
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Hides the action_bar_percent item while this screen is showing.
        menu.findItem(R.id.action_bar_percent).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public void onAttach(Activity activity) {
        // Registers on the default preferences as soon as the fragment attaches; onResume and
        // onPause also register and unregister on the preference screen's own preferences.
        PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).registerOnSharedPreferenceChangeListener(this);
        super.onAttach(activity);
    }

    public void onSharedPreferenceChanged(SharedPreferences arg0, String arg1) {
        // Both arguments are ignored, so any changed key, including a category checkbox key,
        // reschedules or cancels the alarms. A missing key defaults to true, which enables them.
        Boolean notifyTime = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext()).getBoolean("pref_NotificationEnabled_state", true);
        if (notifyTime == false) {
            disableAlert();
        } else {
            enableAlert();
        }
    }

    public void onResume() {
        super.onResume();
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    public void onPause() {
        super.onPause();
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // the first-time download is dropped with the screen, and starts again the next time it opens
        if (updateDb != null) {
            updateDb.cancel(true);
            updateDb.pdia.dismiss();
        }
    }

    public void enableAlert() {
        // The pattern puts the day before the month, and Locale.UK fixes the digits and separators
        // used in the log line.
        String timestamp = new SimpleDateFormat("yyyy_dd_MM_HH:mm:ss", Locale.UK).format(System.currentTimeMillis());
        Utils.handleLogMessages( timestamp + " Notifications enabled");

        // daily alarms at 14:00 and 19:00, pushed to the next day if already past
        Calendar afternoon = Calendar.getInstance();
        afternoon.setTimeInMillis(System.currentTimeMillis());

        afternoon.set(Calendar.HOUR_OF_DAY, 14);
        afternoon.set(Calendar.MINUTE, 0);
        afternoon.set(Calendar.SECOND, 0);

        Calendar evening = Calendar.getInstance();
        evening.setTimeInMillis(System.currentTimeMillis());
        evening.set(Calendar.HOUR_OF_DAY, 19);
        evening.set(Calendar.MINUTE, 00);
        evening.set(Calendar.SECOND, 0);

        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(System.currentTimeMillis());

        // Example: at 16:30 the 14:00 time has passed, so it moves to 14:00 tomorrow, while 19:00
        // stays today.
        if (now.after(afternoon)) {
            afternoon.add(Calendar.HOUR_OF_DAY, 24);
        }
        if (now.after(evening)) {
            evening.add(Calendar.HOUR_OF_DAY, 24);
        }

        serviceIntent = new Intent(getActivity(), NotificationHandler.class);
        // The two distinct request codes keep the two PendingIntents separate even though they
        // wrap the same intent. FLAG_CANCEL_CURRENT replaces any earlier one with the same code,
        // so calling this again does not stack alarms.
        PendingIntent afternoonIntent = PendingIntent.getService(getActivity(), 131313, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent eveningIntent = PendingIntent.getService(getActivity(), 131315, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        // RTC alarms do not wake a sleeping device, and each alarm repeats every INTERVAL_DAY from
        // its first time.
        am.setRepeating(AlarmManager.RTC, afternoon.getTimeInMillis(), AlarmManager.INTERVAL_DAY, afternoonIntent);
        am.setRepeating(AlarmManager.RTC, evening.getTimeInMillis(), AlarmManager.INTERVAL_DAY, eveningIntent);

        ComponentName receiver = new ComponentName(getActivity().getApplicationContext(), BootCompleteReceiver.class);
        PackageManager pm = getActivity().getApplicationContext().getPackageManager();

        // Turns on the BootCompleteReceiver component while notifications are on; disableAlert
        // turns it off again.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void disableAlert() {
        String timestamp = new SimpleDateFormat("yyyy_dd_MM_HH:mm:ss", Locale.UK).format(System.currentTimeMillis());
        Utils.handleLogMessages( timestamp + " Notifications disabled");

        serviceIntent = new Intent(getActivity(), NotificationHandler.class);
        // The PendingIntents are rebuilt with the same request codes and intent as enableAlert so
        // that AlarmManager.cancel matches the scheduled alarms.
        pi = PendingIntent.getService(getActivity(), 131313, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent eveningIntent = PendingIntent.getService(getActivity(), 131315, serviceIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        am = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
        if (am != null) {
            am.cancel(pi);
            am.cancel(eveningIntent);
        }

        ComponentName receiver = new ComponentName(getActivity().getApplicationContext(), BootCompleteReceiver.class);
        PackageManager pm = getActivity().getApplicationContext().getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    /**
     * Builds the checkboxes exactly as onCreate does. onPostExecute calls it after inserting the
     * downloaded rows, so the new categories appear without reopening the screen.
     */
    public void attachedToSettings() {
        final DataBaseHelper dbHelper = DataBaseHelper.getInstance(getActivity());
        final ArrayList<DataBaseColumn> dataBase = dbHelper.getAllRows();
        for (int i = 0; i < dataBase.size(); i++) {
            final CheckBoxPreference checkBoxPreference = new CheckBoxPreference(getActivity());
            checkBoxPreference.setKey("" + dataBase.get(i).get_id());
            checkBoxPreference.setTitle(dataBase.get(i).get_event_type());
            if (dataBase.get(i).get_event_status() == 1) {
                checkBoxPreference.setChecked(true);
            } else {
                checkBoxPreference.setChecked(false);
            }
            checkBoxPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference pref) {
                    dbHelper.updateRow(Integer.parseInt(pref.getKey()), checkBoxPreference.isChecked());
                    return true;
                }
            });
            targetCategory.addPreference(checkBoxPreference);
        }
    }

	/**
	 * Runs the first-time category download. It shows a blocking progress dialog, fetches the JSON
	 * off the UI thread, and parses and stores it on the UI thread.
	 */
	class UpdateDBFirstTime extends AsyncTask<String, Void, String> {

		String jsonInStr;
		/**
		 * Created with getActivity() when the task is constructed, so the task must be created
		 * while the fragment is attached.
		 */
		ProgressDialog pdia = new ProgressDialog(getActivity());
		/**
		 * Set on any network failure; onPostExecute skips parsing when it is non-null.
		 */
		private Exception exceptionToStopPostExceute;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			pdia.setMessage("Obtaining Settings..");
			pdia.show();

			// The dialog cannot be dismissed by the user; only onPostExecute or onDestroy closes
			// it.
			pdia.setCanceledOnTouchOutside(false);
			pdia.setCancelable(false);
		}

		@Override
		protected String doInBackground(String... params) {
			// Both previous ids are 0, so the request asks for everything from the start.
			String apiUrl = "http://" + CommonSettings.serverIP + "/"+ CommonSettings.API_NAME +"/Notification.php?previousId="+"0&previousNewsId="+"0"; 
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

				// The reader decodes the body as UTF-8 with a buffer of 8 characters.
				BufferedReader bufreader = new BufferedReader(
						new InputStreamReader(isreader, "UTF-8"), 8);

				StringBuilder sbuilder = new StringBuilder();

				String line = null;

				while ((line = bufreader.readLine()) != null) {

					// readLine strips line endings, so each line gets "\n" appended to keep the
					// body's line structure.
					sbuilder.append(line + "\n");
				}

				jsonInStr = sbuilder.toString();
			}catch (HttpHostConnectException e) {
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
				// Releases the client's connections whether the request succeeded or failed.
				hpc.getConnectionManager().shutdown();
			}

			// Returns null on failure because jsonInStr is then never assigned.
			return jsonInStr;
		}

		@Override
		protected void onPostExecute(String result) {

			super.onPostExecute(result);
			if (exceptionToStopPostExceute == null) {
				try {
					DataBaseHelper dbHelper = DataBaseHelper
							.getInstance(getActivity());
					JSONObject jsonOuter = new JSONObject(result);
					// MaxNewsId and MaxCategoryId must be JSON integers; they are stored as
					// strings, and commit writes them synchronously.
					String newId = String.valueOf(jsonOuter.getInt("MaxNewsId"));
                    String categoryId= String.valueOf(jsonOuter.getInt("MaxCategoryId"));
                    sharePreferences = getActivity().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
                    SharedPreferences.Editor editor = sharePreferences.edit();
                     editor.putString(StoreNewsId, newId);
                     editor.putString(StoreCategoryId, categoryId);
                    editor.commit();

					JSONArray cateroryArray = jsonOuter.getJSONArray("NewsAndEventsCategory");
					for (int i = 0; i < cateroryArray.length(); i++) {
						JSONObject catObj = cateroryArray.getJSONObject(i);
						DataBaseColumn dataBaseInsert = new DataBaseColumn();
						// An empty or non-numeric CategoryId throws NumberFormatException, which
						// ends the loop. Rows inserted before it stay in the table, but
						// attachedToSettings is not called.
						dataBaseInsert.set_id(Integer.parseInt(catObj.optString("CategoryId")));
						dataBaseInsert.set_event_type(catObj.optString("CategoryName"));
						// Every downloaded category starts enabled, so it shows as checked.
						dataBaseInsert.set_event_status(1);
						dbHelper.inserIntoTable(dataBaseInsert);
					}

					attachedToSettings();

				} catch (JSONException e) {
					Utils.handleException(e);
					Utils.showAlertDialog(getActivity(), "Invalid Reply", "We might be receiving invalid response from our servers, Please try again later." ,0);

				} catch (NumberFormatException e) {
					Utils.handleException(e);
				}
			}

			// Runs after success, failure, or a parse error, so the blocking dialog always closes
			// here.
			pdia.dismiss();
		}

	}
}
