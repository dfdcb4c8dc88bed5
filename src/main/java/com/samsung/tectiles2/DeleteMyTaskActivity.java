/*
 * Lets the user tick task names and delete those tasks. The names come from the TaskArray string
 * list in the Intent. onCreate wraps each name in a TectileData after a "Select All" row of view
 * type 0 and shows them through TectileDeleteListAdapter on the android.R.id.list view. The click
 * listener keeps row 0 and the Done button in step. Done deletes every name returned by
 * getChecked, and every action bar click ends in finish().
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class DeleteMyTaskActivity extends Activity {

	private final static String TAG = "DeleteMyTaskActivity";
	private TectileDeleteListAdapter mAdapter = null;
	private ArrayList<String> mArrayList = new ArrayList<String>();
	private ArrayList<TectileData> dataList = new ArrayList<TectileData>();
	LayoutInflater mInflater = null;
	boolean checkedItem_delete = false;
	boolean checkedItem[];
	private TextView doneText;
	private String activityName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tectiles_normal_list_wo_selector);
		mArrayList = getIntent().getStringArrayListExtra("TaskArray");
		// The rows are rebuilt from the Intent every time; only the check array and the flag
		// saying whether anything was checked are restored.
		if (savedInstanceState != null) {
			checkedItem = savedInstanceState.getBooleanArray("CheckBox");
			checkedItem_delete = savedInstanceState.getBoolean("Delete");
		}
		// Row 0 is the select-all entry, and task names fill positions 1 onward, in the Intent's
		// order.
		TectileData select_all_item = new TectileData(getResources().getString(R.string.select_all));

		select_all_item.setViewType(0);
		dataList.add(select_all_item);

		for (String str : mArrayList) {
			dataList.add(new TectileData(str));

			TectileUtil.showLog(TAG, "datalist : " + str);
		}

		TectileUtil.showLog(TAG, "Task name1 : " + dataList.get(0).getViewType());

		mAdapter = new TectileDeleteListAdapter(this, dataList, 3, checkedItem);

		TectileUtil.showLog(TAG, "Task name2 : " + dataList.get(0).getViewType());

		ListView mListView = (ListView) findViewById(android.R.id.list);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(mItemClickListener);

		TectileUtil.showLog(TAG, "Task name3 : " + dataList.get(0).getViewType());
		ActionBar bar = getActionBar();
		Resources res = getResources();
		activityName = res.getString(R.string.delete);
		TectileUtil.makeCustomActionBar(this, bar, activityName, res.getString(R.string.cancel), res.getString(R.string.done));
		doneText = (TextView) findViewById(R.id.action_bar_text2);
		// Done's starting state comes from the saved flag, not the adapter, so it starts disabled
		// on first creation.
		if (checkedItem_delete) {
			doneText.setEnabled(true);
		} else {
			doneText.setEnabled(false);
		}

	}

	/**
	 * Toggles the tapped checkbox view and mirrors it in the adapter. Row 0 sets every row to its
	 * new state. Any other row goes through setChecked(pos), after which row 0 is passed to
	 * setChecked when all items are checked or when row 0 was still checked. The Done button then
	 * follows isThereCheckedItem.
	 */
	private AdapterView.OnItemClickListener mItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int pos, long id) {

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
					mAdapter.setChecked(0);
					mAdapter.notifyDataSetChanged();
				} else {
					if (mAdapter.isCheckedItem(0)) {
						TectileUtil.showLog(TAG, "isCheckedItem");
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
	 * Only Done deletes, and unlike the action delete screen it sets no result. The toast appears
	 * before the deletions run, and the database handle is closed after the loop.
	 */
	public void handleActionBarClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_text2: {
			Toast.makeText(DeleteMyTaskActivity.this, getResources().getString(R.string.deleted), Toast.LENGTH_SHORT).show();

			ArrayList<String> mArrayList = mAdapter.getChecked();
			TectileSQLite dbHandle = TectileSQLite.getDBHandle(this);
			for (String str : mArrayList) {
				TectileUtil.showLog(TAG, "Selected Item : " + str);
				dbHandle.DeleteTask(str);
			}
			dbHandle.closeDBHandle(this);
			break;
		}

		default:
			break;
		}
		finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		checkedItem = new boolean[dataList.size()];
		for (int i = 0; i < dataList.size(); i++) {
			if(mAdapter.isCheckedItem(i)){
				checkedItem[i] = true;
				TectileUtil.showLog(TAG, "checked item : " + i);
			}
		}
		outState.putBooleanArray("CheckBox", checkedItem);
		outState.putBoolean("Delete", mAdapter.isThereCheckedItem());
	}
}
