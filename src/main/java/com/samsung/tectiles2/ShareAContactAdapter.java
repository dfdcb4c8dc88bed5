/*
 * All behaviour comes from TectileGroupListAdapter; this class only fixes the count argument at 2
 * and the pick_a_number_list_row layout.
 */
package com.samsung.tectiles2;

import android.content.Context;

import java.util.ArrayList;

/**
 * The two rows of the share-a-contact screen, each showing its label and value, over the list
 * that the activity changes.
 */
public class ShareAContactAdapter extends TectileGroupListAdapter {

	public ShareAContactAdapter(Context context, ArrayList<TectileData> items) {
		super(context, items, 2, R.layout.pick_a_number_list_row);
	}
}
