/*
 * Opens the URL from the "SNSData" extra in an installed app whose package name contains
 * "glympse". If none is found, it shows an install dialog. It uses the same query-and-pin approach
 * as the venue reader, but a failure to start the activity is caught and the activity finishes
 * anyway. Dismissing the dialog also notifies SNSActionHandler through its static handler before
 * closing.
 */
package com.samsung.tectiles2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Window;

import java.util.List;

public class ReadGlympseActivity extends Activity implements TectileDialogListener{
    private static final String TAG = "ReadGlympseActivity";

	@Override
	public void onCreate(Bundle bundle) {

		TectileUtil.showLog(TAG,"onCreate()");
		super.onCreate(bundle);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.read_tag);

		String url = getIntent().getStringExtra("SNSData");

		// The extra must be present, because Uri.parse rejects null.
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
		
		List<ResolveInfo> list = getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
	
		boolean flag = true;
		// The first matching package gets the intent, and finish is called once.
		for (ResolveInfo resolveinfo : list) {
			if(resolveinfo.activityInfo.packageName.contains("glympse")) {
				intent.setClassName(resolveinfo.activityInfo.packageName, resolveinfo.activityInfo.name);
				// A failed start is only printed. flag is still cleared afterwards, so no install
				// dialog follows.
				try {
					startActivity(intent);
				} catch (Exception e){
					e.printStackTrace();
				}
				flag = false;
				finish();
				break;
			}		
		}
		if(flag){

			TectileUtil.showLog(TAG,"download app");
			String dialogTitle = getResources().getString(R.string.app_name);
			TectileDialogCreator dialogC = new TectileDialogCreator(this,this,dialogTitle, Action.READ_GLYMPSE_ID);

			dialogC.glympseDialog().show();
		}
	}
	@Override
	public void onBackPressed() {
		TectileUtil.showLog(TAG,"onBackPressed()");
		finish();
	}
	@Override
	public void onDialogDismiss(int item_index, String[] params) {
		if(item_index == Action.READ_GLYMPSE_ID){
			TectileUtil.showLog(TAG,"onDialogDismiss()");
            // Clears the static SNSActionHandler.mStayOpenForGP flag and posts message 4097 to
            // that class's handler before finishing, so SNSActionHandler hears that the dialog
            // closed.
            SNSActionHandler.mStayOpenForGP = false;
            
            Message tmsg = SNSActionHandler.mHandler.obtainMessage(4097);
            SNSActionHandler.mHandler.sendMessage(tmsg);
            
			finish();
		}
	}
}
