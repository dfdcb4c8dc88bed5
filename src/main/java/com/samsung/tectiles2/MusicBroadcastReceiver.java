/*
 * Tracks whether music is playing in one static flag shared by the whole process. Each broadcast
 * overwrites it from its "playing" extra, updateMusicState sets it directly, and the last write
 * wins.
 */
package com.samsung.tectiles2;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MusicBroadcastReceiver extends BroadcastReceiver {
	private String TAG = "MusicBroadcastReceiver";
	private static boolean isMusicPlaying = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		TectileUtil.showLog(TAG, "MusicBroadcastReceiver : " + action);
		// A missing "playing" key reads as false.
		isMusicPlaying = intent.getExtras().getBoolean("playing");
		if (isMusicPlaying) {
			TectileUtil.showLog(TAG, "now Music is active");
		} else {
			TectileUtil.showLog(TAG, "now Music is deactive");
		}
	}

	public static void updateMusicState(boolean state) {
		isMusicPlaying = state;
	}

	public static boolean isMusicPlaying() {
		return isMusicPlaying;
	}
}
