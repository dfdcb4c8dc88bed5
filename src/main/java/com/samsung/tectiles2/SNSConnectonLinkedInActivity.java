/*
 * Fills two fields from the starting intent. Save builds the action from them, writes it into the
 * task through TectileSQLite and finishes with RESULT_OK; Cancel just finishes.
 */
package com.samsung.tectiles2;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

/**
 * Edits a Connect on LinkedIn action: the person's name and profile address, stored as
 * Action(83, name, address) in the task named by the "TaskIndex" extra.
 */
public class SNSConnectonLinkedInActivity extends Activity {

	private static final String TAG = "SNSConnectonLinkedInActivity";
	private String mTaskName;
	private EditText name_edit;
	private EditText page_address;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_connect_linkedin);
		Intent act = getIntent();
		// The extra holds the task's name, which UpdateAction is later given.
		mTaskName = act.getStringExtra("TaskIndex");
		name_edit = (EditText) findViewById(R.id.name_edit);
		page_address = (EditText) findViewById(R.id.page_address_edit);
		String name = act.getStringExtra(TectileUtil.SNS_CONNECT_LINKEDIN_FIRST_NAME);
		// The cursor is moved only when a name came in; the address is set even when it is absent,
		// and setText(null) leaves the field empty.
		if (name != null) {
			name_edit.setText(name);
			TectileUtil.setCursorToEnd(name_edit);
		}
		page_address.setText(act.getStringExtra(TectileUtil.SNS_CONNECT_LINKEDIN_DATA));
		Resources res = getResources();
		// The title is entry 10 of sns_actions, with Cancel and Save as the bar's other views.
		TectileUtil.makeCustomActionBar(this, getActionBar(),
				res.getStringArray(R.array.sns_actions)[10], res.getString(R.string.cancel),
				res.getString(R.string.save));
	}

	/** Save stores the action; any other view closes the screen without a result. */
	public void handleActionBarClick(View v) {
		if (v.getId() == R.id.action_bar_text2) {
			Action action = new Action(Action.CONNECT_ON_LINKEDIN_ID, name_edit.getText().toString(),
					page_address.getText().toString());
			TectileUtil.showLog(TAG, "LinkedIn : " + action.getParam(1));
			TectileSQLite dbHandle = TectileSQLite.getDBHandle(this);
			// When the task refuses the action a toast says so, and the screen still returns
			// RESULT_OK.
			if (!dbHandle.UpdateAction(mTaskName, action)) {
				TectileUtil.DisplayToast(this, getString(R.string.Too_many_actions));
			}
			dbHandle.closeDBHandle(this);
			setResult(RESULT_OK);
		}
		finish();
	}
}
