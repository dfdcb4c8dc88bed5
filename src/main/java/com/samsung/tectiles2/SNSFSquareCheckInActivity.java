/*
 * Finds the device's position, asks the Foursquare venue search for places nearby, lists their
 * names and saves the chosen venue as a check-in action for the task named in the launching
 * intent. onCreate calls updateFSquareLocation, which either passes a recent cached fix straight
 * to startFourSquareQuery or registers MyLocationListener and waits for the first live fix.
 * startFourSquareQuery opens the searching dialog, arms a ten second timer that cancels that
 * dialog, and runs FourSquareSearchTask. The dialog's cancel listener stops location updates,
 * cancels the task and closes the activity. When results arrive, onPostExecute stops the timer and
 * fills the list, and a row tap writes the action to TectileSQLite.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;


import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SNSFSquareCheckInActivity extends ListActivity {
	private static final String TAG = "SNSFSquareCheckInActivity";
	
	private String mTaskName;
	/**
	 * Kept so the dialog's cancel listener can cancel a search still in flight.
	 */
	private FourSquareSearchTask mSearchTask;
	/**
	 * Venues from the last search, in the same order as the list rows, so a row position is used
	 * directly as an index here.
	 */
	private List<Venue> mVenues;
	private LocationManager myLocationManager;
	private LocationListener myLocationListener;
	private ProgressDialog mProgressDialog;
	private DialogInterface.OnCancelListener mProgressCancelListener;
	private String activityName;
	protected static final int VENUES_DIALOG = 1;
	/**
	 * True only while waiting for a first live fix; the listener uses it so just one fix starts a
	 * search, and onResume uses it to register again.
	 */
	boolean mTakeFirstLocation;
	/**
	 * Set by startFourSquareQuery; cancelled when results arrive or when the dialog is cancelled.
	 */
	Timer timer;
	/**
	 * Milliseconds a search may run before the dialog is cancelled: 10000 ms is 10 s.
	 */
	private final int TIMER_EXPIRE = 10000;

	/**
	 * Called when activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {

		if (!(TectileUtil.is3GAvailable(this)) && !(TectileUtil.isWifiAvailable(this)))
        {
			Toast.makeText(getApplicationContext(), getString(R.string.check_newtowk_status), Toast.LENGTH_LONG ).show();
			finish();
        }
		
		TectileUtil.showLog(TAG, "onCreate() ");

		super.onCreate(savedInstanceState);
		setContentView(R.layout.tectiles_normal_list);

		// Names the task whose action is replaced when a venue is picked.
		mTaskName = getIntent().getStringExtra("TaskIndex");

		mTakeFirstLocation = false;
		mProgressDialog = null;
		// Runs when the progress dialog is cancelled, either by the back key or by the timer task,
		// and ends all pending work before closing.
		mProgressCancelListener = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				TectileUtil.showLog(TAG, "onCancel() ");
				
				if(timer != null)
					timer.cancel();
				
				Toast.makeText(SNSFSquareCheckInActivity.this, getResources().getString(R.string.FAILED_TO_SEARCH_FOR_PLACES), Toast.LENGTH_SHORT).show();
				requestLocationUpdates(false);
				if (mSearchTask != null)
					mSearchTask.cancel(true);
				finish();
			}
		};

		myLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		myLocationListener = new MyLocationListener();

		updateFSquareLocation();
		ActionBar actionBar = getActionBar();
		activityName = getResources().getString(R.string.sns_fsquare_checkin_title);
		TectileUtil.makeCustomActionBar(this, actionBar, activityName);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The dialog is dismissed here so it does not outlive the activity's window.
		if (mProgressDialog != null)
			mProgressDialog.dismiss();
	}
	
	public void handleActionBarClick(View v) {
		finish();
	}

	/**
	 * A cached fix is used when it is recent; otherwise a live fix is awaited, or the activity
	 * closes when no provider can give one.
	 */
	private void updateFSquareLocation() {
		TectileUtil.showLog(TAG, "updateFSquareLocation()");

		Location location = getRecentLocation();
		if (location == null) {
			if (checkLocationProviders()) {
				requestLocationUpdates(true);
				mTakeFirstLocation = true;
			} else {
				finish();
			}
		} else {
			startFourSquareQuery(location);
		}
	}

	/**
	 * Returns false, after a toast, when there is no data connection or when neither the network
	 * nor the GPS location provider is enabled; otherwise true.
	 */
	private boolean checkLocationProviders() {
		boolean status = true;
		if (!(TectileUtil.is3GAvailable(this))
				&& !(TectileUtil.isWifiAvailable(this))) {
			status = false;
			TectileUtil.showLog(TAG,
					"make activate 3G or Wifi data communicstion");
			Toast.makeText(SNSFSquareCheckInActivity.this,
					getResources().getString(R.string.FAILED_TO_SEARCH_FOR_PLACES),
					Toast.LENGTH_SHORT).show();
		} else if (!myLocationManager
				.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				&& !myLocationManager
						.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			status = false;
			TectileUtil.showLog(TAG,
					"make activate 3G or Wifi data communicstion");
			Toast.makeText(SNSFSquareCheckInActivity.this,
					getResources().getString(R.string.FAILED_TO_SEARCH_FOR_PLACES),
					Toast.LENGTH_SHORT).show();
		}
		return status;
	}

	/**
	 * True opens the searching dialog and registers with both GPS and network providers using zero
	 * time and distance minimums, so every update arrives; false unregisters from both.
	 */
	private void requestLocationUpdates(boolean status) {
		if (status) {
			showProgress(getString(R.string.sns_checkin_searching));
			myLocationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0, myLocationListener);
			myLocationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0, myLocationListener);
		} else {
			myLocationManager.removeUpdates(myLocationListener);
		}
	}

	private class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			if (mTakeFirstLocation == true) {
				// The flag is cleared first so a later fix from the other provider starts no
				// second search.
				mTakeFirstLocation = false;
				requestLocationUpdates(false);
				startFourSquareQuery(location);
			}
		}

		@Override
		public void onStatusChanged(String s, int i, Bundle b) {
		}

		@Override
		public void onProviderDisabled(String s) {
		}

		@Override
		public void onProviderEnabled(String s) {
		}
	}

	/**
	 * Null only dismisses the open dialog; a message replaces any open dialog with an
	 * indeterminate one that back can cancel but an outside touch cannot.
	 */
	private void showProgress(String msg) {
		if (msg == null) {
			if (mProgressDialog != null)
				mProgressDialog.dismiss();
		} else {
			if (mProgressDialog != null)
				mProgressDialog.dismiss();

			mProgressDialog = ProgressDialog.show(this, "", msg, true);
			mProgressDialog.setCancelable(true);
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setOnCancelListener(mProgressCancelListener);
		}
	}

	/**
	 * doInBackground runs the network request on a worker thread, and onPostExecute handles the
	 * result on the UI thread.
	 */
	private class FourSquareSearchTask extends
			AsyncTask<Location, Object, List<?>> {
		private static final String mClientId = "YOUR_FOURSQUARE_CLIENT_ID";
		private static final String mClientSecret = "YOUR_FOURSQUARE_CLIENT_SECRET";

		@Override
		protected List<?> doInBackground(Location... params) {
			TectileUtil.showLog(TAG, "doInBackground() ");

			ArrayList<?> foursquareVenues = null;
			try {
				// Any failure, whether network, JSON or a missing field, returns null.
				// onPostExecute then shows the search failure, and no list is shown.
				foursquareVenues = doVenuesSearch(params[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return foursquareVenues;
		}

		public ArrayList<?> doVenuesSearch(Location loc) throws Exception {

			TectileUtil.showLog(TAG, "doVenuesSearch() ");
			URL url;
			// Coordinates are joined as "lat,lng" for the ll parameter, and llAcc carries the
			// fix's accuracy radius in meters.
			String latLng = String.valueOf(loc.getLatitude()) + ","
					+ String.valueOf(loc.getLongitude());
			TectileUtil.showLog(TAG, "lat,lon : " + latLng);
			String accuracy = String.valueOf(loc.getAccuracy());
			
			// The setting tectiles.foursquare.url points the search at another server.
			url = new URL(
					System.getProperty("tectiles.foursquare.url", "https://api.foursquare.com")
							+ "/v2/venues/search?ll="
							+ latLng
							+ "&llAcc="
							+ accuracy
							+ "&intent=checkin&client_id="
							+ mClientId
							+ "&client_secret="
							+ mClientSecret + "&v=20120911");

			// The client secret is masked so it never reaches the log
			TectileUtil.showLog("FourSquareCheckInActivity",
					"Opening URL " + url.toString().replace(mClientSecret, "***"));
			URLConnection urlc = (HttpURLConnection) url.openConnection();
			String json = TectileUtil.readStringStream(urlc
					.getInputStream());
			TectileUtil
					.showLog("FourSquareCheckInActivity", "Foursquare venues: " + json);
			
			JSONTokener tokener = new JSONTokener(json);
			
			// The reply must be an object holding response.venues as an array; anything else
			// throws, and doInBackground turns that into a null result.
			JSONObject response = (JSONObject) (tokener).nextValue();
			JSONArray venues = response.getJSONObject("response").getJSONArray(
					"venues");
			ArrayList<Venue> foursquareVenues = new ArrayList<Venue>();

			for (int i = 0; i < venues.length(); i++) {
				JSONObject jsonVenue = (JSONObject) venues.get(i);

				// Each entry needs both name and id strings; one missing field throws and fails
				// the whole search, not just that venue.
				Venue venue = new Venue(jsonVenue.getString("name"),
						jsonVenue.getString("id"));
				foursquareVenues.add(venue);
			}
			return foursquareVenues;
		}

		@Override
		protected void onPostExecute(List<?> list) {
			// Stopped here so the timer cannot cancel the dialog, and so close the activity, after
			// results have arrived.
			timer.cancel();
			showProgress(null);
			// The cast holds because doVenuesSearch only builds lists of Venue.
			mVenues = (List<Venue>) list;

			if (list != null) {
				// Names are copied in list order; with three venues, tapping the second row gives
				// position 1 and so mVenues.get(1).
				String[] venueNames = new String[mVenues.size()];

				for (int i = 0; i < mVenues.size(); i++) {
					Venue venue = mVenues.get(i);
					venueNames[i] = venue.getName();
				}

				ArrayAdapter<String> mVenuesArrayAdapter = new ArrayAdapter<String>(
						SNSFSquareCheckInActivity.this,
						R.layout.sns_select_action_row, venueNames);
				setListAdapter(mVenuesArrayAdapter);
				ListView mList = getListView();
				mList.setOnItemClickListener(m_item_click_listener);
			} else {
				TectileUtil.showLog(TAG, "List is null");
				Toast.makeText(SNSFSquareCheckInActivity.this, getResources().getString(R.string.FAILED_TO_SEARCH_FOR_PLACES), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private AdapterView.OnItemClickListener m_item_click_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			TectileUtil.showLog(TAG, "onItemClick() : " + position);

			// Only positions inside the venue list act; anything else is ignored.
			if (position >= 0 && position < mVenues.size()) {

				String vId = mVenues.get(position).getId();
				String vName = mVenues.get(position).getName();

				TectileUtil.showLog(TAG, "vId = " + vId + " vName = " + vName);
				Action action = new Action(Action.FOURSQUARE_CHECKIN_ID, vId, vName);
				TectileSQLite tDB = TectileSQLite.getDBHandle(SNSFSquareCheckInActivity.this);
                // UpdateAction returns false when the task can take no more actions; a toast says
                // so, yet the activity still returns RESULT_OK and finishes.
                boolean ret = tDB.UpdateAction(mTaskName, action);
                if (ret == false) {
                	TectileUtil.DisplayToast(SNSFSquareCheckInActivity.this, getString(R.string.Too_many_actions));
                }
                tDB.closeDBHandle(SNSFSquareCheckInActivity.this);
                setResult(Activity.RESULT_OK);
                finish();
			}
		}
	};

	/**
	 * Pairs a venue's display name with the id sent in the check-in action.
	 */
	private class Venue {
		private String mName;
		private String mId;

		Venue() {
		};

		Venue(String name, String id) {
			this();
			mName = name;
			mId = id;
		}

		public String getId() {
			return mId;
		}

		public String getName() {
			return mName;
		}
	}

	private void startFourSquareQuery(Location location) {
		if (location != null) {
			// On the listener path the dialog opened by requestLocationUpdates is still showing,
			// so a second one is not opened.
			if (mProgressDialog == null)
				showProgress(getString(R.string.sns_checkin_searching));

			// After TIMER_EXPIRE the task cancels the dialog, which fires the cancel listener, so
			// a search still running after 10 s ends the activity with the failure toast.
			TimerTask timerTask = new TimerTask() {
				@Override
				public void run() {
					mProgressDialog.cancel();
				}
			};
			timer = new Timer();
			timer.schedule(timerTask,TIMER_EXPIRE);
			mSearchTask = new FourSquareSearchTask();
			mSearchTask.execute(location);
		}
	}

	/**
	 * Drops any last known fix older than five minutes (5 × 60 × 1000 = 300000 ms); of those left,
	 * the one with the smaller accuracy radius wins, and null means neither is usable.
	 */
	Location getRecentLocation() {
		Location gpsLocation = myLocationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location networkLocation = myLocationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

		final int MAX_TIME = 5 * 60 * 1000;

		if (networkLocation != null
				&& System.currentTimeMillis() - networkLocation.getTime() > MAX_TIME) {
			networkLocation = null;
		}

		if (gpsLocation != null
				&& System.currentTimeMillis() - gpsLocation.getTime() > MAX_TIME) {
			gpsLocation = null;
		}

		Location location;
		if (networkLocation == null) {
			location = gpsLocation;
		} else if (gpsLocation == null) {
			location = networkLocation;
		} else {
			// Accuracy is a radius in meters, so smaller is better: GPS at 12 m beats network at
			// 40 m, and a tie goes to network.
			if (gpsLocation.getAccuracy() < networkLocation.getAccuracy()) {
				location = gpsLocation;
			} else
				location = networkLocation;
		}
		return location;
	}

	@Override
	public void onPause() {
		// Updates stop while paused so no fix is delivered to a hidden activity.
		requestLocationUpdates(false);
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// While still waiting for the first fix, the updates stopped at pause start again.
		if (mTakeFirstLocation)
			requestLocationUpdates(true);
	}
	
	
	public void onBackPressed() {
		TectileUtil.showLog(TAG, "onBackPressed()");
		finish();
	}


}
