/*
 * Drives the settings screen that adds actions to a task, under Robolectric. Each test creates one
 * task and opens the screen for it. It sets a row through that row's dialog or picker, ticks the
 * row and presses Done. It then runs what was written to a tag and checks the system setting that
 * changed. Most tests first put the device into the opposite state, so a passing assertion can
 * only come from the action that ran.
 */
package com.samsung.tectiles2;

import static com.samsung.tectiles2.AppDriver.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Task name shared by setUp, screen(), actions() and writtenToTag(); they must all use the
     * same name for a test to find its own action.
     */
    private static final String TASK = "Settings task";

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so tasks and settings from one test do not carry into the next.
        freshPhone();
        createTask(TASK);
    }

    private static AddActionsSettingsActivity screen() {
        // Passes the task name, not a number, under the "TaskIndex" key. Each call starts a new
        // screen, which is how the volume test opens it a second time.
        return start(AddActionsSettingsActivity.class, new Intent().putExtra("TaskIndex", TASK));
    }

    private static ListView list(Activity screen) {
        return (ListView) screen.findViewById(android.R.id.list);
    }

    /** The row's dialog, whose choice at position is taken. */
    private static void choose(AddActionsSettingsActivity screen, int row, int position) {
        // The first click opens the row's dialog. The second lands on that dialog's own list, so
        // position counts from the dialog's first choice, not from the screen's rows.
        clickRow(list(screen), row);
        clickRow((ListView) dialog().findViewById(android.R.id.list), position);
    }

    /** The row's box checked and Done: the action stored, and run from a tag. */
    private static Action addAndRun(AddActionsSettingsActivity screen, int row) throws Exception {
        row(list(screen), row).findViewById(R.id.check_box).performClick();
        clickBar(screen, R.id.action_bar_text2);
        // The list is read after Done and before the tag runs. Taking its last entry gives the
        // action Done just stored, and an empty list would throw here.
        List<Action> stored = actions(TASK);
        // Runs the tag contents once; the toggle test calls readAndRun again to run the same tag a
        // second time.
        readAndRun(writtenToTag(TASK));
        return stored.get(stored.size() - 1);
    }

    private static ContentResolver resolver() {
        return app().getContentResolver();
    }

    @Test
    public void wifiOnConnectsToTheGivenNetwork() throws Exception {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts off, so isWifiEnabled being true afterwards shows the action turned it on.
        wifi.setWifiEnabled(false);
        ScanResult home = new ScanResult();
        home.SSID = "HomeNet";
        home.BSSID = "00:11:22:33:44:55";
        home.capabilities = "[WPA2-PSK-CCMP][ESS]";
        // Makes a network with the same SSID as the one typed below visible in the scan.
        shadowOf(wifi).setScanResults(Arrays.asList(home));

        AddActionsSettingsActivity screen = screen();
        clickRow(list(screen), 1);
        AlertDialog dialog = dialog();
        ((CheckBox) dialog.findViewById(R.id.wifisetting_checkbox_connect_ap)).setChecked(true);
        ((EditText) dialog.findViewById(R.id.wifisetting_edittext_ssid)).setText("HomeNet");
        ((Spinner) dialog.findViewById(R.id.wifisetting_spinner_security)).setSelection(1);
        ((EditText) dialog.findViewById(R.id.wifisetting_edittext_password)).setText("secret");
        // Security position 1 appears as "WPA PSK" in the stored description, and as WPA_PSK key
        // management in the saved network.
        dialog.findViewById(R.id.ok_button).performClick();

        assertEquals("0|0|HomeNet|WPA PSK|secret|true", describe(addAndRun(screen, 1)));
        assertTrue(wifi.isWifiEnabled());
        WifiConfiguration saved = wifi.getConfiguredNetworks().get(0);
        // The SSID and the key come back wrapped in double quotes, the form WifiConfiguration uses
        // for plain-text values.
        assertEquals("\"HomeNet\"", saved.SSID);
        assertEquals("\"secret\"", saved.preSharedKey);
        assertTrue(saved.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK));
    }

    @Test
    public void wifiNetworkPickedFromTheSystemListKeepsItsSavedSecurity() throws Exception {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // A saved WPA PSK network that is also the current connection gives the system picker one
        // network to return.
        wifi.setWifiEnabled(true);
        WifiConfiguration home = new WifiConfiguration();
        home.SSID = "\"HomeNet\"";
        home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifi.addNetwork(home);
        WifiInfo connected = ShadowWifiInfo.newInstance();
        shadowOf(connected).setSSID("HomeNet");
        shadowOf(wifi).setConnectionInfo(connected);

        AddActionsSettingsActivity screen = screen();
        clickRow(list(screen), 1);
        dialog().findViewById(R.id.wifisetting_imagebutton_ssid).performClick();
        // Shown again, as onActivityResult does once the system picker returns.
        AlertDialog dialog = askedDialog(screen);
        // The SSID keeps its quotes, and the spinner lands on position 1, the same position that
        // the first test stores as WPA PSK.
        assertEquals("\"HomeNet\"", ((EditText) dialog.findViewById(R.id.wifisetting_edittext_ssid)).getText().toString());
        assertEquals(1, ((Spinner) dialog.findViewById(R.id.wifisetting_spinner_security)).getSelectedItemPosition());
    }

    @Test
    public void wifiToggleSwitchesItEachRead() throws Exception {
        WifiManager wifi = (WifiManager) app().getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi starts on. Each run of the same tag flips it: off on the first read and on again
        // on the second.
        wifi.setWifiEnabled(true);
        AddActionsSettingsActivity screen = screen();
        clickRow(list(screen), 1);
        AlertDialog dialog = dialog();
        clickRow((ListView) dialog.findViewById(android.R.id.list), 2);
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals("0|2", describe(addAndRun(screen, 1)));
        assertFalse(wifi.isWifiEnabled());
        readAndRun(writtenToTag(TASK));
        assertTrue(wifi.isWifiEnabled());
    }

    @Test
    public void bluetoothOff() throws Exception {
        // Enabled first, so the off action has a state to change.
        BluetoothAdapter.getDefaultAdapter().enable();
        AddActionsSettingsActivity screen = screen();
        choose(screen, 2, 1);
        assertEquals("1|1", describe(addAndRun(screen, 2)));
        assertFalse(BluetoothAdapter.getDefaultAdapter().isEnabled());
    }

    @Test
    public void silentModeVibrate() throws Exception {
        AddActionsSettingsActivity screen = screen();
        choose(screen, 4, 1);
        assertEquals("2|1", describe(addAndRun(screen, 4)));
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        assertEquals(AudioManager.RINGER_MODE_VIBRATE, audio.getRingerMode());
    }

    @Test
    public void volumeFromItsDialogAndAsTheRowFirstShowsIt() throws Exception {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        // Ring at 3 and music at 4 are set before the screen opens, so the row can pick up these
        // levels as its defaults.
        audio.setStreamVolume(AudioManager.STREAM_RING, 3, 0);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        AddActionsSettingsActivity screen = screen();
        int ringMax = audio.getStreamMaxVolume(AudioManager.STREAM_RING);
        // Saved without opening the dialog, the row keeps the levels of the moment.
        assertEquals("3|3|4|" + ringMax, describe(addAndRun(screen, 5)));
        // Ring is moved to 1, so running the tag shows it being set back to the saved 3.
        audio.setStreamVolume(AudioManager.STREAM_RING, 1, 0);
        readAndRun(writtenToTag(TASK));
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));

        screen = screen();
        clickRow(list(screen), 5);
        AlertDialog dialog = dialog();
        barUnder(dialog, "Ringtone").setProgress(5);
        barUnder(dialog, "Music").setProgress(10);
        // The music bar's range is the stream's own maximum, so progress 10 is stored and applied
        // as volume 10, not as a fraction.
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), barUnder(dialog, "Music").getMax());
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals("3|5|10|" + ringMax, describe(addAndRun(screen, 5)));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** The seek bar under the label that the dialog shows, as a user finds it. */
    private static SeekBar barUnder(AlertDialog dialog, String label) {
        // FIND_VIEWS_WITH_TEXT matches any text that contains the label, ignoring case, so the
        // first match is used. If nothing matches, get(0) throws.
        ArrayList<View> found = new ArrayList<View>();
        dialog.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        ViewGroup parent = (ViewGroup) found.get(0).getParent();
        // The bar must be the label's next sibling in the same parent; any other view there would
        // fail the cast.
        return (SeekBar) parent.getChildAt(parent.indexOfChild(found.get(0)) + 1);
    }

    @Test
    public void ringtoneAndNotificationSoundPickedSilent() throws Exception {
        AddActionsSettingsActivity screen = screen();
        // Both rows open the system ringtone picker. Each is answered with a null picked URI,
        // which the rows then show as "Silent".
        for (int row : new int[] {6, 7}) {
            clickRow(list(screen), row);
            // Takes the intent that this row's click started, so each pass of the loop answers its
            // own picker.
            Intent picker = shadowOf(screen).getNextStartedActivityForResult().intent;
            assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
            shadowOf(screen).receiveResult(picker, Activity.RESULT_OK,
                    new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, (Uri) null));
            row(list(screen), row).findViewById(R.id.check_box).performClick();
        }
        assertTrue(rows(list(screen)).containsAll(Arrays.asList("Ringtone", "Notification sound", "Silent")));
        Uri tone = Uri.parse("content://media/internal/audio/media/7");
        // Both defaults are set to a real tone before Done, so the nulls asserted below can only
        // come from running the tag.
        RingtoneManager.setActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_RINGTONE, tone);
        RingtoneManager.setActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_NOTIFICATION, tone);
        clickBar(screen, R.id.action_bar_text2);
        readAndRun(writtenToTag(TASK));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_RINGTONE));
        assertNull(RingtoneManager.getActualDefaultRingtoneUri(app(), RingtoneManager.TYPE_NOTIFICATION));
    }

    @Test
    public void brightnessManualAtALevel() throws Exception {
        AddActionsSettingsActivity screen = screen();
        clickRow(list(screen), 9);
        AlertDialog dialog = dialog();
        clickRow((ListView) dialog.findViewById(android.R.id.list), 1);
        ((SeekBar) dialog.findViewById(R.id.seek_bar1)).setProgress(200);
        // The bar is moved and the dialog cancelled. Idling the main looper lets any posted work
        // finish before the window's brightness is read.
        dialog.cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0.05f, screen.getWindow().getAttributes().screenBrightness, 0.001f);
        clickRow(list(screen), 9);
        dialog = dialog();
        ((SeekBar) dialog.findViewById(R.id.seek_bar1)).setProgress(200);
        // The second time the dialog is closed with OK. Progress 200 becomes both the last field
        // of the description and the system brightness.
        dialog.findViewById(R.id.ok_button).performClick();
        assertEquals("6|1|200", describe(addAndRun(screen, 9)));
        assertEquals(Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL,
                Settings.System.getInt(resolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        assertEquals(200, Settings.System.getInt(resolver(), Settings.System.SCREEN_BRIGHTNESS));
    }

    @Test
    public void screenTimeoutOfAMinute() throws Exception {
        AddActionsSettingsActivity screen = screen();
        choose(screen, 10, 2);
        // Choice 2 is stored as 60 and written as 60000: 60 seconds × 1000 gives the timeout in
        // milliseconds.
        assertEquals("7|60", describe(addAndRun(screen, 10)));
        assertEquals(60000, Settings.System.getInt(resolver(), Settings.System.SCREEN_OFF_TIMEOUT));
    }

    @Test
    public void drivingModeOn() throws Exception {
        AddActionsSettingsActivity screen = screen();
        choose(screen, 12, 1);
        assertEquals("50|1", describe(addAndRun(screen, 12)));
        // A single choice sets two system keys, both to 1.
        assertEquals(1, Settings.System.getInt(resolver(), "driving_mode_on"));
        assertEquals(1, Settings.System.getInt(resolver(), "car_mode_on"));
    }
}
