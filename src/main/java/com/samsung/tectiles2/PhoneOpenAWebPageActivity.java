/*
 * Edits a web page title and address, prefilled from the "title" and "address" extras of the
 * starting intent and returned under the same keys on save. The history button opens
 * PickABrowserHistoryActivity, and its result overwrites both fields.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

public class PhoneOpenAWebPageActivity extends Activity {
	private static final String TAG = "OpenAWebPage";
	
	private EditText page_address;
	private EditText page_title;
	 
	/**
	 * Request code for the history picker, checked in onActivityResult.
	 */
	static final int PICK_BROWSER_HISTORY = 0;
	
	private String mPageTitle = "";
	private String mPageUrl = "";
	private String activityName;
	LayoutInflater mInflater = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_open_a_web_page);
		TectileUtil.showLog(TAG, "onCreate() - PhoneOpenAWebPageActivity" );
		
		Intent act = getIntent();
		if(act != null) {
	        mPageTitle = act.getStringExtra("title");
	        mPageUrl = act.getStringExtra("address");
	        // Missing extras become "", so the fields below are always given a non-null string.
	        mPageTitle = (mPageTitle == null) ? "" : mPageTitle;
	        mPageUrl = (mPageUrl == null) ? "" : mPageUrl;
	        TectileUtil.showLog(TAG, "title: " + mPageTitle + ", url: " + mPageUrl);
		}
		
		page_address = (EditText)findViewById(R.id.page_address_edit);
		page_title = (EditText)findViewById(R.id.page_title_edit);
		       
        // Prefill title and address
		if(mPageTitle != null) {
			page_title.setText(mPageTitle);
			TectileUtil.setCursorToEnd(page_title);
		}

		if(mPageUrl != null) {
			page_address.setText(mPageUrl);
			TectileUtil.setCursorToEnd(page_address);
		}
		
		ImageView contact_button = (ImageView) findViewById(R.id.history_button);
		contact_button.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(PhoneOpenAWebPageActivity.this, PickABrowserHistoryActivity.class);
				startActivityForResult(intent, PICK_BROWSER_HISTORY);
			}
		});

		ActionBar action = getActionBar();
		Resources res = getResources();
		activityName = res.getString(R.string.open_a_web_page);
		TectileUtil.makeCustomActionBar(this, action, activityName, 
				res.getString(R.string.cancel), 
				res.getString(R.string.save));
	}

	/**
	 * The save view returns both fields with RESULT_OK. Any other view finishes without a result,
	 * which the caller sees as RESULT_CANCELED.
	 */
	public void handleActionBarClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_text2: {
			Intent i = new Intent();
			i.putExtra("title", page_title.getText().toString());
			i.putExtra("address", page_address.getText().toString());
			setResult(RESULT_OK, i);
			break;
			}
		default: {
			break;
			}
		}
		finish();	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent i) {
		if(requestCode == PICK_BROWSER_HISTORY) {
			if (resultCode == RESULT_OK) {
				// A picked history entry replaces both fields, including anything the user had
				// typed.
				page_title.setText(i.getStringExtra("title"));
				page_address.setText(i.getStringExtra("address"));
			}
		}
	}
}
