/*
 * Lets the user pick a place by typing an address, using the current position or choosing a
 * contact, and returns it as a geo query URI plus a title to the calling activity. Typed text
 * starts a background forward-geocode search whose results fill a suggestion list, and a GPS or
 * network fix is reverse-geocoded into the same list. The `items` list is shared between the
 * adapter and the click handler, so a tapped row is read back by its position. Location updates
 * are registered by `startLocationService` and released by `stopLocationService`, which every exit
 * path calls.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;

/**
 * Acts as the address field's text watcher and as the listener for the dialog built by
 * `TectileDialogCreator`.
 */
public class PhoneShowALocationActivity extends Activity implements TextWatcher, TectileDialogListener {
	static final int PICK_CONTACT_REQUEST = 0;
	private static final String TAG = "PhoneShowALocationActivity";	
	
	private final int ID_PROGRESS_DIALOG = 1;
	private final int ID_TURN_ON_GPS_DIALOG = 2;
	
	private EditText address_edit;
	private EditText name_edit;
	/**
	 * Current suggestion rows; replaced by reverse-geocode and search results and read by index
	 * when a row is tapped.
	 */
	private ArrayList<Address> items;
	private AddressSuggestAdapter adapt;
	private ListView suggest_listview;
	private Address mAddress;
	private GPSListener gpsListener;
	
