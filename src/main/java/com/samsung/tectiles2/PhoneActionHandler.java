/*
 * Turns a decoded tag action into a phone operation, mostly by building an implicit or explicit
 * Intent and starting it from the stored Context. perform() is the single public entry point: it
 * switches on the action id, pulls positional parameters out of the Action and hands them to one
 * private helper per action type. Each helper ignores null or empty input, so a blank parameter
 * does nothing rather than opening an empty screen. The same handler can be reused across actions;
 * its only state is the Context and the launcher query result cached in mApps.
 */
package com.samsung.tectiles2;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.media.AudioManager;
import android.net.Uri;
import android.provider.AlarmClock;
import android.widget.Toast;

import java.io.File;
import java.util.Calendar;
import java.util.List;

public class PhoneActionHandler {
	private static final String TAG = "PhoneActionHandler";
	private Context mContext;
	private List<ActivityInfo> mActivityInfo = null;
	/**
	 * Upper bound on how many running tasks launchApplication scans when looking for one to bring
	 * to the front.
	 */
	public static final int MAX_TASK = 10;
	List<ResolveInfo> mApps;
	/**
	 * Request code passed with the alarm Intent, so the result comes back to the hosting
	 * Activity's onActivityResult under this value.
	 */
	public static final int LAUNCH_ALARM_ACTIVITY = 1000;

	private int targetWindow = 0;

	public PhoneActionHandler(Context c) {
		mContext = c;
	}

	private void makeCall(String number) {
		if (number != null && !number.equals("")) {
			TectileUtil.showLog(TAG, "makeCall() " + number);

			// The number goes into a tel: URI and ACTION_DIAL only opens the dialer with it filled
			// in, so the user still confirms the call.
			Uri uri = Uri.parse("tel:" + number);
			Intent intent = new Intent(Intent.ACTION_DIAL, uri);
			mContext.startActivity(intent);
		}
	}

	private void sendSMS(String number, String message) {
		TectileUtil.showLog(TAG, "sendSMS() " + number + "," + message);

		// An SMS screen is opened when either the number or the message is present, so a
		// message-only action still lets the user pick a recipient.
		if ((number == null || number.equals("")) && (message == null || message.equals(""))) {
			// nothing to do
		} else {
			Uri uri = Uri.parse("smsto:" + number);
			Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
			intent.putExtra("sms_body", message);
			mContext.startActivity(intent);
		}
	}

	private void showMemo(String memo) {

		if (memo != null && !memo.equals("")) {
			TectileUtil.showLog(TAG, "showMemo() " + memo);

			Intent intent = new Intent(mContext, ReadMemoActivity.class);
			intent.putExtra("MEMO", memo);
			mContext.startActivity(intent);
		}
	}

	private void showLocation(String location) {

		// Requires mobile data or Wi-Fi as reported by TectileUtil; without either a long toast is
		// shown and no map is opened.
		if (!TectileUtil.is3GAvailable(mContext) && !TectileUtil.isWifiAvailable(mContext)) {
			Toast.makeText(mContext.getApplicationContext(),
					mContext.getResources().getString(R.string.check_newtowk_status), Toast.LENGTH_LONG)
					.show();
		} else {
			if (location != null && !location.equals("")) {
				TectileUtil.showLog(TAG, "showLocation() " + location);

				// The location string is parsed as-is, so it must already carry its own URI
				// scheme.
				Uri uri = Uri.parse(location);
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mContext.startActivity(intent);
			}
		}
	}

	private void openWebPage(String url) {
		if (url != null && !url.equals("")) {
			TectileUtil.showLog(TAG, "openWebPage() " + url);

			String[] schemeParts = url.split("://");
			Uri uri;
			if (!schemeParts[0].equals("http") && !schemeParts[0].equals("https"))
				uri = Uri.parse("http://" + url);
			else
				uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			mContext.startActivity(intent);
		}
	}

