/*
 * Lets the user choose a contact to share, either picked from Contacts or read from the device
 * owner's profile, plus a name card image, and returns both to the caller. The choices live in
 * `items`, a two-row list bound to `mAdapter`. Extras seed the rows in `onCreate`. Row 0 opens a
 * list dialog whose answer arrives in `onDialogDismiss`. Picker results arrive in
 * `onActivityResult`, and both paths write the choice back into the launching intent. The preview
 * menu builds a name card dialog from the current rows. Save packs the contact and card label into
 * the result intent.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class PhoneShareAContactActivity extends ListActivity implements TectileDialogListener
{
	private static final String TAG = "PhoneShareAContactActivity";
	
	private static final int DIALOG_SHARE_A_CONTACT = 0;
	private static final int DIALOG_PREVIEW = 1;
	/**
	 * `NAME_CARD_IMAGE` and `CONTACT_TO_SHARE` are row indexes into `items`. The `DIALOG_`
	 * constants are `showDialog` ids, and `DIALOG_SHARE_A_CONTACT` also comes back as the index in
	 * `onDialogDismiss`.
	 */
	private static final int NAME_CARD_IMAGE = 1;
	private static final int CONTACT_TO_SHARE = 0;
	
	private MenuItem previewMenuItem;
	/**
	 * Request codes matched in `onActivityResult`; the name card picker is started with the
	 * literal 1, which equals `NAME_CARD_PICKER_REQ`.
	 */
	private static final int CONTACT_PICKER_REQ = 0;
	private static final int NAME_CARD_PICKER_REQ = 1;
	
	private TextView saveButton;
	ShareAContactAdapter mAdapter;
	LayoutInflater     mInflater   = null;
	private String activityName;
	/**
	 * Always two rows: row 0 is the contact and carries the Action, row 1 is the name card label.
	 * `getData2` is the shown value and is compared against `R.string.none` to mean "not chosen".
	 */
	private ArrayList<TectileData>  items;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.tectiles_normal_list_wo_selector);
		
		TectileUtil.showLog(TAG,"onCreate()");

		Intent act;
		String contactStr;
		String imageStr;
		String shareAContactData = "";
		act = getIntent();
		
		Resources res = getResources();
		contactStr = res.getString(R.string.none);
		// The default label is the card-1 string, so the preview falls back to the first card
		// layout unless another card was chosen.
		imageStr = res.getString(R.string.selected_name_card_image, 1);

		// Extras, when given, override the resource defaults. Action param 0 is the contact name
		// and param 1 is the vCard data that the preview parses.
		if(act != null && act.hasExtra("ShareAContactName")){
			contactStr = act.getStringExtra("ShareAContactName");
			shareAContactData = act.getStringExtra("ShareAContactData");
			imageStr = act.getStringExtra("NameCardImage");
		}

		activityName = res.getString(R.string.share_a_contact);
		
		items = new ArrayList<TectileData>();
		
		// Row 0 keeps the contact name in param 0 and the vCard text in param 1 of its Action;
		// Save and the preview read them from there.
		TectileData data = new TectileData(res.getString(R.string.contact_to_share), contactStr);
		data.setAction(new Action(Action.SHARE_A_CONTACT_ID,contactStr,shareAContactData));
		items.add(data);
		TectileData data1 = new TectileData(res.getString(R.string.name_card_image), imageStr);
		items.add(data1);
		
		mAdapter = new ShareAContactAdapter(this, items);

		ListView mList = (ListView)findViewById(android.R.id.list);
		mList.setOnItemClickListener(m_item_click_listener);
	    mList.setAdapter(mAdapter);
	    
		ActionBar actionBar = getActionBar();
		TectileUtil.makeCustomActionBar(this, actionBar, activityName, res.getString(R.string.cancel), res.getString(R.string.save));
		// Save is the second action bar text made by `makeCustomActionBar`; `handleActionBarClick`
		// matches the same id.
		saveButton = (TextView) findViewById(R.id.action_bar_text2);
		// Must run after `items` is filled, because it reads row 0.
		setActionBarTextStatus();
	    mInflater = getLayoutInflater();
	}
	
	@Override
    protected void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }
	
	/**
	 * Enables Save only when row 0 differs from the "none" string; the name card row is not
	 * checked, so the default card label is enough to save.
	 */
	public void setActionBarTextStatus(){
		boolean check = true;
		String emptyString = getResources().getString(R.string.none);
		if(items.get(0).getData2().equals(emptyString)){
			check = false;
		}
		saveButton.setEnabled(check);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    MenuInflater menuInflater = getMenuInflater();
	    menuInflater.inflate(R.menu.share_a_contact, menu);
	    // Assumes the preview action is the first item of the menu resource;
	    // `onPrepareOptionsMenu` toggles it.
	    previewMenuItem = menu.getItem(0);
	    return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == R.id.action_preview){
			TectileUtil.showLog(TAG, "option item selected...");
			// Removing first forces `onCreateDialog` to rebuild the preview from the current rows;
			// a plain `showDialog` would reuse the managed dialog built on the first show and show
			// stale data.
			removeDialog(DIALOG_PREVIEW);
			showDialog(DIALOG_PREVIEW);
		}
		return true;
	}
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Resources res = getResources();
		String noneString = res.getString(R.string.none);
		String contact = items.get(CONTACT_TO_SHARE).getData2().toString();
		String card = items.get(NAME_CARD_IMAGE).getData2().toString();
		TectileUtil.showLog(TAG, "onPrepareOptionsMenu() contact: " + contact + ", name card: " +  card);
		// Preview is enabled only when both the contact and the card differ from "none".
		if((contact.equals(noneString) == false) && (card.equals(noneString) == false)){
	    	previewMenuItem.setEnabled(true);
		}else{
	    	previewMenuItem.setEnabled(false);
		}
	    return true;
	}
	
	/**
	 * Any view other than Save, such as Cancel, skips `setResult` and just finishes, so the caller
	 * gets the default canceled result.
	 */
	public void handleActionBarClick(View v)
	{
		switch(v.getId())
		{
			case R.id.action_bar_text2:
				Intent intent = new Intent();
				intent.putExtra("ShareAContactName", items.get(CONTACT_TO_SHARE).getData2().toString());
				// Result array order is contact name, vCard text, card label.
				String[] shareContact = {items.get(CONTACT_TO_SHARE).getAction().getParam(0), 
						items.get(CONTACT_TO_SHARE).getAction().getParam(1),
						items.get(NAME_CARD_IMAGE).getData2().toString()};
				intent.putExtra("ShareAContactData", shareContact);
				this.setResult(RESULT_OK, intent);
				break;
		}
		finish();
	}
	
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		Resources res = getResources();
		String dialog_title;
		String[] dialog_items;
		String indexStr = String.valueOf(id);
		TectileUtil.showLog(TAG, "create dialog index: " + indexStr);
		switch(id)
		{
			case DIALOG_SHARE_A_CONTACT:
				dialog_title = res.getString(R.string.share_a_contact);
				dialog_items = res.getStringArray(R.array.select_share_a_contact_item);
				// This activity is the listener, so the picked item comes back through
				// `onDialogDismiss` with index `DIALOG_SHARE_A_CONTACT`.
				TectileDialogCreator dc = new TectileDialogCreator(this, (TectileDialogListener) this, dialog_title, DIALOG_SHARE_A_CONTACT);
				dialog = dc.listDialog(dialog_items);
				break;
			
			case DIALOG_PREVIEW:
				String name_card_image = res.getString(R.string.none);
				if(items.get(1) != null){
					name_card_image = items.get(1).getData2();
				}
				View mView;
				// The layout is chosen by comparing the label with the formatted card-2 and card-3
				// strings. Any other value, including "none" or card 1, uses layout 1.
				if(name_card_image.equals(res.getString(R.string.selected_name_card_image, 2))){
					mView = mInflater.inflate(R.layout.name_card2_preview_dialog, null);
				}else if(name_card_image.equals(res.getString(R.string.selected_name_card_image, 3))){
					mView = mInflater.inflate(R.layout.name_card3_preview_dialog, null);
				}else{
					mView = mInflater.inflate(R.layout.name_card1_preview_dialog, null);
				}
				
				String firstName = "";
				String lastName = "";
				String mobile_number = "";
				String email = "";
				String address = "";
				if(items.get(0) != null && items.get(0).getAction() != null){
					TectileUtil.showLog(TAG, "data1: " + items.get(0).getAction().getParam(1));
					// As assigned below, the parsed array holds last name, first name, mobile,
					// email and address at indexes 0 to 4.
					String temp[] = TectileUtil.getContactInfoFromVCard(items.get(0).getAction().getParam(1));
					firstName = temp[1];
					lastName = temp[0];
					mobile_number = temp[2];
					email = temp[3];
					address = temp[4];
				}
				TextView f_name = (TextView) mView.findViewById(R.id.name_card_first_name);
				// Each lookup is null-checked so a card layout without that field is skipped
				// rather than failing.
				if(f_name != null){
					f_name.setText(firstName);
				}
				
				TextView l_name = (TextView) mView.findViewById(R.id.name_card_last_name);
				if(l_name != null){
					l_name.setText(lastName);
				}
				
				TextView mob_num = (TextView) mView.findViewById(R.id.name_card_mobile_number);
				if(mob_num != null){
					mob_num.setText(mobile_number);
				}
				
				TextView email_add = (TextView) mView.findViewById(R.id.name_card_email);
				if(email_add != null){
					email_add.setText(email);
				}
				
				TextView address_add = (TextView) mView.findViewById(R.id.name_card_address);
				if(address_add != null){
					address_add.setText(address);
				}
				
				Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/Roboto-Medium.ttf");
				ArrayList<TextView> fontChangeViewList = new ArrayList<TextView>();
				fontChangeViewList.add((TextView) mView.findViewById(R.id.text1) );
				fontChangeViewList.add((TextView) mView.findViewById(R.id.text2) );
				fontChangeViewList.add((TextView) mView.findViewById(R.id.text3) );
				fontChangeViewList.add((TextView) mView.findViewById(R.id.name_card_first_name) );
				fontChangeViewList.add((TextView) mView.findViewById(R.id.name_card_last_name) );
				
				// Applies the medium font to the three label views and both name fields; ids a
				// layout lacks come back null and are skipped.
				for(TextView text: fontChangeViewList){
					if(text != null){
						text.setTypeface(typeface);
					}
				}
				
		        dialog = new AlertDialog.Builder(this)
		        			.setView(mView)
		        			.create();
		        final AlertDialog mDialog = (AlertDialog)dialog;
		        Button ok_button = (Button) mView.findViewById(R.id.ok_button);
			    // OK only dismisses; the next preview is rebuilt anyway because
			    // `onOptionsItemSelected` removes the dialog first.
			    ok_button.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						mDialog.dismiss();
					}
			    	
			    });
			    break;
		}
		
		return dialog;
	}
	
	private AdapterView.OnItemClickListener m_item_click_listener = new AdapterView.OnItemClickListener()
    {
        public void onItemClick(AdapterView<?> a, View v, int position, long id)
        {
            TectileUtil.showLog(TAG, "onItemClick() : " + position);

            // Positions match the rows: 0 opens the contact source dialog, 1 starts the name card
            // picker.
            switch(position)
            {   
                case 0 :
                	showDialog(DIALOG_SHARE_A_CONTACT);
                    break;
                	
                case 1:
                	Intent intent2 = new Intent(PhoneShareAContactActivity.this, PickANameCardActivity.class);
			    	startActivityForResult(intent2, 1); 
	    			break;
                default :
                
                    break;
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	TectileUtil.showLog(TAG, "onActivityResult() " + requestCode + " , " + resultCode);

    	TectileData d;
    	Intent act;
    	
    	switch(requestCode)
    	{
    		case CONTACT_PICKER_REQ: // Share A Contact
    			if(resultCode == RESULT_OK)
    			{   
    				// Builds the contact row from the URI the picker returned; a null result
    				// leaves row 0 and Save unchanged.
    				d = TectileUtil.makeTectileDataFromVcard(this, data.getData());
    				if(d != null)
    				{
    					items.set(0, d); // set contact name
    					mAdapter.notifyDataSetChanged();
    					setActionBarTextStatus();
    					
    					// Writes the choice into the launching intent under the same keys
    					// `onCreate` reads, so later `getIntent` calls see the latest contact.
    					act = getIntent();
    					act.putExtra("ShareAContactName", d.getAction().getParam(0));
    					act.putExtra("ShareAContactData", d.getAction().getParam(1));
    				}
    			}
    			break;
    			
    		case NAME_CARD_PICKER_REQ: // Name card image
    			if(resultCode == RESULT_OK)
    			{   	
    				// With `RESULT_OK` but no data, the row falls back to the "none" label. Save
    				// is not re-checked here because it depends only on row 0.
    				String nameCard = getString(R.string.none);
    				if(data != null){
    					nameCard = data.getStringExtra("NameCardImage");
    					act = getIntent();
    					act.putExtra("NameCardImage", nameCard);
    				}
    				items.set(NAME_CARD_IMAGE, new TectileData(getString(R.string.name_card_image), nameCard));
					mAdapter.notifyDataSetChanged();
    			}
    			break;
    	}
    }
    
	/**
	 * Receives the list dialog's choice. `str[1]` is taken as the picked item's text; a shorter
	 * array leaves `setData` empty. The Contact branch defers its update to `onActivityResult`;
	 * the Me branch fills `data` and `action` for the shared update at the end.
	 */
	public void onDialogDismiss(int index, String[] str)
	{
		TectileData data = null;
		Action action = null;
		Resources res = getResources();
		int position = 0;
		String setData = "";
		
		switch(index) 
		{
			case DIALOG_SHARE_A_CONTACT:// Share A Contact
				TectileUtil.showLog(TAG, "DIALOG_SHARE_A_CONTACT()");
				String[] dialog_items = res.getStringArray(R.array.select_share_a_contact_item);
				position = CONTACT_TO_SHARE;
				
				if(str.length > 1){
					setData = str[1];
				}
				
				if(setData.equals(dialog_items[0])) // Contact
				{
					// Call to Contact
					TectileUtil.showLog(TAG, "[1]");
					// The picked contact arrives in `onActivityResult` under `CONTACT_PICKER_REQ`.
					Intent intent = new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI);intent.setType(ContactsContract.Contacts.CONTENT_TYPE);
                    startActivityForResult(intent, CONTACT_PICKER_REQ );
				}
				else // Me
				{
					TectileUtil.showLog(TAG, "[2]");
					// Reads the owner's profile on API 14 and later. If nothing is found, a toast
					// is shown and the break leaves `action` null, so the list is not updated.
					if(Build.VERSION.SDK_INT >= 14){
						data = TectileUtil.makeTectileDataFromVcard(this, ContactsContract.Profile.CONTENT_URI);
						if(data == null){
							Toast.makeText(this, getString(R.string.no_me_contact),Toast.LENGTH_SHORT).show();
							break;
						}
					}
					action = data.getAction();
					Intent act = getIntent();
					act.putExtra("ShareAContactName", action.getParam(0));
					act.putExtra("ShareAContactData", action.getParam(1));
				}
				break;
				
		}
		
		// Only the Me branch reaches here with both values set; the row, adapter and Save state
		// are refreshed together.
		if(action != null && data != null)
		{
			data.setAction(action);
			items.set(position, data);
			mAdapter.notifyDataSetChanged();
			setActionBarTextStatus();
		}
	}

}