	/**
	 * Set just before the address text is changed from a tapped suggestion, so that
	 * `afterTextChanged` skips the search that this change would otherwise start.
	 */
	private boolean mSelectedFromList = false;
	LocationManager mLocationManager;
	/**
	 * Manager that holds the registered listener; kept apart from `mLocationManager` so that
	 * `stopLocationService` can tell whether updates are active.
	 */
	private LocationManager manager;
	private String activityName;
	private ProgressDialog mProgressDialog;
	LayoutInflater mInflater = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Leave early when there is no data connection, since the geocoder needs one.
		if (!TectileUtil.is3GAvailable(this) && !TectileUtil.isWifiAvailable(this)) {
			Toast.makeText(getApplicationContext(), getString(R.string.check_newtowk_status), Toast.LENGTH_LONG).show();
			finish();
		}
		
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.phone_show_a_location);
		TectileUtil.showLog(TAG, "onCreate() - " + TAG);		
		
		// find edit and listen text changed for updating list 
	    address_edit = (EditText) findViewById(R.id.address_edit);
	    address_edit.addTextChangedListener(this);
	    
	    name_edit = (EditText) findViewById(R.id.name_edit);	    
	    
	    // create autocomplete data structure	        
	    items = new ArrayList<Address>();
	    // create autocomplete adaptor with the structure 
	    adapt = new AddressSuggestAdapter(this, R.layout.phone_show_a_location_row, items);
	    // set autocomplete list 
	    suggest_listview = (ListView)findViewById(R.id.suggest_listview);
	    // set autocomplete adaptor
	    suggest_listview.setAdapter(adapt);

	    // set autocomplete listener
	    suggest_listview.setOnItemClickListener(m_item_click_listener);
	    
	    mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
	    
	    ImageView location_button = (ImageView)findViewById(R.id.my_location);	    
	    
	    // With GPS on, shows the progress dialog and requests a fix; with GPS off, shows the
	    // dialog that asks the user to turn it on.
	    location_button.setOnClickListener(
	    		new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {	// location on state
				    		TectileUtil.showLog(TAG, "onClick() - location_on");
				    		showDialog(ID_PROGRESS_DIALOG);
				    		startLocationService();
				    	} else {	// location off state
				    		showDialog(ID_TURN_ON_GPS_DIALOG);
				    		TectileUtil.showLog(TAG, "onClick() - location_offffffffffffff");
				    	}	
					}	    	
	    	}
	    
	    );
	    
	    ImageView contact_button = (ImageView)findViewById(R.id.contact_button);
	    contact_button.setOnClickListener(
	    	new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					TectileUtil.showLog(TAG, "onClick() - search contact");					
					Intent intent = new Intent(Intent.ACTION_PICK);
			        intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
			        // Request code 1 is the one `onActivityResult` handles.
			        startActivityForResult(intent, 1);					
				}	    	
	    	}
	    );
	    
	    Button preview_button = (Button)findViewById(R.id.preview_button);
	    preview_button.setOnClickListener(
	    		new View.OnClickListener() {
					@Override
					public void onClick(View v) {					
						TectileUtil.showLog(TAG, "onClick() - preview");
						// Builds a query URI for a map viewer, for example address "Main St" and
						// name "Home" give "geo:0,0?q=Main St (Home)"; the name part is left out
						// when the name is empty.
						StringBuilder sb = new StringBuilder("geo:0,0?q=");
		                sb.append(address_edit.getText().toString());


		                String name = name_edit.getText().toString();
		                if(name.length() > 0){
		                	sb.append( " (");
		                	sb.append(name);
		                	sb.append(")");		                	
		                }		                
		                
		                Intent intent = new Intent(Intent.ACTION_VIEW);
		                TectileUtil.showLog(TAG, "sb = " + sb.toString());
		                intent.setData(Uri.parse(sb.toString()));
		                startActivity(intent);						
					}	    			
	    		}
	    );
	    
	    mSelectedFromList = false;
	    
		ActionBar mActionBar = getActionBar();	
		Resources res = getResources();
    	activityName = res.getString(R.string.show_a_location);		    	
		TectileUtil.makeCustomActionBar(this, mActionBar, activityName, res.getString(R.string.cancel), res.getString(R.string.save));
		
		// Extras from the caller pre-fill the fields when an existing location is being edited;
		// `setText` here also fires `afterTextChanged` and so starts a search.
		Intent in = getIntent();
		
		String mLocationUri = null;
		String mLocationTitle = null;
		
		if( in != null )
		{
			mLocationUri = in.getStringExtra("LocationUri");
			mLocationTitle = in.getStringExtra("LocationTitle");
		}

		if (mLocationUri != null) {		
			address_edit.setText(mLocationUri);
			TectileUtil.setCursorToEnd(address_edit);
		}
		
		if( mLocationTitle != null )
		{
			name_edit.setText(mLocationTitle);	
			TectileUtil.setCursorToEnd(name_edit);
		}
	}
	
	private void startLocationService() {
		TectileUtil.showLog(TAG, "startLocationService()");
		// A listener from an earlier tap is removed before a new one is registered.
		stopLocationService();

		manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

		if (manager == null) {
			TectileUtil.showLog(TAG, "Location Service is null");					
		} else {
		
			gpsListener = new GPSListener();
			if (gpsListener == null) {
				TectileUtil.showLog(TAG, "GPS Listener is null");
	        } else {
	            // Ask for update every 10 seconds, or 0 meters
	            long minTimeMS = 10000;
	            float minDistanceM = 0F; // just wanna track time
	        	manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTimeMS, minDistanceM, gpsListener);
	        	manager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTimeMS, minDistanceM, gpsListener);
	        		        	
	        	try {
					// A cached GPS fix gives suggestions at once; dismissing the dialog here skips
					// the wait, and `updateAddressList` has already unregistered the updates.
					Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
					if (location != null) {
						Double dLatitude = location.getLatitude();
						Double dLongitude = location.getLongitude();					
						updateAddressList(dLatitude, dLongitude);
						removeDialog(ID_PROGRESS_DIALOG);
					}			
		        } catch (Exception e) {
					e.printStackTrace();
				}
	        }	    
		}    		
	}
	
	/**
	 * Does nothing unless both the manager and the listener are set; nulling them makes repeated
	 * calls harmless no-ops.
	 */
	private void stopLocationService() {
		TectileUtil.showLog(TAG, "stopLocationService()");
		
		if( manager != null && gpsListener != null ) {	    		
			TectileUtil.showLog(TAG, "No null");
    		manager.removeUpdates(gpsListener);
    		manager = null;
    		gpsListener.onProviderDisabled(LocationManager.NETWORK_PROVIDER);
    		gpsListener.onProviderDisabled(LocationManager.GPS_PROVIDER);
    		gpsListener = null;
	    }	
	
	}
	
	
	/**
	 * Receives location updates; only a new fix does real work, while the other callbacks just
	 * log.
	 */
	private class GPSListener implements LocationListener {
		
		@Override 
        public void onLocationChanged(Location location) { 
            TectileUtil.showLog(TAG, "onLocationChanged()");
            
            Double dLatitude = location.getLatitude();
            Double dLongitude = location.getLongitude();  
            
            updateAddressList(dLatitude, dLongitude);    
            // Cancelling the dialog also runs its cancel listener, which calls
            // `stopLocationService`.
            mProgressDialog.cancel();
        } 
		 
		@Override 
        public void onProviderDisabled(String provider) { 
            TectileUtil.showLog(TAG, "onProviderDisabled()");
        } 

        @Override 
        public void onProviderEnabled(String provider) { 
            TectileUtil.showLog(TAG, "onProviderEnabled()");
        } 

        @Override 
        public void onStatusChanged(String provider, int status, Bundle extras) { 
            TectileUtil.showLog(TAG, "onStatusChanged()");
        } 
		
	}	
	
	/**
	 * Reverse-geocodes the position into at most five addresses, shows them as suggestions, then
	 * stops location updates so one fix yields one list.
	 */
	private void updateAddressList(double dLatitude,  double dLongitude) {
        TectileUtil.showLog(TAG, "updateAddressList() " + dLatitude + " , " + dLongitude);
    	Geocoder coder = new Geocoder(getBaseContext(), Locale.getDefault());	        		
    	
    	try {
			// On an I/O failure, taken to mean there is no data connection, the activity closes
			// instead of showing an empty list.
			items = (ArrayList<Address>) coder.getFromLocation(dLatitude, dLongitude, 5);
		} catch (IOException e) {
			// no data connection: tell the user and leave
			TectileUtil.DisplayToast(
					this, 
					getString(R.string.check_newtowk_status));
			stopLocationService();
			finish();
			return;
		}                

	    // A new adapter is bound to the new list, because the old adapter still holds the previous
	    // list.
	    adapt = new AddressSuggestAdapter(this, R.layout.phone_show_a_location_row, items);
	    // set autocomplete list 
	    suggest_listview = (ListView)findViewById(R.id.suggest_listview);
	    // set autocomplete adaptor
	    suggest_listview.setAdapter(adapt);

	    // set autocomplete listener
	    suggest_listview.setOnItemClickListener(m_item_click_listener);
	    
	    updateSuggestionsView();
	    
		stopLocationService();          
	}	
	
	 /**
	  * Copies the tapped suggestion into the address field and empties the list.
	  */
	 private AdapterView.OnItemClickListener m_item_click_listener = new AdapterView.OnItemClickListener() 
	  {
	    public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	    {
	      TectileUtil.showLog(TAG, "onItemClick() : " + position);
	      // Must be set before `setText` below, which calls `afterTextChanged` synchronously.
	      mSelectedFromList = true;
	      
	      mAddress = items.get(position);
	      
	      TectileUtil.showLog(TAG, "addr : " + mAddress.toString());
	      TectileUtil.showLog(TAG, "addr : " + mAddress.getMaxAddressLineIndex());
	      TectileUtil.showLog(TAG, "addr : " + mAddress.getAddressLine(0) );
	      
	      // Joins all address lines with spaces, for example lines "10 Main St" and "Springfield"
	      // give "10 Main St Springfield".
	      String addr = mAddress.getAddressLine(0);
	      
	      for( int i=1 ; i <= mAddress.getMaxAddressLineIndex() ; i++)
	      {
	    	  addr = addr + " "+ mAddress.getAddressLine(i);
	    	  TectileUtil.showLog(TAG, "addr : " + mAddress.getAddressLine(i));
	      }
	      
	      TectileUtil.showLog(TAG, "addr -> " + addr);
	      
	      String name = name_edit.getText().toString();
	      
	      TectileUtil.showLog(TAG, "name -> " + name);
	      
	      
	      address_edit.setText(addr);
	      
	     // Clears the shared list and binds a fresh adapter to it, so the list shows no rows after
	     // a pick.
	     items.clear();
	     adapt = new AddressSuggestAdapter(PhoneShowALocationActivity.this, R.layout.phone_show_a_location_row, items);
		 // set autocomplete list 
		 suggest_listview = (ListView)findViewById(R.id.suggest_listview);
		 // set autocomplete adaptor
		 suggest_listview.setAdapter(adapt);
	      
		 // set autocomplete listener
		 suggest_listview.setOnItemClickListener(m_item_click_listener);
	      
	      stopLocationService();
	    }
	  };	 
	 
	/**
	 * Action bar handler: the save button returns the result, and any other button, such as
	 * cancel, falls through to finish with no result set.
	 */
	public void handleActionBarClick(View btn) {
		switch (btn.getId()) {
		case R.id.action_bar_text2: {
			TectileUtil.showLog(TAG, "Save button clicked ");

			mSelectedFromList = false;
			
			Intent intent = new Intent();

	        String address = address_edit.getText().toString();
	        // An empty address still returns RESULT_OK, with no extras.
	        if (address == null || address.equals("")) {
	            setResult(RESULT_OK, intent);
				stopLocationService();
				finish();
				return;
	        }
	        
	        String title = name_edit.getText().toString();
	        
	        String type = "geo:0,0?q=";
	        type += address_edit.getText().toString();
	        
	        // The title falls back to the address, so "Main St" with an empty name gives the URI
	        // "geo:0,0?q=Main St(Main St)" and the title "Main St".
	        if( title == null || title.equals("") )
	        	title = address;
	        
	        if( title != null && !title.equals("") )
	        {
	        	type += "("+title+")";
	        }
	        
            TectileUtil.showLog(TAG, "GEO type = " + type);
            
            intent.putExtra("LocationTitle", title);
            intent.putExtra("LocationUri", type);	                    
            
            setResult(RESULT_OK, intent);			
            }
			break;
		} 

		stopLocationService();
		finish();
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TectileUtil.showLog(TAG, "onActivityResult() : " + requestCode + "," + resultCode +","+data);
		
		// Only request code 1, sent by the contact button, is handled; a cancelled pick is
		// ignored.
		switch (requestCode) {
			case 1:
				if( resultCode == RESULT_OK ){
					getDatafromContact(data.getData());
				}

		        break;
		}		 
	}

	/**
	 * Queries the contact's postal-address rows and collects their non-empty formatted address
	 * strings in cursor order.
	 */
	public static ArrayList<String> getAddressfromContact(Context context, long id) {
		TectileUtil.showLog(TAG, "getAddressfromContact()");
	    ArrayList<String> address = new ArrayList<String>();
	    String address_string = null;
	    
	    Cursor cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI, null,
	            ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = " + id, null, null);
	    
	    while(cursor.moveToNext()){
	    	address_string = cursor.getString(
	            cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.DATA));
	    	if( address_string != null && !address_string.equals("") ) {
	    		address.add(address_string);
	    		address_string = null;
	    	}
	        if(address_string!=null){
	        break;    
	        }
	    }
	    cursor.close();
	    
	    return address;
	}	
		
	/**
	 * Returns the display name from the first row for the given contact id, or null when the query
	 * returns no cursor or no rows.
	 */
	public static String getNamefromContact( Context context, long contactId ) {
	    ContentResolver cr = context.getContentResolver();
	    Uri uri = Uri.withAppendedPath( ContactsContract.Contacts.CONTENT_URI, String.valueOf(contactId) );
	    
	    String columns[] = { ContactsContract.Contacts.DISPLAY_NAME };	    
	    Cursor cursor = cr.query( uri, columns, null, null, null );
	    
	    String userName = null;
	    
	    if (cursor != null) {
	        if (cursor.moveToNext()) {
	        	userName = cursor.getString( 0 );
	        }
	        cursor.close();
	    }
	    
	    return userName;
	}	
	
	private void getDatafromContact(Uri contactData) {
		if( contactData != null ) {
			// The picked contact URI ends with the numeric contact id; a non-numeric segment would
			// throw `NumberFormatException`.
			long contact_id = Long.valueOf( contactData.getLastPathSegment() ).longValue();
			
			ArrayList<String> address = getAddressfromContact(this, contact_id);
			
			if( address.size() > 0 ){
				EditText editText = (EditText) findViewById(R.id.address_edit);
				// Only the contact's first address is used; setting the text starts a geocode
				// search through the text watcher.
				editText.setText(address.get(0)+"\r\n" );
			}else {							
				// No address information for selected person  
				Toast.makeText(getApplicationContext(),getString(R.string.no_address_for_selected_person),Toast.LENGTH_LONG).show();
			}			
		}			
	}	
	
	/**
	 * Shows the list only while the address field has focus and has suggestions, and hides it when
	 * the first suggestion already matches the typed text.
	 */
	private void updateSuggestionsView() {
		TectileUtil.showLog(TAG, "updateSuggestionsView() - " + address_edit.hasFocus() + " , " + adapt.getCount());
		if( address_edit.hasFocus() && adapt.getCount() > 0 ) {
			
			// `getPresentableAddress` joins lines with no separator, so the match depends on how
			// the field text was built.
			String address = getPresentableAddress(adapt.getItem(0));
			if( address.equals(address_edit.getText().toString()) ){
				suggest_listview.setVisibility(View.GONE);
			}else{
				suggest_listview.setVisibility(View.GONE);
				// Setting GONE and then VISIBLE, followed by `bringToFront`, moves the list above
				// sibling views.
				suggest_listview.setVisibility(View.VISIBLE);
				suggest_listview.bringToFront();
			}
		} else {
			suggest_listview.setVisibility(View.GONE);
		}

	}

	@Override
	public void afterTextChanged(Editable s) {
		
		String address = address_edit.getText().toString();
		
		TectileUtil.showLog(TAG, "afterTextChanged() : " + s.toString() + " : " + address);
		
		// search for address when list item not selected
		if( address != null && mSelectedFromList == false ) {
			TectileUtil.showLog(TAG, "Searching?");
			AddressSearchTask addrSearch = new AddressSearchTask();
			addrSearch.execute( address );
		}
		
		// Reset after each change, so the flag guards only the single edit that follows a pick.
		mSelectedFromList = false;
	}

	/**
	 * Forward-geocodes the typed text off the UI thread and puts the results into the adapter on
	 * the UI thread.
	 */
	private class AddressSearchTask extends AsyncTask<String, Integer, ArrayList<Address>>{

		@Override
		protected ArrayList<Address> doInBackground(String... params) {
			TectileUtil.showLog(TAG, "doInBackground()");
			
	        // Load the locations
	        Geocoder geocoder = new Geocoder(getBaseContext(), Locale.getDefault());
            ArrayList<Address> addressList = null;

            try {
            	// Asks for at most 20 matches; on I/O failure the task returns null and the list
            	// is left as it was.
            	addressList = (ArrayList<Address>) geocoder.getFromLocationName(params[0], 20);
            } catch (IOException e) {
                e.printStackTrace();
            }	        
            
			return addressList;
		}
		
        @Override
        protected void onPostExecute(ArrayList<Address> result) {
        	TectileUtil.showLog(TAG, "onPostExecute()");
            // Update the address list once its loaded.
            if (result != null) {
                TectileUtil.showLog(TAG, "onPostExecute() : " + result.size());           	
                // An empty or null result keeps the earlier suggestions instead of clearing them.
                if( result.size() > 0 ){
    	    		adapt.updateAddress(result);
    		        updateSuggestionsView();
    			}
            }
        }		
	}

	@Override
	public void beforeTextChanged(CharSequence cs, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence cs, int start, int before, int count) {
	}
	
	/**
	 * Concatenates address lines from index 0 until `getAddressLine` returns null, with no
	 * separator; returns "" for a null address.
	 */
	static public String getPresentableAddress(Address address) {
	      if(address != null && !address.toString().equals("")) {
	          StringBuilder builder = new StringBuilder();
	          for (int index = 0; ; index++) {
	              String line = address.getAddressLine(index);
	              if (line == null) break;
	              builder.append(line);
	          }
	          return builder.toString();
	      }
	      return "";   
	  }	
	
	/**
	 * List adapter that renders each address as one line of text in the row layout.
	 */
	private class AddressSuggestAdapter  extends  ArrayAdapter<Address>
	{
		private LayoutInflater mInflater = null;
		private int viewResourceId;
		
		public AddressSuggestAdapter(Context context, int textViewResourceId,
				ArrayList<Address> addrs) {
			super(context, textViewResourceId, addrs);
			
			TectileUtil.showLog(TAG, "AddressSuggestAdapter()");
			
			viewResourceId = textViewResourceId;
			mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		/**
		 * Replaces the rows and points the activity's `items` at the same list, so click positions
		 * map to the addresses shown; null clears both.
		 */
		void updateAddress(ArrayList<Address> addrs) {
			TectileUtil.showLog(TAG, "updateAddress()");
			this.clear();
			
			if( addrs == null ){
				items.clear();
			} else {
				items = addrs;
	
				Iterator<Address> iter = addrs.iterator();
	
				while( iter.hasNext() ){
					Address item = iter.next();
					this.add(item);
					TectileUtil.showLog(TAG, "add() : ");
				}
			}
			
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TectileUtil.showLog(TAG, "getView()");
			View v = convertView;
			// Reuses a recycled row when one is given and inflates a new one otherwise.
			if (v == null) {
				v = mInflater.inflate(viewResourceId, null);
			}
			
			Address item = getItem(position);
		
			if (item != null) {
		
				TextView text1 = (TextView) v.findViewById(R.id.text1);
		
				if (text1 != null) {
					text1.setText(getPresentableAddress(item));
				}
			}
			
			return v;
		}			
	}
	
	
	/**
	 * Called once per id by `showDialog`; the dialog is cached until `removeDialog` is called for
	 * that id.
	 */
	@Override 
    protected Dialog onCreateDialog(int id) { 
    	
        switch (id) { 
        case ID_PROGRESS_DIALOG:
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setMessage(getResources().getString(R.string.sns_checkin_searching));
            mProgressDialog.setIndeterminate(true);
            // Cancelling the search, whether by the user or from `onLocationChanged`, unregisters
            // location updates.
            mProgressDialog.setCancelable(true);
            mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            	public void onCancel(DialogInterface dialog) {
            		TectileUtil.showLog( TAG , "onCancel()");
            		stopLocationService();
            	}
            });
            return mProgressDialog;            	
         
        case ID_TURN_ON_GPS_DIALOG:
        {	    	
			final String dialogTitle = getResources().getString(R.string.notice);
			final TectileDialogCreator mDialogCreator = new TectileDialogCreator(
				this, 
				this,
				dialogTitle, 
				10003
			);	        					
        	return mDialogCreator.openGpsDialog();
        }

        default: 
            return null;
        }
	}	 		
	
	@Override
	protected void onDestroy() {
		// Unregisters location updates so that no listener is left registered after the activity
		// is gone.
		stopLocationService();
		super.onDestroy();
	}

	/*
	* handle back button event 
	*/	
	public void onBackPressed() {
		TectileUtil.showLog(TAG, "onBackPressed()");
		// Back stops updates and closes without setting a result, like the cancel button.
		stopLocationService();    		
		finish();
	}

	// on dialog dismiss method of TectileDialogListener's method
	@Override
	public void onDialogDismiss(int reason, String[] list) {
	}	
}
