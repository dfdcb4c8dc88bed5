/*
 * Lets the user pick a nearby Facebook place and saves it as a check-in action on the task named
 * by the "TaskIndex" extra. A search first gets a location: either a recent cached fix, or the
 * first live update from GPS or network. It then sends a Graph "search" request for places around
 * that point, while a cancelable progress dialog and a timeout timer run. The request listener
 * fills the static venue list and relaunches this single-top activity with a FACEBOOK_RESPONSE
 * intent, which shows the venue names in the list. Tapping a name stores the action in the
 * database and finishes with RESULT_OK.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.FacebookError;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SNSFacebookCheckInActivity extends ListActivity 
{
	private static final String TAG = "SNSFacebookCheckInActivity";
	
	/**
	 * Holds one place's display name and Graph id; both are passed to the Action constructor when
	 * the user picks the place.
	 */
	private class Venue 
	{
		String mName;
		String mId;
		Venue(String name, String id)
		{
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
	
	/**
	 * Used only for the first fix. While mTakeFirstLocation is set, the first callback from either
	 * provider clears it, stops all updates and starts the places query, so a later callback from
	 * the other provider is ignored.
	 */
	private class MyLocationListener implements LocationListener 
	{
        public void onLocationChanged(Location loc) 
        {
            TectileUtil.showLog(TAG, "onLocationChanged() : " + mTakeFirstLocation);
            if(mTakeFirstLocation) 
            {
                mTakeFirstLocation = false;
                requestLocationUpdates(false);
                startFBPlacesQuery(loc);
            }
        }
        public void onProviderDisabled(String provider) 
        {
            return;
        }
        public void onProviderEnabled(String provider) 
        {
            return;
        }
        public void onStatusChanged(String provider, int status, Bundle extras){

        }
    }
	
	/**
	 * True only while waiting for a live fix after requestLocationUpdates(true); it keeps the
	 * listener from starting more than one query.
	 */
	private boolean mTakeFirstLocation;
	private String mTaskName;
	/**
	 * Delay in milliseconds before the search timer cancels the progress dialog, which ends the
	 * activity through mProgressCancelListener.
	 */
	private final int TIMER_EXPIRE = 10*1000; // 10 sec
	
	private String TITLE;
	/**
	 * A new timeout timer is created for each query. It is cancelled when the query completes or
	 * fails, when the dialog is cancelled, or when the activity is destroyed.
	 */
	Timer timer;

	ProgressDialog mProgressDialog;
	/**
	 * Static, so venues added by the request listener stay readable when the FACEBOOK_RESPONSE
	 * intent comes back through onNewIntent or a new instance's onCreate. It is replaced with an
	 * empty list only when a new search starts.
	 */
	private static List<Venue> mVenues = null;

	private DialogInterface.OnCancelListener mProgressCancelListener;
	
	/**
	 * Both are static and set in onCreate's search branch; requestLocationUpdates uses them to
	 * register and later remove the same listener.
	 */
	private static LocationListener myLocationListener;
	private static LocationManager myLocationManager;

	protected static final int VENUES_DIALOG = 1;
	
    private AdapterView.OnItemClickListener m_item_click_listener = 
    		new AdapterView.OnItemClickListener() 
	{
	     // The position indexes mVenues in the same order the names were given to the adapter in
	     // handleIntent; the bounds check guards against a list that has changed size since then.
	     public void onItemClick(AdapterView adapter, View v, int position, long long_pos) 
	     {
	    	TectileUtil.showLog(TAG, "onItemClick() : " + position);
	    	if (position < 0 || position >= mVenues.size())
	    	{
	    		return;
	    	}
	    	
	    	String mVenueId = (String) mVenues.get(position).getId();
	    	String mVenueName = (String) mVenues.get(position).getName();
	    	
	    	TectileUtil.showLog(TAG, "Task = " + mTaskName + " vId = " + mVenueId + " vName = " + mVenueName);
	    	
	    	Action newAction = new Action(Action.FACEBOOK_CHECKIN_ID, mVenueId, mVenueName);
	    	TectileSQLite dbh = TectileSQLite.getDBHandle(SNSFacebookCheckInActivity.this);
			// A false return means the task already holds too many actions. The user is told, but
			// the activity still returns RESULT_OK and finishes.
			boolean checkTooManyActions = dbh.UpdateAction(mTaskName, newAction);
			if(!checkTooManyActions)
			{
				TectileUtil.DisplayToast(SNSFacebookCheckInActivity.this, getString(R.string.Too_many_actions));
			}
			dbh.closeDBHandle(SNSFacebookCheckInActivity.this);
			
	    	setResult(RESULT_OK);
	    	finish();
	     }
       };

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	// Without mobile data or Wi-Fi the places query cannot run, so the activity only shows a
    	// toast and finishes; super.onCreate is still called first, as Android requires.
    	if(!TectileUtil.is3GAvailable(this)
    			&& !TectileUtil.isWifiAvailable(this))
		{
    		super.onCreate(savedInstanceState);
			Toast.makeText(getApplicationContext(), 
				getString(R.string.check_newtowk_status),
				Toast.LENGTH_LONG).show();
			finish();
		}
    	else
    	{
	        TectileUtil.showLog(TAG, "onCreate() ");
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.tectiles_normal_list);
	        
	        Intent act = getIntent();
	        mTaskName = act.getStringExtra("TaskIndex");
	        
	        if(mProgressDialog!= null) 
	        {
	        	TectileUtil.showLog(TAG, "mProgressDialog is not null");
	        	mProgressDialog.dismiss();
	        	mProgressDialog = null;
	        }
	       
	        // Fires when the user backs out of the progress dialog, or when the timer cancels it
	        // after TIMER_EXPIRE. Both count as a failed search, so location updates are stopped
	        // and the activity finishes.
	        mProgressCancelListener = new DialogInterface.OnCancelListener() 
	        {							
	    		@Override
	    		public void onCancel(DialogInterface dialog) 
	    		{
	    			TectileUtil.showLog(TAG, "onCancel()");
	    			if(timer!= null) 
	    			{
	    				timer.cancel();
	    			}
	    			Toast.makeText(SNSFacebookCheckInActivity.this, 
	    					getResources().getString(R.string.FAILED_TO_SEARCH_FOR_PLACES),
	    					Toast.LENGTH_SHORT).show();
	    			requestLocationUpdates(false);
	    			finish();							
	    		}
			};
	        
	        // a FACEBOOK_RESPONSE intent carries the result of the places query; otherwise start a new search
	       
	        if ("FACEBOOK_RESPONSE".equals(act.getAction())) 
	        {
	        	TectileUtil.showLog(TAG, "Venues are founded..."); 
	            handleIntent(act);
	        }
	        else 
	        {
	        	TectileUtil.showLog(TAG, "Search for Venues..."); 
	        	mTakeFirstLocation = false;
	        	// A new search starts with an empty venue list, so results from an earlier search
	        	// are not shown again.
	        	myLocationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
	        	myLocationListener = new MyLocationListener();
	        	mVenues = new ArrayList<Venue>();
	        	updateFacebookLocation();
	        }
	        
	        ActionBar ab = getActionBar();
	        TITLE = getString(R.string.sns_facebook_checkin_title);
	        TectileUtil.makeCustomActionBar(this, ab, TITLE);
    	}
    }
    
	public void handleActionBarClick(View v)
	{
		finish();
	}
    
    /**
     * Uses a cached fix when getRecentLocation finds one. Otherwise it listens for a live update,
     * and finishes if no provider can supply one.
     */
    private void updateFacebookLocation() 
    {
        TectileUtil.showLog(TAG, "updateFacebookLocation()");
        Location location = getRecentLocation();
        
        if(location == null) 
        {
        	if(checkLocationProviders()) 
            {
        		TectileUtil.showLog(TAG, "updateFacebookLocation() - location null");
                requestLocationUpdates(true);
                mTakeFirstLocation = true;
            } 
            else 
            {
                TectileUtil.showLog(TAG, "Not found LocationProviders");
                finish();
            }
        } 
        else 
        {
            startFBPlacesQuery(location);
        }
    }
    
    /**
     * Returns true only when a data connection exists and the network or GPS provider is enabled;
     * each failing case shows the same failure toast.
     */
    private boolean checkLocationProviders() 
    {
    	TectileUtil.showLog(TAG, "checkLocationProviders()");
    	boolean isprovider = false;
    	
    	if(!TectileUtil.is3GAvailable(this) && !TectileUtil.isWifiAvailable(this)) 
    	{
            TectileUtil.showLog(TAG, "make activate 3G or Wifi data communicstion");
            Toast.makeText(this, getResources().getString(R.string.FAILED_TO_SEARCH_FOR_PLACES), Toast.LENGTH_SHORT).show();
        } 
        else 
        {
            if(!myLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && !myLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) 
            {
                Toast.makeText(this, getResources().getString(R.string.FAILED_TO_SEARCH_FOR_PLACES), Toast.LENGTH_SHORT).show();
            } 
            else 
            {
            	isprovider = true;
            }
        }
        return isprovider;
    }
    
    /**
     * With true, this shows the searching dialog and registers the listener with both GPS and
     * network at zero minimum time and distance, so every update is delivered. With false, it
     * unregisters the listener from both.
     */
    private void requestLocationUpdates(boolean place_query) 
    {
    	TectileUtil.showLog(TAG, "requestLocationUpdates()" + place_query);
        if(place_query)
        {
            showProgress(getString(R.string.sns_checkin_searching));
            myLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0.0F, myLocationListener);
            myLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0L, 0.0F, myLocationListener);
        } 
        else 
        {
            myLocationManager.removeUpdates(myLocationListener);
        }
    }
    
    /**
     * Dismisses any current dialog first, so at most one is shown; passing null just closes it.
     * The new dialog can be cancelled with Back but not by touching outside it, and cancelling it
     * runs mProgressCancelListener.
     */
    private void showProgress(String msg) 
    {
    	TectileUtil.showLog(TAG, "showProgress() : " + msg);
        if(mProgressDialog == null)
        {
        	TectileUtil.showLog(TAG, "mProgressDialog is null");
        }
        else
        {
        	mProgressDialog.dismiss();
        }
        
        if(msg != null) 
        {
        	TectileUtil.showLog(TAG, "msg : " + msg);
        	mProgressDialog = ProgressDialog.show(this, "", msg, true);
        	mProgressDialog.setCancelable(true);
        	mProgressDialog.setCanceledOnTouchOutside(false);
    		mProgressDialog.setOnCancelListener(mProgressCancelListener);
        }
    }
    
    /**
     * The timeout is started only when the activity is not finishing; the request is sent either
     * way.
     */
    private void startFBPlacesQuery(Location location) 
    {
        TectileUtil.showLog(TAG, "startFBPlacesQuery() " + location.toString() );
        if(location != null)
        {
        	boolean is_finished = this.isFinishing();
        	
        	if (is_finished == false) 
        	{
        		if(mProgressDialog == null)
        		{
        			showProgress(getString(R.string.sns_checkin_searching));
        		}
        		
    			// After TIMER_EXPIRE this cancels the dialog, which runs mProgressCancelListener
    			// and ends the search, unless a callback has cancelled the timer first.
    			TimerTask mPlacesTask = new TimerTask()
    			{
					@Override
					public void run()
					{
						mProgressDialog.cancel();
					}
    			};
    			timer = new Timer();
    			timer.schedule(mPlacesTask, TIMER_EXPIRE);
        	}
            Bundle params = new Bundle();
            params.putString("type", "place");
            // The center is "latitude,longitude"; for example, 37.5 and 127.0 give "37.5,127.0".
            params.putString("center", (new StringBuilder(String.valueOf(String.valueOf(location.getLatitude())))).append(",").append(String.valueOf(location.getLongitude())).toString());
            params.putString("distance", "1000");
            final AsyncFacebookRunner asyncRunner = FBHandler.getAsyncFacebookRunner(this);
            // The answer arrives later in placesRequestListener.onComplete or in onFacebookError.
            asyncRunner.request("search", params, "GET", new placesRequestListener(), null);
        }
    }
    
    /**
     * Takes the last known fix from each provider and drops any whose age in milliseconds exceeds
     * 0x493e0. It returns the fix with the smaller accuracy radius, or whichever one is left, or
     * null if neither remains.
     */
    private Location getRecentLocation() 
    {
    	TectileUtil.showLog(TAG, "getRecentLocation()");
        Location locationGps = myLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        
        if(locationGps != null && (System.currentTimeMillis() - locationGps.getTime()) > 0x493e0L)
        {
            locationGps = null;
        }
        
        Location locationNetwork = myLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if(locationNetwork != null && (System.currentTimeMillis() - locationNetwork.getTime()) > 0x493e0L)
        {
        	locationNetwork = null;
        }
	    
        if(locationGps != null) 
        {
            if (locationNetwork == null)
            {
            	locationNetwork = locationGps;
            }
            else if(locationGps.getAccuracy() < locationNetwork.getAccuracy())
            {
            	locationNetwork = locationGps;
            }
        }
        return locationNetwork;
    }
    

    /**
     * Reached when the listener restarts this single-top activity with the venue response; the
     * progress dialog and any location updates are stopped before the list is built.
     */
    @Override
    protected void onNewIntent(Intent intent) 
    {
    	TectileUtil.showLog(TAG, "onNewIntent()");
        showProgress(null);
        requestLocationUpdates(false);

        handleIntent(intent);
    }
    
    /**
     * The "response" extra holds only the venue count as text. Its presence means mVenues was
     * filled, and the list shows names taken from mVenues, not from the extra. A missing extra
     * means the search failed.
     */
    private void handleIntent(Intent intent) 
    {
        String ret = intent.getStringExtra("response");  	// response of places query.
        
        if (ret != null) 
        {	
        	ArrayList<String> venueNames = new ArrayList<String>();
            for (Venue venue : mVenues)
            {
            	venueNames.add(venue.getName());
            }
            setListAdapter(new ArrayAdapter<String>(this, R.layout.sns_select_action_row, venueNames));
            
        	ListView list_view = getListView();
        	list_view.setOnItemClickListener(m_item_click_listener);
        }
        else if (ret == null) 
        {
            Toast.makeText(this, getString(R.string.FAILED_TO_SEARCH_FOR_PLACES),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called by the async runner when the search finishes. Once the activity is finishing it only
     * logs, since the result could no longer be shown.
     */
    public class placesRequestListener extends BaseRequestListener 
    {

        @Override
        public void onComplete(final String response, final Object state) 
        {
        	boolean is_finished = SNSFacebookCheckInActivity.this.isFinishing();
        	
        	if (is_finished)
        	{
        		TectileUtil.showLog(TAG, "Activity already finished");
        	}
        	else 
        	{
        		if (timer!= null) 
        		{
        			timer.cancel();
        		}
        		
        		TectileUtil.showLog(TAG, "placeRequets onComplete() " + response);
                showProgress(null);
                JSONArray jsonarray = null;
                String errMessage = "";
                
                try 
                {
                	// A malformed body, or one without "data", leaves jsonarray null; that ends in
                	// the "result is null" log with no venues shown.
                	JSONObject json = new JSONObject(response);
                	jsonarray = json.getJSONArray("data");
                } 
                catch (JSONException e) 
                {
                    e.printStackTrace();
                }
                
                if(jsonarray != null && jsonarray.length() != 0) 
                {
                	for(int i = 0;i < jsonarray.length();i++) 
                    {
                		JSONObject currentVenue = null;
                		Venue venue = null;
                        try 
                        {
                        	// An entry lacking "name" or "id" is skipped; if it has a "message",
                        	// that text is appended to the failure text in errMessage.
                        	currentVenue = (JSONObject)jsonarray.get(i);
                        	venue = new Venue(currentVenue.getString("name"), currentVenue.getString("id"));
                        } 
                        catch(JSONException e) 
                        {
                        	e.printStackTrace();
                        	try
                        	{
                        		errMessage = getString(R.string.FAILED_TO_SEARCH_FOR_PLACES) + currentVenue.getString("message");
                        	}
                        	catch(JSONException u)
                        	{
                        		u.printStackTrace();
                        	}
                        }
                        if (venue != null)
                        {
                        	mVenues.add(venue);
                        }
                    }
                	
                	// Only a non-empty venue list relaunches the activity. With
                	// FLAG_ACTIVITY_SINGLE_TOP the intent reaches this instance through
                	// onNewIntent when it is on top, instead of creating another one.
                	if (mVenues.size() > 0)
		            {
		                showProgress(null);
		                // The count comes from the raw array, so it can exceed mVenues.size() when
		                // entries were skipped.
		                String s = Integer.toString(jsonarray.length());
		                
		                Intent intent = new Intent(SNSFacebookCheckInActivity.this, SNSFacebookCheckInActivity.class);
		                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);     // for passing 'onNewIntent'
		                intent.putExtra("response", s);
		                intent.putExtra("error", errMessage);
		                intent.setAction("FACEBOOK_RESPONSE");
		                startActivity(intent);
		            }
                } 
                else
                {
                	TectileUtil.showLog(TAG, "Completed result is null ");
                }
            }
        }
        
        /**
         * A Graph error only stops the timer and closes the dialog; the activity stays open with
         * an empty list.
         */
        public void onFacebookError(FacebookError error)
        {
        	TectileUtil.showLog(TAG, "This function is called ? onFacebookError()");
        	boolean is_finished = SNSFacebookCheckInActivity.this.isFinishing();
        	if (is_finished)
        	{
        		TectileUtil.showLog(TAG, "Activity already finished");
        	}
        	else 
        	{
        		if (timer!= null) 
        		{
        			timer.cancel();
        		}
        		showProgress(null);
            }
        }

        @Override
        public void onCancel()
        {
        }
    }
    
    /**
     * Stops location updates so no fix is delivered while paused; a pending search is not
     * restarted on resume.
     */
    @Override
    protected void onPause()
    {
    	super.onPause();
    	requestLocationUpdates(false);
    }
    
    @Override
    protected void onResume()
    {
    	super.onResume();
    	FBHandler.getFacebook(this).extendAccessTokenIfNeeded(this, null);
    }
    
    /**
     * Closing the dialog and cancelling the timer keeps either from firing after the activity is
     * gone.
     */
    @Override
    protected void onDestroy()
    {
    	super.onDestroy();
    	Log.d(TAG, "++ onDestroy");
    	showProgress(null);
    	if (timer!= null) 
 		{
    		Log.d(TAG, "++ onDestroy timer cancel");
 			timer.cancel();
 		}
    }
}
