/*
 * Loads a task's actions from TectileSQLite into rows and lets ReorderListView move them. On
 * submit it rewrites the task's actions in the list's new order.
 */
package com.samsung.tectiles2;

import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * The actions of one task, in the order the user drags them into.
 */
public class ChangeOrderListView extends ReorderListView<TectileData> {

	private final ChangeOrderActivity mActivity;
	private final String mTaskName;

	public ChangeOrderListView(ChangeOrderActivity activity, String taskName) {
		super(activity, loadActions(activity, taskName));
		mActivity = activity;
		mTaskName = taskName;
	}

	/**
	 * Static because it runs inside the super call, before the fields are set; the database handle
	 * is closed before any row is built.
	 */
	private static ArrayList<TectileData> loadActions(ChangeOrderActivity activity, String taskName) {
		TectileSQLite dbHandle = TectileSQLite.getDBHandle(activity);
		ArrayList<Action> list = dbHandle.GetActions(taskName);
		dbHandle.closeDBHandle(activity);
		ArrayList<TectileData> array = new ArrayList<TectileData>();
		for (Action action : list) {
			// An application row shows its app's name, and a music toggle its own label, as in
			// the task editor.
			String name = action.getId() == Action.APPLICATION_ID ? action.getParam(0)
					: TectileUtil.getActionNameById(activity, action.getId());
			if (action.getId() == Action.PLAY_MUSIC_ID && "toggle".equals(action.getParam(2))) {
				name = activity.getString(R.string.toggle_music);
			}
			// data1 holds the category, data2 the name and data3 the action's summary, which is
			// left empty for an application so its row shows only the app name.
			TectileData data = new TectileData(TectileUtil.getActionCategoryById(activity,
					action.getId()), name, action.getId() == Action.APPLICATION_ID ? "" : action.getString(activity));
			data.setAction(action);
			array.add(data);
		}
		return array;
	}

	@Override
	int rowLayout() {
		return R.layout.update_task_list_row;
	}

	@Override
	void bindRow(View row, TectileData item) {
		((TextView) row.findViewById(R.id.text1)).setText(item.getData1());
		((TextView) row.findViewById(R.id.text2)).setText(item.getData2() + " " + item.getData3());
	}

	@Override
	void onOrderChanged() {
		mActivity.setSoftkeyStatus();
	}

	/** Writes the task's actions again, in the new order. */
	@Override
	public void submitReorder() {
		TectileSQLite dbHandle = TectileSQLite.getDBHandle(mActivity);
		// Every action is deleted first and then added back one by one in list order, so the
		// stored order is the order of these calls.
		dbHandle.DeleteAllAction(mTaskName);
		for (TectileData data : mAdapter.mArray) {
			dbHandle.ChangeOrderforApplication(mTaskName, null, data.getAction());
		}
		dbHandle.closeDBHandle(mActivity);
	}
}
