/*
 * Supplies the portrait rows of the name-card picker from three card views, one per card image,
 * inflated once in the constructor. getView returns the prebuilt view for the row's position
 * instead of filling convertView, and applies a bundled font to that view's text fields. Each
 * row's view type comes from its TectileData, which the activity sets to the card number.
 */
package com.samsung.tectiles2;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

class PickANameCardAdapter extends BaseAdapter{
	private static final String TAG = "PickANameCardActivity";

	private LayoutInflater mInflater = null;
	private ArrayList<TectileData> items = null;
	private View [] views; 
	private Context mContext;

	public PickANameCardAdapter(Context context, ArrayList<TectileData> data) {
		mContext = context;
		mInflater = (LayoutInflater)context.getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		
		items = data;

		
		// Exactly three views, indexed by row position, so the adapter handles at most three
		// items. A fourth row would index past the array.
		views = new View[3];
		views[0] = mInflater.inflate(R.layout.name_card1_listview, null);
		views[1] = mInflater.inflate(R.layout.name_card2_listview, null);
		views[2] = mInflater.inflate(R.layout.name_card3_listview, null);
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Types 1 to 3 are used, so there are four. */
	@Override
	public int getViewTypeCount() {
		return 4;
	}

	@Override
	public int getItemViewType(int position) {
		return items.get(position).getViewType();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
      	TectileUtil.showLog(TAG,"getView() position: "+String.valueOf(position));
      	View v = convertView;
      	// If the list passes back the same prebuilt view, it is returned unchanged. Otherwise this
      	// position's view is used instead and its font is set again, and the typeface is loaded
      	// from assets anew on each such call.
      	if (v != views[position]) {
	        v = views[position];
	        	
	        Typeface face = Typeface.createFromAsset(mContext.getAssets(), "fonts/Roboto-Medium.ttf");
	        ArrayList<TextView> texts = new ArrayList<TextView>();
	        
	        texts.add((TextView)v.findViewById(R.id.text1));
	        texts.add((TextView)v.findViewById(R.id.text2));
	        texts.add((TextView)v.findViewById(R.id.text3));
	        texts.add((TextView)v.findViewById(R.id.name_card_first_name));
	        texts.add((TextView)v.findViewById(R.id.name_card_last_name));

	        for (TextView text : texts) {
	        	// findViewById returns null for any id that is missing from this card's layout,
	        	// and those fields are skipped.
	        	if (text != null) {
	        		text.setTypeface(face);
	        	}
	        }
      	}
      	return v;
	}
}
