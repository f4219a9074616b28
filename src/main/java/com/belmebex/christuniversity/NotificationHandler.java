/*
 * Checks a server for changes in news-and-event categories and new event titles, updates the local
 * category table, and posts one system notification per change. onStart reads the last seen news
 * and category ids from shared preferences, builds the request URL and launches an AsyncTask
 * download. Meanwhile onHandleIntent blocks the worker thread on a semaphore. When the download
 * finishes, onPostExecute fills three shared lists, applies inserts and deletes through
 * DataBaseHelper and commits the new ids. It then has giveNotification post the notifications, and
 * releases the semaphore.
 */
package com.belmebex.christuniversity;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.syrazo.revauniversity.R;
import com.belmebex.christuniversity.custom.Utils;
import com.belmebex.christuniversity.database.DataBaseHelper;
import com.belmebex.christuniversity.model.DataBaseColumn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.Semaphore;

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

public class NotificationHandler extends IntentService {
	private NotificationManager mManager;
	private static final String TAG = "NoficHandler";

	SharedPreferences sharePreferences;

	/**
	 * Preference file and keys hold the highest news and category ids the server last reported,
	 * stored as strings; both read as "0" before the first successful run.
	 */
	public final String MyPREFERENCES = "Notification";
	public final String StoreNewsId = "newsId";
	public final String StoreCategoryId = "categoryId";
	String newsId, categoryId;
	/**
	 * Filled by onPostExecute and drained by giveNotification: new event titles, then names of
	 * added and removed categories; all three are cleared at the start of each parse.
	 */
	ArrayList<String> notificationTitles = new ArrayList<String>();
	ArrayList<String> categoryUpNtf = new ArrayList<String>();
	ArrayList<String> categoryDecNtf = new ArrayList<String>();
	// one permit for each finished download; the service stops only after it
	Semaphore downloadsDone = new Semaphore(0);
	/**
	 * Added to the time-based id; it keeps growing across all three notification loops for the
	 * life of this service instance.
	 */
	int notificationCount;

	/**
	 * The name given to IntentService is used for its worker thread.
	 */
	public NotificationHandler() {
		super("NotificatonHandler");
	}

	public void onCreate() {
		super.onCreate();
	}