	private void setAlarm(String name, String time) {

		if (time != null && !time.equals("")) {
			// Expects "hour:minute", e.g. "7:45" gives hour 7 and minute 45; anything with fewer
			// than two fields is dropped, and non-numeric fields are caught and logged.
			String[] timeInfo = time.split(":");
			if (timeInfo.length < 2)
				return;

			TectileUtil.showLog(TAG, "setAlarm() " + name + "," + timeInfo[0] + ":" + timeInfo[1]);
			try {
				Intent intent = new Intent(AlarmClock.ACTION_SET_ALARM);
				intent.putExtra(AlarmClock.EXTRA_HOUR, Integer.parseInt(timeInfo[0]));
				intent.putExtra(AlarmClock.EXTRA_MINUTES, Integer.parseInt(timeInfo[1]));
				intent.putExtra(AlarmClock.EXTRA_MESSAGE, name);
				// EXTRA_SKIP_UI asks the clock app to create the alarm without showing its own
				// screen.
				intent.putExtra(AlarmClock.EXTRA_SKIP_UI, true);
				((Activity) mContext).startActivityForResult(intent, LAUNCH_ALARM_ACTIVITY);
			} catch (ArrayIndexOutOfBoundsException e) {
				e.printStackTrace();

			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
	}

	private void setTimer(String time) {
		if (time != null && !time.equals("")) {
			// Expects "hours:minutes:seconds" as an offset from now; for example "1:30:0"
			// schedules the broadcast 90 minutes later.
			String[] timeInfo = time.split(":");

			if (timeInfo.length < 3)
				return;

			TectileUtil.showLog(TAG, "setTimer() " + timeInfo[0] + ":" + timeInfo[1] + ":" + timeInfo[2]);

			int hours, minutes, seconds;
			try {
				hours = Integer.parseInt(timeInfo[0]);
				minutes = Integer.parseInt(timeInfo[1]);
				seconds = Integer.parseInt(timeInfo[2]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
				return;
			}

			Intent intent = new Intent(mContext, OneShotAlarm.class);
			// Request code 0 and the same target Intent produce an equal PendingIntent each time,
			// so AlarmManager.set replaces any timer already pending instead of adding a second
			// one.
			PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, 0);

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			TectileUtil.showLog(TAG, "Before Time : " + calendar.getTimeInMillis());

			calendar.add(calendar.HOUR, hours);
			calendar.add(calendar.MINUTE, minutes);
			calendar.add(calendar.SECOND, seconds);
			TectileUtil.showLog(TAG, "After Time : " + calendar.getTimeInMillis());

			AlarmManager am = ((AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE));
			// RTC_WAKEUP fires at the wall-clock time and wakes the device so OneShotAlarm
			// receives the broadcast even when asleep.
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), sender);
		}
	}

	private void playMusic(String target) {

		TectileUtil.showLog(TAG, "playMusic()" + target);

		if (target != null && !target.equals("")) {

			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(new File(target));
			intent.setDataAndType(uri, "audio/*");
			mContext.startActivity(intent);
		}
	}

	private void playVideo(String target) {

		TectileUtil.showLog(TAG, "playVideo()" + target);

		if (target != null && !target.equals("")) {

			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			Uri uri = Uri.fromFile(new File(target));
			TectileUtil.showLog(TAG, "URI : " + uri.toString());
			intent.setDataAndType(uri, "video/*");
			mContext.startActivity(intent);
		}
	}

	private void viewImage(String target) {

		TectileUtil.showLog(TAG, "viewImage()" + target);
		if (target != null && !target.equals("")) {
			Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
			Uri uri;

			// Picasa content URIs are passed through unchanged; every other target is treated as a
			// local file path.
			if (target.toString().contains("provider/picasa")) {
				uri = Uri.parse(target);
			} else {
				uri = Uri.fromFile(new File(target));
			}
			TectileUtil.showLog(TAG, "uri---->" + uri);
			intent.setDataAndType(uri, "image/*");
			mContext.startActivity(intent);
		}

	}

	private boolean supportMW(String pkgName) {

		for (int i = 0; i < mActivityInfo.size(); i++) {
			TectileUtil.showLog(TAG, " supportMW : "
					+ mActivityInfo.get(i).packageName + " : " + pkgName);
			if (mActivityInfo.get(i).packageName.equals(pkgName)) {
				return true;
			}
		}

		return false;
	}

	public void resetWindow() {
		targetWindow = 0;
	}

