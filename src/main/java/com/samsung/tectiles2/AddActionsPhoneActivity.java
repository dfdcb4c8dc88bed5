/*
 * Lets the user set up a fixed list of phone actions for one task, such as a call, a text, an
 * email, a contact, a memo, a location, a web page, an alarm, a timer, music, video, an image or
 * the flash, with one list row per action. Tapping a row opens an editor activity or a system
 * picker with startActivityForResult, or shows a dialog. The result comes back through
 * onActivityResult or onDialogDismiss, which builds a new TectileData holding an Action and puts
 * it in the row's fixed slot in items. The items list and the checkbox states survive recreation
 * through the saved-instance Bundle. Done writes each checked row that has been set up to the
 * database for the task named by the TaskIndex extra, then the activity finishes.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements TectileDialogListener so that each TectileDialogCreator built with this activity as
 * listener reports its result to onDialogDismiss, along with the dialog id it was given.
 */
public class AddActionsPhoneActivity extends Activity 
						implements TectileDialogListener {
	
	private static final String TAG = "AddActionsPhoneActivity";
	
	/**
	 * Row labels read from the phone_actions resource array; set only on a fresh start, not when
	 * the state is restored.
	 */
	private String[] mPhoneActions;
	/**
	 * Task key from the TaskIndex extra; used for the database writes and the memo byte budget,
	 * and passed on to the email editor.
	 */
	private String mTaskName;
	/**
	 * prevMemo holds the memo text to show in the memo dialog and must be set before
	 * showDialog(DIALOG_SHOW_A_MEMO); activityName is the action bar title.
	 */
	private String prevMemo, activityName;
	private TextView doneButton;
    /**
     * Checkbox state per row; null on a fresh start, filled from the saved Bundle on restore and
     * rebuilt in onSaveInstanceState.
     */
    boolean[] checkedItem;
	TectileGroupListAdapter listAdapter;
	/**
	 * One entry per row, shared with listAdapter; each action always reads and writes the same
	 * index, so the click, result and dialog handlers all assume this order.
	 */
	ArrayList<TectileData> items;
	
	/**
	 * Each request code equals the list position of its row, so the click switch uses the position
	 * directly and each result case writes back to that same index.
	 */
	private final int MAKE_A_CALL_REQ 		= 0;
	private final int SEND_A_TEXT_REQ		= 1;
	private final int SEND_EMAIL			= 2;
	private final int SHARE_A_CONTACT_REQ	= 3;
	private final int SHOW_A_MEMO_REQ		= 4;
	private final int SHOW_A_LOCATION_REQ	= 5;
	private final int OPEN_A_WEB_REQ		= 6;
	private final int SET_A_ALARM_REQ		= 7;
	private final int SET_A_TIMER_REQ		= 8;
	private final int PLAY_A_MUSIC_REQ		= 9;
	private final int PLAY_VIDEO_REQ		= 10;
	private final int VIEW_IMAGE_REQ		= 11;
	private final int FLASH					= 12;
	/**
	 * 13 lies past the last row position, so the contact picker request can't be mistaken for a
	 * row request.
	 */
	private final int CONTACT_PICKER_REQ	= 13;
	
	/**
	 * Dialog ids passed to showDialog and onCreateDialog and handed to TectileDialogCreator, which
	 * returns them as item_index in onDialogDismiss.
	 */
	private static final int DIALOG_SHOW_A_MEMO    			= 1;
    private static final int DIALOG_SHARE_A_CONTACT 		= 2;
    private static final int DIALOG_FLASH 					= 3;
	private static final int DIALOG_PLAY_MUSIC 				= 4;
	
	LayoutInflater  mInflater = null;
    
	/**
	 * Sends each row tap to its editor or dialog, passing the row's current Action parameters so
	 * that the editor opens with the saved values.
	 */
	private AdapterView.OnItemClickListener m_item_click_listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			TectileUtil.showLog(TAG, "onItemClick() : " + position);
            String param = null, param2 = null;
            TectileData item = null;
            Action action = null;
            
			switch (position) {
				case MAKE_A_CALL_REQ : {
					Intent intent = new Intent(AddActionsPhoneActivity.this,
											PhoneMakeACallActivity.class);
					// The call action keeps every phone number as its own parameter, so the whole
					// parameter array goes out as PhoneNumber; a row that has not been set up has
					// no Action and sends no extra.
					item = items.get(0);
					if (item != null) {
						action = item.getAction();
						if (action != null) {
							String[] phoneNumber = action.getParams();
							intent.putExtra("PhoneNumber", phoneNumber);
						}
					}
    				startActivityForResult(intent, MAKE_A_CALL_REQ);
					break;
				}
				case SEND_A_TEXT_REQ : {
					Intent intent = new Intent(AddActionsPhoneActivity.this, 
													PhoneSendATextActivity.class);
					item = items.get(1);
					
					String phoneName = "";
					String phoneNumber = "";
					String textMsg = "";
					
					if (item != null) {
						action = item.getAction();
						if (action != null) {
							// The text Action stores the number at 0, the message at 1 and the
							// name at 2, the same order the SEND_A_TEXT_REQ result uses to build
							// it.
							phoneName = action.getParam(2);
							phoneNumber = action.getParam(0);
							textMsg = action.getParam(1);
						}
					}
					
					intent.putExtra("PhoneName", phoneName);
					intent.putExtra("PhoneNumber", phoneNumber);
					intent.putExtra("TextMessage", textMsg);
					startActivityForResult(intent, SEND_A_TEXT_REQ);
					break;
				}
				case SEND_EMAIL : {
					Intent intent = new Intent(AddActionsPhoneActivity.this, 
													PhoneSendAEmailActivity.class);
					item = items.get(2);
					
					String email = "";
					String title = "";
					String body = "";
					
					if (item != null) {				
						action = item.getAction();
						if (action != null) {
							email = action.getParam(0);
							title = action.getParam(1);
							body = action.getParam(2);
						}
					}
					
					intent.putExtra("email_receiver", email);
					intent.putExtra("email_title", title);
					intent.putExtra("email_body", body);
					// Unlike the other editors, the email editor also gets the task key.
					intent.putExtra("TaskIndex", mTaskName);
					
					startActivityForResult(intent, SEND_EMAIL);
					break;
				}
				case SHARE_A_CONTACT_REQ : {
					Intent intent = new Intent(AddActionsPhoneActivity.this, 
				                                 PhoneShareAContactActivity.class);
					item = items.get(3);
					
					// Defaults for a contact row not yet set up: "none" for both names and the
					// name-card image string formatted with 1.
					String name = getResources().getString(R.string.none);
					String shareName = getResources().getString(R.string.none);
					String temp = getResources().getString(R.string.selected_name_card_image, 1);
					
					if (item != null) {
						action = item.getAction();
						if (action != null) {
							name = action.getParam(0);
							shareName = action.getParam(1);
							temp = action.getParam(2);
						}
					}
					intent.putExtra("ShareAContactName", name);
					intent.putExtra("ShareAContactData", shareName);
					intent.putExtra("NameCardImage", temp);
					
					startActivityForResult(intent, SHARE_A_CONTACT_REQ);
					break;
				}
				case SHOW_A_MEMO_REQ : {
					// Removing the cached dialog makes onCreateDialog build it again, so it gets
					// the current prevMemo and a new byte budget rather than the values from the
					// last time it was shown.
					removeDialog(DIALOG_SHOW_A_MEMO);
					
					TectileData mData = items.get(4);
					Action d = mData.getAction();
					
					if (d != null) {
						// The memo text is parameter 0; with no Action yet the dialog starts
						// empty.
						prevMemo = d.getParam(0);
					} else {
						prevMemo = "";
					}
					showDialog(DIALOG_SHOW_A_MEMO);
					break;
				}
				case SHOW_A_LOCATION_REQ : {
					Intent intent = new Intent(AddActionsPhoneActivity.this, 
			                						PhoneShowALocationActivity.class);
					item = items.get(5);
					
					action = null;
					if (item != null) {
						action = item.getAction();
					}
					
					if (action != null) {
						param = action.getParam(0);
						param2 = action.getParam(1);
						
						// Parameter 0 holds the full geo URI; removing the "geo:0,0?q=" prefix and
						// the "(title)" suffix gives back the query the editor shows. For example,
						// "geo:0,0?q=Main St(Home)" with title "Home" becomes "Main St".
						param = param.replace("geo:0,0?q=", "");
						param = param.replace("(" + param2 + ")", "");
					}
					
					if (param != null)
						intent.putExtra("LocationUri", param);
					if (param2 != null)
						intent.putExtra("LocationTitle", param2);
					startActivityForResult(intent, SHOW_A_LOCATION_REQ);
					break;
				}
				case OPEN_A_WEB_REQ : {
					Intent intent = new Intent(AddActionsPhoneActivity.this, 
			                						PhoneOpenAWebPageActivity.class);
					item = items.get(6);

					action = null;
					if (item != null) {
						action = item.getAction();
					}
					
					if (action != null) {
						param = action.getParam(0);
						param2 = action.getParam(1);
					}
					
					// The web Action stores the title at 0 and the address at 1; the editor gets
					// neither unless both are present.
					if (param != null && param2 != null) {
						intent.putExtra("title", param);
						intent.putExtra("address", param2);
					}
					
					startActivityForResult(intent, OPEN_A_WEB_REQ);
					break;
				}
				case SET_A_ALARM_REQ : {
					Intent intent = new Intent(AddActionsPhoneActivity.this, 
	                								PhoneAlarmActivity.class);
					item = items.get(7);
					if (item != null) {
						action = item.getAction();
					}
					// action is still null from the top of the listener when the row has no
					// Action, so no alarm extras are sent.
					if (action != null) {
						param = action.getParam(0);
						param2 = action.getParam(1);
					}
					if (param != null && param2 != null) {
						intent.putExtra("AlarmName", param);
						intent.putExtra("AlarmTime", param2);
					}
					startActivityForResult(intent, SET_A_ALARM_REQ);
					break;
				}
				case SET_A_TIMER_REQ : {
					Intent intent = new Intent(AddActionsPhoneActivity.this, 
	                								PhoneTimerActivity.class);
					// The timer editor always opens without the row's current value.
					startActivityForResult(intent, SET_A_TIMER_REQ);
					break;
				}
				case PLAY_A_MUSIC_REQ : {
					item = items.get(9);
					action = item.getAction();
					// The music flow has two steps: this dialog picks the play mode, then
					// onDialogDismiss launches the audio picker.
					showDialog(DIALOG_PLAY_MUSIC);
					break;
				}
				case PLAY_VIDEO_REQ : {
		    		// Lets the user choose any video through ACTION_PICK with a video MIME type;
		    		// the chosen URI arrives in onActivityResult.
		    		Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("video/*");
					startActivityForResult(intent, PLAY_VIDEO_REQ);
					break;
				}
				case VIEW_IMAGE_REQ : {
					Intent intent = new Intent(Intent.ACTION_PICK);
					intent.setType("image/*");
					startActivityForResult(intent, VIEW_IMAGE_REQ);
					break;
				}
				case FLASH : {
					// The camera warning toast appears on every tap of the flash row, before the
					// mode dialog opens.
					Toast.makeText(AddActionsPhoneActivity.this, 
							getResources().getString(R.string.can_not_use_camera), Toast.LENGTH_SHORT).show();
					item = items.get(12);
					item.getAction();
					showDialog(DIALOG_FLASH);
					break;
				}
			}
		}
	};
	
	/**
	 * A fresh start builds the default rows; a restore takes rows and checkbox states from the
	 * Bundle written by onSaveInstanceState.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tectiles_normal_list_wo_selector);
		
		mTaskName = getIntent().getStringExtra("TaskIndex");
		Resources res = getResources();
		
		if (savedInstanceState == null) {
			// Item array (Data)
			mPhoneActions = res.getStringArray(R.array.phone_actions);
			String paramNone = res.getString(R.string.none);
			
			items = new ArrayList<TectileData>();
			// Leaves out the last label and puts the flash row in its place. For the flash row to
			// sit at index 12 (FLASH), the array must have 13 entries, giving 12 generic rows and
			// then flash.
			for (int i = 0; i < mPhoneActions.length-1; i++) {
				items.add(new TectileData(mPhoneActions[i], paramNone));
			}
			// Only the flash row starts with an Action (mode "0") and a second field other than
			// "none", so on Done it is saved if checked even when the user never opened it.
			TectileData data = new TectileData(res.getString(R.string.flash), getResources().getString(R.string.off));
			Action action = new Action(Action.FLASH_ID, 1);
			action.setParam(0, Integer.toString(0));
			data.setAction(action);
			items.add(data);
			
		} else {
			// These keys must match the ones used in onSaveInstanceState.
			items = savedInstanceState.getParcelableArrayList("ParcelData");
			checkedItem = savedInstanceState.getBooleanArray("CheckBox");
		}
		
		listAdapter = new TectileGroupListAdapter(this, items, 1,
												R.layout.phone_action_list_row, checkedItem);
		ListView mList = (ListView) findViewById(android.R.id.list);
        mList.setAdapter(listAdapter);
        mList.setOnItemClickListener(m_item_click_listener);
        
        ActionBar actionBar = this.getActionBar();
		activityName = res.getString(R.string.phone);
        TectileUtil.makeCustomActionBar(this, actionBar, activityName,
        						res.getString(R.string.cancel), res.getString(R.string.done));
        
        // Set actionBar text
        doneButton = (TextView) findViewById(R.id.action_bar_text2);
        // Done starts disabled unless a restored checkbox is set.
        setActionBarTextStatus();
	}
	
	/**
	 * Enables Done only while the adapter reports at least one checked row; call it again whenever
	 * the checkboxes change.
	 */
	public void setActionBarTextStatus() {
    	// Done button
        boolean isCheckedItem = listAdapter.isThereCheckedItem();
        doneButton.setEnabled(isCheckedItem);
    }
	
	/**
	 * Any view other than Done closes the screen without setting a result; only Done saves and
	 * returns RESULT_OK.
	 */
	public void handleActionBarClick(View v) {
		switch (v.getId()) {
	        // Done button
	        case R.id.action_bar_text2:
	        	// pos keeps pace with the for-each loop so that the adapter's checkbox state can
	        	// be looked up by row index.
	        	int pos = 0;
	        	TectileSQLite dbHandle = TectileSQLite.getDBHandle(this);
	        	
	        	for (TectileData data : items) {
					if (listAdapter.isCheckedItem(pos) && 
							!data.getData2().equals(getResources().getString(R.string.none))) {
						if (data.getAction().getId() == Action.FLASH_ID) {
							// Flash is not saved when the task already has an application action
							// whose parameter is "camera"; the user sees the camera warning
							// instead.
							Action app_camera = dbHandle.GetAction_param2(mTaskName, Action.APPLICATION_ID, "camera");
							if (app_camera != null) {
								TectileUtil.showLog(TAG, "Already App(Camera) registered");
								TectileUtil.DisplayToast(this, getString(R.string.can_not_use_camera));
							} else {
								TectileUtil.showLog(TAG, "Selected Item : " + data.getData1() + " : " + data.getData2());
								// A false return means the task could not take another action; the
								// user gets a toast and the loop goes on with the next rows.
								boolean ret = dbHandle.UpdateAction(mTaskName, data.getAction());
								if (ret == false) {
									TectileUtil.DisplayToast(this, getString(R.string.Too_many_actions));
								}
							}
						} else {
							TectileUtil.showLog(TAG, "Selected Item : " + data.getData1() + " : " + data.getData2());
							boolean ret = dbHandle.UpdateAction(mTaskName, data.getAction());
							if (ret == false) {
								TectileUtil.DisplayToast(this, getString(R.string.Too_many_actions));
							}
						}
					}
					pos++;
				}
	        	// The handle is closed only after every row has been written; finish below runs
	        	// for every button.
	        	dbHandle.closeDBHandle(this);
	        	setResult(RESULT_OK);
	            break;
		}
		finish();
	}
	
	protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("ParcelData", items);
        
        // A new array the size of items is built each time, so rows not checked stay false.
        checkedItem = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
        	if (listAdapter.isCheckedItem(i)) {
        		checkedItem[i] = true;
        		TectileUtil.showLog(TAG, "checked item : " + i);
        	}
        }
        outState.putBooleanArray("CheckBox", checkedItem);
	}
	
	/**
	 * Builds each dialog the first time showDialog asks for its id; the Activity keeps it after
	 * that until removeDialog is called.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		String dialogTitle;
    	String[] listItems, mParams;
		int byteSize = 0, pos = 0;
		
		switch(id) {
		case DIALOG_SHOW_A_MEMO:
			// The memo editor's byte limit comes from TectileUtil.getEnableByteSize, using the
			// task's total size and the size of its current memo action.
			int totalByteSize = TectileUtil.getTaskByteSize(this, mTaskName);
			TectileUtil.showLog(TAG, "0. totalByteSize : " + totalByteSize);
			
			int actionByteSize = TectileUtil.getActionByteSize(this, mTaskName, Action.SHOW_A_MEMO_ID);
			TectileUtil.showLog(TAG, "0. actionByteSize : " + actionByteSize);
			byteSize = TectileUtil.getEnableByteSize(totalByteSize, actionByteSize, 1);
			TectileUtil.showLog(TAG, "1. enableByteSize : " + byteSize);

			dialogTitle = getResources().getString(R.string.show_a_memo);
        	TectileDialogCreator dialogAlert = new TectileDialogCreator(this, this, dialogTitle, DIALOG_SHOW_A_MEMO);
            dialog = dialogAlert.editTextDialog(R.layout.phone_show_a_memo_dialog, prevMemo, byteSize);
        	break;
        // A list of the share-a-contact choices; onDialogDismiss acts on the entry chosen.
        case DIALOG_SHARE_A_CONTACT:
        	dialogTitle = getResources().getString(R.string.share_a_contact);
        	listItems = getResources().getStringArray(R.array.select_share_a_contact_item);
            dialog = new TectileDialogCreator(this, this, dialogTitle, DIALOG_SHARE_A_CONTACT)
                				.listDialog(listItems);
        	break;
        case DIALOG_FLASH:
            
        	// The preselected entry is the position of the Off label, not the row's current mode;
        	// if no entry matches, pos stays 0.
        	String mode = getResources().getString(R.string.off);
        	mParams = getResources().getStringArray(R.array.select_flash_item);
        	for (int i = 0; i < mParams.length; i++) {
				if (mode.equals(mParams[i])) {
					pos = i;
					break;
				}
			}

        	dialogTitle = getResources().getString(R.string.flash);
            dialog = new TectileDialogCreator(this, this, dialogTitle, DIALOG_FLASH)
            	.singleChoiceDialog(mParams, pos);

        	break;
        case DIALOG_PLAY_MUSIC:
        	TectileUtil.showLog(TAG, "DIALOG_PLAY_MUSIC");
        	// Same lookup with the Play music label for the mode list.
        	mode = getResources().getString(R.string.Play_music);
        	mParams = getResources().getStringArray(R.array.select_play_music_item);
        	for (int i = 0; i < mParams.length; i++) {
				if (mode.equals(mParams[i])) {
					pos = i;
					break;
				}
			}
        	dialogTitle = getResources().getString(R.string.Play_music);
        	dialog = new TectileDialogCreator(this, this, dialogTitle, id)
        		.playMusicDialog(mParams, pos);
        	break;
		}
		return dialog;
	}
	
	/**
	 * Only logs; the base class does the rest.
	 */
	protected void onPrepareDialog(int id, Dialog dialog) {
		TectileUtil.showLog(TAG, "onPrepareDialog : " + Integer.toString(id));
		super.onPrepareDialog(id, dialog);
	}
	
	/**
	 * Each case ignores results other than RESULT_OK, treats an empty key value as "leave the row
	 * unchanged", and otherwise replaces the row at the request's index and refreshes the list.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TectileUtil.showLog(TAG, "onActivityResult() " + requestCode + " , " + resultCode);
		switch (requestCode) {
			case MAKE_A_CALL_REQ : {
				if (resultCode == Activity.RESULT_OK) {
					// On RESULT_OK the reply Intent is read without a null check; an empty number
					// list leaves row 0 as it was.
					List<String> numberList = data.getStringArrayListExtra("PhoneNumber");
					if (numberList.size() <= 0) {
						TectileUtil.showLog(TAG, "number is null");
						return;
					}
					String[] param = numberList.toArray(new String[numberList.size()]);
					
					String actName = getResources().getString(R.string.make_a_call);
					
					Action d = new Action(Action.MAKE_A_CALL_ID, param);
					TectileData item = new TectileData(actName, d.getString(this));
					item.setAction(d);
					
					items.set(0, item);
					listAdapter.notifyDataSetChanged();
				}
				break;
			}
			case SEND_A_TEXT_REQ : {
				if (resultCode == Activity.RESULT_OK) {
					String number = data.getStringExtra("PhoneNumber");
					if (number == null || number.equals("")) {
						TectileUtil.showLog(TAG, "number is null");
						return;
					}
					TectileUtil.showLog(TAG, "number : " + number);
					String message = data.getStringExtra("TextMessage");
					if (message == null) {
						message = "";
					}
					TectileUtil.showLog(TAG, "message : " + message);
					
					String name = data.getStringExtra("PhoneName");
					if (name == null) {
						name = "";
					}
					TectileUtil.showLog(TAG, "name : " + name + ",");
					
					String actName = getResources().getString(R.string.send_a_text_message);
					TectileUtil.showLog(TAG, "actName : " + actName);
					TectileData item;
					// The row shows the contact name if there is one and the number if not, while
					// the Action always stores number, message and name in the order the click
					// handler reads back.
					if (name.equals("")) {
						item = new TectileData(actName, number, message);
					} else {
						item = new TectileData(actName, name, message);
					}
					
					Action d = new Action(Action.SEND_A_TEXT_MESSAGE_ID, number, message, name);
					item.setAction(d);
					
					items.set(1, item);
					listAdapter.notifyDataSetChanged();
				}
				break;
			}
			case SEND_EMAIL : {
				if (resultCode == Activity.RESULT_OK) {
					String email = data.getStringExtra("email_receiver");
					if (email == null || email.equals("")) {
						TectileUtil.showLog(TAG, "email is null");
						return;
					}
					TectileUtil.showLog(TAG, "email : " + email);
					String title = data.getStringExtra("email_title");
					if (title == null) {
						title = "";
					}
					TectileUtil.showLog(TAG, "title : " + title);
					
					String body = data.getStringExtra("email_body");
					if (body == null) {
						body = "";
					}
					TectileUtil.showLog(TAG, "body : " + body);
					
					String actName = getResources().getString(R.string.send_email);
					TectileUtil.showLog(TAG, "actName : " + actName);
					
					TectileData item = new TectileData(actName, email, title, body);
					Action d = new Action(Action.SEND_EMAIL_ID, email, title, body);
					item.setAction(d);
					
					items.set(2, item);
					listAdapter.notifyDataSetChanged();
				}
				break;
			}
			case SHARE_A_CONTACT_REQ : {
				if (resultCode == Activity.RESULT_OK) {
					String name = data.getStringExtra("ShareAContactName");
					
					TectileData item = new TectileData(getString(R.string.share_a_contact), name);
					// The contact's data comes back as a string array that becomes the Action
					// parameters; the row shows only the name.
					Action d = new Action(Action.SHARE_A_CONTACT_ID, data.getStringArrayExtra("ShareAContactData"));
					item.setAction(d);
					
					items.set(3, item);
					listAdapter.notifyDataSetChanged();
				}
				break;
			}
			case SHOW_A_LOCATION_REQ : {
				if (resultCode == Activity.RESULT_OK) {
					String uri = data.getStringExtra("LocationUri");
					String title = data.getStringExtra("LocationTitle");
					
					if (uri == null || uri.equals("")) {
						TectileUtil.showLog(TAG, "URI is null");
						return;
					}
					
					if (title == null) {
						title = "";
					}
					
					TectileUtil.showLog(TAG, "URI : " + uri + " Title : " +title);
					
					String actName = getResources().getString(R.string.show_a_location);
					TectileUtil.showLog(TAG, "actName : " + actName);
					
					TectileData item = new TectileData(actName, title);
					// The Action stores the URI and the title; when the row is tapped again, the
					// click handler strips the geo prefix and title suffix back off.
					Action d = new Action(Action.SHOW_A_LOCATION_ID, uri, title);
					item.setAction(d);
					
					items.set(5, item);
					listAdapter.notifyDataSetChanged();
				}
				break;
			}
			case OPEN_A_WEB_REQ : {
				if (resultCode == Activity.RESULT_OK) {
					String title = data.getStringExtra("title");
					String address = data.getStringExtra("address");
					
					if (address == null || address.equals("")) {
						TectileUtil.showLog(TAG, "address is null");
						return;
					}
					
					if (title == null) {
						title = "";
					}
					
					TectileUtil.showLog(TAG, "OPEN_A_WEB_REQ title: " + title + " address: " + address);
					
					String actName = getResources().getString(R.string.open_a_web_page);
					TectileUtil.showLog(TAG, "actName : " + actName);
					
					// The row shows the address, but the Action stores the title first and the
					// address second.
					TectileData item = new TectileData(actName, address);
					Action d = new Action(Action.OPEN_A_WEB_PAGE_ID, title, address);
					item.setAction(d);
					
					items.set(6, item);
					listAdapter.notifyDataSetChanged();
				}
				break;
			}
			case SET_A_ALARM_REQ : {
				if (resultCode == Activity.RESULT_OK) {
					String name = data.getStringExtra("AlarmName");
					String alarmTime = data.getStringExtra("AlarmTime");
					
					if (alarmTime == null || alarmTime.equals("")) {
						TectileUtil.showLog(TAG, "time is null");
						return;
					}
					
					if (name == null) {
						name = "";
					}
					TectileUtil.showLog(TAG, "Alarm name: " + name + " time: " +alarmTime);
					
					String actName = getResources().getString(R.string.set_an_alarm);
					TectileUtil.showLog(TAG, "actName : " + actName);
					Action d = new Action(Action.SET_A_ALARM_ID, name, alarmTime);
					// The row label comes from the Action's own text, so it matches what the
					// Action holds.
					TectileData item = new TectileData(actName, d.getString(this));
					item.setAction(d);
					
					items.set(7, item);
					listAdapter.notifyDataSetChanged();
				}
				break;
			}
			case SET_A_TIMER_REQ : {
				if (resultCode == RESULT_OK) {
					// Only a missing time is rejected; an empty string is still stored.
					String time = data.getStringExtra("TimerTime");
					if (time == null) {
						Log.e(TAG, "time info is null");
						return;
					}
					String actName = getResources().getString(R.string.Set_a_timer);
					TectileUtil.showLog(TAG, "actName : " + actName);
					
					TectileData item = new TectileData(actName, time);
					Action d = new Action(Action.SET_A_TIMER_ID, time);
					item.setAction(d);
					
					items.set(8, item);
					listAdapter.notifyDataSetChanged();
				}
				break;
			}
			// Runs after the music dialog has already put a PLAY_MUSIC Action with the chosen mode
			// into row 9; the picked track's name and path fill in parameters 0 and 1 and the mode
			// stays at parameter 2.
			case PLAY_A_MUSIC_REQ : {
				TectileUtil.showLog(TAG, "PLAY_A_MUSIC_REQ");
				if (resultCode == Activity.RESULT_OK) {
					Uri uri = data.getData();
					if (uri == null || uri.toString().equals("")) {
						TectileUtil.showLog(TAG, "URI is null");
						return;
					}
					TectileUtil.showLog(TAG, "URI is " + uri.toString());
					
					MediaData mData = TectileUtil.getMediaData(this, uri);
					
					String actName = getResources().getString(R.string.Play_music);
					TectileUtil.showLog(TAG, "actName : " + actName);
					TectileData item = items.get(9);
					
					Action d;
					if (item != null) {
						// Data field 1 is the row's second line, so the row now shows the track
						// name instead of "none".
						item.setData(1, mData.getName());
						d = item.getAction();
						d.setParam(0, mData.getName());
						d.setParam(1, mData.getPath());
						item.setAction(d);
						
					} else {
						item = new TectileData(actName, mData.getName());
						d = new Action(Action.PLAY_VIDEO_ID, mData.getName(), mData.getPath(), "play");
						item.setAction(d);
					}
					
					items.set(9, item);
					listAdapter.notifyDataSetChanged();
				}
				break;
			}
			case PLAY_VIDEO_REQ : {
				if (resultCode == Activity.RESULT_OK) {
					Uri uri = data.getData();
					if (uri == null || uri.toString().equals("")) {
						TectileUtil.showLog(TAG, "URI is null");
						return;
					}
					
					// Videos from picasa provider URIs are turned away with a toast and the row
					// stays as it was.
					if (uri.toString().contains("provider/picasa")) {
						TectileUtil.showLog(TAG, "Picasa's video can't play");
						Toast.makeText(getApplicationContext(), getString(R.string.unsupported_file), Toast.LENGTH_LONG).show();
						return;
					}
					
					MediaData mData = TectileUtil.getMediaData(this, uri);
					
					String actName = getResources().getString(R.string.Play_video);
					TectileUtil.showLog(TAG, "actName : " + actName);
					TectileData item = new TectileData(actName, mData.getName());
					Action d = new Action(Action.PLAY_VIDEO_ID, mData.getName(), mData.getPath(), "");
					item.setAction(d);
					
					items.set(10, item);
					listAdapter.notifyDataSetChanged();
				}
				break;
			}
			case VIEW_IMAGE_REQ : {
				if (resultCode == Activity.RESULT_OK) {
					Uri uri = data.getData();
					TectileUtil.showLog(TAG, "MrGo - URI" + uri);
					if (uri == null || uri.toString().equals("")) {
						TectileUtil.showLog(TAG, "URI is null");
						return;
					}
					
					String actName = getResources().getString(R.string.View_image);
					TectileUtil.showLog(TAG, "actName : " + actName);
					
					MediaData mData = TectileUtil.getMediaData(this, uri);
					TectileData item = new TectileData(actName, mData.getName());
					Action d;
					// For picasa provider images the content URI itself is stored in place of a
					// file path.
					if (uri.toString().contains("provider/picasa")) {
						TectileUtil.showLog(TAG, "Picasa's image");
						d = new Action(Action.VIEW_IMAGE_ID, mData.getName(), uri.toString());
					} else {
						TectileUtil.showLog(TAG, "Phone image");
						d = new Action(Action.VIEW_IMAGE_ID, mData.getName(), mData.getPath());
					}
					item.setAction(d);
					
					items.set(11, item);
					listAdapter.notifyDataSetChanged();
				}
				break;
			}
			// The flash row never starts an activity; its value arrives through DIALOG_FLASH
			// instead.
			case FLASH : 
				break;
			}
		}

	@Override
	public void onDialogDismiss(int item_index, String[] param) {
		String actName, dbg = "";
		int index = 0, index2 = 0;
		TectileData item = null;
		Action d = null;
		
		// Joins the parameters into one string for the log only.
		for (int i = 0; i < param.length; i++) {
			dbg += param[i] + " , ";
		}
		TectileUtil.showLog(TAG, "onDialogDismiss() " + item_index + " > " + dbg);
		
		switch (item_index) {
		case DIALOG_SHOW_A_MEMO : {
			TectileUtil.showLog(TAG, "DIALOG_SHOW_A_MEMO()");
			actName = getResources().getString(R.string.show_a_memo);
			// An empty memo leaves row 4 as it was.
			if (param[1] == null || param[1].equals("")) {
				TectileUtil.showLog(TAG, "Message is null");
				return;
			}
			item = new TectileData(actName, param[1]);
			d = new Action(Action.SHOW_A_MEMO_ID, param[1]);
			index = 4;
			break;
		}
		case DIALOG_SHARE_A_CONTACT : {
			TectileUtil.showLog(TAG, "DIALOG_SHARE_A_CONTACT()");
			
			String[] listItems = getResources().getStringArray(R.array.select_share_a_contact_item);
	        // The first choice opens the contacts picker and sets neither item nor d, so the tail
	        // returns without changing the row.
	        if (param[1].equals(listItems[0])) {
	        	TectileUtil.showLog(TAG, "[1]");
	        	Intent intent = new Intent(Intent.ACTION_PICK, 
	                						ContactsContract.Contacts.CONTENT_URI);
	            intent.setType( ContactsContract.Contacts.CONTENT_TYPE );
	            
	            startActivityForResult(intent, CONTACT_PICKER_REQ);
	        } else {
	        	TectileUtil.showLog(TAG, "[2]");
	        	if (Build.VERSION.SDK_INT >= 14) {
        			// Builds the row from the device owner's profile vCard; if no profile contact
        			// exists, the user sees a toast and row 3 stays as it was.
        			item = TectileUtil.makeTectileDataFromVcard(this, ContactsContract.Profile.CONTENT_URI);
        			
        			if (item == null) {
        				Toast.makeText(this, getString(R.string.no_me_contact), Toast.LENGTH_SHORT).show();
        				return;
        			}
	        	}
	            
	        	actName = getResources().getString(R.string.share_a_contact);
	        	
	        	index2 = 3;
	        	// The Action is taken from the item built from the vCard, and both go into row 3.
	        	d = item.getAction();
	        	
	        	index = index2;
			}
			break;
		}
		case DIALOG_FLASH : {
			TectileUtil.showLog(TAG, "DIALOG_FLASH()" + param[0] + " , " + param[1]);
			actName = getResources().getString(R.string.flash);
			item = new TectileData(actName, param[1]);
			
			index = 12;
			
			String[] flashItems = getResources().getStringArray(R.array.select_flash_item);
			// The flash mode is stored as the position of the chosen label, so picking the second
			// entry stores "1"; if no label matches, d stays null and the row does not change.
			for (int i = 0; i < flashItems.length; i++) {
				if (param[1].equals(flashItems[i])) {
					d = new Action(Action.FLASH_ID, Integer.toString(i));
					break;
				}
			}
			
			break;
		}
		case DIALOG_PLAY_MUSIC : {
			TectileUtil.showLog(TAG, "DIALOG_PLAY_MUSIC()");
			if (param[1] == null || param[1].equals("")) {
				TectileUtil.showLog(TAG, "Message is null");
				return;
			}
			
			// The "toggle" value selects the toggle label; any other value gets the Play music
			// label.
			if (param[1].equals("toggle")) {
				actName = getResources().getString(R.string.toggle_music);
			} else {
				actName = getResources().getString(R.string.Play_music);
			}
			TectileUtil.showLog(TAG, "actName : " + actName);
			
			String paramNone = getResources().getString(R.string.none);
			item = new TectileData(actName, paramNone);
			// Row 9 is set right away with an empty name and path and the mode at parameter 2; the
			// audio picker result then fills in the name and path.
			d = new Action(Action.PLAY_MUSIC_ID, "", "", param[1]);
			index = 9;
			
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);			
			intent.setType("audio/*");
			startActivityForResult(intent, PLAY_A_MUSIC_REQ);
			break;
		}
		}
		
		// Dialog paths that did not produce both a row and an Action leave items as they were.
		if (d == null || item == null)
			return;
		
		item.setAction(d);
		items.set(index, item);
		listAdapter.notifyDataSetChanged();
	}
}
