/*
 * Lets the user write a stored task, or one of its actions, to an NFC tag, and optionally lock the
 * tag afterwards. onCreate loads the actions from TectileSQLite using the intent extras and wires
 * up the read-only checkbox. onResume turns on foreground dispatch and onPause turns it off, so a
 * tag tapped while the screen is showing comes back through onNewIntent. writeTag writes one NDEF
 * message built by NfcMsgHandle, then, if the static mReadOnly flag is set, makeReadOnly sends a
 * fixed sequence of APDUs over IsoDep.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

public class WriteTagActivity extends Activity implements TectileDialogListener {
	private static final String TAG = "WriteTagActivity";
	private NfcAdapter nfc;
	/**
	 * Read from the "TaskIndex" extra; used both as the database key for the actions and as the
	 * task passed to NfcMsgHandle.buildTaskMsg.
	 */
	private String TaskName;
	private ArrayList<Action> mActionList = new ArrayList<Action>();
	private CheckBox mCheckBox;
	/**
	 * Static, so it is shared by every instance of this activity; onCreate resets it to false, the
	 * checkbox listener sets it, and writeTag reads it after the NDEF write.
	 */
	private static boolean mReadOnly;
	
	LayoutInflater mInflater = null;
	
	/**
	 * Returns true only when an adapter exists and is enabled; otherwise it shows the matching
	 * dialog, which onCreateDialog builds.
	 */
	private boolean checkNFCIsOn() {
		boolean result = false;
		NfcAdapter nfc = NfcAdapter.getDefaultAdapter(this);
		
		if (nfc == null) {
			showDialog(TectileUtil.DIALOG_NFC_NO_SUPPORT);
		}
		else if(!nfc.isEnabled()) {
			showDialog(TectileUtil.DIALOG_NFC_OFF);
		}
		else {
			result=true;
		}
		return result;
	}
	
	/**
	 * Only the two NFC dialog ids get a dialog; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		TectileUtil.showLog(TAG, "onCreateDialog() " + id);
		
		Dialog dialog = null;
		
		switch (id) 
		{
			case TectileUtil.DIALOG_NFC_OFF:
			case TectileUtil.DIALOG_NFC_NO_SUPPORT:
				dialog = TectileUtil.buildNfcDialog(this, id);
				break;		
		}

		return dialog;
	}
	
	private AnimationDrawable writeAnimation;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.write_tag);
		
		ImageView write_image = (ImageView)this.findViewById(R.id.write_animation_image);
		
		writeAnimation = (AnimationDrawable) write_image.getBackground();
		// Posting with zero delay runs start() after onCreate returns, once the message loop
		// reaches it, instead of while the layout is still being set up.
		new Handler().postDelayed(new Runnable(){
            public void run() {
            	writeAnimation.start();
            }
       }, 0);
		
		// The result is ignored here; the call exists only to show the NFC dialog when NFC is
		// missing or off.
		checkNFCIsOn();
		
		mCheckBox = (CheckBox)this.findViewById(R.id.read_only_checkbox);
		mReadOnly = false;
		if (mCheckBox != null) {
			mCheckBox.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() 
			{
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
				{
					TectileUtil.showLog(TAG, "isChecked()" + mCheckBox.isChecked());
					
					// Checking the box sets the flag and shows a notice dialog; unchecking only
					// clears the flag.
					if (mCheckBox.isChecked()) {
						
						mReadOnly = true;
						TectileDialogCreator dialogC = new TectileDialogCreator(WriteTagActivity.this, 
								WriteTagActivity.this, getString(R.string.notice),
								Action.WriteTag_Readonly_dialog);
						
						Dialog dialog = dialogC.readonly_dialog();
						
						dialog.show();
					}
					else {
						mReadOnly = false;
					}
				}
				
			});
		}
		
		TectileSQLite dbHandle = TectileSQLite.getDBHandle(this);
		Intent act = getIntent();
		
		TaskName = act.getStringExtra("TaskIndex");
		
		// A missing extra yields 0, which takes the single-action branch below, not the whole-task
		// branch.
		int ActionId = act.getIntExtra("ActionIndex", 0);
		
		TectileUtil.showLog(TAG, "onCreate() - WriteTagActivity mTaskIndex : " + TaskName + " ActionId : " + ActionId);
		
		Button cancelButton = (Button) findViewById(R.id.cancel_button);
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TectileUtil.showLog(TAG, "onClick() - cancelButton");
				finish();
			}
		});
		
		ActionBar bar = getActionBar();
		TectileUtil.makeCustomActionBar(this, bar, getResources().getString(R.string.write_to_tag));
		
		// A negative id means the whole task: every action stored under TaskName is loaded.
		if(ActionId < 0){
			TectileUtil.showLog(TAG, "for a Task : " + TaskName);
			mActionList = dbHandle.GetActions(TaskName);
			TectileUtil.showLog(TAG, "List Size = " + mActionList.size());
		}else{
			TectileUtil.showLog(TAG, "for only an action");
			Action action;
			// Application actions are looked up with the extra application name as well, since the
			// id alone does not select one.
			if(ActionId == Action.APPLICATION_ID){
				String AppName = act.getStringExtra("ApplicationIndex");
				action = dbHandle.GetAction(TaskName, ActionId, AppName);
			}else
				action = dbHandle.GetAction(TaskName, ActionId);
			
			// If the lookup fails the list stays empty, and writeTag still builds a message from
			// that empty list.
			if(action != null)
				mActionList.add(action);
			else
				TectileUtil.showLog(TAG, "Wrong");
		}
		// The handle is closed once loading is done; from here on only mActionList is used.
		dbHandle.closeDBHandle(this);
		
		nfc = NfcAdapter.getDefaultAdapter(this);
		
	}
	
	public void handleActionBarClick(View v) {
		finish();
	}
	
	/**
	 * With foreground dispatch enabled in onResume, tapped tags arrive here; a FormatException
	 * from writeTag is only logged.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		
		TectileUtil.showLog(TAG, "onNewIntent");
		if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(intent.getAction())) {
			TectileUtil.showLog(TAG, "Tag discovered - writing");
			try {
				writeTag(intent);
			} catch (FormatException e) {
				TectileUtil.showLog(TAG, "FormatException occurred");
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Foreground dispatch must be turned off before the activity leaves the foreground.
	 */
	public void onPause() {
		TectileUtil.showLog(TAG, "onPause");
		// Unregister callback; onResume registers it again
		if (nfc != null) {
			nfc.disableForegroundDispatch(this);
		}
		TectileUtil.showLog(TAG, "Disabled NFC foreground dispatch");
		super.onPause();
	}
	
	public void onResume() {
		TectileUtil.showLog(TAG, "onResume");
		super.onResume();
		
		nfc = NfcAdapter.getDefaultAdapter(this);
		
		if (nfc != null) {
			if (nfc.isEnabled()) {
				IntentFilter discovery = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
				IntentFilter[] intentFiltersArray = new IntentFilter[] {discovery};
				
				// SINGLE_TOP with CLEAR_TOP makes the tag intent reach this existing instance
				// through onNewIntent, so the loaded list and flag are kept.
				Intent intent = new Intent(this, getClass()).addFlags(
						Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
				
				PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
				
				// Null tech lists mean any tag that matches the ACTION_TAG_DISCOVERED filter is
				// dispatched here.
				nfc.enableForegroundDispatch(this, pendingIntent, intentFiltersArray, null);
				TectileUtil.showLog(TAG, "Enabled NFC foreground dispatch");
			}
		}
		
	}

	/**
	 * Required by TectileDialogListener; this activity needs no result from the dialog.
	 */
	@Override
	public void onDialogDismiss(int item_index, String[] selected_app) {
		
	}
	
	/**
	 * Exact string match against the tag's tech list; for example, a list of
	 * {"android.nfc.tech.IsoDep", "android.nfc.tech.Ndef"} asked for "android.nfc.tech.IsoDep"
	 * returns true at the first entry.
	 */
	private boolean hasTech(Tag tag, String theTech) {
       TectileUtil.showLog(TAG, "hasTech() : " + theTech + " tag = " + tag);
       boolean retVal = false;
       String[] techList = tag.getTechList();
       //Search for theTech in techlist
       for (String tech : techList) {
           TectileUtil.showLog(TAG, tech);
           if (tech.equals(theTech)) {
               retVal = true;
               break;
           }
       }
       return retVal;
    }

	/**
	 * Sends five APDUs in a fixed order over one IsoDep connection. Each one must return the
	 * expected two-byte status, or the connection is closed and false is returned, so the later
	 * steps never run after a failure. Returns true only when all five succeed.
	 */
	private boolean makeReadOnly(Tag tagFromIntent) {
		
		TectileUtil.showLog(TAG, "makeReadOnly()");
		
		IsoDep isoDep = IsoDep.get(tagFromIntent);
		
		try {
			isoDep.connect();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
		// SELECT by name (INS 0xA4, P1 0x04) with a 7-byte AID and Le 0x00.
		byte[] app_select = {
				0x00, // CLA Class
				(byte) 0xA4, // INS Instruction
				0x04, // P1 Parameter 1
				0x00, // P2 Parameter 2
				0x07, // Lc field
				(byte) 0xD2, 0x76, 0x00, 0x00, (byte) 0x85, 0x01, 0x01, // AID
				0x00 // Le field
		};
		
		byte[] rsp = null;
		try {
			rsp = isoDep.transceive(app_select);
		} catch (IOException e1) {
			e1.printStackTrace();
			// No status word came back, so the check below fails this step.
			rsp = new byte[2];
		}
		
		TectileUtil.showLog(TAG, "[1] : "
				+ String.format("0x%x ", rsp[0]) + " , "
				+ String.format("0x%x ", rsp[1]));
		
		// Success is the ISO 7816 status word 0x90 0x00; the zero-filled array from a failed
		// transceive never matches.
		if (rsp.length < 2 || rsp[0] != (byte) 0x90 || rsp[1] != 0x00)
		{
			try {
				isoDep.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return false;
		}
		
		// SELECT by file identifier; P2 0x0C asks for no response data, so only the status word
		// comes back.
		byte[] cc_select = {
				0x00, // CLA Class
				(byte) 0xA4, // INS Instruction
				0x00, // P1 Parameter 1
				0x0C, // P2 Parameter 2
				0x02, // Lc field
				(byte) 0xE1, 0x03 // file identifier of the CC file
		};
		
		try {
			rsp = isoDep.transceive(cc_select);
		} catch (Exception e) {
			e.printStackTrace();
			rsp = new byte[2];
		}
		
		TectileUtil.showLog(TAG, "[2] : "
				+ String.format("0x%x ", rsp[0]) + " , "
				+ String.format("0x%x ", rsp[1]));
		
		if (rsp.length < 2 || rsp[0] != (byte) 0x90 || rsp[1] != 0x00)
		{
			try {
				isoDep.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return false;
		}
		
		byte[] update_binary = null;
		
		try {
			// UPDATE BINARY on the file selected in the previous step: P1 and P2 give offset
			// 0x000E, and Lc 0x01 says one byte, 0xFF, is written there.
			update_binary = new byte[]{ 
					0x00, // CLA Class
					(byte) 0xD6, // INS Instruction
					0x00, // P1 Parameter 1
					0x0E, // P2 Parameter 2
					0x01, // Lc field
					(byte) 0xFF
					};
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			rsp = isoDep.transceive(update_binary);
		} catch (IOException e1) {
			e1.printStackTrace();
			rsp = new byte[2];
		}
		
		TectileUtil.showLog(TAG, "[3] : "
				+ String.format("0x%x ", rsp[0]) + " , "
				+ String.format("0x%x ", rsp[1]));
		
		if (rsp.length < 2 || rsp[0] != (byte) 0x90 || rsp[1] != 0x00)
		{
			try {
				isoDep.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return false;
		}
		
		byte[] change_file_settings = null;
		
		try {
			// Class byte 0x90 with INS 0x5F; the data is four bytes, the first being the file
			// number 0x01.
			change_file_settings = new byte[]{ 
					(byte) 0x90, // CLA Class
					(byte) 0x5F, // INS Instruction
					0x00, // P1 Parameter 1
					0x00, // P2 Parameter 2
					0x04, // Lc field
					0x01, // file number
					0x00,
					(byte) 0xFF,
					(byte) 0xEF,
					0x00 // Le field
					};
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		try {
			rsp = isoDep.transceive(change_file_settings);
		} catch (IOException e1) {
			e1.printStackTrace();
			rsp = new byte[2];
		}
		
		TectileUtil.showLog(TAG, "[4] : "
				+ String.format("0x%x ", rsp[0]) + " , "
				+ String.format("0x%x ", rsp[1]));
		
		// These commands are checked against 0x91 0x00, not 0x90 0x00.
		if (rsp.length < 2 || rsp[0] != (byte) 0x91 || rsp[1] != 0x00)
		{
			try {
				isoDep.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return false;
		}
		
		// Same command as step four, but for file number 0x02.
		change_file_settings = new byte[]{ 
				(byte) 0x90, // CLA Class
				(byte) 0x5F, // INS Instruction
				0x00, // P1 Parameter 1
				0x00, // P2 Parameter 2
				0x04, // Lc field
				0x02, // file number
				0x00,
				(byte) 0xFF,
				(byte) 0xEF,
				0x00 // Le field
				};
		
		try {
			rsp = isoDep.transceive(change_file_settings);
		} catch (Exception e) {
			e.printStackTrace();
			rsp = new byte[2];
		}
		
		TectileUtil.showLog(TAG, "[5] : "
				+ String.format("0x%x ", rsp[0]) + " , "
				+ String.format("0x%x ", rsp[1]));
		
		if (rsp.length < 2 || rsp[0] != (byte) 0x91 || rsp[1] != 0x00)
		{
			try {
				isoDep.close();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
			return false;
		}
		
		try {
			isoDep.close();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return true;
	 }
	
	/**
	 * Writes the message, then closes the NDEF connection before any read-only step. Every early
	 * exit closes the connection, and all except the null checks show the failure toast.
	 */
	public void writeTag(Intent intent) throws FormatException {
		String action = intent.getAction();
		
		TectileUtil.showLog(TAG, "writeTag() action : " + action);
		Tag tagFromIntent = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
		
		if(tagFromIntent == null){
			TectileUtil.showLog(TAG, "Invalid Tag");
			return;
		}
		
		// Null when the tag does not support NDEF; nothing is written then.
		Ndef ndefInstance = Ndef.get(tagFromIntent);
		
		if(ndefInstance == null){
			TectileUtil.showLog(TAG, "Invalid Ndef");
			return;
		}
		
		
		try {
			ndefInstance.connect();
			
			if(!ndefInstance.isWritable()){
				
				TectileUtil.showLog(TAG, "Ndef is not writable.");
				Toast.makeText(this, getResources().getString(R.string.write_tag_failed), Toast.LENGTH_SHORT).show();
				ndefInstance.close();
				return;
			}
			// Null from buildTaskMsg is treated as a write failure.
			NdefMessage ndefmsg = NfcMsgHandle.buildTaskMsg(TaskName, mActionList);
			
			if(ndefmsg == null){
				Toast.makeText(this, getResources().getString(R.string.write_tag_failed), Toast.LENGTH_SHORT).show();
				ndefInstance.close();
				return;
			}

			// The size check uses the serialized message length; for example, a 200-byte message
			// against a limit of 144 would stop here without writing anything.
			if(TectileUtil.TECTILE_MAX_DATA_SIZE < ndefmsg.toByteArray().length){
				TectileUtil.showLog(TAG, "Ndef message to write is over size("
										+ ndefmsg.toByteArray().length 
										+ " bytes)");
				Toast.makeText(this, getResources().getString(R.string.write_tag_failed), Toast.LENGTH_SHORT).show();
				ndefInstance.close();
				return;
			}
			
			ndefInstance.writeNdefMessage(ndefmsg);
			
		} catch (IOException e) {
			TectileUtil.showLog(TAG, "IOException while writing");
			Toast.makeText(this, getResources().getString(R.string.write_tag_failed), Toast.LENGTH_SHORT).show();
			if(ndefInstance != null){
				try {
					ndefInstance.close();
				} catch (IOException ee) {
					TectileUtil.showLog(TAG, "Error closing tag...");
				}
				return;
			}
		}
		
		if(ndefInstance != null){
			try {
				ndefInstance.close();
			} catch (IOException e) {
				TectileUtil.showLog(TAG, "Error closing tag...");
			}
		}
		
		// This runs only after the NDEF connection is closed, because makeReadOnly opens its own
		// IsoDep connection and a tag allows only one connected technology at a time.
		if(mReadOnly){
			TectileUtil.showLog(TAG, "Make NFC Tag read only.");
			
			// If the tag lacks IsoDep, makeReadOnly is not called; either failure shows the
			// read-only failure toast even though the data was already written.
			if(hasTech(tagFromIntent, "android.nfc.tech.IsoDep") && makeReadOnly(tagFromIntent)){
				Toast.makeText(this, getResources().getString(R.string.write_tag_succeeded), Toast.LENGTH_SHORT).show();
			}
			else{
				Toast.makeText(this, getResources().getString(R.string.write_tag_readonly_failed), Toast.LENGTH_SHORT).show();
			}
		}
		else {
			Toast.makeText(this, getResources().getString(R.string.write_tag_succeeded), Toast.LENGTH_SHORT).show();
		}
	}
}
