/*
 * Lets the user choose one of three name-card images and returns the choice in the "NameCardImage"
 * extra, as R.string.selected_name_card_image formatted with the card number. Outside landscape it
 * fills a ListView with three rows, and each row's view type (1 to 3) tells PickANameCardAdapter
 * which card layout to show. In landscape it uses a fixed layout with three clickable cards. Both
 * paths put the extra on the activity's own launch intent and finish with RESULT_OK.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.util.ArrayList;

public class PickANameCardActivity extends Activity {

    /**
     * Card numbers used in the result string. NAME_CARD_TYPE_COUNT is one more than the highest
     * card number, so it also sizes the row array and bounds the fill loop.
     */
    private static final int NAME_CARD_IMAGE_NONE = 0;
    private static final int NAME_CARD_IMAGE_1 = 1;
    private static final int NAME_CARD_IMAGE_2 = 2;
    private static final int NAME_CARD_IMAGE_3 = 3;
    private static final int NAME_CARD_TYPE_COUNT = 4;
    private String activityName;

    private static final String TAG = "PickANameCardActivity";

	PickANameCardAdapter pickNoneAdapter;
	   LayoutInflater mInflater = null;

	    private AdapterView.OnItemClickListener m_item_click_listener = new AdapterView.OnItemClickListener() {

		    public void onItemClick(AdapterView<?> parent, View view, 
                                    int position, long id) {
		    	String valueString = "";
		    	TectileUtil.showLog(TAG,"onItemClick() : " + position);
		    	// The intent that started this activity is reused to carry the result, so the
		    	// caller gets back the extras it sent along with "NameCardImage".
		    	Intent intent = getIntent();
		    	// Maps a row position to a card number. Position 0 gives 1 through case 0.
		    	// Positions 1 and 2 match the labels for images 1 and 2 and give position+1, which
		    	// is 2 and 3. Only positions 0 to 2 occur, because the list holds three rows. Any
		    	// other value would leave valueString empty.
		    	switch (position) {
                    // there is no "none" entry, so the first row is image 1
                    case 0:
	                    valueString = getResources().getString(R.string.selected_name_card_image,NAME_CARD_IMAGE_1);
		                break;
			        case NAME_CARD_IMAGE_1:
			        case NAME_CARD_IMAGE_2:
			        case NAME_CARD_IMAGE_3:
				        valueString = getResources().getString(R.string.selected_name_card_image,position+1);
				        break;
			        default:
    				    break;
		        }
		        intent.putExtra("NameCardImage",valueString);
		        setResult(Activity.RESULT_OK, intent);
		        finish();
		    }
	    };

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TectileUtil.showLog(TAG,"onCreate()");
		// Read before the layout branch because both branches share the action bar setup at the
		// end.
		activityName = getResources().getString(R.string.name_card_image);

		// Any orientation other than landscape takes the list layout; landscape takes the
		// three-card layout.
		if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) {
		    setContentView(R.layout.tectiles_normal_list);
	    
		    ListView listView = (ListView) findViewById(android.R.id.list);		
		    ArrayList<TectileData> items = new ArrayList<TectileData>();
		
            // Slot 0 of d is never filled. Indexes 1 to 3 hold the rows, each with a view type
            // equal to its card number.
            TectileData[] d = new TectileData[NAME_CARD_TYPE_COUNT];
            // rows start at image 1; there is no "none" entry
            for(int i = NAME_CARD_IMAGE_1; i < NAME_CARD_TYPE_COUNT; i++) {
        	    // Every row carries the same label text; which card appears depends only on the
        	    // view type.
        	    d[i] = new TectileData(getResources().getString(R.string.none));
        	    d[i].setViewType(i);
        	    items.add(d[i]);
            }
        	pickNoneAdapter = new PickANameCardAdapter(this, items);
        	listView.setAdapter(pickNoneAdapter);
	    
        	listView.setOnItemClickListener(m_item_click_listener);
	    
        	// Preselects the first row, which is card 1, and scrolls to it.
        	listView.setItemChecked(0, true);
        	listView.setSelection(0);

        	
		} else{
            //When the activity is running in LandScape mode, setLayout name_card_land_list.
	    	setContentView(R.layout.name_card_land_list);
	    	
	        // Each card returns its own fixed number, so the three click handlers differ only in
	        // the constant they pass.
	        LinearLayout name_card1 = (LinearLayout) findViewById(R.id.layout_namecard1);
	        name_card1.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
		            Intent intent = getIntent();

	                intent.putExtra("NameCardImage",getResources().getString(R.string.selected_name_card_image,NAME_CARD_IMAGE_1));
	                setResult(Activity.RESULT_OK, intent);
	                finish();
	            }
	        });
	        LinearLayout name_card2 = (LinearLayout) findViewById(R.id.layout_namecard2);
	        name_card2.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
		            Intent intent = getIntent();

	                intent.putExtra("NameCardImage",getResources().getString(R.string.selected_name_card_image,NAME_CARD_IMAGE_2));
	                setResult(Activity.RESULT_OK, intent);
	                finish();
	            }
	        });
	        LinearLayout name_card3 = (LinearLayout) findViewById(R.id.layout_namecard3);
	        name_card3.setOnClickListener(new View.OnClickListener() {
	            public void onClick(View v) {
		            Intent intent = getIntent();

	                intent.putExtra("NameCardImage",getResources().getString(R.string.selected_name_card_image,NAME_CARD_IMAGE_3));
	                setResult(Activity.RESULT_OK, intent);
	                finish();
	            }
	        });	    
		}
	    ActionBar bar = getActionBar();
	    TectileUtil.makeCustomActionBar(this, bar,activityName);
	}

	/**
	 * Closes without calling setResult, so the caller receives RESULT_CANCELED.
	 */
	public void handleActionBarClick(View v) {
	    finish();
	}	
}
