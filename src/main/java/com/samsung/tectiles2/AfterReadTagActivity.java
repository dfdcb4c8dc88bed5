/*
 * Reports which task just ran and lists its actions, read from actlist.dat in the app's files
 * directory. The file's first entry carries the task name in data1 and is removed before the rest
 * go to TectileGroupListAdapter. onNewIntent repeats the load so a reused instance shows the
 * latest run. Tapping a row whose data2 mentions Flash opens PhoneFlashActivity.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

public class AfterReadTagActivity extends ListActivity {
	private static final String TAG = "AfterReadTagActivity";
	
	private ArrayList<TectileData> arrayAction;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TectileUtil.showLog(TAG, "onCreate()");
		
		setContentView(R.layout.after_read_tag_list);
		
		// Get action list
		String fName = getFilesDir()+"/actlist.dat";
		// The file must hold at least the header entry; on an empty list get(0) throws
		// IndexOutOfBoundsException.
		arrayAction = ActionFileHandler.read(fName);
		
		// Get task name
		String tName = arrayAction.get(0).getData1();
		// Removing the header shifts the list so row positions match the arrayAction indices used
		// in the click listener.
		arrayAction.remove(0);
		
		TectileUtil.showLog(TAG, "onCreate() "+tName+","+fName);
		
		// Set text
		TextView textView = (TextView) findViewById(R.id.text1);
		textView.setText(tName+" "+getResources().getString(R.string.was_executed));

		TectileGroupListAdapter m_adapter = new TectileGroupListAdapter(this, arrayAction, 1, R.layout.after_read_tag_list_row);
		setListAdapter(m_adapter);
        ListView mList = getListView();
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	@Override
        	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			TectileData action = arrayAction.get(position);
        		// Matches any data2 containing "Flash", case-sensitive, and passes onoff -1 to
        		// PhoneFlashActivity; taps on other rows are ignored.
        		if (action.getData2() != null && action.getData2().contains("Flash"))
    			{
    				Intent intent = new Intent(AfterReadTagActivity.this, PhoneFlashActivity.class);
    				intent.putExtra("onoff", -1);
    				startActivity(intent);
    			}
        	}
        });
        
        ActionBar bar = getActionBar();
		activityName = getResources().getString(R.string.app_name);
		TectileUtil.makeCustomActionBar(this, bar, activityName);
	}
	private String activityName;
	public void handleActionBarClick(View v){
		finish();
	}
	
	@Override
	public void onBackPressed() {
		TectileUtil.showLog(TAG, "onBackPressed()");
		finish();
	}

	/**
	 * Not a framework override; it only closes the screen when other code calls it.
	 */
	public void onHomePressed() {
		TectileUtil.showLog(TAG, "onHomePressed()");
		finish();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		// Runs when the existing instance is brought forward instead of recreated, so onCreate
		// does not load the file again.
		super.onNewIntent(intent);
		
		// Get action list
		String fName = getFilesDir()+"/actlist.dat";
		arrayAction = ActionFileHandler.read(fName);
		
		// Get task name
		String tName = arrayAction.get(0).getData1();
		arrayAction.remove(0);
		
		TectileUtil.showLog(TAG, "onNewIntent() "+tName+","+fName);
		
		// Set text
		TextView textView = (TextView) findViewById(R.id.text1);
		textView.setText(tName+" "+getResources().getString(R.string.was_executed));

		TectileGroupListAdapter m_adapter = new TectileGroupListAdapter(this, arrayAction, 1, R.layout.after_read_tag_list_row);
		// Only the adapter is replaced; the click listener set in onCreate reads the field
		// arrayAction, so it sees the new list.
		setListAdapter(m_adapter);
	}
	
}
