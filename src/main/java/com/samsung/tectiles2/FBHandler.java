/*
 * Keeps one shared Facebook client and signs the user in through connect. connect first restores
 * any saved access token and expiry from preferences. A session that is still valid reports
 * success at once; otherwise the callback gets FBLoginStatus and the authorization dialog opens.
 * When the dialog completes, the new token and expiry are saved so a later connect can skip it.
 * The preferences field is set by connect and read by the dialog listener, so connect must run
 * before any save.
 */
package com.samsung.tectiles2;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.DialogError;
import com.facebook.android.Facebook;
import com.facebook.android.FacebookError;

public class FBHandler {
	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	public static SharedPreferences mPrefs;

	private static final String TAG = "FBHandler";

	/**
	 * Created on first request and then reused by every caller, including the async runner built
	 * below.
	 */
	private static Facebook facebook = null;

	private static AsyncFacebookRunner mAsyncRunner = null;

	public static Facebook getFacebook(Context app) {
		if (facebook == null) {
			TectileUtil.showLog(TAG, "Create Facebook");
			facebook = new Facebook(APP_ID);
		}
		return facebook;
	}

	public static void connect(final Activity activity,final FBLoginComplete FBLoginCallBack) {
		TectileUtil.showLog(TAG, "connect()");
		Facebook mFacebook = getFacebook(activity);
		// One preferences file for every activity, so a token saved while adding an action is read
		// when a tag runs it.
		mPrefs = activity.getSharedPreferences(TAG, Context.MODE_PRIVATE);
		String access_token = mPrefs.getString("access_token", null);
		// Zero means no expiry was saved, and in that case setAccessExpires is not called.
		long expires = mPrefs.getLong("access_expires", 0);
		if (access_token != null) {
			mFacebook.setAccessToken(access_token);
		}

		if (expires != 0) {
			mFacebook.setAccessExpires(expires);
		}

		if (mFacebook.isSessionValid()) {
			TectileUtil.showLog(TAG, "Facebook session is valid");
			FBLoginCallBack.FBLoginCompleted(true);
		} else {
			TectileUtil.showLog(TAG, "connect - not valid - authorising");
			FBLoginCallBack.FBLoginStatus();
			String[] permissions = {"publish_stream","publish_checkins" };
			// Every way the dialog ends reaches the callback once: true after saving on
			// completion, false on a Facebook error, a dialog error or a cancel.
			mFacebook.authorize(activity, permissions, new Facebook.DialogListener() {
				@Override
				public void onComplete(Bundle values) {
					TectileUtil.showLog(TAG, "onComplete()");
					SharedPreferences.Editor editor = mPrefs.edit();
					editor.putString("access_token",
							FBHandler.getFacebook(activity).getAccessToken());
					editor.putLong("access_expires", FBHandler.getFacebook(
							activity).getAccessExpires());
					// commit writes synchronously, so the token is stored before the callback
					// hears of success.
					editor.commit();
					FBLoginCallBack.FBLoginCompleted(true);
				}

				@Override
				public void onFacebookError(FacebookError e) {
					TectileUtil.showLog(TAG, "onFacebookError()");
					FBLoginCallBack.FBLoginCompleted(false);
				}

				@Override
				public void onError(DialogError e) {
					TectileUtil.showLog(TAG, "onError()");
					FBLoginCallBack.FBLoginCompleted(false);
				}

				@Override
				public void onCancel() {
					TectileUtil.showLog(TAG, "onCancel()");
					FBLoginCallBack.FBLoginCompleted(false);
				}
			});
		}
	}

	/**
	 * Built lazily on the same client getFacebook returns, so its requests use whatever token
	 * connect set.
	 */
	public static AsyncFacebookRunner getAsyncFacebookRunner(Context app) {
		if (mAsyncRunner == null) {
			mAsyncRunner = new AsyncFacebookRunner(getFacebook(app));
		}
		return mAsyncRunner;
	}
}
