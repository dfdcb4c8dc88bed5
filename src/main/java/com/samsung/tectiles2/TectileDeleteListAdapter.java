/*
 * Backs a multi-select list of TectileData rows in which row 0 is a select-all row and the
 * remaining rows are tasks or actions. A boolean array parallel to items holds each row's checked
 * state. Callers toggle it with setChecked and setAllChecked, read it with getChecked,
 * getChecked2, isSelectAllChecked and isThereCheckedItem, and call updateList to drop checked rows
 * from the shared list. getView picks one of three row layouts from each item's view type and sets
 * the checkbox from the matching flag.
 */
package com.samsung.tectiles2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

public class TectileDeleteListAdapter extends BaseAdapter
{
	private static final String TAG = "TectileDeleteListAdapter";
	private LayoutInflater mInflater = null;
	private ArrayList<TectileData> items =null;
	/**
	 * View type values that getView matches against each item's getViewType.
	 */
	public static final int SELECT_ALL_VIEW = 0;
	public static final int DELETE_TASK_VIEW = 1;
	public static final int DELETE_ACTION_VIEW = 2;
	public static final int VIEW_TYPE_COUNT = 3; 
	
	private int viewTypeCount;
	
	/**
	 * One flag per row at the same index as items; index 0 belongs to the select-all row.
	 */
	private boolean[] isCheckedConfirm;
	
	public TectileDeleteListAdapter(Context context, ArrayList<TectileData> items, int vTypeCount, boolean[] checkedItem){
		super();
		
		this.items = items;
		isCheckedConfirm = new boolean[items.size()];
		
		viewTypeCount = vTypeCount;
		
		mInflater = (LayoutInflater)context.getSystemService(
				context.LAYOUT_INFLATER_SERVICE);
		
		// A supplied array replaces the fresh one and is used by reference, so toggles here write
		// into the caller's array; getView reads it by position, so it needs an entry for every
		// item.
		if(checkedItem != null){
			isCheckedConfirm = checkedItem;
		}
	}
	
	public void setAllChecked(boolean isCheked){
		int tempSize = isCheckedConfirm.length;
		
		// Includes index 0, so the select-all row's own box follows the same value.
		for(int i = 0 ; i< tempSize; i++){
			isCheckedConfirm[i] = isCheked;
		}
	}
	
	public void setChecked(int position)
	{
		// Toggles rather than sets, so two calls for the same position restore the original state.
		isCheckedConfirm[position] = !isCheckedConfirm[position];
		TectileUtil.showLog(TAG, "setChecked "+position+" value = "+isCheckedConfirm[position]);
	}
	
	public boolean isCheckedItem(int position)
	{
		return isCheckedConfirm[position];
	}
	
	public boolean isSelectAllChecked(){
		
		boolean flag = true;
		
		int tempSize = isCheckedConfirm.length;
		//since first view is not actual task.
		for(int i = 1 ; i< tempSize; i++){
			if(isCheckedConfirm[i] == false){
				flag = false;  // if only one is not checked against, flag value will be set to false.
				break;
			}
		}
        
		return flag;
	}
	public boolean isThereCheckedItem(){
		boolean ret = false;
		// Unlike the other checks this one includes index 0, so a checked select-all row alone
		// returns true.
		for(int i=0;i<isCheckedConfirm.length;i++){
			if(isCheckedConfirm[i]){
				ret = true;
				break;
			}
		}
		return ret;
	}
	public ArrayList<String> getChecked(){
		
		int tempSize = isCheckedConfirm.length;
		
		ArrayList<String> mArrayList = new ArrayList<String>();
		
		// Starts at 1 to skip the select-all row; names come back in list order.
		for(int i = 1; i< tempSize; i++){
			if(isCheckedConfirm[i]){
				mArrayList.add(items.get(i).getData1());
			}
		}
		
		return mArrayList;
	}
	public ArrayList<TectileData> getChecked2(){
		
		int tempSize = isCheckedConfirm.length;
		
		ArrayList<TectileData> mArrayList = new ArrayList<TectileData>();
		
		for(int i = 1; i< tempSize; i++){
			if(isCheckedConfirm[i]){
				// Returns the same TectileData objects held in items, not copies.
				mArrayList.add(items.get(i));
			}
		}
		
		return mArrayList;
	}
	
	/**
	 * Removes checked rows from items, which is the caller's list. The flags are then reset to
	 * one unchecked flag per remaining row.
	 */
	public void updateList(){
		
		int tempSize = isCheckedConfirm.length;
		
		// Remove from the end so earlier indices stay valid.
		for(int i = tempSize - 1; i >= 1; i--){
			if(isCheckedConfirm[i]){
				TectileUtil.showLog("Tectile2","items: " + items.get(i).getData1() );
					items.remove(i);
			}
		}
		// Example: items [all, A, B, C] with B and C checked leave [all, A] and flags [false,
		// false]; the select-all flag is cleared as well.
		isCheckedConfirm = new boolean[items.size()];
	}
		
	public int getCount() {
        return items.size();
    }

    public TectileData getItem(int position) {
        return items.get(position);
    }
    
    public long getItemId(int position) {
        return position;
    }
    
    /**
     * The row type comes from the item itself, so a recycled view is handed back only for rows of
     * the same type.
     */
    public int getItemViewType(int position){
    	return items.get(position).getViewType();
    }
    
    public int getViewTypeCount(){
    	return viewTypeCount;
    }
    
    
    public View getView(int position, View convertView, ViewGroup parent) {
        int view_type = getItemViewType(position);
        
        View v = convertView;
        // A recycled convertView is reused as is; only a new view is inflated for the row's type.
        if (v == null) {
            switch (view_type ) {
                case SELECT_ALL_VIEW:
                    v = mInflater.inflate(R.layout.delete_task_list_select_all_row, null);
                    break;
                case DELETE_TASK_VIEW:
                	v = mInflater.inflate(R.layout.delete_task_list_row, null);
                	break;
                case DELETE_ACTION_VIEW:
                	v = mInflater.inflate(R.layout.delete_actions_list_row, null);
                	break;
            }
        }
        TectileData item = items.get(position);
        if (item != null) {
        	
        	// The select-all row shows only its label; other rows also show data2 and data3 joined
        	// by a space in text2.
        	if(view_type == SELECT_ALL_VIEW){
        		TextView text1 = (TextView) v.findViewById(R.id.text1);
                if (text1 != null) {
                	text1.setText(item.getData1());
                }
        	}
        	else{
        		TextView text1 = (TextView) v.findViewById(R.id.text1);
                if (text1 != null) {
                	text1.setText(item.getData1());
                }
                TextView text2 = (TextView) v.findViewById(R.id.text2);
                if (text2 != null) {
                	text2.setText(item.getData2() + " " + item.getData3());
                }
        	}
            
            CheckBox cBox = (CheckBox)v.findViewById(R.id.check_box);
            if(cBox != null){
            	// The checkbox is set on every bind because a recycled view still holds the
            	// previous row's state.
            	cBox.setChecked(isCheckedConfirm[position]);
            }
            
        }

        return v;
    }   
	

}
