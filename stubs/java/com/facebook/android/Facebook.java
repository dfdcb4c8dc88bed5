/*
 * Stand-in for the Facebook Android SDK (a sign-in and social-network service that can't be
 * had here): signs in at once with a new token, and answers the feed dialog with a post id.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

public class Facebook {
    /** How long a token given at sign-in lasts: 60 days. */
    public static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    private final String mAppId;
    private String mAccessToken = null;
    private long mAccessExpires = 0;

    public Facebook(String appId) {
        mAppId = appId;
    }

    public String getAccessToken() {
        return mAccessToken;
    }

    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    public long getAccessExpires() {
        return mAccessExpires;
    }

    public void setAccessExpires(long time) {
        mAccessExpires = time;
    }

    public boolean isSessionValid() {
        return mAccessToken != null
                && (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
    }

    public void authorize(Activity activity, String[] permissions, DialogListener listener) {
        mAccessToken = mAppId + "-" + UUID.randomUUID();
        mAccessExpires = System.currentTimeMillis() + TOKEN_LIFETIME_MS;
        // The SDK calls back later, after its login screen, with the token in the bundle; here the
        // bundle is empty and the callback is immediate.
        listener.onComplete(new Bundle());
    }

    /** Sign-in finishes within authorize, so no activity result is awaited. */
    public void authorizeCallback(int requestCode, int resultCode, Intent data) {
    }

    /** A token lasts its whole lifetime here: nothing is extended. */
    public boolean extendAccessTokenIfNeeded(Context context, ServiceListener serviceListener) {
        return false;
    }

    public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
        // The SDK shows a web dialog for any action; this stub shows none and refuses invalid
        // sessions and actions other than feed.
        if (!isSessionValid()) {
            listener.onFacebookError(new FacebookError("An active access token must be used",
                    "OAuthException"));
        } else if (!"feed".equals(action)) {
            listener.onError(new DialogError("Unknown dialog " + action));
        } else {
            Bundle values = new Bundle();
            values.putString("post_id", AsyncFacebookRunner.post(parameters.getString("link")));
            listener.onComplete(values);
        }
    }

    public interface DialogListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(DialogError e);

        void onCancel();
    }

    public interface ServiceListener {
        void onComplete(Bundle values);

        void onFacebookError(FacebookError e);

        void onError(Error e);
    }
}
