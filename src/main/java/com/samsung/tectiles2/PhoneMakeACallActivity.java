/*
 * Lets the user edit up to five phone numbers, each typed in or picked from contacts, and hands
 * the list back to the caller on save. Each slot pairs an EditText with a phoneNumbers entry. The
 * field shows what the user sees, while the entry keeps the full stored value, which can be a
 * tagged name-and-number string. Picking a contact starts the contact picker with the slot index
 * as request code. A contact with one number fills the slot at once. One with several fills
 * arrayList and opens a choice dialog whose reply arrives in onDialogDismiss. arrayList and
 * tempName survive recreation through the saved instance state.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import java.util.ArrayList;

public class PhoneMakeACallActivity extends Activity implements TectileDialogListener{
	private static final String TAG = "PhoneMakeACallActivity";
	/**
	 * Number of slots. It sizes all three per-slot arrays, and the request-code range check in
	 * onActivityResult matches it.
	 */
	private static final int NUMBER_MAX = 5;
	LayoutInflater mInflater = null;

	/**
	 * Phone numbers of the most recently picked contact, as type label and number pairs. They are
	 * the rows shown by the choice dialog.
	 */
	ArrayList<TectileData> arrayList = new ArrayList<TectileData>();
	
	private EditText[] numberEdit = new EditText[NUMBER_MAX];
	/**
	 * Stored value per slot. It is a bare number, a tagged entry built by updatePhoneNumbers, or
	 * "" or null when nothing is stored.
	 */
	public String[] phoneNumbers = new String[NUMBER_MAX]; 
	private ImageView[] contactButton = new ImageView[NUMBER_MAX];
	public String name = "";
	/**
	 * Contact name held while the choice dialog is open, so onDialogDismiss can still use it after
	 * the activity is recreated.
	 */
	private String tempName;
	private String activityName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone_make_a_call);
		TectileUtil.showLog(TAG, "onCreate() - PhoneMakeACallActivity" );
		
		Intent act = getIntent();
		String[] prevNumber = act.getStringArrayExtra("PhoneNumber");
		
		if(savedInstanceState != null ) {
			// Restores the dialog's rows so a dialog rebuilt after recreation lists the same
			// numbers.
			arrayList = savedInstanceState.getParcelableArrayList("ParcelData");
			tempName = savedInstanceState.getString("tempname");
		}
		
		numberEdit[0] =(EditText)findViewById(R.id.phone_number_edit0);
		numberEdit[1] =(EditText)findViewById(R.id.phone_number_edit1);
		numberEdit[2] =(EditText)findViewById(R.id.phone_number_edit2);
		numberEdit[3] =(EditText)findViewById(R.id.phone_number_edit3);
		numberEdit[4] =(EditText)findViewById(R.id.phone_number_edit4);
		
		// A fully cleared field resets its stored value. buildData prefers the stored value over
		// the typed text only while the field still shows it.
		numberEdit[0].addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(numberEdit[0].getText().toString().equals("")){
					phoneNumbers[0] = "";
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { }
			
			@Override
			public void afterTextChanged(Editable s) {	}
		});
		numberEdit[1].addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(numberEdit[1].getText().toString().equals("")){
					phoneNumbers[1] = "";
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { }
			
			@Override
			public void afterTextChanged(Editable s) {	}
		});
		numberEdit[2].addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(numberEdit[2].getText().toString().equals("")){
					phoneNumbers[2] = "";
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { }
			
			@Override
			public void afterTextChanged(Editable s) {	}
		});
		numberEdit[3].addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(numberEdit[3].getText().toString().equals("")){
					phoneNumbers[3] = "";
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { }
			
			@Override
			public void afterTextChanged(Editable s) {	}
		});
		numberEdit[4].addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(numberEdit[4].getText().toString().equals("")){
					phoneNumbers[4] = "";
				}
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) { }
			
			@Override
			public void afterTextChanged(Editable s) {	}
		});
			
		// One-byte separator string used to split a tagged entry into name and number.
		byte[] numberTag = new byte[1];
		numberTag[0] = 2;
		String numberTagStr = new String(numberTag);
		
		if(prevNumber != null){
			for(int i = 0; i < prevNumber.length; i++){
				// The slot keeps the full entry even when the field below shows only the name.
				phoneNumbers[i] = prevNumber[i];
				byte[] array = prevNumber[i].getBytes();
				// Tagged entries are <0x01>name<0x02>number; show only the name
				if(array[0] == 1){
					byte[] array1 = new byte[array.length-1];
					System.arraycopy(array, 1, array1, 0, array1.length);
					// For a tagged entry the pieces after the split are name then number, so
					// number[0] is the name.
					String[] number = new String(array1).split(numberTagStr);
					numberEdit[i].setText(number[0]);
				}else{
					numberEdit[i].setText(prevNumber[i]);
				}
				TectileUtil.setCursorToEnd(numberEdit[i]);
			}
		}
		
		contactButton[0] = (ImageView) findViewById(R.id.contact_button0);
		contactButton[1] = (ImageView) findViewById(R.id.contact_button1);
		contactButton[2] = (ImageView) findViewById(R.id.contact_button2);
		contactButton[3] = (ImageView) findViewById(R.id.contact_button3);
		contactButton[4] = (ImageView) findViewById(R.id.contact_button4);
		for(int i = 0; i < contactButton.length; i++){
			final int index = i;
			contactButton[i].setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					TectileUtil.showLog(TAG, "onClick() - search contact" + ContactsContract.Contacts.CONTENT_TYPE );
					
					Intent contactPickerIntent = new Intent(Intent.ACTION_PICK);
					contactPickerIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);
				    // Emptied before every pick so the dialog lists only the next contact's
				    // numbers.
				    arrayList.clear();
				    // The request code is the slot index, which onActivityResult uses to know
				    // which field to fill.
				    startActivityForResult(contactPickerIntent, index);
				}
			});
		}

		ActionBar action = getActionBar();
		Resources res = getResources();
		activityName = res.getString(R.string.make_a_call);
		TectileUtil.makeCustomActionBar(this, action, activityName, 
				res.getString(R.string.cancel), 
				res.getString(R.string.save));
	}
	
	/**
	 * Empty fields are skipped, so the list is compacted. With slots 0 and 2 filled, the result
	 * has two entries and slot positions are lost. Typed text, or an edit of what the field was
	 * given, is copied into phoneNumbers so later calls return the same value.
	 */
	private ArrayList<String> buildData(){
		ArrayList<String> data = new ArrayList<String>();
		
		for(int i = 0; i < NUMBER_MAX; i++){
			if(!numberEdit[i].getText().toString().equals("")){
				// Example: the slot stores <0x01>Ann<0x02>555 and the field shows "Ann", so the
				// stored entry is sent. If the user changes the field to "Annie", shownText gives
				// "Ann", which no longer matches, so "Annie" is sent and stored instead.
				if(phoneNumbers[i] == null || phoneNumbers[i].equals("")
						|| !shownText(phoneNumbers[i]).equals(numberEdit[i].getText().toString())){
					data.add(numberEdit[i].getText().toString());
					phoneNumbers[i] = numberEdit[i].getText().toString();
				}else{
					data.add(phoneNumbers[i]);
				}
			}
		}
		return data;
	}
	
	/** What a field shows for a stored entry: the name of a <0x01>name<0x02>number entry, else the entry. */
	private static String shownText(String stored) {
		String name = Action.getName(stored);
		return name == null ? stored : name;
	}

	/**
	 * The save view returns the compacted list under "PhoneNumber" with RESULT_OK. Any other view
	 * finishes without setting a result, so the caller sees RESULT_CANCELED.
	 */
	public void handleActionBarClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_text2: {
			Intent i = new Intent();
			i.putStringArrayListExtra("PhoneNumber", buildData());
			setResult(RESULT_OK, i);
			break;
			}
		default: {
			break;
			}
		}
		finish();	
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only request codes 0 to 4, the slot indexes used by the contact buttons, are handled.
		if(requestCode < 0 || requestCode > 4) return;
		if (resultCode == RESULT_OK) {
			tempName = "";
			String number = null;
			
			Uri contactData = data.getData();
			// The picked contact's id is the last segment of the returned contact URI, and it
			// selects that contact's phone rows.
			long id = Long.valueOf(contactData.getLastPathSegment());
			String[] numberType = getResources().getStringArray(R.array.number_type);
			
			// One row per phone number of the contact.
			Cursor c = getContentResolver().query(Phone.CONTENT_URI, new String[] { 
					Phone.CONTACT_ID, Phone.NUMBER, Phone.DISPLAY_NAME, Phone.TYPE } , 
					Phone.CONTACT_ID + " = " + id , null , null);

				int name_idx = c.getColumnIndex(Phone.DISPLAY_NAME);
				int type_idx = c.getColumnIndex(Phone.TYPE);
				int number_idx = c.getColumnIndex(Phone.NUMBER);
				
				// The row count picks the branch below: more than one opens the choice dialog,
				// exactly one fills the slot directly, and none shows a toast.
				int cursor_size = c.getCount();
				if (c.moveToFirst()) {
					do {
						String number_type = c.getString(type_idx);
						number = c.getString(number_idx);
						// Overwritten on each row, so after the loop name holds the last row's
						// display name.
						name = c.getString(name_idx);
						TectileUtil.showLog(TAG, "Type : " + number_type + " number : " + number + " name : " + name);
						// Phone.TYPE is read as text and used as an index into the localized type
						// labels. A TYPE of "2" labels the number with numberType[2].
						arrayList.add(new TectileData(numberType[Integer.valueOf(number_type)], number));
					} while (c.moveToNext());
				}
				c.close();
				
				if(cursor_size > 1){
					// Kept because the choice is made later in the dialog, and tempName is saved
					// with the instance state while name is not.
					tempName = name;
					// The dialog id is the slot index. onCreateDialog passes it on to
					// TectileDialogCreator.
					showDialog(requestCode);
				}else if (cursor_size == 1){
					if(name != null && !name.equals("")){
						numberEdit[requestCode].setText(name);
					}else{
						numberEdit[requestCode].setText(number);
					}
					// Name-and-number example: "Ann" with "555" is stored as <0x01>Ann<0x02>555.
					// Without a name only "555" is stored.
					updatePhoneNumbers(requestCode, name, number);
				}else {
					TectileUtil.showLog(TAG, "No phone number found");
					Toast.makeText(this, 
							getString(R.string.no_phone_number)
							, Toast.LENGTH_SHORT).show();
				}
		}
	}
		
	@Override
	protected Dialog onCreateDialog(int id) {
		Resources res = getResources();
		String dialog_title = res.getString(R.string.pick_a_number);
		
		TectileDialogCreator tdc = new TectileDialogCreator(this,   
				this, dialog_title,	id);    
		// Builds the choice list from arrayList, so the list must be filled before showDialog is
		// called.
		return tdc.pickANumberListDialog(arrayList);
	}

	private void updatePhoneNumbers(int index, String name, String number){
		byte[] nameTag = new byte[1];
		nameTag[0] = 1;
		String nameTagStr = new String(nameTag);
		
		byte[] numberTag = new byte[1];
		numberTag[0] = 2;
		String numberTagStr = new String(numberTag);
		
		if(name != null && !name.equals("")){
			phoneNumbers[index] = nameTagStr + name + numberTagStr + number;
		}else{
			phoneNumbers[index] = number;
		}
	}
	
	@Override
	public void onDialogDismiss(int item_index, String[] select_item) {
		TectileUtil.showLog(TAG, "onDialogDismiss() : " + 
					select_item[0] +" : "+ select_item[1]);	
		// After recreation name is back to "" but tempName was restored from the bundle, so the
		// held name wins when set.
		if(!tempName.equals("")){
			name = tempName;
		}
		
		if(name != null && !name.equals("")){
			numberEdit[item_index].setText(name);
		}else{
			numberEdit[item_index].setText(select_item[1]);
		}
		// The chosen number is select_item[1]. item_index is used as the slot to fill.
		updatePhoneNumbers(item_index, name, select_item[1]);
	    }
	
	@Override
	protected void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("ParcelData", arrayList);
		outState.putString("tempname", tempName);
	}
}
