/*
 * Shows the memo text passed in the "MEMO" extra under a custom action bar, and closes when any
 * action bar view is clicked.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ReadMemoActivity extends Activity {
	private static final String TAG = "ReadMemoActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.read_memo_action);

        TectileUtil.showLog(TAG,"onCreate() - ReadMemoActivity");
		
		String memo = getIntent().getStringExtra("MEMO");
		// An absent or empty memo leaves the layout's own text in place.
		if (memo != null && !memo.equals("")) {
	        TextView memo_edit = (TextView)findViewById(R.id.memo_edit);
	        memo_edit.setText(memo);
		}
		
	    ActionBar bar = getActionBar();

	    Resources res = getResources();
	    TectileUtil.makeCustomActionBar(this, bar, res.getString(R.string.app_name), res.getString(R.string.ok));
	}
	
	public void handleActionBarClick(View v) {
	    // Every view id falls to default, so any action bar click finishes the activity without
	    // setting a result.
	    switch (v.getId() ) {
	    default:
	        finish();
	        break;
	    }
	}
}
