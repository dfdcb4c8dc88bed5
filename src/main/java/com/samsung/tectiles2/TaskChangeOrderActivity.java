/*
 * Reorders a list of task strings passed in the launching Intent under "TaskArray", shown in a
 * TaskChangeOrderListView. A Done click on the action bar tells the list to submit the new order
 * and returns RESULT_OK; any other action-bar click finishes without a result. Done is enabled
 * only while the adapter's current array differs in order from its backup copy.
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

public class TaskChangeOrderActivity extends Activity {

    private TaskChangeOrderListView mListView;
    ArrayList<String> mArrayList;
    LayoutInflater mInflater = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// The list is read before the action bar and list view are built, because initListView
		// hands it to the view.
		mArrayList = getIntent().getStringArrayListExtra("TaskArray");
		
        final ActionBar actionBar = getActionBar();
        final Resources res = getResources();
        TectileUtil.makeCustomActionBar(this, actionBar, res.getString(R.string.change_order), res.getString(R.string.cancel), res.getString(R.string.done));

		initListView();

		super.onCreate(savedInstanceState);
	}

    private void initListView() {
        mListView = new TaskChangeOrderListView(this, mArrayList);
        final LinearLayout.LayoutParams containerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
        mListView.setLayoutParams(containerParams);
        setContentView(mListView);
        
        // Runs once at setup, so Done starts disabled when the order is unchanged.
        setSoftkeyStatus();
    }

    public void handleActionBarClick(View v) {
        switch (v.getId()) {
        case R.id.action_bar_text2: {
            mListView.submitReorder();
            setResult(RESULT_OK);
            break;
        }
        }

        // Every action-bar click closes the screen, whether or not the order was submitted.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Consumes the menu key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (KeyEvent.KEYCODE_MENU == keyCode) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Enables the Done button only when the order differs from the original one.
     */
    public void setSoftkeyStatus() {
        final TextView doneButton = (TextView) findViewById(R.id.action_bar_text2);
        doneButton.setEnabled(isListItemsChanged());
    }

    /**
     * Returns true if any item is no longer at its original position.
     */
    private boolean isListItemsChanged() {
        boolean changed = false;
        for (int i = 0; i < mListView.getCount(); i++) {
            // Both arrays hold the same strings, so a mismatch at any index means the user moved
            // an item.
            if (!mListView.mAdapter.mBackupArray.get(i).equals(mListView.mAdapter.mArray.get(i))) {
                changed = true;
                break;
            }
        }
        return changed;
    }	
	
}
