/*
 * Runs the actions stored on a scanned NFC tag and records what ran. handleIntent turns the
 * intent's NDEF messages into a list of Action objects and posts a background-start message. The
 * handler then runs every background action at once and the rest one at a time, each foreground
 * message performing one action and re-posting itself ACTION_INTERVAL later. performAction records
 * each action in mArrayAction and routes it by id to the settings, phone or SNS handler. When the
 * list empties, savePerformedResult writes the records with the task name to a file and starts
 * TectileIntentService.
 */
package com.samsung.tectiles2;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.Window;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

public class ReadTagActivity extends Activity {

	private static final String TAG = "ReadTagActivity";
    /**
     * Delay in milliseconds between two foreground actions.
     */
    private static final long ACTION_INTERVAL = 3000;
    public static final int MESSAGE_FOREGROUND_ACTION_START = 0x1000;
	public static final int MESSAGE_FINISH_ACTIVITY = 0x1001;
	public static final int MESSAGE_BACKGROUND_ACTION_START = 0x1002;
	private static final int READ_COMPLETE_NOTIFY = 0x1000;

	private SettingActionHandler mSettingsAction;
	private PhoneActionHandler mPhoneAction;
	private SNSActionHandler mSNSAction;

	/**
	 * Pending actions; background ones are removed as they run, and foreground ones are taken from
	 * the front, one per message.
	 */
	private LinkedList<Action> mActionList;
	/**
	 * Static, so every instance of this activity shares it; it is reset to null before each parse.
	 */
	private static String mTaskName = null;
	/**
	 * One record per action performed since the last tag was read, written out by
	 * savePerformedResult.
	 */
	private ArrayList<TectileData> mArrayAction;
	Timer mActionTimer;
	
