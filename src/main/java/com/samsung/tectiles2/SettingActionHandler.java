/*
 * Applies one stored action to the device's settings. perform reads the action's id and its string
 * parameters by position, then calls one private setter for Wi-Fi, Bluetooth, ringer mode,
 * volumes, ringtone, notification sound, brightness, screen timeout or driving mode. Wi-Fi,
 * Bluetooth and brightness take a numeric code where 0 switches the setting on, 1 switches it off
 * and 2 toggles it. The setters return early on a null or empty code. The only shared state is the
 * Context given to the constructor, which supplies system services and the content resolver for
 * system settings. For Wi-Fi, perform also joins the network named in the later parameters once
 * the radio is being switched on.
 */
package com.samsung.tectiles2;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.view.WindowManager;

import java.util.List;

public class SettingActionHandler {
    private static final String TAG = "SettingActionHandler";
    /**
     * Every service lookup and settings write goes through this Context; the brightness path casts
     * it to Activity, so that path needs an Activity context.
     */
    private Context mContext = null;

    public SettingActionHandler(Context c){
        mContext = c;
    }

    // 0 = on, 1 = off, 2 = toggle; returns true when Wi-Fi is being switched on
    private boolean setWifi(String onoff){
        boolean isEnable = false;
        if(onoff == null || onoff.equals("")){
            return isEnable;
        }
        TectileUtil.showLog(TAG, "setWifi() = " + onoff);
        WifiManager wifimanager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
        if(wifimanager == null){
            return isEnable;
        }

        // A non-numeric code makes parseInt throw NumberFormatException to the caller; a number
        // outside 0 to 2 matches no case, changes nothing and returns false.
        int state = Integer.parseInt(onoff);
        switch(state) {
        case 0:
            // isEnable becomes true even when the enable call below is skipped, so perform still
            // goes on to join the requested network when Wi-Fi is already available.
            isEnable = true;
            TectileUtil.showLog(TAG, "Set On");
            if(!TectileUtil.isWifiAvailable(mContext)){
                TectileUtil.showLog(TAG, "yes set");
                wifimanager.setWifiEnabled(true);
            }else{
                TectileUtil.showLog(TAG, "but skip");
            }
            break;
        case 1:
            TectileUtil.showLog(TAG, "Set Off");
            wifimanager.setWifiEnabled(false);
            break;
        case 2:
            TectileUtil.showLog(TAG, "Set Toggle");
            // Toggle reads the live radio state, and only the off-to-on direction reports true.
            if(wifimanager.isWifiEnabled() == true){
                TectileUtil.showLog(TAG, "Set Off");
                wifimanager.setWifiEnabled(false);
            }else{
                isEnable = true;
                TectileUtil.showLog(TAG, "Set On");
                wifimanager.setWifiEnabled(true);
            }
            break;
        }

        return isEnable;
    }

    // 0 = on, 1 = off, 2 = toggle; returns true when Bluetooth is being switched on
    private boolean setBluetooth(String onoff){
        boolean isEnable = false;

        if(onoff == null || onoff.equals("")){
            return isEnable;
        }
        TectileUtil.showLog(TAG, "setBluetooth()");

        // getDefaultAdapter returns null on hardware without Bluetooth, which ends the method with
        // false.
        BluetoothAdapter bluetoothadapter = BluetoothAdapter.getDefaultAdapter();
        if(bluetoothadapter == null){
            return isEnable;
        }

        // As in setWifi, only 0, and 2 when the adapter was off, return true; a non-numeric code
        // throws to the caller.
        int state = Integer.parseInt(onoff);
        switch(state){
            case 0:
                isEnable = true;
                bluetoothadapter.enable();
                break;
            case 1:
                bluetoothadapter.disable();
                break;
            case 2:
                if(bluetoothadapter.isEnabled()){
                    bluetoothadapter.disable();
                }else{
                    isEnable = true;
                    bluetoothadapter.enable();
                }
                break;
        }

        return isEnable;
    }

