/*
 * Menu screen that offers four categories of action to add to the task named by the "TaskIndex"
 * extra. Each button starts its add-action activity for a result and forwards the same TaskIndex,
 * so the new action goes to the same task. When a child reports RESULT_OK, this screen returns
 * RESULT_OK with the task index and closes. A cancelled child leaves the menu open for another
 * choice.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

/** Activity to fetch the mTaskName of this Action using the Intent
  * and create the Settings, Phone, Application and SNS buttons and a custom actionbar
  */

public class SelectActionsActivity extends Activity {

	private static final String TAG = "SelectActionsActivity";

    /**
     * Read once in onCreate and passed to every child activity and to the result intent. It is
     * null if the launcher gave no TaskIndex.
     */
    private String mTaskName;
    private String activityName;
	LayoutInflater mInflater = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.select_tasks);


		TectileUtil.showLog(TAG, "onCreate() - SelectTasksActivity");
     
        
        Intent act = getIntent();
        mTaskName = act.getStringExtra("TaskIndex");
    
		Button cancelButton = (Button) findViewById(R.id.settings_button);
		cancelButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                TectileUtil.showLog(TAG, "onClick() - Settings");
                Intent act = new Intent(SelectActionsActivity.this, 
                        AddActionsSettingsActivity.class);
                act.putExtra("TaskIndex", mTaskName);
                // All four buttons use request code 1; onActivityResult ignores the request code
                // and reacts only to the result code.
                startActivityForResult(act, 1);
            }
		});

		Button phoneButton = (Button) findViewById(R.id.phone_button);
		phoneButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                TectileUtil.showLog(TAG, "onClick() - Phone");
                Intent act = new Intent(SelectActionsActivity.this, 
                        AddActionsPhoneActivity.class);
                act.putExtra("TaskIndex", mTaskName);
                startActivityForResult(act, 1);
            }
		});
		Button appButton = (Button) findViewById(R.id.application_button);
		appButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                TectileUtil.showLog(TAG, "onClick() - Application");
                Intent act = new Intent(SelectActionsActivity.this, 
                        AddActionsApplicationActivity.class);
                act.putExtra("TaskIndex", mTaskName);
                startActivityForResult(act, 1);
            }
		});
		Button snsButton = (Button) findViewById(R.id.sns_button);
		snsButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                TectileUtil.showLog(TAG, "onClick() - SNS");
                Intent act = new Intent(SelectActionsActivity.this, 
                        AddActionsSNSActivity.class);
                act.putExtra("TaskIndex", mTaskName);
                startActivityForResult(act, 1);
            }
		});
		 ActionBar bar = getActionBar();
		 activityName = getResources().getString(R.string.select_actions);
		 // This overload receives only the title and no cancel or save labels.
		 // handleActionBarClick finishes without setting a result, whatever view was clicked.
		 TectileUtil.makeCustomActionBar(this, bar, activityName);
	}

	public void handleActionBarClick(View v){
		finish();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TectileUtil.showLog(TAG, "onActivityResult() " + requestCode + " , " + resultCode);

		if( resultCode == RESULT_OK ){
	        /** On return from the Add Action Activity
	          * go back to the Update Task Activity
	          */
		    Intent act = new Intent(this, UpdateTaskActivity.class);
		    act.putExtra("TaskIndex", mTaskName);
		    act.putExtra("NewTask", "ExistedTask");
		    act.putExtra("aa", "ExistedTask");
		        
		    // Passing RESULT_OK on lets the chain of calling activities close back to the task
		    // screen in turn.
		    setResult(RESULT_OK, act);
		    finish();
		}
	}
}
