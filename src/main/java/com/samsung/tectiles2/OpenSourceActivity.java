/*
 * Puts the notices text in a scrolling TextView built in code, with no layout file, under the
 * app's custom action bar.
 */
package com.samsung.tectiles2;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * Shows the open-source notices of the libraries that the app ships with.
 */
public class OpenSourceActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView notices = new TextView(this);
		notices.setText(R.string.open_source_notices);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(notices);
		setContentView(scroll);
		TectileUtil.makeCustomActionBar(this, getActionBar(), getString(R.string.open_source));
	}

	/**
	 * Any click on the action bar closes the screen.
	 */
	public void handleActionBarClick(View v) {
		finish();
	}
}