    private void setSilent(String mode){
        if(mode == null || mode.equals("")){
            return;
        }
        TectileUtil.showLog(TAG, "setSilent() "+ mode);

        AudioManager audiomanager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        if(audiomanager == null){
            TectileUtil.showLog(TAG, "audiomanager = null");
        }

        // Codes map to ringer modes: 0 normal, 1 vibrate, 2 silent; any other number leaves the
        // mode as it is.
        int state = Integer.parseInt(mode);
        switch(state){
        case 0:
            audiomanager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
            break;
        case 1:
            audiomanager.setRingerMode(AudioManager.RINGER_MODE_VIBRATE);
            break;
        case 2:
            audiomanager.setRingerMode(AudioManager.RINGER_MODE_SILENT);
            break;
        }
    }

    // Scales a level stored for a device with another ringer volume range to this device's range
    private int convertVolume(int level, int maxVolume){
        // The initial 1 is always replaced, because exactly one of the three branches below runs.
        int volumelevel = 1;
        int currentmaxvolume = TectileUtil.getMaxVolumeLevel(mContext, AudioManager.STREAM_RING);

        // Only halves or doubles, whatever the real ratio of the two maxima. With a stored maximum
        // of 15 and a local one of 7, level 9 gives (9-1)/2 = 4 and level 8 also gives 4.
        if(maxVolume > currentmaxvolume){
            if(level%2 == 1){
                volumelevel = (level-1)/2;
            }else{
                volumelevel = level/2;
            }
        }else if(maxVolume < currentmaxvolume){
            if(level%2 == 1){
                volumelevel = level*2+1;
            }else{
                volumelevel = level*2;
            }
        }else {
            volumelevel = level;
        }

        return volumelevel;
    }

    private boolean setVolume(int mode, int level){
        boolean ret = false;
        // Negative levels are rejected before any service lookup. The result is true only once
        // setStreamVolume has been called.
        if(level < 0){
            return ret;
        }
        TectileUtil.showLog(TAG, "setVolume() "+ mode + "," + level);

        AudioManager audiomanager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
        if(audiomanager == null){
            TectileUtil.showLog(TAG, "audiomanager = null");
            return ret;
        }

        // Flags 0 means no volume panel or sound accompanies the change.
        audiomanager.setStreamVolume(mode, level, 0);
        ret = true;
        return ret;
    }

    private void setRingTone(String name, String uri){
        if(name == null || name.equals("")){
            return;
        }

        if(uri == null || uri.equals("")){
            return;
        }
        Uri findurl = null;

        TectileUtil.showLog(TAG, "setRingTone() "+ name);

        // This marker URI clears the default ringtone to none, and the name is not looked up.
        if(uri.equals("content://tectiles/ringtone/silent/0")){
            RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE, null);
            return;
        }
        Cursor cur = null;

        // The match is made on the ringtone's title, not on the stored URI, which serves only to
        // detect the silent marker above.
        RingtoneManager ringtoneMgr = new RingtoneManager(mContext);
        ringtoneMgr.setType(RingtoneManager.TYPE_RINGTONE);
        cur = ringtoneMgr.getCursor();

        // Look up the ringtone whose title matches the stored name
        if((cur.getCount() > 0) && cur.moveToFirst()) {
            while(true) {
                // The cursor row position doubles as the index RingtoneManager uses to build that
                // row's URI.
                Uri tmp = ringtoneMgr.getRingtoneUri(cur.getPosition());
                String tile = TectileUtil.getRingtone(mContext, tmp);
                TectileUtil.showLog(TAG, "uri : " + tmp + " tile = " + tile);
                if(name.equals(tile)) {
                    findurl = tmp;
                    break;
                }

                // The loop ends at the first title match or when the cursor can no longer advance.
                if(cur.isAfterLast() || (!cur.moveToNext())) {
                    break;
                }
            }

            cur.close();
        } else {
            TectileUtil.showLog(TAG, "cur is null");
        }

