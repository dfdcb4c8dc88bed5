/*
 * Shows the saved tasks from TectileSQLite in a list and drives creating, renaming, deleting and
 * reordering them. updateTasks rebuilds items and the list adapter from the database on create, on
 * resume, after a rename or delete, and after a successful reorder, so the visible list follows
 * the stored order. A new task's name comes from a managed dialog whose default is built by
 * getNextTaskNum. Both name dialogs report back through onDialogDismiss, which checks the name
 * before renaming or opening UpdateTaskActivity. oldTaskName carries the row picked in the context
 * menu to the rename dialog and survives recreation through the saved instance state.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * Acts as its own TectileDialogListener: the dialog creators receive this activity and call
 * onDialogDismiss with the dialog id and the entered values.
 */
public class Tectile2MainActivity extends Activity implements TectileDialogListener {

	private static final String TAG = "Tectile2MainActivity";
	/**
	 * Dialog id for naming a new task; onCreateDialog and onDialogDismiss tell it apart from
	 * Action.DIALOG_RENAME_TASK_NAME by value.
	 */
	private final int DIALOG_SET_TASK_NAME = 7;

	private ArrayList<TectileData> items;
	/**
	 * Static, so the last computed number is shared by every instance of this activity;
	 * getNextTaskNum sets it to max + 1, or increments it when there are no tasks.
	 */
	private static int mNextTaskId;

	/**
	 * Name of the task chosen for rename; set before the rename dialog is shown and compared with
	 * the entered name in onDialogDismiss.
	 */
	private String oldTaskName = "";
	/**
	 * Request code that onActivityResult matches to spot the return from TaskChangeOrderActivity.
	 */
	private final int CHANGE_ORDER_REQ = 101;

