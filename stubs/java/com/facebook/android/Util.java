/*
 * Stand-in for the Facebook Android SDK (a sign-in and social-network service that can't be
 * had here): reads the service's JSON replies.
 */
package com.facebook.android;

import org.json.JSONException;
import org.json.JSONObject;

public final class Util {
    private Util() {
    }

    /** The reply as JSON; an "error" object in it is thrown as a FacebookError. */
    public static JSONObject parseJson(String response) throws JSONException, FacebookError {
        JSONObject json = new JSONObject(response);
        // Unlike the SDK's parseJson, a "false" reply or an error_code reply throws nothing here.
        if (json.has("error")) {
            JSONObject error = json.getJSONObject("error");
            throw new FacebookError(error.getString("message"), error.optString("type"));
        }
        return json;
    }
}
