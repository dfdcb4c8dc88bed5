/*
 * Touch drives the order: onTouchEvent moves an item in the adapter's list whenever the finger
 * enters another row, redraws the list and calls onOrderChanged. Subclasses supply the row layout,
 * the row binding and the store step.
 */
package com.samsung.tectiles2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.ArrayList;

/**
 * A list whose rows the user drags into a new order. mArray holds the order now and
 * mBackupArray the order at the start; submitReorder stores the new one.
 */
public abstract class ReorderListView<T> extends ListView {

	final ReorderAdapter mAdapter;
	/**
	 * The row being dragged, or INVALID_POSITION when no drag is under way.
	 */
	private int mDragPosition = INVALID_POSITION;

	ReorderListView(Context context, ArrayList<T> array) {
		super(context);
		mAdapter = new ReorderAdapter(array);
		setAdapter(mAdapter);
	}

	/** Fills a row inflated from rowLayout. */
	abstract void bindRow(View row, T item);

	abstract int rowLayout();

	/** Called after each move, so the activity can enable Done. */
	abstract void onOrderChanged();

	public abstract void submitReorder();

	/** A row pressed follows the finger over the others until it is let go. */
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDragPosition = position;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mDragPosition != INVALID_POSITION && position != INVALID_POSITION
					&& position != mDragPosition) {
				// Dragging from 1 to 3 in [A, B, C, D] removes B, giving [A, C, D], and puts it at
				// 3, giving [A, C, D, B].
				mAdapter.mArray.add(position, mAdapter.mArray.remove(mDragPosition));
				mDragPosition = position;
				mAdapter.notifyDataSetChanged();
				onOrderChanged();
			}
			break;
		default:
			// Up, cancel and any other action end the drag.
			mDragPosition = INVALID_POSITION;
			break;
		}
		// Every event is consumed and ListView's own handling is never called, so touch neither
		// scrolls the list nor reports item clicks.
		return true;
	}

	class ReorderAdapter extends BaseAdapter {
		final ArrayList<T> mArray;
		final ArrayList<T> mBackupArray;

		ReorderAdapter(ArrayList<T> array) {
			// The list passed in is kept, not copied, so each move also changes the caller's list;
			// only mBackupArray is a copy.
			mArray = array;
			mBackupArray = new ArrayList<T>(array);
		}

		@Override
		public int getCount() {
			return mArray.size();
		}

		@Override
		public T getItem(int position) {
			return mArray.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			if (v == null) {
				v = LayoutInflater.from(getContext()).inflate(rowLayout(), parent, false);
			}
			bindRow(v, mArray.get(position));
			return v;
		}
	}
}
