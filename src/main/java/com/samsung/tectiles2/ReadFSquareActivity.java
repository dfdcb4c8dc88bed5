/*
 * Opens the venue page for the id in the "SNSData" extra in an installed app whose package name
 * contains "foursquare". If none is found, it shows an install dialog. It builds an ACTION_VIEW
 * intent for the venue URL, asks the package manager which activities can handle it, and pins the
 * intent to the first matching one. The dialog reports its closing through onDialogDismiss, which
 * ends the activity.
 */
package com.samsung.tectiles2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.Window;

import java.util.List;

public class ReadFSquareActivity extends Activity implements TectileDialogListener{
    private static final String TAG = "ReadFSquareActivity";

	@Override
	public void onCreate(Bundle bundle) {

		TectileUtil.showLog(TAG,"onCreate()");
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.read_tag);

		String venue_id = getIntent().getStringExtra("SNSData");
		Intent intent;
		List<ResolveInfo> list;
		
		// The venue id is appended as is; if the extra is absent, string concatenation puts the
		// text "null" in the URL.
		intent = new Intent(android.content.Intent.ACTION_VIEW,Uri.parse("http://foursquare.com/venue/"+venue_id));
		
		list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	
		boolean flag = true;
		// The loop stops at the first match, so one activity is started and finish is called once.
		for(int i=0;i<list.size();i++) {
			ResolveInfo resolveinfo = list.get(i);
			TectileUtil.showLog(TAG,"loop "+resolveinfo.activityInfo.packageName + "," + resolveinfo.activityInfo.name);
			if(resolveinfo.activityInfo.packageName.contains("foursquare")) {
				flag = false;
				TectileUtil.showLog(TAG,"start foursquare");
				// Setting the class name makes the intent explicit, so it goes straight to that
				// activity even when other apps also handle the URL.
				intent.setClassName(resolveinfo.activityInfo.packageName, resolveinfo.activityInfo.name);
				startActivity(intent);
				finish();
				break;
			}		
		}
      // flag stays true only when no package matched. In that case the activity stays open behind
      // the dialog until the dialog is dismissed.
      if(flag){

			TectileUtil.showLog(TAG,"download app");
			String dialogTitle = getResources().getString(R.string.app_name);
			TectileDialogCreator dialogC = new TectileDialogCreator(this,this,dialogTitle, Action.READ_FOURSQUARE_CHECKIN_ID);

			dialogC.fsquareDialog().show();

    }
	}
	@Override
	public void onBackPressed() {
		TectileUtil.showLog(TAG,"onBackPressed()");
		finish();
	}
	@Override
	public void onDialogDismiss(int item_index, String[] params) {
		// Only the install dialog closes this activity.
		if(item_index == Action.READ_FOURSQUARE_CHECKIN_ID){
			TectileUtil.showLog(TAG,"onDialogDismiss()");
			finish();
		}
		
	}

}
