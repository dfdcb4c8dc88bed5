/*
 * Adapter for a ListView of TectileData rows, with header rows (view type 0) and detail rows that
 * have a checkbox and a write button. Each checkbox writes its row's flag into a shared boolean
 * array, and the host activity reads that array through isCheckedItem and isThereCheckedItem. Each
 * time a box changes, the hosting activity is told to refresh its action bar text. The write
 * button looks up the stored actions for the row's first data string. If any exist it opens
 * WriteTagActivity, and if none exist it shows a toast.
 */
package com.samsung.tectiles2;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class TectileGroupListAdapter extends BaseAdapter {
	
	private Context mContext				= null;
	/**
	 * Layout resource used for every row when nonzero. Zero means the layout is chosen by view
	 * type.
	 */
	private int mView 						= 0;
	private LayoutInflater mInflater 		= null;
	private ArrayList<TectileData> items 	= null;
	/**
	 * One flag per list position, sized to items at construction. A supplied array replaces it and
	 * must cover every position that getView is asked for.
	 */
	private boolean[] isCheckedConfirm		= null;
	private int viewTypeCount				= 0;
	private static final String TAG			= "TectileGroupListAdapter"; 
	
	public TectileGroupListAdapter(Context context, ArrayList<TectileData> object, int vTypeCount){
		mContext = context;
		items = object;
		isCheckedConfirm = new boolean[items.size()];
		viewTypeCount = vTypeCount;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	public TectileGroupListAdapter(Context context, ArrayList<TectileData> object, int vTypeCount, boolean[] checkedItem){
		// A null array keeps the freshly allocated one, so every row starts unchecked.
		this(context, object, vTypeCount);
		if(checkedItem != null)
			isCheckedConfirm = checkedItem;
	}
	
	public TectileGroupListAdapter(Context context, ArrayList<TectileData> object, int vTypeCount, int view){
		this(context, object, vTypeCount);
		mView = view;
	} 
	
	public TectileGroupListAdapter(Context context, ArrayList<TectileData> object, int vTypeCount, int view, boolean[] checkedItem){
		this(context, object, vTypeCount, view);
		if(checkedItem != null)
			isCheckedConfirm = checkedItem;
	}
	
	public boolean isCheckedItem(int position){
		return isCheckedConfirm[position];
	}
	/**
	 * Stops at the first true flag and returns false for an empty array.
	 */
	public boolean isThereCheckedItem(){
		boolean ret = false;
		for(int i = 0; i < isCheckedConfirm.length; i++){
			if(isCheckedConfirm[i]){
				ret = true;
				break;
			}
		}
		return ret;
	}
	@Override
	public int getCount(){
		return items.size();
	}
	
	@Override
	public TectileData getItem(int position){
		return items.get(position);
	}
	
	@Override
	public long getItemId(int position){
		return position;
	}
	
	@Override
	public int getItemViewType(int position){
		// The type returned here must be below viewTypeCount for ListView view recycling to work.
		return items != null ? items.get(position).getViewType() : IGNORE_ITEM_VIEW_TYPE;
	}
	
	@Override
	public int getViewTypeCount(){
		return viewTypeCount;
	}
	
	
	public boolean areAllItemsSelectable(){
		return false;
	}
	
	// Header rows (view type 0) are not selectable
	@Override
	public boolean isEnabled(int position){
		// An empty list yields false instead of indexing into items.
		return items.size() == 0 ? false : (items.get(position).getViewType() != 0);
	}
	
	@Override
	public View getView(final int position,View convertView,ViewGroup parent){
		View v = convertView;
		int view_type = getItemViewType(position);
		if(v == null){
			// With a fixed layout, the same resource serves both headers and detail rows. A
			// recycled convertView is reused as is, on the assumption that ListView only passes
			// one of the same view type.
			if(mView != 0)
				v = mInflater.inflate(mView, null);
			else{
				switch(view_type){
					case 0:
						v = mInflater.inflate(R.layout.add_actions_setting_list_header, null);
						break;
					case 1:
						v = mInflater.inflate(R.layout.add_actions_setting_list_row, null);
						break;
				}
			}	
		}
		
		TectileData item = items.get(position);
		final String str = item.getData1();
		if(item != null){
			if(view_type == 0){
				TextView text1 = (TextView)v.findViewById(R.id.text1);
				if(text1 != null)
					text1.setText(item.getData1());
			}else{
				TextView text1 = (TextView)v.findViewById(R.id.text1);
				if(text1 != null)
					text1.setText(item.getData1());
				
				TextView text2 = (TextView)v.findViewById(R.id.text2);
				if(text2 != null){
					String txt = item.getData2();
					// Data3 is appended after a space only when it is non-empty. For example, "A"
					// and "B" show as "A B", while "A" and "" show as "A".
					if(!item.getData3().equals(""))
						txt += " " + item.getData3();
					text2.setText(txt);
				}
				
				Action action = item.getAction();
				if(action != null){
					TextView text3 = (TextView)v.findViewById(R.id.text3);
					if(text3 != null)
						text3.setText(action.getBytesSize() + " " + mContext.getResources().getString(R.string.bytes));
				}
				
				CheckBox cBox = (CheckBox)v.findViewById(R.id.check_box);
				if(cBox != null){
					// The listener is replaced before setChecked. Otherwise, restoring the state
					// on a recycled view would fire the old listener and write into the previous
					// row's flag.
					cBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
						
						@Override
						public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
							
							isCheckedConfirm[position] = isChecked;
							// Only these two activities are told to refresh; any other context
							// just gets the flag stored.
							if(mContext instanceof AddActionsSettingsActivity){
								((AddActionsSettingsActivity)mContext).setActionBarTextStatus();
							}else if(mContext instanceof AddActionsPhoneActivity){
								((AddActionsPhoneActivity)mContext).setActionBarTextStatus();
							}		
						}
					});
					cBox.setChecked(isCheckedConfirm[position]); 
				}
				
				ImageButton imgButton = (ImageButton)v.findViewById(R.id.ibutton1);
				if(imgButton != null){
					// A focusable button inside a list row would take focus and block clicks on
					// the row itself.
					imgButton.setFocusable(false);
					imgButton.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							TectileUtil.showLog(TAG, "Write to Tag : " + str);
							TectileSQLite dbHandle = TectileSQLite.getDBHandle(mContext);
							ArrayList<Action> list = dbHandle.GetActions(str);
							// The handle is closed before the activity starts, so the lookup does
							// not keep the database open.
							dbHandle.closeDBHandle(mContext);
							if(list.size()>0){
								Intent intent = new Intent(mContext, WriteTagActivity.class);
								intent.putExtra("TaskIndex", str);
								intent.putExtra("ActionIndex", -1);
								mContext.startActivity(intent);
							}
							else{
								Toast.makeText(mContext, mContext.getResources().getString(R.string.no_actions) , Toast.LENGTH_SHORT).show();
							}
						}
					});
				}
			}
		}
		return v;
	}
}
