/*
 * Stand-in for the Facebook Android SDK (a sign-in and social-network service that can't be
 * had here): answers "me/feed" posts and "search" for places from stubs.Places,
 * on the main thread after the call returns.
 */
package com.facebook.android;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashSet;
import java.util.Set;

import stubs.Places;

public class AsyncFacebookRunner {
    private static final Set<String> sPosted = new HashSet<String>();
    private static int sPostCount = 0;

    private final Facebook mFacebook;

    public AsyncFacebookRunner(Facebook facebook) {
        mFacebook = facebook;
    }

    public void request(final String graphPath, final Bundle parameters, final String httpMethod,
            final RequestListener listener, final Object state) {
        // The SDK runs each request on a worker thread it starts and calls the listener there;
        // this stub answers locally and queues the call on the main looper.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    listener.onComplete(answer(graphPath, parameters, httpMethod), state);
                } catch (IOException e) {
                    listener.onIOException(e, state);
                } catch (JSONException e) {
                    listener.onIOException(new IOException(e), state);
                }
            }
        });
    }

    private String answer(String path, Bundle params, String method)
            throws IOException, JSONException {
        // The SDK sends any request and reports what the server replies; this stub checks the
        // session itself and answers unknown paths with a JSON error.
        if (!mFacebook.isSessionValid()) {
            return error("An active access token must be used", "OAuthException");
        }
        if ("me/feed".equals(path) && "POST".equals(method)) {
            String message = params.getString("message");
            if (message != null && sPosted.contains(message)) {
                return error("(#506) Duplicate status message", "OAuthException");
            }
            return new JSONObject().put("id", post(message)).toString();
        }
        if ("search".equals(path) && "place".equals(params.getString("type"))) {
            JSONArray data = new JSONArray();
            for (JSONObject place : Places.near(params.getString("center"),
                    Double.parseDouble(params.getString("distance")))) {
                data.put(new JSONObject().put("name", place.getString("name")).put("id", place.getString("id")));
            }
            return new JSONObject().put("data", data).toString();
        }
        return error("Unknown path components: /" + path, "OAuthException");
    }

    /** Records a post and gives its new id. */
    static synchronized String post(String message) {
        if (message != null) {
            sPosted.add(message);
        }
        return "100001_" + (++sPostCount);
    }

    private static String error(String message, String type) throws JSONException {
        return new JSONObject().put("error",
                new JSONObject().put("message", message).put("type", type)).toString();
    }

    public interface RequestListener {
        void onComplete(String response, Object state);

        void onIOException(IOException e, Object state);

        void onFileNotFoundException(FileNotFoundException e, Object state);

        void onMalformedURLException(MalformedURLException e, Object state);

        void onFacebookError(FacebookError e, Object state);

        void onCancel();
    }
}
