/*
 * Lets the user enter the text of a Google+ status update for one task and stores it as that
 * task's action. onCreate checks for a mobile or Wi-Fi connection and reads the task name and any
 * earlier text from the intent. It then opens the status dialog at once. onCreateDialog limits
 * that dialog to the bytes still free in the task, and onDialogDismiss writes the entered text to
 * the database and closes the screen.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

public class SNSGooglePlusStatusActivity extends Activity implements TectileDialogListener {

	private static final String TAG = "SNSGooglePlusStatusActivity";
	private String mTaskName;
	private String TITLE;
	private String mMsg;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		 
		// Either network type is enough; with neither, a toast is shown and the activity is asked
		// to finish.
		if(!TectileUtil.is3GAvailable(this) && !TectileUtil.isWifiAvailable(this)){
			Toast.makeText(getApplicationContext(), getString(R.string.check_newtowk_status), Toast.LENGTH_LONG).show();
			finish();
		}
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sns_facebook_status);

		Intent act = getIntent();
		mTaskName = act.getStringExtra("TaskIndex");
		mMsg = act.getStringExtra("SNSData");

		
		TITLE = getString(R.string.update_google_plus_status);
		
		TectileUtil.showLog(TAG, "onCreate() - SNSGooglePlusStatusActivity mTaskName: " + mTaskName);
		
		ActionBar bar = getActionBar();
		TectileUtil.makeCustomActionBar(SNSGooglePlusStatusActivity.this, bar, TITLE);
		
		showDialog(Action.UPDATE_GOOGLE_PLUS_STATUS_ID);
	}

	public void handleActionBarClick(View v){
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		TectileUtil.showLog(TAG,"onCreateDialog()");

		Dialog dialog = null;

		switch (id) {
		case Action.UPDATE_GOOGLE_PLUS_STATUS_ID:
			
			int totalByteSize = TectileUtil.getTaskByteSize(this, mTaskName);
			int actionByteSize = TectileUtil.getActionByteSize(this, mTaskName, Action.UPDATE_GOOGLE_PLUS_STATUS_ID);
			// Bytes left for this status come from getEnableByteSize, given the task's total size,
			// this action's current size and the argument 1. A negative result is clamped to 0, so
			// the dialog always gets a non-negative limit.
			int enableByteSize = TectileUtil.getEnableByteSize(totalByteSize, actionByteSize, 1);
	
			if(enableByteSize<0) enableByteSize = 0;
		
			TectileDialogCreator dialogC = new TectileDialogCreator(this, this, TITLE, 27);
			dialog = dialogC.facebookStatus(mMsg,enableByteSize);
			break;
		}
		return dialog;
	}

	@Override
	public void onDialogDismiss(int item_index, String[] params) {
		switch (item_index) {
		case Action.UPDATE_GOOGLE_PLUS_STATUS_ID:
			
			TectileUtil.showLog(TAG,"onDialogDismiss() - DIALOG_WRITE_FACEBOOK_STATUS");
			
			// params[1] carries the entered status. A null array or null text skips the save, but
			// RESULT_OK is still set and the activity closes.
			if(params != null && params[1]!= null){
				String status = params[1];
				Action action = new Action(Action.UPDATE_GOOGLE_PLUS_STATUS_ID,status);
				TectileSQLite dbHandle = TectileSQLite.getDBHandle(this);
				boolean ret = dbHandle.UpdateAction(mTaskName, action);
				// A false return from UpdateAction is reported with the Too_many_actions message;
				// the database handle is closed either way.
				if(ret == false){
					TectileUtil.DisplayToast(this, getString(R.string.Too_many_actions));
				}
				dbHandle.closeDBHandle(this);
			}

			setResult(RESULT_OK);
			finish();
			break;
		}
	}
}
