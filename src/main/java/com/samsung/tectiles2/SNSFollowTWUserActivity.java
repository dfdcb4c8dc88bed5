/*
 * Lets the user set the Twitter user for a task's follow action. On create it reads the task name
 * and the current user from the launching intent, builds the action bar and opens one dialog. When
 * that dialog is dismissed with values, the entered user is stored as the task's action in the
 * database, and the activity returns RESULT_OK and finishes.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

public class SNSFollowTWUserActivity extends Activity implements TectileDialogListener{
	private String mTaskName;
	private String mTwitterUser;
	LayoutInflater mInflater = null;
	private static final String TAG = "SNSFollowTWUserActivity";
	private String TITLE;
	/**
	 * The network check runs before super.onCreate, and finish() does not return, so the layout
	 * and dialog below are still set up even when no data connection exists.
	 */
	public void onCreate(Bundle savedInstanceState) {

		if(TectileUtil.is3GAvailable(this) == false && 
				TectileUtil.isWifiAvailable(this) == false) {
			Toast.makeText(getApplicationContext(), getString(R.string.check_newtowk_status), Toast.LENGTH_LONG).show();
			this.finish();
		} 
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sns_twitter_user);
		Intent intent = this.getIntent();
		mTaskName = intent.getStringExtra("TaskIndex");
		mTwitterUser = intent.getStringExtra("SNSData");
		
		TITLE = getString(R.string.sns_tweet_usr_title);
		TectileUtil.showLog(TAG, "onCreate() - SNSFollowTWUserActivity");
		// ActionBar init
		ActionBar actionbar = this.getActionBar();
		Resources res = this.getResources();
		TectileUtil.makeCustomActionBar(this, actionbar, res
				.getString(R.string.sns_tweet_usr_title));
		// The first showDialog for this id calls onCreateDialog below, which builds the input
		// dialog; its result comes back through onDialogDismiss.
		showDialog(Action.FOLLOW_A_TWITTER_USER_ID);
	}
	
	public void handleActionBarClick(View v) {
		this.finish();
	}
	
	protected Dialog onCreateDialog(int id) {
		TectileUtil.showLog(TAG, "onCreateDialog()");
		AlertDialog dialog = null;
		switch(id) {
		case Action.FOLLOW_A_TWITTER_USER_ID:
		{
			// The byte budget left for this action comes from the whole task's size and this
			// action's own size, via getEnableByteSize.
			int wholeTasksize = TectileUtil.getTaskByteSize(this, mTaskName);
			int sizeOfThisAction = TectileUtil.getActionByteSize(this, mTaskName, Action.FOLLOW_A_TWITTER_USER_ID);
			int enableSize = TectileUtil.getEnableByteSize(wholeTasksize, sizeOfThisAction, 1);
			// The budget is clamped so the dialog never gets a negative size; for example, a
			// computed -3 becomes 0.
			if(enableSize < 0) enableSize = 0;
			
			TectileDialogCreator dialogCreator = new TectileDialogCreator(this, this, TITLE, 26);
			dialog = dialogCreator.facebookStatus(mTwitterUser, enableSize);
		}
		}  // end of switch(id)

		return dialog;
	}
	
	/**
	 * Called by the dialog when it closes; values is null when nothing was entered, and in that
	 * case nothing is written but the activity still returns RESULT_OK.
	 */
	public void onDialogDismiss(int item_index, String[] values) {
		TectileUtil.showLog(TAG, "onDialogDismiss()");
		switch(item_index) {
		case Action.FOLLOW_A_TWITTER_USER_ID:
			TectileUtil.showLog(TAG, "onDialogDismiss() - FOLLOW_A_TWITTER_USER_ID");
			if(values != null) {
				// The user name is read from the second element of values.
				String twitterUser = values[1];
				// Add Action to DB
				Action action = new Action(Action.FOLLOW_A_TWITTER_USER_ID, twitterUser);
				TectileSQLite dbHandle = TectileSQLite.getDBHandle(this);
				// UpdateAction returns false when the action cannot be added; the toast is shown,
				// but the handle is still closed and the activity still finishes.
				boolean ret = dbHandle.UpdateAction(mTaskName, action);
				if(!ret) {
					// can not add
					TectileUtil.DisplayToast(this, getString(R.string.Too_many_actions));
				}
				dbHandle.closeDBHandle(this);
			}
			this.setResult(RESULT_OK);
			this.finish();
			break;
		default:
			;
		}
		
	}
}