	ListView listView;
	LayoutInflater mInflater = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.main);
		super.onCreate(savedInstanceState);

		// Restoring the name lets a rename dialog recreated after a configuration change still
		// prefill and compare against the original name.
		if (savedInstanceState != null) {
			// Restore value of members from saved state
			oldTaskName = savedInstanceState.getString("TaskName");
		}
		// Actionbar
		ActionBar bar = getActionBar();
		TectileUtil.makeCustomActionBar(this, bar, getResources().getString(R.string.app_name), true);
		checkNFCIsOn();

		// The list must exist before updateTasks, which clears and refills it.
		items = new ArrayList<TectileData>();

		updateTasks();

		// Set new tap listener
		Button newTagButton = (Button) findViewById(R.id.new_tag_button);
		newTagButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				TectileUtil.showLog(TAG, "newTagButton onClick()");
				// Removing the cached managed dialog first makes showDialog call onCreateDialog
				// again, so the suggested name is recomputed from the current task list each time.
				removeDialog(DIALOG_SET_TASK_NAME);
				showDialog(DIALOG_SET_TASK_NAME);
			}
		});

		// Set delete tag listener
		Button deleteTagButton = (Button) findViewById(R.id.delete_tag_button);
		deleteTagButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Tectile2MainActivity.this, ResetTagActivity.class);
				Tectile2MainActivity.this.startActivity(intent);
			}
		});
		getActionBar().setStackedBackgroundDrawable(getResources().getDrawable(R.drawable.action_bar));
	}

	/** Action Bar's help button */
	public void handleActionBarClick(View v) {
		switch (v.getId()) {
		case R.id.action_bar_text1:
			Intent act = new Intent(this, HelpActivity1.class);
			startActivity(act);
			break;
		}
	}

	/** Long press list view. Show context menu. */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		TectileUtil.showLog(TAG, "onCreateContextMenu() ");
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

		getMenuInflater().inflate(R.menu.main_contextual_menu, menu);
		// The header text is taken from the long-pressed row's text1 view, which holds the task
		// name.
		TextView tv = (TextView) info.targetView.findViewById(R.id.text1);

		// Add header view in context menu
		View view = getLayoutInflater().inflate(R.layout.main_contextual_menu, null);
		TextView title = (TextView) view.findViewById(R.id.main_contextual_menu_header);
		title.setText(tv.getText().toString());
		menu.setHeaderView(view);
	}

	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The name shown in the row is the key used for rename and delete in the database.
		TextView tv = (TextView) info.targetView.findViewById(R.id.text1);
		String title = tv.getText().toString();

		TectileUtil.showLog(TAG, "onContextItemSelected() : " + item.getItemId() + " , " + item.getTitle());
		if (item.getItemId() == R.id.contextmenu_rename) { // rename
			TectileUtil.showLog(TAG, "onContextItemSelected() : " + title + "rename");
			oldTaskName = title;
			// Dropping the cached dialog makes setReNameDialog rebuild it with this oldTaskName
			// rather than the one from an earlier rename.
			removeDialog(Action.DIALOG_RENAME_TASK_NAME);
			showDialog(Action.DIALOG_RENAME_TASK_NAME);
		} else if (item.getItemId() == R.id.contextmenu_delete) { // delete
			TectileUtil.showLog(TAG, "onContextItemSelected() : " + title + " Deleted");

			TectileSQLite dbHandle = TectileSQLite.getDBHandle(this);
			// Deletes by name, closes the handle, then reloads so the removed row disappears.
			dbHandle.DeleteTask(title);
			dbHandle.closeDBHandle(this);
			updateTasks();
		}
		// Returns true for every item id, so the event is always consumed here.
		return true;
	}

	/**
	 * @return Returns next available index.
	 */
	private int getNextTaskNum() {
		// Scans the stored names for ones whose first word equals the task string and whose second
		// word is a number, and returns one past the largest such number.
		TectileSQLite dbHandle = TectileSQLite.getDBHandle(this);
		ArrayList<String> taskList = dbHandle.GetTaskList();
		dbHandle.closeDBHandle(this);

		// With no tasks the number starts at 0; mNextTaskId is bumped but not returned.
		if (taskList == null || taskList.size() == 0) {
			TectileUtil.showLog(TAG, "Task List is null");
			mNextTaskId++;
			return 0;
		}

		String refStr = getString(R.string.task);
		TectileUtil.showLog(TAG, "refStr = " + refStr);
		int max = -1;

		for (int i =  0; i < taskList.size(); i++) {
			// Splits on single spaces and looks only at the first two words, so a name like
			// "<task> 3 copy" still yields 3.
			String[] ar = taskList.get(i).split(" ");
			TectileUtil.showLog(TAG, refStr + " == " + ar[0]);
			if (refStr.equals(ar[0])) {
				TectileUtil.showLog(TAG, "Task..Ok");
				int num;
				try {
					// A missing second word or a non-number throws here; setting num to max then
					// leaves max unchanged.
					num = Integer.valueOf(ar[1]);
				} catch (Exception e) {
					e.printStackTrace();
					num = max;
				}
				TectileUtil.showLog(TAG, "num = " + num);
				if (num > max) {
					max = num;
				}
				TectileUtil.showLog(TAG, "max = " + max);
			}
		}

		// Example: names "<task> 1", "<task> 4" and "Home" give max 4 and return 5; if no name
		// matches, max stays -1 and 0 is returned.
		mNextTaskId = max + 1;
		TectileUtil.showLog(TAG, "final max = " + mNextTaskId);
		return mNextTaskId;
	}

	/** Creates the toolbar menu */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);

		return true;
	}

	/** Handles tool bar menu select. */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_delete) { // task list
			Intent act = new Intent(this, DeleteMyTaskActivity.class);

			ArrayList<String> data = new ArrayList<String>();
			// Names are passed in displayed order, since items mirrors the list built by
			// updateTasks.
			for (TectileData d : items) {
				data.add(d.getData1());
			}
			act.putStringArrayListExtra("TaskArray", data);
			startActivity(act);
			return true;

		}
		// change order
		else if (item.getItemId() == R.id.action_change_order) { // task list
			Intent act = new Intent(this, TaskChangeOrderActivity.class);

			ArrayList<String> data = new ArrayList<String>();
			for (TectileData d : items) {
				data.add(d.getData1());
			}
			act.putStringArrayListExtra("TaskArray", data);
			// Started for a result so onActivityResult can reload the list once the new order is
			// saved.
			startActivityForResult(act, CHANGE_ORDER_REQ);
			return true;
		}
		// open source
		else if (item.getItemId() == R.id.action_opensource) {
			Intent act = new Intent(this, OpenSourceActivity.class);
			startActivity(act);
		}

		// Returns true for any item, including ids not handled above.
		return true;
	}

	/** Handles dialogs create. */
	@Override
	protected Dialog onCreateDialog(int id) {
		TectileUtil.showLog(TAG, "onCreateDialog() " + id);
		Dialog dialog = null;
		TectileDialogCreator dialog1 = null;
		String dialogTitle = null;
		switch (id) {
		case DIALOG_SET_TASK_NAME: // Set task name in new tag scan.
			dialogTitle = getResources().getString(R.string.set_task_name);
			dialog1 = new TectileDialogCreator(this, this, dialogTitle, DIALOG_SET_TASK_NAME);
			// The default name is the task string, a space and the next number, for example
			// "<task> 5".
			String name = getString(R.string.task) + " " + getNextTaskNum();
			TectileUtil.showLog(TAG, "New Task Name = " + name);
			dialog = dialog1.setTaskNameDialog(name);
			break;

		case TectileUtil.DIALOG_NFC_OFF:
		case TectileUtil.DIALOG_NFC_NO_SUPPORT:
			// Both NFC ids are built by TectileUtil, keyed by the same id passed to showDialog
			// from checkNFCIsOn.
			dialog = TectileUtil.buildNfcDialog(this, id);
			break;

		case Action.DIALOG_RENAME_TASK_NAME:
			dialogTitle = getResources().getString(R.string.set_task_name);
			dialog1 = new TectileDialogCreator(this, this, dialogTitle, Action.DIALOG_RENAME_TASK_NAME);
			dialog = dialog1.setReNameDialog(oldTaskName);
			break;

		default:
			break;
		}
		// Unknown ids return null.
		return dialog;
	}

	@Override
	public void onStart() {
		super.onStart();

		TectileUtil.showLog(TAG, "onStart()");
	}

	@Override
	public void onStop() {
		super.onStop();
		TectileUtil.showLog(TAG, "onStop()");
	}

	@Override
	protected void onResume() {
		TectileUtil.showLog(TAG, "onResume()");
		super.onResume();
		// Reloading on every resume picks up changes made by the activities started from this
		// screen.
		updateTasks();
	}

	/** Reloads and displays tasks. */
	private void updateTasks() {
		TectileUtil.showLog(TAG, "updateTasks()");
		// Cleared first because the same list object is reused across reloads and is also read by
		// the item click listener and the options menu.
		items.clear();

		TectileSQLite dbHandle = TectileSQLite.getDBHandle(this);
		ArrayList<String> taskList = dbHandle.GetTaskList();

		Iterator<String> iterator = taskList.iterator();
		while (iterator.hasNext()) {
			String str = iterator.next();
			items.add(new TectileData(str));
		}

		dbHandle.closeDBHandle(this);

		listView = (ListView) findViewById(android.R.id.list);
		// A new adapter is set on each reload instead of notifying the old one.
		listView.setAdapter(new TectileGroupListAdapter(this, items, 1,
				R.layout.main_list_img_btn_row));

		listView.setOnItemClickListener(m_item_click_listener);

		// Enables the long-press menu built in onCreateContextMenu and handled in
		// onContextItemSelected.
		registerForContextMenu(listView);
	}

	@Override
	protected void onPause() {
		super.onPause();
		TectileUtil.showLog(TAG, "onPause()");
	}

	/**
	 * Handles Dialog action. If there is valid task data, starts
	 * UpdateTaskActivity.
	 */
	public void onDialogDismiss(int item_index, String[] param) {
		TectileUtil.showLog(TAG, "onDialogDismiss()" + item_index);
		// The rename dialog is recognised by its id; any other id falls through to the new-task
		// handling below.
		if (item_index == Action.DIALOG_RENAME_TASK_NAME) {
			String dbg = "";
			for (int i = 0; i < param.length; i++) {
				dbg += param[i] + " , ";
			}
			TectileUtil.showLog(TAG, "onDialogDismiss() " + dbg);
			TectileSQLite dbHandle = TectileSQLite.getDBHandle(this);

			// Invalid name
			if (TectileUtil.checkInvalidName(param[0])) {
				Toast.makeText(this, getResources().getString(R.string.invalid_task_name), Toast.LENGTH_SHORT).show();
			}
			// check if name is changed.
			else if (param[0].equalsIgnoreCase(oldTaskName)) {
				// The check ignores case, so changing only the letter case counts as no change and
				// nothing is written.
				TectileUtil.showLog(TAG, "name was not changed.");
			}
			// task already exists.
			else if (dbHandle.isTaskExist(param[0])) {
				String tMsg = getString(R.string.already_exist_task, param[0]);
				Toast.makeText(this, tMsg, Toast.LENGTH_SHORT).show();
			}
			// Task name is changed.
			else {
				String mTaskName = param[0];
				TectileUtil.showLog(TAG, oldTaskName + " -> " + mTaskName);
				// Renames the stored task from oldTaskName to the entered name.
				dbHandle.RenameTask(oldTaskName, mTaskName);
				dbHandle.closeDBHandle(this);
			}
			// Close db, update task.
			dbHandle.closeDBHandle(this);
			updateTasks();
			return;
		}

		String dbg = "";
		for (int i = 0; i < param.length; i++) {
			dbg += param[i] + " , ";
		}
		TectileUtil.showLog(TAG, "onDialogDismiss() " + dbg);

		// param[0] holds the entered name.
		String RTaskName = param[0];

		// Invalid name
		if (TectileUtil.checkInvalidName(RTaskName)) {
			Toast.makeText(this, getResources().getString(R.string.invalid_task_name), Toast.LENGTH_SHORT).show();
			return;
		}

		else {
			TectileSQLite dbHandle = TectileSQLite.getDBHandle(this);

			// Task already exists.
			if (dbHandle.isTaskExist(RTaskName)) {
				String tMsg = getString(R.string.already_exist_task, RTaskName);
				dbHandle.closeDBHandle(this);
				Toast.makeText(this, tMsg, Toast.LENGTH_SHORT).show();
				return;
			}

			dbHandle.closeDBHandle(this);
			Intent act = new Intent(this, UpdateTaskActivity.class);
			// TaskIndex carries the name and NewTask marks it as new; tapping an existing row
			// sends ExistedTask instead.
			act.putExtra("TaskIndex", RTaskName);
			act.putExtra("NewTask", "NewTask");
			startActivity(act);
		}
	}

	/** If there is no enabled NFC reader, shows an alert dialog. */
	private boolean checkNFCIsOn() {
		boolean flag = false;
		// getDefaultAdapter returns null on a device with no NFC hardware, which selects the
		// no-support dialog.
		NfcAdapter nfcadapter = NfcAdapter.getDefaultAdapter(this);
		if (nfcadapter == null)
			// alert no NFC reader hardware
			showDialog(TectileUtil.DIALOG_NFC_NO_SUPPORT);
		else if (nfcadapter.isEnabled() == false)
			// alert NFC reader function is off
			showDialog(TectileUtil.DIALOG_NFC_OFF);
		else
			flag = true;

		// True only when an adapter exists and is enabled.
		return flag;
	}

	/** Handles result from TaskChangeOrderActivity. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		TectileUtil.showLog(TAG, "onActivityResult() " + requestCode + " , " + resultCode + " , " + data);

		switch (requestCode) {
		case CHANGE_ORDER_REQ:
			// If the task order is changed,
			// update the main activity's task list.
			if (resultCode == RESULT_OK) {
				TectileUtil.showLog(TAG, "Task reordered");
				updateTasks();
			}
			break;
		default:
			break;
		}
	}

	/** Saves task name (old name). */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		TectileUtil.showLog(TAG, "onSaveInstanceState()");

		// Stored under the same key that onCreate reads back.
		outState.putString("TaskName", oldTaskName);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		TectileUtil.showLog(TAG, "onConfigurationChanged() : " + newConfig.orientation);

		super.onConfigurationChanged(newConfig);

	}

	/**
	 * Opens UpdateTaskActivity for the tapped row by name; position indexes items, which is the
	 * list the adapter was built from.
	 */
	private AdapterView.OnItemClickListener m_item_click_listener = new AdapterView.OnItemClickListener() {
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TectileUtil.showLog(TAG, "onItemClick() : " + position);

			Intent intent = new Intent(Tectile2MainActivity.this, UpdateTaskActivity.class);
			intent.putExtra("TaskIndex", items.get(position).getData1());
			intent.putExtra("NewTask", "ExistedTask");
			Tectile2MainActivity.this.startActivity(intent);
		}
	};

}
