/*
 * Lets the user reorder the entries of the task named by the TaskIndex extra in a
 * ChangeOrderListView, and saves the new order only when Done is pressed. The Done button stays
 * disabled until the current order differs from the backup copy held by the list's adapter.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ChangeOrderActivity extends Activity {

	ArrayList<TectileData> arrayAction;
	LayoutInflater mInflater = null;
	private ChangeOrderListView mListView;
	private String mTaskName;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The task name must be read before initListView, which builds the list from it.
		mTaskName = getIntent().getStringExtra("TaskIndex");
		
		ActionBar bar = getActionBar();
		Resources res = getResources();
		TectileUtil.makeCustomActionBar(this, bar, res.getString(R.string.change_order),
				res.getString(R.string.cancel),res.getString(R.string.done));
		
		initListView();
		super.onCreate(savedInstanceState);
	}
	
	private void initListView(){
		mListView = new ChangeOrderListView(this,mTaskName);
		
		LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
		mListView.setLayoutParams(containerParams);
		
		setContentView(mListView);
		// Runs once the list exists, so the first check sees the unchanged order and disables
		// Done.
		setSoftkeyStatus();
	}
	
	/**
	 * This does nothing beyond calling super, so configuration changes leave the current order and
	 * views untouched.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	public void handleActionBarClick(View v){
		switch(v.getId()){
		case R.id.action_bar_text2:
			// Done (action_bar_text2) commits the order and reports RESULT_OK; any other view,
			// such as Cancel, falls through to finish with no result, so nothing is saved.
			mListView.submitReorder();
			setResult(RESULT_OK);
			break;
		default:
			break;
		}
		finish();
	}
	
	public void setSoftkeyStatus(){
		TextView doneButton = (TextView)findViewById(R.id.action_bar_text2);
		
		doneButton.setEnabled(isListItemsChanged());
	}
	
	/**
	 * Compares data2 and data3 at each position of the backup and current arrays and stops at the
	 * first difference. Example: backup [A, B] and current [B, A] differ at position 0, so it
	 * returns true; an unchanged order returns false.
	 */
	private boolean isListItemsChanged() {
		String backup_data2, backup_data3, current_data2, current_data3;
		boolean changed = false;
		
        for (int i = 0; i < mListView.getCount(); i++) {
        	backup_data2 = mListView.mAdapter.mBackupArray.get(i).getData2();
        	backup_data3 = mListView.mAdapter.mBackupArray.get(i).getData3();
        	
        	current_data2 = mListView.mAdapter.mArray.get(i).getData2();
        	current_data3 = mListView.mAdapter.mArray.get(i).getData3();
        	    	
        	if (!backup_data2.equals(current_data2)) {
            	changed = true;
            	break;
        	}
        	
        	if (!backup_data3.equals(current_data3)) {
            	changed = true;
            	break;
        	}
        }
        return changed;
    }
	
	@Override
	public boolean onKeyDown(int iKeyCode, KeyEvent event)
	{
		// Swallow the menu key
		return KeyEvent.KEYCODE_MENU == iKeyCode ? true : super.onKeyDown(
				iKeyCode, event);
	}
}
