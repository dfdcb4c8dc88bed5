/*
 * Edits the web address that a Facebook share action will use for the task named by the
 * "TaskIndex" extra. The field starts with the "address" extra and can be refilled from a page
 * picked in PickABrowserHistoryActivity. Saving from the custom action bar stores a
 * FACEBOOK_SHARE_ID action, and every action-bar click finishes the activity.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

/*
 * Activity that lets the user pick a web page to share on Facebook as a task action.
 */
public class SNSFacebookShareActivity extends Activity 
{
	LayoutInflater mInflater = null;
	/**
	 * Request code checked in onActivityResult to recognise the result of the browser-history
	 * picker.
	 */
	private final int PICK_WEB_PAGE_REQUEST = 0;
	private static final String TAG = "Tectile2 - SNS facebook like";
	private String activityName;

	private String mShareUrl;
	private String mTaskName;
	private EditText page_edit;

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

		setContentView(R.layout.sns_facebook_share);
		Intent act = getIntent();
		mTaskName = act.getStringExtra("TaskIndex");
		mShareUrl = act.getStringExtra("address");

		TectileUtil.showLog(TAG, "onCreate() - SNSFacebookLikeActivity " + mTaskName);
		page_edit = (EditText) findViewById(R.id.sns_facebook_share_page_edittext);
		// Placing the cursor after the prefilled address lets the user keep typing at its end.
		if (mShareUrl != null) 
		{
			page_edit.setText(mShareUrl);
			TectileUtil.setCursorToEnd(page_edit);
		}

		ImageView page_button = (ImageView) findViewById(R.id.sns_facebook_share_page_imagebutton);
		page_button.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				TectileUtil.showLog(TAG, "onClick() - search contact");
				Intent par = new Intent(SNSFacebookShareActivity.this,  PickABrowserHistoryActivity.class);
				startActivityForResult(par, PICK_WEB_PAGE_REQUEST);
			}
		});

		ActionBar ab = getActionBar();
		Resources res = getResources();
		activityName = res.getString(R.string.sns_facebook_share_title);
		TectileUtil.makeCustomActionBar(this, ab, activityName, res.getString(R.string.cancel), res.getString(R.string.save));
	}

	/**
	 * Only action_bar_text2 saves; any other action-bar view, such as cancel, finishes without
	 * saving or setting a result.
	 */
	public void handleActionBarClick(View v)
	{
		switch (v.getId())
		{
		case R.id.action_bar_text2:
		{
			String page = page_edit.getText().toString();	
			// An empty field saves nothing, yet still returns RESULT_OK.
			if(page != null && !page.equals("")) 
			{
				TectileSQLite dbh = TectileSQLite.getDBHandle(this);		
				Action newAction = new Action(Action.FACEBOOK_SHARE_ID, page_edit.getText().toString());
				// A false return means the task already has too many actions. The user is warned,
				// but the activity still closes.
				boolean checkTooManyActions = dbh.UpdateAction(mTaskName, newAction);
				if(!checkTooManyActions)
				{
					TectileUtil.DisplayToast(this, getString(R.string.Too_many_actions));
				}
				dbh.closeDBHandle(this);
			}
			setResult(RESULT_OK);

			break;
		}	
		default:
			break;
		}	
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		TectileUtil.showLog(TAG, "onActivityResult() - SNSFacebookLikeActivity");
		if (requestCode == PICK_WEB_PAGE_REQUEST) 
		{
			// A cancelled pick leaves the current text untouched.
			if (resultCode == RESULT_OK) 
			{
				page_edit.setText(data.getStringExtra("address"));
			}
		}
	}
}
