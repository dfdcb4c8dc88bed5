/*
 * Lists web pages from the browser history so the user can pick one, and returns the chosen page's
 * title and address to the calling activity. updateList rebuilds items from two history content
 * providers, keeping visited http entries, and binds them to the list through
 * TectileGroupListAdapter. onCreate and onResume both call it, so the list is reloaded each time
 * the screen comes back to the foreground. The click listener reads the same items list by row
 * position, so the adapter rows must keep the order in which items was filled.
 */
package com.samsung.tectiles2;

import android.app.ActionBar;
import android.app.ListActivity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Browser;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;

public class PickABrowserHistoryActivity extends ListActivity{

	private static final String TAG = "PickBrowserHistory";
	/**
	 * Second history source. It is queried with no projection, but its rows are read with the
	 * platform history column indexes, so its column order must match Browser.HISTORY_PROJECTION.
	 */
	private static final String SBROWSER_CONTENT_HISTORY_TABLE_URI = "content://com.sec.android.app.sbrowser.browser/history";

	 private static final String[] BOOKMARK_DEFAULT_PROJECTION = {
	 Browser.BookmarkColumns._ID,
	 Browser.BookmarkColumns.URL,
	 Browser.BookmarkColumns.VISITS,
	 Browser.BookmarkColumns.DATE,
	 Browser.BookmarkColumns.BOOKMARK,
	 Browser.BookmarkColumns.TITLE,
	 Browser.BookmarkColumns.FAVICON,
	 Browser.BookmarkColumns.CREATED
	 };

	 /**
	  * Rows currently shown, in list order. Each updateList call replaces this list rather than
	  * adding to it, so a clicked row position always indexes the latest load.
	  */
	 private ArrayList<TectileData> items;
	
	private AdapterView.OnItemClickListener m_item_click_listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			TectileUtil.showLog(TAG, "onItemClick() : " + position);
			Intent intent = new Intent();
			// The title goes in the "title" extra from getData1, and the URL goes in "address"
			// from getData2, in the same order the TectileData constructor received them in
			// updateList.
			intent.putExtra("title", items.get(position).getData1());
			intent.putExtra("address", items.get(position).getData2());
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	@Override
	protected void onResume() {
		TectileUtil.showLog(TAG,"onResume()");
		super.onResume();
		updateList();
	}
	
	private void updateList() {
	
		// A fresh list on every call keeps entries from piling up when onResume reloads after
		// onCreate has already loaded.
		items = new ArrayList<TectileData>();
		//get User's history
		
		Cursor c1 = getContentResolver().query(Browser.BOOKMARKS_URI, Browser.HISTORY_PROJECTION,
			      null, null, null);
		
		// moveToFirst returns false for an empty cursor, so the loop runs only when there is at
		// least one row. The cursor is closed on both branches.
		if (c1 != null && c1.moveToFirst() && c1.getCount() > 0) {
		    while (c1.isAfterLast() == false) {
			    String title = c1.getString(Browser.HISTORY_PROJECTION_TITLE_INDEX);
			    String url = c1.getString(Browser.HISTORY_PROJECTION_URL_INDEX);
			    String visit = c1.getString(Browser.HISTORY_PROJECTION_VISITS_INDEX);
			    String bookmark = c1.getString(Browser.HISTORY_PROJECTION_BOOKMARK_INDEX);
			    
			    // keep visited, non-bookmarked web pages only
			    if ( title != null && url != null 
			    		&& bookmark.equals("0") && !visit.equals("0")
			    		&& (url.startsWith("http") || url.startsWith("https")) ) {
			    	items.add(new TectileData(title, url));
			    }

			    c1.moveToNext();
		    }
		    c1.close();
		} else{
			TectileUtil.showLog(TAG,"There is no history.");
			if (c1 != null) c1.close();
		}
		
		// Entries from this provider are appended after those from the first one, without the
		// bookmark filter and without de-duplication, so a page found in both sources is listed
		// twice.
		Cursor cur = getContentResolver().query(Uri.parse(SBROWSER_CONTENT_HISTORY_TABLE_URI), null, null, null, null);
		if (cur != null && cur.moveToFirst() && cur.getCount() > 0) {
		    while (cur.isAfterLast() == false) {
			    String title = cur.getString(Browser.HISTORY_PROJECTION_TITLE_INDEX);
			    String url = cur.getString(Browser.HISTORY_PROJECTION_URL_INDEX);
			    String visit = cur.getString(Browser.HISTORY_PROJECTION_VISITS_INDEX);
			    
			    if ( title != null && url != null 
			    		&& !visit.equals("0")
			    		&& (url.startsWith("http") || url.startsWith("https")) ) {
			    	items.add(new TectileData(title, url));
					TectileUtil.showLog(TAG,"title: "+title +", url: "+url);
			    }

			    cur.moveToNext();
		    }
		    cur.close();
		} else{
			TectileUtil.showLog(TAG,"There is no history.");
			if (cur != null) cur.close();
		}

		// items is never null at this point; the adapter is set only when at least one page passed
		// the filters, and removed otherwise.
		if (items == null || (items != null && items.isEmpty())) {
			TectileUtil.showLog(TAG,"There is no history[1]");
			// A null adapter clears any rows left from an earlier load, so a reload that finds
			// nothing shows an empty list.
			setListAdapter(null);
		} else{
		    // Setup our adapter
		    TectileGroupListAdapter m_adapter = new TectileGroupListAdapter(this,
		        items, 1,
			R.layout.pick_a_browser_history_list_row);
		    setListAdapter(m_adapter);
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pick_a_browser_history_list);
		TectileUtil.showLog(TAG,"onCreate() - PickABrowserHistoryActivity");
		
		updateList();
	    
		ListView mList = (ListView) findViewById(android.R.id.list);
	    // The listener is set once on the ListView. Later updateList calls only swap the adapter,
	    // so clicks keep working after a reload.
	    mList.setOnItemClickListener(m_item_click_listener);
	    
	    ActionBar bar = getActionBar();
	    TectileUtil.makeCustomActionBar(this, bar, getResources().getString(R.string.sns_bookmark_title));

	}

/**
 * Closes the picker without calling setResult, so the caller receives RESULT_CANCELED.
 */
public void handleActionBarClick(View v) {
    finish();
}	  

}
