/*
 * Lists the phone numbers from the PhoneNumber extra in a dialog and closes once that dialog is
 * dismissed. onCreate stores the numbers and title, then asks for the dialog by id. onCreateDialog
 * builds it with this activity as listener, so dismissal returns through onDialogDismiss, which
 * reports RESULT_OK.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

public class MakeAcallActivity extends Activity implements
		TectileDialogListener {
	private static final String TAG = "MakeAcallActivity";
	String[] numberList = null;
	String actName = null;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.make_a_call);
		Intent act = this.getIntent();
		actName = getResources().getString(R.string.make_a_call);
		// The extra must be present, because the logging loop below reads its length.
		numberList = act.getStringArrayExtra("PhoneNumber");
		ActionBar mActionBar = getActionBar();
		TectileUtil.makeCustomActionBar(this, mActionBar, getResources()
				.getString(R.string.app_name),null);
		for (int i = 0; i < numberList.length; i++)
			TectileUtil.showLog(TAG, "number : " + numberList[i]);

		// dialog listing the stored call numbers
		this.showDialog(Action.MAKE_A_CALL_ID);

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog dialog = null;
		// Only this id builds a dialog; any other id yields null.
		switch (id) {
		case Action.MAKE_A_CALL_ID:
			TectileDialogCreator dialog_creator = new TectileDialogCreator(this,
					this, actName, id);
			dialog = dialog_creator
					.CallNumberListDialog(numberList);

		}

		return dialog;
	}

	@Override
	public void onDialogDismiss(int id, String[] Result) {
		TectileUtil.showLog(TAG, "dismiss");
		setResult(RESULT_OK);
		this.finish();
	}

	/**
	 * Back finishes without setResult, so the caller gets the default cancelled result rather than
	 * RESULT_OK.
	 */
	public void onBackPressed() {
		this.finish();
	}
}
