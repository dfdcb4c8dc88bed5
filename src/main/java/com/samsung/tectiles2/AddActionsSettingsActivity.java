/*
 * Builds a grouped list of device-setting actions (Wi-Fi, Bluetooth, silent mode, volume,
 * ringtones, brightness, screen timeout, driving mode) and lets the user edit and check rows
 * before saving the checked ones to a task in the database. The volume, ringtone, brightness and
 * timeout rows start from the current system settings, while the others start from fixed labels. A
 * row click either opens the system ringtone picker, whose answer returns through
 * onActivityResult, or calls showDialog with the row position, so dialog ids double as list
 * positions. TectileDialogCreator builds the dialogs, and the chosen values come back through
 * onDialogDismiss, which rebuilds that row's TectileData and Action; the last Wi-Fi choice lives
 * in fields shared by onCreateDialog, onPrepareDialog and onDialogDismiss. Rows and check states
 * survive recreation through onSaveInstanceState, and Done writes each checked row's Action under
 * the task name from the launching Intent.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements TectileDialogListener and passes itself into each TectileDialogCreator; the values a
 * dialog produces come back through onDialogDismiss, keyed by the dialog id.
 */
public class AddActionsSettingsActivity extends Activity implements TectileDialogListener {
    private static final String TAG = "AddActionsSettingsActivity";
    /**
     * Rows in display order. Header rows (view type 0) sit at positions 0, 3, 8 and 11, and each
     * setting row sits at the position equal to its DIALOG_* id. onDialogDismiss and
     * onActivityResult rely on this when they replace a row with items.set(id, ...).
     */
    ArrayList<TectileData> items;
    TectileGroupListAdapter mAdapter;
    /**
     * Check states restored from the saved Bundle. This is null on a fresh start and is handed to
     * the adapter as is; onSaveInstanceState rebuilds it from the adapter.
     */
    boolean[] checkedItem;
    /**
     * Value of the TaskIndex extra, used as the task key when checked actions are written to the
     * database.
     */
    private String mTaskName;

    LayoutInflater mInflater = null;

    /**
     * Dialog ids, each equal to its row's position in items; 6 and 7 are also the request codes of
     * the two ringtone pickers. Header positions 0, 3, 8 and 11 have no constant.
     */
    private static final int DIALOG_WIFI_SETTING = 1;
    private static final int DIALOG_BT_SETTING = 2;
    private static final int DIALOG_SILENT_MODE_SETTING = 4;
    private static final int DIALOG_VOLUME_SETTING = 5;
    private static final int DIALOG_RINGTONE_SETTING = 6;
    private static final int DIALOG_NOTI_SETTING = 7;
    private static final int DIALOG_BRIGHTNESS_SETTING = 9;
    private static final int DIALOG_SCREEN_SETTING = 10;
    private static final int DIALOG_DRIVING_MODE_SETTING = 12;
    
    /**
     * Last Wi-Fi dialog choice as the index of the on/off label. The value -1 means no choice yet,
     * and onCreateDialog turns it into 0 on first show. onDialogDismiss writes it, and it is read
     * when the dialog is built or prepared.
     */
    private int wifiOnoff = -1;
    /**
     * Access-point fields that prefill the Wi-Fi dialog. wifiSecurity is a spinner index, which
     * onPrepareDialog sets to 0 for none, 1 for WPA-PSK, 2 for WPA-EAP and 3 for IEEE 802.1X.
     */
    private boolean wifiConnectAP = false;
    private String wifiSSID = "";
    private int wifiSecurity = 0;
    private String wifiPassword = "";
    
    private String activityName;
    
    /**
     * Done label of the custom action bar; it stays disabled while no row is checked.
     */
    private TextView doneButton;