        // If no title matched, the current default ringtone stays as it was.
        if(findurl != null){
            RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_RINGTONE, findurl);
        }
    }

    /**
     * Same title lookup as setRingTone, but for the notification sound; inputs are logged before
     * the empty checks.
     */
    private void setNotification(String name, String uri){
        TectileUtil.showLog(TAG, "setNotification() - name : " + name + ", uri : " + uri);
        if(name == null || name.equals("")){
            return;
        }

        if(uri == null || uri.equals("")){
            return;
        }
        Uri findurl = null;

        TectileUtil.showLog(TAG, "setNotification() "+ uri);
        // The same silent marker clears the default notification sound.
        if(uri.equals("content://tectiles/ringtone/silent/0")){
            RingtoneManager.setActualDefaultRingtoneUri(mContext, RingtoneManager.TYPE_NOTIFICATION, null);
            return;
        }
        Cursor cur = null;

        RingtoneManager ringtoneMgr = new RingtoneManager(mContext);
        ringtoneMgr.setType(RingtoneManager.TYPE_NOTIFICATION);
        cur = ringtoneMgr.getCursor();

        // Look up the notification sound whose title matches the stored name
        if((cur.getCount() > 0) && cur.moveToFirst()) {
            while(true) {
                Uri tmp = ringtoneMgr.getRingtoneUri(cur.getPosition());
                String tile = TectileUtil.getRingtone(mContext, tmp);
                TectileUtil.showLog(TAG, "uri : " + tmp + " tile = " + tile);
                if(name.equals(tile)) {
                    findurl = tmp;
                    break;
                }

                if(cur.isAfterLast() || (!cur.moveToNext())) {
                    break;
                }
            }
            cur.close();
        } else {
            TectileUtil.showLog(TAG, "cur is null");
        }
        // With no title match, the notification sound is left unchanged.
        if(findurl != null){
            RingtoneManager.setActualDefaultRingtoneUri(mContext,RingtoneManager.TYPE_NOTIFICATION, findurl);
        }
    }

    // onoff: 0 = automatic brightness on, 1 = off, 2 = toggle
    private void setBrightness(String onoff, int level){
        if(onoff == null || onoff.equals("")){
            return;
        }
        // A negative level aborts before the mode is touched, so mode and level change together or
        // not at all.
        if(level < 0){
            return;
        }

        TectileUtil.showLog(TAG, "setBrightness() "+ onoff);

        // perform wraps this call in a try block, so a non-numeric code or level is caught there.
        int state = Integer.parseInt(onoff);
        switch(state){
            case 0:
                android.provider.Settings.System.putInt(mContext.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                break;
            case 1:
                android.provider.Settings.System.putInt(mContext.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                break;
            case 2:
                // If the setting is missing, mode stays 0, which equals
                // SCREEN_BRIGHTNESS_MODE_MANUAL, so the toggle then switches to automatic.
                int mode = 0;
                try{
                    mode = android.provider.Settings.System.getInt(mContext.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE);
                } catch(android.provider.Settings.SettingNotFoundException e){
                    e.printStackTrace();
                }

                if(mode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC){
                    android.provider.Settings.System.putInt(mContext.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                }else if(mode == android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL){
                    android.provider.Settings.System.putInt(mContext.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE, android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
                }
                break;
        }
        // The level is written for every code, including numbers that match no case above.
        android.provider.Settings.System.putInt(mContext.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, level);

        WindowManager.LayoutParams localLayoutParams = ((Activity)mContext).getWindow().getAttributes();
        // Window brightness is a fraction of 255: level 255 gives 1.0 and level 128 gives about
        // 0.50.
        localLayoutParams.screenBrightness = level / 255.0F;
        // Floors the window value at 0.05, so level 0 still leaves this window slightly lit rather
        // than at 0.
        localLayoutParams.screenBrightness = Math.max(localLayoutParams.screenBrightness, (float)0.05);
        ((Activity)mContext).getWindow().setAttributes(localLayoutParams);

        android.provider.Settings.System.putInt(mContext.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, level);
    }

    // time is given in seconds
    private void setScreenTimeout(int time){
        // Zero passes this check; only negative values are ignored.
        if(time < 0){
            return;
        }
        TectileUtil.showLog(TAG, "setScreenTimeout() "+ time);
        // The setting is stored in milliseconds, so 30 seconds becomes 30000.
        android.provider.Settings.System.putInt(mContext.getContentResolver(), android.provider.Settings.System.SCREEN_OFF_TIMEOUT, time*1000);
    }

    /**
     * Dispatches on action.getId(); an id that matches no case does nothing. Only the volume,
     * brightness and timeout cases catch parse errors themselves.
     */
    public void perform(Action action){
        boolean isEnable=false;

        switch(action.getId()){
            case Action.WIFI_ID:
            {
                // This manager is used for the connection step, separately from the one setWifi
                // fetches.
                WifiManager wifimanager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
                String onoff = action.getParam(0);
                isEnable = setWifi(onoff);
                // The join step runs only when setWifi reports Wi-Fi being switched on, whether by
                // code 0 or by a toggle from off.
                if(isEnable == true){
                    TectileUtil.showLog(TAG, "[1]");
                }else{
                    break;
                }

                // Parameter 1 holds the SSID, parameter 2 the security type and parameter 3 the
                // key, as read below.
                if(action.getLength()>1){
                    TectileUtil.showLog(TAG, "[2]");

                    if(wifimanager != null){
                        WifiInfo wifiInfo = wifimanager.getConnectionInfo();
                        String toconnect = action.getParam(1);
                        TectileUtil.showLog(TAG, "Connected AP SSID = " + wifiInfo.getSSID() + " To set SSID = " + toconnect);
                        // Quotes are stripped on both sides because getSSID can return the name
                        // wrapped in double quotes, so an existing connection to the same network
                        // ends the case here.
                        if((wifiInfo != null) && (wifiInfo.getSSID() != null) &&
                        (wifiInfo.getSSID().replace("\"","").equals(toconnect.replace("\"","")))) {
                            TectileUtil.showLog(TAG,"Auto Connection - skip");
                            break;
                        }
                    }
                    wifimanager.disconnect();

                    TectileUtil.showLog(TAG,"[3]");
                    wifimanager.reconnect();

                    ConnectivityManager m_connectivityManager = (ConnectivityManager)mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo m_networkInfo = null;

                    if(m_connectivityManager != null){
                        TectileUtil.showLog(TAG, "There is connectivitymanager");
                        m_networkInfo = m_connectivityManager.getActiveNetworkInfo();

                        // Wait up to five seconds for an active network
                        for(int i=0; i < 5; i++){
                            // Any active network ends the wait early, not only the target one.
                            if(m_networkInfo != null)
                                break;
                            try {
                                // The sleep blocks the calling thread, so perform can take about
                                // five seconds here. An interrupt is only logged, and the next try
                                // follows.
                                Thread.sleep(1000);
                                TectileUtil.showLog(TAG,"network info is null... : " + String.valueOf(i));
                                m_networkInfo = m_connectivityManager.getActiveNetworkInfo();
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Start the automatic connection.
                    TectileUtil.showLog(TAG,"Wi-Fi Auto Connection Start");

                    wifimanager.disconnect();
                    TectileUtil.showLog(TAG,"[5]");

                    WifiConfiguration wc = new WifiConfiguration();
                    // SSID and key are wrapped in double quotes, the form WifiConfiguration uses
                    // for plain-text names and passphrases.
                    wc.SSID = "\"" + action.getParam(1) + "\"";
                    String security = action.getParam(2);

                    wc.preSharedKey = "\"" + action.getParam(3) + "\"";
                    // The same quoted key also fills WEP slot 0, so whatever security the network
                    // uses, wc carries a key for it.
                    wc.wepKeys[0] = wc.preSharedKey;
                    wc.wepTxKeyIndex = 0;

                    List<WifiConfiguration> list = wifimanager.getConfiguredNetworks();

                    TectileUtil.showLog(TAG,"[6]");

                    if (list != null){
                        // An already saved network is enabled directly
                        for (WifiConfiguration i : list){
                            // Both sides are quoted SSIDs. On a match, the saved entry is enabled
                            // by its networkId with other networks disabled, and wc is cleared so
                            // the connector below is skipped.
                            if (i.SSID.equals(wc.SSID)){
                                wifimanager.saveConfiguration();
                                wifimanager.disconnect();
                                TectileUtil.showLog(TAG,("Result of enableNetwork of saved AP: " + String.valueOf(wifimanager.enableNetwork(i.networkId, true))));
                                wifimanager.reconnect();
                                wc = null;
                                break;
                            }
                        }

                        TectileUtil.showLog(TAG,"[7]");
                        // Logs every saved network with its priority.
                        for (WifiConfiguration i : list){
                            TectileUtil.showLog(TAG, "SSID: " + i.SSID+ ", priority: " + String.valueOf(i.priority));
                        }
                    }

                    TectileUtil.showLog(TAG,"[8]");
                    WifiConnector wificon = new WifiConnector();
                    // When wc was cleared by a saved match, the short-circuit skips connectToWiFi.
                    // Otherwise WifiConnector receives the quoted SSID and key and the raw
                    // security parameter.
                    if((wc ==null) || (wificon.connectToWiFi(mContext, wc.SSID, security, wc.preSharedKey)==false)){
                        TectileUtil.showLog(TAG,"Wi-Fi Connection failed");
                    }else{
                        TectileUtil.showLog(TAG,"Wi-Fi Connection ok");
                    }
                }
                break;
            }
            case Action.BLUETOOTH_ID:
            {
                String onoff = action.getParam(0);
                setBluetooth(onoff);
                break;
            }
            case Action.SILENT_ID: // sound mode
            {
                String mode = action.getParam(0);
                setSilent(mode);
                break;
            }
            // Parameter 0 is the ring level, 1 the media level and 2 the ring maximum it was
            // stored against. A parse error stops the remaining steps.
            case Action.VOLUME_ID:
            {
                try{
                    int ringtonelevel = Integer.parseInt(action.getParam(0));
                    int maxvolume = Integer.parseInt(action.getParam(2));
                    int convertvolume = convertVolume(ringtonelevel, maxvolume);
                    // The ring volume is set before the media volume is parsed, so a bad media
                    // value still leaves the ring volume changed.
                    setVolume(AudioManager.STREAM_RING, convertvolume);
                    setVolume(AudioManager.STREAM_MUSIC, Integer.parseInt(action.getParam(1)));
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            }
            case Action.DEVICE_RINGTONE_ID:
            {
                String name = action.getParam(0);
                String uri = action.getParam(1);
                setRingTone(name, uri);
                break;
            }
            case Action.DEVICE_NOTIFICATION_ID:
            {
                String name = action.getParam(0);
                String uri = action.getParam(1);
                setNotification(name, uri);
                break;
            }
            // Parameter 0 is the automatic-mode code and parameter 1 the level, read as a fraction
            // of 255.
            case Action.BRIGHTNESS_ID:
            {
                try{
                    String onoff = action.getParam(0);
                    String level = action.getParam(1);
                    setBrightness(onoff, Integer.parseInt(level));
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            }
            case Action.SCREEN_TIMEOUT_ID:
            {
                try{
                    // Parameter 0 is the timeout in seconds.
                    String timeout = action.getParam(0);
                    setScreenTimeout(Integer.parseInt(timeout));
                }catch(Exception e){
                    e.printStackTrace();
                }
                break;
            }
            case Action.DRIVING_ID:
            {
                TectileUtil.showLog(TAG, "Action.DRIVING_ID");
                String onoff = action.getParam(0);
                // The flag setDrivingMode returns is not used here, and a non-numeric code is not
                // caught in this case.
                setDrivingMode(onoff);
                break;
            }
        }
    }

    /**
     * Writes the system settings "driving_mode_on" and "car_mode_on", always to the same value as
     * each other. Returns true after writing 0 and false after writing 1, except in the branch
     * that follows driving_mode_on, where the two are reversed.
     */
    private boolean setDrivingMode(String state){
        if(state == null || state.equals("")){
            return false;
        }
        int state_drv = Integer.parseInt(state);
        TectileUtil.showLog(TAG, "setDrivingMode()" + state_drv);
        boolean ret = true;

        int drivingmode = 0;
        int carmode = 0;
        PackageManager pm = null;

        switch(state_drv)
        {
            case 0:
             TectileUtil.showLog(TAG, "carmode set on (0)");
                Settings.System.putInt(mContext.getContentResolver(), "car_mode_on", 0);
                Settings.System.putInt(mContext.getContentResolver(), "driving_mode_on", 0);
                ret = true;
                break;
            case 1:
             TectileUtil.showLog(TAG, "carmode set on (1)");
                Settings.System.putInt(this.mContext.getContentResolver(), "driving_mode_on", 1);
                Settings.System.putInt(this.mContext.getContentResolver(), "car_mode_on", 1);
                ret = false;
                break;
            case 2:
                // A missing setting reads as 0.
                drivingmode = Settings.System.getInt(this.mContext.getContentResolver(), "driving_mode_on",0);
                carmode = Settings.System.getInt(this.mContext.getContentResolver(), "car_mode_on",0);
                TectileUtil.showLog(TAG, "drivingmode : " + drivingmode + ", carmode : " + carmode);
                // When both settings agree, both are flipped together.
                if(drivingmode == 1 && carmode == 1){
                    TectileUtil.showLog(TAG, "carmode set toggle - off (0)");
                    Settings.System.putInt(this.mContext.getContentResolver(), "driving_mode_on", 0);
                    Settings.System.putInt(this.mContext.getContentResolver(), "car_mode_on", 0);
                }
                else if(drivingmode == 0 && carmode == 0){
                    TectileUtil.showLog(TAG, "carmode set toggle - on (1)");
                    Settings.System.putInt(this.mContext.getContentResolver(), "driving_mode_on", 1);
                    Settings.System.putInt(this.mContext.getContentResolver(), "car_mode_on", 1);
                    ret = false;
                } else {
                    // The settings disagree: follow the one the device actually supports
                    pm = this.mContext.getPackageManager();
                    boolean result = true;
                    try {
                        // getApplicationInfo throws NameNotFoundException when that package is not
                        // installed, which sets result to false and decides which setting the
                        // toggle follows.
                        pm.getApplicationInfo("com.sec.android.automotive.drivelink", PackageManager.GET_META_DATA);
                    }catch (PackageManager.NameNotFoundException e) {
                        result = false;
                    }
                    if (result) {
                         TectileUtil.showLog(TAG, "Device support car mode(not driving mode)" + carmode);
                        // car_mode_on decides: 0 turns both on, any other value turns both off.
                        if (carmode == 0){
                            Settings.System.putInt(this.mContext.getContentResolver(), "driving_mode_on", 1);
                            Settings.System.putInt(this.mContext.getContentResolver(), "car_mode_on", 1);
                            ret = false;
                        }
                        else{
                            Settings.System.putInt(this.mContext.getContentResolver(), "driving_mode_on", 0);
                            Settings.System.putInt(this.mContext.getContentResolver(), "car_mode_on", 0);
                        }
                    }
                    else {
                         TectileUtil.showLog(TAG, "Device support driving mode(not car mode) " + drivingmode);
                        // driving_mode_on decides: 0 turns both on, any other value turns both
                        // off.
                        if (drivingmode == 0) {
                            Settings.System.putInt(this.mContext.getContentResolver(), "driving_mode_on", 1);
                            Settings.System.putInt(this.mContext.getContentResolver(), "car_mode_on", 1);
                        }
                        else {
                           Settings.System.putInt(this.mContext.getContentResolver(), "driving_mode_on", 0);
                          Settings.System.putInt(this.mContext.getContentResolver(), "car_mode_on", 0);
                         ret = false;
                        }
                }
            }
             break;
            // Codes outside 0 to 2 write nothing and return false.
            default:
                ret = false;
                break;
        }
        return ret;
    }
}
