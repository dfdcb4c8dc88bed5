/*
 * Shows the help screen and decides where closing it leads. The FirstLaunch intent extra, false
 * when absent, controls all three exits: the OK button, any action bar click and the back key.
 * When it is true, each exit opens the main activity before finishing. Otherwise each exit only
 * finishes, returning to whatever screen started help.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;

public class HelpActivity1 extends Activity {
	private static final String TAG = "Tectile2";
	LayoutInflater mInflater = null;
	private boolean isFirstLaunch = true;
	private String activityName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.help);
		TectileUtil.showLog(TAG, "onCreate() - HelpActivity");
		
		isFirstLaunch = getIntent().getBooleanExtra("FirstLaunch", false);
		Button mModeButton = (Button) this.findViewById(R.id.help_ok_button);
		mModeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (isFirstLaunch) {
					Intent it = new Intent().setClass(HelpActivity1.this,
							Tectile2MainActivity.class);
					startActivity(it);
					finish();
				} else {
					finish();
				}
			}
		});
		
		ActionBar mActionBar = getActionBar();
		activityName = getResources().getString(R.string.help_wizard); 
		Resources res = this.getResources();
		TectileUtil.makeCustomActionBar(this, mActionBar, activityName, res.getString(R.string.ok));  
	}
	
	public void handleActionBarClick(View v) {
		// Every view id falls into the default branch, so any action bar button behaves like OK.
		switch(v.getId()){
        default:
        	if (isFirstLaunch) {
				Intent it = new Intent().setClass(HelpActivity1.this,
						Tectile2MainActivity.class);
				startActivity(it);
				finish();
			} else {
				finish();
			}
			break;
		}
		
	}

	@Override
	public void onBackPressed() {
		if (isFirstLaunch) {
			Intent it = new Intent().setClass(HelpActivity1.this,
					Tectile2MainActivity.class);
			startActivity(it);
			finish();
		} else {
			finish();
		}
	}
	
	/**
	 * Only logs and changes nothing on screen.
	 */
	public void onSort(MenuItem item){
		TectileUtil.showLog(TAG, "onSort() - HelpActivity");
	}
}
