/*
 * Collects web bookmarks from three content providers, the platform Browser bookmarks, a browser
 * bookmarks table and an operator bookmarks provider, and lists them; tapping a row returns its
 * title and address to the caller. updateList rebuilds the items list and the adapter. It runs in
 * onCreate and again in every onResume, so the list follows the providers' current contents. Only
 * rows with a title and a URL starting with "http" are kept, and a bookmark found in two providers
 * appears twice.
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

public class PickABrowserBookMarksActivity extends ListActivity {
	private static final String TAG = "PickABrowserBookMarksActivity";
	private ArrayList<TectileData> items;

	private static final String SBROWSER_CONTENT_BOOKMARK_TABLE_URI = "content://com.sec.android.app.sbrowser.browser/bookmarks";
	private static final String SBROWSER_OPERATOR_BOOKMARK_AUTHORITY_URI = "content://com.sec.android.app.sbrowser.operatorbookmarks";

	private static final String[] BOOKMARK_DEFAULT_PROJECTION = { "_id", "url",
		"visits", "date", "bookmark", "title", "favicon", "created", };

	@Override
	protected void onResume() {
		TectileUtil.showLog(TAG, "onResume()");
		super.onResume();
		
		updateList();
	}

	private void updateList() {
		items = new ArrayList<TectileData>();
		
		// Columns are read by position in Browser.HISTORY_PROJECTION, with 1 as url, 4 as the
		// bookmark flag and 5 as title; rows whose flag is "0" are skipped.
		Cursor c1 = getContentResolver().query(Browser.BOOKMARKS_URI, Browser.HISTORY_PROJECTION, null, null, null);

		String title, url, bookmark;
		if (c1 != null && c1.moveToFirst() && c1.getCount() > 0) {
			while (c1.isAfterLast() == false) {
				title = c1.getString(5);
				url = c1.getString(1);
				bookmark = c1.getString(4);

				TectileUtil.showLog(TAG, "title: " + title + ", url: " + url
						+ ", bookmark: " + bookmark);

				if (title != null && url != null) {
					if (!bookmark.equals("0")) {
						if(url.startsWith("http") || url.startsWith("https")){
							items.add(new TectileData(title, url));
						}
					}
				}
				c1.moveToNext();
			}
			c1.close();
		} else {
			TectileUtil.showLog(TAG, "There is no bookmarks.");
			if (c1 != null) c1.close();
		}
		
		Cursor cur;
		// With no projection, positions 1 and 2 are taken as url and title, so this depends on
		// that provider's column order; a null cursor, as when the provider is absent, is only
		// logged.
		cur = getContentResolver().query(
				Uri.parse(SBROWSER_CONTENT_BOOKMARK_TABLE_URI), null, null,
				null, null);
		if (cur != null && cur.moveToFirst() && cur.getCount() > 0) {
			while (cur.isAfterLast() == false) {
				title = cur.getString(2);
				url = cur.getString(1);

				TectileUtil.showLog(TAG, "SBroswer's Bookmark "
						+ "title: " + title + ", url: " + url);

				if (title != null && url != null) {
					if(url.startsWith("http") || url.startsWith("https")){
						items.add(new TectileData(title, url));
						TectileUtil.showLog(TAG, "title: " + title + ", url: " + url);
					}
				}
				
				cur.moveToNext();
			}
			cur.close();
		} else {
			TectileUtil.showLog(TAG, "There is no bookmarks.");
			if (cur != null) cur.close();
		}
		
		Uri SBrowser = Uri.parse(SBROWSER_OPERATOR_BOOKMARK_AUTHORITY_URI);
		Uri operatorBlistUri = Uri.withAppendedPath(SBrowser, "bookmarks");
		// These rows are read by column name, so the order of the provider's columns does not
		// matter.
		Cursor c3 = getContentResolver().query(operatorBlistUri, null, null, null, null);
		if (c3 != null && c3.moveToFirst() && c3.getCount() > 0) {
			while (c3.isAfterLast() == false) {
				title = c3.getString(c3.getColumnIndex("title"));
				url = c3.getString(c3.getColumnIndex("url"));

				TectileUtil.showLog(TAG, "title: " + title + ", url: " + url);

				if (title != null && url != null) {
					if( url.startsWith("http") || url.startsWith("https")){
						items.add(new TectileData(title, url));
					}
				}
				c3.moveToNext();
			}
			c3.close();
		} else {
			TectileUtil.showLog(TAG, "There is no bookmarks.");
			if (c3 != null) c3.close();
		}

		// With no entries the adapter is removed, so the list shows the layout's empty state.
		if (items == null || (!(items == null) && items.isEmpty())) {
			TectileUtil.showLog(TAG, "There is no history[1]");
			setListAdapter(null);
		} else {
			TectileGroupListAdapter m_adapter = new TectileGroupListAdapter(this, items, 1, R.layout.pick_a_browser_history_list_row);
			setListAdapter(m_adapter);
		}

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.pick_a_browser_history_list);

		TectileUtil.showLog(TAG, "onCreate() - " + TAG);

		// Listing here and again in onResume means the first display queries the providers twice.
		updateList();

		ListView mList = (ListView) findViewById(android.R.id.list);
		mList.setOnItemClickListener(m_item_click_listener);
		
		// Start of custom Action bar
		ActionBar actionBar = getActionBar();
		String activityName = getResources().getString(R.string.share_bookmark);
		TectileUtil.makeCustomActionBar(this, actionBar, activityName);
		// End of custom Action bar
	}
	
	/**
	 * Any action bar click closes the picker without setting a result.
	 */
	public void handleActionBarClick(View view) {
		finish();
	}

	/**
	 * The position indexes items directly, which matches the rows because the adapter was built
	 * from the same list; the extras are "title" and "address" taken from the item's getData1 and
	 * getData2.
	 */
	private android.widget.AdapterView.OnItemClickListener m_item_click_listener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent,
				View v, int position, long id) {
			TectileUtil.showLog(TAG, "onItemClick() : " + position);
			
			Intent resultIntent = new Intent();
			resultIntent.putExtra("title", items.get(position).getData1());
			resultIntent.putExtra("address", items.get(position).getData2());
			
			setResult(RESULT_OK, resultIntent);
			
			finish();
		}
	};
}
