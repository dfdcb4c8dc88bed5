/*
 * Offers a fixed list of social-network actions and opens the matching editor screen for the task
 * named by the TaskIndex extra. Row positions from R.array.sns_actions map to the *_INDEX
 * constants, and the same position is used as the request code, so onActivityResult can tell which
 * editor returned. The three location-based entries first check the GPS provider and show a
 * turn-on dialog instead when it is off. Facebook check-in goes through a Facebook login whose
 * callback, FBLoginCompleted, opens the check-in screen. When an editor returns RESULT_OK this
 * screen passes RESULT_OK on and closes.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

public class AddActionsSNSActivity extends ListActivity implements FBLoginComplete, TectileDialogListener {
	private static final String TAG = "AddActionsSNSActivity";

	private String mTaskName;
	
	
	/**
	 * Each value must equal the position of its label in R.array.sns_actions; reordering that
	 * array without changing these sends taps to the wrong screen. A position with no matching
	 * case leaves intent null and the tap does nothing.
	 */
	private final int UPDATE_FACEBOOK_INDEX = 0, SHARE_ON_FACEBOOK_INDEX = 1, SEND_A_TWEET_INDEX = 2,
			FOURSQUARE_CHECKIN_INDEX = 3, FACEBOOK_CHECKIN_INDEX = 4,
			 FOLLOW_A_TWITTER_INDEX = 5,
			UPDATE_GOOGLE_PLUS_STATUS_INDEX = 6, SHARE_BOOKMARK = 7, SHOW_A_GOOGLE_PLACE = 8,
			SEND_A_GLYMPSE = 9, CONNECT_ON_LINKEDIN = 10;

	
	LayoutInflater mInflater = null;
	private AdapterView.OnItemClickListener m_item_click_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = null;
			
			TectileUtil.showLog("MyTest", "onItemClick() : "+position);
			
			switch (position) {
			
			case UPDATE_FACEBOOK_INDEX:
				intent = new Intent(AddActionsSNSActivity.this, SNSFacebookStatusActivity.class);
				break;

			case SHARE_ON_FACEBOOK_INDEX:
				intent = new Intent(AddActionsSNSActivity.this, SNSFacebookShareActivity.class);
				break;

			case SEND_A_TWEET_INDEX:
				intent = new Intent(AddActionsSNSActivity.this, SNSTweetActivity.class);
				break;

			case FOURSQUARE_CHECKIN_INDEX:
				// Only GPS_PROVIDER is checked, so a device with just network location enabled
				// still gets the dialog and no screen is opened.
				LocationManager locationManager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
				boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if (gps == false) {
					showDialog(ID_TURN_ON_GPS_DIALOG);
					return;
				}
				intent = new Intent(AddActionsSNSActivity.this, SNSFSquareCheckInActivity.class);
				break;
				
			case FACEBOOK_CHECKIN_INDEX:
				LocationManager locationManager2 = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
				boolean gps2 = locationManager2.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if (gps2 == false) {
					showDialog(ID_TURN_ON_GPS_DIALOG);
					return;
				}
				// Check-in screen is opened from FBLoginCompleted
				FBHandler.connect(AddActionsSNSActivity.this, AddActionsSNSActivity.this);
				break;
			case FOLLOW_A_TWITTER_INDEX:
				intent = new Intent(AddActionsSNSActivity.this, SNSFollowTWUserActivity.class);
				break;
				

			case UPDATE_GOOGLE_PLUS_STATUS_INDEX:
				intent = new Intent(AddActionsSNSActivity.this, SNSGooglePlusStatusActivity.class);
				break;
				
			case SHARE_BOOKMARK:
				intent = new Intent(AddActionsSNSActivity.this, SNSShareBookmarkActivity.class);
				break;	
				
			case SHOW_A_GOOGLE_PLACE:
				LocationManager locationManager3 = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
				boolean gps3 = locationManager3.isProviderEnabled(LocationManager.GPS_PROVIDER);
				if (gps3 == false) {
					showDialog(ID_TURN_ON_GPS_DIALOG);
					return;
				}
				intent = new Intent(AddActionsSNSActivity.this, SNSGooglePlaceActivity.class);
				break;		
			
			case SEND_A_GLYMPSE:
				intent = new Intent(AddActionsSNSActivity.this, SNSSendaGlympseActivity.class);
				
				break;	
			case CONNECT_ON_LINKEDIN:
				
				intent = new Intent(AddActionsSNSActivity.this, SNSConnectonLinkedInActivity.class);
				break;
			}

			if (intent != null) {
				intent.putExtra("TaskIndex", mTaskName);
				// position doubles as the request code, e.g. tapping the bookmark row sends 7,
				// which matches SHARE_BOOKMARK in onActivityResult.
				startActivityForResult(intent, position);
			}
		}
	};
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Check network connection status
		if (!TectileUtil.is3GAvailable(this) && !TectileUtil.isWifiAvailable(this))
		{
			Toast.makeText(getApplicationContext(), getString(R.string.check_newtowk_status), Toast.LENGTH_LONG).show();
			finish();
		}
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tectiles_normal_list_wo_selector);
	
		Intent intent = getIntent();
		mTaskName = intent.getStringExtra("TaskIndex");
		Resources res = getResources();
		String mSNSActions[] = res.getStringArray(R.array.sns_actions);
				
        setListAdapter(new ArrayAdapter<String>(this, R.layout.sns_select_action_row, mSNSActions));
        ListView mList = getListView();
        mList.setOnItemClickListener(m_item_click_listener);
        
        ActionBar bar = getActionBar();
		TectileUtil.makeCustomActionBar(this, bar, res.getString(R.string.SNS));
	}
	
	public void handleActionBarClick(View v){
		finish();
	}	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TectileUtil.showLog(TAG, "onActivityResult() "+requestCode+" , "+resultCode);
		
		switch (requestCode) {

		case SHARE_BOOKMARK:
			if (resultCode == RESULT_OK) {
				// The bookmark editor returns its choice as title and address extras; they become
				// a SHARE_BOOKMARK_ID action written with UpdateAction.
				String title = data.getStringExtra("title");
				String address = data.getStringExtra("address");
				TectileUtil.showLog(TAG, "SHARE_BOOKMARK title: " + title + " address: " + address);

				String actName = getResources().getString(R.string.share_bookmark);
				TectileUtil.showLog(TAG, "actName : " + actName);

				Action action = new Action(Action.SHARE_BOOKMARK_ID, title, address);

				TectileSQLite dbHandle = TectileSQLite.getDBHandle(this);
				boolean ret = dbHandle.UpdateAction(mTaskName, action);
				// A false return shows the too-many-actions toast, but RESULT_OK is still sent and
				// the screen still closes.
				if (!ret)
					TectileUtil.DisplayToast(this, getString(R.string.Too_many_actions));
				dbHandle.closeDBHandle(this);				
				setResult(RESULT_OK);
				finish();				
			}
			break;
		default:
			// Only RESULT_OK is forwarded; a cancelled editor leaves this list open for another
			// choice.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}
	
    @Override
    public void FBLoginCompleted(boolean login) {
    	TectileUtil.showLog(TAG, "FBLoginCompleted() "+login);
    	
    	// A failed login does nothing, leaving this list showing.
    	if (login) {
    		TectileUtil.showLog(TAG, "Facebook login success!!");
			Intent intent = new Intent(this, SNSFacebookCheckInActivity.class);
			intent.putExtra("TaskIndex", mTaskName);
			// Request code 1 is not SHARE_BOOKMARK, so this result falls into the default branch
			// of onActivityResult.
			startActivityForResult(intent, SHARE_ON_FACEBOOK_INDEX);
    	}
    }
    
    @Override
    public void FBLoginStatus() {
    	TectileUtil.showLog(TAG, "FBLoginStatus() ");
    }
    
	private final int ID_TURN_ON_GPS_DIALOG  = 100;
    
	/**
	 * Under the framework's managed dialogs this runs the first time showDialog is given an id,
	 * and the created dialog is reused on later calls.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case ID_TURN_ON_GPS_DIALOG:
			String dialogTitle = getResources().getString(R.string.notice);
			TectileDialogCreator dialogCreator = new TectileDialogCreator(
					this, this, dialogTitle,
					10003);
			dialog = dialogCreator.openGpsDialog();
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * Left empty: dismissing the GPS dialog changes nothing here, and the user must tap the row
	 * again.
	 */
	@Override
	public void onDialogDismiss(int item_index, String[] texts) {
	}
    
}
