/*
 * Edits a send-a-Glympse action for a task: a recipient email address and a message, whose
 * combined size in bytes must fit in the space left in the task. onCreate fills both fields from
 * the intent and works out that byte budget. It also attaches a watcher to each field that reverts
 * edits which would overflow the budget and keeps a size label current. The contact button starts
 * a contact pick; onActivityResult collects the contact's addresses and either fills the field or
 * shows a choice dialog, whose pick returns through onDialogDismiss. Saving from the action bar
 * writes an Action with the address and message to the database.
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
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class SNSSendaGlympseActivity extends Activity implements TectileDialogListener {

	private static final String TAG = "SNSSendaGlympseActivity";
	private EditText emailaddress_edit;
	private EditText emailmessage_edit;
	private String activityName;
	private String mTaskName;
	private final int PICK_CONTACT_REQUEST = 0;
	private final int DIALOG_PICK_A_GLYMPSE = 1;
	static final int PICK_SEND_GLYMPSE = 2;
	LayoutInflater mInflater = null;
	
	/**
	 * enableByteSize is the budget for address plus message. cal_enableByteSize is what is left
	 * for the message after the current address, and both watchers read it and the address watcher
	 * updates it.
	 */
	int enableByteSize = 0;
	int cal_enableByteSize = 0;
	
	/**
	 * Label and address pairs of the last picked contact, cleared on each contact-button press and
	 * shown by the choice dialog.
	 */
	ArrayList<TectileData> arrayList = new ArrayList<TectileData>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sns_send_a_glympse);

		TectileUtil.showLog(TAG, "onCreate() - SNSSendaGlympseActivity");

		Intent intent = getIntent();
		String prevemailaddress = intent.getStringExtra("email");
		String prevemailmessage = intent.getStringExtra("data");
		mTaskName = intent.getStringExtra("TaskIndex");
		TectileUtil.showLog(TAG, "prev email address - "+prevemailaddress);
		TectileUtil.showLog(TAG, "prev email message - "+prevemailmessage);

		emailaddress_edit = (EditText) findViewById(R.id.glympse_email_edit);
		emailmessage_edit = (EditText) findViewById(R.id.glympse_message_edit);
		
		if (prevemailaddress != null && !prevemailaddress.equals(""))
		{
			TectileUtil.showLog(TAG, "prev email address - "+prevemailaddress);
			emailaddress_edit.setText(prevemailaddress);
			TectileUtil.setCursorToEnd(emailaddress_edit);
		}

		if (prevemailmessage != null && !prevemailmessage.equals(""))
		{
			TectileUtil.showLog(TAG, "prev email message - "+prevemailmessage);
			emailmessage_edit.setText(prevemailmessage);
			TectileUtil.setCursorToEnd(emailmessage_edit);
		}
		
		ImageView contact_button = (ImageView) findViewById(R.id.glympse_contact_button);
		
		contact_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TectileUtil.showLog(TAG, "onClick() - search contact");
				Intent intent = new Intent(Intent.ACTION_PICK);
				
				intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
				// The list is cleared here rather than in onActivityResult, so a cancelled pick
				// leaves the previous list in place.
				arrayList.clear();
				startActivityForResult(intent, PICK_CONTACT_REQUEST);
			}
		});
		

		
		int totalByteSize = TectileUtil.getTaskByteSize(this, mTaskName);
		int actionByteSize = TectileUtil.getActionByteSize(this, mTaskName, Action.SEND_A_GLYMPSE_ID);
		TectileUtil.showLog(TAG, "totalByteSize : " +  totalByteSize +" actionByteSize : "+ actionByteSize);
		// The budget for this action comes from the task's total size, this action's current size
		// and the argument 3, and a negative result is clamped to 0. For example, a budget of 40
		// with a 6-byte address leaves 34 bytes for the message.
		enableByteSize = TectileUtil.getEnableByteSize(totalByteSize, actionByteSize, 3);
		if(enableByteSize<0) enableByteSize = 0;

		final TextView lengthText = (TextView) findViewById(R.id.edit_size_text);

		
		// Sizes are byte counts from getBytes() in the default charset, so a character outside
		// ASCII can count as more than one byte.
		cal_enableByteSize = enableByteSize - emailaddress_edit.getText().toString().getBytes().length;

		// The label shows the message bytes, then the phone_sms_size text, then the bytes left for
		// the message.
		lengthText.setText(String.valueOf(emailmessage_edit.getText().toString().getBytes().length)+ getResources().getString(R.string.phone_sms_size) + cal_enableByteSize);

		emailaddress_edit.addTextChangedListener(new TextWatcher() {

			String strCur;
			int len;
			
			@Override
			public void afterTextChanged(Editable s) {
				
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// The snapshot strCur is taken only while the current message fits the remaining
				// budget. If it never fits, strCur stays null and the address is never reverted.
				String str = emailmessage_edit.getText().toString();
				
				if(s != null) {
					// Remember the text only while the message still fits in the remaining byte budget.
					if(cal_enableByteSize >= str.getBytes().length) {
						
						TectileUtil.showLog(TAG,"beforeTextChanged()" + (cal_enableByteSize-str.getBytes().length));
						strCur = s.toString();
					}
				}
		}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				 	int cursorPos;
					String str = emailmessage_edit.getText().toString(); 
					len = str.getBytes().length;
					
					// Recomputed from the new address on every change; e.g. a budget of 40 and a
					// 12-byte address give 28.
					cal_enableByteSize = enableByteSize - emailaddress_edit.getText().toString().getBytes().length;
					
					// If the address alone is over the budget, the remaining budget is shown as 0
					// and the address reverts. Calling setText fires this watcher again with the
					// restored, fitting text. With no snapshot, because the stored message never
					// fit, the edit stands.
					if (cal_enableByteSize < 0 && strCur != null){
						cal_enableByteSize = 0;
						cursorPos = strCur.length();
						
						TectileUtil.showLog(TAG, "len>max");
						emailaddress_edit.setText(strCur);
						emailaddress_edit.setSelection(cursorPos);
						TectileUtil.DisplayToast(SNSSendaGlympseActivity.this, getString(R.string.Too_many_actions));					
					}else if (cal_enableByteSize < len && strCur != null) {
						cursorPos = strCur.length();
						
						TectileUtil.showLog(TAG, "len>max");
						emailaddress_edit.setText(strCur);
						emailaddress_edit.setSelection(cursorPos);
						TectileUtil.DisplayToast(SNSSendaGlympseActivity.this, getString(R.string.Too_many_actions));				
					}
					lengthText.setText(String.valueOf(len) + getResources().getString(R.string.phone_sms_size) + cal_enableByteSize);
			
			}
		});
		
		emailmessage_edit.addTextChangedListener(new TextWatcher() {

			int cursorPos,len;
			String strCur;
			
			@Override
			public void afterTextChanged(Editable s) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// The message is snapshotted only while it fits the room left after the address,
				// so a revert always restores the last fitting text.
				if(s != null) {
					if(s.toString().getBytes().length<=cal_enableByteSize)  {
						strCur = s.toString();
					}
				}

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				String str = emailmessage_edit.getText().toString(); 
				len = str.getBytes().length;
				if(len<0) {
					TectileUtil.showLog(TAG, "there might be some error with the size of edittext");
					len = 0;
				}else if(len > cal_enableByteSize && strCur != null){
						cursorPos = strCur.length();
						TectileUtil.showLog(TAG, "len>max");
						emailmessage_edit.setText(strCur);
						emailmessage_edit.setSelection(cursorPos);
						len = strCur.getBytes().length;
						TectileUtil.DisplayToast(SNSSendaGlympseActivity.this, getString(R.string.Too_many_actions));
				}
				lengthText.setText(String.valueOf(len) + getResources().getString(R.string.phone_sms_size) + cal_enableByteSize);
			}
		});


		ActionBar bar = getActionBar();
		Resources res = getResources();
		activityName = res.getString(R.string.send_a_Glympse);
		TectileUtil.makeCustomActionBar(this, bar, activityName, res.getString(R.string.cancel), res.getString(R.string.save));

	}

	public void handleActionBarClick(View v){

		switch(v.getId()){
		// Save does nothing when both fields are empty and leaves the screen open; otherwise it
		// stores the action and finishes. Cancel goes to default and only finishes.
		case R.id.action_bar_text2:   // save		
			String address, message;
			
			address = emailaddress_edit.getText().toString();
			message = emailmessage_edit.getText().toString();
			
			if(address==null) address = "";
			if(message==null) message = "";
			if(address.equals("") && message.equals("")) {
				break;
			} else {
				String actName;
				actName = getResources().getString(R.string.send_a_Glympse);
				TectileUtil.showLog(TAG, "actName : "+actName+"addr : "+address+" msg : "+message);
				TectileData d = new TectileData(actName, address, message);
				Action action = new Action(Action.SEND_A_GLYMPSE_ID, address, message, "");
				d.setAction(action);
				
				TectileSQLite dbHandle = TectileSQLite.getDBHandle(this);
				// A false return from UpdateAction shows Too_many_actions. The database handle is
				// closed and RESULT_OK is set either way.
				boolean ret = dbHandle.UpdateAction(mTaskName, action);
				if(ret == false){
					TectileUtil.DisplayToast(this, getString(R.string.Too_many_actions));
				}
				dbHandle.closeDBHandle(this);
				setResult(RESULT_OK);
				
				finish();
			}
		default:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == PICK_CONTACT_REQUEST && resultCode == RESULT_OK) {

			String type;
			String emailaddress = null;
			
			// The contact id is the last path segment of the returned URI and selects that
			// contact's email rows.
			long id = Long.valueOf(data.getData().getLastPathSegment());
			
			String temp[] = getResources().getStringArray(R.array.number_type);
						
			Cursor cursor = getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
								new String[] { ContactsContract.CommonDataKinds.Email.CONTACT_ID,
												ContactsContract.CommonDataKinds.Email.TYPE,
												ContactsContract.CommonDataKinds.Email.DATA},
								ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id,
								null,
								null);
			
			int columnEmailIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
			int columnTypeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
			int numberOfEmails = cursor.getCount();
			
			if (cursor.moveToFirst()) {
				do {
					type = cursor.getString(columnTypeIndex);
					emailaddress = cursor.getString(columnEmailIndex);
					// The email TYPE column is an integer code used as an index into the
					// number_type labels; e.g. type 1 takes the label at index 1.
					arrayList.add(new TectileData(temp[Integer.valueOf(type).intValue()], emailaddress));
				} while (cursor.moveToNext());
			}

			cursor.close();

			// Several addresses open the choice dialog, one fills the address field directly, and
			// none shows a toast.
			if (numberOfEmails > 1) {
				showDialog(DIALOG_PICK_A_GLYMPSE);
			} else if(numberOfEmails == 1) {
				emailaddress_edit.setText(emailaddress);
			} else {
				TectileUtil.showLog(TAG, "No email address found");
				Toast.makeText(this, getString(R.string.sns_google_talk_no_email),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;

		switch (id) {
			case DIALOG_PICK_A_GLYMPSE:
				String dialogTitle = getResources().getString(R.string.pick_a_number);
				TectileDialogCreator dialogC = new TectileDialogCreator(this,
						this, dialogTitle, DIALOG_PICK_A_GLYMPSE);
				// The list is built from arrayList as filled by the last pick.
				dialog = dialogC.pickANumberListDialog(arrayList);
				break;
		}
		return dialog;
	}

	@Override
	public void onDialogDismiss(int item_index, String[] param) {
		TectileUtil.showLog(TAG, "onDialogDismiss() : "+param[0]+" : "+param[1]);
		// param[1] becomes the address. The setText fires the address watcher, so the chosen
		// address is checked against the byte budget just like a typed one.
		emailaddress_edit.setText(param[1]);
	}
}