	/**
	 * Binding is not supported; the service is only started.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Runs on the IntentService worker thread; blocking here keeps the service busy until
	 * onPostExecute releases a permit, which it does whether the download or parse succeeded or
	 * not.
	 */
	@Override
	protected void onHandleIntent(Intent arg0) {
		downloadsDone.acquireUninterruptibly();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		// super.onStart queues the intent for onHandleIntent; each start queues one intent and
		// launches one download, so every blocking acquire is matched by one release.
		super.onStart(intent, startId);
		sharePreferences = getApplicationContext().getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);
		newsId = sharePreferences.getString(StoreNewsId, "0");
		categoryId = sharePreferences.getString(StoreCategoryId, "0");
		// Sending the stored ids lets the server return only changes since the last run, e.g.
		// previousId=0&previousNewsId=0 on the first run.
		String url = "http://" + CommonSettings.serverIP + "/" + CommonSettings.API_NAME
				+ "/Notification.php?previousId=" + categoryId + "&previousNewsId=" + newsId;
		NewsAndEventsNotificationDownload getNotification = new NewsAndEventsNotificationDownload(
				getApplicationContext());
		getNotification.execute(url);
	}

	/**
	 * Posts notifications for added categories, removed categories and event titles, in that
	 * order, each opening MainActivity through a fresh task stack, then stops the service; it runs
	 * on the main thread, called from onPostExecute.
	 */
	public void giveNotification() {
		for (int i = 0; i < categoryUpNtf.size(); i++) {
			mManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

			Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher).setContentTitle("Reva University")
					.setContentText("\"" + categoryUpNtf.get(i) + "\" Category has been added")
					.setTicker("\"" + categoryUpNtf.get(i) + "\" Category has been added").setAutoCancel(true);

			// The default title and icon are replaced by a freshly built builder when the
			// app_constant resource matches one of two values, ignoring case.
			String appName = getResources().getString(R.string.app_constant);
			if (appName.equalsIgnoreCase("cim_lavasa")) {
				mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher_cim)
						.setContentTitle("CIM Lavasa")
						.setContentText("\"" + categoryUpNtf.get(i) + "\" Category has been added")
						.setTicker("\"" + categoryUpNtf.get(i) + "\" Category has been added").setAutoCancel(true);
			}
			if (appName.equalsIgnoreCase("cim_ghaziabad")) {
				mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher_cim)
						.setContentTitle("CIM Ghaziabad")
						.setContentText("\"" + categoryUpNtf.get(i) + "\" Category has been added")
						.setTicker("\"" + categoryUpNtf.get(i) + "\" Category has been added").setAutoCancel(true);
			}

			// time-based id so that two notifications don't collide
			int unique_int = (int) Calendar.getInstance().getTimeInMillis() + notificationCount++;

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());

			stackBuilder.addNextIntent(intent1);
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(unique_int, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);
			mManager.notify(unique_int, mBuilder.build());

		}
		// Same construction as above, with "removed" wording for categories deleted in this run.
		for (int i = 0; i < categoryDecNtf.size(); i++) {
			mManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

			Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher).setContentTitle("Reva University")
					.setContentText("\"" + categoryDecNtf.get(i) + "\" Category has been removed")
					.setTicker("\"" + categoryDecNtf.get(i) + "\" Category has been removed").setAutoCancel(true);

			String appName = getResources().getString(R.string.app_constant);
			if (appName.equalsIgnoreCase("cim_lavasa")) {
				mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher_cim)
						.setContentTitle("CIM Lavasa")
						.setContentText("\"" + categoryDecNtf.get(i) + "\" Category has been removed")
						.setTicker("\"" + categoryDecNtf.get(i) + "\" Category has been removed").setAutoCancel(true);
			}
			if (appName.equalsIgnoreCase("cim_ghaziabad")) {
				mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher_cim)
						.setContentTitle("CIM Ghaziabad")
						.setContentText("\"" + categoryDecNtf.get(i) + "\" Category has been removed")
						.setTicker("\"" + categoryDecNtf.get(i) + "\" Category has been removed").setAutoCancel(true);
			}

			// time-based id so that two notifications don't collide
			int unique_int = (int) Calendar.getInstance().getTimeInMillis() + notificationCount++;

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());

			stackBuilder.addNextIntent(intent1);
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(unique_int, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);
			mManager.notify(unique_int, mBuilder.build());
		}
		// Event titles are shown as given, without the quoted category wording.
		for (int i = 0; i < notificationTitles.size(); i++) {
			mManager = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);

			Intent intent1 = new Intent(getApplicationContext(), MainActivity.class);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher).setContentTitle("Reva University")
					.setContentText(notificationTitles.get(i)).setTicker(notificationTitles.get(i)).setAutoCancel(true);

			String appName = getResources().getString(R.string.app_constant);
			if (appName.equalsIgnoreCase("cim_lavasa")) {
				mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher_cim)
						.setContentTitle("CIM Lavasa").setContentText(notificationTitles.get(i))
						.setTicker(notificationTitles.get(i)).setAutoCancel(true);
			}
			if (appName.equalsIgnoreCase("cim_ghaziabad")) {
				mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher_cim)
						.setContentTitle("CIM Ghaziabad").setContentText(notificationTitles.get(i))
						.setTicker(notificationTitles.get(i)).setAutoCancel(true);
			}

			// time-based id so that two notifications don't collide
			int unique_int = (int) Calendar.getInstance().getTimeInMillis() + notificationCount++;

			TaskStackBuilder stackBuilder = TaskStackBuilder.create(getApplicationContext());

			stackBuilder.addNextIntent(intent1);
			PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(unique_int, PendingIntent.FLAG_UPDATE_CURRENT);
			mBuilder.setContentIntent(resultPendingIntent);
			mManager.notify(unique_int, mBuilder.build());
		}

		stopSelf();
	}

	/**
	 * doInBackground fetches the response body off the main thread; onPostExecute applies it on
	 * the main thread, where the shared lists and preferences are touched.
	 */
	private class NewsAndEventsNotificationDownload extends AsyncTask<String, Void, String> {

		Context c;
		String jsonInStr;
		/**
		 * Non-null after a failed download; onPostExecute then skips parsing but still releases
		 * the permit.
		 */
		private Exception exceptionToStopPostExceute;

		public NewsAndEventsNotificationDownload(Context c) {
			this.c = c;
		}

		@Override
		protected String doInBackground(String... params) {
			String apiUrl = params[0];

			Log.d("Login Url", apiUrl);
			HttpParams httpParameters = new BasicHttpParams();
	        // Both timeouts come from CommonSettings; the connection timeout bounds connecting,
	        // the socket timeout bounds each wait for data.
	        HttpConnectionParams.setConnectionTimeout(httpParameters, CommonSettings.timeoutConnection);
	        // Set the default socket timeout (SO_TIMEOUT)
	        // in milliseconds which is the timeout for waiting for data.
	        HttpConnectionParams.setSoTimeout(httpParameters, CommonSettings.timeoutSocket);
			DefaultHttpClient hpc = new DefaultHttpClient(httpParameters);
			HttpGet hg = new HttpGet(apiUrl);
			hg.setHeader("Content-type", "application/json");
			try {
				HttpResponse hresp = hpc.execute(hg);
				HttpEntity hent = hresp.getEntity();
				Log.d(TAG, "http.socket.timeout: "+hresp.getParams().getParameter("http.socket.timeout"));
				Log.d(TAG, "http.connection.timeout: "+hresp.getParams().getParameter("http.connection.timeout"));
				InputStream isreader = hent.getContent();

				// Reads the body as UTF-8 line by line with an 8-character buffer; each line gets
				// "\n" added back.
				BufferedReader bufreader = new BufferedReader(new InputStreamReader(isreader, "UTF-8"), 8);

				StringBuilder sbuilder = new StringBuilder();

				String line = null;

				while ((line = bufreader.readLine()) != null) {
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
				// Runs on both success and failure paths, so the client's connections are always
				// closed.
				hpc.getConnectionManager().shutdown();
			}

			return jsonInStr;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (exceptionToStopPostExceute == null) {
				try {
					// Cleared first so a previous run's entries are never notified again.
					notificationTitles.clear();
					categoryUpNtf.clear();
					categoryDecNtf.clear();
					JSONObject jsonOuter = new JSONObject(result);

					DataBaseHelper dbHelper = DataBaseHelper.getInstance(getBaseContext());

					// getInt throws JSONException if either max id is missing or not numeric,
					// before any table change.
					String newIdI = String.valueOf(jsonOuter.getInt("MaxNewsId"));
					String categoryIdI = String.valueOf(jsonOuter.getInt("MaxCategoryId"));

					sharePreferences = getApplicationContext()
							.getSharedPreferences(MyPREFERENCES, Context.MODE_PRIVATE);

					// Edits are only staged here; nothing is written until commit below.
					SharedPreferences.Editor editor = sharePreferences.edit();
					editor.putString(StoreNewsId, newIdI);
					editor.putString(StoreCategoryId, categoryIdI);

					JSONArray cateroryToAdd = jsonOuter
							.getJSONArray("NewsAndEventsCategoryUpdateInc");
					for (int i = 0; i < cateroryToAdd.length(); i++) {
						JSONObject catObj = cateroryToAdd.getJSONObject(i);
						DataBaseColumn dataBaseInsert = new DataBaseColumn();
						// A non-numeric CategoryId throws NumberFormatException, caught below;
						// rows inserted before it stay, but the ids are not committed and no
						// notifications are posted.
						dataBaseInsert.set_id(Integer.parseInt(catObj.optString("CategoryId")));
						dataBaseInsert.set_event_type(catObj.optString("CategoryName"));
						dataBaseInsert.set_event_status(1);
						dbHelper.inserIntoTable(dataBaseInsert);
						categoryUpNtf.add(catObj.optString("CategoryName"));

					}
					JSONArray cateroryToRemove = jsonOuter
							.getJSONArray("NewsAndEventsCategoryUpdateDec");
					for (int i = 0; i < cateroryToRemove.length(); i++) {
						JSONObject catObj = cateroryToRemove.getJSONObject(i);
						int id = Integer.parseInt(catObj.optString("CategoryId"));
						dbHelper.deleteCategory(id);
						categoryDecNtf.add(catObj.optString("CategoryName"));
					}

					// Read after this run's inserts and deletes, so event titles follow the
					// updated table.
					ArrayList<DataBaseColumn> dbStatusT = dbHelper.getStausTrueRows();

					// Keys are category ids as strings; with status-true ids 3 and 7 and keys "3"
					// and "9", only titles under "3" are collected.
					if (jsonOuter.has("News And Events")) {
						for (int k = 0; k < dbStatusT.size(); k++) {
							JSONObject obj = jsonOuter.getJSONObject("News And Events");
							if (obj.has(String.valueOf(dbStatusT.get(k).get_id()))) {
								JSONArray arrayOfEvents = obj.getJSONArray(String.valueOf(dbStatusT.get(k).get_id()));
								for (int j = 0; j < arrayOfEvents.length(); j++) {
									JSONObject innerNewsAndEvents = arrayOfEvents.getJSONObject(j);

									notificationTitles.add(innerNewsAndEvents.optString("eventTitle"));
								}
							}
						}
					}

					// the new ids are kept only once their categories and news were read
					editor.commit();
					giveNotification();
					
				} catch (JSONException e) {
					Utils.handleException(e);
				} catch (NumberFormatException e) {
					Utils.handleException(e);
				}
			}
			// Always released, even after a failed download or parse, so onHandleIntent can
			// return.
			downloadsDone.release();
		}

	}
}
