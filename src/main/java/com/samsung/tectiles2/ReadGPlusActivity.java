/*
 * Shares the text from the "SNSData" extra through the app named in GPlus_name if it is installed,
 * and otherwise shows an install dialog. onCreate checks for the package and, only on a first
 * launch with no saved state, starts a plain-text share intent limited to that package and waits
 * for its result. onActivityResult then finishes when the share screen returns. After a recreation
 * savedInstanceState is non-null, so the share is not started a second time.
 */
package com.samsung.tectiles2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ShareCompat;
import android.view.Window;

public class ReadGPlusActivity extends Activity implements TectileDialogListener {
    private static final String TAG = "ReadGPlusActivity";
    /**
     * Kept so that onDestroy can dismiss it. It stays null when the share path is taken.
     */
    private AlertDialog GplusDialog;
    private Activity mActivity;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		TectileUtil.showLog(TAG,"onCreate()");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.read_tag);
        mActivity = (Activity)this;
        String url = getIntent().getStringExtra("SNSData");
		String GPlus_name = "com.google.android.apps.plus";
		Intent shareIntent;
		try {
		    // throws when Google+ is not installed
		    getPackageManager().getPackageInfo(GPlus_name, PackageManager.GET_META_DATA);
		    if(savedInstanceState == null){
	            shareIntent = ShareCompat.IntentBuilder.from(mActivity)
	                    .setText(url)
	                    .setType("text/plain")
	                    .getIntent()
	                    .setPackage("com.google.android.apps.plus");

	            startActivityForResult(shareIntent, Action.UPDATE_GOOGLE_PLUS_STATUS_ID);
		    }

		}catch (Exception e) {
		    TectileUtil.showLog(TAG,"download app");
		    String dialogTitle = getResources().getString(R.string.app_name);
		    TectileDialogCreator dialogC = new TectileDialogCreator(this,this,dialogTitle, Action.READ_GOOGLEPLUS_CHECKIN_ID);
		    GplusDialog = dialogC.googleplusDialog();
		    GplusDialog.show();
		}
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("flag", true);
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        TectileUtil.showLog(TAG,"OnDestroy");
        if(GplusDialog != null)
        {
            // Dismissing here keeps a still-showing dialog from outliving its activity's window
            // when the activity is destroyed.
            GplusDialog.dismiss();
        }
    }
    @Override
    public void onDialogDismiss(int item_index, String[] params) {
        TectileUtil.showLog(TAG,"OnDialogDismiss()");
        // Every dialog id closes the activity; the other read activities check the id first.
        finish();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        TectileUtil.showLog(TAG,"onActivityResult() "+requestCode+" , "+resultCode+" , "+data);
        // Only the share request code is handled, and the result code and data are ignored, so a
        // cancelled share also finishes.
        switch (requestCode)
        {
        case Action.UPDATE_GOOGLE_PLUS_STATUS_ID:
            TectileUtil.showLog(TAG,"Activity.RESULT_OK()");
            finish();
            break;
        }
    }
}
