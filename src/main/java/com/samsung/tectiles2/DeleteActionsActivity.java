/*
 * Lets the user tick actions of one task and delete them from the database. The actions arrive in
 * the launching Intent as parcelable TectileData. They are marked with view type 2, a "Select All"
 * row of view type 0 is put in front, and the list is shown through TectileDeleteListAdapter. The
 * click listener keeps the select-all row and the Done button in step with the item checks. Done
 * deletes each checked action for the task named by the TaskIndex extra and returns RESULT_OK.
 * Every action bar click ends in finish(), and check states are saved across recreation.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class DeleteActionsActivity extends ListActivity {
	private final static String TAG = "DeleteActionsActivity";
	LayoutInflater mInflater = null;
	private TectileDeleteListAdapter mAdapter;
	private ArrayList<TectileData> items;
	private String mTaskName;
	private String activityName;
	private TextView doneText;
	boolean checkedItem[];
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tectiles_normal_list_wo_selector);
		TectileUtil.showLog(TAG, "onCreate()");
		Intent act = getIntent();
		mTaskName = act.getStringExtra("TaskIndex");

		// On first creation the list comes from the Intent. On recreation, the saved list (which
		// already holds the select-all row) and the saved check array are used instead, so the row
		// is not added a second time.
		if(savedInstanceState == null){
			items = act.getParcelableArrayListExtra("ParcelData");
			if(items == null || items.size() == 0){
				finish();
				TectileUtil.showLog(TAG, "No items");
				return;
			}
			for (TectileData data : items) {
				data.setViewType(2);
			}

			String selectAll = getResources().getString(R.string.select_all);

			// Index 0 now has view type 2, so the select-all row goes in at position 0. The click
			// listener and onSaveInstanceState rely on that position.
			if(items.get(0).getViewType() != 0){
				TectileData select_all_item = new TectileData(selectAll);
				select_all_item.setViewType(0);
				items.add(0, select_all_item); // adds "Select All" item
			}
		}else{
			items = savedInstanceState.getParcelableArrayList("ParcelData");
			checkedItem = savedInstanceState.getBooleanArray("CheckBox");
		}

		TectileUtil.showLog(TAG, "Task name : " + mTaskName);
		// checkedItem is null on first creation and holds the restored per-row checks after
		// recreation.
		mAdapter = new TectileDeleteListAdapter(this, items, 3, checkedItem);
		setListAdapter(mAdapter);

		ListView mList = getListView();
		mList.setOnItemClickListener(m_item_click_listener);
		ActionBar bar = getActionBar();
		Resources res = getResources();

		activityName = res.getString(R.string.delete);
		TectileUtil.makeCustomActionBar(this, bar, activityName, res.getString(R.string.cancel), res.getString(R.string.done));
		doneText = (TextView) findViewById(R.id.action_bar_text2);
		if (mAdapter.isThereCheckedItem()) {
			doneText.setEnabled(true);
		} else {
			doneText.setEnabled(false);
		}
	}

	@Override
	public void onResume(){
		TectileUtil.showLog(TAG, "onResume()");
		super.onResume();
	}

	@Override
	public void onStart(){
		TectileUtil.showLog(TAG,"onStart()");
		super.onStart();
	}

	/**
	 * Toggles the tapped checkbox view, then updates the adapter to match. Tapping row 0 sets
	 * every row to its new state. For any other row, setChecked(pos) runs first. Then row 0 is
	 * passed to setChecked if isSelectAllChecked reports true, or if row 0 is currently checked,
	 * so the select-all row follows the items. Done is re-enabled from isThereCheckedItem after
	 * every tap.
	 */
	private AdapterView.OnItemClickListener m_item_click_listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos,
				long id) {
			TectileUtil.showLog(TAG, "CheckBox position : " + pos);
			CheckBox cBox = (CheckBox) v.findViewById(R.id.check_box);
			cBox.toggle();
			// if pos of "Select All" item
			if (pos == 0) {
				mAdapter.setAllChecked(cBox.isChecked());
				mAdapter.notifyDataSetChanged();
			} else {
				mAdapter.setChecked(pos);
				if (mAdapter.isSelectAllChecked()) {
					TectileUtil.showLog(TAG, "isSelectAllChecked");
					mAdapter.setChecked(0);
					mAdapter.notifyDataSetChanged();
				} else {
					if (mAdapter.isCheckedItem(0)) {
						mAdapter.setChecked(0);
						mAdapter.notifyDataSetChanged();
					}

				}
			}
			// Enable Done Button if some items are checked.
			if (mAdapter.isThereCheckedItem()) {
				doneText.setEnabled(true);
			} else {
				doneText.setEnabled(false);
			}
		}
	};

	/**
	 * Only the Done text, action_bar_text2, deletes anything; any other view falls through to
	 * default. Both paths finish the activity. Actions whose name equals the Application string
	 * use the three-argument DeleteAction with true; all others use the two-argument form.
	 */
	public void handleActionBarClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_text2: {
			Toast.makeText(DeleteActionsActivity.this,
					getResources().getString(R.string.deleted),
					Toast.LENGTH_SHORT).show();

			ArrayList<TectileData> mArrayList = mAdapter.getChecked2();
			TectileSQLite dbHandle = TectileSQLite.getDBHandle(this);
			TectileUtil.showLog(TAG, "Deleted : " + mArrayList.size() + " items");
			for (TectileData d : mArrayList) {
				TectileUtil.showLog(TAG, "DeleteAction Selected Item : " + d.getData1());
				Action a = d.getAction();
				if(a == null){
					Log.w(TAG, "action is null");
					finish();
					continue;
				}
				String name = TectileUtil.getActionNameById(this, a.getId());

				if(name.equals(this.getString(R.string.Application))) {
					dbHandle.DeleteAction(mTaskName, a, true);
				} else {
					dbHandle.DeleteAction(mTaskName, a);
				}

			}
			dbHandle.closeDBHandle(this);
			// Reached only through Done, so leaving by any other button keeps the activity's
			// default result.
			setResult(RESULT_OK);
			break;
		}
		default:
			break;
		}

		finish();
	}

	/**
	 * Saves the list, select-all row included, and one boolean per position read back from the
	 * adapter. onCreate passes that array to the new adapter.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("ParcelData", items);
		checkedItem = new boolean[items.size()];
		for (int i = 0; i < items.size(); i++) {
			if(mAdapter.isCheckedItem(i))
				checkedItem[i] = true;
		}
		outState.putBooleanArray("CheckBox", checkedItem);
	}
}
