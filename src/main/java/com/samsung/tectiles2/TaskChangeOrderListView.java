/*
 * Shows plain task names, using a row layout whose root is itself a TextView, and on submit
 * rebuilds every task in the dragged order.
 */
package com.samsung.tectiles2;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The task names, in the order the user drags them into.
 */
public class TaskChangeOrderListView extends ReorderListView<String> {

	/**
	 * A scratch name that each task passes through while it is rebuilt; it must differ from every
	 * real task name.
	 */
	private static final String TEMP_TASK = "tectiles_reorder_temp";
	private final TaskChangeOrderActivity mActivity;

	public TaskChangeOrderListView(TaskChangeOrderActivity activity, ArrayList<String> tasks) {
		super(activity, tasks);
		mActivity = activity;
	}

	@Override
	int rowLayout() {
		return R.layout.sns_select_action_row;
	}

	@Override
	void bindRow(View row, String item) {
		((TextView) row).setText(item);
	}

	@Override
	void onOrderChanged() {
		mActivity.setSoftkeyStatus();
	}

	/**
	 * The task list follows the order in which the tables were made, so each task is made again,
	 * in the new order, with its actions copied over.
	 */
	@Override
	public void submitReorder() {
		TectileSQLite dbHandle = TectileSQLite.getDBHandle(mActivity);
		for (String task : mAdapter.mArray) {
			// For [B, A], B is moved aside, made anew, refilled and its copy dropped, then the
			// same is done for A, so B's table comes first.
			dbHandle.RenameTask(task, TEMP_TASK);
			dbHandle.CreateTask(task);
			for (Action action : dbHandle.GetActions(TEMP_TASK)) {
				dbHandle.ChangeOrderforApplication(task, null, action);
			}
			dbHandle.DeleteTask(TEMP_TASK);
		}
		dbHandle.closeDBHandle(mActivity);
	}
}