    /**
     * SNSActionHandler is given this handler; a message with any code other than the three action
     * codes is shown as a toast of the text in obj.
     */
    public Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            TectileUtil.showLog(TAG, "handleMessage() "+ msg.what);
            Message tmsg = null;                    
            switch (msg.what) {
	            case MESSAGE_FOREGROUND_ACTION_START:
	        		performForeground();
	                break;
	        	case MESSAGE_FINISH_ACTIVITY:
	        		finishActivity();
	        		break;
	        	case MESSAGE_BACKGROUND_ACTION_START:
	        		performBackground();
	        		// Foreground actions start right after the background pass, with no delay
	        		// before the first one.
	        		if (mActionList.size() > 0) {
	        			tmsg = mHandler.obtainMessage(MESSAGE_FOREGROUND_ACTION_START);
	        			mHandler.sendMessage(tmsg);        			
	        		}
	        		break;
	            default :
	            	String message = (String)msg.obj;
	            	// Texts shorter than two characters, including null, empty and a single space,
	            	// are only logged.
	            	if (message == null || message.equals("") || message.equals(" ") || message.length() <= 1) {
	                    TectileUtil.showLog(TAG, "handle message is null");
	            	}
	            	else {
		            	Toast.makeText(ReadTagActivity.this, (String) msg.obj, Toast.LENGTH_SHORT).show();
	            	}
            }
        }
    };

	private void handleIntent(Intent intent) {
		String type = intent.getType();

        TectileUtil.showLog(TAG, "handleIntent() called."+"type = "+type);
        
        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        
		if (rawMsgs == null || rawMsgs.length == 0) {
            TectileUtil.showLog(TAG, "NDEF is null.");
			return;
		}	
		if (rawMsgs != null) {
			
	        TectileUtil.showLog(TAG, "rawMsgs.length = "+rawMsgs.length);

	        NdefMessage[] msgs = new NdefMessage[rawMsgs.length];
			mTaskName = null;
			// Each message's parse replaces mActionList and mTaskName, so with several messages
			// only the last one's actions and task name are kept.
			for (int i=0; i<rawMsgs.length; i++) {
				msgs[i] = (NdefMessage)rawMsgs[i];
				
				mActionList = NfcMsgHandle.parseTaskMsg(msgs[i]);
				mTaskName = NfcMsgHandle.getTaskName();
		        TectileUtil.showLog(TAG, "detected task name = "+mTaskName);
		        
				TectileUtil.showLog(TAG, "Ndef Message Parsing Done");
			}
		}

		// A tag with no readable actions shows the read-failed toast and closes.
		if (mActionList == null || mActionList.size() == 0) {
			Toast.makeText(this, getResources().getString(R.string.read_tag_failed), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
        
        if (mActionList != null && mActionList.size() != 0) {
            Message tmsg = null;

            AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				
			// Whether music is playing is recorded before any action runs.
			MusicBroadcastReceiver.updateMusicState(mAudioManager.isMusicActive());
            // A tag read while an earlier one's actions are pending replaces them and their record.
            mHandler.removeMessages(MESSAGE_FOREGROUND_ACTION_START);
            mArrayAction.clear();
            if (mActionList.size() > 0) {
            	tmsg = mHandler.obtainMessage(MESSAGE_BACKGROUND_ACTION_START);
            	mHandler.sendMessage(tmsg);
            }
        } else {
        	finish();
        }
	}

    @Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        TectileUtil.showLog(TAG, "onActivityResult() " + requestCode+" , "+resultCode+" , "+data);
		// Every result is passed on to the Facebook authorize callback, whatever the request code.
		FBHandler.getFacebook(this).authorizeCallback(requestCode, resultCode, data);
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
        TectileUtil.showLog(TAG, "onCreate()");

		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.read_tag);

		Intent intent = getIntent();

        TectileUtil.showLog(TAG, "onCreate()" + intent + " , Action : " + intent.getAction());
        
        mTaskName = null;

        // The action handlers and mArrayAction must exist before handleIntent, which clears
        // mArrayAction and posts the message that runs actions.
        mSettingsAction = new SettingActionHandler(this);
        mPhoneAction = new PhoneActionHandler(this);
        mSNSAction = new SNSActionHandler(this, mHandler);
        mArrayAction = new ArrayList<TectileData>();

		handleIntent(intent);
	}
	  
	@Override
    protected void onNewIntent(Intent intent) {
        TectileUtil.showLog(TAG, "onNewIntent()");

		handleIntent(intent);
    }

	/**
	 * Returns true unless the SNS handler reports false; the callers here ignore the result. The
	 * action is recorded before routing, so an id that matches no range is still recorded.
	 */
	private boolean performAction(Action action) {
		boolean ret = true;

        TectileUtil.showLog(TAG, "performAction() id = "+action.getId());

		updateActionList(action);

		// Each handler owns two id ranges defined in Action, and the ranges are tested in this
		// order.
		if ((action.getId() >= Action.WIFI_ID && action.getId() <= Action.SCREEN_TIMEOUT_ID)||
				(action.getId() >= Action.SETTINGS2_BASE && action.getId() <= Action.SETTINGS2_MAX)) {
	        TectileUtil.showLog(TAG,"mSettingsAction");
	        mSettingsAction.perform(action);
		} else if ((action.getId() >= Action.MAKE_A_CALL_ID && action.getId() <= Action.APPLICATION_ID)||
				(action.getId() >= Action.PHONE2_BASE && action.getId() <= Action.PHONE2_MAX)){
	        TectileUtil.showLog(TAG,"mPhoneAction");
	        mPhoneAction.perform(action);
		} else if ((action.getId() >= Action.START_A_GOOGLE_TALK_ID && action.getId() <= Action.MAX_ACTION)||
				(action.getId() >= Action.SNS2_BASE && action.getId() <= Action.SNS2_MAX)){
	        TectileUtil.showLog(TAG,"mSNSAction");

			TectileUtil.showLog(TAG, "[1]");
	        // SNS actions need mobile data or Wi-Fi; with neither, the activity finishes and true
	        // is returned without performing the action.
	        if (!TectileUtil.is3GAvailable(this) && !TectileUtil.isWifiAvailable(this)) {
				Toast.makeText(getApplicationContext(), getString(R.string.check_newtowk_status), Toast.LENGTH_LONG).show();
				finish();
				return ret;
	        }
	        ret = mSNSAction.perform(action);
			TectileUtil.showLog(TAG, "[2]="+ret);
		} else {
	        TectileUtil.showLog(TAG,"Wrong Action = " + action.getId());
		}
		return ret;
	}

    private void updateActionList(Action action) {
        TectileUtil.showLog(TAG, "updateActionList()");

        // internal receives the category string and category receives the action name; TectileData
        // takes them in that order.
        String internal = TectileUtil.getActionCategoryById(this, action.getId());
        String category = TectileUtil.getActionNameById(this, action.getId());
        TectileData tectiles;

		// Application actions store their first parameter instead of a name, and a Play Music
		// action whose third parameter is "toggle" stores the toggle_music label instead.
		if (action.getId() == Action.APPLICATION_ID) {
			tectiles = new TectileData(internal, action.getParam(0));
		} else if (action.getId() == Action.PLAY_MUSIC_ID) {
			if (action.getParam(2).equals("toggle")) {
				tectiles = new TectileData(internal, getResources().getString(R.string.toggle_music), action.getString(this));
			} else {
				tectiles = new TectileData(internal, category, action.getString(this));
			}
		} else {
			tectiles = new TectileData(internal, category, action.getString(this));
		}
		
		mArrayAction.add(tectiles);
	}
	
	private void performBackground() {
        TectileUtil.showLog(TAG, "performBackground()");
        int idx=0;
        // The index advances only when an element is kept, because removing at idx shifts the next
        // element into that slot; for example, [bg, fg, bg] runs both bg actions and leaves [fg].
        while (idx < mActionList.size()) {
        	Action action = mActionList.get(idx);
        	if (action != null) {
            	if (action.isBackground()) {
            		performAction(action);
            		mActionList.remove(idx);
            	} else {
            		idx++;
            	}
        	} else { // null action
        		idx++;
        	}
        }

		// All background activities are done here.
		// or there's no activity. Just finish activity.
		if (mActionList.size() == 0) {
			savePerformedResult();
			finish();
		}
	}
	
	public void finishActivity() {
	    TectileUtil.showLog(TAG, "finishActivity() Actions = "+mActionList.size());
		// The activity stays open while actions remain or while the SNS handler wants Facebook or
		// Glympse kept open.
		if (mActionList.size() ==0 && !mSNSAction.isFBStayOpen()&& !mSNSAction.isGlympseStayOpen()) {
	        TectileUtil.showLog(TAG, "All is done.");
			finish();
		}
	}
	
	private void performForeground() {
	    TectileUtil.showLog(TAG, "performForeground()" + " Actions = "+mActionList.size());
        int i = 0;

        if (mActionList.size() > 0) {
        	// Actions leave the list before they run, so the size check counts only those still
        	// waiting.
        	Action action = mActionList.removeFirst();

        	ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            // Of the ten most recent tasks, the first whose top activity is in this package is
            // brought to the front before the action runs.
            List< ActivityManager.RunningTaskInfo >  taskinfo = am.getRunningTasks(10);
            for ( i = 0; i < taskinfo.size(); i++) { 
                ComponentName top = taskinfo.get(i).topActivity; 
                String strPackage = top.getPackageName();
                top.getClassName();
                if (getPackageName().equals(strPackage)) {
                	TectileUtil.showLog(TAG, strPackage+" - move to front - "+taskinfo.get(i));
	                am.moveTaskToFront(taskinfo.get(i).id, 0);            	
	                break;
                }
            }

	        performAction(action);
            // The next step is posted whatever the result; with two foreground actions they run at
            // 0 s and 3 s, and the empty-list pass at 6 s saves the record.
            Message tmsg = mHandler.obtainMessage(MESSAGE_FOREGROUND_ACTION_START);
			mHandler.sendMessageDelayed(tmsg, ACTION_INTERVAL);
        } else {
        	TectileUtil.showLog(TAG, "All actions are performed.");
        	// Saves the record, then leaves the decision to close to finishActivity, which may
        	// keep the activity open for the SNS handler.
        	mHandler.removeMessages(MESSAGE_FOREGROUND_ACTION_START);
        	savePerformedResult();
        	finishActivity();
        }
	}

	private void savePerformedResult() {
		
	    TectileUtil.showLog(TAG, "setPerformedRuseltNoti");
	    // The record goes to actlist.dat in the app's private files directory; the service gets
	    // the task name followed by the was_executed string.
	    String filePath = this.getFilesDir() + "/actlist.dat";
	    ActionFileHandler.write(filePath, mTaskName, mArrayAction);
	    
		Intent intent = new Intent(this, TectileIntentService.class);
		intent.putExtra("content", mTaskName+" "+this.getResources().getString(R.string.was_executed));
		startService(intent);
	}

	public void onBackPressed() {
	    TectileUtil.showLog(TAG, "onBackPressed()");
		finish();
	}
	
	@Override
	protected void onStart() {
	    TectileUtil.showLog(TAG, "onStart()");
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
	    TectileUtil.showLog(TAG, "onRestart()");
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
	    TectileUtil.showLog(TAG, "onResume()");
	    super.onResume();
	}
	
	@Override
	protected void onPause() {
	    TectileUtil.showLog(TAG, "onPause()");
	    super.onPause();
	}
	
	@Override
	protected void onStop() {
		TectileUtil.showLog(TAG, "onStop()");
		super.onStop();
	}
		
	@Override
  	protected void onDestroy() {
		TectileUtil.showLog(TAG, "onDestroy()");
		// Pending foreground steps are dropped so no action runs after the activity is gone.
		mHandler.removeMessages(MESSAGE_FOREGROUND_ACTION_START);
    	super.onDestroy();        
  	}

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        TectileUtil.showLog(TAG, "onConfigurationChanged() : "+newConfig.orientation);
        super.onConfigurationChanged(newConfig);
        
        // Shows a toast naming the new orientation; any other orientation value shows nothing.
        if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE) {
                Toast.makeText(this, "landscape", Toast.LENGTH_SHORT).show();
        } else if (newConfig.orientation == android.content.res.Configuration.ORIENTATION_PORTRAIT) {
                Toast.makeText(this, "portrait", Toast.LENGTH_SHORT).show();
        }
    }


}
