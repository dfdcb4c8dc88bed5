package com.samsung.tectiles2;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;

public class TectileIntentService extends IntentService {

	private static final String TAG = "TectileIntentService";
	/**
	 * Fixed id, so each new read replaces the previous notification instead of adding another.
	 */
	private static final int READ_COMPLETE_NOTIFY = 0x1000; //Id of the read-complete notification

	/**
	 * Creates the service with the specified worker thread name.
	 * 
	 *@param name of the worker thread
	 */

	public TectileIntentService(String name) {
		super(name);
	}

	/**
	 * Creates the service with the worker thread name TectileIntentService
	 */

	public TectileIntentService() {
		super("TectileIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		NotificationManager notifier = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

		Notification notify = new Notification(R.drawable.tectiles_icon,
				getResources().getString(R.string.app_name),
				System.currentTimeMillis());

		//Intent to open AfterReadTagActivity
		Intent inte = new Intent(this, AfterReadTagActivity.class);

		// Expects a "content" extra; its text becomes the notification body.
		String cont = intent.getExtras().get("content").toString();

		TectileUtil.showLog(TAG, "onHandleIntent() : "+cont);

		PendingIntent launchIntent = PendingIntent.getActivity(this, 0, inte, 0);

		// Dismisses the notification once the user taps it.
		notify.flags |= Notification.FLAG_AUTO_CANCEL;

		notify.setLatestEventInfo(this,getResources().getString(R.string.app_name), cont  ,launchIntent);

		//Post to the Notification Manager
		notifier.notify(READ_COMPLETE_NOTIFY, notify);
	}
}