    /**
     * Returns the localized On label when the system brightness mode is automatic, otherwise Off.
     * If the setting is missing, the stack trace is printed and mode stays 0, the manual mode
     * value, so the result is Off.
     */
    private String getBrightnessMode() {
        int mode = 0;
        String onoff = getResources().getString(R.string.off);
        try {
            mode = Settings.System.getInt(getContentResolver(), 
                            Settings.System.SCREEN_BRIGHTNESS_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        if (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC) {
            onoff = getResources().getString(R.string.on);
        }
        return onoff;
    }

    /**
     * Builds the row list only on a fresh start. After recreation, the rows (with any edits the
     * user made) and the check states come from the Bundle written by onSaveInstanceState instead
     * of from the current settings.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TectileUtil.showLog(TAG, "onCreate()");
        setContentView(R.layout.tectiles_normal_list_wo_selector);

        Intent act = getIntent();
        mTaskName = act.getStringExtra("TaskIndex");

        Resources rs = getResources();

        if (savedInstanceState == null) {
            items = new ArrayList<>();
            TectileData header_item;
            header_item = new TectileData(rs.getString(R.string.connectivity));
            header_item.setViewType(0);
            items.add(header_item);
            TectileData data;
            data = new TectileData(rs.getString(R.string.Wi_Fi), getResources()
                            .getString(R.string.on));
            // Wi-Fi, Bluetooth, silent mode and driving mode start from fixed labels with
            // parameter "0", not from the device state, until the user picks a value in their
            // dialog.
            Action action = new Action(Action.WIFI_ID, 1);
            action.setParam(0, Integer.toString(0));
            data.setAction(action);
            items.add(data);
            data = new TectileData(rs.getString(R.string.Bluetooth), getResources()
                            .getString(R.string.on));
            action = new Action(Action.BLUETOOTH_ID, 1);
            action.setParam(0, Integer.toString(0));
            data.setAction(action);
            items.add(data);

            header_item = new TectileData(rs.getString(R.string.sound));
            header_item.setViewType(0);
            items.add(header_item);
            data = new TectileData(rs.getString(R.string.Silent_mode), getResources()
                            .getString(R.string.off));
            action = new Action(Action.SILENT_ID, 1);
            action.setParam(0, Integer.toString(0));
            data.setAction(action);
            items.add(data);

            // Ring and music levels are read as strings, and the action also carries the ring
            // stream's maximum level as its third parameter.
            String ringtoneLv = TectileUtil.getVolumeLevel(this, AudioManager.STREAM_RING);
            String musicLv = TectileUtil.getVolumeLevel(this, AudioManager.STREAM_MUSIC);
            data = new TectileData(rs.getString(R.string.Volume),
                            TectileUtil.getVolumeString(ringtoneLv, musicLv, this));
            action = new Action(Action.VOLUME_ID, ringtoneLv, musicLv,
                            Integer.toString(TectileUtil.getMaxVolumeLevel(this, AudioManager.STREAM_RING)));
            data.setAction(action);
            items.add(data);

            // With no default ringtone set, the row shows the localized Silent label and stores a
            // sentinel content URI instead of a real one. The click handler and onActivityResult
            // compare against the same string.
            Uri uri = RingtoneManager.getActualDefaultRingtoneUri(this,
                            RingtoneManager.TYPE_RINGTONE);
            TectileUtil.showLog(TAG, " : " + uri);
            String tile;
            if (uri == null) {
                tile = getResources().getString(R.string.silent);
                action = new Action(Action.DEVICE_RINGTONE_ID, tile,
                                "content://tectiles/ringtone/silent/0");
            } else {
                tile = TectileUtil.getRingtone(this, uri);
                action = new Action(Action.DEVICE_RINGTONE_ID, tile, uri.toString());
            }
            data = new TectileData(rs.getString(R.string.Device_ring_tone), tile);
            data.setAction(action);
            items.add(data);

            uri = RingtoneManager.getActualDefaultRingtoneUri(this,
                            RingtoneManager.TYPE_NOTIFICATION);
            if (uri == null) {
                tile = getResources().getString(R.string.silent);
                action = new Action(Action.DEVICE_NOTIFICATION_ID, tile,
                                "content://tectiles/ringtone/silent/0");
            } else {
                tile = TectileUtil.getRingtone(this, uri);
                action = new Action(Action.DEVICE_NOTIFICATION_ID, tile, uri.toString());
            }
            data = new TectileData(rs.getString(R.string.Default_notifications), tile);
            data.setAction(action);
            items.add(data);

            header_item = new TectileData(rs.getString(R.string.display));
            header_item.setViewType(0);
            items.add(header_item);

            // Raw SCREEN_BRIGHTNESS value, 0 if the setting is absent. The action stores the index
            // of the current mode label in select_brightness_item together with this level.
            int brightness = Settings.System.getInt(getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS, 0);
            String onoff = getBrightnessMode();
            String[] opts = getResources().getStringArray(R.array.select_brightness_item);
            // The first label equal to the current mode supplies its index as the action's first
            // parameter.
            for (int i = 0; i < opts.length; i++) {
                if (onoff.equals(opts[i])) {
                    action = new Action(Action.BRIGHTNESS_ID, Integer.toString(i),
                                    Integer.toString(brightness));
                    break;
                }
            }
            data = new TectileData(rs.getString(R.string.Brightness),
                            TectileUtil.getBrightnessString(onoff, brightness, this));
            data.setAction(action);
            items.add(data);

            // SCREEN_OFF_TIMEOUT is in milliseconds. Integer division by 1000 gives whole seconds,
            // e.g. 30000 becomes 30, the unit used by the screen dialog's time table.
            int timeout = Settings.System.getInt(getContentResolver(),
                            Settings.System.SCREEN_OFF_TIMEOUT, 0);
            timeout /= 1000;
            data = new TectileData(rs.getString(R.string.Screen_timeout),
                            TectileUtil.getScreenTimeoutString(timeout, this));
            action = new Action(Action.SCREEN_TIMEOUT_ID, Integer.toString(timeout));
            data.setAction(action);
            items.add(data);
            
            header_item = new TectileData(rs.getString(R.string.mode));
            header_item.setViewType(0);
            items.add(header_item);

            data = new TectileData(rs.getString(R.string.driving_mode), getResources()
                            .getString(R.string.off));
            action = new Action(Action.DRIVING_ID, 1);
            action.setParam(0, Integer.toString(0));
            data.setAction(action);
            items.add(data);
        } else {
            // Reads back the list and check array that onSaveInstanceState stored under these same
            // keys.
            items = savedInstanceState.getParcelableArrayList("ParcelData");
            checkedItem = savedInstanceState.getBooleanArray("CheckBox");
        }

        // The adapter owns the live check states, which handleActionBarClick and
        // onSaveInstanceState read back by row index.
        mAdapter = new TectileGroupListAdapter(this, items, 2, checkedItem);
        ListView list = (ListView) findViewById(android.R.id.list);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(m_item_click_listener);

        // Builds the custom bar with Cancel and Done labels, then looks up Done and disables it
        // until a row is checked; the lookup runs after makeCustomActionBar.
        ActionBar bar = getActionBar();
        activityName = rs.getString(R.string.settings);
        TectileUtil.makeCustomActionBar(this, bar, activityName, rs.getString(R.string.cancel), rs.getString(R.string.done));
        doneButton = (TextView) findViewById(R.id.action_bar_text2);
        setActionBarTextStatus();
    }

    @Override
    public void onResume() {
        TectileUtil.showLog(TAG, "onResume()");
        super.onResume();
    }

    @Override
    public void onStart() {
        TectileUtil.showLog(TAG, "onStart()");
        super.onStart();
    }

    @Override
    public void onStop() {
        TectileUtil.showLog(TAG, "onStop()");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        TectileUtil.showLog(TAG, "onDestroy()");
        super.onDestroy();
    }

    /**
     * Ringtone and notification rows open the system picker. Every other position, headers
     * included, goes to showDialog with the position as dialog id, and onCreateDialog returns null
     * for header positions.
     */
    private AdapterView.OnItemClickListener m_item_click_listener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            TextView tv = (TextView) view.findViewById(R.id.text1);
            TectileUtil.showLog(TAG, "onItemClick() : " + position + " : " + tv.getText().toString());

            switch (position) {
                // The picker preselects the row's stored URI, or nothing when the row holds the
                // silent sentinel, and hides the default entry. Request code 6 equals
                // DIALOG_RINGTONE_SETTING, so onActivityResult can route the answer back to this
                // row.
                case 6:
                    Uri curUri = null;
                    TectileData data = items.get(6);
                    String uri = data.getAction().getParam(1);
                    TectileUtil.showLog(TAG, "11111ringtone : " + uri);
                    if (uri.equals("content://tectiles/ringtone/silent/0"))
                        curUri = null;
                    else
                        curUri = Uri.parse(uri);
                    // The current system ringtone is read only for logging; the picker starts from
                    // the row's value, not from the system one.
                    Uri curRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(
                                    AddActionsSettingsActivity.this, RingtoneManager.TYPE_RINGTONE);
                    TectileUtil.showLog(TAG, "ringtone : " + curRingtoneUri);

                    Intent intent1 = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent1.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                                    RingtoneManager.TYPE_RINGTONE);
                    intent1.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
                                    getResources().getString(R.string.Device_ring_tone));
                    intent1.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, curUri);
                    intent1.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
                    startActivityForResult(intent1, 6);
                    break;
                // Same flow for the notification sound, with request code 7, which equals
                // DIALOG_NOTI_SETTING.
                case 7:
                    curUri = null;
                    data = items.get(7);
                    uri = data.getAction().getParam(1);
                    if (uri.equals("content://tectiles/ringtone/silent/0"))
                        curUri = null;
                    else
                        curUri = Uri.parse(uri);
                    Uri curNotiUri = RingtoneManager.getActualDefaultRingtoneUri(
                                    AddActionsSettingsActivity.this, RingtoneManager.TYPE_NOTIFICATION);
                    TectileUtil.showLog(TAG, "notification : " + curNotiUri);
                    Intent intent2 = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
                    intent2.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE,
                                    RingtoneManager.TYPE_NOTIFICATION);
                    intent2.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE,
                                    getResources().getString(R.string.Default_notifications));
                    intent2.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, curUri);
                    intent2.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, false);
                    startActivityForResult(intent2, 7);
                    break;
                default:
                    showDialog(position);
                    TectileUtil.showLog(TAG, "position : " + position);
                    break;
            }
        }
    };

    /**
     * Enables Done exactly when the adapter reports at least one checked row; onCreate calls this
     * once at its end.
     */
    public void setActionBarTextStatus() {
        boolean status = mAdapter.isThereCheckedItem();
        doneButton.setEnabled(status);
    }

    /**
     * Click handler for the action bar labels. Done saves the checked rows and returns RESULT_OK;
     * any other label, such as Cancel, just finishes without setting a result.
     */
    public void handleActionBarClick(View v) {
        switch (v.getId()) {
        case R.id.action_bar_text2: {
            TectileSQLite dbHandle = TectileSQLite.getDBHandle(this);
            int i = 0;
            // i tracks each row's position alongside the for-each loop, because the adapter's
            // check state is looked up by position. A checked row without an action is skipped
            // with a warning.
            for (TectileData data : items) {
                if (mAdapter.isCheckedItem(i)) {
                    TectileUtil.showLog(TAG, "Selected Item : " + data.getData1() + " : "
                                    + data.getData2());
                    if (data.getAction() != null) {
                        boolean ret = dbHandle.UpdateAction(mTaskName, data.getAction());
                        // A false return from UpdateAction is reported as too many actions. The
                        // break leaves the for-each loop, so later checked rows are not written,
                        // and nothing already written is undone here.
                        if (ret == false) {
                            TectileUtil.DisplayToast(this,
                                            this.getString(R.string.Too_many_actions));
                            break;
                        }
                    } else {
                        Log.w(TAG, "action is null");
                    }
                }
                i++;
            }
            // The handle is closed and RESULT_OK is set even after the too-many-actions break.
            dbHandle.closeDBHandle(this);
            setResult(RESULT_OK);
            break;
        }
        default:
            break;
        }
        finish();
    }

    /**
     * Saves the rows and a fresh check array sized to items, copied from the adapter; onCreate
     * reads both back under the same keys.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        TectileUtil.showLog(TAG, "onSaveInstanceState()");
        outState.putParcelableArrayList("ParcelData", items);
        checkedItem = new boolean[items.size()];
        for (int i = 0; i < items.size(); i++) {
            if (mAdapter.isCheckedItem(i)) {
                checkedItem[i] = true;
                TectileUtil.showLog(TAG, "checked item : " + i);
            }
        }
        outState.putBooleanArray("CheckBox", checkedItem);
    }

    /**
     * Refreshes only the Wi-Fi dialog each time it is shown, and only when Wi-Fi is enabled and
     * the stored choice asks to join an access point. Every id then reaches the superclass.
     */
    protected void onPrepareDialog(int id, Dialog dialog) {
        TectileUtil.showLog(TAG, "onPrepareDialog : " + Integer.toString(id));
        switch(id) {
        case DIALOG_WIFI_SETTING:
            ListView listView = (ListView)dialog.findViewById(android.R.id.list);
            EditText ssidEditText  = (EditText)dialog.findViewById(R.id.wifisetting_edittext_ssid);
            CheckBox connectAPCheckBox = (CheckBox)dialog.findViewById(R.id.wifisetting_checkbox_connect_ap);
            Spinner secuSpinner  = (Spinner)dialog.findViewById(R.id.wifisetting_spinner_security);
            EditText passwordEditText  = (EditText)dialog.findViewById(R.id.wifisetting_edittext_password);            

            WifiManager wifiManager;
            wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);

            TectileUtil.showLog(TAG, "************pw: ****");
            if(wifiManager.isWifiEnabled() && wifiConnectAP) {
                                                
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                TectileUtil.showLog(TAG, "wifiInfo : " + wifiInfo.toString());

                // Adopts the current connection when no SSID is stored yet and the connection's
                // SSID, with quotes stripped, differs from it. The stored SSID keeps WifiInfo's
                // quotes, and the password is cleared because it is not taken from the
                // configuration.
                if(wifiSSID != null && wifiSSID.equals("") && wifiInfo.getSSID() != null && !wifiInfo.getSSID().replace("\"","").equals(wifiSSID)) {
                    TectileUtil.showLog(TAG, "onPrepareDialog - WIFI connection is exist and new");
                    
                    wifiSSID = wifiInfo.getSSID();

                   	wifiPassword = "";
                    
                    // Finds the saved configuration with the same SSID, ignoring quotes on both
                    // sides, and maps its key management to the spinner index. The checks run in
                    // order PSK, EAP, 802.1X, so a configuration allowing both PSK and EAP gets 1.
                    // The spinner lookups only feed the log.
                    List<WifiConfiguration> wc = wifiManager.getConfiguredNetworks();
                    int listSize = wc.size();
                    for(int i = 0; i < listSize; i++)
                    {
                    	if(wc.get(i).SSID.replace("\"","").toString().equals(wifiInfo.getSSID().replace("\"","")))
                        {
	                    	if (wc.get(i).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK))
	                    	{
	                    		TectileUtil.showLog(TAG, "key management: " + secuSpinner.getItemAtPosition(1).toString());
	                    		wifiSecurity = 1;
	                    	}
	                    	else if (wc.get(i).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP))
	                    	{
	                    		TectileUtil.showLog(TAG, "key management: " + secuSpinner.getItemAtPosition(2).toString());
	                    		wifiSecurity = 2;
	                    	}
	                    	else if (wc.get(i).allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X))
	                    	{
	                    		TectileUtil.showLog(TAG, "key management: " + secuSpinner.getItemAtPosition(3).toString());
	                    		wifiSecurity = 3;
	                    	}
	                    	else // WifiConfiguration.KeyMgmt.NONE
	                    	{
	                    		TectileUtil.showLog(TAG, "key management: " + wc.get(i).toString());
	                    		wifiSecurity = 0;
	                    	}
	                    		
	                    	// stop at the first matching network
	                    	i = listSize;
                        }
                    }
                    
                } else if (wifiInfo.getSSID() == null && wifiSSID != null && wifiSSID.equals("")) {
                    // No current connection and nothing stored, so every access-point field is
                    // reset.
                    TectileUtil.showLog(TAG, "WIFI connection is not exist and no saved information");
                    
                    TectileUtil.showLog(TAG, "[wifi setting] connect ap false");
            
                    wifiConnectAP = false;
                    wifiSSID = "";
                    wifiSecurity = 0;
                    wifiPassword = "";
                }
                
                // Recomputes the connect flag: true only when the on/off index is not 1 and an
                // SSID is stored. For example, wifiOnoff 0 with SSID "Home" gives true, while
                // wifiOnoff 1 always gives false.
                if(wifiOnoff != 1 && wifiSSID != null && !wifiSSID.equals(""))
            		wifiConnectAP = true;
            	else
            		wifiConnectAP = false;

                TectileUtil.showLog(TAG, "onPrepareDialog() - onoff: " + String.valueOf(wifiOnoff) +
                		", connectAP: " + String.valueOf(wifiConnectAP) + ", SSID: " + wifiSSID +
                		", Sec: " + String.valueOf(wifiSecurity) + ", PW: ****");

                // Setting the opposite value first makes the second call a real change of state,
                // so a checked-change listener on the box, if one is set, runs with the final
                // value.
                connectAPCheckBox.setChecked(!wifiConnectAP);
                connectAPCheckBox.setChecked(wifiConnectAP);
                // wifiOnoff is used directly as the list row to check, so it must be a valid
                // position in the dialog's list.
                listView.setItemChecked(wifiOnoff, true);
                ssidEditText.setText(wifiSSID);
                secuSpinner.setSelection(wifiSecurity);
                passwordEditText.setText(wifiPassword);
            }
            break;
        default:
            break;
        }
        super.onPrepareDialog(id,  dialog);
    }    
    
    /**
     * Android calls this once per id until removeDialog. None of the dialogs read the row's stored
     * action; preselection comes from fixed labels, current settings or the Wi-Fi fields. Ids
     * without a case, such as header positions, get null.
     */
    protected Dialog onCreateDialog(int id) {
        AlertDialog dialog;
        Resources res = getResources();        
        TectileUtil.showLog(TAG, "onCreateDialog() : " + id);
        
        switch (id) {
            case DIALOG_WIFI_SETTING:
                String onoff;
                TectileUtil.showLog(TAG, "[wifi setting] Start Dialog");

                // ON & OFF
                String[] wifiParams = res.getStringArray(R.array.select_bluetooth_item);
                // The on/off labels come from the Bluetooth item array. A wifiOnoff of -1 means
                // there is no previous choice, so it becomes index 0 with no access point before
                // the dialog is built.
                String dialogTitle = res.getString(R.string.Wi_Fi);
                TectileDialogCreator dialogC = new TectileDialogCreator(this, this,
                                dialogTitle, id);
                
                
                if(wifiOnoff == -1) {
                    wifiOnoff = 0;
                    wifiConnectAP = false;            	
                }
                dialog = dialogC.wifiDialog(wifiParams, wifiOnoff, wifiConnectAP, wifiSSID, wifiSecurity, wifiPassword);
                break;
            case DIALOG_BT_SETTING:
                TectileUtil.showLog(TAG, "[BT setting] Start Dialog");
                
                // Preselects the index of the On label in the array, or 0 when it is not found.
                onoff = getResources().getString(R.string.on);
                TectileUtil.showLog(TAG, "[BT setting] onoff = " + onoff);

                String[] btParams = res.getStringArray(R.array.select_bluetooth_item);
                int checked = 0;
                for (int i = 0; i < btParams.length; i++) {
                    TectileUtil.showLog(TAG, i + "  = " + btParams[i]);
                    if (onoff.equals(btParams[i])) {
                        checked = i;
                        break;
                    }
                }
                dialogTitle = res.getString(R.string.Bluetooth);
                TectileDialogCreator dialog3 = new TectileDialogCreator(this, this,
                                dialogTitle, DIALOG_BT_SETTING);
                dialog = dialog3.singleChoiceDialog(btParams, checked);
                break;
            case DIALOG_SILENT_MODE_SETTING:
                // Preselects the index of the Off label, or 0 when it is absent.
                onoff = getResources().getString(R.string.off);

                String[] slientParams = getResources().getStringArray(
                                R.array.select_silent_mode_item);
                checked = 0;
                for (int i = 0; i < slientParams.length; i++) {
                    if (onoff.equals(slientParams[i])) {
                        checked = i;
                        break;
                    }
                }
                dialogTitle = res.getString(R.string.Silent_mode);
                TectileDialogCreator dialog5 = new TectileDialogCreator(this, this,
                                dialogTitle, DIALOG_SILENT_MODE_SETTING);
                dialog = dialog5.singleChoiceDialog(slientParams, checked);
                break;
            case DIALOG_VOLUME_SETTING:
                dialogTitle = res.getString(R.string.Volume);
                TectileDialogCreator dialog2 = new TectileDialogCreator(this, this,
                                dialogTitle, DIALOG_VOLUME_SETTING);
                TectileUtil.showLog(TAG, "onCreateDialog - DIALOG_VOLUME_SETTING");
                // Passes -1 for both volumeDialog arguments.
                dialog = dialog2.volumeDialog(-1, -1);
                break;
            case DIALOG_BRIGHTNESS_SETTING:
                // Preselects the label matching the current brightness mode within the on/off
                // array, and passes the current raw level to the dialog.
                onoff = getBrightnessMode();

                String[] brightParams = res.getStringArray(R.array.select_bluetooth_item);
                checked = 0;
                for (int i = 0; i < brightParams.length; i++) {
                    if (onoff.equals(brightParams[i])) {
                        checked = i;
                        break;
                    }
                }
                dialogTitle = res.getString(R.string.Brightness);
                TectileDialogCreator dialog6 = new TectileDialogCreator(this, this,
                                dialogTitle, DIALOG_BRIGHTNESS_SETTING);
                int brightness = Settings.System.getInt(getContentResolver(),
                                Settings.System.SCREEN_BRIGHTNESS, 0);
                dialog = dialog6.brightnessDialog(brightParams, checked, brightness);
                break;
            case DIALOG_SCREEN_SETTING:
                /*
                 * 15 seconds 30 seconds 60 seconds 120 seconds 300 seconds 600 seconds
                 */
                String[] screenParams = res.getStringArray(R.array.select_screen_timeout_item);

                // Seconds for each entry of select_screen_timeout_item, in the same order. The
                // loop leaves i at the matching index, e.g. 60 seconds gives 2; when the current
                // timeout is not listed, i ends at 6, one past the end.
                int[] timeList = {
                        15, 30, 60, 120, 300, 600
                };
                int timeout = Settings.System.getInt(getContentResolver(),
                                Settings.System.SCREEN_OFF_TIMEOUT, 0);
                timeout /= 1000;
                int i;
                for (i = 0; i < timeList.length; i++) {
                    if (timeList[i] == timeout)
                        break;
                }
                dialogTitle = res.getString(R.string.Screen_timeout);
                TectileDialogCreator dialog7 = new TectileDialogCreator(this, this,
                                dialogTitle, DIALOG_SCREEN_SETTING);
                dialog = dialog7.singleChoiceDialog(screenParams, i);
                break;
                
            case DIALOG_DRIVING_MODE_SETTING:
                // Preselects the index of the Off label in the driving mode array, or 0 when it is
                // absent.
                onoff = getResources().getString(R.string.off);

                String[] drivingParams = res.getStringArray(R.array.select_driving_mode_item);
                checked = 0;
                for (i = 0; i < drivingParams.length; i++) {
                    if (onoff.equals(drivingParams[i])) {
                        checked = i;
                        break;
                    }
                }
                dialogTitle = res.getString(R.string.driving_mode);
                TectileDialogCreator dialog13 = new TectileDialogCreator(this, this,
                                dialogTitle, DIALOG_DRIVING_MODE_SETTING);
                dialog = dialog13.singleChoiceDialog(drivingParams, checked);
                break;
                
            default:
                dialog = null;
        }
        return dialog;
    }

    /**
     * Handles the two ringtone picker answers, plus request code 0, which rebuilds the Wi-Fi
     * dialog. A cancelled picker leaves its row unchanged.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        TectileUtil.showLog(TAG, "onActivityResult(), requestCode: " + Integer.toString(requestCode)
                        + ", resultCode: " + Integer.toString(resultCode));

        switch (requestCode) {
            case DIALOG_RINGTONE_SETTING:
                if (resultCode == RESULT_OK) {
                    // A null picked URI means silence was chosen, so the row gets the Silent label
                    // and the same sentinel URI that onCreate uses. In both branches row 6 is
                    // replaced and the list redrawn.
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (uri != null) {
                        String tile = TectileUtil.getRingtone(this, uri);
                        TectileUtil.showLog(TAG, "uri : " + uri + " tile = " + tile);
                        String actName = getResources().getString(R.string.Device_ring_tone);
                        TectileData d = new TectileData(actName, tile);
                        Action action = new Action(Action.DEVICE_RINGTONE_ID, tile, uri.toString());
                        d.setAction(action);
                        items.set(DIALOG_RINGTONE_SETTING, d);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        String tile = getResources().getString(R.string.silent);
                        String actName = getResources().getString(R.string.Device_ring_tone);
                        TectileData d = new TectileData(actName, tile);
                        Action action = new Action(Action.DEVICE_RINGTONE_ID, tile,
                                        "content://tectiles/ringtone/silent/0");
                        d.setAction(action);
                        items.set(DIALOG_RINGTONE_SETTING, d);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            // Same handling as the ringtone case, applied to the notification row at position 7.
            case DIALOG_NOTI_SETTING:
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    TectileUtil.showLog(TAG, "uri : " + uri);
                    if (uri != null) {
                        String actName = getResources().getString(
                                        R.string.Default_notifications);
                        String tile = TectileUtil.getRingtone(this, uri);
                        TectileData d = new TectileData(actName, tile);
                        Action action = new Action(Action.DEVICE_NOTIFICATION_ID, tile, uri.toString());
                        d.setAction(action);
                        items.set(DIALOG_NOTI_SETTING, d);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        String tile = getResources().getString(R.string.silent);
                        String actName = getResources().getString(
                                        R.string.Default_notifications);
                        TectileData d = new TectileData(actName, tile);
                        Action action = new Action(Action.DEVICE_NOTIFICATION_ID, tile,
                                        "content://tectiles/ringtone/silent/0");
                        d.setAction(action);
                        items.set(DIALOG_NOTI_SETTING, d);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                break;
            // removeDialog drops the cached Wi-Fi dialog, so the next showDialog runs
            // onCreateDialog again and builds it from the current Wi-Fi fields instead of reusing
            // the old one.
            case 0:
                TectileUtil.showLog(TAG, "dialog result action");
                removeDialog(DIALOG_WIFI_SETTING);
                showDialog(DIALOG_WIFI_SETTING);
                break;
            default:
                break;
        }
    }

    /**
     * Receives a dialog's values: param[0] is the row title and param[1] the chosen label, with
     * more entries depending on the dialog. It rebuilds the row's TectileData and Action, or for
     * COMMUNICATE_WIFI_DATA only updates the Wi-Fi fields.
     */
    public void onDialogDismiss(int id, String[] param) {
        String dbg = "";
        int i;
        // Builds a log line that masks entry 4, the Wi-Fi password, for both Wi-Fi ids.
        for (i = 0; i < param.length; i++) {
            dbg += ((id == DIALOG_WIFI_SETTING || id == Action.COMMUNICATE_WIFI_DATA) && i == 4 ? "****" : param[i]) + " , ";
        }
        TectileUtil.showLog(TAG, "onDialogDismiss() " + dbg);
        TectileData data = null;
        Action action = null;
        switch (id) {
            case DIALOG_WIFI_SETTING:
                TectileUtil.showLog(TAG, "onDialogDismiss - DIALOG_WIFI_SETTING");
                // Drops the title, so wifiParams holds label, SSID, security, password and connect
                // flag shifted one place down; that is why the log masks index 3 here.
                String[] wifiParams = new String[param.length - 1];
                for( i = 0; i < param.length-1; i++)
                {
                	wifiParams[i] = param[i + 1];
    	            TectileUtil.showLog(TAG, "onDialogDismiss - wifiParams[" + String.valueOf(i) + "]: " + (i == 3 ? "****" : wifiParams[i]));
                }

                // Keeps the choice for the next build or prepare of the dialog. Entries after
                // param[1] are optional and fall back to an empty SSID, security 0, an empty
                // password and no connect.
                wifiOnoff = TectileUtil.GetOnOffPosition(this, param[1]);                
                wifiSSID = "";
                if(param.length > 2)
                	wifiSSID = param[2];
                wifiSecurity = 0;
                if(param.length > 3)
                	wifiSecurity = TectileUtil.GetSecurityMode(this, param[3]);
                wifiPassword = "";
                if(param.length > 4)
                	wifiPassword = param[4];
                wifiConnectAP = false;            
                if(param.length > 5)
                {
                	// Only the exact string "true" sets the connect flag.
                	if(param[5].equals("true"))
                		wifiConnectAP = true;
                	else
                		wifiConnectAP = false;
                }                		
                    
                data = new TectileData(param[0], wifiParams);

                // Overwrites wifiParams[0] in place with the index of the on/off label, e.g. a
                // label at position 1 becomes "1"; a label not found in the array stays as text.
                String[] opts = getResources().getStringArray(R.array.select_bluetooth_item);
                for (i = 0; i < opts.length; i++) {
                    if (param[1].equals(opts[i])) {
                    	wifiParams[0] = Integer.toString(i);
                        break;
                    }
                }
                action = new Action(Action.WIFI_ID, wifiParams);
                break;                
            case DIALOG_BT_SETTING:
                // Bluetooth, silent mode and driving mode keep the chosen label as the row text
                // and its array index as the action parameter. With no match, action stays null
                // and the row is not replaced.
                data = new TectileData(param[0], param[1]);

                opts = getResources().getStringArray(R.array.select_bluetooth_item);
                for (i = 0; i < opts.length; i++) {
                    if (param[1].equals(opts[i])) {
                        action = new Action(Action.BLUETOOTH_ID, Integer.toString(i));
                        break;
                    }
                }
                break;
            case DIALOG_SILENT_MODE_SETTING:
                data = new TectileData(param[0], param[1]);

                opts = getResources().getStringArray(R.array.select_silent_mode_item);
                for (i = 0; i < opts.length; i++) {
                    if (param[1].equals(opts[i])) {
                        action = new Action(Action.SILENT_ID, Integer.toString(i));
                        break;
                    }
                }
                break;
            case DIALOG_VOLUME_SETTING:
                // param[1] and param[2] feed both the summary and the action, in the positions
                // onCreate fills with the ring and music levels; param[3] becomes the third action
                // parameter.
                data = new TectileData(param[0],
                                TectileUtil.getVolumeString(param[1], param[2], this));
                action = new Action(Action.VOLUME_ID, param[1], param[2], param[3]);
                break;
                
            case DIALOG_BRIGHTNESS_SETTING:

                // param[2] must be a decimal integer, or parseInt throws NumberFormatException.
                data = new TectileData(param[0], TectileUtil.getBrightnessString(param[1],
                                Integer.parseInt(param[2]), this));
                
                opts = getResources().getStringArray(R.array.select_brightness_item);
                for (i = 0; i < opts.length; i++) {
                    if (param[1].equals(opts[i])) {
                        action = new Action(Action.BRIGHTNESS_ID, Integer
                                        .toString(i), param[2]);
                        break;
                    }
                }
                break;
            case DIALOG_SCREEN_SETTING:                
                String[] list = getResources().getStringArray(
                                R.array.select_screen_timeout_item);
                // Maps the chosen label back to seconds through the same table as onCreateDialog;
                // a label not in the list leaves timeout at 0.
                int[] timeList = {
                        15, 30, 60, 120, 300, 600
                };
                int timeout = 0;
                for (i = 0; i < list.length; i++) {
                    if(list[i].equals(param[1])) {
                        timeout = timeList[i];
                        break;
                    }
                }
                data = new TectileData(param[0], TectileUtil.getScreenTimeoutString(timeout, this));
                action = new Action(Action.SCREEN_TIMEOUT_ID, Integer.toString(timeout));
                break;
            case DIALOG_DRIVING_MODE_SETTING:                
                data = new TectileData(param[0], param[1]);

                opts = getResources().getStringArray(R.array.select_driving_mode_item);
                for (i = 0; i < opts.length; i++) {
                    if (param[1].equals(opts[i])) {
                        action = new Action(Action.DRIVING_ID, Integer.toString(i));
                        break;
                    }
                }
                break;
            // Updates only the stored Wi-Fi fields, the same way as the Wi-Fi case. data and
            // action stay null, so no row is replaced.
            case Action.COMMUNICATE_WIFI_DATA:
                TectileUtil.showLog(TAG, "UpdateTaskActivity - onDialogDismiss - COMMUNICATE_WIFI_DATA");
            	for( i = 0; i < param.length; i++)
            	{
        	        TectileUtil.showLog(TAG, "onDialogDismiss - param[" + String.valueOf(i) + "]: " + (i == 4 ? "****" : param[i]));
            	}

                wifiOnoff = TectileUtil.GetOnOffPosition(this, param[1]);                
                wifiSSID = "";
                if(param.length > 2)
                	wifiSSID = param[2];
                wifiSecurity = 0;
                if(param.length > 3)
                	wifiSecurity = TectileUtil.GetSecurityMode(this, param[3]);
                wifiPassword = "";
                if(param.length > 4)
                	wifiPassword = param[4];
                wifiConnectAP = false;            
                if(param.length > 5)
                {
                	if(param[5].equals("true"))
                		wifiConnectAP = true;
                	else
                		wifiConnectAP = false;
                }                		
	            TectileUtil.showLog(TAG, "onDialogDismiss - connect AP: "+ String.valueOf(wifiConnectAP));                
                break;
                
            default:
                TectileUtil.showLog(TAG, "default : " + id);
                break;
        }

        // A row changes only when both parts were built. Since id equals the row position,
        // items.set(id, ...) overwrites the row that opened the dialog.
        if (data != null && action != null) {
            data.setAction(action);
            items.set(id, data);
            mAdapter.notifyDataSetChanged();
        }
    }
}
