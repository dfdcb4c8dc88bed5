/*
 * Edits a Google Talk action for a task, made of an address and a display name that are either
 * typed or picked from the contacts app. onCreate fills both fields from the intent and wires the
 * contact button to a contact-picker request. onActivityResult reads the chosen contact's email
 * rows into arrayList, then either fills the fields directly or shows a list dialog built by
 * onCreateDialog. The choice from that list comes back through onDialogDismiss. Saving from the
 * action bar writes an Action with the address and name to the database, and any action-bar click
 * closes the screen.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

public class SNSGoogleTalkActivity extends Activity implements TectileDialogListener {

	private static final String TAG = "Tectile2 - SNS google talk";
	private String mTaskName;
	private String mGTalkId;
	private String mGTalkName;
	private EditText email_edit;
	private EditText name_edit;
	private String activityName;
	/**
	 * Email addresses of the last picked contact, in cursor order. The list is rebuilt on each
	 * pick and read by onCreateDialog to fill the choice list.
	 */
	ArrayList<String> arrayList = new ArrayList<String>();
	LayoutInflater mInflater = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 
		// Needs mobile data or Wi-Fi; otherwise it shows a toast and asks to finish, before
		// super.onCreate is called.
		if(!TectileUtil.is3GAvailable(this) && !TectileUtil.isWifiAvailable(this)){
			Toast.makeText(getApplicationContext(), getString(R.string.check_newtowk_status), Toast.LENGTH_LONG).show();
			finish();
		}
		
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sns_google_talk);

		activityName = getString(R.string.sns_google_talk_title);
		TectileUtil.showLog(TAG, "onCreate() - SNSGoogleTalkActivity");

		Intent act = getIntent();
		mTaskName = act.getStringExtra("TaskIndex");
		mGTalkId = act.getStringExtra("GTalk_Id");
		mGTalkName = act.getStringExtra("GTalk_Name");
		email_edit = (EditText) findViewById(R.id.sns_google_talk_email_edittext);
		name_edit = (EditText) findViewById(R.id.sns_google_talk_name_edittext);
		
		// Earlier values arrive as extras. Each field is filled, and its cursor moved to the end,
		// only when its extra is present.
		if (mGTalkId != null)
		{
			email_edit.setText(mGTalkId);
			TectileUtil.setCursorToEnd(email_edit);
		}
		if (mGTalkName != null)
		{
			name_edit.setText(mGTalkName);
			TectileUtil.setCursorToEnd(name_edit);
		}
		ImageView email_button = (ImageView) findViewById(R.id.sns_google_talk_email_imagebutton);
		email_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TectileUtil.showLog(TAG, "onClick() - search contact");
				
				// Opens the contacts app to pick one contact; the reply arrives in
				// onActivityResult.
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
				startActivityForResult(intent, Action.START_A_GOOGLE_TALK_ID);
			}
		});

		ActionBar bar = getActionBar();
		Resources res = getResources(); 
		TectileUtil.makeCustomActionBar(SNSGoogleTalkActivity.this, bar, activityName, res.getString(R.string.cancel), res.getString(R.string.save));
	}

	public void handleActionBarClick(View v){

		// The save label (action_bar_text2) stores the action only when the address is non-empty,
		// then falls through to default. Every click, cancel included, reaches finish(), and
		// RESULT_OK is set only by save.
		switch(v.getId()){
		case R.id.action_bar_text2:
			String email = email_edit.getText().toString();
		
			if(email !=null && !email.equals("")){
				TectileSQLite dbHandle = TectileSQLite.getDBHandle(this);
				// The name is stored exactly as typed and may be empty.
				Action action = new Action(Action.START_A_GOOGLE_TALK_ID, email_edit.getText().toString(), name_edit.getText().toString());
				
				boolean ret = dbHandle.UpdateAction(mTaskName, action);
				if(ret == false){
					TectileUtil.DisplayToast(this, getString(R.string.Too_many_actions));
				}
				dbHandle.closeDBHandle(this);
			}
			
			setResult(RESULT_OK);
			
		default:
			break;
		}
		finish();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TectileUtil.showLog(TAG, "onActivityResult() - SNSGoogleTalkActivity");

		// Only request code 20 with RESULT_OK is handled; a cancelled pick changes nothing.
		if (requestCode == 20 && resultCode == RESULT_OK) {

			String type;
			String email = null;
			String name = null;

			// The picked contact's id is the last path segment of the returned URI, e.g. a URI
			// ending in /42 gives 42, and it selects that contact's email rows.
			long id = Long.valueOf(data.getData().getLastPathSegment());
			TectileUtil.showLog(TAG, "onActivityResult() - step 1");
			Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
								new String[] {ContactsContract.CommonDataKinds.Email.CONTACT_ID, ContactsContract.CommonDataKinds.Email.DATA,ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY, ContactsContract.CommonDataKinds.Email.TYPE},
								ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id, null,
								null); // natural order

			int columnEmailIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
			int columnNameIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DISPLAY_NAME_PRIMARY);
			int columnTypeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
						
			int numberOfEmails = cursor.getCount();
			
			TectileUtil.showLog(TAG, "onActivityResult() - step 2");

			arrayList.clear();

			if (cursor.moveToFirst()) {

				
				// Each row adds its address to arrayList. mGTalkName ends up as the name on the
				// last row, and email and name keep the last row's values for the single-address
				// case.
				do {
					type = cursor.getString(columnTypeIndex);
					email = cursor.getString(columnEmailIndex);
					name = cursor.getString(columnNameIndex);
					TectileUtil.showLog(TAG, "Type : " + type + " number : " + email + " name : " + name);
					arrayList.add(email);
					mGTalkName = name;
				} while (cursor.moveToNext());

			}

			cursor.close();
			TectileUtil.showLog(TAG, "onActivityResult() - step 3");

			// Two or more addresses go to a choice list, exactly one fills both fields directly,
			// and none shows a toast and leaves the fields unchanged.
			if (numberOfEmails > 1) {
				// Made anew for each pick, so the list holds this contact's addresses.
				removeDialog(Action.START_A_GOOGLE_TALK_ID);
				showDialog(Action.START_A_GOOGLE_TALK_ID);
			} else if(numberOfEmails == 1) {
				email_edit.setText(email);
				name_edit.setText(name);
			} else {
				TectileUtil.showLog(TAG, "No E-mail address found");
				Toast.makeText(this,getResources().getString(R.string.sns_google_talk_no_email), Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		TectileUtil.showLog(TAG,"onCreateDialog()");

		Dialog dialog = null;

		switch (id) {
		case Action.START_A_GOOGLE_TALK_ID:

			String DIALOG_TITLE = getString(R.string.sns_google_talk_dialog_title);
			TectileDialogCreator dialogC = new TectileDialogCreator(this, this, DIALOG_TITLE, 20);
							
			// The dialog lists the addresses in the order the cursor returned them.
			String[] str = new String[arrayList.size()];
			arrayList.toArray(str);
			dialog = dialogC.listDialog(str);			

			break;
		}
		return dialog;
	}


	@Override
	public void onDialogDismiss(int item_index, String[] params) {
		TectileUtil.showLog(TAG,"onDialogDismiss()");
		switch (item_index) {
		case Action.START_A_GOOGLE_TALK_ID:

			TectileUtil.showLog(TAG,"onDialogDismiss() - START_A_GOOGLE_TALK_ID");
			
			// params[1] is the chosen address, and the name is the one kept from the contact
			// during the pick. A null params leaves both fields unchanged.
			if (params != null) {
				name_edit.setText(mGTalkName);
				email_edit.setText(params[1]);
			}
			break;

		default:
			break;
		}
	}

}
