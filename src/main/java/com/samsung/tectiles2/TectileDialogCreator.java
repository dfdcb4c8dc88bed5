/*
 * Builds the app's setting, text entry, warning and picker dialogs: each public method inflates a
 * layout, wires its own Cancel and OK buttons or row clicks, builds an AlertDialog with the title
 * view made in the constructor, and returns it without calling show(). Results go back through the
 * listener's onDialogDismiss as an int code plus a String array, usually with the dialog title
 * first and the chosen value after it, or null for the warning dialogs. Every builder stores its
 * dialog in the shared alertDialog field, and the click handlers read that field only when they
 * run, so one creator should serve one dialog. The Wi-Fi dialog keeps its views in fields so the
 * listener fields declared beside them can reach them, and CallNumberListDialog fills numOfPhone
 * for its row listener. Several handlers cast the context to Activity or finish the dialog's owner
 * activity, so those dialogs need to be built from an Activity.
 */
package com.samsung.tectiles2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The title and item_index given at construction stay fixed, so each result a creator reports
 * carries the same title in slot 0 and, for most dialogs, the same code.
 */
public class TectileDialogCreator {

    private static String TAG = "TectileDialogCreator";

    private Context context;
    /**
     * Receives every result through onDialogDismiss(code, params). The code is usually item_index,
     * but some dialogs send their own fixed code, and the warning dialogs send a null params
     * array.
     */
    private TectileDialogListener listener;
    private LayoutInflater mInflater;
    /**
     * Each builder method replaces this field. Every button, row and cancel handler below reads it
     * only at click time, so it closes whichever dialog this creator built last.
     */
    private AlertDialog alertDialog;
    /**
     * Inflated once in the constructor and passed to setCustomTitle by whichever builder method
     * runs.
     */
    private View titleView;
    // for wifi
    private CheckBox connectAPCheckBox;
    /**
     * Like the other Wi-Fi view fields below, this stays null until wifiDialog assigns it.
     * checkBoxCheckedChangeListener, listViewItemClickListener and spinnerItemSelectedListener
     * read these fields without checking for null, so they may only be attached after wifiDialog
     * has found its views.
     */
    private LinearLayout connectAPLayout;
    private EditText ssidEditText;
    private ImageView ssidImageButton;
    private Spinner secuSpinner;
    private LinearLayout passwordLayout;
    private EditText passwordEditText;
    /**
     * Only wifiDialog assigns this field. The other list dialogs declare a local listView that
     * hides it, and ssidImageButtonClickListener checks it for null before it reads the checked
     * row.
     */
    private ListView listView;
    
    /**
     * Copied into slot 0 of most result arrays, so the receiver can tell which setting the values
     * belong to.
     */
    private String title;
    /**
     * Serves two purposes: it picks the title layout in the constructor, and most dialogs use it
     * as the result code they pass to onDialogDismiss.
     */
    private int item_index;
    
    public TectileDialogCreator(Context c, TectileDialogListener l, String title, int index) {
    	TectileUtil.showLog(TAG, "dialog creator");
        this.context = c;
        this.listener = l;
        this.title = title;
        this.item_index = index;
        
        mInflater = LayoutInflater.from(context);
        
        // The Foursquare check-in, NFC-off and read-only-tag indexes get the notice-style title
        // layout, and any other index gets the normal dialog title. Both layouts must contain an
        // R.id.title TextView, because the title text is set on it right after this switch.
        switch(index)
        {
        	case Action.READ_FOURSQUARE_CHECKIN_ID:
        	case Action.NFC_IS_DEACTIVATED_ID:
        		titleView = mInflater.inflate(R.layout.notice_dialog_custom_title, null);
        		break;
        	case Action.WriteTag_Readonly_dialog:
        		titleView = mInflater.inflate(R.layout.notice_dialog_custom_title, null);
        		break;
        	default:
        		titleView = mInflater.inflate(R.layout.dialog_custom_title, null);
        		break;
        }
        TextView title_text = (TextView) titleView.findViewById(R.id.title);
        title_text.setText(title);
    }
    
