/*
 * Shows a shared contact, received as a vCard string in the "ShareAContactData" extra, as a
 * name-card dialog and offers to add it to the device contacts. onCreate first runs
 * getDataFromVcard, which fills the display fields and builds an ACTION_INSERT intent whose extras
 * hold the contact data. Only then does it call showDialog; onCreateDialog picks a card layout
 * from the "NameCardImage" extra and fills it from those fields. The create button starts the
 * insert intent, and every way out of the dialog goes through onDialogDismiss, which finishes the
 * activity.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.syncml.pim.PropertyNode;
import android.syncml.pim.VDataBuilder;
import android.syncml.pim.VNode;
import android.syncml.pim.vcard.VCardException;
import android.syncml.pim.vcard.VCardParser;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ReadShareAContactActivity extends Activity implements TectileDialogListener{
    private static final String TAG = "ReadShareAContactActivity";
    private static final int SHARE_A_CONTACT_ID = 10;
    /**
     * Passed to the custom action bar as its title; nothing here changes it from empty.
     */
    private String TITLE = "";
    /**
     * Values shown on the card; getDataFromVcard keeps the first phone, e-mail and address it
     * meets and the names from the last N property.
     */
    private String firstName = "";
	private String lastName= "";
	private String number = "";
	private String email = "";
	private String add = "";
	private String vcard = "";
	private String cardImage = "";
    private LayoutInflater mInflater = null;
    private Context mContext;
    /**
     * Insert intent for the contacts app; it stays null when the vCard extra is null or empty, and
     * then the create button only closes the activity.
     */
    private Intent intent;
    private AlertDialog alertDialog = null;
    private TectileDialogListener listener;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        TectileUtil.showLog(TAG, "onCreate()");

        setContentView(R.layout.sns_twitter_user);
        Intent act = getIntent();

        vcard = act.getStringExtra("ShareAContactData");
  		cardImage = act.getStringExtra("NameCardImage");
  		// The fields are reset before parsing so the first-value checks on number, email and add
  		// in getDataFromVcard start from empty.
  		firstName = "";
  		lastName= "";
  		number = "";
  		email = "";
  		add = "";
  		
  		getDataFromVcard(vcard);
        // mInflater and listener are set before showDialog because onCreateDialog, which
        // showDialog triggers, inflates the card with mInflater and wires the buttons to listener.
        mInflater = getLayoutInflater();
        mContext = this;
        listener = this;
        
        ActionBar bar = getActionBar();
        TectileUtil.makeCustomActionBar(this, bar, TITLE);
        
        showDialog(SHARE_A_CONTACT_ID);
    }

    public void handleActionBarClick(View v) {
    	finish();
    }

	@Override
	protected Dialog onCreateDialog(int id) {
		TectileUtil.showLog(TAG, "onCreateDialog()");
		Dialog dialog = null;

		switch (id) {
		case SHARE_A_CONTACT_ID :
			TectileUtil.showLog(TAG, "id: SHARE_A_CONTACT_ID");
			View preview = null;

		    // The extra is compared with the selected_name_card_image string formatted with 2 and
		    // then 3; any other value gets the first card layout.
		    if(cardImage.equals(getResources().getString(R.string.selected_name_card_image, 2))) {
		    	preview = mInflater.inflate(R.layout.name_card2_postview_dialog, null);
		    } else if(cardImage.equals(getResources().getString(R.string.selected_name_card_image, 3))) {
		    	preview = mInflater.inflate(R.layout.name_card3_postview_dialog, null);
		    } else {
		    	preview = mInflater.inflate(R.layout.name_card1_postview_dialog, null);
		    }

			// A view that the chosen layout lacks comes back null and is skipped rather than
			// filled.
			TextView fNameText = (TextView)preview.findViewById(R.id.name_card_first_name);
			if (fNameText != null) 
				fNameText.setText(firstName);
			TextView lNameText = (TextView)preview.findViewById(R.id.name_card_last_name);
			if (lNameText != null) 
				lNameText.setText(lastName);
			TextView num = (TextView)preview.findViewById(R.id.name_card_mobile_number);
			if (num != null)
				num.setText(number);
			TextView emailAddress = (TextView)preview.findViewById(R.id.name_card_email);
			if (emailAddress != null)
				emailAddress.setText(email);
			TextView address = (TextView)preview.findViewById(R.id.name_card_address);
		    if (address != null)
		    	address.setText(add);
		    
	   		// The Roboto Medium font from assets goes on the labels and name views the layout has;
	   		// absent ones are null and the loop passes over them.
	   		Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
		    ArrayList<TextView> text_views = new ArrayList<TextView>();
		    text_views.add((TextView)preview.findViewById(R.id.text1));
		    text_views.add((TextView)preview.findViewById(R.id.text2));
		    text_views.add((TextView)preview.findViewById(R.id.text3));
		    text_views.add((TextView)preview.findViewById(R.id.name_card_first_name));
		    text_views.add((TextView)preview.findViewById(R.id.name_card_last_name));
		    for (TextView tv : text_views) {
		    	if (tv != null)
		    		tv.setTypeface(tf);
		    }

			// The dialog is built once and kept in the field so the click listeners and onDestroy
			// dismiss the same instance.
			if (alertDialog == null) {
				alertDialog = new AlertDialog.Builder(this).setView(preview).create();
			}
			
			Button ok_button = (Button)preview.findViewById(R.id.ok_button);
			ok_button.setText(getResources().getString(R.string.create_contact));
			ok_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// onDialogDismiss calls finish(), which only schedules closing, so the insert
					// activity below still starts, when the vCard gave one.
					listener.onDialogDismiss(SHARE_A_CONTACT_ID, null);

					if (intent != null)
						mContext.startActivity(intent);
					alertDialog.dismiss();
				}
			});
			
			Button cancel_button = (Button)preview.findViewById(R.id.cancel_button);
			cancel_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onDialogDismiss(SHARE_A_CONTACT_ID, null);

					alertDialog.dismiss();
				}
			});
			
			// Cancelling with Back bypasses both buttons, so this sends that path to
			// onDialogDismiss as well.
			alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				
				@Override
				public void onCancel(DialogInterface dialog) {
					listener.onDialogDismiss(SHARE_A_CONTACT_ID, null);
				}
			});

			dialog = alertDialog;

			break;
		default:
			break;		
		}

		return dialog;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		TectileUtil.showLog(TAG, "OnDestory()");
		
		// Dismissing here keeps the dialog window from outliving the activity that owns it.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
	}

	@Override
	public void onDialogDismiss(int item_index, String[] str) {
		TectileUtil.showLog(TAG, "onDialogDismiss()");

		switch (item_index) {
		case SHARE_A_CONTACT_ID :
			finish();
			break;
		}
	}
	
	 /**
	  * Parses the vCard with the android.syncml parser and copies properties into both the display
	  * fields and one Bundle, which becomes the extras of a new insert intent. Null or empty input
	  * leaves intent null and the fields unchanged.
	  */
	 private void getDataFromVcard(String vcard) {

	        if(vcard != null && !vcard.equals("")) {
	            
	        	TectileUtil.showLog(TAG, "getDataFromVcard() "+vcard);
				// CRLF line breaks become a lone CR before parsing; a parse failure is only
				// printed, and whatever nodes the builder collected are still read below.
				String line = vcard.replace("\r\n", "\r");
				
				VCardParser parser = new VCardParser();
				VDataBuilder builder = new VDataBuilder();
				try{
					parser.parse(line, "UTF-8", builder);
				}catch(VCardException e){
					e.printStackTrace();
				}catch(IOException e){
					e.printStackTrace();
				}
				
				List<VNode> pimContacts = builder.vNodeList;				
				
				
				// The Bundle keys used below are the string values of the
				// ContactsContract.Intents.Insert extras, so the contacts editor is prefilled from
				// them.
				intent = new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI);
				Bundle bundle = new Bundle();

				// Every contact in the vCard feeds the same Bundle, so for a repeated key the last
				// property read wins.
				for(VNode contact : pimContacts){
					

					ArrayList<PropertyNode> propList = contact.propList;
					
					for(PropertyNode prop : propList){
						// Escaped semicolons become plain ones before each property is examined.
						prop.propValue = prop.propValue.replace("\\;", ";");
						TectileUtil.showLog(TAG, prop.propName + " - " + prop.propValue + " - " + prop.toString() + " - " + prop.encode());
						
						if("N".equals(prop.propName)) {
							// N holds family;given;additional;prefix;suffix. For example,
							// "Doe;John;;;" splits into ["Doe", "John", "", "", ""], and "Doe"
							// alone has no given name.
							String[] valArray = prop.propValue.split(";",5);
							lastName = valArray[0];
							firstName = valArray.length > 1 ? valArray[1] : "";
						}
						
						if("FN".equals(prop.propName)){
							TectileUtil.showLog(TAG,"Name = ");
							bundle.putString("name", prop.propValue);
						}

						if(("ORG".equals(prop.propName))){
							bundle.putString("company", prop.propValue);
						}
						
						if(("TITLE".equals(prop.propName))){						
							bundle.putString("job_title", prop.propValue);					
						}	
		

						if("ADR".equals(prop.propName)){
							// For example, ";;1 Main St;Town;ST;12345;Country" becomes "1 Main
							// St;Town;ST;12345;Country": the empty parts at either end go, and the
							// separators between the others stay.
							prop.propValue = prop.propValue.replaceAll("^;;|;+$", "");
							bundle.putString("postal", prop.propValue);
							// TYPE is matched by its whole string form, so "[HOME]" matches only a
							// TYPE holding just HOME; any other type list is stored as TYPE_OTHER.
							if("[HOME]".equals(prop.paramMap_TYPE.toString())){
								bundle.putInt("postal_type", ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
							}else if("[WORK]".equals(prop.paramMap_TYPE.toString())){
								bundle.putInt("postal_type", ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
							}else{
								bundle.putInt("postal_type", ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
							}
							// The card shows the first address found, while the Bundle keeps the
							// last.
							if (add.equals(""))
								add = prop.propValue;
						}
						
		
						if("TEL".equals(prop.propName)){
							// Cell numbers fill the primary phone slot and home numbers the
							// secondary; work and every other type share the tertiary slot, so a
							// later one replaces an earlier one.
							if("[CELL]".equals(prop.paramMap_TYPE.toString())){
								bundle.putString("phone", prop.propValue);
							} else if ("[WORK]".equals(prop.paramMap_TYPE.toString())){
								bundle.putString("tertiary_phone", prop.propValue);
							} else if ("[HOME]".equals(prop.paramMap_TYPE.toString())){
								bundle.putString("secondary_phone", prop.propValue);
							} else{
								bundle.putString("tertiary_phone", prop.propValue);
							}
							if (number.equals(""))
								number = prop.propValue;
						}
		

						if("EMAIL".equals(prop.propName)){
							// Home addresses fill the primary e-mail slot and work the secondary;
							// OTHER and every other type share the tertiary slot.
							if("[WORK]".equals(prop.paramMap_TYPE.toString())){
								bundle.putString("secondary_email", prop.propValue);
							} else if ("[HOME]".equals(prop.paramMap_TYPE.toString())){
								bundle.putString("email", prop.propValue);
							} else if ("[OTHER]".equals(prop.paramMap_TYPE.toString())){
								bundle.putString("tertiary_email", prop.propValue);
							} else{
								bundle.putString("tertiary_email", prop.propValue);
							}
							if (email.equals(""))
								email = prop.propValue;
						}
					}
			
				}
				intent.putExtras(bundle);
			}
	   }
}
