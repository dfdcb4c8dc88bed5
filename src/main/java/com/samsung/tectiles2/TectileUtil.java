/*
 * Static helpers shared by the app's screens. They read a contact as vCard text and turn it into a
 * TectileData holding a share-contact Action, check Wi-Fi and mobile connections, build custom
 * action bars and NFC dialogs, name ringtones and media, and work out byte budgets against the
 * TECTILE_MAX_DATA_SIZE limit. getActionNameById, getActionCategoryById and getActionIdByName
 * convert between numeric action ids and entries of the same resource string arrays, so each
 * depends on the order of those arrays. The class keeps no instance state; the only state shared
 * across calls is the static HAS_HARDWARE_MENU_KEY and DBG flags, and the database helpers open
 * and close a TectileSQLite handle within each call.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract;
import android.syncml.pim.PropertyNode;
import android.syncml.pim.VDataBuilder;
import android.syncml.pim.VNode;
import android.syncml.pim.vcard.VCardException;
import android.syncml.pim.vcard.VCardParser;
import android.text.Editable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class TectileUtil {
    /**
     * Log tag for this class's own showLog calls; showLog adds the "Tectile_" prefix.
     */
    private static String TAG = "TectileUtil";

    /**
     * Public and non-final, so other code can change it at run time; while it is false, the action
     * bar builders below show the divider line.
     */
    public static boolean HAS_HARDWARE_MENU_KEY = false;
    /**
     * While false, showLog writes nothing, so none of the debug messages in this class reach the
     * log.
     */
    private static boolean DBG = false;

    // For Tectile Data size
    public final static int TECTILE_MAX_DATA_SIZE = 888;
    public final static int DEFAULT_NDEF_MESSAGE_SIZE = 60;

    // For Actions
    public static final int MAKE_A_CALL_INDEX = 0;
    public static final int SEND_A_TEXT_INDEX = 1;
    public static final int SEND_A_EMAIL_INDEX = 2;
    public static final int SHARE_A_CONTACT_INDEX = 3;
    public static final int SHOW_A_MEMO_INDEX = 4;
    public static final int SHOW_A_LOCATION_INDEX = 5;
    public static final int OPEN_A_WEB_INDEX = 6;
    public static final int SET_A_ALARM_INDEX = 7;

    // For TectileDialog ID
    public static final int DIALOG_NFC_OFF = 8;
    /**
     * DIALOG_NFC_OFF and this id are the two cases that buildNfcDialog handles; any other id gives
     * a null dialog.
     */
    public static final int DIALOG_NFC_NO_SUPPORT = 9;

    public static final String TASK_NAME = "TaskName";
    public static final String TASK_ARRAY_TAG = "TaskArray";
    public static final String FIRST_LAUNCH_TAG = "FirstLaunch";

    public static final String ACTION_INDEX = "ActionIndex";
    public static final String APPLICATION_INDEX = "ApplicationIndex";
    public static final String TASK_INDEX = "TaskIndex";

    public static final String PARCEL_DATA_TAG = "ParcelData";

    public static final String CHECKBOX_STATE_TAG = "CheckBox";
    public static final String PHONE_ISNAME_TAG = "IsName";

    // For Phone Action
    public static final String PHONE_NAME_TAG = "PhoneName";
    public static final String PHONE_NUMBER_TAG = "PhoneNumber";
    public static final String PHONE_MEMO_TAG = "MEMO";
    public static final String PHONE_EMAIL_RECEIVER_TAG = "email_receiver";
    public static final String PHONE_EMAIL_TITLE_TAG = "email_title";
    public static final String PHONE_EMAIL_BODY_TAG = "email_body";
    public static final String PHONE_MESSAGE_TAG = "TextMessage";
    public static final String PHONE_PICK_A_NAME_CARD = "NameCardImage";
    
    public static final String PHONE_SHARE_A_CONTACT_NAME = "ShareAContactName";
    public static final String PHONE_SHARE_A_CONTACT_DATA ="ShareAContactData";
    // For SettingAction
    public static final String LOCATION_URI_TAG = "LocationUri";
    public static final String LOCATION_TITLE_TAG = "LocationTitle";
    public static final String ALARM_TIME_TAG = "AlarmTime";
    public static final String ALARM_NAME_TAG = "AlarmName";
    public static final String APP_NAME_TAG = "ApplicationName";

    public static final String TIMER_TIME_TAG = "TimerTime";
    public static final String WIFI_ONOFF = "WifiOnOff";
    public static final String WIFI_SSID = "WifiSSID";
    public static final String WIFI_PASSWORD = "WifiPassword";
    public static final String WIFI_SECURITY = "WifiSecurity";

    public static final String TIMER_SECOND = "second";
    public static final String TIMER_HOUR = "hour";
    public static final String TIMER_MINUTE = "minute";

    public static final String CHECKBOX_STATE_DELETE = "Delete";

    public static final String NEW_TASK = "NewTask";
    public static final String READ_DONE = "ReadDone";

    // For SNS
    public static final String SNS_DATA_TAG = "SNSData";
    public static final String SNS_FACEBOOK_LIKE_TITLE = "title";  // Facebook
    public static final String SNS_FACEBOOK_LIKE_ADDRESS = "address"; // Facebook
    public static final String SNS_CONNECT_LINKEDIN_FIRST_NAME = "firstname"; // Linkedin
    public static final String SNS_CONNECT_LINKEDIN_LAST_NAME = "lastname";  //linkedin
    public static final String SNS_CONNECT_LINKEDIN_DATA = "data";  //linkedin
    public static final String SNS_SEND_A_GLYMPSE_DATA = "data";   //GLymPse
    public static final String SNS_SEND_A_GLYMPSE_EMAIL = "email"; //GLymPse
    public static final String GTALK_NAME = "GTalk_Name";  //GTalk
    public static final String GTALK_ID = "GTalk_Id";  //GTalk

    // For Bookmark
    public static final String BROWSER_HISTORY_TITLE = "title"; //Browser
    public static final String BROWSER_HISTORY_ADDRESS = "address"; //Browser

    // For Ringtone
    public static final String SILENT_URI = "content://tectiles/ringtone/silent/0";
    
    // For VCard
    public static final String PROP_MAP_TYPE_HOME = "[HOME]";
    public static final String PROP_MAP_TYPE_WORK = "[WORK]";
    public static final String PROP_MAP_TYPE_OTHER = "[OTHER]";
    public static final String PROP_MAP_TYPE_CELL = "[CELL]";

    /**
     * getContactInfoFromVCard compares N, TEL, EMAIL and ADR against the parsed property names;
     * getNameFromVcard uses the literal "FN" instead of PROP_NAME_FN.
     */
    public static final String PROP_NAME_N = "N";
    public static final String PROP_NAME_FN = "FN";
    public static final String PROP_NAME_TEL = "TEL";
    public static final String PROP_NAME_EMAIL = "EMAIL";
    public static final String PROP_NAME_ORG = "ORG";
    public static final String PROP_NAME_TITLE = "TITLE";
    public static final String PROP_NAME_ADR = "ADR";

    /**
     * Slots of the five-element array returned by getContactInfoFromVCard.
     */
    public static final int LAST_NAME_FROM_VCARD = 0;
    public static final int FIRST_NAME_FROM_VCARD = 1;
    public static final int MOBILE_FROM_VCARD = 2;
    public static final int EMAIL_FROM_VCARD = 3;
    public static final int ADDRESS_FROM_VCARD = 4;

    public static final String ACTION_RESULT = "ActionResult";

    /**
     * Writes buffer to test.vcf in a Testvcffile folder on external storage, but only when that
     * file does not exist yet, so an existing file is left as it is. Errors are printed and not
     * passed to the caller.
     */
    public static void SaveVcffile(String buffer) {
        File vcfFile = new File(Environment.getExternalStorageDirectory() + "/Testvcffile" + File.separator + "test.vcf");

        // The path checked here must match the one built below from vcfStorageDir, or an existing
        // file would be overwritten.
        if (vcfFile.exists() == false) {
            // getBytes() with no argument uses the platform default charset, so the bytes on disk
            // follow that charset rather than a fixed one.
            byte[] contentByteArray = buffer.getBytes();
            try {
                File vcfStorageDir = new File(Environment.getExternalStorageDirectory() + "/Testvcffile");
                if (!vcfStorageDir.exists()) {
                    vcfStorageDir.mkdirs();
                }
                File mediaFile = new File(vcfStorageDir.getPath() + File.separator + "test" + ".vcf");

                // Writing and closing sit in separate try blocks, so close is still attempted
                // after a failed write.
                FileOutputStream fos = new FileOutputStream(mediaFile);
                try {
                    fos.write(contentByteArray);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Builds the vCard text for a contact through ContactInfo.ContactHandler instead of the
     * contacts provider's vCard export; the returned text is what makeTectileDataFromVcard passes
     * on to TectileVCard.
     */
    public static String readContact(Context activity, Uri componentUri) {
        showLog(TAG, "readContact");
        StringBuffer sbVcard = new StringBuffer("");
        // Unescape '\;' in the contact text
        ContactInfo.ContactHandler contactsHandler = ContactInfo.ContactHandler.getInstance();
        // The device owner's profile URI needs the profile-specific query; any other URI is read
        // as an ordinary contact.
        if (componentUri.equals(ContactsContract.Profile.CONTENT_URI)) {
            sbVcard = contactsHandler.getContactInfoProfile(activity, componentUri);
        } else {
            sbVcard = contactsHandler.getContactInfo(activity, componentUri);
        }
        return sbVcard.toString().replace("\\;", ";");
    }

    /**
     * Reads the vCard exported by the contacts provider for contactUri. Returns null when the
     * contact has no row, its lookup key is null, or the vCard asset cannot be opened.
     */
    public static String readVCard(Context context, Uri contactUri) {
        showLog(TAG, "readVcard");
        String vCard = null;
        ContentResolver resolver = context.getContentResolver();
        // The lookup key is what the provider's vCard URI expects, so it is read first from the
        // contact row.
        Cursor cursor = resolver.query(contactUri, new String[] {ContactsContract.Contacts.LOOKUP_KEY}, null, null, null);
        String lookupKey = null;

        if (cursor.moveToFirst()) {
            lookupKey = cursor.getString(0);
        } else {
            cursor.close();
            return null;
        }
        cursor.close();
        if (lookupKey == null) {
            return null;
        }

        byte[] bs = null;
        AssetFileDescriptor afd = null;
        FileInputStream inputStream = null;
        try {
            // Appending the lookup key to CONTENT_VCARD_URI asks the provider for this one contact
            // as vCard text.
            afd = context.getContentResolver().openAssetFileDescriptor(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey), "r");
            // The buffer is sized from the declared length of the asset and filled by reading
            // until it is full or the stream ends.
            bs = new byte[(int) afd.getDeclaredLength()];
            inputStream = afd.createInputStream();
            if (inputStream == null) {
                return null;
            }
            int read = 0;
            int n;
            // A single read may return fewer bytes than asked for, so the loop keeps reading at
            // the current offset until the buffer is full or read returns 0 or -1.
            while (read < bs.length && (n = inputStream.read(bs, read, bs.length - read)) > 0) {
                read += n;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            inputStream.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }

        // Decoded with the platform default charset.
        vCard = new String(bs);
        showLog(TAG, vCard.length() + "changed  vcard = " + vCard);
        return vCard.replace("\\;", ";");
    }

    /**
     * Turns a picked contact into a share-contact TectileData. Data flows readContact, then
     * TectileVCard.buildTectileVcard, then getNameFromVcard; a null at the first step, an empty
     * vCard or a missing FN name stops the chain with null.
     */
    public static TectileData makeTectileDataFromVcard(Context activity, Uri contactUri) {
        showLog(TAG, "makeTectileDataFromVcard() "+contactUri.toString());
        String name = null;
        TectileData data = null;
        String vCard = null;
        String contactValue = TectileUtil.readContact(activity, contactUri);

        if (contactValue == null) {
            return null;
        }

        TectileVCard tvCard = new TectileVCard();
        // The raw contact text is rebuilt into the vCard form that is stored in the Action.
        vCard = tvCard.buildTectileVcard(contactValue);

        if (vCard == null || vCard.equals("")) {
            return null;
        }

        name = getNameFromVcard(vCard);
        showLog(TAG, "parsed name = " + name);
        if (name == null || name.equals(""))
            return null;

        String actName = activity.getResources().getString(R.string.contact_to_share);
        // The TectileData is labelled with the localized contact_to_share title and the contact's
        // name; the Action carries the name and the full vCard text.
        data = new TectileData(actName, name);
        Action action = new Action(Action.SHARE_A_CONTACT_ID, name, vCard);
        data.setAction(action);
        return data;
    }

    /**
     * Returns the value of the first FN property found across all parsed cards, or null when there
     * is none.
     */
    public static String getNameFromVcard(String vCard) {
        showLog(TAG, "getNameFromVcard() - " + vCard);
        String name = null;
        VCardParser parser = new VCardParser();
        VDataBuilder builder = new VDataBuilder();
        try {
            // Parse errors are only printed; whatever nodes the builder collected before the error
            // are still scanned below.
            parser.parse(vCard, "UTF-8", builder);
        } catch (VCardException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<VNode> pimContacts = builder.vNodeList;
        for (VNode contact : pimContacts) {
            ArrayList<PropertyNode> props = contact.propList;
            for (PropertyNode prop : props) {
                // The unescaped value is written back into the parsed node before it is logged and
                // compared.
                prop.propValue = prop.propValue.replace("\\;", ";");
                showLog(TAG, prop.propName + " - " + prop.propValue + " - " + prop.toString() + " - " + prop.encode());
                if (("FN").equals(prop.propName)) {
                    name = prop.propValue;
                    return name;
                }
            }
        }
        return name;
    }

    /**
     * Pulls last name, first name, the first TEL, the first EMAIL and the first ADR out of vCard
     * text into a five-element array indexed by the *_FROM_VCARD constants.
     */
    public static String[] getContactInfoFromVCard(String vCard) {
        String[] info = new String[5];
        VCardParser parser = new VCardParser();
        VDataBuilder builder = new VDataBuilder();
        try {
            parser.parse(vCard, "UTF-8", builder);
        } catch (VCardException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        List<VNode> pimContacts = builder.vNodeList;
        // Every slot starts as "", so callers never get null and the equals("") checks below can
        // tell whether a slot is already filled.
        for (int i = 0; i < 5; i++) {
            info[i] = "";
        }
        for (VNode contact : pimContacts) {
            ArrayList<PropertyNode> props = contact.propList;
            for (PropertyNode prop : props) {
                prop.propValue = prop.propValue.replace("\\;", ";");
                // Removing a leading ";;" and the trailing ";" drops the empty parts at either end
                // and keeps the separators between the others. "Doe;John;;;" becomes "Doe;John",
                // which splits to ["Doe", "John"].
                prop.propValue = prop.propValue.replaceAll("^;;|;+$", "");
                // For N, the vCard standard order is family name, given name, additional names,
                // prefix, suffix, so the first two parts give last and first name. An N left empty
                // after trimming splits to [""], giving "" for both.
                if (PROP_NAME_N.equals(prop.propName)) {
                    showLog(TAG, "[N] propValue: " + prop.propValue);
                    // The limit of 5 matches the five N components, so any further semicolons stay
                    // inside the last part.
                    String[] names = prop.propValue.split(";", 5);
                    info[LAST_NAME_FROM_VCARD] = names[0];
                    info[FIRST_NAME_FROM_VCARD] = names.length > 1 ? names[1] : "";
                }
                // Only the first TEL, EMAIL and ADR are kept
                if (PROP_NAME_TEL.equals(prop.propName) && info[MOBILE_FROM_VCARD].equals("")) {
                    showLog(TAG, "[TEL] propValue: " + prop.propValue);
                    info[MOBILE_FROM_VCARD] = prop.propValue;
                }
                if (PROP_NAME_EMAIL.equals(prop.propName) && info[EMAIL_FROM_VCARD].equals("")) {
                    showLog(TAG, "[EMAIL] propValue: " + prop.propValue);
                    info[EMAIL_FROM_VCARD] = prop.propValue;
                }
                // The same trimming applies to ADR: ";;Main St;City;;" loses the leading ";;" and
                // trailing ";;" and is stored as "Main St;City".
                if (PROP_NAME_ADR.equals(prop.propName) && info[ADDRESS_FROM_VCARD].equals("")) {
                    showLog(TAG, "[ADR] propValue: " + prop.propValue);
                    info[ADDRESS_FROM_VCARD] = prop.propValue;
                }
            }
        }
        return info;
    }

    /**
     * Looks up the contact name for a phone number with the PhoneLookup filter; returns null when
     * no contact matches or the query gives no cursor.
     */
    public static String getDisplayNameFromNumber(Context context, String phoneNumber) {
        String displayName = null;
        // The number is URI-encoded so characters such as '+' or '#' survive as one path segment.
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        Cursor cursor = context.getContentResolver().query(uri, new String[] {ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                displayName = cursor.getString(cursor.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
            }
            cursor.close();
        }
        return displayName;
    }

    /**
     * True only when the Wi-Fi network is both available and connected. Same result as
     * isWifiAvailable, plus debug logging.
     */
    public static boolean IsWifiAvailable(Context context) {
        showLog(TAG, "IsWifiAvailable()");
        boolean bConnect = false;
        ConnectivityManager m_NetConnectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (m_NetConnectMgr == null) {
            showLog(TAG, "WIFI disable");
            return bConnect;
        }

        try {
            NetworkInfo mNetworkInfo = m_NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // A null NetworkInfo or any other exception here is swallowed and leaves bConnect
            // false.
            if (mNetworkInfo.isAvailable() && mNetworkInfo.isConnected()) {
                bConnect = true;
            }

            else
                bConnect = false;
        } catch (Exception ex) {

        }
        if (bConnect)
            showLog(TAG, "WIFI enale");
        else
            showLog(TAG, "WIFI disable");
        return bConnect;

    }

    /**
     * True only when the mobile network is both available and connected. Same result as
     * is3GAvailable, plus debug logging.
     */
    public static boolean Is3GAvailable(Context context) {
        showLog(TAG, "Is3GAvailable()");
        boolean bConnect = false;
        ConnectivityManager m_NetConnectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (m_NetConnectMgr == null) {
            showLog(TAG, "3G disable");
            return bConnect;
        }

        try {
            NetworkInfo mNetworkInfo = m_NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (mNetworkInfo.isAvailable() && mNetworkInfo.isConnected()) {
                bConnect = true;
            }

            else
                bConnect = false;
        } catch (Exception ex) {

        }
        if (bConnect)
            showLog(TAG, "3G enable");
        else
            showLog(TAG, "3G disable");
        return bConnect;

    }

    /**
     * Same check as IsWifiAvailable without logging; any exception, including a null NetworkInfo,
     * gives false.
     */
    public static boolean isWifiAvailable(Context context) {
        boolean bConnect = false;
        ConnectivityManager m_NetConnectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (m_NetConnectMgr != null) {
            try {
                NetworkInfo mNetworkInfo = m_NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
                if (mNetworkInfo.isAvailable() && mNetworkInfo.isConnected())
                    bConnect = true;
                else
                    bConnect = false;
            } catch (Exception ex) {
            }
        }
        return bConnect;
    }

    /**
     * Same check as Is3GAvailable without logging; any exception, including a null NetworkInfo,
     * gives false.
     */
    public static boolean is3GAvailable(Context context) {
        boolean bConnect = false;
        ConnectivityManager m_NetConnectMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (m_NetConnectMgr != null) {
            try {
                NetworkInfo mNetworkInfo = m_NetConnectMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                if (mNetworkInfo.isAvailable() && mNetworkInfo.isConnected())
                    bConnect = true;
                else
                    bConnect = false;
            } catch (Exception ex) {
            }
        }
        return bConnect;
    }

    public static void DisplayToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Collapses the selection to the end of the text, so typing continues after the existing
     * content; a null EditText is ignored.
     */
    public static void setCursorToEnd(EditText editText) {
        Editable mEditable;
        if (editText != null) {
            mEditable = editText.getText();
            int iEditable = mEditable.length();
            editText.setSelection(iEditable, iEditable);
        }
    }

    /**
     * Position of secu in the select_bluetooth_item array, or -1 when secu is null or not in the
     * array.
     */
    public static int GetOnOffPosition(Context context, String secu) {
        int i = -1;
        if (secu == null)
            return i;

        String[] security = context.getResources().getStringArray(R.array.select_bluetooth_item);
        for (i = 0; i < security.length; i++) {
            if (security[i].equals(secu))
                return i;
        }
        return -1;

    }

    /**
     * Position of secu in the wifi_securities array. Null or unknown values also give 0, so
     * callers cannot tell them apart from the first entry.
     */
    public static int GetSecurityMode(Context context, String secu) {
        int i = 0;
        if (secu == null)
            return i;

        String[] security = context.getResources().getStringArray(R.array.wifi_securities);
        for (i = 0; i < security.length; i++) {
            if (security[i].equals(secu))
                return i;
        }
        return 0;

    }

    /**
     * For DIALOG_NFC_NO_SUPPORT the dialog is only built, and the caller must show it; for
     * DIALOG_NFC_OFF the dialog is shown here and null is returned, as it is for any other id.
     */
    public static Dialog buildNfcDialog(Context context, int DialogId) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        Dialog mDialog = null;

        switch (DialogId) {
            case DIALOG_NFC_NO_SUPPORT:

                // Not cancelable, so it can be dismissed only with the single OK button, which
                // cancels it.
                builder.setMessage(context.getResources().getString(R.string.SEVERAL_FUNCTIONS_MAY_NOT_WORK_YOUR_DEVICE_DOES_NOT_SUPPORT_NFC))
                        .setCancelable(false)
                        .setNegativeButton(context.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        });
                mDialog = builder.create();
                break;
            case DIALOG_NFC_OFF:
                // This dialog is shown here; no dialog is returned for it
                String name = context.getResources().getString(R.string.app_name);
                // The dialog comes from TectileDialogCreator with no extra data and the app name
                // as its title.
                TectileDialogCreator dialogCreator = new TectileDialogCreator(context, null, name, Action.NFC_IS_DEACTIVATED_ID);
                dialogCreator.nfcIsDeactivatedDialog().show();

                break;
            default:
                break;
        }

        return mDialog;
    }

    /**
     * Replaces the action bar with the actionbar_custom0 layout, which has a back area and a
     * title. Every variant sets DISPLAY_SHOW_CUSTOM alone, which also turns off the default title
     * and home display.
     */
    public static void makeCustomActionBar(Context context, ActionBar actionBar, String title) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_custom0, null);
        ((LinearLayout) view.findViewById(R.id.actionbar_prev)).setFocusable(true);
        TextView textView0 = (TextView) view.findViewById(R.id.action_bar_text0);
        textView0.setText(title);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * When isMain is false nothing changes. The divider line is shown only when
     * HAS_HARDWARE_MENU_KEY is false.
     */
    public static void makeCustomActionBar(Context context, ActionBar actionBar, String title, boolean isMain) {
        if (isMain) {
            View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_custom_main, null);
            ImageView divider = (ImageView) view.findViewById(R.id.action_bar_divider_line);
            if (!HAS_HARDWARE_MENU_KEY)
                divider.setVisibility(View.VISIBLE);
            TextView textView0 = (TextView) view.findViewById(R.id.action_bar_text0);
            textView0.setText(title);
            ((ImageButton) view.findViewById(R.id.action_bar_text1)).setFocusable(true);
            actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
        }
    }

    /**
     * Title plus one option view. The divider is shown only when there is no hardware menu key and
     * the context is an UpdateTaskActivity or PhoneShareAContactActivity. The class is matched by
     * simple name alone, so a class of the same name in another package also matches.
     */
    public static void makeCustomActionBar(Context context, ActionBar actionBar, String title, String option1) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_custom1, null);
        ImageView divider = (ImageView) view.findViewById(R.id.action_bar_divider_line);
        if (!HAS_HARDWARE_MENU_KEY
                && context.getClass().getSimpleName().equals(UpdateTaskActivity.class.getSimpleName()))
            divider.setVisibility(View.VISIBLE);
        if (!HAS_HARDWARE_MENU_KEY
                && context.getClass().getSimpleName().equals(PhoneShareAContactActivity.class.getSimpleName()))
            divider.setVisibility(View.VISIBLE);
        LinearLayout actionbarPrev = (LinearLayout) view.findViewById(R.id.actionbar_prev);
        actionbarPrev.setFocusable(true);
        TextView textView0 = (TextView) view.findViewById(R.id.action_bar_text0);
        textView0.setText(title);
        TextView textView1 = (TextView) view.findViewById(R.id.action_bar_text1);
        textView1.setText(option1);
        textView1.setFocusable(true);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Title plus two option views, with the same divider rule as the one-option variant.
     */
    public static void makeCustomActionBar(Context context, ActionBar actionBar, String title, String option1,
            String option2) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_custom2, null);
        ImageView divider = (ImageView) view.findViewById(R.id.action_bar_divider_line);
        if (!HAS_HARDWARE_MENU_KEY
                && context.getClass().getSimpleName().equals(UpdateTaskActivity.class.getSimpleName()))
            divider.setVisibility(View.VISIBLE);
        if (!HAS_HARDWARE_MENU_KEY
                && context.getClass().getSimpleName().equals(PhoneShareAContactActivity.class.getSimpleName()))
            divider.setVisibility(View.VISIBLE);
        ((LinearLayout) view.findViewById(R.id.actionbar_prev)).setFocusable(true);
        TextView textView0 = (TextView) view.findViewById(R.id.action_bar_text0);
        textView0.setText(title);
        TextView textView1 = (TextView) view.findViewById(R.id.action_bar_text1);
        textView1.setText(option1);
        textView1.setFocusable(true);
        TextView textView2 = (TextView) view.findViewById(R.id.action_bar_text2);
        textView2.setText(option2);
        textView2.setFocusable(true);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Layout with a back area and an email-send area, both made focusable; the flag only selects
     * this overload and is not read.
     */
    public static void makeCustomActionBar(Context context, ActionBar actionBar, boolean isSend) {
        View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.actionbar_custom3, null);
        LinearLayout actionbarPrev = (LinearLayout) view.findViewById(R.id.actionbar_prev);
        actionbarPrev.setFocusable(true);
        LinearLayout actionbarEmailSend = (LinearLayout) view.findViewById(R.id.actionbar_email_send);
        actionbarEmailSend.setFocusable(true);
        actionBar.setCustomView(view, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT));
        actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
    }

    /**
     * Returns "" for a null URI or a ringtone the manager cannot resolve; otherwise the title, or
     * the part of it inside parentheses.
     */
    public static String getRingtone(Context context, Uri uri) {
        if (uri == null)
            return "";

        Ringtone ringtone = RingtoneManager.getRingtone(context, uri);
        if (ringtone == null)
            return "";

        String name = ringtone.getTitle(context);
        // If the title contains "(...)", return the text inside the parentheses
        byte[] bytes = name.getBytes();
        byte[] byteName = new byte[bytes.length];
        // For "Song (abc)": at '(' cnt becomes 0; 'a', 'b', 'c' go to slots 0 to 2; the ')' is
        // copied to slot 3 before it is tested, so cnt is 4 and cnt - 1 = 3 gives "abc". A later
        // '(' restarts the copy at slot 0, and the work is done on bytes of the default charset.
        int cnt = -1;
        for (int i = 0; i < bytes.length; i++) {
            if (cnt >= 0) {
                byteName[cnt] = bytes[i];
                cnt++;
            }
            if (bytes[i] == '(') {
                cnt = 0;
            } else if (bytes[i] == ')') {
                return new String(byteName, 0, cnt - 1);
            }
        }
        return name;
    }

    /**
     * Reads the display name and file path for uri. When the query gives no cursor or no row, the
     * URI itself is used instead.
     */
    public static MediaData getMediaData(Activity activity, Uri uri) {
        MediaData mdata = null;
        String[] proj = {"title", "_data", "_display_name"};
        // managedQuery leaves the cursor's lifecycle to the activity, so it is not closed here.
        Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
        if (cursor == null || !cursor.moveToFirst()) {
            showLog(TAG, "URI : " + uri.toString());
            List<String> segments = uri.getPathSegments();
            // With no row, the last path segment becomes the name: for a path ending in
            // "/media/12", the name is "12" and the path is the full URI path.
            String displayName = segments.get(segments.size() - 1);
            mdata = new MediaData(displayName, uri.getPath());
        } else {
            String name = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
            String path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
            showLog(TAG, "name : " + name + " , " + uri + " , " + path);
            mdata = new MediaData(name, path);
        }
        return mdata;
    }

    /**
     * True for null, empty, or a name whose split on spaces is empty.
     */
    public static boolean checkInvalidName(String name) {
        if (name == null || name.equals(""))
            return true;

        // split drops trailing empty strings, so a name made only of spaces gives length 0 and
        // counts as invalid; " a" gives ["", "a"] and counts as valid.
        String[] words = name.split(" ");
        return words.length == 0;
    }

    /**
     * Logs only when DBG is true, with the tag prefixed by "Tectile_".
     */
    public static void showLog(String TAG, String Msg) {
        if (DBG)
            Log.d("Tectile_" + TAG, Msg);
    }

    /**
     * Encoded length in bytes; "é" gives 2 in UTF-8 and 1 in ISO-8859-1. An unknown charset name
     * gives -1.
     */
    public static int getBytesOfString(String string, String charset) {
        try {
            byte[] raw = string.getBytes(charset);
            return raw.length;
        } catch (UnsupportedEncodingException e) {
        }
        return -1;
    }

    /**
     * Reads the stream to its end and decodes it with the platform default charset. Returns "" on
     * any error. The stream is not closed here.
     */
    public static String readStringStream(InputStream is) {
        String body = "";
        // At most 64000 bytes fit; a longer stream overflows the buffer, the exception is caught,
        // and "" is returned.
        ByteBuffer bb = ByteBuffer.allocate(64000);
        byte[] b = new byte[1000];
        try {
            int numRead = 0;
            while ((numRead = is.read(b)) > 0) {
                bb.put(b, 0, numRead);
            }
            // position() is the number of bytes stored, so the copy holds exactly the data read;
            // rewind moves back to 0 before get.
            b = new byte[bb.position()];
            bb.rewind();
            bb.get(b);
            body = new String(b);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return body;
    }

    /**
     * Byte size of the first action with actionId in taskName. Returns 0 if there is none. The handle is
     * closed before the result is used, and the Action object is still valid.
     */
    public static int getActionByteSize(Context context, String taskName, int actionId) {
        showLog(TAG, "getActionByteSize() " + taskName);
        TectileSQLite tectiledb = TectileSQLite.getDBHandle(context);
        Action action = tectiledb.GetAction(taskName, actionId);
        // The handle is closed on both paths, including when no action is found.
        tectiledb.closeDBHandle(context);

        if (action == null)
            return 0;

        return action.getBytesSize();
    }

    /**
     * Total stored size of taskName as reported by TectileSQLite, with its own handle opened and
     * closed in this call.
     */
    public static int getTaskByteSize(Context context, String taskName) {
        showLog(TAG, "getTaskByteSize() " + taskName);
        TectileSQLite tectiledb = TectileSQLite.getDBHandle(context);
        int size = tectiledb.getTaskTotalSize(taskName);
        tectiledb.closeDBHandle(context);
        return size;
    }

    /**
     * Starts from TECTILE_MAX_DATA_SIZE, subtracts the task's bytes, adds back the action's own
     * bytes and subtracts params plus 3. With a task of 200, an action of 50 and params 2: 888 -
     * 200 + 50 - 5 = 733.
     */
    public static int getEnableByteSize(int numOfBytesInTask, int numOfBytesInAction, int params) {
        return TECTILE_MAX_DATA_SIZE - numOfBytesInTask + numOfBytesInAction - (params + 3);
    }

    /**
     * The music level comes first in the text even though ring is the first parameter.
     */
    public static String getVolumeString(String ring, String music, Context context) {
        String volumestring = context.getString(R.string.Music) + " " + music + ", " + context.getString(R.string.ringtone) + " " + ring;

        showLog(TAG, "getVolumeString() " + volumestring);
        return volumestring;
    }

    /**
     * value is scaled from 0 to 255 into a percent with integer division: 128 gives 12800 / 255 =
     * 50, and 255 gives 100.
     */
    public static String getBrightnessString(String onoff, int value, Context context) {
        String brightnessstring = context.getString(R.string.automatic_brightness) + " " + onoff + " , "
                + Integer.toString(value * 100 / 255) + "%";
        return brightnessstring;

    }

    /**
     * time is in seconds. 120 gives minutes 2 and seconds 0, so the minutes text is used; 30 uses
     * the seconds text. When both are nonzero the seconds text replaces the minutes text, and 0
     * passes "" to the "after" string.
     */
    public static String getScreenTimeoutString(int time, Context context) {
        String timeoutstring = "";
        int min = time / 60;
        int sec = time % 60;
        if (min > 0)
            timeoutstring = context.getString(R.string.PD_MINUTES, min);
        if (sec > 0)
            timeoutstring = context.getString(R.string.PD_SECONDS, sec);
        timeoutstring = context.getString(R.string.after, timeoutstring);
        return timeoutstring;
    }

    /**
     * mode is an AudioManager stream type; the current level is returned as text and the matching
     * maximum comes from getMaxVolumeLevel.
     */
    public static String getVolumeLevel(Context context, int mode) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int level = audioManager.getStreamVolume(mode);
        return Integer.toString(level);
    }

    public static int getMaxVolumeLevel(Context context, int mode) {
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.getStreamMaxVolume(mode);
    }

    /**
     * Maps an action id to its title in one of the four resource arrays, picked by id range;
     * returns "" for ids outside every range. getActionIdByName does the reverse, so the two must
     * keep the same index arithmetic.
     */
    public static String getActionNameById(Context c, int id) {
        String[] settings_string = c.getResources().getStringArray(R.array.settings_actions);
        String[] home_string = c.getResources().getStringArray(R.array.phone_actions);
        String[] application_string = c.getResources().getStringArray(R.array.application_actions);
        String[] sns_string = c.getResources().getStringArray(R.array.sns_actions);

        // Ids from 50 up continue the settings array at index 8: id 50 gives settings_string[8]
        // and 51 gives [9]; lower ids index the array directly.
        if ((id >= Action.WIFI_ID && id <= Action.SCREEN_TIMEOUT_ID) || (id >= Action.SETTINGS2_BASE && id <= Action.SETTINGS2_MAX)) {
            if (id >= 50) {
                return settings_string[id - 50 + 8];
            } else {
                return settings_string[id];
            }
        }

        // Phone ids are shifted before subtracting 8. SEND_EMAIL_ID becomes 10, giving
        // home_string[2]; id 9 stays 9, giving [1]; id 12 becomes 13, giving [5]; id 60 becomes 60
        // - 60 + 19 = 19, giving [11].
        if ((id >= Action.MAKE_A_CALL_ID && id < Action.APPLICATION_ID) || (id >= Action.PHONE2_BASE && id <= Action.PHONE2_MAX)) {
            if (id == Action.SEND_EMAIL_ID) {
                id = 10;
            } else if (id > 9 && id < 60) {
                id = id + 1;
            } else if (id >= 60) {
                id = id - 60 + 18 + 1;
            }
            return home_string[id - 8];
        }
        // The application title is at index id - 19, the inverse of i + 19 in getActionIdByName.
        if (id == Action.APPLICATION_ID) {
            return application_string[id - 19];
        }
        if ((id >= Action.START_A_GOOGLE_TALK_ID && id <= Action.MAX_ACTION) || (id >= Action.SNS2_BASE && id <= Action.SNS2_MAX)) {
            // Google Talk, id 20, has no entry in sns_actions.
            if (id == Action.START_A_GOOGLE_TALK_ID) {
                return c.getResources().getString(R.string.sns_google_talk_title);
            }
            // Ids from 80 up continue the SNS array at index 7 (80 - 80 + 28 - 21); lower ids
            // start at index 0 for id 21.
            if (id >= 80) {
                id = id - 80 + 28;
            }
            return sns_string[id - 21];
        }

        return "";
    }

    /**
     * Uses the same id ranges as getActionNameById to choose one of four action_category entries:
     * settings, phone, application or SNS.
     */
    public static String getActionCategoryById(Context c, int id) {
        String[] action_category = c.getResources().getStringArray(R.array.action_category);
        if ((id >= Action.WIFI_ID && id <= Action.SCREEN_TIMEOUT_ID) || (id >= Action.SETTINGS2_BASE && id <= Action.SETTINGS2_MAX)) {
            return action_category[0];
        }

        if ((id >= Action.MAKE_A_CALL_ID && id < Action.APPLICATION_ID) || (id >= Action.PHONE2_BASE && id <= Action.PHONE2_MAX)) {
            return action_category[1];
        }
        if (id == Action.APPLICATION_ID) {
            return action_category[2];
        }
        if ((id >= Action.START_A_GOOGLE_TALK_ID && id <= Action.MAX_ACTION) || (id >= Action.SNS2_BASE && id <= Action.SNS2_MAX)) {
            return action_category[3];
        }

        return "";
    }

    /**
     * Reverse of getActionNameById. Exact matches are tested first for titles whose array index
     * would not give the right id; then each array is scanned in order, and the first entry that
     * name starts with wins. Returns -1 when nothing matches.
     */
    public static int getActionIdByName(Context c, String name) {
        String[] settings_string = c.getResources().getStringArray(R.array.settings_actions);
        String[] home_string = c.getResources().getStringArray(R.array.phone_actions);
        String[] application_string = c.getResources().getStringArray(R.array.application_actions);
        String[] sns_string = c.getResources().getStringArray(R.array.sns_actions);

        // The music toggle title is not an array entry, so it is matched on its own.
        if (name.equals(c.getResources().getString(R.string.toggle_music))) {
            return Action.PLAY_MUSIC_ID;
        }

        // The loops below would return 8 for settings_string[8], 19 for home_string[12] and 28 for
        // sns_string[7], yet getActionNameById reaches those entries from ids 50, 61 and 80, so
        // these entries, like sns_string[8] to [10], are mapped by name.
        if (name.equals(settings_string[8])) {
            return Action.DRIVING_ID;
        }
        if (name.equals(home_string[12])) {
            return Action.FLASH_ID;
        }
        if (name.equals(sns_string[7])) {
            return Action.SHARE_BOOKMARK_ID;
        }

        if (name.equals(sns_string[8])) {
            return Action.SHOW_A_GOOGLE_PLACE_ID;
        }

        if (name.equals(sns_string[9])) {
            return Action.SEND_A_GLYMPSE_ID;
        }

        if (name.equals(sns_string[10])) {
            return Action.CONNECT_ON_LINKEDIN_ID;
        }

        // In the phone loop index 2 would give 10 and index 3 would also give 11 - 1 = 10, so the
        // email entry has to be resolved here first.
        if (name.equals(home_string[2])) {
            return Action.SEND_EMAIL_ID;
        }

        for (int i = 0; i < settings_string.length; i++) {
            showLog(TAG, name + "...=? " + settings_string[i] + "...");
            // startsWith lets a name that carries extra text after the action title still match,
            // so an earlier entry that is a prefix of a later one takes precedence.
            if (name.startsWith(settings_string[i])) {
                return i;
            }
        }

        for (int i = 0; i < home_string.length; i++) {
            showLog(TAG, name + "...=? " + home_string[i] + "...");
            if (name.startsWith(home_string[i])) {
                // Index i gives i + 8, minus 1 from 11 up: index 3 gives 10 and index 4 gives 11,
                // the inverse of the id + 1 shift in getActionNameById.
                int id_value = i + 8;
                if (id_value >= 11)
                    id_value = id_value - 1;
                return id_value;
            }

        }

        for (int i = 0; i < application_string.length; i++) {
            showLog(TAG, name + "...=? " + application_string[i] + "...");
            if (name.startsWith(application_string[i])) {
                return i + 19;
            }
        }

        for (int i = 0; i < sns_string.length; i++) {
            showLog(TAG, i + ", " + name + "...=? " + sns_string[i] + "...");
            if (name.startsWith(sns_string[i])) {
                // SNS entries start at id 21, matching sns_string[id - 21] in getActionNameById.
                return i + 21;
            }
        }

        return -1;

    }

}
