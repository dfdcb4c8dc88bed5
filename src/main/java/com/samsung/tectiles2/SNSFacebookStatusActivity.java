/*
 * Collects the text of a Facebook status update and saves it as an action on the task named by the
 * "TaskIndex" extra. onCreate opens the status dialog at once, prefilled with the "SNSData" extra.
 * The dialog reports back through onDialogDismiss, which stores the text and finishes the
 * activity.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

public class SNSFacebookStatusActivity extends Activity implements TectileDialogListener
{
	private static final String TAG = "SNSFacebookStatusActivity";
	
	private String mTaskName, mFacebookMsg;
	private String TITLE;
	
	private String activityName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		if(!TectileUtil.is3GAvailable(this)
				&& !TectileUtil.isWifiAvailable(this))
		{
			Toast.makeText(getApplicationContext(), 
					getString(R.string.check_newtowk_status),
					Toast.LENGTH_LONG).show();
			finish();
		}
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.sns_facebook_status);
		
		Intent act = getIntent();
		mTaskName = act.getStringExtra("TaskIndex");
		mFacebookMsg = act.getStringExtra("SNSData");
		
		TITLE = getString(R.string.sns_facebook_title);

        TectileUtil.showLog(TAG, "onCreate() - SNSFacebookActivity " + "mTaskName: " + mTaskName);;
		
		ActionBar ab = getActionBar();
        Resources res = getResources();
        activityName = res.getString(R.string.sns_facebook_title);
		TectileUtil.makeCustomActionBar(this, ab, activityName);
		
		// The id routes to onCreateDialog's UPDATE_FACEBOOK_STATUS_ID case; as a managed dialog,
		// it is built on first use and then reused by the activity.
		showDialog(Action.UPDATE_FACEBOOK_STATUS_ID);
	}
	
	public void handleActionBarClick(View v)
	{
		finish();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) 
	{	
		TectileUtil.showLog(TAG, "onCreateDialog()");
		Dialog dialogBuilder = null;
		// The dialog gets the byte budget left for the status. The task's total size and this
		// action's current size go to getEnableByteSize, and a negative result is clamped to zero.
		int totalByteSize = 0, actionByteSize = 0, enableByteSize = 0;
		TectileDialogCreator dialogC = null;
		
		switch (id) 
		{
		case Action.UPDATE_FACEBOOK_STATUS_ID:
			{
				totalByteSize = TectileUtil.getTaskByteSize(this, mTaskName);
				actionByteSize = TectileUtil.getActionByteSize(this, mTaskName, Action.UPDATE_FACEBOOK_STATUS_ID);
				enableByteSize = TectileUtil.getEnableByteSize(totalByteSize, actionByteSize, 1);
				
				if(enableByteSize < 0) enableByteSize = 0;
				
				dialogC = new TectileDialogCreator(this, this, TITLE, 21);
				dialogBuilder = dialogC.facebookStatus(mFacebookMsg, enableByteSize);
			}
			break;
			
		default:
			break;
		}
		return dialogBuilder;
	}
	
	/**
	 * Called by the dialog when it closes. The status is read from params[1], so a non-null params
	 * must have at least two entries.
	 */
	public void onDialogDismiss(int item_index, String[] params)
	{
		TectileUtil.showLog(TAG, "onDialogDismiss()");
		switch (item_index) 
		{
		case Action.UPDATE_FACEBOOK_STATUS_ID:
		{
			TectileUtil.showLog(TAG, "onDialogDismiss() - DIALOG_WRITE_FACEBOOK_STATUS");
			// A null params or a null status still returns RESULT_OK and finishes without saving.
			if(params != null) 
			{
				String facebookStatus = params[1];
				
				if (facebookStatus != null) 
				{
					Action newAction = new Action(Action.UPDATE_FACEBOOK_STATUS_ID, facebookStatus);
					TectileSQLite dbh = TectileSQLite.getDBHandle(SNSFacebookStatusActivity.this);
					// A false return means the task is full of actions; a toast warns the user,
					// and the activity still finishes.
					boolean checkTooManyActions = dbh.UpdateAction(mTaskName, newAction);
					if(!checkTooManyActions)
					{
						TectileUtil.DisplayToast(this, getString(R.string.Too_many_actions));
					}
					dbh.closeDBHandle(SNSFacebookStatusActivity.this);
				}
			}
			
			setResult(RESULT_OK);
			finish();
		}
			break;

		default:
			break;
		}
	}
}