	public void launchApplication(String appName, String pkgName) {
		try {

			String activityName = "";
			PackageManager pm = mContext.getPackageManager();

			// getPackageInfo throws NameNotFoundException for a package that is not installed, so
			// that case exits through the catch before any task lookup or launch.
			PackageInfo pi = pm.getPackageInfo(pkgName.trim(), pm.GET_META_DATA);
			ApplicationInfo appInfo = pi.applicationInfo;
			String label = "" + (String) appInfo.loadDescription(pm);
			TectileUtil.showLog(TAG, "Launcher App - " + pkgName + " , " + activityName);
			if (pkgName == null || pkgName.equals("")) return;

			// bring an already running task of the package to the front
			ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
			// Only the top activity of each of at most MAX_TASK running tasks is compared, and the
			// first task whose package matches is moved to the front instead of starting a new
			// activity.
			List<ActivityManager.RunningTaskInfo> taskinfo = am.getRunningTasks(MAX_TASK);
			for (int i = 0; i < taskinfo.size(); i++) {
				ComponentName topActivity = taskinfo.get(i).topActivity;
				String strPackage = topActivity.getPackageName();
				String strClass = topActivity.getClassName();
				String strComponent = topActivity.toString();
				TectileUtil.showLog(TAG, "Package  : " + strPackage + ", Class : " + strClass + ", Component : " + strComponent);

				if (pkgName.equals(strPackage)) {
					TectileUtil.showLog(TAG, strPackage + " - move to front - " + taskinfo.get(i));
					am.moveTaskToFront(taskinfo.get(i).id, 0);
					return;
				}
			}

			// otherwise start the package's launcher activity
			Intent inte = new Intent();
			inte.setAction(Intent.ACTION_MAIN);
			inte.addCategory(Intent.CATEGORY_LAUNCHER);
			// NEW_TASK starts the activity in its own task, and RESET_TASK_IF_NEEDED clears stale
			// activities if an existing task for the app is reused.
			inte.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			mApps = pm.queryIntentActivities(inte, 0);

			// The first launcher activity whose package matches is used; if none matches,
			// activityName stays empty and nothing is started.
			for (int i = 0; i < mApps.size(); i++) {
				ResolveInfo info = mApps.get(i);
				String strPackage = mApps.get(i).activityInfo.applicationInfo.packageName;
				String strClass = mApps.get(i).activityInfo.name;

				if (pkgName.equals(strPackage)) {
					activityName = strClass;
					break;
				}
			}

			if (activityName != "") {
				inte.setComponent(new ComponentName(pkgName, activityName));
				mContext.startActivity(inte);
			}
		} catch (PackageManager.NameNotFoundException e) {
			TectileUtil.showLog(TAG, "패키지가 설치 되어 있지 않습니다.");
		}
	}

	private void sendEmail(String sendto, String subject, String body) {
		TectileUtil.showLog(TAG, "sendEmail()");
		// All three fields must be non-null, but empty strings are accepted and produce an empty
		// subject or body.
		if (sendto != null && subject != null && body != null) {
			Uri.Builder builder = new Uri.Builder();

			builder.scheme("mailto");
			builder.opaquePart(sendto);

			Uri.Builder queryBuilder = new Uri.Builder();
			queryBuilder.appendQueryParameter("subject", subject);
			queryBuilder.appendQueryParameter("body", body);

			// The mailto part ("mailto:address") is joined with the query-only builder's
			// "?subject=...&body=..." text, which carries the encoded subject and body.
			Uri uri = Uri.parse(builder.toString() + queryBuilder.toString());
			Intent emailIntent = new Intent(Intent.ACTION_SENDTO, uri);

			mContext.startActivity(emailIntent);
		}
	}

