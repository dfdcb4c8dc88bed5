/*
 * Lets the user pick a nearby place for a task's show-a-place action. It takes a recent last-known
 * location or waits for the first GPS or network fix, then runs GooglePlacesSearchTask off the
 * main thread to search within 1500 m and lists the returned names. Tapping a name starts
 * GooglePlacesDetailsTask to fetch that place's URL, whose result is posted to mHandler, which
 * saves the action with the venue name and URL and finishes with RESULT_OK. A progress dialog and
 * a one-shot timer bracket the search, and cancelling the dialog stops location updates and the
 * search and closes the activity.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;


import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class SNSGooglePlaceActivity extends ListActivity implements TectileDialogListener{
	/**
	 * Message code the details task uses when posting its URL result to mHandler.
	 */
	public static final int GOOGLE_PLACE_URI = 0x1000;

	/**
	 * Milliseconds the search timer waits before cancelling the progress dialog, which triggers
	 * mProgressCancelListener.
	 */
	private final int TIMER_EXPIRE = 10000;
	LocationManager myLocationManager;
	/**
	 * Shared timer; created anew for each search, cancelled by the search and details results and
	 * by the cancel listener.
	 */
	static long mStartTime;
	private LocationListener myLocationListener;
	private String activityName;
	Timer timer;
	/**
	 * Kept so the progress cancel listener can cancel a running search.
	 */
	private GooglePlacesSearchTask mSearchTask;
	private GooglePlacesDetailsTask mSearchUriTask;

	private DialogInterface.OnCancelListener mProgressCancelListener;

	String mProgressMessage;
	private ProgressDialog mProgressDialog;
	String mVenueName;
	String mVenueId;
	String mVenueReference;
	/**
	 * True while the activity waits for its first location fix: set in updateGooglePlaceLocation,
	 * cleared on the first fix, and read by onResume to re-register updates.
	 */
	boolean mTakeFirstLocation;

	/**
	 * Venues from the last search; their order matches the list rows, because the adapter names
	 * are built in the same order.
	 */
	private List<Venue> mVenues;

	private String mTaskName;
	private static final String TAG = "SNSShowAGooglePlaceActivity";
	private static final String API_KEY = "YOUR_API_KEY";
	/** The setting tectiles.places.url points the place searches at another server. */
	private static String placesApi() {
		return System.getProperty("tectiles.places.url", "https://maps.googleapis.com") + "/maps/api/place/";
	}
	
	protected static final int VENUES_DIALOG = 1;
	protected static final int PROGRESS_DIALOG = 2;

	public void onCreate(Bundle savedState) {
		if(TectileUtil.is3GAvailable(this) == false && 
				TectileUtil.isWifiAvailable(this) == false) {
			TectileUtil.DisplayToast(this, getString(R.string.check_newtowk_status));
			this.finish();
		} 
		TectileUtil.showLog(TAG, "onCreate() ");
		super.onCreate(savedState);
		this.setContentView(R.layout.tectiles_normal_list);

		mTaskName = this.getIntent().getStringExtra("TaskIndex");
		
		mProgressDialog = null;
		// Runs both when the user backs out of the progress dialog and when the timer cancels it,
		// so a timeout also ends in the failure toast and a closed activity.
		mProgressCancelListener = new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialogInterface) {
				TectileUtil.showLog(TAG, "onCancel()  - mProgressDialog");
				if(timer != null) timer.cancel();
				TectileUtil.DisplayToast(SNSGooglePlaceActivity.this, getResources().getString(R.string.FAILED_TO_SEARCH_FOR_PLACES));
				// If the user cancels, then cancel everything.
				requestLocationUpdates(false);
				if (mSearchTask != null) {
					mSearchTask.cancel(true);
				}
				SNSGooglePlaceActivity.this.finish();
			}
		};
		myLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		myLocationListener = new MyLocationListener();

		// Either starts the search at once or waits for a location fix; see
		// updateGooglePlaceLocation.
		updateGooglePlaceLocation();

		// init ActionBar
		ActionBar actionbar = this.getActionBar();
		activityName = this.getResources().getString(
				R.string.sns_show_a_google_place);
		TectileUtil.makeCustomActionBar(this, actionbar, activityName);
	}


	protected void onPause() {
		// Updates are removed whenever the activity pauses, and onResume requests them again
		// while the first fix is still awaited.
		requestLocationUpdates(false);
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (mTakeFirstLocation)
			requestLocationUpdates(true);
	}
	
	@Override
	public void onBackPressed() {
		TectileUtil.showLog(TAG, "onBackPressed()");
		SNSGooglePlaceActivity.this.finish(); // End if the user cancels out.
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProgressDialog != null) mProgressDialog.dismiss();
    }	

	public void handleActionBarClick(View v) {
		this.finish();
	}

	/**
	 * Checks that a data connection is available and that a location provider
	 * is enabled. Otherwise an error toast is shown to the user.
	 */
	private boolean checkLocationProviders() {
		if ((TectileUtil.is3GAvailable(this) == false) &&
				(TectileUtil.isWifiAvailable(this) == false)) {
			TectileUtil.showLog(TAG, "make activate 3G or Wifi data communicstion");
			TectileUtil.DisplayToast(this, getResources().getString(R.string.FAILED_TO_SEARCH_FOR_PLACES));
			return false;
    	}
		if (!myLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) &&
				(!myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))) {
			TectileUtil.showLog(TAG, "make activate 3G or Wifi data communicstion");
			TectileUtil.DisplayToast(this, getResources().getString(R.string.FAILED_TO_SEARCH_FOR_PLACES));
    		return false;
        }
		return true;
	}

    /**
     * Return true if the URI points to a Google+ or Google Maps place page.
     */
    public static boolean isUsableUri(String uri) {
        boolean result = false;
        if (uri.startsWith("https://plus.google.com/") ||
                uri.startsWith("https://maps.google.com/maps/place")) {
            result = true;
        }
        return result;
    }

	/**
	 * True shows the progress dialog and registers the one listener with both GPS and network
	 * providers; false removes that listener from every provider at once.
	 */
	private void requestLocationUpdates(boolean openProgress) {
		if (openProgress) {
			showProgress(getString(R.string.sns_checkin_searching));
			// 0, 0: no minimum time or distance between updates
			myLocationManager.requestLocationUpdates(
					LocationManager.GPS_PROVIDER, 0, 0, myLocationListener);

			myLocationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 0, 0, myLocationListener);
		} else {
			myLocationManager.removeUpdates(myLocationListener);
		}
	}

	/**
	 * A null message only dismisses any open dialog; otherwise the old dialog is replaced. The new
	 * one can be cancelled with back but not by touching outside it, and cancelling runs
	 * mProgressCancelListener.
	 */
	private void showProgress(String message) {
		if(message == null) {
			if (mProgressDialog != null) mProgressDialog.dismiss(); 
			return;
		}
		if (mProgressDialog != null) mProgressDialog.dismiss(); 
		mProgressDialog = ProgressDialog.show(this, "", message, true);
		mProgressDialog.setCancelable(true);
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setOnCancelListener(mProgressCancelListener);
	}

	/**
	 * Discards fixes older than 300,000 ms, returns the one that remains, or, if both remain, the
	 * one with the smaller accuracy radius; for example, GPS at 20 m beats network at 50 m, and a
	 * tie goes to network. Returns null when both are missing or stale.
	 */
	Location getRecentLocation() {
		Location gpsLocation = myLocationManager
				.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		Location networkLocation = myLocationManager
				.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		// Ignore fixes older than five minutes.
		if (networkLocation != null
				&& (System.currentTimeMillis() - networkLocation.getTime()) > (5 * 60 * 1000)) {
			networkLocation = null;
		}
		if (gpsLocation != null
				&& (System.currentTimeMillis() - gpsLocation.getTime()) > (5 * 60 * 1000)) {
			gpsLocation = null;
		}

		if (networkLocation == null) {
			return gpsLocation;
		} else if (gpsLocation == null) {
			return networkLocation;
		} else if (gpsLocation.getAccuracy() < networkLocation.getAccuracy()) {
			return gpsLocation;
		} else {
			return networkLocation;
		}
	}

	/**
	 * A usable cached fix starts the search right away; otherwise the activity waits for a fix, or
	 * finishes if no provider can supply one.
	 */
	private void updateGooglePlaceLocation() {
		TectileUtil.showLog(TAG, "updateGooglePlaceLocation()");
        final Location location = getRecentLocation();
        if (location == null) {
        	// Cannot find the last known location
        
        	// Check for location providers -- if none of them are enabled, throw an error
        	if (checkLocationProviders()) {
            	requestLocationUpdates(true);
            	mTakeFirstLocation  = true;
        	} else {
        		finish();
        	}
        } else {
            startGooglePlaceQuery(location);
        }
	}

	/**
	 * The progress dialog is opened only if none is shown, since waiting for a fix may already
	 * have opened one. The timer task runs once after TIMER_EXPIRE on the timer's own thread and
	 * cancels the dialog; onPostExecute cancels the timer when results arrive first.
	 */
	private void startGooglePlaceQuery(final Location location) {
		TectileUtil.showLog(TAG, "startGooglePlaceQuery() "+location.toString());
		if (location != null) {
			if(mProgressDialog == null) {
				showProgress(getString(R.string.sns_checkin_searching));
			}
			final TimerTask task = new TimerTask() {
				@Override
				public void run() {
					mProgressDialog.cancel();
				}
			};

			timer = new Timer();
			timer.schedule(task, TIMER_EXPIRE);
			mSearchTask = new GooglePlacesSearchTask();
			mSearchTask.execute(location);
		}
	}
	/**
	 * A null reference does nothing; otherwise a fresh progress dialog replaces any open one while
	 * the details are fetched.
	 */
	private void startGooglePlaceUriQuery(String reference) {;
		if (reference != null) {
			showProgress(getString(R.string.sns_checkin_searching));
			mSearchUriTask = new GooglePlacesDetailsTask();
			mSearchUriTask.execute(reference);
		}
	}
	
	/**
	 * Only the first fix is used: the flag is cleared and updates are removed before the search
	 * starts, so later callbacks do nothing.
	 */
	private class MyLocationListener implements LocationListener {
		public void onLocationChanged(Location location) {
			if (mTakeFirstLocation) {
				mTakeFirstLocation = false;
				requestLocationUpdates(false);
				startGooglePlaceQuery(location);
			}
		}

		public void onProviderDisabled(String provider) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
	}

	/**
	 * The position is checked against mVenues before use. The chosen name is kept in mVenueName
	 * because mHandler later stores it with the fetched URL.
	 */
	private AdapterView.OnItemClickListener m_item_click_listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			TectileUtil.showLog(TAG, "onItemClick() : " + position);
			if( position >= 0 && 
				position < mVenues.size()) {
				mVenueName = mVenues.get(position).getName();
				mVenueReference = mVenues.get(position).getReference();
				TectileUtil.showLog(TAG, "vId = "+mVenueId + " vName = "+mVenueName + " vReference = "+mVenueReference);
				startGooglePlaceUriQuery(mVenueReference);
			}
		}
	};

	public void onDialogDismiss(int item_index, String[] values) {
	}
	
	class State {
		List mAttributions;
		boolean mEditingAnAction;
		String mError;
		String mProgressMessage;
		String mUrl;
		String mVenueId;
		String mVenueName;
		String mVenueReference;
		List mVenues;
	}

	/**
	 * One search result: its display name, its id, and the reference string the details query
	 * needs.
	 */
	private class Venue {
		String mName;
		String mId;
		String mReference;
		Venue(){}
		Venue(String name, String id, String reference) {mName = name; mId = id; mReference = reference;}
		public String getId() { return mId;}
		public String getName() { return mName;}
		public String getReference() { return mReference;}
	}
	
	private class VenueSearchResults {
		VenueSearchResults() {}
		VenueSearchResults(ArrayList attributions, ArrayList venues) {}
	}

	private class GooglePlacesSearchTask extends
			AsyncTask<Location, Void, List<Venue>> {
		
        @Override
		protected List<Venue> doInBackground(final Location... args) {
			TectileUtil.showLog(TAG, "doInBackground() ");
        	ArrayList<Venue> results = null;
            try {
                results = doVenuesSearch(args[0]);
                } catch (Exception ex) {
                	ex.printStackTrace();
            }
            return results;
        }
		
        /**
         * For a location of 37.5, 127.0 the query carries location=37.5,127.0 and radius=1500. The
         * whole body is read as one JSON object whose results array must exist, and each entry
         * must have name, id and reference, or a JSONException aborts the whole list. An empty
         * array gives an empty list, which is shown as an empty screen, not as a failure.
         */
        public ArrayList<Venue> doVenuesSearch(final Location loc) throws Exception {

            StringBuilder builder = new StringBuilder();
            final String lat = String.valueOf(loc.getLatitude());
            final String lon = String.valueOf(loc.getLongitude());

            builder.append(lat).append(",").append(lon);

            URL place = new URL(
            		placesApi()+
            		"search/json" +
            		"?location="+builder.toString()+
            		"&radius=1500"+"&sensor=true"+
            		"&key="+API_KEY);

            HttpURLConnection conn = (HttpURLConnection) place.openConnection();
            InputStream in = conn.getInputStream();
            
			String temp = TectileUtil.readStringStream(in);
			TectileUtil.showLog(TAG, "Google Places venues: " + temp);
			JSONTokener tokener = new JSONTokener(temp);
			JSONObject jresult = (JSONObject) tokener.nextValue();
			JSONArray jresults = jresult.getJSONArray("results");

			ArrayList<Venue> output = new ArrayList<Venue>();
			for(int i = 0 ; i < jresults.length() ; i++) {
				TectileUtil.showLog(TAG, "Error333");
				JSONObject jeach = (JSONObject) jresults.get(i);
				Venue eachVen = new Venue(jeach.getString("name"),
										  jeach.getString("id"),
										  jeach.getString("reference"));
				TectileUtil.showLog(TAG, "name : "+jeach.getString("name") +
						                 ", id : "+jeach.getString("id")+
						                 ", reference :"+jeach.getString("reference"));
				output.add(eachVen);
			}
			return output;
        
        }

		/**
		 * Runs on the main thread. The timer is cancelled first so the timeout cannot cancel the
		 * dialog and close the activity after results arrive; the progress dialog is then
		 * dismissed.
		 */
		protected void onPostExecute(final List<Venue> result) {
			timer.cancel();
			showProgress(null);
			mVenues = result;
			if (mVenues != null) {
				// Names is filled in mVenues order, so a row position indexes straight into
				// mVenues in the click listener.
				String[] Names = new String[mVenues.size()];
				for (int i = 0; i < mVenues.size(); i++) {
					Venue venue = mVenues.get(i);
					Names[i] = venue.getName();
					TectileUtil.showLog(TAG, "Venue ID : "+venue.getId()+", Name : "+venue.getName() );
				}

				SNSGooglePlaceActivity.this.setListAdapter(new ArrayAdapter<String>(
						SNSGooglePlaceActivity.this, R.layout.sns_select_action_row, Names));
				ListView mList = getListView();
				mList.setOnItemClickListener(m_item_click_listener);
			} else {
				TectileUtil.showLog(TAG, "List is null");
				TectileUtil.DisplayToast(SNSGooglePlaceActivity.this, getResources().getString(R.string.FAILED_TO_SEARCH_FOR_PLACES));
				finish();
			}
		}
	}

	private class GooglePlacesDetailsTask extends
	AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... args) {
        	String result = null;
        	try {
        		result = lookupPlaceUrl(args[0]);
        	} catch (Exception e) {
        		e.printStackTrace();
        	}
        	return result;
        }
        

        /**
         * Takes the URL from the result object's url field; a missing field throws and becomes
         * null in doInBackground.
         */
        public String lookupPlaceUrl(String reference) throws Exception {
                URL place = new URL(
                				placesApi()+
                				"details/json?"+
                				"reference="+reference+
                				"&sensor=true"+
                				"&key="+API_KEY);

                HttpURLConnection conn = (HttpURLConnection) place.openConnection();
                InputStream in = conn.getInputStream();
                
				String temp = TectileUtil.readStringStream(in);
				TectileUtil.showLog(TAG, "Google Places detail: " + temp);
				JSONTokener tokener = new JSONTokener(temp);
				JSONObject jresult = (JSONObject) tokener.nextValue();
				JSONObject jresults = jresult.getJSONObject("result");
				String result = jresults.getString("url");
				return result;
            
        }

        @Override
        protected void onCancelled() {
                super.onCancelled();
        }

        @Override
        protected void onPostExecute(final String result) {
        	TectileUtil.showLog(TAG, "GooglePlacesDetailsTask - onPostExecute() : "+result);
			timer.cancel();
			showProgress(null);
			
			// The URL is handed to mHandler, which saves it in a later main-thread message. A null
			// result is passed on as well, and there the failure is shown.
			Message msg = mHandler.obtainMessage(GOOGLE_PLACE_URI);
			msg.obj = result;
			mHandler.sendMessage(msg);
        }

	}

	/**
	 * Runs on the main thread. In effect only a non-null result of at least two characters is
	 * accepted; anything else shows the failure toast and leaves the list open, so another place
	 * can be tried.
	 */
	public Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
        	TectileUtil.showLog(TAG, "handleMessage() " + msg.what);
			switch( msg.what ) {
			case GOOGLE_PLACE_URI:
			{
				String result = (String) msg.obj;
				
				if((result != null) && 
						!result.equals("") && 
						!result.equals(" ") &&
						result.length() > 1) {

					Action action = new Action(Action.SHOW_A_GOOGLE_PLACE_ID,
							                   mVenueName, 
							                   result);
					TectileSQLite dbHandle = TectileSQLite.getDBHandle(SNSGooglePlaceActivity.this);
					// A false return means the action could not be added; the toast is shown, but
					// the handle is still closed and the activity still returns RESULT_OK.
					boolean ret = dbHandle.UpdateAction(mTaskName, action);
					if(!ret) {
						// can not add
						TectileUtil.DisplayToast(SNSGooglePlaceActivity.this, getString(R.string.Too_many_actions));
					}
					dbHandle.closeDBHandle(SNSGooglePlaceActivity.this);

					SNSGooglePlaceActivity.this.setResult(RESULT_OK);
					SNSGooglePlaceActivity.this.finish();
				} else {
					TectileUtil.showLog(TAG, "handle message is null");
					TectileUtil.DisplayToast(SNSGooglePlaceActivity.this, getString(R.string.FAILED_TO_SEARCH_FOR_PLACES));
				}
				break;
			}
			default:
				;
			}
        }
    };
}
