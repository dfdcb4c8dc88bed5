/*
 * Stand-in for the Facebook Android SDK (a sign-in and social-network service that can't be
 * had here): answers "me/feed" posts and "search" for places from stubs/resources/places.json,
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
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;

public class AsyncFacebookRunner {
    private static final Set<String> sPosted = new HashSet<String>();
    private static int sPostCount = 0;

    private final Facebook mFacebook;

    public AsyncFacebookRunner(Facebook facebook) {
        mFacebook = facebook;
    }

    public void request(final String graphPath, final Bundle parameters, final String httpMethod,
            final RequestListener listener, final Object state) {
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
            return new JSONObject().put("data", placesNear(params.getString("center"),
                    Double.parseDouble(params.getString("distance")))).toString();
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

    /** The places within distance metres of "lat,lng", nearest first. */
    static JSONArray placesNear(String center, double distance) throws IOException, JSONException {
        String[] ll = center.split(",");
        final double lat = Double.parseDouble(ll[0]);
        final double lng = Double.parseDouble(ll[1]);
        JSONArray all = loadPlaces();
        List<JSONObject> near = new ArrayList<JSONObject>();
        for (int i = 0; i < all.length(); i++) {
            JSONObject place = all.getJSONObject(i);
            if (metres(lat, lng, place) <= distance) {
                near.add(place);
            }
        }
        Collections.sort(near, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject a, JSONObject b) {
                return Double.compare(metres(lat, lng, a), metres(lat, lng, b));
            }
        });
        JSONArray result = new JSONArray();
        for (JSONObject place : near) {
            result.put(new JSONObject().put("name", place.getString("name"))
                    .put("id", place.getString("id")));
        }
        return result;
    }

    static JSONArray loadPlaces() throws IOException, JSONException {
        InputStream in = AsyncFacebookRunner.class.getResourceAsStream("/places.json");
        if (in == null) {
            throw new FileNotFoundException("places.json");
        }
        Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
        try {
            return new JSONArray(scanner.next());
        } finally {
            scanner.close();
        }
    }

    /** Great-circle distance in metres. */
    static double metres(double lat, double lng, JSONObject place) {
        double lat2 = Math.toRadians(place.optDouble("lat"));
        double lat1 = Math.toRadians(lat);
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(place.optDouble("lng") - lng);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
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
