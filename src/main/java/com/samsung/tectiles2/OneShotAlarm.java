/*
 * Opens TimeoutActivity whenever this receiver gets a broadcast.
 */
package com.samsung.tectiles2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OneShotAlarm extends BroadcastReceiver {
	public void onReceive(Context context, Intent intent) {
		Intent i = new Intent(context, TimeoutActivity.class);
		// A receiver's context is not an activity, so starting one from it needs the new task
		// flag.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(i);
	}
}
