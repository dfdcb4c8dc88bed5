/*
 * Shows every launchable app on the device and stores the one the user taps as an application
 * action for the task named by the TaskIndex extra. onCreate queries the package manager for
 * launcher activities, keeps the result in mApps and hands it to AppListAdapter, which draws one
 * label and icon per row. A tap builds an Action from the chosen activity and inserts it through
 * TectileSQLite, passing along the ApplicationName extra when one was given. The screen then
 * closes with RESULT_OK and the chosen app's label.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class AddActionsApplicationActivity extends ListActivity {
	private static final String TAG = "AddActionsApplicationActivity";
	/**
	 * Launcher activities from queryIntentActivities; both the adapter and the click listener
	 * index this by list position, so it must stay the list the adapter was built from.
	 */
	private List<ResolveInfo> mApps;
	private String mTaskName, mTargetApp;
	private PackageManager pManager;
	
	LayoutInflater mInflater = null;
	
	private AdapterView.OnItemClickListener m_item_click_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TectileUtil.showLog(TAG, "onItemClick() : "+position);
			
			Action action = null;
			TectileSQLite dbHandle = TectileSQLite.getDBHandle(AddActionsApplicationActivity.this);
			
			TectileUtil.showLog(TAG, "Selected Application : "+position+" : "+mApps.get(position).resolvePackageName+" , "
					+mApps.get(position).activityInfo+" , "+mApps.get(position).toString());
            // The action carries the activity's display label, its class name and its package
            // name.
            action = new Action(Action.APPLICATION_ID, mApps.get(position).activityInfo.loadLabel(pManager).toString(),
            		mApps.get(position).activityInfo.name, mApps.get(position).activityInfo.applicationInfo.packageName);
			
			int ret = 0;
			if (mTargetApp != null && !mTargetApp.equals("")) {
				// Change application
				ret = dbHandle.InsertActionforApplication(mTaskName, mTargetApp, action);
			}
			else {
				// Add application; the camera cannot be used while a flash action is registered
				Action flash_action = dbHandle.GetAction(mTaskName, Action.FLASH_ID);
				// When the task already has a flash action and parameter 2 of the new action
				// contains "camera", nothing is inserted and ret stays 0, so neither limit toast
				// appears, though the screen still closes with RESULT_OK below.
				if (flash_action != null && action.getParam(2).contains("camera"))
				{
					TectileUtil.showLog(TAG, "Already Flash registered");
					TectileUtil.DisplayToast(AddActionsApplicationActivity.this, getString(R.string.can_not_use_camera));	
				}
				else
					ret = dbHandle.InsertActionforApplication(mTaskName, "", action);
			}
			dbHandle.closeDBHandle(AddActionsApplicationActivity.this);
			
			// ret 1 shows the too-many-applications toast and 2 the too-many-actions toast; any
			// other value shows neither, and the result below is sent in every case.
			if (ret == 1)
			{
				Toast.makeText(AddActionsApplicationActivity.this, getString(R.string.Too_many_application), Toast.LENGTH_SHORT).show();
			}
			else if (ret == 2)
			{
				Toast.makeText(AddActionsApplicationActivity.this, getString(R.string.Too_many_actions), Toast.LENGTH_SHORT).show();
			}
			
			// Return result
			Intent intent = new Intent();
			// The caller receives the chosen app's label, not its package name.
			intent.putExtra("ApplicationName",mApps.get(position).activityInfo.loadLabel(pManager).toString());
			setResult(RESULT_OK, intent);
			finish();
		}
	};
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tectiles_normal_list_wo_selector);

		Intent act = getIntent();
		mTaskName = act.getStringExtra("TaskIndex");
		mTargetApp = act.getStringExtra("ApplicationName");
		
		TectileUtil.showLog(TAG, "onCreate() "+mTaskName+" , "+mTargetApp);
        
        pManager = this.getPackageManager();
        // With flags 0 this matches every activity that declares ACTION_MAIN with
        // CATEGORY_LAUNCHER, i.e. the apps a home screen would list.
        Intent intent = new Intent(Intent.ACTION_MAIN, null);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        
        // Get app list
        mApps = pManager.queryIntentActivities(intent, 0);

        setListAdapter(new AppListAdapter(this, R.layout.application_list_row, mApps));
        ListView mList = getListView();
        mList.setOnItemClickListener(m_item_click_listener);

		ActionBar bar = getActionBar();
		activityName = getResources().getString(R.string.Application);
		TectileUtil.makeCustomActionBar(this, bar, activityName);
	}
	private String activityName;
	/**
	 * Finishes without calling setResult, so the caller gets RESULT_CANCELED and nothing is
	 * stored.
	 */
	public void handleActionBarClick(View v){
		finish();
	}
	
    private class AppListAdapter extends ArrayAdapter<ResolveInfo> {
    	int resId;
		
		public AppListAdapter(Context context, int textViewResourceId,
				List<ResolveInfo> items) {
			super(context, textViewResourceId, items);
			resId = textViewResourceId;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// convertView is reused when the list recycles a row; a new row is inflated from resId
			// only when none is offered.
			View row = convertView;
			// row View
			if (row == null) {
				LayoutInflater inf = (LayoutInflater)getSystemService(LAYOUT_INFLATER_SERVICE);
				row = inf.inflate(resId, null);
			}
			
			// Reads the row's entry from mApps by position, the same list that was given to the
			// constructor.
			ResolveInfo n = (ResolveInfo) mApps.get(position);
			
			// application name
			TextView bt = (TextView) row.findViewById(R.id.application_name);
            if (bt != null) {
                bt.setText(n.loadLabel(pManager).toString());
            }
            
            // icon
            ImageView iv = (ImageView) row.findViewById(R.id.application_icon);
            iv.setImageDrawable(n.activityInfo.loadIcon(pManager));
            
			return row;
		}
		
	}
	
}