    /**
     * Both buttons just close the dialog and neither calls the listener, so the caller gets no
     * result whichever button is pressed.
     */
    public AlertDialog openGpsDialog() {
    	TectileUtil.showLog(TAG, "openGpsDialog() ");

        View openGpsTextView = mInflater.inflate(R.layout.open_gps_dialog, null);
        
        alertDialog = new AlertDialog.Builder(context)
        .setCustomTitle(titleView)
        .setView(openGpsTextView)
        .create();
        
        Button cancel_button = (Button) openGpsTextView.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });  
        
        Button ok_button = (Button) openGpsTextView.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
            	Intent intent = new Intent();
        		intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        		// FLAG_ACTIVITY_NEW_TASK lets startActivity work even when the context is not an
        		// Activity. Without it, a non-Activity context would throw here.
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		context.startActivity(intent);
        		alertDialog.dismiss();
            }
        });
    	
    	return alertDialog;
    }
    
    /**
     * Pre-fills the field with Name. OK reports the edited text with the fixed code -1 instead of
     * item_index, and Cancel reports nothing.
     */
    public AlertDialog setTaskNameDialog(String Name) {
    	TectileUtil.showLog(TAG, "setTaskNameDialog() , " + Name);
    	View taskNameEditView = mInflater.inflate(R.layout.set_task_name_dialog, null);
    	
    	final EditText taskNameEdit = (EditText)taskNameEditView.findViewById(R.id.task_name_edit);
    	taskNameEdit.setText(Name);
    	// Places the cursor after the pre-filled name, so typing appends to it instead of
    	// inserting at the start.
    	TectileUtil.setCursorToEnd(taskNameEdit);
    	
        alertDialog = new AlertDialog.Builder(context)
        .setCustomTitle(titleView)
        .setView(taskNameEditView)
        .create();
        
        Button cancel_button = (Button) taskNameEditView.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });  
        
        Button ok_button = (Button) taskNameEditView.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
            	String mTaskName = taskNameEdit.getText().toString();
            	
            	String[] params = {mTaskName};
                
                listener.onDialogDismiss(-1, params);
                
                alertDialog.dismiss();
            }
        });
    	
    	return alertDialog;
    }

    /**
     * Uses the same layout and flow as setTaskNameDialog. The only difference is that OK reports
     * with Action.DIALOG_RENAME_TASK_NAME, so the receiver can tell a rename from a new name.
     */
    public AlertDialog setReNameDialog(String Name) {
    	TectileUtil.showLog(TAG, "setTaskNameDialog() , " + Name);
    	View taskNameEditView = mInflater.inflate(R.layout.set_task_name_dialog, null);
    	
    	final EditText taskNameEdit = (EditText)taskNameEditView.findViewById(R.id.task_name_edit);
    	taskNameEdit.setText(Name);
    	TectileUtil.setCursorToEnd(taskNameEdit);
    	
        alertDialog = new AlertDialog.Builder(context)
        .setCustomTitle(titleView)
        .setView(taskNameEditView)
        .create();
        
        Button cancel_button = (Button) taskNameEditView.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });  
        
        Button ok_button = (Button) taskNameEditView.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {

            	String mTaskName = taskNameEdit.getText().toString();

            	String[] params = {mTaskName};

                listener.onDialogDismiss(Action.DIALOG_RENAME_TASK_NAME, params);

                alertDialog.dismiss();
            }
        });

    	return alertDialog;
    }

    /**
     * Checking the box shows the SSID block and shows the password row only when the security
     * spinner is not at position 0. Unchecking hides the block and clears the SSID, so a later OK
     * sees an empty SSID and sends the short two-slot result.
     */
    CompoundButton.OnCheckedChangeListener checkBoxCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if(isChecked)
            {
            	TectileUtil.showLog(TAG, "check box checked");
            	connectAPLayout.setVisibility(View.VISIBLE);
            	// This reads secuSpinner, so wifiDialog must assign the spinner before it first
            	// toggles the check box, and it does.
            	if(secuSpinner.getSelectedItemPosition()==0)
            		passwordLayout.setVisibility(View.GONE);
            	else
            		passwordLayout.setVisibility(View.VISIBLE);
            }
            else
            {
            	connectAPLayout.setVisibility(View.GONE);
            	ssidEditText.setText("");
            }
        }
    };
    /**
     * Row 1 of the on/off list unchecks and disables the connect box. For example, if the box was
     * ticked, unchecking it runs checkBoxCheckedChangeListener, which hides and clears the SSID
     * block. Any other row only re-enables the box and leaves it unchecked.
     */
    AdapterView.OnItemClickListener listViewItemClickListener = new AdapterView.OnItemClickListener() {    
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
        	TectileUtil.showLog("Tectile2", "[wifi setting] ListView changed to " + Integer.toString(position));
        	if(position==1)
        	{
        		connectAPCheckBox.setChecked(false);
        		connectAPCheckBox.setEnabled(false);
        	}
        	else
        		connectAPCheckBox.setEnabled(true);
        }
    };
    /**
     * Security position 0 needs no password, so the password row is hidden. Any other position
     * shows it. This is the same rule the check-box listener applies when the box is ticked.
     */
    AdapterView.OnItemSelectedListener spinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {    
          @Override
          public void onItemSelected(AdapterView<?> parent, View view, int position,
                  long id) {
        	  TectileUtil.showLog("Tectile2", "[wifi setting]");
        	  if(position==0) //no need password
              {
        		  passwordLayout.setVisibility(View.GONE);
              }
              else //need password
              {
            	  passwordLayout.setVisibility(View.VISIBLE);
              }
          }
          @Override
          public void onNothingSelected(AdapterView<?> parent) {
          }
      };
      /**
       * Opens the system Wi-Fi picker with request code 0 on the Activity context, then at once
       * reports COMMUNICATE_WIFI_DATA and closes the dialog. The six-slot result holds the title,
       * the checked row's text, three empty strings and "true" in slot 5, so the receiver gets the
       * chosen on/off row while the picker is still open.
       */
      View.OnClickListener ssidImageButtonClickListener = new View.OnClickListener() {
          @Override
          public void onClick(View v) {
              TectileUtil.showLog("Tectile2", "[wifi setting] imagebutton clicked");
              
              Intent intent = new Intent("android.net.wifi.PICK_WIFI_NETWORK");
              // alertDialog is null only before any builder has run, and this listener is attached
              // by wifiDialog before its dialog exists. A click that arrives in that window does
              // nothing but log.
              if (alertDialog == null) {
            	  TectileUtil.showLog(TAG, "Dialog is null");
              }
              else if (context != null){
            	  ((Activity)context).startActivityForResult(intent, 0);
	        	  String[] str = new String[6];
	        	  str[0] = title;
	        	  str[1] = "";
	        	  str[2] = "";
	        	  str[3] = "";
	        	  str[4] = "";
	        	  str[5] = "true";
                  if(listView!=null)
                  {
                	  // wifiDialog always checks one row before it shows the dialog, so the
                	  // position read here points at a real item.
                	  str[1] = listView.getItemAtPosition(listView.getCheckedItemPosition()).toString();
                  }
					for (int i=0; i<str.length; i++) {
						TectileUtil.showLog(TAG, "wifiDialog - ok button clicked, str["+String.valueOf(i)+"]: " + str[i]);
					}
					listener.onDialogDismiss(Action.COMMUNICATE_WIFI_DATA, str);
					alertDialog.dismiss();
                
              }
              else
            	  TectileUtil.showLog(TAG, "Activity is null");
          }
      };
      
    /**
     * onoff picks the checked row. connectAP, ssid, security and password restore the
     * connect-to-AP section. security is an index into the wifi_securities array, where 0 is
     * treated as needing no password.
     */
    public AlertDialog wifiDialog(String[] item, int onoff, boolean connectAP, String ssid, int security, String password) {
    	
    	TectileUtil.showLog("Tectile2", "wifiDialog called");
        View dialogView = mInflater.inflate(R.layout.setting_wifi_dialog, null);
        // Assigns the field rather than a local, because ssidImageButtonClickListener and the OK
        // handler read the checked row through it.
        listView = (ListView) dialogView.findViewById(android.R.id.list);
        listView.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(new ArrayAdapter(context, R.layout.single_choice_list_row_dialog, item));
        // An onoff past the last row falls back to row 0.
        if(onoff<listView.getCount())
        {
        	listView.setItemChecked(onoff, true);
        }
        else
        {
        	listView.setItemChecked(0, true);
        }
        
        // Sets the connect-box state as the user changes rows. The initial row's effect is applied
        // separately in the onoff==1 block below.
        listView.setOnItemClickListener(listViewItemClickListener);
        
        alertDialog = new AlertDialog.Builder(context)
        .setCustomTitle(titleView)
        .setView(dialogView)
        .create();
        
    	connectAPCheckBox = (CheckBox) dialogView.findViewById(R.id.wifisetting_checkbox_connect_ap);
    	connectAPLayout = (LinearLayout) dialogView.findViewById(R.id.ssid_layout);
        ssidEditText = (EditText)dialogView.findViewById(R.id.wifisetting_edittext_ssid);
        ssidImageButton = (ImageView) dialogView.findViewById(R.id.wifisetting_imagebutton_ssid);
        // The spinner entries come from R.array.wifi_securities. The OK handler compares the
        // selected text with entry 0 of the same array to decide whether a password is needed.
        ArrayAdapter<CharSequence> secuSpinnerAdapter  = ArrayAdapter.createFromResource(
        		context, R.array.wifi_securities, android.R.layout.simple_spinner_item);
        secuSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        secuSpinner = (Spinner)dialogView.findViewById(R.id.wifisetting_spinner_security);
        secuSpinner.setAdapter(secuSpinnerAdapter);
        passwordLayout = (LinearLayout) dialogView.findViewById(R.id.password_layout);
        passwordEditText = (EditText)dialogView.findViewById(R.id.wifisetting_edittext_password);
        
        // set default checkbox/password layout
        connectAPCheckBox.setOnCheckedChangeListener(checkBoxCheckedChangeListener);
        // All three listeners are attached before the check box is set below, so the initial
        // setChecked calls already drive the SSID and password visibility.
        ssidImageButton.setOnClickListener(ssidImageButtonClickListener);
        secuSpinner.setOnItemSelectedListener(spinnerItemSelectedListener);
        // Setting the box to the opposite value first makes sure the final setChecked(connectAP)
        // is a real change, because setChecked notifies its listener only on a change. Example:
        // connectAP is false and the box starts unchecked. The box goes to true and then back to
        // false, and the listener runs with false, which hides the SSID block and clears it.
        connectAPCheckBox.setChecked(!connectAP);
        connectAPCheckBox.setChecked(connectAP);
        
        // Row 1 means connecting is not offered, which matches listViewItemClickListener. The box
        // is cleared and disabled, and the saved SSID, security and password are not restored.
        if(onoff==1)
        {
        	connectAPCheckBox.setChecked(false);
    		connectAPCheckBox.setEnabled(false);
        }
        else
        {
        	connectAPCheckBox.setEnabled(true);
        	if(ssid!=null)
        	{
        		ssidEditText.setText(ssid);
        	}
        	// Only an index from 1 to count-1 is applied. Any other value, including 0, a negative
        	// value or one past the end, selects position 0.
        	if((security>0) && (security < secuSpinnerAdapter.getCount()))
        	{
            	secuSpinner.setSelection(security);
        	}
        	else
        	{
        		secuSpinner.setSelection(0);
        	}
        	// A saved password is restored only for a non-zero security index. For index 0 the
        	// password row stays hidden.
        	if(security!=0)
        	{
        		if(password!=null)
        		{
        			passwordEditText.setText(password);
        		}
        	}
        }

		// Cancel still reports, with code COMMUNICATE_WIFI_DATA, so the receiver hears that the
		// dialog closed.
		Button cancel_button = (Button) dialogView.findViewById(R.id.cancel_button);
		cancel_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {  
                  
                // Only slot 0 is filled. Slot 1 stays null, and the log loop below prints it as
                // "null".
                String[] str = new String[2];  
                str[0] = title;  
     
                for (int i = 0; i < str.length; i++) {
    				TectileUtil.showLog(TAG, "parameter : " + str[i]);
    			}
                listener.onDialogDismiss(Action.COMMUNICATE_WIFI_DATA, str);
            	
                alertDialog.dismiss();
            }
        });  
		
		// Validation failures return before dismiss(), which leaves the dialog open for
		// correction. Otherwise it reports a two-slot or six-slot result and closes.
		Button ok_button = (Button) dialogView.findViewById(R.id.ok_button);
		ok_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
            	int position = listView.getCheckedItemPosition();
				TectileUtil.showLog(TAG, "Ok Button Clicked");
				String passwd = passwordEditText.getText().toString();
				String ssid = ssidEditText.getText().toString();
				String[] ss = null;
				
				TectileUtil.showLog(TAG, "passwd length " + passwd.length());
				TectileUtil.showLog(TAG, "ssid " + ssid);
				if(ssid!=null)
				{
					// String.split drops trailing empty strings, so an SSID made only of spaces,
					// such as "   ", gives a zero-length array. The check below treats it as
					// empty.
					ss = ssid.split(" ");
					TectileUtil.showLog(TAG, "ssid length " + ss.length);
				}
				// When the box is ticked, the dialog stays open if the SSID is empty or blank, or
				// if a security other than entry 0 is chosen with an empty password.
				if(connectAPCheckBox.isChecked())
            	{
					TectileUtil.showLog(TAG, "Checked");
           			if(ssid == null || ssid.equals("") || (ss.length==0) )
           			{
           				return;
           			}
           			else
           			{
           				TectileUtil.showLog(TAG, "Checked"); 
           				String[] list = context.getResources().getStringArray(R.array.wifi_securities);
           				TectileUtil.showLog(TAG, "List : " + list[0]);
           				TectileUtil.showLog(TAG, "Mode : " + secuSpinner.getSelectedItem().toString());
           				// This compares the displayed text with entry 0 of the same resource array
           				// rather than the spinner position. Both mean the open setting as long as
           				// the spinner adapter is built from that array.
           				if(!secuSpinner.getSelectedItem().toString().equals(list[0]))
           				{
                    		if(passwd==null || passwd.equals(""))
                    			return;
                    	}
           			}
            	}
            	// Connecting is off or no SSID was given, so only the title and the chosen on/off
            	// row are reported.
            	if(!connectAPCheckBox.isChecked() || ssidEditText.getText().toString().equals(""))
            	{
                	String[] str = new String[2];
                	str[0] = title;
                	str[1] = (String) listView.getItemAtPosition(position);
                	
                	for (int i = 0; i < str.length; i++) {
						TectileUtil.showLog(TAG, "parameter : " + str[i]);
					}
                    
                    listener.onDialogDismiss(item_index, str);
            	}
            	else if(secuSpinner.getSelectedItemPosition()==0 || !passwordEditText.getText().toString().equals(""))
            	{
                	String[] str = new String[6];
                	str[0] = title;
                	str[1] = listView.getItemAtPosition(position).toString();
                    str[2] = ssidEditText.getText().toString();
                    str[3] = secuSpinner.getSelectedItem().toString();
                    str[4] = passwordEditText.getText().toString();
                    str[5] = String.valueOf(connectAPCheckBox.isChecked());
                    
                    for (int i = 0; i < str.length; i++) {
						// Slot 4 holds the password, so the log masks it.
						TectileUtil.showLog(TAG, "wifiDialog - ok button clicked, parameter : " + (i == 4 ? "****" : str[i]));
					}
                    
                    listener.onDialogDismiss(item_index, str);
            	}
            	else
            	{
            		TectileUtil.showLog(TAG, "fail to save, should input password if security is not open");
            	}

            	// Reached after either result branch. The early returns above are the only way the
            	// OK button leaves the dialog open.
            	alertDialog.dismiss();
            }
        });
    	
    	return alertDialog;
    }
    
    /**
     * There is no OK button. Tapping a row reports it through m_item_click_listener and closes the
     * dialog. checked_position only pre-selects a row for display.
     */
    public AlertDialog singleChoiceDialog(String[] item, int checked_position){ 
    	
    	
    	TectileUtil.showLog("Tectile2", "singleChoiceDialog : " + checked_position);
    	
    	View singleChoiceView = mInflater.inflate(R.layout.single_choice_list_dialog, null);
    	ListView listView = (ListView) singleChoiceView.findViewById(android.R.id.list);
    	listView.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);
    	listView.setAdapter(new ArrayAdapter(context, R.layout.single_choice_list_row_dialog, item));
    	listView.setItemChecked(checked_position, true);

    	// m_item_click_listener reads the row's R.id.text1 as a CheckedTextView, which the
    	// single_choice_list_row_dialog rows must provide.
    	listView.setOnItemClickListener(m_item_click_listener);  
    	
		alertDialog = new AlertDialog.Builder(context)
		.setCustomTitle(titleView)
		.setView(singleChoiceView)
		.create();
		
        Button cancel_button = (Button) singleChoiceView.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });  

    	
    	return alertDialog;    
    } 
    
    /**
     * Unlike singleChoiceDialog, tapping a row only moves the check. The choice is reported when
     * OK is pressed.
     */
    public AlertDialog playMusicDialog(String[] item, int checked_position){ 
    	
    	
    	
    	View singleChoiceView = mInflater.inflate(R.layout.single_choice_list_dialog_ok_cancel, null);
    	final ListView listView = (ListView) singleChoiceView.findViewById(android.R.id.list);
    	listView.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);
    	listView.setAdapter(new ArrayAdapter(context, R.layout.single_choice_list_row_dialog, item));
    	listView.setItemChecked(checked_position, true);
 
		alertDialog = new AlertDialog.Builder(context)
		.setCustomTitle(titleView)
		.setView(singleChoiceView)
		.create();

        Button ok_button = (Button) singleChoiceView.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {  
     
        		int i = listView.getCheckedItemPosition(); 
        		TectileUtil.showLog("Tectile2", "playMusicDialog() : " + i);
        		String[] params = new String [2];
     
        		params[0] = title;
        		params[1] =  "play";
     
        		// Row 1 sends "toggle". Row 0 and any other position send "play", the value preset
        		// above. Example: if row 2 is checked, OK reports {title, "play"}.
        		if(i ==1)
        		{
        			params[1] =  "toggle";
        		}
        		else if(i ==0)
        		{
        			params[1] =  "play";
        		}
     
        		listener.onDialogDismiss(item_index, params);
     
        		alertDialog.dismiss();
            }
        });
     
        Button cancel_button = (Button) singleChoiceView.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });  
		
    	
    	return alertDialog;
    }
    
    /**
     * A negative mlv or rlv means no saved level, so the current stream volume is read from the
     * system. Any value of 0 or more is used as given.
     */
    public AlertDialog volumeDialog(int mlv, int rlv){  
    	
    	
    	View dialogView = mInflater.inflate(R.layout.setting_volume_dialog, null);
        
        alertDialog = new AlertDialog.Builder(context)
        .setCustomTitle(titleView)
        .setView(dialogView)
        .create();
        
        Button cancel_button = (Button) dialogView.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        }); 
    	
    	int musicLv, ringtoneLv;
    	final int ringmaxvolume;
    	
    	if(mlv < 0)
        {
        	musicLv = Integer.valueOf(TectileUtil.getVolumeLevel(context, AudioManager.STREAM_MUSIC));
        }
        else
        {
        	musicLv = mlv;
        }

        if(rlv < 0)
        {
        	ringtoneLv = Integer.valueOf(TectileUtil.getVolumeLevel(context, AudioManager.STREAM_RING));
        }
        else
        {
        	// get desired ringtone level Value to save
        	ringtoneLv = rlv;
        }
        
        // Only the ring bar's maximum is set, from the ring stream's maximum. The music bar keeps
        // the maximum set in its layout.
        ringmaxvolume =  TectileUtil.getMaxVolumeLevel(context, AudioManager.STREAM_RING);
        	
        final SeekBar mSeekBar1 = (SeekBar) dialogView.findViewById(R.id.seek_bar1);
        mSeekBar1.setProgress(musicLv);
        final SeekBar mSeekBar2 = (SeekBar) dialogView.findViewById(R.id.seek_bar2);
        mSeekBar2.setMax(ringmaxvolume);
        mSeekBar2.setProgress(ringtoneLv);
        
        Button ok_button = (Button) dialogView.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
                int music_volume = mSeekBar1.getProgress();
                int ringtone_volume = mSeekBar2.getProgress();
                		
        		// The slot order is ring level, music level, then ring maximum. Example: with a
        		// ring bar at 3, a music bar at 7 and a ring maximum of 7, OK reports {title, "3",
        		// "7", "7"}.
        		String[] params = new String [4];
        				
        		params[0] = title;
        		params[1] =  Integer.toString(ringtone_volume);
        		params[2] =  Integer.toString(music_volume);
        		params[3] = Integer.toString(ringmaxvolume);
        				
        		listener.onDialogDismiss(item_index, params);
        				
        		alertDialog.dismiss();
            }
        });
    	
		return alertDialog;
    }
    
    /**
     * Moving the bar previews the brightness on this window only. Cancel, back or tap-outside, and
     * OK all put the window back to the system brightness. Only OK reports the chosen row and
     * level.
     */
    public AlertDialog brightnessDialog(String []item, int checked_position,  int level){    
    	

    	
    	TectileUtil.showLog(TAG, "brightnessDialog() - " + level);
    	
    	View dialogView = mInflater.inflate(R.layout.setting_brightness_dialog, null);
    	final ListView listView = (ListView) dialogView.findViewById(android.R.id.list);
    	listView.setChoiceMode(android.widget.ListView.CHOICE_MODE_SINGLE);
    	listView.setAdapter(new ArrayAdapter(context, R.layout.single_choice_list_row_dialog, item));
    	listView.setItemChecked(checked_position, true);
 
    	alertDialog = new AlertDialog.Builder(context)
        .setCustomTitle(titleView)
        .setView(dialogView)
        .create();

		Button cancel_button = (Button) dialogView.findViewById(R.id.cancel_button);
		cancel_button.setOnClickListener(new View.OnClickListener() {  
		    @Override 
		    public void onClick(View v) {
		    	
		    	
			    // SCREEN_BRIGHTNESS uses a 0 to 255 scale. 0 is the fallback if the setting cannot
			    // be read.
			    int brightness = Settings.System.getInt(
			    		context.getContentResolver(),
			    		Settings.System.SCREEN_BRIGHTNESS, 0); 
			    // set this brightness to this window

			    WindowManager.LayoutParams layoutparams = ((Activity)context).getWindow().getAttributes();
			    // This converts the 0 to 255 value to the 0 to 1 scale of the window's
			    // screenBrightness and keeps it at least 0.05, so the window never goes fully
			    // dark. Example: 0 becomes 0.05, and 128 becomes about 0.502.
			    layoutparams.screenBrightness = brightness / (float)255;
			    layoutparams.screenBrightness = Math.max(layoutparams.screenBrightness, 0.05f);
		    	((Activity)context).getWindow().setAttributes(layoutparams);

		        alertDialog.dismiss();
		    }
		});  
		// The back key or a tap outside undoes the preview as Cancel does.
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		    @Override
		    public void onCancel(DialogInterface dialog) {
		    	// Running the Cancel button's handler applies the same window restore and dismiss
		    	// as a real Cancel tap.
		    	cancel_button.performClick();
		    }
		});
		
        final SeekBar mSeekBar1 = (SeekBar) dialogView.findViewById(R.id.seek_bar1);
        // A maximum of 255 matches the system brightness scale, so the bar value can be stored and
        // restored directly.
        mSeekBar1.setMax(255);
        mSeekBar1.setProgress(level);
        // The SeekBar1 instance here is used only as the change listener. All three callbacks are
        // overridden in this anonymous class.
        mSeekBar1.setOnSeekBarChangeListener(new SeekBar1(){
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                int brightness = Settings.System.getInt(
                		context.getContentResolver(),
                		Settings.System.SCREEN_BRIGHTNESS, 0);
                TectileUtil.showLog("Tectile2", "seekbarClick()onStartTrackingTouch brightness : " + brightness);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            	TectileUtil.showLog("Tectile2", "seekbarClick()_onStopTrackingTouch brightness: ");
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            	// The bar's own progress equals the progress argument. It goes through the same
            	// divide-by-255 and 0.05 floor as the restore path.
            	int brightness = mSeekBar1.getProgress(); 
			    WindowManager.LayoutParams layoutparams = ((Activity)context).getWindow().getAttributes();
			    layoutparams.screenBrightness = brightness / (float)255;
			    layoutparams.screenBrightness = Math.max(layoutparams.screenBrightness, 0.05f);
		    	((Activity)context).getWindow().setAttributes(layoutparams);
            	TectileUtil.showLog("Tectile2", "seekbarClick()onProgressChanged brightness: " + brightness);
            }            	        	
        });
         
        

        Button ok_button = (Button) dialogView.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
        		// The raw 0 to 255 bar value is sent as a string in slot 2, and the checked row's
        		// text goes in slot 1.
        		int brightness = mSeekBar1.getProgress(); // get screen brightness to save
        		int position = listView.getCheckedItemPosition();
        		String param = (String) listView.getItemAtPosition(position);
        		String[] params = new String [3];
        		params[0] = title;
        		params[1] = param;
        		params[2] = Integer.toString(brightness);
        		listener.onDialogDismiss(item_index, params);
        		
        	    // After the result is sent, the preview is dropped and the window goes back to the
        	    // system brightness. Any real change is left to the listener.
        	    int pre_brightness = Settings.System.getInt(
        	    		context.getContentResolver(),
                		Settings.System.SCREEN_BRIGHTNESS, 0);
        		// set current brightness to this screen
        	    WindowManager.LayoutParams layoutparams = ((Activity)context).getWindow().getAttributes();
        	    layoutparams.screenBrightness = pre_brightness / (float)255;
        	    layoutparams.screenBrightness = Math.max(layoutparams.screenBrightness, 0.05f);
        		((Activity)context).getWindow().setAttributes(layoutparams);
        		
        		alertDialog.dismiss();
            }
        });
 
        return alertDialog;  
    }

    /**
     * The layout is chosen by the caller and must contain edit_text, edit_size_text, ok_button and
     * cancel_button. maxLength limits the byte length of the text, not its character count.
     */
    public AlertDialog editTextDialog(int layout, String prevMemo, int maxLength){
    	
    	
    	
    	View editTextView = mInflater.inflate(layout, null);

    	final EditText editText = (EditText)editTextView.findViewById(R.id.edit_text);
    	final int max = maxLength;
    	final TextView lengthText = (TextView)editTextView.findViewById(R.id.edit_size_text); 
    	
        // beforeTextChanged keeps the last text that fits. onTextChanged, when an edit goes past
        // max bytes, puts that text back and shows a toast.
        editText.addTextChangedListener(new TextWatcher() {
        	String strCur;
        	
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				if(s!=null)
				{
					// getBytes() uses the default charset, which is UTF-8 on Android, so non-ASCII
					// characters count as two or more bytes. Example: with max 10 and the 9-byte
					// "abcdefghi", typing "é" gives 11 bytes. The text reverts to "abcdefghi" with
					// the cursor at 9.
					if (s.toString().getBytes().length <= max)
						strCur = s.toString();
				}
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = editText.getText().toString();
				int len = str.getBytes().length;
				
				if (len < 0){
					TectileUtil.showLog(TAG, "there might be some error with the size of edittext");
					len = 0;
				}
				else if (len > max) {
					int cursorPos = strCur.length();
					TectileUtil.showLog(TAG, "len>max");
					// setText here starts the watcher again, but the restored text is within max,
					// so this branch does not run a second time.
					editText.setText(strCur);
					editText.setSelection(cursorPos);
					len = strCur.getBytes().length;
					TectileUtil.DisplayToast(context, context.getString(R.string.Too_many_actions));
				}
				// Shows the current byte count and max around the phone_sms_size string. After a
				// revert it shows the count of the restored text.
				lengthText.setText(String.valueOf(len)+context.getResources().getString(R.string.phone_sms_size)+ max);
				
			}
        });
        
        // The earlier memo is set after the watcher is attached, so the counter is filled in at
        // once. The cursor is placed at its end.
        if (prevMemo != null){
        	editText.setText(prevMemo);
        	TectileUtil.setCursorToEnd(editText);
        } 

    	alertDialog = new AlertDialog.Builder(context)
        .setCustomTitle(titleView)
        .setView(editTextView)
        .create();

        Button cancel_button = (Button) editTextView.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });  
        
        Button ok_button = (Button) editTextView.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
        		String str = editText.getText().toString(); // get string to save
 
        		// Slot 0 is empty here instead of the title, and slot 1 holds the text.
        		String[] params = new String [2];
        		params[0] = "";
        		params[1] = str;
 
        		listener.onDialogDismiss(item_index, params);
 
        		alertDialog.dismiss();
            }
        });
 
 
    	
        return alertDialog;  
    }  
     
    /**
     * No choice mode is set, so rows show no check mark. Tapping a row reports its text through
     * m_item_click_listener2 and closes the dialog.
     */
    public AlertDialog listDialog(String[] item){  
    	
    	
    	
    	View diagListView = mInflater.inflate(R.layout.single_choice_list_dialog, null);
    	final ListView listView = (ListView) diagListView.findViewById(android.R.id.list);

    	listView.setAdapter(new ArrayAdapter(context, R.layout.single_choice_list_row_dialog2, item));

    	listView.setOnItemClickListener(m_item_click_listener2);
    	
    	alertDialog = new AlertDialog.Builder(context)
        .setCustomTitle(titleView)
        .setView(diagListView)
        .create();

        Button cancel_button = (Button) diagListView.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
 
        return alertDialog;  
    }  
    
    /**
     * Each row shows one TectileData through TectileGroupListAdapter. m_item_click_listener3
     * reports the row's text1 and text2 views as the two result slots.
     */
    public AlertDialog pickANumberListDialog(ArrayList<TectileData> item){  

    	TectileUtil.showLog(TAG, "pickANumberListDialog");    	
    	View diagListView = mInflater.inflate(R.layout.single_choice_list_dialog, null);
    	final ListView listView = (ListView) diagListView.findViewById(android.R.id.list);

    	listView.setAdapter(new TectileGroupListAdapter(context,
    			item, 1, R.layout.pick_a_number_list_row));

    	listView.setOnItemClickListener(m_item_click_listener3);
    	
    	alertDialog = new AlertDialog.Builder(context)
        .setCustomTitle(titleView)
        .setView(diagListView)
        .create();

        Button cancel_button = (Button) diagListView.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
 
        return alertDialog;  
    }  
    
    
    /**
     * Works like editTextDialog, with a byte-length limit, but with a fixed layout. The item_index
     * changes the hint and the prompt text. Cancel, back or tap-outside finishes the owner
     * activity instead of only closing the dialog.
     */
    public AlertDialog facebookStatus(String param, int maxLength) {
        
    	
    	
        View dialogView = mInflater.inflate(R.layout.sns_facebook_status_dialog, null);
        
        final EditText et = (EditText) dialogView.findViewById(R.id.edit_text);
    	final int max = maxLength;
        final TextView lengthText = (TextView)dialogView.findViewById(R.id.edit_size_text); 
        // Sets the counter before any text is entered, so it shows 0 against max until the first
        // edit.
        lengthText.setText(String.valueOf(et.getText().toString().getBytes().length)+context.getResources().getString(R.string.phone_sms_size)+ max);
        // This is the same snapshot-and-revert byte limit as in editTextDialog. strCur is
        // refreshed before each edit and only while the text still fits.
        et.addTextChangedListener(new TextWatcher() {
        	
        	String strCur;
        	
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

				if(s!=null)
				{
					if(s.toString().getBytes().length<=max)
					{
						strCur = s.toString();
						TectileUtil.showLog(TAG, "before text : " + strCur.getBytes().length);
					}
				}

			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String str = et.getText().toString();
				int len = str.getBytes().length;
				
				TectileUtil.showLog(TAG, String.valueOf(len) + "before text : " + strCur + ", \u5360\uc3d9\uc619\u5360\uc3d9\uc619 : "+ strCur.getBytes().length);
				TectileUtil.showLog(TAG, "changed text : " + str + ", \u5360\uc3d9\uc619\u5360\uc3d9\uc619 : "+ len);
				if (len < 0)
				{
					TectileUtil.showLog(TAG, "there might be some error with the size of edittext");
					len = 0;
				}
				else if (len > max) {
					int cursorPos = strCur.length();
					TectileUtil.showLog(TAG, "len>max");
					et.setText(strCur);
					et.setSelection(cursorPos);
					len = strCur.getBytes().length;
					TectileUtil.DisplayToast(context, context.getString(R.string.Too_many_actions));
				}
				lengthText.setText(String.valueOf(len)+ context.getResources().getString(R.string.phone_sms_size)+ max);
				
			}
        });

        // The Twitter-user and Google+ indexes replace the prompt, and the first also the hint.
        // Other indexes keep the layout's defaults.
        if (item_index == Action.FOLLOW_A_TWITTER_USER_ID)
        {
        	et.setHint(context.getResources().getString(R.string.sns_tweet_usr_hint));
        	TextView tv = (TextView) dialogView.findViewById(R.id.text_view);
			tv.setText(dialogView.getResources().getString(R.string.sns_tweet_usr_text));
        }
        else if(item_index == Action.UPDATE_GOOGLE_PLUS_STATUS_ID)
        {
        	TextView tv = (TextView) dialogView.findViewById(R.id.text_view);
			tv.setText(dialogView.getResources().getString(R.string.share_whats_new));
        }
        
        // Setting the text after the watcher is attached runs the watcher, so the counter matches
        // the pre-filled text.
        if (param != null) {
        	et.setText(param);
        	TectileUtil.setCursorToEnd(et);
        }

        
        alertDialog = new AlertDialog.Builder(context)
        .setCustomTitle(titleView)
        .setView(dialogView)
        .create();

        Button cancel_button = (Button) dialogView.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
            	alertDialog.getOwnerActivity().finish();
            }
        }); 
        
        Button ok_button = (Button) dialogView.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {  
            @Override
            public void onClick(View v) {
            	// This finds the same edit_text view through the dialog's content. OK reports
            	// title and text but does not dismiss, so closing is left to the listener or the
            	// owner activity.
            	EditText et = (EditText) alertDialog.findViewById(R.id.edit_text);
            	TectileUtil.showLog("Tectile2", "text: " + et.getText().toString());
            	String[] str = new String[2];
            	str[0] = title;
            	str[1] = et.getText().toString();
            					            						            					            	
            	listener.onDialogDismiss(item_index, str);
            }
        });
            
        // Back or tap-outside also finishes the owner activity, the same as Cancel.
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {  
  
            @Override  
            public void onCancel(DialogInterface dialog) {  
                TectileUtil.showLog("Tectile2", "CancelListener");
                alertDialog.getOwnerActivity().finish();
            }  
        });  
        return alertDialog;
    }
    
    /**
     * The limit here is 140 characters, enforced by an InputFilter.LengthFilter, instead of a byte
     * count. The watcher only updates the counter.
     */
    public AlertDialog tweetDialog(String param) {
        
    	TectileUtil.showLog("Tectile2", "tweetDialog called");
        View dialogView = mInflater.inflate(R.layout.sns_facebook_status_dialog, null);
        
        final EditText et = (EditText) dialogView.findViewById(R.id.edit_text);
        final TextView lengthText = (TextView)dialogView.findViewById(R.id.edit_size_text); 
        // The counter is filled before text is set, showing 0 against 140.
        lengthText.setText(String.valueOf(et.getText().toString().getBytes().length)+context.getResources().getString(R.string.phone_sms_size)+ 140);
        InputFilter[] filter = new InputFilter[1];
        filter[0] = new InputFilter.LengthFilter(140);
        et.setFilters(filter);
        
        et.setHint("");
        et.addTextChangedListener(new TextWatcher() {
        	
			@Override
			public void afterTextChanged(Editable s) {
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This counts characters, not bytes, to match what LengthFilter enforces.
				int len = et.getText().toString().length();
				if (len < 0)
				{
					TectileUtil.showLog(TAG, "there might be some error with the size of edittext");
					len = 0;
				}
				int m = 140;
				lengthText.setText(String.valueOf(len)+ context.getResources().getString(R.string.phone_sms_size)+ m);
				
			}
        });
        
        TextView tv = (TextView) dialogView.findViewById(R.id.text_view);
		tv.setText(dialogView.getResources().getString(R.string.sns_tweet_text));
        
        if (param != null) {
        	et.setText(param);
        	TectileUtil.setCursorToEnd(et);
        }

        alertDialog = new AlertDialog.Builder(context)
        .setCustomTitle(titleView)
        .setView(dialogView)
        .create();

        Button cancel_button = (Button) dialogView.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
            	alertDialog.getOwnerActivity().finish();
            }
        }); 
        
        // Like facebookStatus, OK reports {title, text} without dismissing. Cancel and back finish
        // the owner activity.
        Button ok_button = (Button) dialogView.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {  
            @Override
            public void onClick(View v) {
            	EditText et = (EditText) alertDialog.findViewById(R.id.edit_text);
            	TectileUtil.showLog("Tectile2", "text: " + et.getText().toString());
            	String[] str = new String[2];
            	str[0] = title;
            	str[1] = et.getText().toString();
            					            						            					            	
            	listener.onDialogDismiss(item_index, str);
            }
        });
            
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {  
  
            @Override  
            public void onCancel(DialogInterface dialog) {  
                TectileUtil.showLog("Tectile2", "CancelListener");
                alertDialog.getOwnerActivity().finish();
            }  
        });  
        return alertDialog;
    }
    
    /**
     * Each entry's element 0 is used as the name and element 1 as the email, and the rows show the
     * email. A tap reports {name, email} with the fixed code 20. Cancel reports code 20 with null.
     */
    public AlertDialog pickGoogleTalkID(final ArrayList<String[]> arrayList) {
    	TectileUtil.showLog("Tectile2", "picking google talk Dialog called");
        View dialogView = mInflater.inflate(R.layout.single_choice_list_dialog, null);
        
        ListView listView = (ListView) dialogView.findViewById(android.R.id.list);
        // CHOICE_MODE_NONE, because a tap acts at once and no checked state is needed.
        listView.setChoiceMode(android.widget.ListView.CHOICE_MODE_NONE);
        
        DialogListAdapter mDialogAdapter = new DialogListAdapter(context,
				R.layout.single_choice_list_row_dialog2, arrayList);
		listView.setAdapter(mDialogAdapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	String name = arrayList.get(position)[0];
            	String email = arrayList.get(position)[1];
            								
            	String[] contact = 
            	{
            		name,
            		email
            	};	            				
            	listener.onDialogDismiss(20, contact);
            	alertDialog.dismiss();
            }
		});  
		
		alertDialog = new AlertDialog.Builder(context)
        .setCustomTitle(titleView)
        .setView(dialogView)
        .create();

        Button cancel_button = (Button) dialogView.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
            	listener.onDialogDismiss(20, null);
                alertDialog.dismiss();
            }
        }); 
        
        return alertDialog;
    }
    
    /**
     * Shows element 1 of each String[] entry in the row's text1 view. It reuses convertView when
     * the list passes one, and otherwise inflates the row with the creator's inflater.
     */
    private class DialogListAdapter extends ArrayAdapter<String[]> {
		private ArrayList<String[]> items;

		public DialogListAdapter(Context context, int textViewResourceId,
				ArrayList<String[]> items) {
			super(context, textViewResourceId, items);
			this.items = items;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
            if (v == null) {
                LayoutInflater vi =  mInflater;
                v = vi.inflate(R.layout.single_choice_list_row_dialog2, null);
                TectileUtil.showLog("Tectile2", "view is null");
            }
            TectileUtil.showLog("Tectile2", "start to make view");
                
            // A null entry skips the text update and leaves the row as it was inflated or
            // recycled.
            if (items.get(position) != null) {
                TextView tt = (TextView) v.findViewById(R.id.text1);
                if (tt != null) {
                   tt.setText(items.get(position)[1]);                            
                }
            }
            
            return v;
		}
	}
    
    /**
     * Cancel, OK, and back or tap-outside each report READ_FOURSQUARE_CHECKIN_ID with null params,
     * so the caller gets one callback whichever way the warning closes. OK first opens the app's
     * store page.
     */
    public AlertDialog fsquareDialog() {
    	TectileUtil.showLog(TAG, "fsquareDialog()");

        View warningTextView = mInflater.inflate(R.layout.foursquare_warning_dialog, null);
        
        alertDialog = new AlertDialog.Builder(context)
        .setCustomTitle(titleView)
        .setView(warningTextView)
        .create();
        
        Button cancel_button = (Button) warningTextView.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
                listener.onDialogDismiss(Action.READ_FOURSQUARE_CHECKIN_ID, null);
                alertDialog.dismiss();
            }
        });  
        
        Button ok_button = (Button) warningTextView.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.joelapenna.foursquared"));
            	// ACTION_VIEW on a web URL is resolved by whatever handles it on the device. The
            	// listener is still called after the activity starts.
            	context.startActivity(intent);
                						
            	listener.onDialogDismiss(Action.READ_FOURSQUARE_CHECKIN_ID, null);
                alertDialog.dismiss();
            }
        });  
        
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {  
            @Override  
            public void onCancel(DialogInterface dialog) {  
                listener.onDialogDismiss(Action.READ_FOURSQUARE_CHECKIN_ID, null);
            }  
        });
    	
    	return alertDialog;
    }
    
    /**
     * This follows the same three-exit pattern as fsquareDialog, with the
     * READ_GOOGLEPLUS_CHECKIN_ID code and its own warning layout and store page.
     */
    public AlertDialog googleplusDialog() {
    	TectileUtil.showLog(TAG, "googleplusDialog()");

        View warningTextView = mInflater.inflate(R.layout.googleplus_warning_dialog, null);
        
        alertDialog = new AlertDialog.Builder(context)
        .setCustomTitle(titleView)
        .setView(warningTextView)
        .create();
        
        Button cancel_button = (Button) warningTextView.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
                listener.onDialogDismiss(Action.READ_GOOGLEPLUS_CHECKIN_ID, null);
                alertDialog.dismiss();
            }
        });  
        
        Button ok_button = (Button) warningTextView.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.google.android.apps.plus"));
            	context.startActivity(intent);
                						
            	listener.onDialogDismiss(Action.READ_GOOGLEPLUS_CHECKIN_ID, null);
                alertDialog.dismiss();
            }
        });  
        
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {  
            @Override  
            public void onCancel(DialogInterface dialog) {  
                listener.onDialogDismiss(Action.READ_GOOGLEPLUS_CHECKIN_ID, null);
            }  
        });
    	
    	return alertDialog;
    }
    
    /**
     * This follows the same three-exit pattern as fsquareDialog, with the READ_GLYMPSE_ID code and
     * its own warning layout and store page.
     */
    public AlertDialog glympseDialog() {
    	TectileUtil.showLog(TAG, "glympseDialog()");

        View warningTextView = mInflater.inflate(R.layout.glympse_warning_dialog, null);
        
        alertDialog = new AlertDialog.Builder(context)
        .setCustomTitle(titleView)
        .setView(warningTextView)
        .create();
        
        Button cancel_button = (Button) warningTextView.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
                listener.onDialogDismiss(Action.READ_GLYMPSE_ID, null);
                alertDialog.dismiss();
            }
        });  
        
        Button ok_button = (Button) warningTextView.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.glympse.android.glympse"));
            	context.startActivity(intent);
                						
            	listener.onDialogDismiss(Action.READ_GLYMPSE_ID, null);
                alertDialog.dismiss();
            }
        });  
        
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {  
            @Override  
            public void onCancel(DialogInterface dialog) {  
                listener.onDialogDismiss(Action.READ_GLYMPSE_ID, null);
            }  
        });
    	
    	return alertDialog;
    }
    
    /**
     * There is only an OK button. OK, back and tap-outside all report WriteTag_Readonly_dialog
     * with null params.
     */
    public AlertDialog readonly_dialog() {
    	TectileUtil.showLog(TAG, "readonly_dialog()");
    	
        View warningTextView = mInflater.inflate(R.layout.write_tag_readonly_dialog, null);
        
        alertDialog = new AlertDialog.Builder(context)
        .setCustomTitle(titleView)
        .setView(warningTextView)
        .create();
                
        Button ok_button = (Button) warningTextView.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
            listener.onDialogDismiss(Action.WriteTag_Readonly_dialog, null);
            alertDialog.dismiss();
            }
        });  
    	
            alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {  
            @Override  
            public void onCancel(DialogInterface dialog) {  
                listener.onDialogDismiss(Action.WriteTag_Readonly_dialog, null);
            }  
        });
        
    	return alertDialog;
    }
    
    /**
     * Reuses the warning layout and replaces its text1 with the NFC-off message.
     * setCancelable(false) stops back from closing it, so only the two buttons can. Neither button
     * calls the listener.
     */
    public AlertDialog nfcIsDeactivatedDialog() {
    	TectileUtil.showLog(TAG, "nfcIsDeactivatedDialog()");

        View warningTextView = mInflater.inflate(R.layout.foursquare_warning_dialog, null);
        TextView warningText = (TextView) warningTextView.findViewById(R.id.text1);
        warningText.setText(context.getResources().getString(R.string.nfc_off));
        

        alertDialog = new AlertDialog.Builder(context)
        .setCustomTitle(titleView)
        .setView(warningTextView)
        .setCancelable(false)
        .create();
        
        Button cancel_button = (Button) warningTextView.findViewById(R.id.cancel_button);
        cancel_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
            	alertDialog.dismiss();
            }
        });  
        
        Button ok_button = (Button) warningTextView.findViewById(R.id.ok_button);
        ok_button.setOnClickListener(new View.OnClickListener() {  
            @Override 
            public void onClick(View v) {
            	// ACTION_NFC_SETTINGS exists from Jelly Bean (API 16) on. Older systems open the
            	// general wireless settings instead.
            	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            		context.startActivity(new Intent(Settings.ACTION_NFC_SETTINGS));
            	} else {
            		context.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
            	}
                alertDialog.dismiss();
            }
        });  
    	
    	return alertDialog;
    }
    
    public AlertDialog CallNumberListDialog(String[] Num) {
        
    	int length = Num.length;
		
    	numOfPhone = new String[length+1];
		
		String[] nums;
		String[] params = Num;
		ArrayList<TectileData> items= new ArrayList<TectileData>();
		// A one-character string made of byte 2, used as the separator between name and number in
		// packed entries.
		byte[] numberTag = {2};
		String numberTagStr = new String(numberTag);
		
		for(int i=0; i<length; i++)
		{
			String name, number;
			// Only the first byte is checked to choose the format. The rest of a packed entry is
			// copied without its marker byte before splitting.
			byte[] param = params[i].getBytes();
			TectileUtil.showLog(TAG, i + " number : " + params[i]);
			if(param[0] == 1) // 0x01 marks an entry holding name and number
			{
				int e = param.length-1;
				byte[] array = new byte[e];
				
				System.arraycopy(param, 1, array, 0, array.length);
				
				nums = new String(array).split(numberTagStr);
				
				name = nums[0];
				number = nums[1];
				TectileUtil.showLog(TAG, "->");
			}
			else
			{
				name = TectileUtil.getDisplayNameFromNumber(context, params[i]);
				number = params[i];
			}
			// Row i of the list shows items[i], so m_item_click_listener4 looks up the number to
			// dial by the same row position.
			numOfPhone[i] = number;
			TectileUtil.showLog(TAG, "name : " + name + " number : "+number);
			items.add(new TectileData(name, number));
		}
		
		View callListView = mInflater.inflate(R.layout.single_choice_list_dialog, null);
		
		ListView listView = (ListView)callListView.findViewById(android.R.id.list);
		listView.setAdapter(new TectileGroupListAdapter(context,items,1, R.layout.pick_a_number_list_row));
		listView.setOnItemClickListener(m_item_click_listener4);
		
		// Cancel and back both finish the owner activity. The dialog is built after this wiring,
		// which is fine because the handlers read alertDialog only when they run.
		Button cancel_button = (Button) callListView.findViewById(R.id.cancel_button);
		cancel_button.setOnClickListener(new View.OnClickListener() {  
	            @Override 
	            public void onClick(View v) {
	            	alertDialog.getOwnerActivity().finish();
	            }
	    }); 
		
		alertDialog = new AlertDialog.Builder(context)
		.setCustomTitle(titleView)
		.setView(callListView)
        .setOnCancelListener(new DialogInterface.OnCancelListener() {  
            @Override  
            public void onCancel(DialogInterface dialog) { 
                alertDialog.getOwnerActivity().finish();
            }  
        }).create();
        
		return alertDialog;
    }
    
    /**
     * Used by singleChoiceDialog. It reads the tapped row's text from its R.id.text1
     * CheckedTextView, reports {title, text} with item_index, then closes the dialog.
     */
    private AdapterView.OnItemClickListener m_item_click_listener = new AdapterView.OnItemClickListener() {  
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
        	
            CheckedTextView cT = (CheckedTextView) view.findViewById(R.id.text1);  
            TectileUtil.showLog("Tectile2", "onItemClick() : " + position + " : " + cT.getText().toString());
            String str[] = new String[2];  
            str[0] = title;
            str[1] = cT.getText().toString();                             
    		listener.onDialogDismiss(item_index, str);

            alertDialog.dismiss();
        }  
    };
    
    private AdapterView.OnItemClickListener m_item_click_listener_no_dismiss = new AdapterView.OnItemClickListener() {  
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
        	
            CheckedTextView cT = (CheckedTextView) view.findViewById(R.id.text1);  
            TectileUtil.showLog("Tectile2", "onItemClick() : " + position + " : " + cT.getText().toString());
            String str[] = new String[2];  
            str[0] = title;
            str[1] = cT.getText().toString();                             
    		listener.onDialogDismiss(item_index, str);
        }  
    };
    
    /**
     * Used by listDialog. The row's text1 is read as a plain TextView, and slot 0 is "" instead of
     * the title.
     */
    private AdapterView.OnItemClickListener m_item_click_listener2 = new AdapterView.OnItemClickListener() {  
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) { 
        	
            TextView textView = (TextView) view.findViewById(R.id.text1); 
            TectileUtil.showLog("Tectile2", "onItemClick() : " + position + " : " + textView.getText().toString());
            String str[] = new String[2];  
            str[0] = "";
            str[1] = textView.getText().toString();                             
    		listener.onDialogDismiss(item_index, str);

            alertDialog.dismiss();
        }  
    };
    
    /**
     * Used by pickANumberListDialog. The row's text1 and text2 texts are reported as the two
     * slots, with no title.
     */
    private AdapterView.OnItemClickListener m_item_click_listener3 = new AdapterView.OnItemClickListener() {  
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {  
        	
            TextView textView = (TextView) view.findViewById(R.id.text1); 
            TectileUtil.showLog("Tectile2", "onItemClick() : " + position + " : " + textView.getText().toString());
            TextView textView2 = (TextView) view.findViewById(R.id.text2);
            TectileUtil.showLog("Tectile2", "onItemClick() : " + position + " : " + textView2.getText().toString());

            String str[] = new String[2];                                  
            str[0] = textView.getText().toString();
            str[1] = textView2.getText().toString();

			listener.onDialogDismiss(item_index, str);

            alertDialog.dismiss();
        }  
    };
    
    /**
     * Maps rows 0 to 4 to numOfPhone. A later row, or an empty number, leaves number null or
     * empty, so the tap does nothing and the dialog stays open.
     */
    private AdapterView.OnItemClickListener m_item_click_listener4 = new AdapterView.OnItemClickListener() {  
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            
        	String number = null;
        	switch (position) {
				case 0:
					number = numOfPhone[0];
					break;
				case 1:
					number = numOfPhone[1];
					break;
				case 2:
					number = numOfPhone[2];
					break;
				case 3:
					number = numOfPhone[3];
					break;
				case 4:
					number = numOfPhone[4];
					break;
				default:
					break;
			}
        	
        	if(number !=null && !number.equals("")) {
        		
        		TectileUtil.showLog(TAG, "makeCall() "+number);
        		// ACTION_DIAL opens the dialer with the number filled in but does not place the
        		// call, so no call permission is needed. The listener then gets the whole
        		// numOfPhone array.
        		Uri uri = Uri.parse("tel:"+number);
        		Intent intent = new Intent(Intent.ACTION_DIAL, uri);
        		
        		context.startActivity(intent);
        		listener.onDialogDismiss(item_index, numOfPhone);

        		alertDialog.dismiss();
        	}
        }  
    };
    
    /**
     * Filled by CallNumberListDialog and read by m_item_click_listener4. Each call replaces it.
     */
    private String[] numOfPhone;
    
    /**
     * brightnessDialog uses this only as a base class for a SeekBar change listener whose
     * callbacks are overridden. Its own callbacks are empty, and onCreate runs only if it is
     * started as an Activity.
     */
    public class SeekBar1 extends Activity implements SeekBar.OnSeekBarChangeListener{
        SeekBar mSeekBar;
        TextView mProgressText;
        TextView mTrackingText;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
     
            mSeekBar = (SeekBar) findViewById(R.id.seek_bar1);
            mSeekBar.setOnSeekBarChangeListener(this);
        }
     
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromTouch) {
            
        }
     
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }
     
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
     
    }
    

}
