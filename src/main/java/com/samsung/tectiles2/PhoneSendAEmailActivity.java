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
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

/**
 * Edits the recipient, title and body of an email action. All three fields share one byte budget
 * taken from the current task, and the values go back to the caller as result extras.
 */
public class PhoneSendAEmailActivity extends Activity implements
		TectileDialogListener {
	private static final String TAG = "PhoneSendEmail";

	private EditText addr_edit;
	private EditText title_edit;
	private EditText body_edit;

	private final int PICK_CONTACT_REQUEST = 0;
	private final int DIALOG_PICK_A_EMAIL = 1;

	ArrayList<TectileData> arrayList = new ArrayList<TectileData>();

	private String mTaskName;

	private final int SMS_TEXT_MAX_BYTE = 80;
	private final String SMS_CHARACTER_SET = "KSC5601";
	
	private String activityName;
	//For Action bar Control
	LayoutInflater mInflater = null;
	
	int enableByteSize = 0;
	int cal_enableByteSize = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.phone_send_email);

		TectileUtil.showLog(TAG, "onCreate() - " + TAG);

		Intent prevIntent = getIntent();
		// 'TaskIndex' key Value will be used to get the current Taskname ( MyTask_number
		// ) and it is used to calculate the remaining size for Task
		mTaskName = prevIntent.getStringExtra("TaskIndex");

		String prevAddr = prevIntent.getStringExtra("email_receiver");
		String prevTitle = prevIntent
				.getStringExtra("email_title");
		String prevBody = prevIntent.getStringExtra("email_body");

		TectileUtil.showLog(TAG, "prevAddr - " + prevAddr);
		TectileUtil.showLog(TAG, "prevTitle - " + prevTitle);
		TectileUtil.showLog(TAG, "prevBody - " + prevBody);

		addr_edit = (EditText) findViewById(R.id.email_addr);
		title_edit = (EditText) findViewById(R.id.email_title);
		body_edit = (EditText) findViewById(R.id.email_body);

		/* If a previous value is null or empty, it is not set to the edittext
		 * and the cursor is not moved
		 */
		if(prevAddr != null &&  !prevAddr.equals("")){
			addr_edit.setText(prevAddr);
			TectileUtil.setCursorToEnd(addr_edit);
		}
		if(prevTitle != null && !prevTitle.equals("")){
			title_edit.setText(prevTitle);
			TectileUtil.setCursorToEnd(title_edit);
		}
		if(prevBody != null && !prevBody.equals("")){
			body_edit.setText(prevBody);
			TectileUtil.setCursorToEnd(body_edit);
		}
		// search contact
		ImageView contact_button = (ImageView) findViewById(R.id.email_contact_button);
		contact_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TectileUtil.showLog(TAG, "onClick() - search contact");

				Intent i = new Intent(Intent.ACTION_PICK);
				i.setType(ContactsContract.Contacts.CONTENT_TYPE);
				arrayList.clear();
				startActivityForResult(i, PICK_CONTACT_REQUEST);
			}
		});
		// The budget is what the task still allows after its other actions. The 3 tells the helper
		// how many fields share it.
		final int totalByteSize = TectileUtil.getTaskByteSize(this, mTaskName);
		final int actionByteSize = TectileUtil.getActionByteSize(this,
				mTaskName, 60);
		// 3 fields - Title/Recipient/Body for Email
		enableByteSize = TectileUtil.getEnableByteSize(totalByteSize,
				actionByteSize, 3);
				
		// A task that is already full leaves a negative budget, so it is clamped to zero rather
		// than shown as a negative count.
		if (enableByteSize < 0){
			enableByteSize = 0;
		}

		final TextView lengthText = (TextView) findViewById(R.id.edit_size_text);
		
		// The body gets whatever the recipient and title leave over. For example, with a budget of
		// 100, a 20-byte address and a 10-byte title, 70 bytes remain for the body. getBytes()
		// counts in the platform default charset, not in SMS_CHARACTER_SET.
		cal_enableByteSize = enableByteSize - addr_edit.getText().toString().getBytes().length - title_edit.getText().toString().getBytes().length;
		lengthText.setText(String.valueOf(body_edit.getText().toString().getBytes().length) + getResources().getString(R.string.phone_sms_size) + cal_enableByteSize);

		addr_edit.addTextChangedListener(new TextWatcher() {
			String strCur;
			public void afterTextChanged(Editable s) {
			}

			// Snapshots the recipient only while the current body still fits. strCur is therefore
			// the last recipient text that kept the body within its share, and onTextChanged rolls
			// back to it.
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//Check the edit text count with remain byte size
				String str = body_edit.getText().toString();
				int len = str.getBytes().length;

				if (s != null) {
					if (cal_enableByteSize >= len) {
						strCur = s.toString();
					}
				}
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
				cal_enableByteSize = enableByteSize - addr_edit.getText().toString().getBytes().length - title_edit.getText().toString().getBytes().length;
				String str = body_edit.getText().toString();
				int len = str.getBytes().length;

				// A negative value means the recipient and title alone exceed the budget. The edit
				// is undone and the remaining count is shown as zero. With no snapshot, because the
				// stored text never fit, there is nothing to go back to and the edit stands.
				if (cal_enableByteSize < 0 && strCur != null) {
					cal_enableByteSize = 0;
					int cursorPos = strCur.length();
					TectileUtil.showLog(TAG, "len>max");
					/* restore the previous text if the task byte size is over the limit */
					addr_edit.setText(strCur);
					addr_edit.setSelection(cursorPos);
					/*Display ToastMsg for the task description size Limit*/
					TectileUtil.DisplayToast(PhoneSendAEmailActivity.this, PhoneSendAEmailActivity.this.getString(R.string.Too_many_actions));
				}else if (cal_enableByteSize < len && strCur != null) {
					int cursorPos = strCur.length();
					TectileUtil.showLog(TAG, "len>max");
					/* restore the previous text if the body no longer fits */
					addr_edit.setText(strCur);
					addr_edit.setSelection(cursorPos);
					TectileUtil.DisplayToast(PhoneSendAEmailActivity.this, PhoneSendAEmailActivity.this.getString(R.string.Too_many_actions));
				}
				lengthText.setText(String.valueOf(len) + getResources().getString(R.string.phone_sms_size) + cal_enableByteSize);	
			}
		});
		
		// Same rollback rule as the recipient field. Each watcher keeps its own strCur, so a
		// rollback only touches the field being edited.
		title_edit.addTextChangedListener(new TextWatcher() {
			String strCur;
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				String str = body_edit.getText().toString();
				int len = str.getBytes().length;
				if (s != null) {
					if (cal_enableByteSize >= len) {
						TectileUtil.showLog(TAG,"beforeTextChanged()" +(cal_enableByteSize - len));
						strCur = s.toString();
					} 
				}
			}			
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				cal_enableByteSize = enableByteSize - addr_edit.getText().toString().getBytes().length - title_edit.getText().toString().getBytes().length;
				String str = body_edit.getText().toString();
				int len = str.getBytes().length;
				
				if (cal_enableByteSize < 0 && strCur != null){
					cal_enableByteSize = 0;
					int cursorPos = strCur.length();
					TectileUtil.showLog(TAG, "len>max");
					/* restore the previous text if the task byte size is over the limit */
					title_edit.setText(strCur);
					title_edit.setSelection(cursorPos);
					/*Display ToastMsg for the task description size Limit*/
					TectileUtil.DisplayToast(PhoneSendAEmailActivity.this, PhoneSendAEmailActivity.this.getString(R.string.Too_many_actions));
				}else if (cal_enableByteSize < len && strCur != null) {
					int cursorPos = strCur.length();
					TectileUtil.showLog(TAG, "len>max");
					title_edit.setText(strCur);
					/* restore the previous text if the body no longer fits */
					title_edit.setSelection(cursorPos);
					TectileUtil.DisplayToast(PhoneSendAEmailActivity.this, PhoneSendAEmailActivity.this.getString(R.string.Too_many_actions));
				}
				lengthText.setText(String.valueOf(len) + getResources().getString(R.string.phone_sms_size) + cal_enableByteSize);
			}
			
			public void afterTextChanged(Editable s) {
			}
		});
		
		body_edit.addTextChangedListener(new TextWatcher() {
			String strCur;

			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// A snapshot is only taken while the body fits, so strCur never holds an oversized
				// body. A stored body that never fit has none, and its edits stand until it fits.
				if (s != null) {
					if (s.toString().getBytes().length <= cal_enableByteSize) {
						strCur = s.toString();
					}
				}
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				/*
				 * make sure size is less than the enable size and show the
				 * message length
				 */
				String str = body_edit.getText().toString();
				int len = str.getBytes().length;
				if (len < 0) {
					TectileUtil
							.showLog(TAG,
									"there might be some error with the size of edittext");
					len = 0;
				} else if (len > cal_enableByteSize && strCur != null) {
					int cursorPos = strCur.length();
					TectileUtil.showLog(TAG, "len>max");
					body_edit.setText(strCur);
					body_edit.setSelection(cursorPos);
					// The counter is recomputed from the restored text, so it shows what was kept
					// rather than what was rejected.
					len = strCur.getBytes().length;
					/* if total size more than limit, display too many action */
					TectileUtil.DisplayToast(PhoneSendAEmailActivity.this,
							PhoneSendAEmailActivity.this.getString(
									R.string.Too_many_actions));
				}
				lengthText.setText(String.valueOf(len) + getResources().getString(R.string.phone_sms_size) + cal_enableByteSize);
			}
		});
		
		ActionBar actionbar = getActionBar();
		Resources res = getResources();
		activityName = res.getString(R.string.send_email);
		TectileUtil.makeCustomActionBar(this, actionbar, activityName, res.getString(R.string.cancel), res.getString(R.string.save));
	}

	/**
	 * Only the save button sets a result. Any other view, such as cancel, just finishes, which
	 * leaves the default RESULT_CANCELED.
	 */
	public void handleActionBarClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_text2: {
			TectileUtil.showLog(TAG,
					"Save button clicked " + addr_edit.getText().toString() + ","+title_edit.getText().toString() + ","+ body_edit.getText().toString());
			Intent intent = new Intent();
			// These extra keys match the ones read in onCreate, so values round-trip when the
			// screen is reopened.
			intent.putExtra("email_receiver", addr_edit.getText()
					.toString());
			intent.putExtra("email_title", title_edit.getText()
					.toString());
			intent.putExtra("email_body", body_edit.getText()
					.toString());

			setResult(RESULT_OK, intent);
			break;
		}
		default:
			break;
		}
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == PICK_CONTACT_REQUEST
				&& resultCode == Activity.RESULT_OK) {
			// The picked contact URI ends in the contact id, which is used to filter the email
			// rows.
			long contactId = Long.valueOf(data.getData().getLastPathSegment());

			ContentResolver cr = getContentResolver();
			String[] projection = { ContactsContract.CommonDataKinds.Email.CONTACT_ID,
					ContactsContract.CommonDataKinds.Email.TYPE,
					ContactsContract.CommonDataKinds.Email.DATA };
			String emailaddress = null;
			String[] mNumberType = getResources().getStringArray(R.array.number_type);

			Cursor emails = cr.query(
					ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					projection,
					ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = "
							+ contactId, null, null);

			int addressColumn = emails
					.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA);
			int typeColumn = emails
					.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
			// The row count is read before iterating and decides below whether to ask, set
			// directly, or report no address.
			int emailAddrCount = emails.getCount();

			if (emails.moveToFirst()) {
				do {
					String type = emails.getString(typeColumn);
					emailaddress = emails.getString(addressColumn);

					// The stored TYPE code is used directly as an index into number_type, so that
					// array's order has to follow the type codes.
					arrayList.add(new TectileData(mNumberType[Integer
							.valueOf(type).intValue()], emailaddress));

				} while (emails.moveToNext());
			}

			emails.close();
			
			// With several addresses the list dialog is built from arrayList. With exactly one,
			// emailaddress still holds that single row's value.
			if (emailAddrCount > 1) {
				// Multiple emails - need to select from list
				showDialog(DIALOG_PICK_A_EMAIL);

			} else if (emailAddrCount == 1) {
				// Single email - set into step dialog
				addr_edit.setText(emailaddress);

			} else {
				TectileUtil.showLog(TAG, "No email address found");
				Toast.makeText(this,
						getString(R.string.sns_google_talk_no_email),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		TectileDialogCreator mDialogCreator;

		switch (id) {
			
			case DIALOG_PICK_A_EMAIL: {
				String dialog_title = getResources().getString(
						R.string.pick_a_number);
				mDialogCreator = new TectileDialogCreator(this, this,
				dialog_title, 61);
				dialog = mDialogCreator.pickANumberListDialog(arrayList);
				break;
			}
		}
		
		return dialog;

	}

	// TectileDialogListener
	@Override
	public void onDialogDismiss(int item_index, String[] param) {
		TectileUtil.showLog(TAG, "onDialogDismiss() : " + param[0] + " : "
				+ param[1]);
		// param[1] carries the chosen address, and it replaces whatever was in the recipient
		// field.
		addr_edit.setText(param[1]);
	}
}