	private void ToggleMusic(String target) {

		TectileUtil.showLog(TAG, "ToggleMusic() : " + target);

		// Whether music is playing comes from MusicBroadcastReceiver; when it is not, the target
		// is played as a new track.
		if (MusicBroadcastReceiver.isMusicPlaying()) {
			TectileUtil.showLog(TAG, "to pause");
			((AudioManager) (mContext.getSystemService(Context.AUDIO_SERVICE))).requestAudioFocus(mAudioFocusListener,
					AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
			((AudioManager) (mContext.getSystemService(Context.AUDIO_SERVICE))).abandonAudioFocus(mAudioFocusListener);

			Intent intent1 = new Intent("com.sec.android.app.music.musicservicecommand.pause");
			mContext.sendOrderedBroadcast(intent1, null);

		} else {
			TectileUtil.showLog(TAG, "to play");
			playMusic(target);
		}

	}

	/**
	 * Focus changes are only logged; the listener is needed because requestAudioFocus and
	 * abandonAudioFocus take one.
	 */
	AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {

		@Override
		public void onAudioFocusChange(int focusChange) {
			switch (focusChange) {
				case AudioManager.AUDIOFOCUS_LOSS:
					TectileUtil.showLog(TAG, "AUDIOFOCUS_LOSS");
					break;

				case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
					TectileUtil.showLog(TAG, "AUDIOFOCUS_LOSS_TRANSIENT");
					break;
			}

		}
	};

	private boolean setFlashlight(String onoff) {

		if (onoff == null || onoff.equals(""))
			return false;
		TectileUtil.showLog(TAG, "setFlashlight()");

		int value;
		try {
			// The value is forwarded as an int, so "1" becomes 1; a non-numeric value returns
			// false without starting PhoneFlashActivity.
			value = Integer.parseInt(onoff);
		} catch (NumberFormatException e) {
			return false;
		}

		Intent i = new Intent(mContext, PhoneFlashActivity.class);
		i.putExtra("onoff", value);
		mContext.startActivity(i);
		return true;
	}

	public void perform(Action action) {
		TectileUtil.showLog(TAG, "perform()" + action.getId());
		switch (action.getId()) {
			case Action.MAKE_A_CALL_ID:
				String[] params = action.getParams();
				int length = params.length;
				for (int i = 0; i < params.length; i++) {
					TectileUtil.showLog(TAG, "number : " + params[i]);
				}

				// Several numbers open MakeAcallActivity with the whole array; a single number
				// dials directly; an empty array does nothing.
				if (length > 1) {
					Intent intent = new Intent(mContext, MakeAcallActivity.class);
					intent.putExtra("PhoneNumber", params);
					mContext.startActivity(intent);
				} else if (length == 1) {
					byte[] nameTag = new byte[1];
					nameTag[0] = 1;
					String nameTagStr = new String(nameTag);
					byte[] numberTag = new byte[1];
					numberTag[0] = 2;
					String numberTagStr = new String(numberTag);

					// a leading 0x01 byte marks "name, 0x02, number"
					byte[] bytes;
					bytes = params[0].getBytes();
					TectileUtil.showLog(TAG, "number : " + params[0]);
					if (bytes.length > 0 && bytes[0] == 1) {
						String[] rParams = params[0].split(numberTagStr);
						if (rParams.length > 1) {
							TectileUtil.showLog(TAG, "number -> " + rParams[1]);
							makeCall(rParams[1]);
						}
					} else {
						makeCall(params[0]);
					}

				}
				break;
			case Action.SEND_A_TEXT_MESSAGE_ID:
				String number = action.getParam(0);

				// The message parameter is optional and defaults to empty.
				String message = "";
				if (action.getLength() > 1)
					message = action.getParam(1);
				sendSMS(number, message);
				break;
			case Action.SHARE_A_CONTACT_ID:
				String vcard = "";
				String cardImage = "";
				String type = "";

				// Parameters are read by position only when present; missing ones stay empty
				// strings.
				if (action.getLength() >= 1)
					type = action.getParam(0);
				if (action.getLength() >= 2)
					vcard = action.getParam(1);
				if (action.getLength() >= 3)
					cardImage = action.getParam(2);
				TectileUtil.showLog(TAG, "cardImage: " + cardImage);
				Intent intent = new Intent(mContext, ReadShareAContactActivity.class);
				intent.putExtra("ShareAContactData", vcard);
				intent.putExtra("NameCardImage", cardImage);
				mContext.startActivity(intent);

				break;

			case Action.SHOW_A_MEMO_ID:
				TectileUtil.showLog(TAG, "SHOW_A_MEMO_ID");

				String memo = action.getParam(0);
				showMemo(memo);
				break;

			case Action.SHOW_A_LOCATION_ID:
				String location = action.getParam(0);
				showLocation(location);
				break;

			case Action.OPEN_A_WEB_PAGE_ID:
				TectileUtil.showLog(TAG, "OPEN_A_WEB_PAGE_ID");
				// The URL is read from slot 1, not slot 0.
				String url = action.getParam(1);
				openWebPage(url);
				break;

			case Action.SET_A_ALARM_ID:
				String name = action.getParam(0);
				String time = action.getParam(1);
				setAlarm(name, time);
				break;

			case Action.SET_A_TIMER_ID:
				String stime = action.getParam(0);
				setTimer(stime);
				break;

			case Action.PLAY_MUSIC_ID:
				String target = action.getParam(1);
				String toggle = action.getParam(2);
				TectileUtil.showLog(TAG, "toggle :" + toggle + " target: " + target);

				// Slot 2 selects the mode: the exact string "toggle" pauses or resumes, anything
				// else, including null, plays the slot 1 target.
				if ("toggle".equals(toggle)) {
					ToggleMusic(target);
				} else {
					playMusic(target);
				}
				break;

			case Action.PLAY_VIDEO_ID:
				target = action.getParam(1);
				playVideo(target);
				break;

			case Action.VIEW_IMAGE_ID:
				target = action.getParam(1);
				viewImage(target);
				break;

			case Action.APPLICATION_ID:
				// Slot 1 holds the app name and slot 2 the package name used for the task and
				// launcher lookups.
				String actname = action.getParam(1);
				String pkgname = action.getParam(2);
				launchApplication(actname, pkgname);
				break;

			case Action.SEND_EMAIL_ID:
				String email = action.getParam(0);
				String title = action.getParam(1);
				String body = action.getParam(2);
				sendEmail(email, title, body);
				break;

			case Action.FLASH_ID:
				String onoff = action.getParam(0);
				// The boolean result is not used here; an invalid value simply leaves the
				// flashlight untouched.
				setFlashlight(onoff);
				break;

		}
	}
}
