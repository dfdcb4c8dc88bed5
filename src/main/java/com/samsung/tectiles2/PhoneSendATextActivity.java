/*
 * Edits a send-a-text action: the recipient name, number and message come in as intent extras, the
 * user types a number or picks a contact, and Save returns the three values as the activity
 * result. The recipient field shows the contact name when one is known, else the number, while
 * nName and nNumber hold the picked contact behind it. Picking a contact reads its phone rows; one
 * row fills the field at once, several fill arrayList and open a list dialog whose choice comes
 * back through onDialogDismiss. The picked contact data survives recreation through
 * onSaveInstanceState and the restore in onCreate.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class PhoneSendATextActivity extends Activity implements
		TectileDialogListener {

	private static final String TAG = "PhoneSendATextActivity";
	private final int PICK_CONTACT_REQUEST = 0;
	private final int DIALOG_PICK_A_NUMBER = 1;
	private EditText number_edit;
	private EditText message_edit;
	private TextView message_text;
	/**
	 * Name and number of the picked contact; they can differ from the field text, which
	 * handleActionBarClick checks before saving.
	 */
	private String nName;
	private String nNumber;
	private String nMessage;
	/**
	 * Display name kept while the pick-a-number dialog is open, because the dialog hands back only
	 * a type label and a number.
	 */
	private String tempName;
	/**
	 * Type label and number pairs for the last picked contact, the list the pick dialog shows; it
	 * is cleared before each new pick.
	 */
	ArrayList<TectileData> arrayList = new ArrayList<TectileData>();
	/**
	 * Message limit in bytes under SMS_CHARACTER_SET, enforced by the filter below and shown as
	 * the counter's maximum.
	 */
	private final int SMS_TEXT_MAX_BYTE = 80;
	private final String SMS_CHARACTER_SET = "KSC5601";
	private String activityName;
	// For Action_bar
	LayoutInflater mInflater = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.phone_send_a_text);

		TectileUtil.showLog(TAG, "onCreate() - " + TAG);

		Intent intent = getIntent();
		nName = intent.getStringExtra("PhoneName");
		nNumber = intent.getStringExtra("PhoneNumber");
		nMessage = intent.getStringExtra("TextMessage");
		// Saved values win over the intent extras for the name and number; nMessage is taken only
		// from the intent.
		if (savedInstanceState != null) { // restore picked contact data after rotation
			arrayList = savedInstanceState.getParcelableArrayList("ParcelData");
			tempName = savedInstanceState.getString("tempname");
			nName = savedInstanceState.getString("PhoneName");
			nNumber = savedInstanceState.getString("PhoneNumber");
		}

		number_edit = (EditText) findViewById(R.id.phone_number_edit);
		number_edit.setInputType(InputType.TYPE_CLASS_PHONE);
		// Clearing the field also forgets the picked contact
		number_edit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (number_edit.getText().toString().equals("")) {
					nName = "";
					nNumber = "";
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int after,
					int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		message_edit = (EditText) findViewById(R.id.message_edit);
		message_text = (TextView) findViewById(R.id.phone_sms_size_text);

		// The name is preferred over the number, so name "Ann" with number "555" shows "Ann". This
		// setText runs after the watcher above is attached, but the text is not empty, so nName
		// and nNumber stay.
		if (nName != null && !nName.equals("")) {
			TectileUtil.showLog(TAG, "prev phone name - " + nName);
			number_edit.setText(nName);
			TectileUtil.setCursorToEnd(number_edit);
		} else if (nNumber != null && !nNumber.equals("")) {
			TectileUtil.showLog(TAG, "prev phone number - " + nNumber);
			number_edit.setText(nNumber);
			TectileUtil.setCursorToEnd(number_edit);
		}

		if (nMessage != null && !nMessage.equals("")) {
			TectileUtil.showLog(TAG, "prev phone message - " + nMessage);
			message_edit.setText(nMessage);
			TectileUtil.setCursorToEnd(message_edit);
		}
		// A negative count is treated as a measuring error and shown as 0, giving a counter such
		// as "0" + phone_sms_size + "80".
		int len = TectileUtil.getBytesOfString(message_edit.getText()
				.toString(), SMS_CHARACTER_SET);

		if (len < 0) {
			TectileUtil
					.showLog(TAG,
							"there might be some error with the size of edittext");
			len = 0;
		}
		message_text.setText(String.valueOf(len)
				+ getResources().getString(R.string.phone_sms_size)
				+ String.valueOf(SMS_TEXT_MAX_BYTE));

		// The filter is set after the preloaded message, so that message is not run through it.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new ByteLengthFilter(SMS_TEXT_MAX_BYTE,
				SMS_CHARACTER_SET);
		message_edit.setFilters(FilterArray);
		message_edit.addTextChangedListener(new TextWatcher() {

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// The counter is recomputed from the whole field on every change, not from the
				// changed range.
				int len = TectileUtil.getBytesOfString(message_edit.getText()
						.toString(), SMS_CHARACTER_SET);
				if (len < 0) {
					TectileUtil
							.showLog(TAG,
									"there might be some error with the size of edittext");
					len = 0;
				}
				message_text.setText(String.valueOf(len)
						+ getResources().getString(R.string.phone_sms_size)
						+ String.valueOf(SMS_TEXT_MAX_BYTE));
			}

		});

		ImageView contact_button = (ImageView) findViewById(R.id.contact_button);

		contact_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TectileUtil.showLog(TAG, "onClick() - search contact");

				Intent i = new Intent(Intent.ACTION_PICK);
				i.setType(ContactsContract.Contacts.CONTENT_TYPE);
				// Clearing first keeps numbers of an earlier contact out of the list built in
				// onActivityResult.
				arrayList.clear();
				startActivityForResult(i, PICK_CONTACT_REQUEST);
			}
		});

		ActionBar actionbar = getActionBar();
		Resources res = getResources();
		activityName = res.getString(R.string.send_a_text_message);
		TectileUtil.makeCustomActionBar(this, actionbar, activityName, res.getString(R.string.cancel), res.getString(R.string.save));
	}

	public void handleActionBarClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_text2: {
			TectileUtil.showLog(TAG, "Save button clicked : " + nName + "," + nNumber + "," + nMessage);
			// No contact picked, or the name or number it shows edited - use the number typed by
			// the user
			String shown = (nName != null && !nName.equals("")) ? nName : nNumber;
			// With nothing picked, shown is null and the typed text becomes the number: typing
			// "5551234" saves name "" and number "5551234". If "Ann" was picked and the field
			// still reads "Ann", the picked name and number are kept.
			if (shown == null || !shown.equals(number_edit.getText().toString())) {
				TectileUtil.showLog(TAG, "Save button clicked ");
				nName = "";
				nNumber = number_edit.getText().toString();
			}

			// The message is always read from the field, so edits made after loading are saved.
			nMessage = message_edit.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("PhoneName", nName);
			intent.putExtra("PhoneNumber", nNumber);
			intent.putExtra("TextMessage", nMessage);
			setResult(RESULT_OK, intent);
			break;
		}
		default:
			break;
		}
		// Every button closes the screen; only Save sets RESULT_OK with the extras.
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == PICK_CONTACT_REQUEST
				&& resultCode == Activity.RESULT_OK) {
			String name = "";
			String number = null;
			tempName = "";
			// The picked contact URI ends in the contact id, which filters the phone rows queried
			// below.
			long contactId = Long.valueOf(data.getData().getLastPathSegment());
			int typeColumn, numberColumn;

			ContentResolver cr = getContentResolver();

			String[] mNumberType = getResources().getStringArray(R.array.number_type);

			Cursor phones = cr.query(
					ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
					new String[] { ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
							ContactsContract.CommonDataKinds.Phone.NUMBER,
							ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
							ContactsContract.CommonDataKinds.Phone.TYPE },
					ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = "
							+ contactId, null, null);

			int nameColumn = phones
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);

			typeColumn = phones
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
			numberColumn = phones
					.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			int phoneCount = phones.getCount();

			// Each row adds its type label, looked up by using the TYPE value as an index into
			// number_type, and its number. When the loop ends, name and number hold the values
			// from the last row.
			if (phones.moveToFirst()) {
				do {
					String type = phones.getString(typeColumn);
					number = phones.getString(numberColumn);
					name = phones.getString(nameColumn);
					TectileUtil.showLog(TAG, "Type : " + type + " number : "
							+ number + " name : " + name);
					arrayList.add(new TectileData(mNumberType[Integer.valueOf(
							type).intValue()], number));

				} while (phones.moveToNext());
			}

			phones.close();
			// Several rows belong to the same contact, so the name is parked in tempName and the
			// number is left to the dialog.
			if (phoneCount > 1) {
				tempName = name;
				// Multiple phones - need to select from list
				showDialog(DIALOG_PICK_A_NUMBER);
			} else if (phoneCount == 1) {
				// Single phone - set into step dialog
				TectileUtil.showLog(TAG, "name : " + name + ", number : "
						+ number);
				// One row: the contact is taken at once, and the field shows the name if it has
				// one, else the number.
				nName = name;
				nNumber = number;
				if (nName != null && !nName.equals("")) {
					number_edit.setText(nName);
				} else {
					number_edit.setText(nNumber);

				}
			} else {
				// No rows: only a toast is shown, and the field and the picked contact stay as
				// they were.
				TectileUtil.showLog(TAG, "No phone number found");
				Toast.makeText(this, getString(R.string.no_phone_number),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		TectileDialogCreator mDialogCreator;
		switch (id) {
		case DIALOG_PICK_A_NUMBER: {
			String dialog_title = getResources().getString(
					R.string.pick_a_number);
			mDialogCreator = new TectileDialogCreator(this, this, dialog_title,
					DIALOG_PICK_A_NUMBER);
			dialog = mDialogCreator.pickANumberListDialog(arrayList);
			break;
		}
		}
		return dialog;

	}

	@Override
	public void onDialogDismiss(int item_index, String[] param) {
		TectileUtil.showLog(TAG, "onDialogDismiss() : " + param[0] + " : "
				+ param[1]);

		// tempName is set to "" at the start of each pick and filled only when the contact had
		// several numbers, so a non-empty value replaces nName with that contact's name.
		if (!tempName.equals("")) {
			nName = tempName;
		}
		if (nName != null && !nName.equals("")) { // show the name if known, otherwise the number
			number_edit.setText(nName);
		} else {
			number_edit.setText(param[1]);

		}
		// param[1] is the chosen number, stored whether the field shows the name or the number.
		nNumber = param[1];

	}

	/* Keep the picked contact data across orientation changes */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These four keys are the ones read back in onCreate when savedInstanceState is not null.
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("ParcelData", arrayList);
		outState.putString("tempname", tempName);
		outState.putString("PhoneName", nName);
		outState.putString("PhoneNumber", nNumber);
		TectileUtil.showLog(TAG, "tempname : " + tempName);

	}

}
